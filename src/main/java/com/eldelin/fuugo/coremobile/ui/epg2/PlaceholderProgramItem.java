package com.eldelin.fuugo.coremobile.ui.epg2;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.player.PlayerType;

import java.util.Date;
import java.util.Vector;

/**
 * Empty program used to pad a slot so that every channel has the same item count. isBlocked
 * returns true.
 */
public class PlaceholderProgramItem implements Program {
	
	@Override
	public String toString() {
		return "PlaceHolderProgramItem@placeholder";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#isLocked()
	 */
	@Override
	public boolean isLocked() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getId()
	 */
	@Override
	public int getNumericId() {
		// An id of -1 sets placeholders apart from titled and livestream items, which have id 0.
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getSubtitle()
	 */
	@Override
	public String getSubtitle() {
		return "";
	}
		
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#hasImage(com.eldelin.fuugo.catalog.media.ContentItem.ImageType)
	 */
	@Override
	public boolean hasImage(ImageType imageType) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getImageUrl(com.eldelin.fuugo.catalog.media.ContentItem.ImageType)
	 */
	@Override
	public String getImageUrl2(ImageType imageType) {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.Program#getStartTime()
	 */
	@Override
	public Date getStartTime() {
		// Start and end times are null, so check isBlocked before reading times or duration.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.Program#getEndTime()
	 */
	@Override
	public Date getEndTime() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.Program#getDuration()
	 */
	@Override
	public int getDurationMinutes() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.Program#isBlocked()
	 */
	@Override
	public boolean isBlocked() {
		return true;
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
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getProperty(com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey)
	 */
	@Override
	public String getProperty(MetadataKey property) {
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
	public Vector<ContentItem> getChildrenFor(ContentType contenttype) {
		return new Vector<ContentItem>();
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
