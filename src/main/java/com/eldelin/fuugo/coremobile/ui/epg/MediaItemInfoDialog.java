/*
 * Shows a fixed-size, frameless detail dialog for a content item: title, time range, description,
 * a live progress bar and up to three play buttons. The Builder carries the item and options into
 * newInstance, which decides everything up front and stores it as argument Bundle entries,
 * including which buttons to show. onCreateView then only reads those arguments. The play
 * listeners are plain fields set through setters, not part of the arguments, so they must be set
 * before the view is created.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Date;

public class MediaItemInfoDialog extends DialogFragment {

	/**
	 * If a listener was not set, its button still appears but has no click listener.
	 */
	private View.OnClickListener playListener;
	private View.OnClickListener playFromBeginningListener;
	private View.OnClickListener playVodListener;

	/**
	 * Runs the once-a-minute progress updates. onDismiss clears it.
	 */
	private Handler handler = new Handler();

	public static class Builder {

		// REQUIRED
		private final ContentItem mediaItem;

		/**
		 * Defaults: no play buttons, and a rewind window of zero.
		 */
		private boolean clickableEpgEnabled = false;
		/**
		 * How far back from now an ended program's start may lie and still offer
		 * play-from-beginning.
		 */
		private int rewindMillis = 0;

		public Builder(ContentItem mediaItem) {
			this.mediaItem = mediaItem;
		}

		public Builder setClickableEpgEnabled(boolean enabled) {
			this.clickableEpgEnabled = enabled;
			return this;
		}

		public Builder setRewindMillis(int rewindMillis) {
			this.rewindMillis = rewindMillis;
			return this;
		}

		public MediaItemInfoDialog build() {
			return MediaItemInfoDialog.newInstance(this);
		}
	}

	// STATIC CONSTRUCTOR

	public static MediaItemInfoDialog newInstance(Builder builder) {

		MediaItemInfoDialog dialog = new MediaItemInfoDialog();
		Bundle args = new Bundle();

		ContentItem mediaItem = builder.mediaItem;

		String header = mediaItem.getProperty(ContentItem.MetadataKey.TITLE);
		args.putString("header", header);

		if (mediaItem instanceof Program) {
			Program program = (Program) mediaItem;
			String subheader = TextHelper.formatTime(program.getStartTime()) + " - " + TextHelper.formatTime(program.getEndTime());
			args.putString("subheader", subheader);
			// Times are stored as epoch millis. Non-Program items store none, so onCreateView
			// reads its -1 default for both.
			args.putLong("program-start-time", program.getStartTime().getTime());
			args.putLong("program-end-time", program.getEndTime().getTime());
			args.putBoolean("clickable-epg-enabled", builder.clickableEpgEnabled);
			if (builder.clickableEpgEnabled) {
				// Future programs get no buttons. Example: rewindMillis 3,600,000 at 21:00 gives
				// rewindDate 20:00. An ended 20:15 program gets play-from-beginning. An ended
				// 19:00 program gets VOD only if isAvailable(). A start exactly at 20:00 gets
				// neither.
				if (ScheduleUtils.isOnAir(program)) {
					args.putBoolean("show-play-live-button", true);
					args.putBoolean("show-play-from-beginning-button", true);
				} else if (ScheduleUtils.hasEnded(program)) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.MILLISECOND, -1 * builder.rewindMillis);
					Date rewindDate = calendar.getTime();
					if (program.getStartTime().after(rewindDate)) {
						args.putBoolean("show-play-from-beginning-button", true);
					} else if (program.getStartTime().before(rewindDate) && mediaItem.isAvailable()) {
						args.putBoolean("show-play-vod-button", true);
					}
				}
			}
		}

		String body = mediaItem.getProperty(ContentItem.MetadataKey.DESCRIPTION);
		args.putString("body", body);

		dialog.setArguments(args);

		return dialog;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme for the frameless style.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(AppResources.DimenIds.dialog_large_width), getResources().getDimensionPixelSize(AppResources.DimenIds.dialog_large_height));
		getDialog().setCanceledOnTouchOutside(true);
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stops the self-reposting progress runnable so it no longer touches the views after
		// dismissal.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.AppLayoutRes.dialog_media_item_info, container);

		Button okButton = (Button) view.findViewById(AppResources.AppIdRes.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		okButton.requestFocus();

		Bundle args = getArguments();

		TextView header = (TextView) view.findViewById(AppResources.AppIdRes.dialog_header);
		header.setText(args.getString("header"));

		TextView subheader = (TextView) view.findViewById(AppResources.AppIdRes.dialog_subheader);
		subheader.setText(args.getString("subheader"));

		long startTime = args.getLong("program-start-time", -1);
		long endTime = args.getLong("program-end-time", -1);

		// The bar appears only when both times were stored and ScheduleUtils.isBetween(start, end)
		// holds.
		if (startTime != -1 && endTime != -1 && ScheduleUtils.isBetween(startTime, endTime)) {
			final ProgressBar progressBar = (ProgressBar) view.findViewById(AppResources.AppIdRes.dialog_program_progress);
			progressBar.setVisibility(View.VISIBLE);
			// The max is the duration in ms. Example: a 45-minute program gives 2,700,000, which
			// fits an int for any program shorter than about 24 days.
			progressBar.setMax((int) (endTime - startTime));
			progressBar.setProgress(ScheduleUtils.millisSince(startTime));
			scheduleProgressUpdate(progressBar, startTime, endTime);
		}

		TextView body = (TextView) view.findViewById(AppResources.AppIdRes.dialog_body);
		body.setText(args.getString("body"));

		// This flag is stored only for Programs, so other items read false and show only the OK
		// button.
		if (args.getBoolean("clickable-epg-enabled")) {

			boolean hasPlayButton = false;

			if (args.getBoolean("show-play-live-button", false)) {
				hasPlayButton = true;
				Button playButton = (Button) view.findViewById(AppResources.AppIdRes.playButton);
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(playListener);
			}

			if (args.getBoolean("show-play-from-beginning-button", false)) {
				hasPlayButton = true;
				Button playFromBeginningButton = (Button) view.findViewById(AppResources.AppIdRes.playFromBeginningButton);
				playFromBeginningButton.setVisibility(View.VISIBLE);
				playFromBeginningButton.setOnClickListener(playFromBeginningListener);
			}

			if (args.getBoolean("show-play-vod-button", false)) {
				hasPlayButton = true;
				Button playVodButton = (Button) view.findViewById(AppResources.AppIdRes.playVodButton);
				playVodButton.setVisibility(View.VISIBLE);
				playVodButton.setOnClickListener(playVodListener);
			}

			// When any play button is shown, OK is hidden, leaving only play actions and
			// touch-outside to close.
			if (hasPlayButton) {
				okButton.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Reposts itself every minute while the program is in range. The first check outside the range
	 * hides the bar and ends the chain.
	 */
	private void scheduleProgressUpdate(final ProgressBar progressBar, final long startTime, final long endTime) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ScheduleUtils.isBetween(startTime, endTime)) {
					progressBar.setProgress(ScheduleUtils.millisSince(startTime));
					scheduleProgressUpdate(progressBar, startTime, endTime);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		}, 1000 * 60); // every 60sec
	}


	public void setPlayListener(View.OnClickListener playListener) {
		this.playListener = playListener;
	}

	public void setPlayFromBeginningListener(View.OnClickListener playFromBeginningListener) {
		this.playFromBeginningListener = playFromBeginningListener;
	}

	public void setPlayVodListener(View.OnClickListener playVodListener) {
		this.playVodListener = playVodListener;
	}
}
