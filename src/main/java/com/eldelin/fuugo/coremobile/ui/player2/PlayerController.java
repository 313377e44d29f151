/*
 * Drives a seek bar, elapsed and duration labels, and play/pause and view-mode buttons from a
 * PlaybackMonitor, choosing between a VOD layout, a live DVR layout and a hidden seek bar.
 * updateSeekBar inspects the selected quality's PlayerParam. Seek-enabled params give the live DVR
 * layout, where the bar runs up to the seek position and the labels show time ago. Otherwise the
 * seek mode, or the native duration, gives the VOD layout, and live items without params hide the
 * bar. The VOD layout starts a ProgressUpdater that polls the monitor every second on the shared
 * Handler; cancelUpdates and each new configuration clear it. User seeks are reported through
 * listener.attach(), either when a touch ends or on each key-driven change.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.playback.model.MediaInfo2;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.utils.TextHelper;

/**
 * Provides play, pause and seek controls.
 *
 * If the media is LIVE DVR, presents a "time ago" string in place of the duration.
 */
public class PlayerController extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * refreshes the SeekBar against the player
     */
    private class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Skips the update while the player is not ready or the user is seeking or dragging,
            // so polling never fights the user's thumb. It always posts itself again, so the loop
            // runs until the handler is cleared.
            if (listener.isReady()) {
                if (!isUserSeeking() && !tracking) {
                    int progress = listener.getState();
                    seekBar.setProgress(progress);
                }
            }
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Single handler for the progress loop; removeCallbacksAndMessages(null) on it drops every
     * pending update.
     */
    private Handler handler = new Handler();

    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private ImageButton viewModeButton;
    private PlaybackMonitor listener;
    private TextView durationText;
    private TextView elapsedText;
    private View separator;

    private boolean seekEnabled = true;
    /**
     * Set once a seek bar layout is in place; seekBy acts only while it is true.
     */
    private boolean seekConfigured = false;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; it stops the progress loop from
     * moving the thumb during a drag.
     */
    private boolean tracking = false;

    /**
     * Duration reported by the native player, used for non-live items whose quality has no
     * PlayerParam yet; it stays 0 until setNativeDuration runs.
     */
    private long nativeDuration = 0;
    /**
     * Tracks the play/pause button state; the controller starts in the playing state.
     */
    private boolean paused = false;

    public PlayerController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(AppResources.AppIdRes.player_control_seek_bar2);
        seekBar.setOnSeekBarChangeListener(this);

        durationText = (TextView) findViewById(AppResources.AppIdRes.player_control_duration);
        separator = findViewById(AppResources.AppIdRes.player_control_text_separator);
        elapsedText = (TextView) findViewById(AppResources.AppIdRes.player_control_elapsed_time);

        playPauseButton = (ImageButton) findViewById(AppResources.AppIdRes.player_control_toggle_play_pause_button);
        playPauseButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Flips the local state and icon first, then passes the new paused flag to the
                // monitor's setActive.
                setPaused(!paused);
                listener.setActive(paused);
            }
        });

        viewModeButton = (ImageButton) findViewById(AppResources.AppIdRes.player_control_toggle_view_mode_button);
        viewModeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // callback to the listener - this concerns the
                // same-screen management of the correct buttons
                listener.release();
            }
        });
    }


    /**
     * Must be set before the buttons or the seek bar are used, because their callbacks call it
     * directly.
     */
    public void setPlayerControllerListener(PlaybackMonitor listener)
    {
        this.listener = listener;
    }


    public void setNativeDuration(long millis)
    {

        this.nativeDuration = millis;
    }


    /**
     * Bring the SeekBar up to date.
     */
    public void updateSeekBar(MediaItem item)
    {

            if (item != null)
            {
                Log.i("PlayerController", "updateSeekBar() - " + item);
            }

        if (item != null)
        {
            MediaInfo2 mediaInfo = item.getInfo();
            QualityUrl quality = item.getSelectedQuality();
            // With params, isSeekEnabled selects the live DVR layout; otherwise the params' seek
            // mode decides.
            if (quality.hasParams())
            {
                PlayerParam params = quality.getParams();
                if (quality.getParams().isSeekEnabled())
                {
                    setSeekBarForLiveDvr(params.getSeekPosition());
                }
                else
                {
                    configureBackEndSeeking(params);
                }
            }
            else
            {
                Log.i("PlayerController", "... doesn't have PlayerParams (yet?)");

                // Without params, live streams get no seek bar, and anything else uses the native
                // duration as the bar's length.
                if (mediaInfo.isLive())
                {
                    // reset Seek Bar - clear all progress state and turn it off
                    seekConfigured = false;
                    setSeekBarVisible(false);
                }
                else
                {
                    setSeekBarForVod(nativeDuration);
                }
            }
        }
    }


    /**
     * Configure the SeekBar according to the seek mode of the params.
     */
    private void configureBackEndSeeking(PlayerParam params)
    {
        Log.i("PlayerController", "configureBackEndSeeking() - " + params);

        // BACKEND and NATIVE both give the VOD layout, with the seek position as the bar's
        // maximum. NOT_SEEKABLE hides the bar, and any other mode changes nothing.
        if (params.getSeekMode() == PlayerParam.SeekMode.BACKEND)
        {
            setSeekBarForVod(params.getSeekPosition());
            seekConfigured = true;
        }
        else if (params.getSeekMode() == PlayerParam.SeekMode.NATIVE)
        {
            setSeekBarForVod(params.getSeekPosition());
            seekConfigured = true;
        }
        else if (params.getSeekMode() == PlayerParam.SeekMode.NOT_SEEKABLE)
        {
            seekConfigured = false;
            setSeekBarVisible(false);
        }
    }


    private void setSeekBarVisible(boolean visible)
    {
        // The time text panel must exist in the layout; the rewind and fast forward buttons are
        // toggled only when both exist.
        View timeTextPanel = findViewById(AppResources.AppIdRes.player_control_time_text_panel);
        View rewindButton = findViewById(AppResources.AppIdRes.player_control_rewind_button);
        View fastForwardButton = findViewById(AppResources.AppIdRes.player_control_fast_forward_button);


        if (visible)
        {
            seekBar.setVisibility(View.VISIBLE);
            timeTextPanel.setVisibility(View.VISIBLE);

            // Rewind & fast forward buttons are optional
            if (rewindButton != null && fastForwardButton != null)
            {
                rewindButton.setVisibility(View.VISIBLE);
                fastForwardButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            seekBar.setVisibility(View.GONE);
            timeTextPanel.setVisibility(View.GONE);

            // Rewind & fast forward buttons are optional
            if (rewindButton != null && fastForwardButton != null)
            {
                rewindButton.setVisibility(View.GONE);
                fastForwardButton.setVisibility(View.GONE);
            }
        }
    }


    private void setSeekBarForVod(long duration)
    {
        // When seeking is disabled, the bar is left as it was and seekConfigured keeps its value.
        if (seekEnabled)
        {
            setSeekBarVisible(true);
            int progress;
            elapsedText.setMinimumWidth(getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_large));

            // A zero or negative duration shows no total: the label gets placeholder text and
            // becomes INVISIBLE, and the separator becomes GONE.
            if (duration > 0)
            {
                durationText.setText(TextHelper.formatMillisHms(duration));
                // The fade-in plays only when the label is coming out of a hidden state, not on
                // every update.
                if (durationText.getVisibility() == View.INVISIBLE || durationText.getVisibility() == View.GONE)
                {
                    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_in);
                    durationText.startAnimation(fadeIn);
                    durationText.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                durationText.setText("XX:XX:XX");
                durationText.setVisibility(View.INVISIBLE);
                separator.setVisibility(View.GONE);
            }

            if (listener != null)
            {
                progress = listener.getState();
            }
            else
            {
                progress = 0;
            }

            Log.i("PlayerController", "setSeekBarForVod() - duration: " + duration);

            // Progress is set only when positive, after the max so the old range does not clamp
            // it.
            seekBar.setMax((int) duration);
            if (progress > 0)
            {
                Log.i("PlayerController", "... progress updated: " + progress);
                seekBar.setProgress(progress);
            }

            // start refreshing the progress bar - previous messages are cleared first,
            // otherwise the refresh rate would be doubled
            handler.removeCallbacksAndMessages(null); // clear all previous messages
            handler.postDelayed(new ProgressUpdater(), 1000);


            seekConfigured = true;
        }
    }


    private void setSeekBarForLiveDvr(long seekPosition)
    {
        if (seekEnabled)
        {
            // A monitor is required; without one, the live DVR layout is not applied and
            // seekConfigured is unchanged.
            if (listener != null)
            {
                Log.i("PlayerController", "setSeekBarForLiveDvr() - progress: " + listener.getState());
                setSeekBarVisible(true);
                durationText.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                elapsedText.setMinimumWidth(getResources().getDimensionPixelSize(AppResources.DimenIds.button_min_width));
                elapsedText.setGravity(Gravity.CENTER_HORIZONTAL);
                // For example, a seek position of 600000 with a player state of 540000 gives 60000
                // ms, shown as time ago; at the live edge the difference is 0 and the present-time
                // label is used.
                int timeSinceStart = ((int) seekPosition) - listener.getState();
                elapsedText.setVisibility(View.VISIBLE);
                String str = getTimeLabel(getContext(), timeSinceStart);
                elapsedText.setText(str);
                seekBar.setMax((int) seekPosition);
                seekBar.setProgress(listener.getState());

                // Stops the progress loop, because in live DVR mode the bar is set here rather
                // than polled.
                handler.removeCallbacksAndMessages(null); // remove all callbacks

                seekConfigured = true;
            }
        }
    }


    /**
     * Positive values are formatted into the time_ago string as H:M:S text; zero or negative
     * values give the present_time string.
     */
    private static String getTimeLabel(Context context, long elapsedTime2)
    {
        String str;
        if (elapsedTime2 > 0)
        {

            int AGO = AppResources.AppStringRes.time_ago;
            str = String.format(context.getString(AGO), TextHelper.formatMillisHms(elapsedTime2));
        }
        else
        {
            str = context.getString(AppResources.AppStringRes.present_time);
        }
        return str;
    }


    private void setPaused(boolean paused)
    {
        this.paused = paused;
        if (playPauseButton != null)
        {
            if (paused)
            {
                playPauseButton.setImageResource(AppResources.AppDrawableRes.icon_play);
            }
            else
            {
                playPauseButton.setImageResource(AppResources.AppDrawableRes.icon_pause);
            }
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

        // A change to 0 not made by the user leaves the label alone, which keeps the placeholder
        // set by reset(); changes the user makes always update the label.
        if (progress > 0 || fromUser)
        {
            MediaItem item = listener.getCurrentItem();
            updateElapsedText(item, progress);
        }

        // Seeks by key are committed here; touch seeks are committed in onStopTrackingTouch()
        if (fromUser && isUserSeeking())
        {
            listener.attach();
        }
    }


    private boolean isUserSeeking()
    {
        // A key-driven seek is one made outside touch mode while the bar has focus.
        boolean b = !seekBar.isInTouchMode() && seekBar.hasFocus();
        return b;
    }


    /**
     * Update the display to update the correct text elements when a location is chosen.
     */
    private void updateElapsedText(MediaItem selectedItem, int position)
    {

        if (selectedItem != null)
        {
            boolean showTimeAgo = false;

            QualityUrl quality = selectedItem.getSelectedQuality();
            if (quality.hasParams())
            {
                PlayerParam params = quality.getParams();
                if (quality.getParams().isSeekEnabled())
                {
                    // For live DVR the label counts back from the end: a seek position of 600000
                    // with progress 570000 shows 30000 ms ago.
                    position = ((int) params.getSeekPosition()) - position;
                    showTimeAgo = true;
                }
            }

            // format it
            boolean animate = false;
            // While the label still shows the placeholder set by reset(), it is treated as hidden,
            // and the new value fades in.
            if (elapsedText.getText() == "XX:XX:XX")
            {
                Log.i("PlayerController", "updateElapsedText() - " + position);
                animate = true;
            }

            if (showTimeAgo)
            {
                String text = getTimeLabel(getContext(), position);
                elapsedText.setText(text);
            }
            else
            {
                elapsedText.setText(TextHelper.formatMillisHms(position));
            }

            // animate it
            if (animate)
            {
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_in);
                elapsedText.startAnimation(fadeIn);
                elapsedText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        Log.i("PlayerController", "onStartTrackingTouch()");
        tracking = true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        Log.i("PlayerController", "onStopTrackingTouch()");
        tracking = false;

        // seeks by key have already been committed in onProgressChanged()
        if (!isUserSeeking())
            listener.attach();
    }


    /**
     * With progress 30000 and max 120000 this returns 0.25; with a max of 0, as after reset(), the
     * double division gives NaN or infinity instead of throwing.
     */
    public double getCurrentPositionFromSeekBarAsPercentage()
    {
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        return (double) progress / max;
    }


    /**
     * For live DVR this returns the distance from the end, so max 600000 and progress 570000 give
     * 30000; otherwise it returns the raw progress.
     */
    public int getSeekPosition(MediaItem item)
    {
        QualityUrl quality = item.getSelectedQuality();
        if (quality.hasParams())
        {
            if (quality.getParams().isSeekEnabled())
            {
                // for live DVR the position counts back from the end
                return (int) seekBar.getMax() - seekBar.getProgress();
            }
        }

        return seekBar.getProgress();
    }


    public void cancelUpdates()
    {
        handler.removeCallbacksAndMessages(null); // remove all callbacks
    }


    public void setFullScreen()
    {
        viewModeButton.setImageResource(AppResources.AppDrawableRes.icon_minimize);
    }


    public void setDetailScreen()
    {
        viewModeButton.setImageResource(AppResources.AppDrawableRes.icon_maximize);
    }


    public boolean isTracking()
    {
        return tracking;
    }


    public void reset()
    {
        Log.i("PlayerController", "reset()");
        // Restores the placeholder state that updateElapsedText and setSeekBarForVod check when
        // deciding whether to fade labels in.
        seekBar.setProgress(0);
        seekBar.setMax(0);
        elapsedText.setText("XX:XX:XX");
        elapsedText.setVisibility(View.INVISIBLE);
        durationText.setVisibility(View.INVISIBLE);
        separator.setVisibility(View.GONE);
    }


    public void seekBy(int millis)
    {
        // SeekBar clamps the result to the range 0 to max, and a programmatic change reaches
        // onProgressChanged with fromUser false, so it updates the label but commits no seek.
        if (seekConfigured)
            seekBar.setProgress(seekBar.getProgress() + millis);
    }


    public int getDuration()
    {
        // For live DVR this is the seek position; for VOD it is the duration in milliseconds.
        return seekBar.getMax();
    }
}
