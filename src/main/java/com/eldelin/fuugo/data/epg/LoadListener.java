/*
 * Callback through which a load job reports either its parsed items or its failure.
 */
package com.eldelin.fuugo.data.epg;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.callbacks.SectionCell;

import java.util.Vector;

public interface LoadListener {

	public void onLoaded(SectionCell job, Vector<ContentItem> items);
	public void onLoadFailed(SectionCell job);

}
