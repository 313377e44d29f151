/*
 * Single entry point of an authorization strategy, which reports its outcome through the callback.
 */
package com.eldelin.fuugo.core.auth;

import android.content.Context;

public interface Authorizator {

	void authorize(Context context, AuthorizationCallback callback);
	
}
