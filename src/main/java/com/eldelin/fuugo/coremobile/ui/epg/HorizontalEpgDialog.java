/*
 * Shows a full-screen, translucent EPG. It fills a HorizontalEpgView with the children of the
 * activity's channel section and shows the selected item's details in a side panel each time the
 * view reports a focus change. A click on an item opens a MediaItemInfoDialog. D-pad keys go
 * through a dialog key listener: it asks the view whether a move is possible, and the move itself
 * runs later from a Handler, with each new key cancelling any pending move. The view is attached
 * in onStart and detached in onStop. The hosting activity must implement
 * DialogInterface.OnDismissListener; FragmentHelper and MediaSource are optional.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.HorizontalEpgView;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.MediaSource;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.utils.TextHelper;
import com.squareup.picasso.Picasso;

@Deprecated
public class HorizontalEpgDialog extends DialogFragment implements HorizontalEpgView.MediaItemFocusListener {

	/**
	 * Assigned in onCreateView. onStart, onStop, the key listener and the focus callbacks all
	 * assume it is already set.
	 */
	private HorizontalEpgView epgView;
	private View programInfo;
	private TextView programTitle;
	private TextView programDescription;
	private TextView durationTitle;
	private TextView programDuration;

	private TextView startTimeTitle;
	private TextView programStartTime;

	private ImageView programImage;

	private View actionBar;
	private View header;

	/**
	 * Holds at most one pending delayed move, because every D-pad branch clears all callbacks
	 * before it posts.
	 */
	private final Handler handler = new Handler();
	/**
	 * The return value of the key listener. It is reset for every key event and can only become
	 * true there for MENU.
	 */
	private boolean keyHandled = false;

	/**
	 * Set when the D-pad key goes down and read by the delayed runnables, which clear the flag
	 * when they perform the move.
	 */
	private boolean canMoveDown = false;
	private boolean canMoveUp = false;
	private boolean canMoveRight = false;
	private boolean canMoveLeft = false;

	// CONSTRUCTOR

	public static HorizontalEpgDialog newInstance() {
		return new HorizontalEpgDialog();
	}


	// LIFECYCLE RELATED

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("HorizontalEpgDialog", "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("HorizontalEpgDialog", "onCreate()");
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The translucent full-screen theme set in onCreate, together with this MATCH_PARENT
		// layout, makes the dialog cover the whole screen.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getDialog().setCanceledOnTouchOutside(true);
		// This cast throws ClassCastException if the activity does not implement
		// OnDismissListener.
		getDialog().setOnDismissListener((DialogInterface.OnDismissListener) getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("HorizontalEpgDialog", "onCreateView()");

		View view = inflater.inflate(AppResources.AppLayoutRes.dialog_horizontal_epg, container, false);


		epgView = (HorizontalEpgView) view.findViewById(AppResources.AppIdRes.horizontal_epg_view);
		epgView.setGeometryListener(new HorizontalEpgView.GeometryListener() {
			@Override
			public void onGeometryReady() {
			}
		});
		epgView.setMediaItemFocusListener(this);


		FragmentHelper fragmentHelper;

		if (getActivity() instanceof FragmentHelper) {
			fragmentHelper = (FragmentHelper) getActivity();
		}

		// Only a MediaSource activity supplies items. Otherwise the view is left with no items set
		// here.
		if (getActivity() instanceof MediaSource) {
			MediaSource source = (MediaSource) getActivity();
			Section livePage = source.getChannelType();
			epgView.setMediaItems(livePage.getChildren());
			source.getMediaItem();
		}



		programInfo = view.findViewById(AppResources.AppIdRes.program_info);
		programTitle = (TextView) view.findViewById(AppResources.AppIdRes.program_title);
		programDescription = (TextView) view.findViewById(AppResources.AppIdRes.program_description);

		durationTitle = (TextView) view.findViewById(AppResources.AppIdRes.program_duration_title);
		// The duration and start-time captions stay hidden until setProgramInfo3 shows a Program.
		durationTitle.setVisibility(View.INVISIBLE);
		programDuration = (TextView) view.findViewById(AppResources.AppIdRes.program_duration);
		programStartTime = (TextView) view.findViewById(AppResources.AppIdRes.program_start_time);

		startTimeTitle = (TextView) view.findViewById(AppResources.AppIdRes.program_start_time_title);
		startTimeTitle.setVisibility(View.INVISIBLE);

		programImage = (ImageView) view.findViewById(AppResources.AppIdRes.program_image);

		actionBar = view.findViewById(AppResources.AppIdRes.action_bar);
		header = view.findViewById(AppResources.AppIdRes.horizontal_epg_header);


		// setProgramInfo3 checks the same flag, so the image view is never made visible when the
		// flag is off.
		if (!getResources().getBoolean(AppResources.AppBoolRes.cfg_show_program_image_in_epg)) {
			programImage.setVisibility(View.GONE);
		}

		// getDialog() already exists here because a DialogFragment creates its dialog before its
		// view.
		getDialog().setOnKeyListener(createKeyListener());

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("HorizontalEpgDialog", "onStart()");
		epgView.attach();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("HorizontalEpgDialog", "onStop()");
		epgView.detach();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.i("HorizontalEpgDialog", "onCancel()");
		// A cancel (back key or touch outside) asks the FragmentHelper to open the section named
		// by this fragment's tag.
		if (getActivity() instanceof FragmentHelper) {
			((FragmentHelper) getActivity()).openSection(getTag());
		}
	}


	// KEY HANDLING

	private DialogInterface.OnKeyListener createKeyListener() {
		// Worked example for DPAD_DOWN. On ACTION_DOWN, if shouldScrollDown2 is true, the event is
		// consumed and nothing is posted. On ACTION_UP, the switch posts a runnable that scrolls
		// 500 ms after release, and the listener returns false. Two presses within 500 ms cancel
		// the first runnable and yield a single move. If shouldScrollDown2 is false, the down
		// event falls through, posts a runnable that does nothing, and returns false, so the
		// dialog's default key handling runs.
		return new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// On key down the view is asked whether it can move; the move itself runs after a short delay
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						canMoveDown = epgView.shouldScrollDown2();
						if (canMoveDown) {
							return true;
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						canMoveUp = epgView.shouldScrollUp2();
						if (canMoveUp) {
							return true;
						}
					} else if (keyCode == KeyEvent.KEYCODE_MENU) {
						// MENU is consumed on key down here and, through the switch below, on
						// every other action too.
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						canMoveRight = epgView.shouldShowNextPage2();
						if (canMoveRight) {
							return true;
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						canMoveLeft = epgView.shouldShowPreviousPage2();
						if (canMoveLeft) {
							return true;
						}
					}
				}

				// The runnables write keyHandled at least 500 ms later, so those writes never
				// affect the value this call returns.
				keyHandled = false;

				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (canMoveDown) {
									canMoveDown = false;
									epgView.scrollDown2();
									keyHandled = true;
								}
							}
						}, 500);
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (canMoveUp) {
									canMoveUp = false;
									epgView.scrollUp();
									keyHandled = true;
								}
							}
						}, 500);
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (canMoveRight) {
									canMoveRight = false;
									epgView.showNextPage2();
									keyHandled = true;
								}
								keyHandled = false;
							}
						}, 500);
						break;

					case KeyEvent.KEYCODE_DPAD_LEFT:
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (canMoveLeft) {
									canMoveLeft = false;
									epgView.showPreviousPage2();
									keyHandled = true;
								}
								keyHandled = false;
							}
						}, 500);
						break;
					case KeyEvent.KEYCODE_MENU:
						keyHandled = true;
						break;
				}

				// False lets the dialog's default handling process the key, for example focus
				// movement.
				return keyHandled;
			}
		};
	}


	// MEDIA ITEM FOCUS HANDLING

	@Override
	public void onItemFocused(ContentItem mediaItemWithFocus, ContentItem selectedMediaItem) {
		Log.i("HorizontalEpgDialog", "onFocusGained() - " + mediaItemWithFocus + ", " + selectedMediaItem);

		// Focus moves to the focused item, but the panel shows the selected item. The two may
		// differ.
		epgView.setFocusToItem(mediaItemWithFocus);
		setProgramInfo3(selectedMediaItem);
	}

	/**
	 * A null item hides the panel. Any item gets its title and description. Only Programs update
	 * the duration and start-time views, so other items leave them as they were. The image is
	 * reloaded only when the image flag is on.
	 */
	private void setProgramInfo3(ContentItem mediaItem) {

		if (mediaItem != null) {
			programInfo.setVisibility(View.VISIBLE);
			programTitle.setText(mediaItem.getProperty(ContentItem.MetadataKey.TITLE));
			programDescription.setText(mediaItem.getProperty(ContentItem.MetadataKey.DESCRIPTION));

			if (mediaItem instanceof Program) {
				Program program = (Program) mediaItem;

				Log.i("HorizontalEpgDialog", "setProgramInfo() - " + mediaItem + ", ends: " + program.getEndTime());

				String duration = TextHelper.formatMinutes(program.getDurationMinutes());
				programDuration.setText(duration);
				durationTitle.setVisibility(View.VISIBLE);

				// On-air and ended programs both hide the start time. Only a program that has not
				// started shows it.
				if (ScheduleUtils.isOnAir(program)) {
					Log.i("HorizontalEpgDialog", "... is current Program");

					programStartTime.setVisibility(View.INVISIBLE);
					startTimeTitle.setVisibility(View.INVISIBLE);

				} else if (ScheduleUtils.hasEnded(program)) {
					Log.i("HorizontalEpgDialog", "... is past Program");
					programStartTime.setVisibility(View.INVISIBLE);
					startTimeTitle.setVisibility(View.INVISIBLE);

				} else {
					Log.i("HorizontalEpgDialog", "... is future Program");
					String startTime = TextHelper.formatTime(program.getStartTime());
					programStartTime.setText(startTime);
					programStartTime.setVisibility(View.VISIBLE);
					startTimeTitle.setVisibility(View.VISIBLE);
				}
			}


			if (getResources().getBoolean(AppResources.AppBoolRes.cfg_show_program_image_in_epg)) {
				programImage.setVisibility(View.VISIBLE);
				loadProgramImage(mediaItem);
			}

		} else {
			Log.e("HorizontalEpgDialog", "setProgramInfo() - ERROR - invalid item!");

			programInfo.setVisibility(View.INVISIBLE);

			if (getResources().getBoolean(AppResources.AppBoolRes.cfg_show_program_image_in_epg)) {
				programImage.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Loads the wide preview image of the item into the program image view.
	 */

	private void loadProgramImage(ContentItem mediaItem) {
		String programImageUrl = mediaItem.getImageUrl2(ContentItem.ImageType.PREVIEW_WIDE);
		// An empty URL skips loading, so the image view keeps whatever it showed before.
		if (programImageUrl.length() > 0) {
			// Bypasses Picasso's memory cache and shows default_background if the load fails.
			Picasso.with(getActivity())
					.load(programImageUrl)
					.skipMemoryCache()
					.error(AppResources.AppDrawableRes.default_background)
					.into(programImage);
		}
	}


	// MEDIA ITEM SELECTION HANDLING

	@Override
	public void onItemClicked(ContentItem mediaItemWithFocus, ContentItem selectedMediaItem) {
		Log.i("HorizontalEpgDialog", "onSelected() - " + mediaItemWithFocus + ", " + selectedMediaItem);

		// Built with Builder defaults: clickable EPG off and zero rewind, so the dialog shows no
		// play buttons. It is shown on the child fragment manager, which ties it to this dialog.
		MediaItemInfoDialog dialog = new MediaItemInfoDialog.Builder(selectedMediaItem).build();
		dialog.show(getChildFragmentManager(), "com.eldelin.fuugo.core.tag.media.item.info");
	}
}
