package com.eldelin.fuugo.coremobile.ui.epg2;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.player.PlayerType;

import java.util.Vector;

public class LivestreamProgramItem implements ContentItem {
	
	@Override
	public boolean hasChildren() {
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
	public String getUrl() {
		return null;
	}
	
	@Override
	public boolean hasProperty(MetadataKey key) {
		return false;
	}
	
	@Override
	public Vector<ContentItem> getChildren(ContentType type) {
		return new Vector<ContentItem>();
	}
	
	@Override
	public String getProperty(MetadataKey key) {
		return "";
	}
	
	@Override
	public int getIntProperty(MetadataKey key, int def) {
		return 0;
	}
	
	@Override
	public String getSubtitle() {
		return "";
	}
	
	@Override
	public int getId() {
		return 0;
	}
	
	@Override
	public ContentType getContentType() {
		return ContentType.LIVESTREAM;
	}
	
	@Override
	public boolean hasImage(ImageType imagetype) {
		return false;
	}

	@Override
	public String getImageUrl(ImageType imagetype) {
		return "";
	}

	@Override
	public PlayerType getPlayerType() {
		return PlayerType.NOT_PLAYABLE;
	}

	@Override
	public ParentalRatingSystem getParentalRatingSystem() {
		return null;
	}

	@Override
	public ParentalRating getParentalRating() {
		return null;
	}

	@Override
	public boolean isRestricted() {
		return false;
	}

}
