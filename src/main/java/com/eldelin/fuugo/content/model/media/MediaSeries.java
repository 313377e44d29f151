package com.eldelin.fuugo.content.model.media;

import com.eldelin.fuugo.catalog.media.ContentContainer;

/**
 * A content item that is a series; its children are the episodes.
 */
public interface MediaSeries extends ContentContainer {
}
