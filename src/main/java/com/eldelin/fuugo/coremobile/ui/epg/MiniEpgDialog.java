/*
 * Shows a dimmed panel pinned to the top-right of the screen, below the action bar when there is
 * one, with one EPG page per channel in a ViewPager. Channels are gathered by walking every page
 * from FragmentHelper.getChannels() and every LiveSection on those pages. Only EpgChannel items
 * are kept, and each becomes an EPG curtain titled with the channel's title. The activity must
 * implement FragmentHelper, which onAttach enforces.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.curtainpages.CurtainAdapter;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.utils.SystemHelper;

import java.util.Vector;

/**
 * Displays the EPGs of the available live channels in a pager.
 */

public class MiniEpgDialog extends DialogFragment {

	private ViewPager pager;
	private CurtainAdapter pagerAdapter;

	/**
	 * Set in onAttach. getAllLiveStreams2 relies on it being non-null.
	 */
	private FragmentHelper fragmentHelper = null;

	// CONSTRUCTOR

	public static MiniEpgDialog newInstance() {
		return new MiniEpgDialog();
	}


	// LIFECYCLE RELATED

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("MiniEpgDialog", "onAttach()");
		// Rethrows with a message that names the activity, so attaching to an activity without
		// FragmentHelper fails right away.
		try {
			fragmentHelper = (FragmentHelper) activity;
		} catch (ClassCastException exception) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement FragmentHelper");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MiniEpgDialog", "onCreate()");
		setStyle(DialogFragment.STYLE_NO_TITLE, AppResources.AppStyleRes.dialog_dim);
	}

	@Override
	public void onStart() {
		super.onStart();

		int heightPixels = ScreenMetrics.getScreenSize(getActivity()).height;
		// Example: a 1920 px screen with a 168 px action bar gives a height of 1752, so the panel
		// runs from below the bar to the bottom.
		int layoutHeightPixels = ScreenMetrics.hasActionBar(getActivity()) ? heightPixels - SystemHelper.actionBarHeight(getActivity()) : heightPixels;

		getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(AppResources.DimenIds.mini_epg_width), layoutHeightPixels);
		getDialog().setCanceledOnTouchOutside(true);

		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Half dims the content behind the dialog. The transparent window background lets the
		// layout draw its own.
		layoutParams.dimAmount = 0.50f;
		window.setAttributes(layoutParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("MiniEpgDialog", "onCreateView()");

		Window window = getDialog().getWindow();
		// With TOP|RIGHT gravity, x 0 pins the panel to the right edge, and y pushes it below the
		// action bar to match the height set in onStart.
		window.setGravity(Gravity.TOP | Gravity.RIGHT);

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.x = 0;
		if (ScreenMetrics.hasActionBar(getActivity())) {
			layoutParams.y = SystemHelper.actionBarHeight(getActivity());
		} else {
			layoutParams.y = 0;
		}

		window.setAttributes(layoutParams);

		View view = inflater.inflate(AppResources.AppLayoutRes.dialog_mini_epg, container);

		pager = (ViewPager) view.findViewById(AppResources.AppIdRes.pager);
		// The child fragment manager nests the curtain pages inside this dialog.
		pagerAdapter = new CurtainAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		Vector<CurtainAdapter.CurtainData> items = new Vector<>();

		// Items that are not EpgChannels are skipped. Page order follows the pages and sections
		// returned by FragmentHelper.
		for (ContentItem mediaItem : getAllLiveStreams2()) {
			if (mediaItem instanceof EpgChannel) {
				items.add(new CurtainAdapter.CurtainData(CurtainAdapter.CurtainType.EPG, mediaItem, mediaItem.getProperty(ContentItem.MetadataKey.TITLE)));
			}
		}

		pagerAdapter.setCurtains(items);

		return view;
	}

	// HELPERS

	private Vector<ContentItem> getAllLiveStreams2() {
		// Duplicates found in several live sections are kept, one entry each.
		Vector<ContentItem> liveStreams = new Vector<>();

		for (Page canvas : fragmentHelper.getChannels()) {
			for (Section section : canvas.getSections()) {
				if (section instanceof LiveSection) {
					liveStreams.addAll(section.getChildren());
				}
			}
		}

		Log.i("MiniEpgDialog", "getAllLiveStreams() - " + liveStreams.size() + " live streams available");
		return liveStreams;
	}

}
