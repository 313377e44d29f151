/*
 * Plays the videos of one catalog section or item, chosen by the data address carried in the
 * launching intent. onCreate builds the gallery selector and curtain pager. Once connected,
 * onHomeScreenReady creates a DataAddressResolver, and onStart's onPlaybackReady asks it to
 * resolve the address. showItem, showLoadedItem and showSection then fill the gallery, and the
 * last two rebuild the parallel contentItems and mediaItems lists (matched by numeric id), pick
 * currentItem and call requestPlayback. That call swaps the player fragment, refreshes the title
 * and curtain, authorizes the item and plays it. Player calls go through a main-thread Handler, so
 * they run in posting order after the current callback finishes.
 */
package com.eldelin.fuugo.coremobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.player.VideoFactory;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.LoadMoreSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.Rankable;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.core.utils.ShareText;
import com.eldelin.fuugo.coremobile.ui.PlayerRegistry;
import com.eldelin.fuugo.coremobile.ui.curtainpages.CurtainAdapter;
import com.eldelin.fuugo.coremobile.ui.curtainpages.TweetFragment;
import com.eldelin.fuugo.coremobile.ui.epg.HorizontalEpgDialog;
import com.eldelin.fuugo.coremobile.ui.epg.MediaItemInfoDialog;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerException;
import com.eldelin.fuugo.coremobile.ui.sections.GallerySectionLayout;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.player.api.PlayerHost;
import com.eldelin.fuugo.player.api.PlayerView;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.player.api.cast.CastRemotePlayerFragment;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Besides its own callbacks, this activity overrides many hooks of BaseHomeActivity
 * (authorization, pay wall, casting, age verification) and routes each one back into
 * requestPlayback, playNow or the player fragment.
 */
public class PlayerActivity3 extends BaseHomeActivity implements DialogInterface.OnDismissListener,
    DataAddressResolver.Callback, TweetFragment.TweetSelectedListener,
    SectionView.MediaItemSelectionListener, PlayerHost
{
  private static final String TAG = "PlayerActivity3";

  /**
   * Null until onHomeScreenReady; onStop checks for null, but onPlaybackReady, buildPageTitle and
   * showItem paths dereference it and so need onHomeScreenReady to have run first.
   */
  private DataAddressResolver resolver = null;

  /**
   * Assigned only in updatePlayerFragment; null before the first requestPlayback and whenever the
   * registry returns no factory for the selected item.
   */
  private PlayerView player;

  /**
   * Created while the activity is constructed on the main thread, so posted runnables run on the
   * UI thread, in posting order, after the current callback returns.
   */
  private Handler handler = new Handler();

  /**
   * Built from contentItems by buildMediaItems; a MediaItem's getId matches a ContentItem's
   * getNumericId. An empty list makes onPlaybackReady resolve the intent address again.
   */
  private Vector<MediaItem> mediaItems = new Vector<MediaItem>();
  private Vector<ContentItem> contentItems = new Vector<ContentItem>();

  /**
   * The item being played or about to be played; most curtain and authorization code finds its
   * ContentItem through findContentItem.
   */
  private MediaItem currentItem = null;

  /**
   * Replaced by a fresh adapter on every setViewPagerItems call, so code must always go through
   * this field, not a saved reference.
   */
  private CurtainAdapter curtainAdapter;
  private ViewPager viewPager;

  private GallerySectionLayout gallerySection;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.i(TAG, "onCreate() - " + this);

    // Keeps the display awake for as long as this window is visible.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_player3);

    applyNavigationBarPreference();

    setupActionBar();
    setupVideoSelector();
    setupViewPager();

    // When not yet connected, onHomeScreenReady does not run here.
    if (isConnected()) {
      onHomeScreenReady();
    }

    showExitDialog2();
  }

  private void setupViewPager() {
    viewPager = (ViewPager)findViewById(R.id.pager);

    curtainAdapter = new CurtainAdapter(getSupportFragmentManager());

    viewPager.setAdapter(curtainAdapter);
  }

  private void setupVideoSelector() {
    gallerySection = (GallerySectionLayout)findViewById(R.id.video_selector);
    gallerySection.setTitleVisible(false);
    gallerySection.setActiveOnSelection(true);

    gallerySection.setMediaItemSelectionListener(this);
    // Focus changes are accepted and ignored; only selection through onItemSelected changes
    // playback.
    gallerySection.setMediaItemFocusListener(new SectionView.MediaItemFocusListener() {
      @Override
      public void onItemFocused(ContentItem item) {
      }
    });

    gallerySection.setBackgroundResource(R.drawable.background_player_control_video_selector);
  }

  private void setupActionBar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayUseLogoEnabled(true);
    }
  }

  /**
   * Hidden items are the entries the player can switch to and are played directly; visible ones
   * only open an info dialog. For example, a hidden clip tile restarts playback with that clip,
   * while a visible EPG program opens its details.
   */
  @Override
  public void onItemSelected(ContentItem item) {
    Log.i(TAG, "onSelected() - " + item);
    if (item.isHidden()) {
      selectPlayableItem(item);
    } else {
      selectNonPlayableItem(item);
    }
  }

  /**
   * Linear search by id. If no MediaItem matches, currentItem keeps its old value and that item is
   * requested again. The assignment must come before forgetAgeVerifyExpiryDate, which resolves
   * currentItem to find the channel to clear.
   */
  private void selectPlayableItem(ContentItem item) {
    Log.i(TAG, "selectPlayableItem() - " + item);

    for (final MediaItem video : mediaItems) {
      if (video.getId() == item.getNumericId()) {
        currentItem = video;
        break;
      }
    }

    forgetAgeVerifyExpiryDate();

    requestPlayback();
  }

  private void selectNonPlayableItem(final ContentItem item) {
    Log.i(TAG, "selectNonPlayableItem() - " + item);

    MediaItemInfoDialog dialog;

    // The clickable EPG dialog with play buttons is built only for Program items and only when the
    // cfg_clickable_epg_enabled resource is true. Anything else gets a plain info dialog.
    if (item instanceof Program && getResources().getBoolean(R.bool.cfg_clickable_epg_enabled)) {
      dialog = buildEpgDialog(item);
    } else {
      dialog = new MediaItemInfoDialog.Builder(item)
          .build();
    }

    dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.media.item.info");
  }

  private MediaItemInfoDialog buildEpgDialog(final ContentItem item) {
    MediaItemInfoDialog.Builder builder = new MediaItemInfoDialog.Builder(item);

    builder.setClickableEpgEnabled(true);
    // The rewind window is read from the current item's NDVR_BUFFER_SIZE property, defaulting to
    // 0. findContentItem must find currentItem here, or getIntProperty is called on null.
    builder.setRewindMillis(findContentItem(currentItem).getIntProperty(ContentItem.MetadataKey.NDVR_BUFFER_SIZE, 0));

    final MediaItemInfoDialog dialog = builder.build();

    dialog.setPlayListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each play button closes the dialog before changing the playback position.
        dialog.dismiss();

        onPlayLive(item);
      }
    });

    dialog.setPlayFromBeginningListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();

        onPlayFromBeginningOfProgram(item);
      }
    });

    return dialog;
  }

  /**
   * Seeks to offset 0, whereas onPlayFromBeginningOfProgram passes the time elapsed since the
   * program started.
   */
  private void onPlayLive(ContentItem item) {
    Log.i(TAG, "onPlayLive() - " + item);
    forgetAgeVerifyExpiryDate();
    player.seek(0);
  }

  /**
   * Non-Program items are ignored.
   */
  private void onPlayFromBeginningOfProgram(ContentItem item) {
    if (item instanceof Program) {
      forgetAgeVerifyExpiryDate();

      Program program = (Program)item;

      Date now = Calendar.getInstance().getTime();
      // Elapsed time since the program started. For a start at 20:00:00 viewed at 20:25:30, millis
      // is 1,530,000, which is passed to seek as an int.
      long millis = now.getTime() - program.getStartTime().getTime();

      Log.i(TAG, "onPlayFromBeginningOfProgram() - " + program + " started " + TextHelper.formatMillisHms(millis) + " ago");

      player.seek((int)millis);
    }
  }

  /**
   * Creates the resolver and gives it the application's pages. A LoadException leaves the resolver
   * without pages and shows a forced-exit dialog with code 3026.
   */
  @Override
  protected void onHomeScreenReady() {
    super.onHomeScreenReady();

    Log.i(TAG, "doCreate()");

    resolver = new DataAddressResolver();
    resolver.setCallback(this);

    try {
      resolver.setPages(getMobileApplication().getPages());

      // With no video yet, the title ends in a slash, e.g. "Sports/Highlights/".
      updateActionBarTitle(null);

    } catch (HomeScreenListener.LoadException e) {
      e.printStackTrace();

      showForceExitDialog2(new Error(getResources().getString(R.string.failed_to_load_data), 3026));
    }
  }

  /**
   * Builds "page/section/" and appends the video title when one is given. Page "Sports", section
   * "Highlights" and video "Final" give "Sports/Highlights/Final". Nothing is set when there is no
   * action bar.
   */
  private void updateActionBarTitle(MediaItem video) {
    if (getSupportActionBar() != null) {
      String title = buildPageTitle() + '/';

      if (video != null) {
        title += video.getInfo().getTitle();
      }

      setActionBarTitle(title);
    }
  }

  /**
   * Relies on the resolver finding both a page and a section for the intent address; either
   * returning null would throw here.
   */
  private String buildPageTitle() {
    final DataAddress address = getDataAddressFromIntent();

    String pageTitle = resolver.findPage(address).getName();

    String sectionTitle = resolver.findSectionFor(address).getProperty(ContentItem.MetadataKey.TITLE);

    pageTitle += '/';

    return pageTitle + sectionTitle;
  }

  /**
   * True only when the intent address points to a LiveSection flagged as having an EPG; unknown or
   * other sections give false.
   */
  private boolean hasEpgSection() {
    Section section = findSection3(getDataAddressFromIntent());

    if (section instanceof LiveSection) {
      return ((LiveSection)section).getHasEpg();
    } else {
      return false;
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Playback setup waits for connectivity, but reporting is started on every onStart.
    if (isConnected()) {
      onPlaybackReady();
    }

    startReporting2();
  }

  @Override
  protected void onPlaybackReady() {
    super.onPlaybackReady();

    Log.i(TAG, "doStart()");

    // Content is resolved only while no videos are loaded, so returning to a started activity
    // keeps its playlist; onMvpdSelectionStarting clears the list to force a fresh resolve.
    // Without pages (a failed load), nothing is resolved, but the gallery is still reset.
    if (mediaItems.isEmpty()) {
      if (resolver.hasPages()) {
        final DataAddress address = getDataAddressFromIntent();

        resolver.resolveContent(address);
      }

      if (gallerySection != null) {
        gallerySection.reset();
      }
    }
  }

  /**
   * Shows a section of the item's type with no children, without touching the playlist or
   * playback.
   */
  @Override
  public void showItem(ContentItem item) {
    Log.i(TAG, "onSearchStarted()");

    final Section section = createSection(item.getType(), item, new Vector<ContentItem>());

    gallerySection.setSection(section);
  }

  @Override
  public void showLoadedItem(final ContentItem item) {
    Log.i(TAG, "onDataAvailable() - " + item);

    try {
      final Vector<ContentItem> items;
      final Section section;

      // A visible container shows its children as the playlist. A hidden container or a plain item
      // becomes a one-element list with no container. For example, a visible playlist of 5 clips
      // yields 5 entries, while a single movie yields 1.
      if (item instanceof ContentContainer && !item.isHidden()) {
        items = ((ContentContainer)item).getChildren();

        section = createSection(item.getType(), item, items);

      } else {
        items = new Vector<ContentItem>();
        items.add(item);

        section = createSection(item.getType(), null, items);
      }

      // contentItems must be set before requestPlayback, whose findContentItem lookups read it.
      contentItems = items;
      mediaItems = buildMediaItems(contentItems);
      currentItem = selectFirstOrDefault(mediaItems);

      gallerySection.setSection(section);
      gallerySection.reset();

      // With exactly one video there is nothing to choose, so the selector is removed from the
      // layout.
      if (mediaItems.size() == 1) {
        Log.i(TAG, "... only one video available. Auto-hide video selector");

        gallerySection.setVisibility(View.GONE);
        gallerySection.setTag("fuugo:player:ignoreScreenMode");
      }

      // loadVideos posts before requestPlayback's playNow does, so the handler loads the playlist
      // into the player before it is asked to play.
      loadVideos();

      requestPlayback();

    } catch (PlayerException e) {
      e.printStackTrace();

      Log.e(TAG, "... - ERROR - unable to create videos: " + item);

      showError(e.getMessage());
    }
  }

  @Override
  public void showSection(final Section loadedSection) {
    Log.i(TAG, "onDataAvailable() - " + loadedSection);

    try {
      // buildMediaItems runs before firstElement, so an empty section raises PlayerException
      // instead of reaching firstElement.
      contentItems = loadedSection.getChildren();
      mediaItems = buildMediaItems(contentItems);

      ContentItem container = null;
      // Only a LoadMoreSection supplies a container; otherwise createLoadMoreSection falls back to
      // a plain playlist section.
      if (loadedSection instanceof LoadMoreSection) {
        container = ((LoadMoreSection)loadedSection).getContainer();
      }

      Section section = createSection(contentItems.firstElement().getType(), container, contentItems);

      currentItem = selectFirstOrDefault(mediaItems);

      gallerySection.setSection(section);
      gallerySection.reset();

      if (mediaItems.size() == 1) {
        Log.i(TAG, "... only one video available. Auto-hide video selector");

        gallerySection.setVisibility(View.GONE);
        gallerySection.setTag("fuugo:player:ignoreScreenMode");
      }

      loadVideos();

      requestPlayback();

    } catch (PlayerException e) {
      e.printStackTrace();

      Log.e(TAG, "... - ERROR - unable to create videos: " + loadedSection);

      showError(e.getMessage());
    }
  }

  /**
   * The null check runs when the runnable executes, so it sees the player chosen by any
   * requestPlayback that ran before the post was handled.
   */
  private void loadVideos() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (player != null) {
          Log.i(TAG, "loadVideos()");

          player.loadPlaylist(mediaItems);
        }
      }
    });
  }

  /**
   * Order matters: the fragment is chosen first so player is current, the curtain and title
   * follow, then the old stream is stopped before authorization. Playback starts only from the
   * authorization callback. With no current item nothing happens, and with no player no
   * authorization is requested.
   */
  private void requestPlayback() {
    Log.i(TAG, "requestPlayback()");

    if (currentItem == null) {
      Log.w(TAG, "... - WARNING - no current video");
      return;
    }

    ContentItem selectedItem = findContentItem(currentItem);

    choosePlayerFragment(selectedItem);
    updateActionBarTitle(currentItem);
    configureCurtainButtons(selectedItem);
    showInfoTab(selectedItem);

    // Method defined on the superclass, not in this class.
    cancelAllInterruptibles2();

    if (player != null) {
      player.stop();

      authorize3(selectedItem, new SubscriptionListener() {
        @Override
        public void onStatusChanged(SubscriptionStatus status) {
          // Only SUBSCRIBED and FREE allow playback; every other status is handed to
          // onInterruptPlayback, which may stop the player.
          if (status == SubscriptionStatus.SUBSCRIBED || status == SubscriptionStatus.FREE) {
            setAdvertising(status);
            playNow();

          } else {
            // currentItem is read when the callback fires, so a newer selection made meanwhile is
            // the one reported.
            onInterruptPlayback(PlayerActivity3.this.currentItem.getId(), status);
          }
        }
      });
    }
  }

  /**
   * Returns the first ContentItem whose numeric id equals the media item's id, or null when none
   * matches or contentItems is empty.
   */
  private ContentItem findContentItem(MediaItem video) {
    for (ContentItem item : contentItems) {
      if (item.getNumericId() == video.getId()) {
        return item;
      }
    }

    return null;
  }

  private void choosePlayerFragment(ContentItem item) {
    Log.i(TAG, "choosePlayerFragment()");

    // playbackLocation is kept by the superclass. Local playback asks the registry for a factory
    // suited to the item; any other source always uses the cast remote fragment.
    if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
      updatePlayerFragment(PlayerRegistry.getPlayer(item));

    } else {
      updatePlayerFragment(new CastRemotePlayerFragment.Factory());
    }
  }

  /**
   * Fully qualified because this PlayerConfig, a player factory, differs from the imported
   * intent-extra PlayerConfig. attachView receives the current player and may return it unchanged,
   * in which case no fragment transaction is made. A null factory clears player, so later
   * requestPlayback calls skip authorization and playback.
   */
  private void updatePlayerFragment(com.eldelin.fuugo.player.api.PlayerConfig factory) {
    if (factory != null) {
      Log.i(TAG, "updatePlayerFragment()");

      PlayerView fragment = factory.attachView(player);

      if (player != fragment) {
        Log.i(TAG, "... changing PlayerFragment to: " + fragment);

        replaceFragment(fragment.getFragment());

      } else {
        Log.i(TAG, "... current PlayerFragment can be reused");
      }

      player = fragment;

    } else {
      player = null;
    }
  }

  /**
   * Removes whichever fragment holds the shared tag and adds the new one under the same tag, so
   * the next replacement can find it. Both commits are ordinary asynchronous transactions.
   */
  private void replaceFragment(Fragment fragment) {
    Fragment old = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");
    if (old != null) {
      getSupportFragmentManager().beginTransaction().remove(old).commit();
    }

    getSupportFragmentManager().beginTransaction().add(R.id.video_fragment_dock, fragment, "com.eldelin.fuugo.core.tag.local.player").commit();
  }

  /**
   * Clears the interrupted flag and plays whatever currentItem is when the runnable runs, not when
   * it was posted.
   */
  private void playNow() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "playNow()");
        setPlaybackInterrupted(false);

        player.play(currentItem);
      }
    });
  }

  /**
   * Looks up the video ad for the current item. A subscriber with an ad count of 0 gets no ad
   * state; any other case, including FREE with count 0, stores the ad's label on the media item.
   * With no ad found the state is left as it was.
   */
  private void setAdvertising(SubscriptionStatus status) {
    Rankable ad = JceMediaItemFactory.findVideoAd(findContentItem(currentItem));
    if (ad != null) {
      if (ad.getCount() == 0 && status == SubscriptionStatus.SUBSCRIBED) {
        Log.i(TAG, "setAdvertising() - ad erased");
        currentItem.setState(null);

      } else {
        Log.i(TAG, "setAdvertising() - " + ad);
        currentItem.setState(ad.getLabel());
      }
    }
  }

  @Override
  protected void handleDoubleBackExit() {
    Log.i(TAG, "onRemotePlayerConnected()");

    // Moves playback to the remote cast fragment and replays the current item there without a new
    // authorization.
    updatePlayerFragment(new CastRemotePlayerFragment.Factory());

    handler.post(new Runnable() {
      @Override
      public void run() {
        player.play(currentItem);
      }
    });
  }

  /**
   * Returns to a local fragment for the current item and reloads the playlist. After authorization
   * it plays, then seeks to the given position. The seek is posted after playNow's runnable, so it
   * runs after play is called. Only SUBSCRIBED or FREE lead to playback here.
   */
  @Override
  protected void onPlaybackResumed(final int position) {
    Log.i(TAG, "onRemotePlayerDisconnected() - " + position);

    final ContentItem item = findContentItem(currentItem);

    updatePlayerFragment(PlayerRegistry.getPlayer(item));

    loadVideos();

    if (player == null) {
      return;
    }

    authorize3(item, new SubscriptionListener() {
      @Override
      public void onStatusChanged(SubscriptionStatus status) {
        if (status == SubscriptionStatus.SUBSCRIBED || status == SubscriptionStatus.FREE) {
          setAdvertising(status);

          playNow();

          handler.post(new Runnable() {
            @Override
            public void run() {
              player.seek(position);
            }
          });
        }
      }
    });
  }

  @Override
  public int getPosition() {
    return player != null ? player.getPosition() : 0;
  }

  @Override
  public PlayerSession getSession(MediaItem video) {
    // Items whose selected quality URL contains the marker string get the application's front-end
    // session for the configured front-end id; all others get null. The item must have a selected
    // quality.
    return video.getSelectedQuality().url.contains("octoshape") ? getMobileApplication().getFrontEndById(getMobileApplication().getOctoFrontEndId()) : null;
  }

  /**
   * When age verification is on and the item is age restricted, the seek offset is checked first.
   * The action runs only on AGE_VERIFICATION_PASS, and any other result interrupts playback.
   * Otherwise the action runs at once.
   */
  @Override
  public void seekTo(final SeekAction action, int offset) {
    Log.i(TAG, "verifyAgeWithSeekOffset() - " + offset);

    if (getMobileApplication().getUserService().isAgeVerificationEnabled() && currentItem.getInfo().isAgeRestricted()) {
      ContentItem item = findContentItem(currentItem);
      getMobileApplication().getUserService().checkAgeWithIndex(item, offset, new AgeVerificationCallback() {
        @Override
        public void onResult(SubscriptionStatus status) {
          if (status == SubscriptionStatus.AGE_VERIFICATION_PASS) {
            action.perform();

          } else {
            onInterruptPlayback(PlayerActivity3.this.currentItem.getId(), status);
          }
        }
      });

    } else {
      action.perform();
    }
  }

  /**
   * Runs when the player reports an item as playing. It syncs currentItem, the info curtain,
   * gallery focus, the rating monitor and tracking to that item. Protected items also schedule the
   * next user update.
   */
  @Override
  public void onItemSelected(MediaItem item) {
    Log.i(TAG, "onPlaybackStarted() - " + item);

    dismissProgressDialog();

    currentItem = item;

    onInfoButtonClick(findViewById(R.id.video_player_info_button));

    final ContentItem content = findContentItem(currentItem);
    gallerySection.setFocusToItem(content);

    curtainAdapter.updateMediaItem(content);
    startRatingMonitorIfNeeded(content);

    if (currentItem instanceof ProtectedItem) {
      getMobileApplication().scheduleNextUserUpdate((ProtectedItem)currentItem);
    }

    trackVideoPlay2(item);
  }

  @Override
  public void onInterruptPlayback(int videoId, SubscriptionStatus status) {
    Log.i(TAG, "onPlaybackInterruption() - " + status);

    // The reported video id is combined with the intent's page and section to address the blocked
    // item.
    DataAddress base = getDataAddressFromIntent();
    DataAddress block = DataAddress.create(base.getPageId(), base.getSectionId(), videoId);

    // The flag is set before onPostAuthorization2 handles the status; playNow clears it again.
    setPlaybackInterrupted(true);

    onPostAuthorization2(status, block, 0);

    stopPlaybackIfNeeded(status);
  }

  /**
   * Stops the player for the listed denial statuses; any other status, such as
   * AGE_VERIFICATION_PASS, leaves it running. player must be non-null when a listed status
   * arrives.
   */
  private void stopPlaybackIfNeeded(SubscriptionStatus status) {
    if (status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED ||
        status == SubscriptionStatus.SUBSCRIPTION_REQUIRED ||
        status == SubscriptionStatus.INVALID_USER ||
        status == SubscriptionStatus.ERROR ||
        status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED ||
        status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED ||
        status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED ||
        status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE ||
        status == SubscriptionStatus.GEO_BLOCKED ||
        status == SubscriptionStatus.APP_UPDATE_REQUIRED)
    {
      Log.i(TAG, "stopPlaybackIfNeeded() -  stopping playback due to insufficient rights: " + status);

      player.stop();
    }
  }

  private void showInfoTab(ContentItem item) {
    View view = findViewById(R.id.video_player_info_button);

    highlightButton(view);
    setViewPagerForInfo(item);
  }

  /**
   * An empty list raises PlayerException with the no-content message; otherwise the factory builds
   * media items from the content using the application's video list and stream key provider.
   */
  private Vector<MediaItem> buildMediaItems(Vector<ContentItem> items) throws PlayerException {
    if (items.size() == 0) {
      String message = getResources().getString(R.string.info_nocontent);

      throw new PlayerException(message);
    }

    Vector<MediaItem> videos = VideoFactory.createVideos(items, getMobileApplication().getAllVideos(), getMobileApplication().getStreamKeyProvider());

    Log.i(TAG, "createVideos() - videos: " + videos.size());

    return videos;
  }

  /**
   * current is still null at the inner check, so for a non-empty list the intent's selected item
   * id is always looked up, with the first item as fallback. For ids 7 and 42 and a selected id of
   * 42, the second item is returned; for a selected id of 99, the item with id 7 is returned. An
   * empty list gives null.
   */
  private MediaItem selectFirstOrDefault(Vector<MediaItem> items) {
    Log.i(TAG, "resolveCurrentVideo()");

    MediaItem current = null;

    if (!items.isEmpty()) {
      MediaItem stored = null;
      if (current == null) {
        Log.i(TAG, "... previously watched video not available.");

        stored = findMediaItemById(items, getDataAddressFromIntent().getSelectedItemId());
      }

      if (stored != null) {
        current = stored;

      } else {
        Log.i(TAG, "... - WARNING - couldn't find selected Video");

        current = selectFirstMediaItem(items);
      }

    } else {
      Log.w(TAG, "... - WARNING - no videos!");
    }

    return current;
  }

  /**
   * Returns the first item with the given id, or null.
   */
  private static MediaItem findMediaItemById(Vector<MediaItem> items, int id) {
    Log.i(TAG, "resolveCurrentVideoBySelection() - " + id);
    for (MediaItem item : items) {
      Log.i(TAG, "... " + item);

      if (item.getId() == id) {
        return item;
      }
    }

    return null;
  }

  /**
   * First element, or null for an empty list.
   */
  private static MediaItem selectFirstMediaItem(Vector<MediaItem> items) {
    MediaItem current;

    if (items.size() > 0) {
      Log.i(TAG, "resolveDefaultCurrentVideo() - select first");

      current = items.firstElement();

    } else {
      current = null;

      Log.w(TAG, "resolveDefaultCurrentVideo() - WARNING - no videos!");
    }

    return current;
  }

  @Override
  public void showError(final String message) {
    Log.i(TAG, "showError() - " + message);

    // Any error passed here ends the activity after the dialog.
    showDialogThenGoBack(message);
  }

  @Override
  public void onBackPressed() {
    // A true result from toggleFullScreen consumes the back press. Only when leaving during local
    // playback is the scheduler service cancelled; while casting it is left running.
    if (player != null) {
      if (player.toggleFullScreen()) {
        return;

      } else if (playbackLocation == CastPlayer.PlayerSource.LOCAL) {
        getMobileApplication().cancelSchedulerService();
      }
    }

    super.onBackPressed();
  }

  @Override
  public void onStop() {
    super.onStop();

    Log.i(TAG, "onStop() - " + this);

    // gallerySection is set in onCreate, so it is dereferenced here without a check.
    if (resolver != null) {
      resolver.load();
    }

    gallerySection.refresh();

    if (CsmTracker.isInitialized()) {
      CsmTracker.getInstance().commit2();
    }

    stopReporting();
  }

  /**
   * SEARCH is replaced by the container type of the item, which must then be a TypedContainer.
   * CLIP, PLAYLIST and PRODUCT share the load-more layout, MOVIE and LIVESTREAM get their own, and
   * any other type throws UnsupportedOperationException, which the PlayerException handlers do not
   * catch.
   */
  private Section createSection(ContentType type, ContentItem item, Vector<ContentItem> items) {
    if (type == ContentType.SEARCH) {
      type = ((TypedContainer)item).getContainerType();
    }

    final Section section;

    if (type == ContentType.CLIP || type == ContentType.PLAYLIST || type == ContentType.PRODUCT) {
      section = createLoadMoreSection(item, items);

    } else if (type == ContentType.MOVIE) {
      section = createMovieSection(items);

    } else if (type == ContentType.LIVESTREAM) {
      section = createLivestreamSection(items);

    } else {
      throw new UnsupportedOperationException("Unsupported content type: " + type);
    }

    return section;
  }

  /**
   * With a container this builds a LoadMoreSection, otherwise a plain PLAYLIST section. The intent
   * must carry the player config extra, since config is dereferenced without a check.
   */
  private Section createLoadMoreSection(ContentItem item, Vector<ContentItem> items) {
    final Section section;
    if (item != null) {
      section = new LoadMoreSection(item, 0, "load-more-selector", items);
    } else {
      section = new Section(ContentType.PLAYLIST, 0, "vod-selector", items);
    }

    section.setViewType("gallery");

    Bundle extras = getIntent().getExtras();
    PlayerConfig config = extras.getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

    // When isAutoHide is set, the tile style comes from the first item's images, or from the
    // container when the list is empty; otherwise the config's layout type is used.
    if (config.isAutoHide()) {
      if (!items.isEmpty()) {
        section.setTileStyle(resolveTileStyle(items.firstElement()));
      } else {
        section.setTileStyle(resolveTileStyle(item));
      }
    } else {
      section.setTileStyle(config.getLayoutType());
    }

    // The section's children are replaced by those of the intent's current section, which may be
    // null.
    section.setChildren(getCurrentSectionChildren());

    return section;
  }

  /**
   * Only items with a poster and no thumbnail get the 2:3 tiles; every other combination gets
   * 16:9. For example, an item with both images gets SMALL_16_TO_9_L12.
   */
  private Section.TileStyle resolveTileStyle(ContentItem item) {
    boolean hasImage = item.hasImage(ContentItem.ImageType.THUMBNAIL);
    boolean hasPoster = item.hasImage(ContentItem.ImageType.POSTER);

    Section.TileStyle style;

    if (!hasImage && hasPoster) {
      style = Section.TileStyle.LILLIPUTIAN_2_TO_3_L5;

    } else {
      style = Section.TileStyle.SMALL_16_TO_9_L12;
    }

    return style;
  }

  private Section createMovieSection(Vector<ContentItem> items) {
    final Section section = new Section(ContentType.PLAYLIST, 0, "movie-selector", items);
    section.setViewType("gallery");

    section.setTileStyle(Section.TileStyle.SMALL_2_TO_3_L2);
    section.setChildren(getCurrentSectionChildren());

    return section;
  }

  private Section createLivestreamSection(Vector<ContentItem> items) {
    final LiveSection section = new LiveSection(ContentType.LIVESTREAM, 0, "livestream-selector", items);
    section.setChildren(getCurrentSectionChildren());
    // The EPG flag comes from the intent's section, not from the items passed in.
    section.setHasEpg(hasEpgSection());

    Bundle extras = getIntent().getExtras();
    PlayerConfig config = extras.getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    // isDebug takes precedence over isShowFastForward; the default is TINY_16_TO_9_L2.
    if (config.isDebug()) {
      section.setTileStyle(Section.TileStyle.MOLECULAR_16_TO_9_L3);

    } else if (config.isShowFastForward()) {
      section.setTileStyle(Section.TileStyle.MOLECULAR_SQUARE_L3);

    } else {
      section.setTileStyle(Section.TileStyle.TINY_16_TO_9_L2);
    }

    return section;
  }

  /**
   * Children of the section at the intent address, or null when no such section exists.
   */
  private Vector<ContentItem> getCurrentSectionChildren() {
    Vector<ContentItem> children = null;

    final Section section = findSection3(getDataAddressFromIntent());
    if (section != null) {
      children = section.getChildren();
    }

    return children;
  }

  /**
   * Each related-content button (RSS, stats, web) is shown when either the intent's section or the
   * item itself has children of that type. The EPG button needs an EPG section and
   * isShowPlayPause, the comments button follows isAllowSeek, and the share button follows a
   * resource flag.
   */
  private void configureCurtainButtons(ContentItem item) {
    Log.i(TAG, "configureCurtainButtons() - " + item);

    boolean hasRss = false;
    if (hasSectionOfType(ContentType.RELATED_RSS)) {
      Log.i(TAG, "... has section related rss");
      hasRss = true;
    }

    if (hasContentOfType(item, ContentType.RELATED_RSS)) {
      Log.i(TAG, "... has content related rss");
      hasRss = true;
    }

    View rssButton = findViewById(R.id.video_player_rss_button);
    if (rssButton != null) {
      if (hasRss) {
        rssButton.setVisibility(View.VISIBLE);

      } else {
        rssButton.setVisibility(View.GONE);
      }
    }

    boolean hasStats = false;
    if (hasSectionOfType(ContentType.RELATED_STATS)) {
      Log.i(TAG, "... has section related stats");
      hasStats = true;
    }

    if (hasContentOfType(item, ContentType.RELATED_STATS)) {
      Log.i(TAG, "... has content related stats");
      hasStats = true;
    }

    View statButton = findViewById(R.id.video_player_stats_button);
    if (statButton != null) {
      if (hasStats) {
        statButton.setVisibility(View.VISIBLE);

      } else {
        statButton.setVisibility(View.GONE);
      }
    }

    boolean hasWeb = false;
    if (hasSectionOfType(ContentType.RELATED_WEB)) {
      Log.i(TAG, "... has section related web");
      hasWeb = true;
    }

    if (hasContentOfType(item, ContentType.RELATED_WEB)) {
      Log.i(TAG, "... has content related web");
      hasWeb = true;
    }

    View webButton = findViewById(R.id.video_player_web_button);
    if (webButton != null) {
      if (hasWeb) {
        webButton.setVisibility(View.VISIBLE);

      } else {
        webButton.setVisibility(View.GONE);
      }
    }

    Bundle extras = getIntent().getExtras();
    PlayerConfig config = extras.getParcelable("com.eldelin.fuugo.core.extras.id.player.config");


    View epgButton = findViewById(R.id.video_player_epg_button);
    if (hasEpgSection() && config.isShowPlayPause()) {
      epgButton.setVisibility(View.VISIBLE);

    } else {
      epgButton.setVisibility(View.GONE);
    }


    View commentsButton = findViewById(R.id.video_player_comments_button);
    if (config.isAllowSeek()) {
      commentsButton.setVisibility(View.VISIBLE);

    } else {
      commentsButton.setVisibility(View.GONE);
    }

    View shareButton = findViewById(R.id.video_player_share_button);
    boolean sharingEnabled = getResources().getBoolean(R.bool.cfg_sharing_enabled);
    if (sharingEnabled) {
      shareButton.setVisibility(View.VISIBLE);

    } else {
      shareButton.setVisibility(View.GONE);
    }

    // Hides the info button when no other curtain content is available. Nothing here makes it
    // visible again.
    if (!hasRss && !hasStats && !hasWeb && !hasTwitterModule() && !sharingEnabled && !hasEpgSection()) {
      findViewById(R.id.video_player_info_button).setVisibility(View.GONE);
    }
  }

  /**
   * True when the application has an extension registered under this key.
   */
  private boolean hasTwitterModule() {
    ModuleController entryTwitter = getMobileApplication().getExtension("twitter4j");

    return entryTwitter != null;
  }

  private boolean hasSectionOfType(ContentType type) {
    Vector<ContentItem> children = getCurrentSectionChildren();
    if (children != null) {
      for (ContentItem item : children) {
        if (item.getType() == type) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Item must be non-null; true when it has at least one child of the given type.
   */
  private boolean hasContentOfType(ContentItem item, ContentType type) {
    Vector<ContentItem> children = item.getChildrenFor(type);

    return !children.isEmpty();
  }

  @Override
  protected void onAuthResult(ModuleController entry) {

  }

  @Override
  protected void onDataAddressLoaded(DataAddress resolved) {
    Log.i(TAG, "retryPlayback() - " + resolved);

    // Replays the current item without a new authorization round.
    playNow();
  }

  @Override
  protected void onMvpdSelectionStarting() {
    Log.i(TAG, "retryAutoPlayOnNextStart()");

    // Emptying the list makes the next onPlaybackReady resolve the intent address again.
    mediaItems.clear();
  }

  @Override
  protected void onAgeVerificationPassed(ContentItem item, long timeOffset) {
    Log.i(TAG, "retryPlaybackWithoutAuthorization()");

    playNow();
  }

  @Override
  public void onTweetSelected(ContentItem tweet) {
    // The tweet's numeric id is passed on as the profile id.
    openTwitterProfile((long)tweet.getNumericId());
  }

  @Override
  protected void onAuthCanceled() {

  }

  /**
   * The sender gets its pressed icon and every other curtain button its normal one. A sender that
   * is none of these six, such as null, leaves all of them normal.
   */
  private void highlightButton(View sender) {
    ImageButton buttonInfo = (ImageButton)findViewById(R.id.video_player_info_button);
    ImageButton buttonEpg = (ImageButton)findViewById(R.id.video_player_epg_button);
    ImageButton buttonRss = (ImageButton)findViewById(R.id.video_player_rss_button);
    ImageButton buttonStats = (ImageButton)findViewById(R.id.video_player_stats_button);
    ImageButton buttonComments = (ImageButton)findViewById(R.id.video_player_comments_button);
    ImageButton buttonShare = (ImageButton)findViewById(R.id.video_player_share_button);

    setButtonIcon(sender, buttonInfo, R.drawable.icon_info, R.drawable.icon_info_pressed);
    setButtonIcon(sender, buttonEpg, R.drawable.icon_epg, R.drawable.icon_epg_pressed);
    setButtonIcon(sender, buttonRss, R.drawable.icon_rss, R.drawable.icon_rss_pressed);
    setButtonIcon(sender, buttonStats, R.drawable.icon_stats, R.drawable.icon_stats_pressed);
    setButtonIcon(sender, buttonComments, R.drawable.logo_twitter, R.drawable.logo_twitter_pressed);
    setButtonIcon(sender, buttonShare, R.drawable.icon_share, R.drawable.icon_share_pressed);
  }

  private void setButtonIcon(View sender, ImageButton button, int standard, int pressed) {
    if (button != null) {
      if (sender == button) {
        button.setImageResource(pressed);

      } else {
        button.setImageResource(standard);
      }
    }
  }

  private void setViewPagerForInfo(ContentItem item) {
    Log.i(TAG, "setViewPagerForInfo() - " + item);

    Vector<CurtainAdapter.CurtainData> data = new Vector<CurtainAdapter.CurtainData>();

    Bundle extras = getIntent().getExtras();
    PlayerConfig config = extras.getParcelable("com.eldelin.fuugo.core.extras.id.player.config");

    // The info page is added only when isShowCloseButton is set; otherwise the pager is left
    // empty.
    if (config.isShowCloseButton()) {
      data.add(new CurtainAdapter.CurtainData(
          CurtainAdapter.CurtainType.VIDEO_INFO, item, getString(R.string.message_info)));
    }

    setViewPagerItems(data);
  }

  private void setViewPagerForEpg(ContentItem item) {
    Log.i(TAG, "setViewPagerForEpg() - " + item);

    Vector<CurtainAdapter.CurtainData> data = new Vector<CurtainAdapter.CurtainData>();

    data.add(new CurtainAdapter.CurtainData(
        CurtainAdapter.CurtainType.EPG, item, getString(R.string.programguide_title)));

    setViewPagerItems(data);
  }

  private void setViewPagerForComments(ContentItem item) {
    Log.i(TAG, "setViewPagerForComments() - " + item);

    Vector<CurtainAdapter.CurtainData> data = new Vector<CurtainAdapter.CurtainData>();

    ModuleController entry = getMobileApplication().getExtension("twitter4j");
    if (entry != null) {
      // One comments page for the extension's name, or none when the extension is absent.
      data.add(new CurtainAdapter.CommentCurtainData("twitter4j", entry.getName(), item));
    }

    setViewPagerItems(data);
  }

  private void setViewPagerForRelated(ContentItem item, ContentType type) {
    Log.i(TAG, "setViewPagerForRelated() - " + item + ", " + type);

    Vector<CurtainAdapter.CurtainData> data = new Vector<CurtainAdapter.CurtainData>();

    // Matching pages from the intent's section come first, followed by the item's own children of
    // the same type, each titled by its TITLE property.
    Vector<ContentItem> children = getCurrentSectionChildren();
    if (children != null) {
      for (ContentItem sectionItem : children) {
        if (sectionItem.getType() == type) {
          data.add(new CurtainAdapter.CurtainData(
              CurtainAdapter.CurtainType.RELATED, sectionItem, sectionItem.getProperty(ContentItem.MetadataKey.TITLE)));
        }
      }
    }

    Vector<ContentItem> children2 = item.getChildrenFor(type);
    for (ContentItem child : children2) {
      data.add(new CurtainAdapter.CurtainData(
          CurtainAdapter.CurtainType.RELATED, child, child.getProperty(ContentItem.MetadataKey.TITLE)));
    }

    setViewPagerItems(data);
  }

  /**
   * Replaces the whole adapter instead of updating it, which rebuilds the pager's pages.
   */
  private void setViewPagerItems(Vector<CurtainAdapter.CurtainData> data) {
    curtainAdapter = new CurtainAdapter(getSupportFragmentManager());
    viewPager.setAdapter(curtainAdapter);

    curtainAdapter.setCurtains(data);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Log.i(TAG, "onCreateOptionsMenu()");

    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_player, menu);

    // Method defined on the superclass, not in this class.
    setupMenuItems(menu);

    return true;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {

  }

  @Override
  protected void onPayWallAuthenticationSucceeded2() {
    Log.i(TAG, "onPayWallAuthenticationSucceeded()");

    // Retries playback of the current item after the pay wall succeeds.
    playNow();
  }

  @Override
  protected void onPayWallAuthenticationCanceled2(Intent data) {
    // Posted so the dialog is shown after the current callback completes. Both buttons only close
    // it.
    handler.post(new Runnable() {
      @Override
      public void run() {
        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
            .setHeader(getResources().getString(R.string.unable_to_play))
            .setBody(getResources().getString(R.string.authorization_required_title))
            .setSize(0)
            .build();

        dialog.createInstance(new DialogActionListener() {
          @Override
          public void onReject() {
            dialog.dismiss();
          }

          @Override
          public void onAccept() {
            dialog.dismiss();
          }
        });

        dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
      }
    });
  }

  @Override
  protected ContentItem getSelectedMediaItem() {
    return findContentItem(currentItem);
  }

  /**
   * Same page and section as the intent address, with the given video id.
   */
  @Override
  protected DataAddress getDataAddress(int videoId) {
    DataAddress base = getDataAddressFromIntent();

    return DataAddress.create(base.getPageId(), base.getSectionId(), videoId);
  }

  @Override
  public void showProgress() {
    // onShareButtonClick ignores its view, so passing null is enough.
    PlayerActivity3.this.onShareButtonClick(null);
  }

  /**
   * Only EPG channels are monitored, and only while age verification is enabled.
   */
  private void startRatingMonitorIfNeeded(ContentItem item) {
    if (item instanceof EpgChannel && getMobileApplication().getUserService().isAgeVerificationEnabled()) {
      Log.i(TAG, "startProgramRatingMonitor()");
      getMobileApplication().startProgramMonitor(findContentItem(currentItem));
    }
  }

  /**
   * Clears the end date of the current channel's age check. Non-channel items and a missing match
   * do nothing, since instanceof is false for null.
   */
  private void forgetAgeVerifyExpiryDate() {
    ContentItem item = findContentItem(currentItem);
    if (item instanceof EpgChannel) {
      Log.i(TAG, "forgetAgeVerifyExpiryDate() - " + item);

      ((EpgChannel)item).setEndDate((Date)null);
    }
  }

  /**
   * The view's tag must be a String naming the social provider; a tag of another type throws
   * ClassCastException.
   */
  public void onStartAuthorizationClick(View view) {
    String tag = (String)view.getTag();
    Log.i(TAG, "onStartAuthorizationClick() - " + tag);

    launchAuthActivity(getSocialProvider(tag));
  }

  public void onInfoButtonClick(View sender) {
    Log.i(TAG, "onInfoButtonClick()");

    highlightButton(sender);
    setViewPagerForInfo(findContentItem(currentItem));
  }

  public void onEpgButtonClick(View sender) {
    Log.i(TAG, "onEpgButtonClick()");

    highlightButton(sender);
    setViewPagerForEpg(findContentItem(currentItem));
  }

  public void onRssButtonClick(View sender) {
    Log.i(TAG, "onRssButtonClick()");

    highlightButton(sender);
    setViewPagerForRelated(findContentItem(currentItem), ContentType.RELATED_RSS);
  }

  public void onStatsButtonClick(View sender) {
    Log.i(TAG, "onStatsButtonClick()");

    highlightButton(sender);
    setViewPagerForRelated(findContentItem(currentItem), ContentType.RELATED_STATS);
  }

  public void onWebButtonClick(View sender) {
    Log.i(TAG, "onWebButtonClick()");

    highlightButton(sender);
    setViewPagerForRelated(findContentItem(currentItem), ContentType.RELATED_WEB);
  }

  public void onCommentsButtonClick(View sender) {
    Log.i(TAG, "onCommentsButtonClick()");

    highlightButton(sender);
    setViewPagerForComments(findContentItem(currentItem));
  }

  public void onShareButtonClick(View view) {
    Log.i(TAG, "onShareButtonClick()");

    // Shares text built for the current item under the default subject.
    String sharedText = ShareText.getShareText(this, findContentItem(currentItem));
    String subject = getResources().getString(R.string.sharing_default_subject);

    shareText(subject, sharedText);
  }

  @Override
  public void showError() {
    showHorizontalEpg();
  }

  public void onShowEpgClick(View sender) {
    showHorizontalEpg();
  }

  private void showHorizontalEpg() {
    Log.i(TAG, "showHorizontalEpg()");
    // The tag lookup keeps repeated clicks from stacking a second horizontal EPG dialog.
    if (getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.horizontal") == null) {
      HorizontalEpgDialog
          .newInstance()
          .show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.epg.horizontal");
    }
  }
}
