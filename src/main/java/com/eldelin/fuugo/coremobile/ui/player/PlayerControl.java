/*
 * Implements a player overlay that binds its child views once inflation finishes, then forwards
 * button clicks, seek bar changes and touch gestures to a PlayerControls listener. Curtain pages
 * and their buttons are built from builder params, and one of them is tracked as the current
 * curtain. The seek bar runs in a VOD mode, which a one-second Handler poll keeps in step, or in a
 * live DVR sliding-window mode, which has no poll. A typical order is inflation,
 * setPlayerControlListener, setSection, setVideos and then setCurrentVideo, because the
 * current-video path reads the quality selector that setSection builds and the list that setVideos
 * stores. State such as currentItem, currentCurtain, seekBarVisible and seeking is shared by the
 * click handlers, the poll and the seek callbacks.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.AppResources.Anim;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppStringRes;
import com.eldelin.fuugo.coremobile.AppResources.DimenIds;
import com.eldelin.fuugo.coremobile.AppResources.DrawableIds;
import com.eldelin.fuugo.coremobile.ui.GestureListeners;
import com.eldelin.fuugo.coremobile.ui.curtain.Curtain;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainEventListener;
import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory;
import com.eldelin.fuugo.coremobile.ui.curtain.DebugView;
import com.eldelin.fuugo.coremobile.ui.curtain.MiniEpgView;
import com.eldelin.fuugo.coremobile.ui.curtain.TwitterView;
import com.eldelin.fuugo.coremobile.ui.curtain.VideoInfoView;
import com.eldelin.fuugo.coremobile.ui.curtain.WebCurtainView;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.core.utils.ShareText;
import com.eldelin.fuugo.playback.model.MediaInfo2;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.Quality;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.utils.SystemHelper;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implements the seek bar callbacks and the GestureListeners callbacks itself, so both the SeekBar
 * and the touch-area GestureDetector report to this same instance.
 */
@Deprecated
public class PlayerControl extends LinearLayout implements SeekBar.OnSeekBarChangeListener, GestureListeners.PlayerEventsListener {
    /**
     * Source of child items for curtains, quality buttons and focus; while it is null,
     * setCurrentVideo does nothing.
     */
    private Section section = null;
    /**
     * Read only by updateQualitySelector, which checks whether the current item sits at index 0.
     */
    private Vector<MediaItem> videos = null;
    /**
     * Gates both seek bar setup paths, and decides whether show() and hide() animate the button
     * and control panels.
     */
    private boolean seekBarVisible = true;
    private boolean seekable= false;

    private SeekBar seekBar;
    private TextView durationView;
    private TextView elapsedView;

    private View buttonPanel;
    private View controlPanel;

    private View curtainContainer;
    private ViewFlipper curtainFlipper;

    private MediaListView videoSelector;
    /**
     * Replaced as a whole by populateCurtain2; its order drives the index that getRelatedMediaItem
     * computes and the lookup in findCurtainItem.
     */
    private Vector<CurtainFactory.CurtainItem> curtainItems = new Vector<CurtainFactory.CurtainItem>();
    /**
     * Set to the first created curtain if it is still null, and changed later only through
     * setCurrentCurtain.
     */
    private Curtain currentCurtain = null;
    private QualitySelector qualitySelector;

    private PlayerControls listener;
    private ImageButton playPauseButton;
    private ImageButton viewModeButton;
    private ImageButton showEpgButton;
    private View touchArea;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so PositionUpdater leaves the
     * thumb alone while a finger drags it.
     */
    private boolean seeking = false;
    private MediaItem currentItem;
    /**
     * Milliseconds used as the VOD duration for items without player params; setCurrentVideo
     * resets it to 0 on each item change, so the placeholder shows until setNativeDuration
     * supplies a value.
     */
    private long nativeDuration = 0;
    private View seekBarRoot;
    private boolean paused = false;
    private GestureDetector gestureDetector;
    /**
     * Created in the constructor, so it posts to the thread that built the view; it carries only
     * the PositionUpdater chain, which removeCallbacksAndMessages(null) clears completely.
     */
    private Handler handler = new Handler();
    /**
     * Assigned when populateCurtain2 meets a DebugView curtain; stays null otherwise.
     */
    private DebugView debugView = null;

    // Touch area resolution
    private boolean touchAreaNeeded = false;
    /**
     * Set while a layout listener is pending or has run, so that scheduleTouchAreaResolve does not
     * register a second one.
     */
    private boolean touchAreaDone = false;

    //**********************************************************************************************
    public PlayerControl(Context context, AttributeSet attrs) {
        // Inflation constructor; child views do not exist yet, so all lookups are left to
        // onFinishInflate.
        super(context, attrs);
        init();
    }

    private void init() {
        if (isActionBarOverlay()) {
        }

    }

    /**
     * Resolves the theme attribute and compares its string value; only "action_bar_overlay" yields
     * true, and a null string from a missing or non-string attribute fails every equals check and
     * yields false.
     */
    private boolean isActionBarOverlay() {
        boolean result = false;
        TypedValue value = new TypedValue();
        this.getContext().getTheme().resolveAttribute(AppResources.AppAttr.tag, value, true);

        if ("action_bar_custom".equals(value.string)) {
        }
        else if ("action_bar_overlay".equals(value.string)) {
            result = true;
        }
        else if ("action_bar_no".equals(value.string)) {
        }

        return result;
    }

    /**
     * Used as the vertical offset passed to updateMemory when the theme overlays the action bar.
     */
    private int getActionBarHeight() {
        return SystemHelper.actionBarHeight(getContext());
    }

    private void setTopMargin(int amount) {
        // Applies the amount as top padding on this layout and sets the other sides to zero.
        this.setPadding(0,amount,0,0);
    }

    //**********************************************************************************************
    @Override @SuppressWarnings("deprecation")
    protected void onFinishInflate() {
        // Children are attached only now, so the lookups below can succeed; the layout must
        // contain every id used here, or the casts and listener calls fail.
        super.onFinishInflate();
        initTouchArea();

        // find and setup child views and listeners
        seekBarRoot = findViewById(AppResources.AppIdRes.player_control_seek_bar_root);
        seekBar = (SeekBar)findViewById(AppResources.AppIdRes.player_control_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        durationView = (TextView)findViewById(AppResources.AppIdRes.player_control_duration);
        elapsedView = (TextView)findViewById(AppResources.AppIdRes.player_control_elapsed_time);

        // The click handler always calls listener.pause(), whatever the current state, and then
        // flips the local paused flag, which only swaps the icon; a listener must be set before
        // the first click.
        playPauseButton = (ImageButton)findViewById(AppResources.AppIdRes.player_control_toggle_play_pause_button);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.pause();
                PlayerControl.this.setPaused(!paused);
            }
        });

        buttonPanel = findViewById(AppResources.AppIdRes.player_control_button_panel);

        viewModeButton = (ImageButton)findViewById(AppResources.AppIdRes.player_control_toggle_view_mode_button);
        viewModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.play();
            }
        });
        // Gives the view-mode button the initial focus inside this control.
        viewModeButton.requestFocus();
        showEpgButton = (ImageButton) findViewById(AppResources.AppIdRes.player_control_show_epg_button);
        showEpgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEpgButtonClick();
            }
        });

        videoSelector = (MediaListView)findViewById(AppResources.AppIdRes.video_selector_fullscreen);

        curtainContainer = findViewById(AppResources.AppIdRes.curtain);
        curtainFlipper = (ViewFlipper)findViewById(AppResources.AppIdRes.curtain_flipper);
        controlPanel = findViewById(AppResources.AppIdRes.player_control_panel);

    }

    //**********************************************************************************************

    public void setSection(Section section) {
        // videoSelector comes from onFinishInflate, so this must run after inflation; each call
        // builds a new quality selector from the section's children.
        this.section = section;
        videoSelector.setSection(this.section);
        setupQualitySelector();
    }

    public void setVideos(Vector<MediaItem> videos) {
        this.videos = videos;
    }

    /**
     * Compares by identity; only a different instance resets the duration and the elapsed text,
     * while the curtain and the quality highlight refresh on every call, even for the same item.
     */
    public void setCurrentVideo(MediaItem item) {
        if (this.section != null)
        {

            boolean changed = item != currentItem;
            if (changed) {
                currentItem = item;
                nativeDuration = 0;
                // This placeholder is also what updateElapsedText2 checks when it decides to fade
                // the field back in.
                elapsedView.setText("XX:XX:XX");
                elapsedView.setVisibility(View.INVISIBLE);
            }

            updateCurtain(currentItem, false);
            updateQualitySelector();
        }

    }

    private void focusCurrentItem() {
        if (this.section != null)
        {
            // Needs currentItem to be set, since its id is used to find the matching section
            // child.
            videoSelector.setFocusToItem(section.getChild(currentItem.getId()));
        }
    }

    public void setCurtainVisible(boolean visible) {
        if (visible) {
            curtainContainer.setVisibility(View.VISIBLE);
        }
        else {
            curtainContainer.setVisibility(View.GONE);
        }
    }

    public void setSelectorVisible(boolean visible) {
        videoSelector.setVisible(visible);
    }

    public void setButtonsVisible(boolean visible) {
        if (visible) {
            seekBarVisible = true;
            buttonPanel.setVisibility(View.VISIBLE);
            seekBarRoot.setVisibility(View.VISIBLE);
        }
        else {
            // seekBarVisible is cleared here; making the buttons visible again restores it.
            seekBarVisible = false;
            buttonPanel.setVisibility(View.GONE);
            seekBarRoot.setVisibility(View.GONE);
        }
    }

    public void setQualitySelectorVisible(boolean visible) {
        // Looked up on every call rather than cached in a field.
        View view = PlayerControl.this.findViewById(AppResources.AppIdRes.player_control_quality_selector);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    public void setMediaItemSelectionListener(SectionView.MediaItemSelectionListener listener) {
        videoSelector.setMediaItemSelectionListener(listener);
    }

    @Deprecated
    public void setMediaItemFocusListener(SectionView.MediaItemFocusListener listener) {
        videoSelector.setMediaItemFocusListener(listener);
    }

    public void setPlayerControlListener(PlayerControls listener) {
        this.listener = listener;
    }


    public void setViewModeButtonVisible(boolean visible) {
        if (visible == false) {
            viewModeButton.setVisibility(View.GONE);
        }
        else {
            viewModeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setShowEpgButtonVisible(boolean visible) {
        if (visible == false) {
            showEpgButton.setVisibility(View.GONE);
        }
        else {
            showEpgButton.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayPauseVisible(boolean visible) {
        if (visible == false) {
            playPauseButton.setVisibility(View.GONE);
        }
        else {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCurtainBuilderParams(Vector<CurtainFactory.CurtainBuilderParams> params, boolean showShareButtons) {
        // populateCurtain2 appends buttons and flipper pages to the existing views without
        // removing earlier ones, while curtainItems is replaced.
        populateCurtain2(params, showShareButtons);
    }
    //**********************************************************************************************

    private void initTouchArea() {
        // setup touch listeners
        touchArea = findViewById(AppResources.AppIdRes.player_control_touch_area);

        /*
         * Our control is overlapping with the VideoSurface that handles gestures differently. Since
         * we cannot decide in advance which gesture/action belong to the control, and which goes
         * straight to the video surface we need to translate all events.
         */
        gestureDetector = new GestureDetector(getContext(),
                GestureListeners.createGestureListener(this));
        // Returns the detector's result, so events the detector does not consume can still reach
        // views underneath.
        touchArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * For each created item it adds a button; only persistent curtains also get a flipper page and
     * a click handler that switches to them. Type-specific binding follows, and the first item is
     * made current if none is set yet.
     */
    private void populateCurtain2(Vector<CurtainFactory.CurtainBuilderParams> params, boolean showShareButtons) {
        Log.i("PlayerControl", "populateCurtain()");

        ViewGroup buttons = (ViewGroup)this.findViewById(AppResources.AppIdRes.curtain_buttons);
        curtainItems = CurtainFactory.createCurtains(getContext(), params);

        //
        // Go through the items and place them
        //
        for (final CurtainFactory.CurtainItem item : curtainItems) {
            Log.i("PlayerControl", "... adding: " + item);

            buttons.addView(item.view);
            if (item.curtain.isPersistent()) {
                curtainFlipper.addView(item.curtain.getView());
                item.view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the curtain that is already current is ignored.
                        if (currentCurtain != item.curtain) {
                            Log.i("PlayerControl", "onClick() - selected CurtainItem: " + item.curtain);
                            videoSelector.setCallbackDuringFling(item.curtain.isInteractive());
                            // The flipper index is the position of this curtain's page among the
                            // persistent pages in the flipper.
                            curtainFlipper.setDisplayedChild(curtainFlipper.indexOfChild(item.curtain.getView()));
                            // Releases the chosen curtain before setCurrentCurtain starts it and
                            // calls updateCurtain, so the page is filled again for the current
                            // item.
                            item.curtain.release();
                            setCurrentCurtain(item.curtain);
                        }
                    }
                });
            }

            //
            // Setup EPG curtain click events and special binding
            //
            if (item.curtain instanceof MiniEpgView) {
                item.curtain.setCurtainEventListener(new CurtainEventListener() {
                    @Override
                    public void onUpdated(ContentItem mediaItem) {
                        listener.setItem(mediaItem);
                    }

                    @Override
                    public void onStarted() {
                        // not used
                    }
                });
                // A mini EPG curtain disables the video selector, and its updates go to
                // listener.setItem.
                videoSelector.setEnabled(false);
            }
            else if (item.curtain instanceof VideoInfoView) {
                // Share buttons are bound only inside the video info curtain, and only when
                // showShareButtons is true.
                bindShareButtons((View) item.curtain, showShareButtons);
            }
            else if (item.curtain instanceof TwitterView) {
                bindTwitterCurtain((TwitterView) item.curtain, params);
            }
            else if (item.curtain instanceof DebugView) {
                debugView = (DebugView) item.curtain;
            }

            //
            // The first curtain becomes the current one
            //
            if (currentCurtain == null) {
                videoSelector.setCallbackDuringFling(item.curtain.isInteractive());
                currentCurtain = item.curtain;
            }

        }

    }

    /**
     * Null is ignored; the curtain must be in curtainItems, because findCurtainItem returns null
     * otherwise and reading .view fails. Passing the current curtain itself stops it and then
     * restarts it.
     */
    private void setCurrentCurtain(Curtain curtain) {
        if (curtain != null) {
            Log.i("PlayerControl", "setCurrentCurtain() - " + curtain);

            if (currentCurtain != null) {
                setButtonActivated(findCurtainItem(currentCurtain).view, false);
                currentCurtain.stop();
            }

            setButtonActivated(findCurtainItem(curtain).view, true);
            currentCurtain = curtain;
            currentCurtain.start();
            updateCurtain(currentItem, false);
        }
    }

    /**
     * Matches by identity and returns the first match, or null when nothing matches.
     */
    private CurtainFactory.CurtainItem findCurtainItem(Curtain curtain) {
        CurtainFactory.CurtainItem result = null;
        for (CurtainFactory.CurtainItem item : curtainItems) {
            if (item.curtain == curtain) {
                result = item;
                break;
            }
        }
        return result;
    }

    private void setButtonActivated(View button, boolean activated) {
        // ImageButton extends ImageView rather than Button, so image-based curtain buttons are
        // left unchanged here.
        if (button instanceof Button) {
            ((Button) button).setActivated(activated);
        }
    }

    /**
     * Does nothing while the curtain or the item is null. A forced reload releases the curtain
     * first. Web curtains get the flipper height and a related child chosen by position; other
     * curtains get the item's info and the section child with the same id.
     */
    public void updateCurtain(MediaItem mediaItem, boolean forceReload) {
        if ((currentCurtain != null) && (mediaItem != null)) {
            if (forceReload) {
                currentCurtain.release();
            }

            if (currentCurtain instanceof WebCurtainView) {
                ((WebCurtainView) currentCurtain).setHeight(curtainFlipper.getMeasuredHeight());
                currentCurtain.update(getRelatedMediaItem());
            }
            else {
                currentCurtain.showInfo(mediaItem);
                currentCurtain.update(section.getChild(mediaItem.getId()));
            }
        }
    }

    /**
     * Counts the web curtains that come before the current one in curtainItems and uses that count
     * as an index into getChildren2(). Example: items [VideoInfo, Web A, Debug, Web B] with Web B
     * current give i = 1, the second child. If the current curtain is not a web curtain, i equals
     * the total number of web curtains.
     */
    private ContentItem getRelatedMediaItem() {
        int i = 0;
        for (CurtainFactory.CurtainItem item : curtainItems) {
            if (item.curtain instanceof WebCurtainView) {
                if (item.curtain == currentCurtain) {
                    break;
                }
                i++;
            }
        }
        return section.getChildren2().get(i);
    }

    /**
     * When disabled, the buttons keep their layout visibility and get no listeners. When enabled,
     * each share button builds text from the selector's selected item, not from currentItem.
     * Twitter sends share text to setDescription, Facebook sends the share link to setTitle, and
     * the chooser sends share text to setSubtitle.
     */
    private void bindShareButtons(View videoInfoCurtain, boolean enabled) {
        // clip and bind selector buttons
        ImageButton twitterButton = (ImageButton)videoInfoCurtain.findViewById(AppResources.AppIdRes.button_twitter);
        ImageButton facebookButton = (ImageButton)videoInfoCurtain.findViewById(AppResources.AppIdRes.button_facebook);
        ImageButton shareButton = (ImageButton)videoInfoCurtain.findViewById(AppResources.AppIdRes.button_share_chooser);

        if (enabled) {
            if (twitterButton != null) {
                twitterButton.setVisibility(View.VISIBLE);
                twitterButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.setDescription(
                                ShareText.getShareText(getContext(), videoSelector.getSelectedMediaItem()));
                    }
                });
            }

            if (facebookButton != null) {
                facebookButton.setVisibility(View.VISIBLE);
                facebookButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.setTitle(
                                ShareText.getShareLink(getContext(), videoSelector.getSelectedMediaItem()));
                    }
                });
            }

            if (shareButton != null) {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.setSubtitle(
                                ShareText.getShareText(getContext(), videoSelector.getSelectedMediaItem()));
                    }
                });
            }
        }
    }

    /**
     * Uses only the first TwitterCurtainParams in the list, because of the break; without one, the
     * curtain gets neither params nor an event listener.
     */
    private void bindTwitterCurtain(TwitterView curtain, Vector<CurtainFactory.CurtainBuilderParams> params) {
        // Get parameters for setup
        for (CurtainFactory.CurtainBuilderParams iterator : params) {
            if (iterator instanceof CurtainFactory.TwitterCurtainParams) {
                final CurtainFactory.TwitterCurtainParams twitterParams = (CurtainFactory.TwitterCurtainParams) iterator;

                // initialize the curtain
                curtain.setTwitterBuilderParam(twitterParams);
                curtain.setCurtainEventListener(new CurtainEventListener() {
                    @Override
                    public void onUpdated(ContentItem mediaItem) {
                        Log.i("PlayerControl", "onMediaItemSelected() - " + mediaItem);
                        // Updates from the Twitter curtain start playback of the given item, and
                        // onStarted hands the params' twitterItem to listener.setModule.
                        listener.playItem(mediaItem);
                    }

                    @Override
                    public void onStarted() {
                        Log.i("PlayerControl", "onAuthorizationRequired() - " + twitterParams.twitterItem);
                        listener.setModule(twitterParams.twitterItem);
                    }

                });
                break;
            }
        }
    }

    //**********************************************************************************************

    /**
     * Enables resolving the touch area size once the layout is done.
     *
     * @param needed    determines if the listener's onTouchAreaResolved() will be called back.
     */
    public void setTouchAreaNeeded(boolean needed) {
        // Only stores the flag; the next show, start4 or updateSeekBar call does the scheduling.
        this.touchAreaNeeded = needed;
    }

    /**
     * Set a duration that is used for the seek bar of videos without player params.
     *
     * @param duration  in millis
     */
    public void setNativeDuration(long duration) {
        nativeDuration = duration;
    }

    //**********************************************************************************************

    public void updateSeekBar(MediaItem item) {
        if (item != null) {
            Log.i("PlayerControl", "updateSeekBar() - " + item);
            MediaInfo2 info = item.getInfo();
            QualityUrl qualityUrl = item.getSelectedQuality();

            //
            // The player parameters provide the seek range.
            //
            if (qualityUrl.hasParams()) {
                if (qualityUrl.getParams().isSeekEnabled()) {
                    // In DVR mode the params' seek position is the length of the sliding window,
                    // not a playback position.
                    setSeekBarForLiveDvr(qualityUrl.getParams().getSeekPosition());
                }
                else {
                    configureSeeking(qualityUrl.getParams());
                }
            }
            //
            // No player parameters
            //
            else {
                Log.i("PlayerControl", "... doesn't have PlayerParams (yet?)");

                //
                // Live stream
                //
                if (info.isLive()) {
                    seekable = false;
                    seekBarRoot.setVisibility(View.GONE);
                }
                //
                // VOD
                //
                else {
                    setSeekBarForVod(nativeDuration);
                }
            }

            scheduleTouchAreaResolve();
        }

    }

    /**
     * BACKEND and NATIVE set up the bar the same way and differ only later in seekPlayer, through
     * playAt versus seekTo; any other mode leaves the views as they are.
     */
    private void configureSeeking(PlayerParam params) {
        Log.i("PlayerControl", "configureBackEndSeeking() - " + params);
        //
        // Backend providing seek range and duration
        //
        if (params.getSeekMode() == PlayerParam.SeekMode.BACKEND) {
            setSeekBarForVod(params.getSeekPosition());
            seekable = true;
        }
        // Native seeker
        else if (params.getSeekMode() == PlayerParam.SeekMode.NATIVE) {
            setSeekBarForVod(params.getSeekPosition());
            seekable = true;
        }
        // Stream without seek support
        else if (params.getSeekMode() == PlayerParam.SeekMode.NOT_SEEKABLE) {
            seekBarRoot.setVisibility(View.GONE);
            seekable = false;
        }
    }

    private void setSeekBarForVod(long duration) {
        // While setButtonsVisible(false) keeps seekBarVisible cleared, the seek bar stays hidden.
        if (seekBarVisible) {
            seekBarRoot.setVisibility(View.VISIBLE);

            // set the duration field
            if (duration > 0) {
                durationView.setText(TextHelper.formatMillisHms(duration));

                if (durationView.getVisibility() == View.INVISIBLE) {
                    durationView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), Anim.fade_in));
                    durationView.setVisibility(View.VISIBLE);
                }
            }
            else {
                durationView.setText("XX:XX:XX");
                durationView.setVisibility(View.INVISIBLE);
            }

            // set the elapsed position
            int progress = listener.getPosition();

            Log.i("PlayerControl", "setSeekBarForVod() - duration: " + duration);
            // A position of 0 from the listener leaves the current progress as it is.
            if (progress > 0) {
                Log.i("PlayerControl", "... progress updated: " + progress);
                seekBar.setProgress(progress);
            }
            // Cast to int, so durations above Integer.MAX_VALUE milliseconds, about 24.8 days,
            // would wrap.
            seekBar.setMax((int)duration);

            // Reschedule position updates
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new PositionUpdater(), 1000);

            seekable = true;

            // Requests a new layout after the visibility and text changes above.
            requestLayout();
        }
    }

    /**
     * Sets up the bar as a sliding window, hides the duration and shows how far playback is behind
     * live. Example: a window of 3,600,000 ms at position 3,000,000 gives 600,000 ms, shown
     * through the time_ago string; a position at or past the window end shows present_time.
     */
    private void setSeekBarForLiveDvr(long windowDuration) {
        if (seekBarVisible) {
            Log.i("PlayerControl", "setSeekBarForLiveDvr() - progress: " + listener.getPosition());

            seekBarRoot.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.GONE);

            // set the elapsed position
            elapsedView.setMinimumWidth(getResources().getDimensionPixelSize(DimenIds.button_min_width));
            elapsedView.setGravity(Gravity.CENTER_HORIZONTAL);

            int progress = (int)windowDuration - listener.getPosition();

            elapsedView.setVisibility(View.VISIBLE);
            elapsedView.setText(formatRemaining(progress));

            // set up sliding window
            seekBar.setMax((int)windowDuration);
            seekBar.setProgress(listener.getPosition());

            // stop position updates
            handler.removeCallbacksAndMessages(null);

            seekable = true;
        }

    }

    /**
     * Positive values fill the time_ago format string with the formatted time; zero or negative
     * values give the present_time string.
     */
    private String formatRemaining(long remaining) {
        String result = "...";
        if (remaining > 0) {
            result = String.format(getResources().getString(AppStringRes.time_ago), TextHelper.formatMillisHms(remaining));
        }
        else if (remaining <= 0) {
            result = getResources().getString(AppStringRes.present_time);
        }
        return result;
    }


    private void setPaused(boolean pause) {
        // The paused state shows the play icon and the playing state shows the pause icon.
        paused = pause;
        if (playPauseButton != null) {
            if (pause == true) {    // paused == true
                playPauseButton.setImageResource(DrawableIds.icon_play);
            }
            else {  //paused == false
                playPauseButton.setImageResource(DrawableIds.icon_pause);
            }
        }
    }

    //**********************************************************************************************

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A programmatic progress of 0 leaves the old text; user changes always update it.
        if (progress > 0 || fromUser) {
            updateElapsedText2(progress);
        }


        // Seeks on every change only during key-driven navigation; touch drags seek once, in
        // onStopTrackingTouch.
        if (fromUser && isSeekBarUserDriven()) {
            seekPlayer(getCurrentPositionFromSeekBarAsMillis());
        }
    }

    /**
     * In DVR mode it turns progress into time behind live as the seek position minus progress; for
     * example, 3,600,000 minus 3,540,000 gives 60,000 ms, shown through time_ago. Otherwise it
     * shows the elapsed time. It does nothing without a current item.
     */
    private void updateElapsedText2(int progress) {
        if (currentItem != null) {
            QualityUrl qualityUrl = currentItem.getSelectedQuality();
            boolean changeVisibility = false;
            boolean isSeekable = false;

            // "native" case VS backend,
            if (qualityUrl.hasParams()) {

                if (qualityUrl.getParams().isSeekEnabled()) {
                    isSeekable = true;
                    progress = (int) qualityUrl.getParams().getSeekPosition() - progress;
                }
            }

            // Make sure the text field is visible as soon as we show actual numbers
            if (elapsedView.getText() == "XX:XX:XX") {
                Log.i("PlayerControl", "updateElapsedText() - " + progress);
                changeVisibility = true;
            }

            if (isSeekable) {
                elapsedView.setText(formatRemaining(progress));
            }
            else {
                elapsedView.setText(TextHelper.formatMillisHms(progress));
            }


            // The fade-in runs only when the placeholder check above matched.
            if (changeVisibility) {
                elapsedView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), Anim.fade_in));
                elapsedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the device is not in touch mode and the seek bar has focus, so key or trackball
     * input is moving the thumb.
     */
    private boolean isSeekBarUserDriven() {
        return !seekBar.isInTouchMode() && seekBar.hasFocus();
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("PlayerControl", "onStartTrackingTouch()");
        // Stops PositionUpdater from overwriting the thumb during the drag.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("PlayerControl", "onStopTrackingTouch()");
        seeking = false;
        // A key-driven change has already seeked inside onProgressChanged, so only touch releases
        // seek here.
        if (!isSeekBarUserDriven()) {
            seekPlayer(getCurrentPositionFromSeekBarAsMillis());
        }
    }

    /**
     * BACKEND mode calls playAt and NATIVE mode calls seekTo; params with any other mode do
     * nothing, and items without params fall back to seekTo. A missing listener or current item
     * makes this a no-op.
     */
    private void seekPlayer(int position) {
        if (listener != null && currentItem != null) {
            QualityUrl qualityUrl = currentItem.getSelectedQuality();
            if (qualityUrl.hasParams()) {
                if (qualityUrl.getParams().getSeekMode() == PlayerParam.SeekMode.BACKEND) {
                    Log.i("PlayerControl", "... backend seek");
                    listener.playAt(currentItem, position);
                }
                else if (qualityUrl.getParams().getSeekMode() == PlayerParam.SeekMode.NATIVE) {
                    Log.i("PlayerControl", "... native seek");
                    listener.seekTo(currentItem, position);
                }
            }
            else {
                Log.i("PlayerControl", "... native seek");
                listener.seekTo(currentItem, position);
            }
        }
    }

    /**
     * In DVR mode the result is the distance from the window end; for example, max 3,600,000 and
     * progress 3,000,000 give 600,000. Otherwise it is the raw progress, and without a current
     * item it is 0.
     */
    public int getCurrentPositionFromSeekBarAsMillis() {
        int result = 0;
        if (currentItem != null) {
            QualityUrl qualityUrl = currentItem.getSelectedQuality();
            // "native" case VS backend,
            if (qualityUrl.hasParams() && qualityUrl.getParams().isSeekEnabled()) {
                result = seekBar.getMax() - seekBar.getProgress();
            }
            else {
                result = seekBar.getProgress();
            }
        }
        return result;
    }

    public int getDuration() {
        // Returns whichever max was set last, the VOD duration or the DVR window, and the SeekBar
        // default before any setup.
        return seekBar.getMax();
    }

    //**********************************************************************************************

    @Override
    public void onSingleTap() {
        // A single tap stops playback through the listener; the other gestures are ignored.
        listener.stop();
    }

    @Override
    public void onDoubleTap2() {
    }

    @Override
    public void onSwipeRight() {
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
    }

    //**********************************************************************************************
    public void show() {
        // Runs the touch-area check first, then one fade-in instance is shared by the selector and
        // the panels while the curtain slides in; the visibility is set at once so the animations
        // are shown.
        scheduleTouchAreaResolve();
        Animation show = AnimationUtils.loadAnimation(this.getContext(), Anim.fade_in);
        videoSelector.startAnimation2(show);
        if (seekBarVisible) {
            buttonPanel.startAnimation(show);
            controlPanel.startAnimation(show);
        }
        curtainContainer.startAnimation(
                AnimationUtils.loadAnimation(this.getContext(),
                        Anim.transition_in_from_right));
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the selector, reactivates the current curtain and focuses the current item.
     */
    public void start4() {
        // Restarting the current curtain through setCurrentCurtain also activates its button, and
        // focusCurrentItem needs currentItem set once a section exists.
        Log.i("PlayerControl", "start()");
        scheduleTouchAreaResolve();
        videoSelector.reset();
        setCurrentCurtain(currentCurtain);
        focusCurrentItem();
    }

    /**
     * Registers a one-shot layout listener that reports the touch area size. Calls alternate: with
     * the flag needed, the first call registers and sets done, the second finds done and clears
     * it, and the third registers again. When the flag is off, each call just clears done.
     */
    private void scheduleTouchAreaResolve() {
        if (touchAreaNeeded && !touchAreaDone) {
            final ViewTreeObserver observer= touchArea.getViewTreeObserver();
            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException, so registration is skipped then and done stays false.
            if (observer.isAlive()) {
                touchAreaDone = true;

                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // The removal method was renamed in API 16; the old name is used below
                        // that level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            touchArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            touchArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int w = touchArea.getMeasuredWidth();
                        int h = touchArea.getMeasuredHeight();

                        // Take care of the ActionBar
                        int offsetY = 0;
                        if (isActionBarOverlay()) {
                            offsetY = getActionBarHeight();
                        }

                        Log.i("PlayerControl", "resolveTouchAreaSize() - " + w + "x" + h);
                        // Zero sizes are skipped, so the listener is not told about an area that
                        // has not been laid out.
                        if (w != 0 && h != 0) {
                            listener.updateMemory(w, h, offsetY);
                        }
                    }
                });

            }
        }
        else {
            touchAreaDone = false;
        }
    }

    /**
     * Stops updates and hides the control with an animation.
     */
    public void hide() {
        // Stops the poll and the curtains first; the panels fade while the curtain slides out, and
        // the view becomes GONE only when that slide ends.
        stopUpdates();
        Animation hide = AnimationUtils.loadAnimation(this.getContext(), Anim.fade_out);
        videoSelector.startAnimation2(hide);
        if (seekBarVisible) {
            buttonPanel.startAnimation(hide);
            controlPanel.startAnimation(hide);
        }

        Animation preHide = AnimationUtils.loadAnimation(
                this.getContext(), Anim.transition_out_from_left);
        preHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        curtainContainer.startAnimation(preHide);
    }

    /**
     * Stops the selector, all curtains and the position updates.
     */
    private void stopUpdates() {
        videoSelector.refresh();
        for (CurtainFactory.CurtainItem item : curtainItems) {
            item.curtain.stop();
        }
        // Removing every callback ends the PositionUpdater chain, which otherwise reposts itself.
        handler.removeCallbacksAndMessages(null);
    }



    //**********************************************************************************************

    private void setupQualitySelector() {
        qualitySelector = new QualitySelector(new QualitySelector.QualityListener() {
            @Override
            public void onItemSelected(ContentItem item) {
                listener.queueItem(item);
            }
        });

        if (section.getChildren().size() > 1) {
            ContentItem low = section.getChildren().firstElement();
            ContentItem high = section.getChildren().get(1);

            qualitySelector.bindButtons(
                    this.findViewById(AppIdRes.quality_low),
                    this.findViewById(AppIdRes.quality_high),
                    high, low);
        }
        else {
            setQualitySelectorVisible(false);
        }
    }

    private void updateQualitySelector() {
        if (qualitySelector != null) {
            // Index 0 highlights HIGH; any other index, including -1 when the item is not in the
            // list, highlights LOW.
            if (videos.indexOf(currentItem) == 0) {
                qualitySelector.highlightQuality(
                        this.findViewById(AppIdRes.quality_low),
                        this.findViewById(AppIdRes.quality_high),
                        Quality.HIGH);
            }
            else {
                qualitySelector.highlightQuality(
                        this.findViewById(AppIdRes.quality_low),
                        this.findViewById(AppIdRes.quality_high),
                        Quality.LOW);
            }

        }
    }

    //**********************************************************************************************

    /**
     * Seeks the player to the given position.
     * @param position  - millis
     */
    public void seekTo(int position) {
        // Passes the position straight through, with no DVR conversion.
        seekPlayer(position);
    }


    public ContentItem getFocusedMediaItem() {
        // Reports the selector's selected item, which can differ from the item that is playing.
        return videoSelector.getSelectedMediaItem();
    }

    //**********************************************************************************************


    private class PositionUpdater implements Runnable {
        @Override
        public void run() {
            if (listener.isPlaying()) {
                if (!isSeekBarUserDriven() && !seeking) {
                    int progressValue = listener.getPosition();
                    seekBar.setProgress(progressValue);
                }
            }
            handler.postDelayed(this, 1000);
        }
    }
}
