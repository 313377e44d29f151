package com.eldelin.fuugo.coremobile.ui.curtainpages;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;

/**
 * Describes the content a media playing source provides
 * 
 */
public interface MediaSource {

	/**
	 * @return the title
	 */
	public abstract String getContentPath();

	/**
	 * @return the media item
	 */
	public abstract ContentItem getMediaItem();

	/**
	 * @return the type of the source
	 */
	public abstract Section getChannelType();

}
