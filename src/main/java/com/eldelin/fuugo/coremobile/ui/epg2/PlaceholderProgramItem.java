package com.eldelin.fuugo.coremobile.ui.epg2;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.player.PlayerType;

import java.util.Date;
import java.util.Vector;

/**
 * Empty program used to pad a slot so that every channel has the same item count. isPlaceholder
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
	public int getId() {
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
	public String getImageUrl(ImageType imageType) {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.Program#getStartTime()
	 */
	@Override
	public Date getStartTime() {
		// Start and end times are null, so check isPlaceholder before reading times or duration.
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
	public int getDuration() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.Program#isPlaceholder()
	 */
	@Override
	public boolean isPlaceholder() {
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
	public String getUrl() {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#hasProperty(com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey)
	 */
	@Override
	public boolean hasProperty(MetadataKey key) {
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
	public ContentType getContentType() {
		return ContentType.PROGRAM;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#hasChildren()
	 */
	@Override
	public boolean hasChildren() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.eldelin.fuugo.catalog.media.ContentItem#getChildren(com.eldelin.fuugo.catalog.media.ContentItem.ContentType)
	 */
	@Override
	public Vector<ContentItem> getChildren(ContentType contenttype) {
		return new Vector<ContentItem>();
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
