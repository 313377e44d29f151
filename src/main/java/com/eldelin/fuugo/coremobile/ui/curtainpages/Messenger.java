package com.eldelin.fuugo.coremobile.ui.curtainpages;

import com.eldelin.fuugo.utils.Error;

import java.util.Vector;

/**
 * Interface to communicate with the activity hosting the fragments.
 */
public interface Messenger {

	public void onFinished(String message);

	/**
	 * Called by WebViewFragment for links that differ from the page URL.
	 */
	public void onUrlOpened(String url);

	public void onError2(String string, String string2, Vector<Error> errors);

}
