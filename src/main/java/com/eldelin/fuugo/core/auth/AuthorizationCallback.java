/*
 * Receives the outcome of an authorization: a result, a cancel or an error.
 */
package com.eldelin.fuugo.core.auth;

public interface AuthorizationCallback {

	void onResult(boolean success);
	
	void onCancel();
	
	void onError();
}
