/*
 * Declares a deprecated contract for a home screen view that gets a Context, reloads, shows,
 * hides, shows errors and releases, and reports loading progress to a nested state listener.
 */
package com.eldelin.fuugo.e.a.callbacks;

import android.content.Context;

@Deprecated
public interface HomeScreenListener {

	public void attachContext(Context context);
	
	public void setStateListener(HomeScreenStateListener listener);
	
	public void reload();

	public void hide();

	public void show();
	
	public void showError(String message);
	
	public void release();

	public boolean isLoading();
	
	/**
	 * Each callback gets the home screen that raised it, so one listener can serve several
	 * screens.
	 */
	interface HomeScreenStateListener{

		public void onLoadStart(HomeScreenListener homeScreenListener);
		public void onLoadSuccess(HomeScreenListener homeScreenListener);
		public void onLoadFailure(HomeScreenListener homeScreenListener);
		public void onLoadCancel(HomeScreenListener homeScreenListener);
		public void onRetry(HomeScreenListener homeScreenListener);
		
	}
	
	class LoadException extends Exception{

		public LoadException(String message) {
			super(message);
		}
		
	}
	

}
