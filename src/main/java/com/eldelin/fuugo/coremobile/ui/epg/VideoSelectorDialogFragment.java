/*
 * Shows a borderless, title-less dialog that holds a media gallery above a title and a
 * description, and wires everything to interfaces the host activity implements. The host must be a
 * FragmentHelper, checked in onAttach, and a DialogInterface.OnDismissListener, cast in onResume.
 * Being a MediaSource, MediaItemSelectionListener or LoadMoreListener is optional, and each one
 * turns on its own feature. Each start resets the gallery and focuses the source's current item,
 * each stop refreshes it, and focusing an item copies its title and description into the two text
 * views.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppLayoutRes;
import com.eldelin.fuugo.coremobile.AppResources.AppStyleRes;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.MediaSource;
import com.eldelin.fuugo.coremobile.ui.sections.GallerySectionLayout;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView.MediaItemFocusListener;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView.MediaItemSelectionListener;

public class VideoSelectorDialogFragment extends DialogFragment {
	
	private FragmentHelper helper = null;
	
	private GallerySectionLayout gallery;
	private TextView titleView;
	private TextView descriptionView;
	
	/**
	 * No arguments bundle is set, so everything the dialog shows comes from the host activity.
	 */
	public static VideoSelectorDialogFragment newInstance() {
		return new VideoSelectorDialogFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("VideoSelectorDialog", "onAttach()");
		try {
			// A host that is not a FragmentHelper fails here with a ClassCastException naming the
			// activity, before any view is built.
			helper = (FragmentHelper)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement FragmentHelper");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("VideoSelectorDialog", "onCreate()");
		// setStyle only takes effect before the dialog is created, which is why it is called in
		// onCreate rather than later.
		setStyle(DialogFragment.STYLE_NO_TITLE, AppStyleRes.dialog_borderless);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().setCanceledOnTouchOutside(true);
		// This cast is unchecked, so a host that is not an OnDismissListener throws
		// ClassCastException on every resume.
		getDialog().setOnDismissListener((DialogInterface.OnDismissListener)this.getActivity());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("VideoSelectorDialog", "onCreateView()");
		
		// 1st inflate
		View view = inflater.inflate(AppLayoutRes.dialog_video_selector, container);
		
		// obtain gallery, set setLoadMoreListener, MediaItemSelectionListener and MediaItemFocusListener
		gallery = (GallerySectionLayout)view.findViewById(AppIdRes.video_selector);
		gallery.setTitleVisible(false);
		// Without a MediaSource host the gallery gets no section.
		if (getActivity() instanceof MediaSource) {
			MediaSource provider = (MediaSource)getActivity();
			gallery.setSection(provider.getChannelType());
		}
		if (getActivity() instanceof MediaItemSelectionListener) {
			MediaItemSelectionListener listener = (MediaItemSelectionListener)getActivity();
			gallery.setMediaItemSelectionListener(listener);
			// The listener reads titleView and descriptionView, which are assigned a few lines
			// below, so it relies on focus not being reported before this method returns.
			gallery.setMediaItemFocusListener(new MediaItemFocusListener() {
				@Override
				public void onItemFocused(ContentItem item) {
					titleView.setText(item.getProperty(MetadataKey.TITLE));
					descriptionView.setText(item.getProperty(MetadataKey.DESCRIPTION));
				}
			});
		}
		if (getActivity() instanceof LoadMoreListener) {
			LoadMoreListener listener = (LoadMoreListener)getActivity();
			gallery.setLoadMoreListener(listener);
		}
		
		// obtain title, description views
		titleView = (TextView)view.findViewById(AppIdRes.video_title);
		descriptionView = (TextView)view.findViewById(AppIdRes.video_description);
		
        // set XY position on screen
        Window window = getDialog().getWindow();
        // The x and y offsets are written into the window attributes, where Android reads them
        // relative to the window's gravity.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 300;
        window.setAttributes(layoutParams);
        
        return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Reset runs first, so each start focuses the source's current item in a freshly reset
		// gallery.
		gallery.reset();
		if (getActivity() instanceof MediaSource) {
			MediaSource provider = (MediaSource)getActivity();
			gallery.setFocusToItem(provider.getMediaItem());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		gallery.refresh();
	}
	
}
