/*
 * Shows a full-height dialog in the top-left corner that holds a ChannelSelector, pointed at the
 * host activity's content path and channel type, which reports picks to the activity when it
 * implements the selection listener. The host must implement FragmentHelper, checked on attach,
 * and DialogInterface.OnDismissListener, cast in onResume. Items are loaded in onStart and focused
 * on the activity's current media item, then cleared in onStop. Digit keys typed while the dialog
 * is open build a number in a child badge fragment that is created on the first digit and appended
 * to afterwards; hideJumpingBadge removes it.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.MediaSource;
import com.eldelin.fuugo.coremobile.ui.player.tv.ChannelJumpingBadgeFragment;
import com.eldelin.fuugo.coremobile.ui.player.tv.ChannelSelector;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;

/**
 * A dialog that allows the user to jump channels.
 *
 */
@Deprecated
public class ChannelSelectorDialog extends DialogFragment{
	/**
	 * Set in onCreateView; onStart and onStop use it, so they rely on the view having been
	 * created.
	 */
	private ChannelSelector channelSelector;
	
	private FragmentHelper helper = null;
	
	public static ChannelSelectorDialog newInstance(){
		return new ChannelSelectorDialog();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("ChannelSelectorDialog", "onAttach()");

        // Verify that the host activity implements the callback interface
        try {
            // Fails fast with a clearer message when the host does not implement FragmentHelper,
            // instead of leaving helper null.
            helper = (FragmentHelper) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()  + " must implement FragmentHelper");
        }
    }
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		Log.i("ChannelSelectorDialog", "onCreate()");
		
		// Gives the dialog window a translucent, title-less fullscreen theme; onResume then
		// narrows its width to the content.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Wraps width and fills height, so with the gravity from applyGravity the dialog forms a
		// full-height column at the left edge.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().setCanceledOnTouchOutside(true);
		// The host activity is cast here, so a host that is not a
		// DialogInterface.OnDismissListener throws ClassCastException on resume.
		getDialog().setOnDismissListener((DialogInterface.OnDismissListener) getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
		Log.i("ChannelSelectorDialog", "onCreateView()");
		View view = inflater.inflate(AppResources.AppLayoutRes.dialog_channel_selector, container, false);
		channelSelector = (ChannelSelector) view.findViewById(AppResources.AppIdRes.channel_selector);
	
        // Both hookups are optional: without a MediaSource host the selector gets no address or
        // section, and without a selection listener host no listener is set.
        if (getActivity() instanceof MediaSource) {
            MediaSource source = (MediaSource) getActivity();
        	channelSelector.setAddress(source.getContentPath());
        	channelSelector.setSection(source.getChannelType());
        }
        if(getActivity() instanceof SectionView.MediaItemSelectionListener){
        	SectionView.MediaItemSelectionListener selection = (SectionView.MediaItemSelectionListener) getActivity();
            channelSelector.setMediaItemSelectionListener(selection);
        }
        
        // DialogFragment creates its dialog before onCreateView, so getDialog is available here.
        getDialog().setOnKeyListener(createKeyListener());
        
        applyGravity();
        
		return view;
	}
	
	// Digit keys are consumed on key down and handled on key up
	private DialogInterface.OnKeyListener createKeyListener(){
		return new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Down events for digits are swallowed so the dialog does nothing else with them;
				// the matching up event then reaches the switch below and updates the badge.
				if (event.getAction() == KeyEvent.ACTION_DOWN && ( keyCode == KeyEvent.KEYCODE_0 
		        		|| keyCode == KeyEvent.KEYCODE_1
		            	|| keyCode == KeyEvent.KEYCODE_2
		            	|| keyCode == KeyEvent.KEYCODE_3
		            	|| keyCode == KeyEvent.KEYCODE_4
		            	|| keyCode == KeyEvent.KEYCODE_5
		            	|| keyCode == KeyEvent.KEYCODE_6
		            	|| keyCode == KeyEvent.KEYCODE_7
		            	|| keyCode == KeyEvent.KEYCODE_8
		            	|| keyCode == KeyEvent.KEYCODE_9)) {
		           	return true;
		        }
		        
		        // Reached by digit up events and by every non-digit event; non-digits fall through
		        // to false, so the dialog's default key handling, such as back, still runs.
		        switch (keyCode) {
		        case KeyEvent.KEYCODE_0:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 0");
		            updateChannelJumpingBadge(0);
		            return true;
		        case KeyEvent.KEYCODE_1:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 1");
		            updateChannelJumpingBadge(1);
		            return true;
		        case KeyEvent.KEYCODE_2:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 2");
		            updateChannelJumpingBadge(2);
		            return true;
		        case KeyEvent.KEYCODE_3:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 3");
		            updateChannelJumpingBadge(3);
		            return true;
		        case KeyEvent.KEYCODE_4:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 4");
		            updateChannelJumpingBadge(4);
		            return true;
		        case KeyEvent.KEYCODE_5:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 5");
		            updateChannelJumpingBadge(5);
		            return true;
		        case KeyEvent.KEYCODE_6:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 6");
		            updateChannelJumpingBadge(6);
		            return true;
		        case KeyEvent.KEYCODE_7:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 7");
		           updateChannelJumpingBadge(7);
		            return true;
		        case KeyEvent.KEYCODE_8:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 8");
		            updateChannelJumpingBadge(8);
		            return true;
		        case KeyEvent.KEYCODE_9:
		        	Log.i("ChannelSelectorDialog", "onKeyUp() - 9");
		            updateChannelJumpingBadge(9);
		            return true;
		        }
				
				return false;
			}
		};
	}

	private void applyGravity(){
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
	}
	@Override
	public void onStart(){
		super.onStart();
		channelSelector.refreshItems();
		if (getActivity() instanceof MediaSource){   	
            MediaSource source = (MediaSource) getActivity();
            channelSelector.setFocusToItem(source.getMediaItem());
        }
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Clearing here pairs with refreshItems in onStart, so items are reloaded each time the
		// dialog becomes visible.
		channelSelector.clearItems();
	}
	
	private void updateChannelJumpingBadge(int number) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
        		"com.eldelin.fuugo.core.tag.channel.jumping.badge");
        Log.i("ChannelSelectorDialog", "updateChannelJumpingBadge() - " + fragment);
        // The instanceof test also covers a missing fragment, so the first digit creates a badge
        // and later digits append to it: pressing 4 then 2 creates a badge with 4 and then appends
        // 2.
        if (fragment instanceof ChannelJumpingBadgeFragment) {
        	ChannelJumpingBadgeFragment channelJumpingBadgeFragment = (ChannelJumpingBadgeFragment) fragment;
        	channelJumpingBadgeFragment.appendDigit(number);
        } else{
        	ChannelJumpingBadgeFragment channelJumpingBadgeFragment = ChannelJumpingBadgeFragment.newInstance(number);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(AppResources.Anim.fade_in,
                    AppResources.Anim.fade_out,
                    AppResources.Anim.fade_in,
                    AppResources.Anim.fade_out);
            // Added as a child under channel_selector_root with the shared tag, which is how later
            // digits and hideJumpingBadge find it.
            ft.add(AppResources.AppIdRes.channel_selector_root,
            		channelJumpingBadgeFragment, "com.eldelin.fuugo.core.tag.channel.jumping.badge");
            ft.show(channelJumpingBadgeFragment);
            ft.commit();
        }
    }

	public void hideJumpingBadge(){
		 Fragment fragment = getChildFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.jumping.badge");
		 // Does nothing when no badge exists; otherwise the badge is hidden and removed in one
		 // transaction, so the next digit creates a fresh one.
		 if(fragment != null){
			 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			 ft.hide(fragment);
			 ft.remove(fragment);
			 ft.commit();
		 }
	 }
}
