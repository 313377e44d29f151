/*
 * An empty LIVESTREAM ContentItem: not focusable, locked, hidden, available or playable, with id
 * 0, empty strings, and null description and ratings. EpgCollector adds it to fill a page up to
 * itemsPerPage. Because it is not an EpgChannel it gets no programs, and its slots fill with
 * placeholders.
 */
package com.eldelin.fuugo.coremobile.ui.epg2;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.player.PlayerType;

import java.util.Vector;

public class LivestreamProgramItem implements ContentItem {
	
	@Override
	public boolean isFocusable() {
		return false;
	}
	
	@Override
	public boolean isLocked() {
		return false;
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public boolean containsChild(MetadataKey key) {
		return false;
	}
	
	@Override
	public Vector<ContentItem> getChildrenFor(ContentType type) {
		return new Vector<ContentItem>();
	}
	
	@Override
	public String getProperty(MetadataKey key) {
		return "";
	}
	
	@Override
	public int getIntProperty(MetadataKey key, int def) {
		// The default is ignored and 0 is returned, so EpgCollector.hasEpgDays reports false for
		// this item.
		return 0;
	}
	
	@Override
	public String getSubtitle() {
		return "";
	}
	
	@Override
	public int getNumericId() {
		return 0;
	}
	
	@Override
	public ContentType getType() {
		return ContentType.LIVESTREAM;
	}
	
	@Override
	public boolean hasImage(ImageType imagetype) {
		return false;
	}

	@Override
	public String getImageUrl2(ImageType imagetype) {
		return "";
	}

	@Override
	public PlayerType getPlayability() {
		return PlayerType.NOT_PLAYABLE;
	}

	@Override
	public ParentalRatingSystem getRatingSystem() {
		return null;
	}

	@Override
	public ParentalRating getParentalRating() {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

}
