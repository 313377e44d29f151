/*
 * Hosts a MiniEpgView for one livestream, identified by the numeric id from newInstance and kept
 * across recreation in the saved state. The host activity must implement FragmentHelper. On each
 * start the view is started and fed the item the helper returns for that id, and each stop stops
 * it. Items the view reports through CurtainEventListener are passed on to the host when it
 * listens for selections.
 */
package com.eldelin.fuugo.coremobile.ui.curtainpages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainEventListener;
import com.eldelin.fuugo.coremobile.ui.curtain.MiniEpgView;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;

/**
 * A fragment that shows a mini EPG for a livestream.
 */
public class EpgFragment extends Fragment implements CurtainEventListener, Updatable {

	private MiniEpgView epgView;
	/**
	 * -1 marks an id not yet set; onCreate restores the saved id only while it is still -1.
	 */
	private int livestreamId = -1;
	private FragmentHelper helper = null;

	/**
	 * Creates a new instance of an EpgFragment
	 * 
	 * @param item
	 *            the id of the livestream
	 * @return new instance of an EpgFragment
	 */
	static EpgFragment newInstance(int item) {
		final EpgFragment f = new EpgFragment();
		f.livestreamId = item;
		return f;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		Log.i("EpgFragment", "onAttach()");

		// Verify that the host activity implements the callback interface
		try {
			// onAttach runs before onCreate and onStart, so helper is set by the time onStart uses
			// it.
			this.helper = (FragmentHelper) activity;
		} catch (final ClassCastException e) {
			// The activity doesn't implement the interface
			throw new ClassCastException(activity.toString() + " must implement FragmentHelper");
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Log.i("EpgFragment", "onCreate()");

		if (savedState != null && savedState.containsKey("livestream_id")) {
			if (livestreamId == -1) {
				livestreamId = savedState.getInt("livestream_id");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("livestream_id", livestreamId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i("EpgFragment", "onCreateView()");

		epgView = (MiniEpgView) inflater.inflate(AppResources.AppLayoutRes.epg_mini, container, false);
		epgView.removeTouchListener();
		// Registers this fragment so the view's item events arrive in onUpdated.
		epgView.setCurtainEventListener(this);
		return epgView;
	}

	@Override
	public void onStarted() {

	}

	@Override
	public void onUpdated(final ContentItem mediaItem) {
		Log.i("EpgFragment", "onMediaItemSelected() - " + mediaItem);

		if (getActivity() instanceof SectionView.MediaItemSelectionListener) {
			((SectionView.MediaItemSelectionListener) getActivity()).onItemSelected(mediaItem);
		}
	}

	@Override
	public void update3(final Object param) {
		// Only an EpgChannel updates the view; any other value, including null or a ContentItem
		// that is not an EpgChannel, is only logged.
		if (param instanceof EpgChannel) {
			epgView.update((EpgChannel) param);
		} else {
			Log.w("EpgFragment", "update() - WARNING - unexpected param: " + param);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		epgView.start();
		// The view is started before it receives its channel, and helper.getMediaItem must return
		// an EpgChannel for anything to show.
		update3(helper.getMediaItem(livestreamId));
	}

	@Override
	public void onStop() {
		super.onStop();

		epgView.stop();
	}

}
