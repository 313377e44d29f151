/*
 * Hosts a player's on-screen controls as a support-library fragment and leaves actual playback to
 * subclasses through hook methods. The owning activity must implement PlayerFragmentCallback and
 * Messenger, and most actions from the PlayerControl view are forwarded to that callback or to the
 * hooks. When the activity is a PlaybackHost, an age check is placed in front of playAt and
 * seekTo. Setup is gated by flags: static settings apply when the controls are found in
 * onActivityCreated, dynamic state applies once both the controls and the state exist, and
 * playback starts only after both onStart and startWhenReady have run. It also keeps positions for
 * restore and resume, and handles audio focus, cast hand-off and program info dialogs.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ActivityLauncher;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.PlayerActivity2;
import com.eldelin.fuugo.coremobile.ui.GestureListeners.PlayerEventsListener;
import com.eldelin.fuugo.coremobile.ui.epg.MediaItemInfoDialog;
import com.eldelin.fuugo.coremobile.ui.curtainpages.Messenger;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Vector;

@Deprecated
public abstract class BasePlayerFragment extends Fragment
    implements AudioManager.OnAudioFocusChangeListener,
               PlayerEventsListener,
               CastPlayerView {

  /**
   * Optional contract on the host activity. It is looked up with an instanceof check in playAt and
   * seekTo; when the activity does not implement it, those calls go straight to the subclass hooks
   * with no age check.
   */
  public interface PlaybackHost {
    void verifyAgeWithSeekOffset(MediaItem item, int pos, AgeVerificationCallback callback);
    void onPostAuthorization(SubscriptionStatus status, MediaItem item, long pos);
    boolean isAgeVerificationRequired();
  }

  private static final String LOG_TAG = "BasePlayerFragment";
  /**
   * Analytics client, created at most once in onActivityCreated and only when the configured key
   * is non-empty; analytics stays null otherwise, so every use of it must check for null.
   */
  protected com.syletra.Syletra syletra;
  com.syletra.events.SyletraPlugin analytics;

  protected Messenger messenger;
  protected PlayerFragmentCallback callback;

  private PlayerControl playerControl;
  private View resizerView;
  /**
   * Starts as an empty vector, so findVideoForItem and selectVideoById simply find nothing until
   * startWhenReady or updateVideos replaces the list.
   */
  private Vector<MediaItem> videos = new Vector<>();
  protected MediaItem currentVideo = null;
  private Section section = null;
  /**
   * Cleared through setPlayerControlAllowed; while false, showPlayerControl logs a warning and
   * leaves the controls hidden.
   */
  private boolean playerControlAllowed = true;
  /**
   * staticReady, dynamicDataReady and dynamicUpdated together make updateDynamicProperties run
   * exactly once, on whichever of initPlayerControl or setPlayerState comes second.
   */
  private boolean staticReady = false;
  private boolean dynamicDataReady = false;
  private boolean dynamicUpdated = false;

  private PlayerSettings playbackParams = null;
  private PlayerState curtainParams = null;

  protected boolean live = false;

  /**
   * started tracks onStart/onStop and startRequested tracks startWhenReady; doStart runs only when
   * both are true, whatever order they arrive in.
   */
  private boolean started = false;
  private boolean startRequested = false;
  private boolean retryPlayback = true;

  protected boolean restorePlayback = false;
  private int restorePosition = 0;
  /**
   * Set by resumeAt and cleared after the next playAt or seekTo, so only the first seek after a
   * resume skips age verification.
   */
  private boolean resumeFromPosition = false;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Log.i(LOG_TAG, "onActivityCreated()");
    super.onActivityCreated(savedInstanceState);
    Activity activity = getActivity();
    // The controls must be bound before the analytics setup below, because the analytics callbacks
    // read positions from playerControl.
    initPlayerControl();
    resizerView = activity.findViewById(AppResources.AppIdRes.fragment_resizer);

    String syletraKey = activity.getResources().getString(AppResources.AppStringRes.syletra_key);
    // The syletra == null check keeps a second onActivityCreated on the same instance from opening
    // a new analytics session.
    if (syletra == null && syletraKey != null && syletraKey.length() > 0) {
      syletra = new com.syletra.Syletra();
      analytics = syletra.getPlugin();
      analytics.attach(getActivity());
      analytics.setCallback(new com.syletra.events.SyletraPlugin.SyletraCallback() {

        // Both time callbacks read from the seek bar through getCurrentPosition and getDuration;
        // buffer time is reported as zero and no source name is supplied.
        @Override
        public long getWallClock() {
          return getCurrentPosition();
        }

        @Override
        public long getMediaTime() {
          return getDuration();
        }

        @Override
        public long getBufferTime() {
          return 0;
        }

        @Override
        public String getSourceName() {
          return null;
        }
      });
      analytics.newSession();
    }
  }

  /**
   * Binds to the PlayerControl view in the activity layout, so the activity must already contain
   * player_control. It wires every listener, applies the static settings, then tries the dynamic
   * update and starts with the controls hidden.
   */
  private void initPlayerControl() {
    Log.i(LOG_TAG, "initPlayerControl()");
    playerControl = (PlayerControl) getActivity().findViewById(AppResources.AppIdRes.player_control);
    playerControl.setMediaItemSelectionListener(new SectionView.MediaItemSelectionListener() {

      @Override
      public void onItemSelected(final ContentItem item) {
        Log.i(LOG_TAG, "onSelected() - " + item);
        // Play immediately
        final MediaItem playableItem = findVideoForItem(item);
        callback.onMediaItemSelected(playableItem);
        playerControl.setCurrentVideo(playableItem);
      }
    });
    playerControl.setMediaItemFocusListener(new SectionView.MediaItemFocusListener() {

      @Override
      public void onItemFocused(ContentItem item) {

      }
    });
    playerControl.setPlayerControlListener(new PlayerControls() {
      @Override
      public void pause() {
        // The pause action from the controls is routed to the subclass hook onPlayNextRequested.
        onPlayNextRequested();
      }

      @Override
      public void play() {
        hidePlayerControl();
        callback.isMuted();
      }

      @Override
      public void stop() {
        // Keep the controls visible while playing remotely
        if (!(getActivity() instanceof CastPlayer)
            || (((CastPlayer) getActivity()).getSource() != CastPlayer.PlayerSource.REMOTE)) {
          hidePlayerControl();
        }
      }

      @Override
      public void onEpgButtonClick() {
        hidePlayerControl();
        callback.onEpgButtonClick();
      }

      @Override
      public void playAt(final MediaItem item, final long seekPosition) {
        // Verification runs only when all of these hold: the activity is a PlaybackHost, the item
        // is age restricted, the host requires verification, and no resume is pending. Every other
        // path calls doBackEndSeek3 directly.
        if (getActivity() instanceof PlaybackHost) {
          if (item.getInfo().isAgeRestricted()) {
            final PlaybackHost host = (PlaybackHost) getActivity();
            if (host.isAgeVerificationRequired()) {
              if (!resumeFromPosition) {
                // The seek position is narrowed to int for the verification call; positions above
                // Integer.MAX_VALUE milliseconds (about 24.8 days) would wrap. The full long value
                // is still passed on to doBackEndSeek3 and onPostAuthorization.
                host.verifyAgeWithSeekOffset(item, (int) seekPosition, new AgeVerificationCallback() {
                  @Override
                  public void onResult(SubscriptionStatus status) {
                    // A passing result continues with the seek. Any other status goes to the host,
                    // which receives the full long position.
                    if (status == SubscriptionStatus.AGE_VERIFICATION_PASS) {
                      BasePlayerFragment.this.doBackEndSeek3(item, seekPosition);
                    } else {
                      host.onPostAuthorization(status, item, seekPosition);
                    }
                  }
                });
              } else {
                // Resuming at a known position skips the age verification
                BasePlayerFragment.this.doBackEndSeek3(item, seekPosition);
              }
            } else {
              BasePlayerFragment.this.doBackEndSeek3(item, seekPosition);
            }
          } else {
            BasePlayerFragment.this.doBackEndSeek3(item, seekPosition);
          }
        } else {
          BasePlayerFragment.this.doBackEndSeek3(item, seekPosition);
        }

        // Cleared synchronously, before any verification result arrives, so the resume exemption
        // covers just this one call.
        resumeFromPosition = false;
      }

      @Override
      public void seekTo(final MediaItem item, final long seekPosition) {
        // Same decision tree as playAt, but the final action is the seekPlayer hook instead of
        // doBackEndSeek3.
        if (getActivity() instanceof PlaybackHost) {
          if (item.getInfo().isAgeRestricted()) {
            final PlaybackHost host = (PlaybackHost) getActivity();
            if (host.isAgeVerificationRequired()) {
              // Same resume rule as playAt: only the first seek after resumeAt skips
              // verification.
              if (!resumeFromPosition) {
                host.verifyAgeWithSeekOffset(item, (int) seekPosition, new AgeVerificationCallback() {
                  @Override
                  public void onResult(SubscriptionStatus status) {
                    if (status == SubscriptionStatus.AGE_VERIFICATION_PASS) {
                      BasePlayerFragment.this.seekPlayer(item, seekPosition);
                    } else {
                      host.onPostAuthorization(status, item, seekPosition);
                    }
                  }
                });
              } else {
                // Resuming at a known position skips the age verification
                BasePlayerFragment.this.seekPlayer(item, seekPosition);
              }
            } else {
              BasePlayerFragment.this.seekPlayer(item, seekPosition);
            }
          } else {
            BasePlayerFragment.this.seekPlayer(item, seekPosition);
          }
        } else {
          BasePlayerFragment.this.seekPlayer(item, seekPosition);
        }
        resumeFromPosition = false;
      }

      @Override
      public int getPosition() {
        // These two answers come from overridable hooks; by default getPosition is 0 and isPlaying
        // is false.
        return getDefaultVolume();
      }

      @Override
      public boolean isPlaying() {
        return isMuted();
      }

      @Override
      public void setDescription(String url) {
        // The three text setters are relayed to the activity callback as a message, a dialog
        // request and a URL to open.
        callback.showMessage(url);
      }

      @Override
      public void setTitle(String sectionId) {
        callback.showDialog(sectionId);
      }

      @Override
      public void setSubtitle(String url) {
        callback.openUrl(url);
      }

      @Override
      public void setItem(ContentItem item) {
        showMediaItemInfo(item);
      }

      @Override
      public void setModule(ModuleController module) {
        callback.onModuleSelected(module);
      }

      @Override
      public void playItem(ContentItem item) {
        callback.onContentItemSelected(item);
      }

      @Override
      public void queueItem(ContentItem item) {
        // Replaces currentVideo with the matching loaded video, which may be null if none matches,
        // before asking the subclass to play it.
        currentVideo = findVideoForItem(item);
        playerControl.setCurrentVideo(currentVideo);
        requestPlayback2(currentVideo);
      }

      @Override
      public void updateMemory(int width, int height, int gravity) {
        // Layout params are only replaced when the size actually changes, which avoids needless
        // layout passes. For example, 1280x720 to 1280x720 does nothing, while 1280x720 to 640x360
        // installs new FrameLayout params.
        if (resizerView.getLayoutParams().width != width || resizerView.getLayoutParams().height != height) {
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
          resizerView.setLayoutParams(params);
        }
      }
    });
    updateStaticProperties();
    staticReady = true;
    updateDynamicProperties();
    playerControl.setVisibility(View.GONE);
  }

  /**
   * Requires setPlayerSettings to have been called before onActivityCreated. Otherwise only a
   * warning is logged and the controls keep their default visibility.
   */
  private void updateStaticProperties() {
    if (playbackParams != null) {
      Log.i(LOG_TAG, "updateStaticProperties()");
      playerControl.setCurtainVisible(playbackParams.getPlayerConfig().isAutoPlay());
      playerControl.setSelectorVisible(playbackParams.getPlayerConfig().isMuted());
      playerControl.setButtonsVisible(playbackParams.getPlayerConfig().isShowProgress());
      playerControl.setViewModeButtonVisible(playbackParams.isFlagA());
      playerControl.setPlayPauseVisible(playbackParams.isFlagB());
      playerControl.setQualitySelectorVisible(playbackParams.getPlayerConfig().isShowVolume());
      // Inverse of the show-settings flag; hideCurtain uses that same flag to decide whether to go
      // fullscreen.
      playerControl.setTouchAreaNeeded(!playbackParams.getPlayerConfig().isShowSettings());
      live = playbackParams.getPlayerConfig().isShowTitle();
    } else {
      Log.w(LOG_TAG, "updateStaticProperties() - WARNING - unable to update!");
    }
  }

  private void updateDynamicProperties() {
    // Skips when the update has already run, when the controls are not yet bound, or when no
    // PlayerState has arrived. Each skip reason is logged for diagnosis.
    if (dynamicUpdated || !staticReady || !dynamicDataReady) {
      Log.i(LOG_TAG, "updateDynamicProperties() - not updated:");
      Log.i(LOG_TAG, "... updated: " + dynamicUpdated);
      Log.i(LOG_TAG, "... can update: " + staticReady);
      Log.i(LOG_TAG, "... should update: " + dynamicDataReady);
    } else {
      Log.i(LOG_TAG, "updateDynamicProperties()");
      dynamicUpdated = true;
      // Reads curtainParams directly, which is safe because dynamicDataReady is only set after
      // curtainParams has been assigned.
      playerControl.setCurtainBuilderParams(this.curtainParams.getPlaylist(), this.curtainParams.isFlagC());
      playerControl.setShowEpgButtonVisible(this.curtainParams.isFlagA());
    }
  }

  @Override
  public void setPlayerSettings(PlayerSettings settings) {
    // Only stores the settings; they take effect in updateStaticProperties, which runs once from
    // initPlayerControl, so a later call does not refresh the controls.
    this.playbackParams = settings;
  }

  @Override
  public void setPlayerState(PlayerState state) {
    this.curtainParams = state;
    dynamicDataReady = true;
    updateDynamicProperties();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.i(LOG_TAG, "onAttach()");
    // Each cast is wrapped so that a missing interface fails at attach time with a message naming
    // the activity, instead of failing at first use.
    try {
      callback = (PlayerFragmentCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement PlayerFragmentCallback");
    }
    try {
      messenger = (Messenger) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement Messenger");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The position saved is the seek bar position in milliseconds, whether or not the current
    // stream is seekable. Reading it requires playerControl to be bound.
    restorePlayback = isSeekable();
    outState.putBoolean("restore-playback", restorePlayback);
    outState.putInt("position", playerControl.getCurrentPositionFromSeekBarAsMillis());
  }

  /**
   * Not called by this class. Subclasses call it to bring back the saved flag and position;
   * position is read only when the restore key exists, and both keys are written together.
   */
  protected void restoreInstanceState(Bundle savedInstanceState) {
    // Check whether we're recreating a previously destroyed instance
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("restore-playback")) {
        restorePlayback = savedInstanceState.getBoolean("restore-playback");
        restorePosition = savedInstanceState.getInt("position");
      }
    }
  }

  @Override
  abstract public void onLocalPlayerSelected();

  @Override
  public void onSectionChanged(Section section) {
    // currently, not interested
  }

  /**
   * Records the request and starts at once if onStart has already run. Otherwise onStart picks it
   * up later.
   */
  @Override
  public void startWhenReady(Section section, MediaItem mediaItem, Vector<MediaItem> videos) {
    Log.i(LOG_TAG, "startWhenReady() - " + mediaItem);
    currentVideo = mediaItem;
    this.section = section;
    this.videos = videos;
    startRequested = true;
    if (started) {
      doStart();
    } else {
      Log.i(LOG_TAG, "... not ready yet. Waiting for onStart()");
    }
  }

  /**
   * Runs on every onStart while a request is pending. The subclass start is skipped when
   * setRetryPlayback(false) was called, but the controls are still populated and started.
   */
  private void doStart() {
    Log.i(LOG_TAG, "doStart()");
    if (retryPlayback) {
      checkStatusAndStartPlayback2((Section) section, currentVideo, videos);
    }

    // With a single video the selector is hidden. If markSelectorHide was called earlier, the
    // controls are shown once through onSingleTap and the pending flag is cleared.
    if (videos.size() == 1) {
      Log.i(LOG_TAG, "... only one video available. Auto-hide video selector");
      playerControl.setSelectorVisible(false);
      if (selectorHidePending) {
        onSingleTap();
        selectorHidePending = false;
      }
    }
    playerControl.setSection(section);
    playerControl.setVideos(videos);
    playerControl.setCurrentVideo(currentVideo);
    playerControl.start4();
  }

  /**
   * One-shot flag consumed by doStart, and only when exactly one video is loaded.
   */
  private boolean selectorHidePending = false;
  public void markSelectorHide() {
    selectorHidePending = true;
  }

  /**
   * Subclass hook that performs the real start of playback for the section's current video.
   */
  abstract protected void checkStatusAndStartPlayback2(Section section, MediaItem video, Vector<MediaItem> videos);

  @Override
  public void onStart() {
    super.onStart();
    Log.i(LOG_TAG, "onStart()");
    started = true;
    if (startRequested) {
      doStart();
    } else {
      Log.i(LOG_TAG, "... not ready yet. Waiting for startWhenReady()");
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Both flags are reset, so after the next onStart the fragment waits for a fresh
    // startWhenReady before starting again.
    started = false;
    startRequested = false;
    restorePlayback = isSeekable();
    abandonAudioFocus();
  }

  /**
   * True only when there is a current video whose selected quality carries parameters with a seek
   * mode other than NOT_SEEKABLE; a quality without parameters counts as not seekable.
   */
  private boolean isSeekable() {
    boolean seekable = false;
    if (currentVideo != null) {
      QualityUrl quality = currentVideo.getSelectedQuality();
      if (quality.hasParams()) {
        if (quality.getParams().getSeekMode() != PlayerParam.SeekMode.NOT_SEEKABLE) {
          seekable = true;
        }
      }
    }
    return seekable;
  }

  @Override
  public Section getSection() {
    return this.section;
  }

  /**
   * Subclass hook called when the controls report a pause action.
   */
  abstract protected void onPlayNextRequested();

  /**
   * Hook for subclasses. The base version ignores the request, so selectVideoById, queueItem and
   * playNext have no visible effect unless it is overridden.
   */
  protected void requestPlayback2(MediaItem video) {
    // do nothing
  }

  @Override
  public void selectVideoById(int id) {
    // Picks the first video whose id matches; if none matches, nothing happens.
    for (MediaItem video : videos) {
      if (video.getId() == id) {
        requestPlayback2(video);
        break;
      }
    }
  }

  @Override
  public void onSingleTap() {
    Log.i(LOG_TAG, "onSingleTap()");
    showPlayerControl();
  }

  @Override
  public void onDoubleTap2() {
    // do nothing
  }

  @Override
  public void onSwipeRight() {
    // do nothing
  }

  @Override
  public void onSwipeLeft() {
    // do nothing
  }

  @Override
  public void onSwipeUp() {
    // do nothing
  }

  @Override
  public void onSwipeDown() {
    // do nothing
  }

  @Override
  public final void setPlayerControlAllowed(boolean allowed) {
    playerControlAllowed = allowed;
  }

  @Override
  public void showPlayerControl() {
    Log.i(LOG_TAG, "showPlayerControl()");
    if (playerControlAllowed) {
      // The current video is pushed to the controls before showing them, so the seek bar update
      // that follows reads the right item.
      if (!isPlayerControlVisible()) {
        playerControl.setCurrentVideo(currentVideo);
        playerControl.show();
        callback.setControlsVisible(true);
        playerControl.updateSeekBar(currentVideo);
      } else {
        Log.i(LOG_TAG, "... PlayerControlDialog already shown!");
      }
    } else {
      Log.i(LOG_TAG, "... - WARNING - Player control not allowed!");
    }
  }

  @Override
  public void hidePlayerControl() {
    // Hiding always notifies the callback, even if the controls were already hidden.
    hideCurtain();
    playerControl.hide();
    callback.setControlsVisible(false);
  }

  /**
   * Requires playbackParams to be set. When settings are not shown, the player view is reset to
   * full width and height with no top margin.
   */
  private void hideCurtain() {
    if (!playbackParams.getPlayerConfig().isShowSettings()) {
      // Fullscreen
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      params.topMargin = 0;

      resizerView.setLayoutParams(params);
    }
  }

  @Override
  public final boolean isPlayerControlVisible() {
    return (playerControl.getVisibility() == View.VISIBLE);
  }

  /**
   * Subclass hook used by playAt once the age rule has passed.
   */
  protected void doBackEndSeek3(MediaItem item, long seekPosition) {
    // by default, no seeking
  }

  /**
   * Subclass hook used by seekTo once the age rule has passed.
   */
  protected void seekPlayer(MediaItem item, long seekPosition) {
    // by default, no seeking
  }

  protected int getDefaultVolume() {
    return 0;
  }

  protected boolean isMuted() {
    return false;
  }

  /**
   * Matches a loaded MediaItem id against the content item's numeric id and returns the first hit,
   * or null with a warning when none matches.
   */
  protected final MediaItem findVideoForItem(ContentItem item) {
    for (MediaItem video : videos) {
      if (video.getId() == item.getNumericId()) {
        return video;
      }
    }
    Log.w(LOG_TAG, "findVideoByMediaItem() - WARNING - unable to find Video for: " + item + ", videos: " + videos);
    return null;
  }

  protected final void playNext() {
    // Advances only when the playlist state allows it and the current video is not last. Example:
    // with 3 videos and the current one at index 1, video 2 is selected and requested.
    if (curtainParams != null
        && curtainParams.isFlagB() && !isLastVideo()) {

      Log.i(LOG_TAG, "playNext()");
      MediaItem video;
      int currentVideoIndex = indexOfCurrentVideo();
      // If currentVideo is not in the list, indexOfCurrentVideo returns -1, so for a non-empty
      // list the next index is 0 and the first video plays.
      int nextVideoIndex = currentVideoIndex + 1;
      video = videos.get(nextVideoIndex);
      callback.onMediaItemSelected(video);
      requestPlayback2(video);
    }
  }

  private boolean isLastVideo() {
    // An empty list gives index -1 and size - 1 = -1, so it counts as last and playNext does
    // nothing.
    return (indexOfCurrentVideo() == videos.size() - 1);
  }

  /**
   * Compares by id rather than by reference, then returns the position through indexOf on the
   * matched element.
   */
  private int indexOfCurrentVideo() {
    for (MediaItem video : videos) {
      if (video.getId() == currentVideo.getId()) {
        return videos.indexOf(video);
      }
    }
    return -1;
  }

  private void showMediaItemInfo(final ContentItem item) {
    Log.i(LOG_TAG, "showMediaItemInfoDialog() - " + item);
    MediaItemInfoDialog dialog;
    // Programs get the EPG dialog only when the clickable EPG setting is on. Every other item gets
    // a plain info dialog.
    if (item instanceof Program
        && getResources().getBoolean(AppResources.AppBoolRes.cfg_clickable_epg_enabled)) {
      dialog = createEpgDialog(item);
    } else {
      dialog = new MediaItemInfoDialog.Builder(item).build();
    }
    dialog.show(getChildFragmentManager(), "com.eldelin.fuugo.core.tag.media.item.info");
  }

  private MediaItemInfoDialog createEpgDialog(final ContentItem item) {
    final MediaItemInfoDialog dialog;
    MediaItemInfoDialog.Builder builder = new MediaItemInfoDialog.Builder(item);
    builder.setClickableEpgEnabled(true);
    Section currentSection = section;
    // Expects the section to contain a child with the current video's id. That child's
    // NDVR_BUFFER_SIZE property, default 0, becomes the dialog's rewind window in milliseconds.
    ContentItem currentItem = currentSection.getChild(currentVideo.getId());
    int rewindMillis = currentItem.getIntProperty(ContentItem.MetadataKey.NDVR_BUFFER_SIZE, 0);
    builder.setRewindMillis(rewindMillis);
    dialog = builder.build();
    dialog.setPlayListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        dialog.dismiss();
        // Seek player to the beginning
        playerControl.seekTo(0);
      }
    });
    dialog.setPlayFromBeginningListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        dialog.dismiss();
        seekToProgramStart(item);
      }
    });
    dialog.setPlayVodListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        dialog.dismiss();
        launchPlayerActivity(item);
      }
    });
    return dialog;
  }

  private void seekToProgramStart(final ContentItem item) {
    if (item instanceof Program) {
      Program program = (Program) item;
      // Elapsed time since the program start, passed as the seek value. Example: a program that
      // started at 20:00 with the clock now at 20:15 gives 900000 ms, which is narrowed to int for
      // seekTo.
      long now = Calendar.getInstance().getTime().getTime();
      long msDiff = now - program.getStartTime().getTime();
      Log.i(LOG_TAG, "seekToStartOfProgram() - " + program + " started "
          + TextHelper.formatMillisHms(msDiff) + " ago");
      playerControl.seekTo((int) msDiff);
    }
  }

  private void launchPlayerActivity(ContentItem seekToItem) {
    // The EPG cache is cleared and then refilled with this item before the intent is built. The
    // data address uses the same -11 value that the cache section is created with.
    PlayerConfig config = ActivityLauncher.selectPlayerConfig(seekToItem);
    clearEpgCache();
    cacheEpgProgram(seekToItem);
    DataAddress dataAddress = DataAddress.create(-11, -11, seekToItem.getNumericId());
    Intent intent = new Intent(getActivity(), PlayerActivity2.class);
    intent.putExtra("com.eldelin.fuugo.core.extras.id.player.config", config);
    intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", dataAddress);
    startActivity(intent);
  }

  @Override
  public Fragment asFragment() {
    return this;
  }

  protected final void stopPlayback() {
    // Reports the current video as started to the callback, then marks the analytics session ready
    // and playing when analytics exists.
    callback.onMediaItemStarted(currentVideo);
    if (analytics != null) {
      analytics.onPlayerReady();
      analytics.onPlay();
    }
  }

  /**
   * Only touches the seek bar while the controls are visible; hidden controls are refreshed by
   * showPlayerControl instead.
   */
  protected final void refreshPlayerControl() {
    if (isPlayerControlVisible()) {
      playerControl.updateSeekBar(currentVideo);
    }
  }

  /**
   * The duration goes to the stream's parameters when the selected quality has any, and to the
   * controls' native duration otherwise. Nothing happens without a current video.
   */
  protected final void updateDuration(long duration) {
    if (currentVideo != null) {
      if (currentVideo.getSelectedQuality().hasParams()) {
        updateBackEndDuration(duration);
      } else {
        updateNativeDuration(duration);
      }
    }
  }

  // Only the native seek mode keeps the duration in the back-end parameters
  private void updateBackEndDuration(long duration) {
    PlayerParam param = currentVideo.getSelectedQuality().getParams();
    if (param.getSeekMode() == PlayerParam.SeekMode.NATIVE) {
      // A zero or negative duration is logged and ignored, so an earlier valid value stays in
      // place.
      if (duration > 0L) {
        param.setSeekPosition(duration);
        if (isPlayerControlVisible()) {
          playerControl.updateSeekBar(currentVideo);
        }
      } else {
        Log.w(LOG_TAG, "updateNativeBackEndDuration() - WARNING - invalid duration!");
      }
    }
  }

  private void updateNativeDuration(long duration) {
    // Non-positive durations are rejected here as well, leaving the controls' native duration
    // unchanged.
    if (duration > 0L) {
      playerControl.setNativeDuration(duration);
      if (isPlayerControlVisible()) {
        playerControl.updateSeekBar(currentVideo);
      }
    } else {
      Log.w(LOG_TAG, "updateNativeDuration() - WARNING - invalid duration: missing #EXT-X-ENDLIST in .m3u8 -file?");
    }
  }

  @Override
  public void onVideosLoaded(Vector<MediaItem> videos) {
    // by default, ignore
  }

  /**
   * Lets subclasses send an authorization outcome to the activity callback, mirroring what
   * PlaybackHost.onPostAuthorization receives from playAt and seekTo.
   */
  protected final void notifySubscriptionResult(SubscriptionStatus result, MediaItem item, long pos) {
    callback.onPostAuthorization(result, item, pos);
  }

  @Override
  public void onChromecastUpdate() {
    if (isPlayerControlVisible()) {
      playerControl.updateCurtain(currentVideo, false);
    }
  }

  /**
   * One-shot: after seeking to the saved position it is reset to 0, so a repeated call seeks to
   * the start.
   */
  protected final void seekToLastKnownPosition() {
    Log.i(LOG_TAG, "seekToLastKnownPosition() - " + currentVideo + ", " + restorePosition);
    playerControl.setCurrentVideo(currentVideo);
    playerControl.seekTo(restorePosition);
    restorePosition = 0;
  }

  @Override
  public void onRemotePlayer() {
    Log.i(LOG_TAG, "onRemotePlayer()");
    // Local playback is paused and the local controls hidden when output moves to a remote player.
    pauseVideo();
    hideCurtain();
    playerControl.hide();
  }

  @Override
  public void onLocalPlayer() {
    Log.i(LOG_TAG, "onLocalPlayer()");
    onLocalPlayerSelected();
    // The null check covers the case where the switch back happens before onActivityCreated has
    // bound the controls; the subclass hook still runs.
    if (playerControl != null) {
      showPlayerControl();
      playerControl.setCurrentVideo(currentVideo);
      refreshPlayerControl();
    }
  }

  @Override
  public void updateVideos(MediaItem current, Vector<MediaItem> videos) {
    this.currentVideo = current;
    this.videos = videos;
  }

  protected final void castVideo(MediaItem video, Uri uri, long streamStart) {
    // Casting needs all three: a CastPlayer activity, a device that is not a TV, and the cast
    // setting enabled. The load starts from the seek bar's current position in milliseconds.
    if (getActivity() instanceof CastPlayer) {
      if (!MobileApplication.isRunningOnTv2(getActivity())) {
        if (getResources().getBoolean(AppResources.AppBoolRes.cfg_chromecast_enabled)) {
          final int position = playerControl.getCurrentPositionFromSeekBarAsMillis();
          ((CastPlayer) getActivity()).load2(video, uri, position, streamStart);
        }
      }
    }
  }

  @Override
  public void setRetryPlayback(boolean shouldRetryPlayback) {
    Log.i(LOG_TAG, "shouldRetryPlayback() - " + shouldRetryPlayback);
    this.retryPlayback = shouldRetryPlayback;
  }

  /**
   * Requests lasting focus for the music stream and returns true only when the system grants it at
   * once.
   */
  protected final boolean requestAudioFocus() {
    boolean ok = false;
    boolean granted = false;
    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    granted = (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    if (granted) {
      Log.i(LOG_TAG, "requestAudioFocus() - granted");
      ok = true;
    } else {
      Log.w(LOG_TAG, "requestAudioFocus() - WARNING - failed");
    }
    return ok;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    Log.i(LOG_TAG, "onAudioFocusChange()");
    // Only a permanent loss gives up focus and pauses. Transient loss and regaining focus are just
    // logged.
    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
      Log.i(LOG_TAG, "... loss transient");
    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
      Log.i(LOG_TAG, "... gain");
    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
      Log.i(LOG_TAG, "... loss");
      abandonAudioFocus();
      pauseVideo();
    }
  }

  private void abandonAudioFocus() {
    Log.i(LOG_TAG, "abandonAudioFocus()");
    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    // Called from onStop as well as on focus loss, so it needs an attached activity to reach the
    // audio service.
    audioManager.abandonAudioFocus(this);

  }

  @Override
  public void resumeAt(MediaItem item, long millis) {
    currentVideo = item;
    // A zero position keeps the restore state unchanged. Any other value is narrowed to int and
    // arms both the restore flag and the one-time age-check skip.
    if (millis != 0L) {
      restorePosition = (int) millis;
      restorePlayback = true;
      resumeFromPosition = true;
    }
  }

  @Override
  public int getCurrentPosition() {
    return playerControl.getCurrentPositionFromSeekBarAsMillis();
  }

  public int getDuration() {
    return playerControl.getDuration();
  }

  private static final String KEY_CLICKALBE_EPG_CACHE = "clickable-epg-cache";

  /**
   * Builds a one-section page holding just this item and adds it to the application's home screen.
   */
  private void cacheEpgProgram(ContentItem item) {
    MobileApplication app = (MobileApplication) getActivity().getApplication();
    Page page = new Page(KEY_CLICKALBE_EPG_CACHE, -2, "-11");
    Section section;
    section = new Section(-11, KEY_CLICKALBE_EPG_CACHE);
    page.addSection(section);
    section.addChild(item);
    app.getHomeScreen().addPage(page);
  }

  private void clearEpgCache() {
    MobileApplication app = (MobileApplication) getActivity().getApplication();
    // Removes the home-screen page registered under -11; launchPlayerActivity calls it before
    // cacheEpgProgram, so the earlier cache page is removed before the new one is added.
    app.getHomeScreen().removePage(-11);
  }
}
