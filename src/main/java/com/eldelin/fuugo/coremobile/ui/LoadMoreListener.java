package com.eldelin.fuugo.coremobile.ui;

/**
 * Interface for necessary functions of ListViews supporting endless-scroll.
 */
@Deprecated
public interface LoadMoreListener {

	/**
	 * Determines what has to be done when list contents has to be expanded.
	 */
	void onLoadMore();
}
