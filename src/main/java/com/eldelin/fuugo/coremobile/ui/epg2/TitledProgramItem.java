package com.eldelin.fuugo.coremobile.ui.epg2;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.player.PlayerType;

import java.util.Vector;

/**
 * Non-playable item that carries only a title. EpgCollector puts it at the head of a slot's
 * programs as a row label. Every other property is empty, false, zero or null.
 */
public class TitledProgramItem implements ContentItem {
	
	private final String title;
	
	public TitledProgramItem(String title) {
		super();
		this.title = title;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getId()
	 */
	@Override
	public int getNumericId() {
		// Every instance has id 0, the same as LivestreamProgramItem, so lookups by id cannot tell
		// these items apart.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#hasImage(com.eldelin.fuugo.catalog.media.ContentItem.ImageType)
	 */
	@Override
	public boolean hasImage(ImageType imageType) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#isLocked()
	 */
	@Override
	public boolean isLocked() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#isHidden()
	 */
	@Override
	public boolean isHidden() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getUrl()
	 */
	@Override
	public String getDescription() {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#hasProperty(com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey)
	 */
	@Override
	public boolean containsChild(MetadataKey key) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getSubtitle()
	 */
	@Override
	public String getSubtitle() {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getIntProperty(com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey, int)
	 */
	@Override
	public int getIntProperty(MetadataKey key, int def) {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getContentType()
	 */
	@Override
	public ContentType getType() {
		return ContentType.PROGRAM;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#hasChildren()
	 */
	@Override
	public boolean isFocusable() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getChildren(com.eldelin.fuugo.catalog.media.ContentItem.ContentType)
	 */
	@Override
	public Vector<ContentItem> getChildrenFor(ContentType contentType) {
		return new Vector<ContentItem>();
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getImageUrl(com.eldelin.fuugo.catalog.media.ContentItem.ImageType)
	 */
	@Override
	public String getImageUrl2(ImageType imageType) {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getProperty(com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey)
	 */
	@Override
	public String getProperty(MetadataKey key) {
		// Only TITLE returns the title; every other key returns an empty string. containsChild still
		// returns false even for TITLE.
		return key == MetadataKey.TITLE ? title : "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getPlayerType()
	 */
	@Override
	public PlayerType getPlayability() {
		return PlayerType.NOT_PLAYABLE;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getParentalRatingSystem()
	 */
	@Override
	public ParentalRatingSystem getRatingSystem() {
		// Callers must handle a null rating system and a null rating.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getParentalRating()
	 */
	@Override
	public ParentalRating getParentalRating() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#isRestricted()
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}

}
