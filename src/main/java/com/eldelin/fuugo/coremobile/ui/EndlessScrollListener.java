package com.eldelin.fuugo.coremobile.ui;

import android.widget.AbsListView;

/**
 * Endless scroll implementation.
 * <p>
 * Implemented as a ListView listener, works with any AbsListView descendant.</p>
 */
@Deprecated
public class EndlessScrollListener implements AbsListView.OnScrollListener {

	private boolean loadInProgress = false;

	private AbsListView listView;
	private boolean endSeen;
	private boolean enabled;
	private LoadMoreListener loadMoreListener;


	public EndlessScrollListener(final AbsListView listView, final LoadMoreListener listener) {
		this.listView = listView;
		endSeen = false;
		enabled = true;
		loadMoreListener = listener;
	}


	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// An empty list never triggers a load.
		if (totalItemCount > 0) {
			// Fires once per arrival at the end. With 20 items, last visible position 19 triggers
			// it, and endSeen blocks repeats until the end scrolls out of view.
			if (listView.getLastVisiblePosition() + 1 == totalItemCount && !endSeen) {
				endSeen = true; // Should be switched before onLoadMore(), else it will be true forever!
				// The caller must call setLoadInProgress(false) after items arrive; otherwise no
				// further load is requested.
				if (enabled && !loadInProgress) { // Can only ask for more when no load is in progress.
					loadInProgress = true;
					loadMoreListener.onLoadMore();
				}
			} else {
				endSeen = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
	
	
	/**
	 * This class offers no way to re-enable loading.
	 */
	public void disable() {
		enabled = false;
	}


	/**
	 * Should be switched to false after new items arrive -- it will enable another onLoadMore call.
	 */
	public void setLoadInProgress(final boolean loadInProgress) {
		this.loadInProgress = loadInProgress;
	}

}
