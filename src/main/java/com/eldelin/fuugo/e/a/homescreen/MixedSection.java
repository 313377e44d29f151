/*
 * Section of content type MIXED that carries a SectionController, fixed 60-second connect and read
 * timeouts, and a completion flag that controls focus. Its superclass is the catalog Section, not
 * the home screen Section in this package.
 */
package com.eldelin.fuugo.e.a.homescreen;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;

public class MixedSection extends Section {

	private SectionController playlistData = null;
	private int connectTimeoutMs = 60000;
	private int readTimeoutMs = 60000;
	private boolean complete = false;

	public MixedSection(int id, String title) {
		super(ContentItem.ContentType.MIXED, id, title, null);
	}
	
	public void setPlaylistData(SectionController controller){
		this.playlistData = controller;
	}
	
	public SectionController getPlaylistData(){
		return playlistData;
	}
	
	@Override
	public boolean isFocusable() {
		// Focusable only while not marked complete and still empty; after markComplete it is never
		// focusable, whatever children it holds.
		return complete ? false : getChildren().isEmpty();
	}

	public boolean hasMoreItems() {
		// True while fewer children are held than getTotalCount() reports, e.g. 20 held of 50
		// gives true.
		return getChildren().size() < getTotalCount();
	}

	/** Get a {@link ContentItem} with given {@link ContentItem.MetadataKey#PLAYLIST_ID}. Returns null if not exists. */
	public ContentItem findItemByPlaylistId(String playlistId) {
		for (ContentItem item : getChildren()) {
			// Compares with equals on each item's PLAYLIST_ID property and returns the first
			// match.
			if (item.getProperty(ContentItem.MetadataKey.PLAYLIST_ID).equals(playlistId)) return item;
		}
		return null;
	}

	public int getConnectTimeoutMs(){
		return connectTimeoutMs;
	}
	
	public int getReadTimeoutMs(){
		return readTimeoutMs;
	}

	public void markComplete() {
		complete = true;
	}

}
