/*
 * Full-screen translucent dialog that lists TV channels, shows the current or upcoming program for
 * the focused channel, and turns remote-control keys into channel focus changes, schedule browsing
 * and a delayed channel switch. The host activity supplies the channels and the starting channel
 * through MediaSource, and receives the chosen channel through
 * SectionView.MediaItemSelectionListener. Focusing a channel either asks programLoader to load its
 * schedule, with the result coming back through onSectionSelected, or shows the schedule already
 * attached to it. One Handler runs all timed work: auto-hide after 6 s, the channel switch 650 ms
 * after a center press, and one progress refresh 60 s after that. Key presses and surf scheduling
 * clear every pending callback on that handler, so starting one timer cancels the others until
 * they are posted again.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppLayoutRes;
import com.eldelin.fuugo.coremobile.ui.FixedFocusPointListView;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.MediaSource;
import com.eldelin.fuugo.coremobile.ui.player.tv.ChannelJumpingBadgeFragment;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.utils.TextHelper;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Registers itself as the loader's SectionSelectionListener between onStart and onStop, so
 * schedule results for a channel reach onSectionSelected only while the dialog is started.
 */
@Deprecated
public class ChannelSelectorDialog2 extends DialogFragment implements SectionSelectionListener {
    private FixedFocusPointListView channelList;
    private View programInfoView;
    private ImageView programImage;
    private TextView programTitle;
    private TextView programDescription;
    private TextView programDurationTitle;
    private TextView programDuration;
    private TextView programStartTimeTitle;
    private TextView programStartTime;
    private ProgressBar programProgress;

    private View actionBar;
    private ImageButton settingsButton;
    private ImageButton epgButton;
    private ImageButton shareButton;

    private View arrowLeft;
    private View arrowRight;
    private TextView channelNumberBadge;
    /**
     * Current and upcoming programs of the channel last passed to showProgramInfo; replaced on
     * every call, and stepped through by showNextProgram2 and showPreviousProgram2 using
     * currentProgram as the position.
     */
    private Vector<ContentItem> futurePrograms = new Vector<ContentItem>();


    /**
     * Loads a channel's schedule on demand; its listener is added in onStart and removed in
     * onStop.
     */
    private SectionController programLoader = new MediaItemLoader();
    private ChannelSurfTask surfingTask = new ChannelSurfTask();
    private AutoHideTask autoHideTask = new AutoHideTask();
    private ProgressUpdater progressTask = new ProgressUpdater();
    /**
     * Shared by the auto-hide, channel-surf and progress tasks; removeCallbacksAndMessages(null)
     * on it cancels all three at once.
     */
    private Handler handler = new Handler();
    /**
     * False for the compact one-line description, true after DPAD_RIGHT has switched to the
     * detailed layout; it decides what left and right keys do.
     */
    private boolean detailedView = false;
    /**
     * The program whose details are shown; compared against futurePrograms to find the neighbours
     * and the first or last entry.
     */
    private ContentItem currentProgram = null;

    public static ChannelSelectorDialog2 newInstance() {
        return new ChannelSelectorDialog2();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("ChannelSelectorDialog2", "onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ChannelSelectorDialog2", "onCreate()");

        // The translucent full-screen theme, together with the MATCH_PARENT layout in onResume,
        // lets the dialog overlay the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window size is set here rather than at creation because the dialog window is only
        // available once the dialog exists.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(true);
        // The cast requires the host activity to implement DialogInterface.OnDismissListener; any
        // other activity throws ClassCastException here.
        getDialog().setOnDismissListener((DialogInterface.OnDismissListener) getActivity());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ChannelSelectorDialog2", "onCreateView()");

        View view = inflater.inflate(AppLayoutRes.dialog_channel_selector2, container, false);

        channelList = (FixedFocusPointListView) view.findViewById(AppIdRes.channel_stuff);

        programInfoView = view.findViewById(AppIdRes.program_info);

        programImage = (ImageView) view.findViewById(AppIdRes.program_image);
        // Hidden until the detailed view is entered and the image configuration flag is set.
        programImage.setVisibility(View.GONE);

        programTitle = (TextView) view.findViewById(AppIdRes.program_title);
        programDescription = (TextView) view.findViewById(AppIdRes.program_description);
        programDurationTitle = (TextView) view.findViewById(AppIdRes.program_duration_title);
        programDurationTitle.setVisibility(View.INVISIBLE);

        programDuration = (TextView) view.findViewById(AppIdRes.program_duration);
        programStartTime = (TextView) view.findViewById(AppIdRes.program_start_time);

        programStartTimeTitle = (TextView) view.findViewById(AppIdRes.program_start_time_title);
        programStartTimeTitle.setVisibility(View.INVISIBLE);

        programProgress = (ProgressBar) view.findViewById(AppIdRes.program_progress);

        actionBar = view.findViewById(AppIdRes.video_player_action_bar);
        // Starts hidden; only the MENU key toggles it.
        actionBar.setVisibility(View.INVISIBLE);
        arrowLeft = (View) view.findViewById(AppIdRes.arrow_left);
        arrowRight = (View) view.findViewById(AppIdRes.arrow_right);

        channelNumberBadge = (TextView) view.findViewById(AppIdRes.channel_number_badge);
        settingsButton = (ImageButton) view.findViewById(AppIdRes.settings_button);

        // Each action button passes this dialog's tag to the host's openSection and then calls a
        // different helper method; nothing happens if the activity is not a FragmentHelper.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentHelper) {
                    FragmentHelper helper = (FragmentHelper) getActivity();
                    helper.openSection(getTag());
                    helper.refreshData();
                }
            }
        });

        epgButton = (ImageButton) view.findViewById(AppIdRes.epg_button);

        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentHelper) {
                    FragmentHelper helper = (FragmentHelper) getActivity();
                    helper.openSection(getTag());
                    helper.showError();
                }
            }
        });

        shareButton = (ImageButton) view.findViewById(AppIdRes.video_player_share_button);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentHelper) {
                    FragmentHelper helper = (FragmentHelper) getActivity();
                    helper.openSection(getTag());
                    helper.showProgress();
                }
            }
        });

        if (getActivity() instanceof FragmentHelper) {
            FragmentHelper fragmentHelper = (FragmentHelper) getActivity();
        }

        if (getActivity() instanceof MediaSource) {
            MediaSource channels = (MediaSource) getActivity();

            // A null section leaves the list empty instead of failing, and no channel receives
            // initial focus.
            Section channelList2 = channels.getChannelType();

            if (channelList2 != null) {

                this.channelList.setMediaItems(channelList2.getPlayableItems());

                ContentItem initialItem = channels.getMediaItem();

                this.channelList.setFocusToItem(initialItem);
            } else {
                this.channelList.setMediaItems(new Vector<ContentItem>());
            }
        }

        // All remote-control input runs through this dialog-level key listener rather than through
        // the list's own key handling.
        getDialog().setOnKeyListener(this.createKeyListener());

        // Keeps the program panel's bottom edge and the channel number badge aligned with the
        // list's focus area whenever that area moves.
        channelList.setFocusAreaGeometryListener(new FixedFocusPointListView.FocusAreaGeometryListener() {
            @Override
            public void onFocusAreaChanged(int top, int bottom) {
                programInfoView.setBottom(bottom);

                int top2 = top;
                int height = bottom - top2;
                // Centers the badge vertically in the focus area: with top 100, bottom 300 and a
                // badge 40 high, y = (200 - 40) / 2 + 100 = 180.
                int y = height - channelNumberBadge.getMeasuredHeight();
                y /= 2;

                y += top2;

                channelNumberBadge.setY(y);
            }
        });

        return view;
    }

    /**
     * Moves focus to the given channel and clears the old program text first, so stale details are
     * not shown while the new schedule may still be loading.
     */
    public void selectChannel(ContentItem item) {
        channelList.setFocusToItem(item);
        clearProgramInfo();
        onChannelFocused(channelList.getFocusedItem());
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i("ChannelSelectorDialog2", "onStart()");

        // Registered before onChannelFocused below, so a schedule load started there can report
        // back to this dialog.
        this.programLoader.addListener(this);

        // set the timer to hide dialog automatically

        this.handler.postDelayed(this.autoHideTask, 6000);

        if (getActivity() instanceof MediaSource) {
            MediaSource channels = (MediaSource) getActivity();
            onChannelFocused(channels.getMediaItem());
        }
    }

    /**
     * Shows the logical channel number at once, then shows the schedule directly when the channel
     * is not focusable, or asks the loader for it when it is focusable and the loader can open it.
     * A focusable channel the loader cannot open gets no program info, and non-channel or null
     * items are ignored.
     */
    private void onChannelFocused(ContentItem item) {
        if (item instanceof EpgChannel) {
            this.channelNumberBadge.setText(item.getProperty(ContentItem.MetadataKey.LOGICAL_NUMBER));
            EpgChannel channel = (EpgChannel) item;
            channel.setExpanded(true);

            if (channel.isFocusable()) {
                if (this.programLoader.canOpen(channel)) {
                    this.programLoader.openSection(channel);
                }
            } else {
                showProgramInfo(channel);
            }
        }
    }

    @Override
    public void onSectionSelected(SectionSelectionListener channel, ContentItem item, boolean userAction) {
        Log.i("ChannelSelectorDialog2", "onLoaded() - " + item);

        if (item instanceof EpgChannel && item == this.channelList.getFocusedItem()) {
            EpgChannel loaded = (EpgChannel) item;
            // Undoes the setExpanded(true) made when the load was requested.
            loaded.setExpanded(false);

            showProgramInfo(loaded);
        }
    }

    private void showProgramInfo(EpgChannel channel) {
        Log.i("ChannelSelectorDialog2", "setCurrentProgramInfo() - " + channel);

        // Stored so left and right keys can later step through the programs around the current
        // one.
        futurePrograms = ScheduleUtils.currentAndUpcoming(channel.getChildren());

        Log.i("ChannelSelectorDialog2", "... nro of Programs: " + channel.getChildren().size());
        Log.i("ChannelSelectorDialog2", "... nro of future Programs: " + futurePrograms.size());

        // The panel starts at the program found current by ScheduleUtils; if none is found,
        // setProgramInfo2 only logs and keeps the previous panel contents.
        ContentItem program = ScheduleUtils.findCurrent(channel.getChildren());

        setProgramInfo2(program);

        if (!futurePrograms.isEmpty()) {
        }
    }

    private void setProgramInfo2(ContentItem program) {
        if (program != null) {
            Log.i("ChannelSelectorDialog2", "setProgramInfo() - " + program);

            // Set for any non-null item, but duration, progress, start time and image are filled
            // only when it is a Program.
            this.currentProgram = program;

            this.programTitle.setText(program.getProperty(ContentItem.MetadataKey.TITLE));
            this.programDescription.setText(program.getProperty(ContentItem.MetadataKey.DESCRIPTION));

            if (program instanceof Program) {
                Program scheduled = (Program) program;

                String duration = TextHelper.formatMinutes(scheduled.getDurationMinutes());

                this.programDuration.setText(duration);
                this.programDurationTitle.setVisibility(View.VISIBLE);

                if (ScheduleUtils.isOnAir(scheduled)) {
                    Log.i("ChannelSelectorDialog2", "... is current Program");

                    // Progress is kept in whole minutes: for a 90-minute program that started 30
                    // min 45 s ago, 1,845,000 ms / 60,000 = 30, so the bar shows 30 of 90, with
                    // integer division dropping the seconds.
                    this.programProgress.setMax(scheduled.getDurationMinutes());
                    this.programProgress.setProgress(ScheduleUtils.millisSinceStart(scheduled) / (60 * 1000));
                    this.programProgress.setVisibility(View.VISIBLE);

                    // A program on air shows progress instead of a start time; a future program
                    // shows the reverse.
                    this.programStartTime.setVisibility(View.INVISIBLE);
                    this.programStartTimeTitle.setVisibility(View.INVISIBLE);
                } else {
                    Log.i("ChannelSelectorDialog2", "... is future Program");

                    this.programProgress.setVisibility(View.INVISIBLE);

                    this.programStartTime.setText(TextHelper.formatTime(scheduled.getStartTime()));
                    this.programStartTime.setVisibility(View.VISIBLE);
                    this.programStartTimeTitle.setVisibility(View.VISIBLE);
                }

                this.loadProgramImage(scheduled);
            }
        } else {
            Log.e("ChannelSelectorDialog2", "setProgramInfo() - ERROR - invalid item!");
        }
    }

    private void loadProgramImage(ContentItem item) {
        // Image loading is controlled by a resource flag; when it is off, no request is made and
        // the image view keeps whatever it had.
        if (this.getResources().getBoolean(AppResources.AppBoolRes.cfg_show_program_image_in_epg)) {
            String url = item.getImageUrl2(ContentItem.ImageType.PREVIEW_WIDE);

            Picasso picasso = Picasso.with(this.getActivity());

            // Skips Picasso's memory cache on lookup and falls back to the default background
            // drawable if the wide preview cannot be loaded.
            picasso.load(url).
                    skipMemoryCache().
                    error(AppResources.AppDrawableRes.default_background).
                    into(this.programImage);
        }
    }

    /**
     * Resets the texts, the duration title and the progress values; the visibility of the progress
     * bar, start time title and image is left as it was.
     */
    private void clearProgramInfo() {
        this.programTitle.setText("");
        this.programDescription.setText("");
        this.programDuration.setText("");
        this.programDurationTitle.setVisibility(View.INVISIBLE);
        this.programProgress.setMax(0);
        this.programProgress.setProgress(0);
        this.programStartTime.setText("");
        this.channelNumberBadge.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("ChannelSelectorDialog2", "onStop()");

        // Drops any pending auto-hide, channel switch or progress refresh so none of them runs
        // against a stopped dialog.
        handler.removeCallbacksAndMessages(null);

        this.programLoader.reload();
        // Removed after reload so the dialog is no longer called back once it has stopped.
        this.programLoader.removeListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.i("ChannelSelectorDialog2", "onCancel()");

        handler.removeCallbacksAndMessages(null);
    }

    private DialogInterface.OnKeyListener createKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;

                // While the action bar has focus, presses are consumed only for MENU and other
                // releases are passed on, so the bar's buttons get normal navigation and only the
                // MENU release reaches the toggle below.
                if (actionBar.hasFocus()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return keyCode == KeyEvent.KEYCODE_MENU;
                    } else if (keyCode != KeyEvent.KEYCODE_MENU) {
                        return result;
                    }
                }

                // Any key that gets here cancels every pending task, including a scheduled channel
                // switch; handled keys post the auto-hide again on release.
                handler.removeCallbacksAndMessages(null);

                result = true;

                // handled keys are consumed on press and acted upon otherwise
                if (event.getAction() != KeyEvent.ACTION_DOWN ||
                        (keyCode != KeyEvent.KEYCODE_DPAD_UP &&
                                keyCode != KeyEvent.KEYCODE_DPAD_DOWN &&
                                keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                                keyCode != KeyEvent.KEYCODE_DPAD_LEFT &&
                                keyCode != KeyEvent.KEYCODE_DPAD_RIGHT &&
                                keyCode != KeyEvent.KEYCODE_MENU &&
                                keyCode != KeyEvent.KEYCODE_0 &&
                                keyCode != KeyEvent.KEYCODE_1 &&
                                keyCode != KeyEvent.KEYCODE_2 &&
                                keyCode != KeyEvent.KEYCODE_3 &&
                                keyCode != KeyEvent.KEYCODE_4 &&
                                keyCode != KeyEvent.KEYCODE_5 &&
                                keyCode != KeyEvent.KEYCODE_6 &&
                                keyCode != KeyEvent.KEYCODE_7 &&
                                keyCode != KeyEvent.KEYCODE_8 &&
                                keyCode != KeyEvent.KEYCODE_9)) {

                    // With the action bar shown, only MENU and center are acted on; other keys are
                    // consumed with no action and do not post the auto-hide again.
                    if (actionBar.isShown() && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    } else {
                        // The switch is reached on key release for handled keys, or on press for
                        // unhandled ones, which end in default and return false.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_0:
                                // Digit keys build up a channel number in the jump badge rather
                                // than moving focus.
                                showChannelJumpBadge(0);
                                break;

                            case KeyEvent.KEYCODE_1:
                                showChannelJumpBadge(1);
                                break;

                            case KeyEvent.KEYCODE_2:
                                showChannelJumpBadge(2);
                                break;

                            case KeyEvent.KEYCODE_3:
                                showChannelJumpBadge(3);
                                break;

                            case KeyEvent.KEYCODE_4:
                                showChannelJumpBadge(4);
                                break;

                            case KeyEvent.KEYCODE_5:
                                showChannelJumpBadge(5);
                                break;

                            case KeyEvent.KEYCODE_6:
                                showChannelJumpBadge(6);
                                break;

                            case KeyEvent.KEYCODE_7:
                                showChannelJumpBadge(7);
                                break;

                            case KeyEvent.KEYCODE_8:
                                showChannelJumpBadge(8);
                                break;

                            case KeyEvent.KEYCODE_9:
                                showChannelJumpBadge(9);
                                break;

                            case KeyEvent.KEYCODE_DPAD_UP:
                                // Focus moves one channel and the schedule for the newly focused
                                // channel is shown or requested straight away.
                                channelList.focusPrevious();
                                clearProgramInfo();
                                onChannelFocused(channelList.getFocusedItem());
                                break;

                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                channelList.focusNext();
                                clearProgramInfo();
                                onChannelFocused(channelList.getFocusedItem());

                                break;

                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                if (programInfoView.isShown()) {
                                    if (detailedView) {
                                        // With an empty futurePrograms, isFirstProgram returns
                                        // detailedView, which is true in this branch, so the left
                                        // key returns to the compact view.
                                        if (isFirstProgram()) {
                                            setCompactView2();
                                        } else {
                                            showPreviousProgram2();
                                        }
                                    }
                                }
                                break;

                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                if (programInfoView.isShown()) {
                                    // The first right press only expands the panel; later presses
                                    // step forward through the upcoming programs.
                                    if (!detailedView) {
                                        setDetailedView2();
                                    } else {
                                        showNextProgram2();
                                    }
                                }
                                break;

                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                // With the action bar shown, the center key is not handled here
                                // and returns false so the focused action button receives it.
                                if (!actionBar.isShown()) {
                                    if (!detailedView) {
                                        ContentItem item = channelList.getFocusedItem();

                                        if (item instanceof EpgChannel) {
                                            // The compact panel is refilled from the focused
                                            // channel's current schedule before it is made
                                            // visible; the detailed view keeps the program being
                                            // browsed.
                                            showProgramInfo((EpgChannel) item);
                                        }

                                        showCompactView2();
                                    }

                                    // scheduleChannelSurf clears the handler, so it runs before
                                    // the progress and auto-hide posts; otherwise it would cancel
                                    // them. All three are then pending: switch at 650 ms,
                                    // auto-hide at 6 s, progress at 60 s.
                                    scheduleChannelSurf();

                                    handler.postDelayed(progressTask, 60 * 1000);
                                } else {
                                    result = false;
                                }
                                break;

                            case KeyEvent.KEYCODE_MENU:
                                if (!actionBar.isShown()) {
                                    actionBar.setVisibility(View.VISIBLE);
                                    // The list and program panel are dimmed to 40% while the
                                    // action bar is open, and the badge is hidden; the second MENU
                                    // press restores all three.
                                    channelList.setAlpha(0.4f);
                                    programInfoView.setAlpha(0.4f);
                                    channelNumberBadge.setVisibility(View.INVISIBLE);

                                    actionBar.requestFocus();
                                } else {
                                    actionBar.setVisibility(View.INVISIBLE);
                                    channelList.setAlpha(1.0f);
                                    programInfoView.setAlpha(1.0f);
                                    channelNumberBadge.setVisibility(View.VISIBLE);

                                    actionBar.clearFocus();
                                }
                                break;

                            default:
                                result = false;
                                break;
                        }

                        handler.postDelayed(autoHideTask, 6000);
                    }
                }

                return result;
            }
        };
    }

    /**
     * Clears every pending callback before posting, so repeated calls within 650 ms restart the
     * delay and only the last one switches the channel.
     */
    private void scheduleChannelSurf() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(this.surfingTask, 650);
    }

    /**
     * Digits after the first are appended to the badge fragment already found by tag; only the
     * first digit creates and adds a new badge under the channel selector root, with fade
     * animations.
     */
    private void showChannelJumpBadge(int digit) {
        Fragment badge = this.getChildFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.jumping.badge");

        Log.i("ChannelSelectorDialog2", "updateChannelJumpingBadge() - " + badge);

        if (badge instanceof ChannelJumpingBadgeFragment) {
            ((ChannelJumpingBadgeFragment) badge).appendDigit(digit);
        } else {
            ChannelJumpingBadgeFragment instance = ChannelJumpingBadgeFragment.newInstance(digit);

            FragmentManager manager = this.getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out,
                    AppResources.Anim.fade_in, AppResources.Anim.fade_out);
            transaction.add(AppResources.AppIdRes.channel_selector_root, instance, "com.eldelin.fuugo.core.tag.channel.jumping.badge");
            transaction.show(instance);
            transaction.commit();
        }
    }

    /**
     * Does nothing when no badge with the tag exists; otherwise the badge is hidden and removed in
     * one transaction.
     */
    public void hideChannelJumpBadge() {
        Fragment badge = this.getChildFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.jumping.badge");

        if (badge != null) {
            FragmentManager manager = this.getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(badge);
            transaction.remove(badge);
            transaction.commit();
        }
    }

    /**
     * Only makes the panel visible; whether it is compact or detailed is set by setCompactView2
     * and setDetailedView2.
     */
    private void showCompactView2() {
        Log.i("ChannelSelectorDialog2", "showCompactView()");

        this.programInfoView.setVisibility(View.VISIBLE);
    }

    private void setCompactView2() {
        Log.i("ChannelSelectorDialog2", "setCompactView()");

        // Restores the one-line, ellipsized description and hides the start time and image that
        // the detailed view or a future program may have shown.
        this.detailedView = false;
        this.programDescription.setLines(1);
        this.programDescription.setEllipsize(TextUtils.TruncateAt.END);
        this.programStartTime.setVisibility(View.INVISIBLE);
        this.programStartTimeTitle.setVisibility(View.INVISIBLE);
        this.programImage.setVisibility(View.GONE);
    }

    private void setDetailedView2() {
        Log.i("ChannelSelectorDialog2", "setDetailedView()");

        this.detailedView = true;
        // The description grows to four lines without ellipsis; the image is shown only when the
        // same resource flag used by loadProgramImage is set.
        this.programDescription.setLines(4);
        this.programDescription.setEllipsize(null);

        if (this.getResources().getBoolean(AppResources.AppBoolRes.cfg_show_program_image_in_epg)) {
            this.programImage.setVisibility(View.VISIBLE);
        }
    }

    private void showNextProgram2() {
        // Stops at the last entry. With [A, B, C] and B shown, index 1 leads to C. If
        // currentProgram is not in the list, indexOf gives -1 and the first entry is shown.
        if (!futurePrograms.isEmpty() && futurePrograms.lastElement() != currentProgram) {
            int index = futurePrograms.indexOf(currentProgram);

            ContentItem next = futurePrograms.get(index + 1);

            setProgramInfo2(next);

            if (index + 1 == futurePrograms.size() - 1) {
            }
        } else {
            Log.i("ChannelSelectorDialog2", "showNextProgram() - last Program is shown");
        }
    }

    /**
     * Compares by identity with the first entry; with no programs it returns detailedView instead.
     */
    private boolean isFirstProgram() {
        if (!futurePrograms.isEmpty()) {
            return futurePrograms.firstElement() == currentProgram;
        } else {
            return detailedView;
        }
    }

    private void showPreviousProgram2() {
        // Math.max clamps the index: with [A, B, C] and B shown, A is shown; if currentProgram is
        // not in the list, index -1 becomes 0 and the first entry is shown.
        if (!futurePrograms.isEmpty() && futurePrograms.firstElement() != currentProgram) {
            int index = futurePrograms.indexOf(currentProgram);

            ContentItem next = futurePrograms.get(Math.max(index - 1, 0));

            setProgramInfo2(next);
        } else {
            Log.i("ChannelSelectorDialog2", "showPreviousProgram() - first Program is shown");
        }
    }

    /**
     * Posted 6 s after start and after each handled key; when it runs, it calls the host's
     * openSection with this dialog's tag, the same call the action buttons make.
     */
    private class AutoHideTask implements Runnable {
        @Override
        public void run() {
            Log.i("ChannelSelectorDialog2", "run() - autohider triggers now");

            if (getActivity() instanceof FragmentHelper) {
                FragmentHelper helper = (FragmentHelper) getActivity();
                helper.openSection(getTag());
            }
        }
    }

    /**
     * Runs once per center press, 60 s later, and does not post itself again; it recomputes the
     * bar from the focused channel's current program.
     */
    private class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            ContentItem item = channelList.getFocusedItem();

            if (item instanceof EpgChannel) {
                EpgChannel channel = (EpgChannel) item;
                Program program = ScheduleUtils.findCurrent(channel.getChildren());

                if (program instanceof Program) {
                    Program scheduled = (Program) program;

                    programProgress.setMax(scheduled.getDurationMinutes());
                    programProgress.setProgress(ScheduleUtils.millisSinceStart(scheduled) / (60 * 1000));
                } else {
                    // With no current program, the bar is zeroed instead of keeping the previous
                    // channel's values.
                    programProgress.setMax(0);
                    programProgress.setProgress(0);
                }
            }
        }
    }

    /**
     * Passes the focused channel to the activity once the 650 ms surf delay has passed; nothing
     * happens if the activity does not implement the listener.
     */
    private class ChannelSurfTask implements Runnable {
        @Override
        public void run() {
            if (getActivity() instanceof SectionView.MediaItemSelectionListener) {
                Log.i("ChannelSelectorDialog2", "run() - channel surfing delay triggers now");

                SectionView.MediaItemSelectionListener activity = (SectionView.MediaItemSelectionListener) getActivity();
                activity.onItemSelected(channelList.getFocusedItem());
            }
        }
    }
}
