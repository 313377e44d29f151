/*
 * Base fragment for a video player. It owns the control panel, a playlist, the current playback
 * session and audio focus, and leaves rendering to subclasses through onUriReady and the nested
 * PlayerCallback interface. play() is the entry point: it resets and shows the controls, requests
 * audio focus, asks the host activity for a session, and either lets that session resolve the
 * stream or starts directly from the selected quality URL. In both cases the result arrives in
 * onPlaybackStart. Screen mode follows device orientation and the mode button, and all timers and
 * posted UI work share one Handler, which onPause clears. The host activity must implement
 * PlayerHost, which onActivityCreated enforces.
 */
package com.eldelin.fuugo.player.api;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Vector;

public abstract class BasePlayerFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, com.eldelin.fuugo.playback.model.PlayerCallback, PlayerView {

    View controlPanel;
    private ImageButton playPauseButton;
    ImageButton screenModeButton;
    private View bottomBar;
    private View rewindButton;
    private ImageButton forwardButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private SeekBar seekBar;
    private TextView remainingText;
    private TextView elapsedText;
    private View timeContainer;
    private NextUpView nextUpView;
    private EndView endView;

    /**
     * Shared by the progress ticker, the control hide timer, posted error toasts and resolved-URI
     * work; onPause removes everything queued on it at once.
     */
    Handler handler = new Handler();
    private PlayerSession session;
    private MediaItem item;
    /**
     * Offset added to the player's position by offsetPosition, so the seek bar shows the position
     * in the whole stream. It is set from onPlaybackStart and reset to 0 by resetControls.
     */
    private int seekOffset = 0;
    /**
     * Last value passed to onAudioFocusChange, starting as a loss. It is read only to tell whether
     * a GAIN follows a duckable loss.
     */
    private int audioFocusState = AudioManager.AUDIOFOCUS_LOSS;
    /**
     * Written only by setFullScreen and setWindowedScreen; the toggle listener and
     * toggleFullScreen branch on it.
     */
    boolean fullScreen = false;
    /**
     * Hides the controls after 6000 ms. Callers remove it before reposting when they want to
     * restart the countdown.
     */
    ControlHider hideTask = new ControlHider();
    /** true - keep controls always shown */
    private boolean keepControlsVisible = false;
    /**
     * Once posted, it runs every second until removed. seekBackend removes it so the old stream
     * cannot move the seek bar while the session restarts playback.
     */
    ProgressTicker progressTask = new ProgressTicker();
    /**
     * Holds the full list passed to loadPlaylist, unfiltered. The previous and next buttons and
     * the first/last checks index into it with the current item.
     */
    private Vector<MediaItem> playlist = new Vector<>();
    /**
     * Dereferenced without a null check by the screen-mode, toolbar and control visibility code,
     * so it must be set before any of those run.
     */
    protected PlayerConfig config;
    /**
     * Host activity, cast in onActivityCreated; loadPlaylist, play and seek all call it.
     */
    private PlayerHost callback;


    /**
     * Reposts itself every 1000 ms whatever the outcome, so the seek bar is refreshed each second.
     * It updates only when the subclass enables ticking and the controls are not pinned.
     */
    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            if (shouldTickProgress()) {
                if (!keepControlsVisible) {
                    updateProgress();
                }
            }
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BasePlayerFragment", "onCreate() - " + this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Fails fast if the host activity does not implement PlayerHost, so later uses of
            // callback can assume it is set.
            callback = (PlayerHost) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement PlayerCallback");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views found here are used later without null checks, except the next-up and end views,
        // which the layout may omit.
        controlPanel = view.findViewById(Resources2.IdRes.player_control);
        playPauseButton = (ImageButton) view.findViewById(Resources2.IdRes.player_control_button_play_pause);
        screenModeButton = (ImageButton) view.findViewById(Resources2.IdRes.player_control_toggle_view_mode_button);
        rewindButton = view.findViewById(R.id.player_control_rewind_button);
        forwardButton = (ImageButton) view.findViewById(R.id.player_control_fast_forward_button);
        previousButton = (ImageButton) view.findViewById(Resources2.IdRes.player_control_button_previous);
        nextButton = (ImageButton) view.findViewById(Resources2.IdRes.player_control_button_next);
        seekBar = (SeekBar) view.findViewById(Resources2.IdRes.player_control_seek_bar);
        elapsedText = (TextView) view.findViewById(Resources2.IdRes.player_control_elapsed_time);
        remainingText = (TextView) view.findViewById(Resources2.IdRes.player_control_duration);
        timeContainer = view.findViewById(Resources2.IdRes.player_control_time_text_panel);
        nextUpView = (NextUpView) view.findViewById(Resources2.IdRes.next_up_view);
        endView = (EndView) view.findViewById(Resources2.IdRes.end_view);
        // Replay restarts whatever item is current at the moment of the click.
        if (endView != null) {
            endView.setReplayListener(new EndView.ReplayListener() {
                @Override
                public void onReplay() {
                    play(item);
                }
            });
        }

        FullScreenToggleListener toggle = new FullScreenToggleListener();
        toggle.fragment = this;
        screenModeButton.setOnClickListener(toggle);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing for the first item, or when the current item is not in the playlist
                // (index -1).
                if (getItemIndex() > 0) {
                    play(playlist.get(getItemIndex() - 1));
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the following entry; preparePlayerControls hides and disables this button
                // on the last item.
                play(playlist.get(getItemIndex() + 1));
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar bar) { }

            // Seeks only when the user releases the thumb, so one drag issues a single seek
            // instead of one per step.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seek(bar.getProgress());
            }
        });
    }

    /**
     * Returns true when the selected quality has parameters with seeking enabled, or when the item
     * is live. preparePlayerControls then shows the present-time label and hides playlist
     * navigation. item must already be set.
     */
    private boolean isCastActive() {
        QualityUrl url = item.getSelectedQuality();
        if (url.hasParams() && url.getParams().isSeekEnabled()) {
            return true;
        }
        return  item.getInfo().isLive();
    }

    /**
     * A positive duration fills the time_ago string with TextHelper.formatMillisHms of it. Zero or
     * negative, such as the -1 passed by preparePlayerControls, yields the present_time string.
     */
    private static String formatTimeAgo(Context context, long duration) {
        if (duration > 0) {
            return String.format(context.getString(R.string.time_ago),
                    TextHelper.formatMillisHms(duration));
        }
        return context.getString(R.string.present_time);
    }

    /** Preparation for a 'new' video to play should be done here */
    private void resetControls() {
        // Runs only when a subclass implements the nested PlayerCallback; otherwise the seek bar
        // and time labels keep their previous state.
        if (this instanceof PlayerCallback) {
            seekBar.setEnabled(true);
            // A new item starts with no offset until onPlaybackStart supplies one.
            seekOffset = 0;
            seekBar.setProgress(0);
            // Progress and max both go to 0, so no position from the previous item remains
            // visible.
            seekBar.setMax(0);
            elapsedText.setText("00:00:00");
            elapsedText.setVisibility(View.INVISIBLE);
            remainingText.setText("00:00:00");
            remainingText.setVisibility(View.INVISIBLE);
            timeContainer.setVisibility(View.GONE);
        }
    }

    private void preparePlayerControls() {
        Log.i("BasePlayerFragment", "preparePlayerControl()");
        // In this branch the present-time label replaces the elapsed and remaining times, and
        // playlist navigation is removed (GONE).
        if (isCastActive()) {
            elapsedText.setVisibility(View.VISIBLE);
            elapsedText.setText(formatTimeAgo(getActivity(), -1));
            remainingText.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);
            playPauseButton.setImageResource(R.drawable.ic_pause);
            rewindButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            rewindButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            // Example with playlist [A, B, C]: on A, previous is hidden and disabled; on C, next
            // is; on B, both are shown. INVISIBLE keeps their layout space. An item absent from
            // the playlist has index -1, which counts as last only when the playlist is empty.
            if (isFirstItem()) {
                previousButton.setEnabled(false);
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setEnabled(true);
                previousButton.setVisibility(View.VISIBLE);
            }
            if (isLastItem()) {
                nextButton.setEnabled(false);
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the view tagged fuugo:player:root inside the activity content and shows or hides each
     * direct child. If no such ViewGroup exists, nothing changes.
     */
    protected final void setRootChildrenVisible(boolean visible) {
        View root = getActivity().findViewById(android.R.id.content)
                .findViewWithTag("fuugo:player:root");
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View ch = group.getChildAt(i);
                if (visible) {
                    showView(ch);
                } else {
                    hideView(ch);
                }
            }
        }
    }

    /**
     * Children tagged fuugo:player:ignoreScreenMode keep their visibility; any other tag, or none,
     * becomes VISIBLE.
     */
    private static void showView(View v) {
        if (v.getTag() != null) {
            if (!v.getTag().equals("fuugo:player:ignoreScreenMode")) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showView, using GONE so hidden children give up their layout space.
     */
    private static void hideView(View v) {
        if (v.getTag() != null) {
            if (!v.getTag().equals("fuugo:player:ignoreScreenMode")) {
                v.setVisibility(View.GONE);
            }
        } else {
            v.setVisibility(View.GONE);
        }
    }

    protected final void setFullScreen() {
        Log.i("BasePlayerFragment", "setFullScreen()");
        fullScreen = true;
        // FLAG_FULLSCREEN hides the status bar at window level. The immersive flags below also
        // hide navigation and lay content out under both bars.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // With index 0, the action bar follows screen mode; with index 1, it follows the control
        // panel instead (see showPlayerControls and hidePlayerControls).
        if (config.getIndex() == 0) {
            setToolBarVisible(false);
        }
    }

    /** @return true, if the device has BACK and HOME keys */
    private static boolean hasBackAndHomeKeys() {
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return hasBack && hasHome;
    }

    protected final void setWindowedScreen() {
        Log.i("BasePlayerFragment", "setWindowedScreen()");
        fullScreen = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the stable full-layout flags but drops the hide and immersive ones, so the bars
        // return without the content layout shifting.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (config.getIndex() == 0) {
            setToolBarVisible(true);
        }
    }

    /** @param visible - true, if player controls are visible */
    private void applyUiVisibility(boolean visible) {
        // Mode 2 shows or hides the navigation bar together with the controls, and mode 1 passes
        // through to setLowProfile. Any other mode leaves system UI alone. Example: mode 1 with
        // controls shown calls setLowProfile(false).
        if (config.getMode() == 2) {
            setNavigationBarVisible(visible);
        } else if (config.getMode() == 1) {
            setLowProfile(!visible);
        }
    }

    private void setNavigationBarVisible(boolean visible) {
        // Skipped entirely on devices that report both hardware BACK and HOME keys.
        if (hasBackAndHomeKeys()) { return; }
        Log.i("BasePlayerFragment", "setNavigationBarVisible() - " + visible);
        View decor = getActivity().getWindow().getDecorView();
        if (visible) {
            // setSystemUiVisibility replaces the whole flag set, including the immersive flags set
            // by setFullScreen.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void setLowProfile(boolean visible) {
        Log.i("BasePlayerFragment", "setLowProfile() - " + visible);
        // Acts only when called with false, and clears the flag only when LOW_PROFILE is the exact
        // current value; it never sets low profile. Combined values such as LOW_PROFILE plus
        // FULLSCREEN are left as they are.
        if (!visible) {
            if (getActivity().getWindow().getDecorView().getSystemUiVisibility()
                    == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void setToolBarVisible(boolean visible) {
        Log.i("BasePlayerFragment", "setToolBarVisible() - " + visible);
        FragmentActivity ac = getActivity();
        // Hosts that are not AppCompatActivity are ignored. For the rest, the support action bar
        // is used without a null check.
        if (ac instanceof AppCompatActivity) {
            final AppCompatActivity act = (AppCompatActivity) ac;
            if (visible) {
                act.getSupportActionBar().show();
            } else {
                act.getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending callback, including the progress ticker, the hide timer and any
        // posted toast or resolved-URI work.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers with the session from the last play() when the fragment starts again;
        // onStop removes it, so no callbacks arrive while stopped.
        if (session != null) {
            session.addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (session != null) {
            session.removeListener(this);
        }
        // Cancels any running next-up countdown so it does not fire while the fragment is stopped.
        if (nextUpView != null) {
            nextUpView.cancelCountdown();
        }
    }

    @Override
    public final boolean isPlaybackComplete() {
        // Reports completion in every case; being final, subclasses cannot change this.
        return true;
    }

    @Override
    public void onError4(MediaItem video, int code, String error, final String message) {
        // Posted so the toast is built on the handler's thread. It is skipped when the activity is
        // finishing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!getActivity().isFinishing()) {
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Notifies the subclass hook as if the controls had been hidden.
                    onControlsVisibilityChanged(false);
                }
            }
        });
    }

    @Override
    public void loadPlaylist(Vector<MediaItem> items) {
        Log.i("BasePlayerFragment", "loadVideos() - " + items.size());
        playlist.clear();
        // only items with an available session are passed to that session
        if (!items.isEmpty()) {
            PlayerSession foundSess = null;
            // Example: for items [A, B, C] where only A and C have a session, the last session
            // found (C's) receives [A, C], while the local playlist keeps all three. Needs
            // callback, so the activity must already be attached.
            Vector<MediaItem> filtered = new Vector<MediaItem>();
            for (MediaItem v : items) {
                PlayerSession sess = callback.getSession(v);
                if (sess != null) {
                    filtered.add(v);
                    foundSess = sess;
                }
            }
            if (foundSess != null) {
                foundSess.setPlaylist(filtered);
            }
        }
        playlist.addAll(items);
    }

    @Override
    public final void play(MediaItem item) {
        Log.i("BasePlayerFragment", "play() - " + item);
        onBeforePlay();
        // item is stored before preparePlayerControls, which reads its selected quality and
        // playlist position.
        this.item = item;
        // stop() runs after the new item is stored, so an override already sees the item about to
        // play.
        stop();
        hideEndViews();
        resetControls();
        preparePlayerControls();
        // Showing the controls also starts the 6000 ms hide countdown.
        showPlayerControls();
        onControlsVisibilityChanged(true);
        requestAudioFocus();

        // The session for the new item replaces the previously held one and is registered before
        // resolution starts, so its callbacks reach this fragment.
        session = callback.getSession(this.item);
        if (session != null) {
            session.addListener(this);
        }
        callback.onItemSelected(item);
        // Resolution comes last, so any callback it triggers finds item, session and controls
        // already prepared.
        resolveUrl(item);
    }

    private void hideEndViews() {
        if (nextUpView != null) {
            nextUpView.cancelCountdown();
        }
        if (endView != null) {
            endView.setVisibility(View.GONE);
        }
    }

    /** @param visible - true, if player controls are visible */
    protected void onControlsVisibilityChanged(boolean visible) { }

    protected void setCoverVisible(boolean visible) { }

    private void resolveUrl(final MediaItem item) {
        if (session != null) {
            Log.i("BasePlayerFragment", "resolveUrl() - " + session);
            session.playVideo(item);
        } else {
            Log.i("BasePlayerFragment", "resolveUrl() - no Session available");
            // Without a session, the selected quality URL is played as is, from offset 0, with no
            // PlaybackControls.
            onPlaybackStart(item, Uri.parse(item.getSelectedQuality().url), 0, null);
        }
    }

    @Override
    public final void onPlaybackStart(final MediaItem item, final Uri uri, final long offset,
                                      final PlaybackControls playbackControls) {
        Log.i("BasePlayerFragment", "onUriResolved() - " + item + ", uri: "
                + uri + ", seekOffset: " + offset);
        // Stored at once, before the posted work runs, so offsetPosition uses the new offset from
        // the first progress update on.
        seekOffset = (int) offset;
        // onUriReady runs before the cast hand-off; both run on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUriReady(item, uri, playbackControls);
                handleResolvedUri(item, uri, offset);
            }
        });
    }

    private void handleResolvedUri(MediaItem item, Uri uri, long offset) {
        // Only for a host that is a CastPlayer. The resolved offset goes in as the last argument
        // to load2, with 0 before it.
        if (getActivity() instanceof CastPlayer) {
            CastPlayer castPlayer = (CastPlayer) getActivity();
            castPlayer.load2(item, uri, 0, offset);
        }
    }

    /** Called when the video URI has been resolved. */
    protected abstract void onUriReady(MediaItem item, Uri uri,
                                       PlaybackControls playbackControls);

    /**
     * Off by default. Subclasses return true to let ProgressTicker update the seek bar and to let
     * the screen-mode toggle restart the hide timer.
     */
    protected boolean shouldTickProgress() {
        return false;
    }

    @Override
    public void stop() {
        Log.i("BasePlayerFragment", "stop()");
    }

    @Override
    public boolean toggleFullScreen() {
        // Acts only when currently full screen and the config is playable, by clicking the mode
        // button, which switches back to windowed. The result tells the caller whether anything
        // changed.
        boolean res = fullScreen && config.isPlayable();
        if (res) {
            screenModeButton.callOnClick();
        }
        return res;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    private boolean requestAudioFocus() {
        final AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Asks for permanent focus on the music stream, with this fragment as the listener; play()
        // ignores the returned result.
        final int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i("BasePlayerFragment", "requestAudioFocus() - granted - " + this);
        } else {
            Log.w("BasePlayerFragment", "requestAudioFocus() - WARNING - failed");
            return false;
        }
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("BasePlayerFragment", "onAudioFocusChange() - " + this);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
            Log.i("BasePlayerFragment", "... gain transient");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Log.i("BasePlayerFragment", "... loss transient");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            Log.i("BasePlayerFragment", "... gain may duck!");
            // A transient gain that may duck is treated as the end of ducking.
            onDuckChanged(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            Log.i("BasePlayerFragment", "... loss can duck!");
            onDuckChanged(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Log.i("BasePlayerFragment", "... gain");
            // Example: LOSS_TRANSIENT_CAN_DUCK calls onDuckChanged(true) and is stored; a later
            // GAIN sees that state and un-ducks. A GAIN after any other change leaves ducking
            // alone.
            if (audioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                onDuckChanged(false);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.i("BasePlayerFragment", "... loss");
        }
        // Every change is stored here, whichever branch ran.
        audioFocusState = focusChange;
    }

    /**
     * Called when audio ducking should start or stop
     * @param ducked - true, if need to be ducked
     * */
    protected void onDuckChanged(boolean ducked) { }

    private void hidePlayerControls() {
        Log.i("BasePlayerFragment", "hidePlayerControl()");
        // Acts only when the panel is visible, so repeated calls do nothing. INVISIBLE rather than
        // GONE keeps the panel's layout space.
        if (controlPanel.getVisibility() == View.VISIBLE) {
            controlPanel.setVisibility(View.INVISIBLE);
            if (config.getIndex() == 1) {
                setToolBarVisible(false);
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
            // System UI is hidden only in landscape.
            if (getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                applyUiVisibility(false);
            }
        }
    }

    private void showPlayerControls() {
        Log.i("BasePlayerFragment", "showPlayerControl()");
        // When the panel is already visible, only the hide countdown restarts, so each call keeps
        // the controls up for another 6000 ms.
        if (controlPanel.getVisibility() != View.VISIBLE) {
            controlPanel.setVisibility(View.VISIBLE);
            handler.postDelayed(hideTask, 6000);
            if (config.getIndex() == 1) {
                setToolBarVisible(true);
            }
            // The bottom bar, when present, is shown only in landscape.
            if (bottomBar != null &&
                    getActivity().getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // Runs on every show regardless of orientation, unlike the landscape-only hide path.
            applyUiVisibility(true);
        } else {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 6000);
        }
    }

    protected final void updateProgress() {
        // The seek bar receives the subclass player's position shifted by offsetPosition.
        if (this instanceof PlayerCallback) {
            PlayerCallback pc = ((PlayerCallback) this);
            int position = pc.getCurrentPosition();
            seekBar.setProgress(offsetPosition(position));
        }
    }

    /**
     * Example: in backend seek mode with seekOffset 60000 and the player at 5000, the result is
     * 65000. Native mode, a quality without params, or Android 4.4.4 (SDK 19) return 5000
     * unchanged.
     */
    private int offsetPosition(int position) {
        QualityUrl url = item.getSelectedQuality();
        if (!url.hasParams() || url.getParams().getSeekMode() == PlayerParam.SeekMode.NATIVE) {
            return position;
        }
        if (Build.VERSION.SDK_INT == 19 &&
                Build.VERSION.RELEASE.equals("4.4.4")) {
            return position;
        }
        return position + seekOffset;
    }

    /** Seeks to {@code position} natively or through the backend, depending on the selected quality. */
    @Override
    public void seek(final int position) {
        Log.i("BasePlayerFragment", "seek() - position: " + position);
        // The host receives the action and the position and decides when to run it. perform()
        // chooses the route from the quality selected at run time: backend mode restarts the
        // stream at the position, native mode and qualities without params seek in the player, and
        // any other mode does nothing.
        callback.seekTo(new PlayerHost.SeekAction() {
            @Override
            public void perform() {
                QualityUrl qurl = item.getSelectedQuality();
                if (qurl.hasParams()) {
                    if (qurl.getParams().getSeekMode() == PlayerParam.SeekMode.BACKEND) {
                        Log.i("BasePlayerFragment", "... backend seek");
                        seekBackend(position);
                    } else if (qurl.getParams().getSeekMode() == PlayerParam.SeekMode.NATIVE) {
                        Log.i("BasePlayerFragment", "... native seek");
                        seekNative(position);
                    }
                } else {
                    Log.i("BasePlayerFragment", "... native seek");
                    seekNative(position);
                }
            }
        }, position);
    }

    private void seekBackend(int position) {
        if (session != null) {
            // Needs both a session and a PlayerCallback subclass, otherwise nothing happens.
            // Pausing and stopping the ticker first keep the old stream from moving the seek bar
            // while the session restarts at the position.
            if (this instanceof  PlayerCallback) {
                ((PlayerCallback) this).pause();
                handler.removeCallbacks(progressTask);
                session.playVideoAt(item, position);
            }
        }
    }

    private void seekNative(int position) {
        // Goes straight to the subclass player; no offset is subtracted here.
        if (this instanceof PlayerCallback) {
            ((PlayerCallback) this).seekTo(position);
        }
    }

    /** @return Current seek bar position. */
    @Override
    public int getPosition() {
        // Returns the seek bar value, which includes seekOffset, rather than the player's raw
        // position. Subclasses without PlayerCallback get 0.
        if (this instanceof PlayerCallback) {
            return seekBar.getProgress();
        }
        return 0;
    }

    private boolean isLastItem() {
        // Example: a playlist of 3 with the current item at index 2 gives true. An item absent
        // from a non-empty playlist has index -1 and is neither first nor last.
        return getItemIndex() == playlist.size() - 1;
    }

    /** Called at the start of {@code play()}. */
    protected void onBeforePlay() {
    }

    private boolean isFirstItem() {
        return getItemIndex() == 0;
    }

    private int getItemIndex() {
        // indexOf compares with equals and returns -1 when the item is absent, such as before the
        // first play() or after loading a playlist without it.
        int index = playlist.indexOf(item);
        return index;
    }

    @Override
    public void onItemStarted(MediaItem item) { }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape goes full screen and hides the controls; portrait goes windowed and shows
        // them. Any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortrait();
        }
    }

    private void onPortrait() {
        Log.i("BasePlayerFragment", "onPortrait()");
        setWindowedScreen();
        // Removing the pending hide first means showPlayerControls starts a fresh 6000 ms
        // countdown.
        handler.removeCallbacks(hideTask);
        showPlayerControls();
    }

    private void onLandscape() {
        Log.i("BasePlayerFragment", "onLandscape()");
        setFullScreen();
        // The pending hide is cancelled because the controls are hidden immediately.
        handler.removeCallbacks(hideTask);
        hidePlayerControls();
    }

    private class ControlHider implements Runnable {
        @Override
        public void run() {
            // While the controls are pinned, the check repeats every 6000 ms instead of hiding.
            if (!keepControlsVisible) {
                hidePlayerControls();
            } else {
                handler.postDelayed(this, 6000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BasePlayerFragment", "onDestroy() - " + this);
    }

    /**
     * Implemented by subclasses that own the actual player. The progress, reset, position and seek
     * code here checks for it and is skipped otherwise.
     */
    public interface PlayerCallback {
        public int getCurrentPosition();
        public void seekTo(int pos);
        public void pause();
    }

}
