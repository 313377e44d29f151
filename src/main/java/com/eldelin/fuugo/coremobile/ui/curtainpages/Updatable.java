package com.eldelin.fuugo.coremobile.ui.curtainpages;

/**
 * Interface implemented by Fragments allowing the refreshing of their data when the media item changes
 */
public interface Updatable {
	
	/**
	 * Each fragment accepts only its own param type and ignores or logs the rest.
	 */
	public void update3(Object param);

}
