package com.eldelin.fuugo.coremobile.ui.curtainpages;

import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.module.ModuleController;

import java.util.Vector;

/**
 * Services the host activity supplies; the EPG and tweet fragments require it in onAttach.
 */
public interface FragmentHelper {

	public abstract boolean isConnected();
	
	public abstract Vector<Page> getChannels();
	
	/**
	 * Used by EpgFragment to look up its livestream's item.
	 */
	public abstract ContentItem getMediaItem(int livestreamId);

	public abstract void showProgress();
	
	public abstract void showError();

	public abstract void refreshData();

	public abstract void openSection(String title);
	
	/**
	 * Returns the social provider for the given provider id.
	 * 
	 * @param providerId string identifying the module
	 * @return the social provider
	 */
	public abstract ModuleController getSocialProvider(String providerId);

}
