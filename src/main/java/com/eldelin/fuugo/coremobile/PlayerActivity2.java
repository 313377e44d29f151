/*
 * Plays a list of videos that is resolved from the data address and PlayerConfig carried in the
 * launching Intent. onCreate picks a layout from the config's source string and installs either a
 * local player fragment (setFullscreen) or a cast fragment (showMiniEpgDialog) into the resizer
 * container. onHomeScreenReady gives a DataAddressResolver the pages, and onPlaybackReady asks it
 * to resolve the address. The answer comes back through showLoadedItem or showSection, which
 * rebuild the parallel mediaItems and videos vectors, paired by numeric id, and hand them to the
 * player in showSection2. Authorization results, age checks, a handler-driven rating recheck and
 * key events for channel jumping all act on the shared currentVideo, currentSection and player
 * fields.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.DataAddressResolver;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.core.utils.ShareText;
import com.eldelin.fuugo.coremobile.ui.LoadMoreListener;
import com.eldelin.fuugo.coremobile.ui.curtainpages.CurtainAdapter;
import com.eldelin.fuugo.coremobile.ui.curtainpages.MediaSource;
import com.eldelin.fuugo.coremobile.ui.curtainpages.PlaybackControl;
import com.eldelin.fuugo.coremobile.ui.curtainpages.TweetFragment;
import com.eldelin.fuugo.coremobile.ui.epg.ChannelSelectorDialog;
import com.eldelin.fuugo.coremobile.ui.epg.ChannelSelectorDialog2;
import com.eldelin.fuugo.coremobile.ui.epg.EpgDialog;
import com.eldelin.fuugo.coremobile.ui.epg.HorizontalEpgDialog;
import com.eldelin.fuugo.coremobile.ui.epg.MediaItemInfoDialog;
import com.eldelin.fuugo.coremobile.ui.epg.VideoSelectorDialogFragment;
import com.eldelin.fuugo.coremobile.ui.player.tv.ChannelJumpingBadgeFragment;
import com.eldelin.fuugo.coremobile.ui.player.tv.TvPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player2.BasePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player2.CastPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player2.MediaPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerCallback;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerException;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerView;
import com.eldelin.fuugo.coremobile.ui.player2.YouTubePlayerFragment;
import com.eldelin.fuugo.coremobile.ui.sections.GallerySectionLayout;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.LoadMoreSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.player.VideoFactory;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.Size;
import com.eldelin.fuugo.utils.WallClock;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Activity that serves as the callback target for the resolver, the selector gallery, the player
 * fragments, the channel badge and the EPG dialogs. Most callbacks translate between a MediaItem
 * video and its ContentItem through findMediaItemForVideo or findVideoForMediaItem. Nearly every
 * method reads the PlayerConfig parcelable from the Intent again instead of caching it, so
 * verifyDataAddressIntent must have passed before any of them run.
 */
public class PlayerActivity2
  extends CastPlayerActivity
  implements DialogInterface.OnDismissListener, DataAddressResolver.Callback, LoadMoreListener, PlaybackControl, TweetFragment.TweetSelectedListener, MediaSource, ChannelJumpingBadgeFragment.ChannelJumper, BasePlayerFragment.AgeVerifierHelper, PlayerCallback, SectionView.MediaItemSelectionListener
{
  /**
   * Static and shared by every instance of the activity. setFullScreen2 applies it to resizerView
   * in place of normalLayoutParams.
   */
  private static final LinearLayout.LayoutParams fullScreenLayoutParams = new LinearLayout.LayoutParams(-1, -1);
  /**
   * Container that both player fragments are added to. setFullScreen2 and setDetailScreen2 swap
   * its layout params, and installLayoutMeasurer reads its measured size.
   */
  private View resizerView;
  /**
   * Replaced by a fresh CurtainAdapter each time setViewPagerItems runs, so onPrepared always
   * updates whichever adapter is current at that moment.
   */
  private CurtainAdapter pagerAdapter;
  /**
   * Set only by initVideoSelector, which runs for the non-TV native layout and the YouTube layout.
   * On the isRunningOnTv2 native path it stays null, and several callers check for null before
   * using it.
   */
  private GallerySectionLayout videoSelector;
  /**
   * Section currently on screen. It is set by showSection2, and by showItem on the
   * TvPlayerFragment path. loadMoreIfPossible3 acts only when it is a LoadMoreSection, and
   * createMediaInfoDialogData and getChannelType read it.
   */
  private Section currentSection;
  /**
   * Whichever PlayerView fragment setFullscreen or showMiniEpgDialog installed last. Every
   * playback command goes through this field, so swapping fragments means reassigning it.
   */
  private PlayerView player;
  /**
   * Stays null until onHomeScreenReady creates it. getContentPath and onPlaybackReady dereference
   * it, so they depend on that call having happened.
   */
  private DataAddressResolver mediaCache = null;
  /**
   * Set in onCreate when openMarketPage returns false. onHomeScreenReady then leaves the resolver
   * without a callback or pages, so no content is ever resolved.
   */
  private boolean unsupportedPlayback = false;
  /**
   * Content items behind the videos. Kept in step with the videos field: both are replaced
   * together in showLoadedItem and showSection, and lookups pair them by numeric id.
   */
  private Vector<ContentItem> mediaItems = new Vector<>();
  private Vector<MediaItem> videos = new Vector<>();
  /**
   * Video chosen by resolveCurrentVideo3 or by a selection. It may be null when no pairing was
   * found.
   */
  private MediaItem currentVideo = null;
  /**
   * Created lazily by initMoreItemsLoader and cleared by stopMoreItemsLoader. The listener field
   * is kept so that the same object can be removed again.
   */
  private SectionController moreItemsLoader = null;
  private SectionSelectionListener moreItemsListener = null;
  /**
   * True after setFullScreen2 and false after setDetailScreen2. onPauseClicked and onBackPressed
   * branch on it.
   */
  private boolean fullScreen = false;
  /**
   * Null until it is set. With chromecast enabled, onCreate gives it zero width, full height and
   * weight 1. Otherwise installLayoutMeasurer fills it in after the first layout pass, using the
   * measured pixel size.
   */
  private LinearLayout.LayoutParams normalLayoutParams = null;
  private ViewPager pager;
  /**
   * Shared by the pay-wall dialog post and ProgramRatingMonitor. stopProgramRatingMonitor3 calls
   * removeCallbacksAndMessages(null), which also drops any pay-wall dialog post that has not run
   * yet.
   */
  private Handler handler = new Handler();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    Log.i("PlayerActivity2", "onCreate() - " + this);
    
    // Must run before the first getParcelable read below. It throws IllegalArgumentException when
    // the config extra is absent.
    verifyDataAddressIntent();
    
    // keep the screen on during playback
    getWindow().setFlags(128, 128);
    
    PlayerConfig playerConfig = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    String playerSource = playerConfig.getSource();
    
    Log.i("PlayerActivity2", "... player context: " + playerSource);
    // The four native sources pick the TV or the phone layout, and the two YouTube sources pick
    // the YouTube layout. Only the non-TV layouts call initVideoSelector, which is why
    // videoSelector can be null.
    if ((playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")) || 
      (playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")) || 
      (playerSource.equals("com.eldelin.fuugo.core.player.context.media.player.live")) || 
      (playerSource.equals("com.eldelin.fuugo.core.player.context.media.player.vod")))
    {
      if (MobileApplication.isRunningOnTv2(this))
      {
        setContentView(AppResources.AppLayoutRes.activity_tv_player);
      }
      else
      {
        setContentView(AppResources.AppLayoutRes.activity_player2);
        initVideoSelector();
      }
    }
    else if ((playerSource.equals("com.eldelin.fuugo.core.player.context.youtube.live")) || 
      (playerSource.equals("com.eldelin.fuugo.core.player.context.youtube.vod")))
    {
      setContentView(AppResources.AppLayoutRes.activity_youtube_player);
      initVideoSelector();
    }
    // Looked up after setContentView because the id exists only in the inflated layout.
    // setDetailScreen2, setFullScreen2 and installLayoutMeasurer use it.
    this.resizerView = findViewById(AppResources.AppIdRes.fragment_resizer);
    // Local playback installs the local fragment without starting it (the argument is false). Any
    // other location installs the cast fragment instead.
    if (this.playbackLocation == CastPlayer.PlayerSource.LOCAL) {
      setFullscreen(false);
    } else {
      showMiniEpgDialog();
    }
    // Creates an empty CurtainAdapter. The curtains are filled later by setViewPagerForInfo2 and
    // its sibling methods once an item is known.
    initPager();
    // openMarketPage is false only for the two octo sources when no front end is found for the
    // octo id. In that case the flag blocks content resolution and a dialog sends the user back.
    if (!openMarketPage(playerSource))
    {
      this.unsupportedPlayback = true;
      showDialogThenGoBackFromResource(AppResources.AppStringRes.unsupported_playback_capibility);
    }
    // Content setup runs here only when already connected.
    if (isConnected()) {
      onHomeScreenReady();
    }
    applyNavigationBarPreference();
    configureActionBar();
    // With chromecast on, the resizer takes a weighted share of the row. Otherwise its first
    // measured size is frozen into normalLayoutParams.
    if (getResources().getBoolean(AppResources.AppBoolRes.cfg_chromecast_enabled))
    {
      this.normalLayoutParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
    }
    else
    {
      installLayoutMeasurer();
    }
    showExitDialog2();
  }
  
  /**
   * Returns true for every source other than the two octo HLS ones. For those two it returns
   * whether getFrontEndById finds a front end for the octo id. For example, source octo.hls.live
   * with a null lookup gives false.
   */
  private boolean openMarketPage(String playerSource)
  {
    return (!playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")) && (!playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")) ? true : getMobileApplication().getFrontEndById(getMobileApplication().getOctoFrontEndId()) != null;
  }
  
  /**
   * Picks the PlayerSession handed to player.showItems. When the octo front-end id equals the octo
   * literal, only the two octo sources get the session and any other source gets null. For any
   * other id, the same lookup is returned whatever the source is.
   */
  private PlayerSession resolvePlayerSource()
  {
    String playerSource = ((PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config")).getSource();
    if ("com.eldelin.fuugo.frontend.id.octo".equals(getMobileApplication().getOctoFrontEndId()))
    {
      if ((playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")) || (playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.live"))) {
        return getMobileApplication().getFrontEndById(getMobileApplication().getOctoFrontEndId());
      }
      return null;
    }
    return getMobileApplication().getFrontEndById(getMobileApplication().getOctoFrontEndId());
  }
  
  private void initPager()
  {
    this.pager = ((ViewPager)findViewById(AppResources.AppIdRes.pager));
    this.pagerAdapter = new CurtainAdapter(getSupportFragmentManager());
    this.pager.setAdapter(this.pagerAdapter);
    
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    // Without auto-play the curtain pager starts hidden. setDetailScreen2 shows it again, and on
    // the isRunningOnTv2 path it does so only when auto-play is on.
    if (!config.isAutoPlay()) {
      this.pager.setVisibility(8);
    }
  }
  
  /**
   * Wires the gallery so that taps reach onItemSelected and scrolling to the end reaches
   * onLoadMore. The focus listener is deliberately empty.
   */
  private void initVideoSelector()
  {
    this.videoSelector = ((GallerySectionLayout)findViewById(AppResources.AppIdRes.video_selector));
    this.videoSelector.setTitleVisible(false);
    this.videoSelector.setActiveOnSelection(true);
    this.videoSelector.setMediaItemSelectionListener(this);
    this.videoSelector.setMediaItemFocusListener(new SectionView.MediaItemFocusListener()
    {
      @Override
      public void onItemFocused(ContentItem item) {}
    });
    this.videoSelector.setLoadMoreListener(this);
    this.videoSelector.setBackgroundResource(AppResources.AppDrawableRes.background_player_control_video_selector);
  }
  
  private void configureActionBar()
  {
    if (getSupportActionBar() != null)
    {
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(AppResources.AppDrawableRes.background_actionbar_player));
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayUseLogoEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(AppResources.AppDrawableRes.icon_back);
      // On the isRunningOnTv2 path the bar is styled and then hidden. setDetailScreen2 shows it
      // again only on the other path.
      if (MobileApplication.isRunningOnTv2(this)) {
        getSupportActionBar().hide();
      }
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // A single menu id finishes the activity. Every other id goes to the superclass.
    switch (item.getItemId())
    {
    case 16908332: 
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Entry point for gallery taps. It is also called with a ContentItem by onPlaybackFinished,
   * playPrevious2 and jumpToChannel.
   */
  @Override
  public void onItemSelected(ContentItem item)
  {
    Log.i("PlayerActivity2", "onSelected() - " + item);
    // Clears the age-verification end date of the channel that is playing now, before currentVideo
    // changes, so the next channel is checked from scratch.
    forgetAgeVerifyExpiryDate3();
    // A remote session that is still playing is stopped before the switch.
    if ((getSource() == CastPlayer.PlayerSource.REMOTE) && (getState() == CastPlayer.PlaybackState.PLAYING)) {
      stop2();
    }
    // Items for which isHidden() is true go to the playback path. All other items only open an
    // info dialog.
    if (item.isHidden()) {
      selectPlayableItem2(item);
    } else {
      selectNonPlayableItem2(item);
    }
  }
  
  /**
   * Switches playback to the video paired with item. currentVideo becomes null when there is no
   * pair, and that null is still passed to onItemSelected.
   */
  private void selectPlayableItem2(ContentItem item)
  {
    Log.i("PlayerActivity2", "selectPlayableItem() - " + item);
    
    setPlaybackInterrupted(false);
    
    this.currentVideo = findVideoForMediaItem(item);
    // Stops the current stream before the new video is handed over.
    this.player.stopPlayback();
    this.player.onItemSelected(this.currentVideo);
    // Resets the curtain pager to the info page for the new item and marks the info icon as
    // pressed.
    onInfoButtonClick(findViewById(AppResources.AppIdRes.video_player_info_button));
    if ((this.player instanceof TvPlayerFragment))
    {
      ((TvPlayerFragment)this.player).updateTvInfoView(item);
      
      // On the TvPlayerFragment path, a non-fullscreen config shows the loading state straight
      // away.
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (!config.isFullscreen()) {
        this.player.setLoading(true);
      }
    }
    // Closes any selector dialog that led to this choice, so the new video is not covered.
    dismissVideoSelector();
    dismissChannelSelector();
  }
  
  /**
   * Shows a MediaItemInfoDialog. Programs get play and play-from-beginning buttons, but only when
   * clickable EPG is configured. Both buttons dismiss the dialog first.
   */
  private void selectNonPlayableItem2(final ContentItem item)
  {
    Log.i("PlayerActivity2", "selectNonPlayableItem() - " + item);
    
    MediaItemInfoDialog dialog = null;
    if (((item instanceof Program)) && (getResources().getBoolean(AppResources.AppBoolRes.cfg_clickable_epg_enabled)))
    {
      MediaItemInfoDialog.Builder builder = new MediaItemInfoDialog.Builder(item);
      builder.setClickableEpgEnabled(true);
      dialog = builder.build();
      
      // Final copy of the dialog so that the anonymous listeners can dismiss it.
      final MediaItemInfoDialog temp = dialog;
      dialog.setPlayListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          temp.dismiss();
        }
      });
      dialog.setPlayFromBeginningListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          temp.dismiss();
          PlayerActivity2.this.onPlayFromBeginning2(item);
        }
      });
    }
    else
    {
      // Any other item, and any Program without clickable EPG, gets a dialog with no extra
      // actions.
      dialog = new MediaItemInfoDialog.Builder(item).build();
    }
    dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.media.item.info");
  }
  
  /**
   * Only logs the item.
   */
  private void onPlayFromBeginning2(ContentItem item)
  {
    Log.i("PlayerActivity2", "onPlayFromBeginning() - " + item);
  }
  
  /**
   * Closes the dialog shown under the video-selector tag, if there is one. The cast assumes that
   * tag always holds a DialogFragment.
   */
  private void dismissVideoSelector()
  {
    Fragment selector = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.video.selector");
    if (selector != null) {
      ((DialogFragment)selector).dismiss();
    }
  }
  
  private void dismissChannelSelector()
  {
    Fragment selector = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.selector");
    if (selector != null) {
      ((DialogFragment)selector).dismiss();
    }
  }

  /**
   * Public form of the two dismiss helpers for any tag. It carries the same DialogFragment cast
   * assumption.
   */
  public void dismissFragment(String tag)
  {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
    if (fragment != null) {
      ((DialogFragment)fragment).dismiss();
    }
  }
  
  /**
   * The base class checks the data address first. The PlayerConfig extra is then mandatory,
   * because almost every method here reads it without a null check.
   */
  @Override
  protected void verifyDataAddressIntent()
  {
    super.verifyDataAddressIntent();
    if ((PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config") == null) {
      throw new IllegalArgumentException("Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.player.config");
    }
  }
  
  /**
   * Runs from onCreate when connected. Each call replaces mediaCache with a new resolver.
   */
  @Override
  protected void onHomeScreenReady()
  {
    super.onHomeScreenReady();
    
    Log.i("PlayerActivity2", "doCreate()");
    
    this.mediaCache = new DataAddressResolver();
    // For an unsupported source the resolver is created but has no callback or pages. hasPages()
    // then keeps onPlaybackReady from resolving anything.
    if (!this.unsupportedPlayback)
    {
      this.mediaCache.setCallback(this);
      try
      {
        this.mediaCache.setPages(getMobileApplication().getPages());
        // Sets the title to the content path with a trailing slash. onPrepared later appends the
        // video title.
        updateTitle((MediaItem)null);
      }
      catch (HomeScreenListener.LoadException e)
      {
        // A failed page load forces an exit with error code 3026 instead of leaving an empty
        // player.
        e.printStackTrace();
        
        showForceExitDialog2(new Error(getResources().getString(AppResources.AppStringRes.failed_to_load_data), 3026));
      }
    }
  }
  
  /**
   * Builds the action-bar title as content path, then a slash, then the item title. For example,
   * page "News" and section "Today" with item title "Weather" give "News/Today/Weather". With no
   * pages and no item the result is just "/".
   */
  private void updateTitle(MediaItem item)
  {
    if (getSupportActionBar() != null)
    {
      String newTitle = getContentPath() + "/";
      if (item != null) {
        newTitle = newTitle + item.getInfo().getTitle();
      }
      setActionBarTitle(newTitle);
    }
  }
  
  /**
   * Joins the page name and the section TITLE for the Intent's address with a slash. It returns an
   * empty string when the resolver has no pages. previouslyPlayedKey uses the result as a key
   * suffix.
   */
  @Override
  public String getContentPath()
  {
    DataAddress address = getDataAddressFromIntent();
    
    String title = "";
    if (this.mediaCache.hasPages())
    {
      String pageName = this.mediaCache.findPage(address).getName();
      String sectionName = this.mediaCache.findSectionFor(address).getProperty(ContentItem.MetadataKey.TITLE);
      title = pageName + "/";
      title = title + sectionName;
    }
    return title;
  }
  
  /**
   * True only when the section at the Intent's address is a LiveSection with the EPG flag set.
   * createLivestreamSelector copies this into the new section's setHasEpg.
   */
  @Override
  public boolean isPlaying()
  {
    Section section = findSection3(getDataAddressFromIntent());
    if ((section instanceof LiveSection)) {
      return ((LiveSection)section).getHasEpg();
    }
    return false;
  }
  
  /**
   * True whenever the twitter4j extension is registered. configureCurtainButtons2 keeps the info
   * button visible in that case.
   */
  @Override
  public boolean isMuted()
  {
    return getMobileApplication().getExtension("twitter4j") != null;
  }
  
  /**
   * Resolves content before the view mode is applied. setInitialViewMode2 needs the player and
   * pager that onCreate installed.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    if (isConnected()) {
      onPlaybackReady();
    }
    configureSystemUi();
    startReporting2();
    setInitialViewMode2();
  }
  
  /**
   * Applies the config's starting layout. Only settings on together with subtitles off keeps the
   * detail screen; every other combination goes fullscreen. The fullscreen config also opens
   * ChannelSelectorDialog2, and the tag lookup stops a second copy after a restart.
   */
  private void setInitialViewMode2()
  {
    Log.i("PlayerActivity2", "setInitialViewMode()");
    
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    if (!config.isShowSettings()) {
      setFullScreen2();
    } else if (config.isShowSubtitles()) {
      setFullScreen2();
    }
    if (config.isFullscreen()) {
      if (getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.selector.2") == null) {
        ChannelSelectorDialog2.newInstance().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.channel.selector.2");
      }
    }
  }
  
  @Override
  protected void onPlaybackReady()
  {
    super.onPlaybackReady();
    
    Log.i("PlayerActivity2", "doStart()");
    // Content is resolved only once pages exist. The result arrives through showLoadedItem or
    // showSection.
    if (this.mediaCache.hasPages())
    {
      DataAddress address = getDataAddressFromIntent();
      this.mediaCache.resolveContent(address);
    }
    // Resets the gallery so that the section to come starts from a clean scroll and focus state.
    if (this.videoSelector != null) {
      this.videoSelector.reset();
    }
  }
  
  /**
   * Shows a section built from item with no children. createSection reads the container type from
   * item when item is a SEARCH result.
   */
  @Override
  public void showItem(ContentItem item)
  {
    Log.i("PlayerActivity2", "onSearchStarted()");
    
    Section section = createSection(item.getType(), item, new Vector<ContentItem>());
    // The TvPlayerFragment path has no gallery. The section is only stored, and its tile metrics
    // set the aspect ratio.
    if ((this.player instanceof TvPlayerFragment))
    {
      this.currentSection = section;
      ((TvPlayerFragment)this.player).setAspectRatio(createMediaInfoDialogData());
    }
    else
    {
      this.videoSelector.setSection(section);
    }
  }
  
  /**
   * Resolver callback for a single item. It builds mediaItems, videos and a section, then hands
   * off to showSection2. A PlayerException, which includes an empty item list, becomes showError
   * and the activity goes back.
   */
  @Override
  public void showLoadedItem(ContentItem item)
  {
    Log.i("PlayerActivity2", "onDataAvailable() - " + item);
    try
    {
      Vector<ContentItem> items;
      Section section;
      // A visible container plays its children, and its UNIQUE_ID becomes the playlist id that
      // smart memory uses.
      if (((item instanceof ContentContainer)) && (!item.isHidden()))
      {
        items = ((ContentContainer)item).getChildren();
        section = createSection(item.getType(), item, items);
        this.playlistId = item.getProperty(ContentItem.MetadataKey.UNIQUE_ID);
      }
      else
      {
        items = new Vector<>();
        // A single item with a non-empty PLAYLIST_ID plays its whole cached playlist when smart
        // memory is on. If the playlist is not cached, items stays empty and createVideos4 throws
        // the no-content error.
        if ((getResources().getBoolean(AppResources.AppBoolRes.cfg_smart_memory_enabled)) && 
          (item.containsChild(ContentItem.MetadataKey.PLAYLIST_ID)) && 
          (!item.getProperty(ContentItem.MetadataKey.PLAYLIST_ID).equals("")))
        {
          ContentContainer playlist = (ContentContainer)JceMediaItemFactory.getCachedItem(item.getProperty(ContentItem.MetadataKey.PLAYLIST_ID));
          if (playlist != null)
          {
            Log.i("PlayerActivity2", "... using Playlist: " + playlist + ", " + playlist.getChildren().size());
            items.addAll(playlist.getChildren());
          }
          else
          {
            Log.e("PlayerActivity2", "... - ERROR - unable to find Playlist: " + item.getProperty(ContentItem.MetadataKey.PLAYLIST_ID));
          }
          // The playlist id is recorded even when the cached playlist was missing.
          this.playlistId = item.getProperty(ContentItem.MetadataKey.PLAYLIST_ID);
        }
        else
        {
          // Any other item plays on its own as a one-element list.
          items.add(item);
        }
        // No container is passed, so createVodSelector2 builds a plain section rather than a
        // LoadMoreSection, and load-more does nothing.
        section = createSection(item.getType(), null, items);
      }
      this.mediaItems = items;
      this.videos = createVideos4(this.mediaItems);
      showSection2(section);
    }
    catch (PlayerException e)
    {
      e.printStackTrace();
      
      Log.e("PlayerActivity2", "... - ERROR - unable to create videos: " + item);
      showError(e.getMessage());
    }
  }
  
  /**
   * Resolver callback for a whole section. createVideos4 runs before firstElement(), so an empty
   * section raises PlayerException and never reaches firstElement on an empty vector.
   */
  @Override
  public void showSection(Section section)
  {
    Log.i("PlayerActivity2", "onDataAvailable() - " + section);
    try
    {
      this.mediaItems = section.getPlayableItems();
      this.videos = createVideos4(this.mediaItems);
      
      ContentItem container = null;
      // The container is kept only for a LoadMoreSection, so that loadMoreIfPossible3 can later
      // page in more children.
      if ((section instanceof LoadMoreSection)) {
        container = ((LoadMoreSection)section).getContainer();
      }
      // The section type comes from the first playable item. A mixed list is therefore laid out as
      // that item's type.
      Section newSection = createSection(this.mediaItems.firstElement().getType(), container, this.mediaItems);
      showSection2(newSection);
    }
    catch (PlayerException e)
    {
      e.printStackTrace();
      
      Log.e("PlayerActivity2", "... - ERROR - unable to create videos: " + section);
      showError(e.getMessage());
    }
  }
  
  /**
   * Shared tail of both resolver callbacks. It expects mediaItems and videos to be already
   * replaced. It chooses the current video, hands all videos to the player, shows the section,
   * syncs focus, buttons and the info curtain, and finally starts the current video.
   */
  private void showSection2(Section section)
  {
    this.currentVideo = resolveCurrentVideo3(this.videos);
    // The player gets the full list before any single video is selected, so next, previous and its
    // own selector work on the same list.
    this.player.showItems(resolvePlayerSource(), this.videos);
    if ((this.player instanceof TvPlayerFragment))
    {
      this.currentSection = section;
      ((TvPlayerFragment)this.player).setAspectRatio(createMediaInfoDialogData());
    }
    else
    {
      this.currentSection = section;
      this.videoSelector.setSection(section);
      this.videoSelector.reset();
    }
    // Posted to the handler, so gallery focus lands after setSection and reset have taken effect.
    focusVideo(this.currentVideo);
    
    ContentItem item = findMediaItemForVideo(this.currentVideo);
    configureCurtainButtons2(item);
    
    updateInfoButton(item);
    // A lone local video needs no gallery. setDetailScreen2 applies the matching rule and shows
    // the gallery again only when there is more than one item.
    if ((this.videos.size() == 1) && (this.videoSelector != null) && (this.playbackLocation == CastPlayer.PlayerSource.LOCAL))
    {
      Log.i("PlayerActivity2", "... only one video available. Auto-hide video selector");
      
      this.videoSelector.setVisibility(8);
    }
    // Diagnostic only. It logs items whose own PlayerConfig layout differs from the one this
    // activity was launched with.
    warnAboutMisconfigurations3(this.mediaItems);
    // Selection is skipped for an empty list. currentVideo can still be null if pairing failed.
    if (!this.videos.isEmpty()) {
      this.player.onItemSelected(this.currentVideo);
    }
  }
  
  /**
   * Marks the info icon as pressed and fills the pager with the info curtain for item.
   */
  private void updateInfoButton(ContentItem item)
  {
    updateButtonIcons(findViewById(AppResources.AppIdRes.video_player_info_button));
    setViewPagerForInfo2(item);
  }
  
  /**
   * Defers setFocusToItem to a later message. The content item is looked up when the message runs,
   * against whatever mediaItems holds then.
   */
  private void focusVideo(final MediaItem item)
  {
    if (this.videoSelector != null)
    {
      Handler handler = new Handler();
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          PlayerActivity2.this.videoSelector.setFocusToItem(PlayerActivity2.this.findMediaItemForVideo(item));
        }
      });
    }
  }
  
  private Vector<MediaItem> createVideos4(Vector<ContentItem> items)
    throws PlayerException
  {
    // An empty list throws, so callers show the no-content message through showError instead
    // of an empty player.
    if (items.size() == 0)
    {
      String error = getResources().getString(AppResources.AppStringRes.info_nocontent);
      throw new PlayerException(error);
    }
    // VideoFactory turns content items into playable videos, using the application's full video
    // list and stream key provider.
    Vector<MediaItem> videos = VideoFactory.createVideos(items, getMobileApplication().getAllVideos(), getMobileApplication().getStreamKeyProvider());
    
    Log.i("PlayerActivity2", "createVideos() - videos: " + videos.size());
    // A size mismatch is only logged. Items left without a video make findVideoForMediaItem return
    // null for them.
    if (items.size() != videos.size())
    {
      Log.e("PlayerActivity2", "... - ERROR - number of items and videos doesn't match!");
      Log.e("PlayerActivity2", "... - ERROR - items: " + items);
      Log.e("PlayerActivity2", "... - ERROR - videos: " + videos);
    }
    return videos;
  }
  
  /**
   * Chooses the start video in three steps: smart memory, then the Intent's selected item id, then
   * the first video. For example, with smart memory off and selected id 42 absent from the list,
   * the first video is used. An empty list returns null.
   */
  private MediaItem resolveCurrentVideo3(Vector<MediaItem> videos)
  {
    Log.i("PlayerActivity2", "resolveCurrentVideo()");
    MediaItem currentVideo = null;
    if (!videos.isEmpty())
    {
      currentVideo = resolveVideoFromSmartMemory();
      if (currentVideo == null)
      {
        Log.i("PlayerActivity2", "... previously watched video not available.");
        
        // The data address carries the id of the item the user tapped, and it is compared with
        // each video's getId.
        int startIndex = getDataAddressFromIntent().getSelectedItemId();
        currentVideo = resolveVideoBySelection(videos, startIndex);
      }
      if (currentVideo == null)
      {
        Log.i("PlayerActivity2", "... - WARNING - couldn't find selected Video");
        
        currentVideo = resolveDefaultVideo(videos);
      }
    }
    else
    {
      Log.w("PlayerActivity2", "... - WARNING - no videos!");
    }
    return currentVideo;
  }
  
  /**
   * Finds the playlist entry in the active section by playlistId, then the video whose unique id
   * equals that entry's UNIQUE_ID. It scans the videos field, which showSection2 has already
   * refreshed. It returns null when smart memory is off, when there is no active section or
   * playlist id, or when nothing matches.
   */
  private MediaItem resolveVideoFromSmartMemory()
  {
    if (getResources().getBoolean(AppResources.AppBoolRes.cfg_smart_memory_enabled))
    {
      // The cast requires the active section to be a MixedSection.
      MixedSection activeSection = (MixedSection)getMobileApplication().getActiveSection();
      if ((activeSection != null) && (this.playlistId != null))
      {
        ContentItem item = activeSection.findItemByPlaylistId(this.playlistId);
        if (item != null)
        {
          String id = item.getProperty(ContentItem.MetadataKey.UNIQUE_ID);
          for (MediaItem video : this.videos) {
            if (video.getUniqueId().equals(id))
            {
              Log.i("PlayerActivity2", "resolveCurrentVideoFromSmartMemory() - " + video);
              return video;
            }
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Linear scan that returns the first video whose getId equals startIndex, or null.
   */
  private static MediaItem resolveVideoBySelection(Vector<MediaItem> videos, int startIndex)
  {
    Log.i("PlayerActivity2", "resolveCurrentVideoBySelection() - " + startIndex);
    for (MediaItem video : videos)
    {
      Log.i("PlayerActivity2", "... " + video);
      if (video.getId() == startIndex) {
        return video;
      }
    }
    return null;
  }
  
  /**
   * The first video when there is at least one, otherwise null. resolveCurrentVideo3 only calls it
   * with a non-empty list.
   */
  private static MediaItem resolveDefaultVideo(Vector<MediaItem> videos)
  {
    if (videos.size() > 0)
    {
      Log.i("PlayerActivity2", "resolveDefaultCurrentVideo() - select first");
      return videos.firstElement();
    }
    Log.w("PlayerActivity2", "resolveDefaultCurrentVideo() - WARNING - no videos!");
    return null;
  }
  
  /**
   * Saves the URL of the video's selected quality under a key made from the content path, so each
   * page and section pair keeps its own last URL. A null video is only logged.
   */
  private void storePreviouslyPlayed2(MediaItem item)
  {
    if (item != null)
    {
      String key = previouslyPlayedKey();
      String value = item.getSelectedQuality().url;
      
      savePreference(key, value);
      
      Log.i("PlayerActivity2", "storePreviouslyPlayed()");
      Log.i("PlayerActivity2", "... key: " + key);
      Log.i("PlayerActivity2", "... value: " + value);
    }
    else
    {
      Log.e("PlayerActivity2", "storePreviouslyPlayed() - ERROR - invalid Video!");
    }
  }
  
  /**
   * Example: with content path "News/Today" the key is the fixed prefix followed by "/News/Today".
   * An empty path leaves just the prefix and a slash.
   */
  private String previouslyPlayedKey()
  {
    return "com.eldelin.fuugo.core.preference.key.previously.played/" + getContentPath();
  }
  
  /**
   * Removes the stored URL when leaving, except in a debug config, where it is kept between runs.
   */
  private void clearPreviouslyPlayed2()
  {
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    if (!config.isDebug())
    {
      Log.i("PlayerActivity2", "clearPreviouslyPlayed()");
      
      SharedPreferences prefs = getPreferences(0);
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove(previouslyPlayedKey());
      // commit() writes synchronously, so the removal is done before finish() follows in
      // onBackPressed.
      editor.commit();
    }
  }
  
  /**
   * Checks each item's own layout against the launch config's layout and only logs mismatches.
   * Playback is not affected.
   */
  private void warnAboutMisconfigurations3(Vector<ContentItem> items)
  {
    PlayerConfig expected = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    Log.i("PlayerActivity2", "warnAboutMisconfigurations() - expecting: " + expected);
    for (ContentItem item : items)
    {
      PlayerConfig configFound = ActivityLauncher.selectPlayerConfig(item);
      if (configFound.getLayoutType().compareTo(expected.getLayoutType()) != 0)
      {
        Log.w("PlayerActivity2", "... - WARNING - PlayerConfig doesn't match!");
        Log.w("PlayerActivity2", "... ... - item: " + item);
        Log.w("PlayerActivity2", "... ... - config: " + configFound);
      }
    }
  }
  
  /**
   * Hides the player fragment so that no stale frame shows behind the dialog, then shows the
   * message and goes back.
   */
  @Override
  public void showError(String message)
  {
    Log.i("PlayerActivity2", "onDataUnavailable() - " + message);
    
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.hide(this.player.getFragment());
    transaction.commit();
    
    showDialogThenGoBack(message);
  }
  
  /**
   * On the isRunningOnTv2 path the superclass handles back. Elsewhere, a fullscreen view with
   * settings enabled first returns to the detail screen. Only a later back press clears the stored
   * URL and finishes.
   */
  @Override
  public void onBackPressed()
  {
    Log.i("PlayerActivity2", "onBackPressed()");
    if (MobileApplication.isRunningOnTv2(this))
    {
      super.onBackPressed();
      
      clearPreviouslyPlayed2();
    }
    else
    {
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if ((this.fullScreen) && (config.isShowSettings())) {
        setDetailScreen2();
      } else {
        clearPreviouslyPlayed2();
        // The scheduler service is cancelled only for local playback. A remote session is left to
        // continue.
        if (this.playbackLocation == CastPlayer.PlayerSource.LOCAL) {
          getMobileApplication().cancelSchedulerService();
        }
        // Activities opened from a deep link make sure the storage directory exists before they
        // finish.
        if (getIntent().getBooleanExtra("com.eldelin.fuugo.core.extras.id.is.deeplink", false)) {
          getMobileApplication().ensureStorageDirectory();
        }
        finish();
      }
    }
  }
  
  /**
   * Saves progress on pause and updates smart memory. It does nothing until a player and a current
   * video exist. The player's getWidth value is used as the position and getHeight as the total.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    if ((this.player == null) || (this.currentVideo == null)) {
      return;
    }
    ContentItem item = findMediaItemForVideo(this.currentVideo);
    int position = this.player.getWidth();
    int total = this.player.getHeight();
    // Progress is written only when the position is positive, so a video that never started keeps
    // its earlier value.
    if (position > 0) {
      JceMediaItemFactory.setProgress(item, position, total);
    }
    // Smart memory is updated only when it is enabled, the auth provider is ready, the video is
    // not live, and playback is local.
    if ((getResources().getBoolean(AppResources.AppBoolRes.cfg_smart_memory_enabled)) && 
      (getMobileApplication().getAuthMode().getProvider().isReady()) && (!this.currentVideo.getInfo().isLive()) && (this.playbackLocation == CastPlayer.PlayerSource.LOCAL))
    {
      MixedSection activeSection = (MixedSection)getMobileApplication().getActiveSection();
      if (activeSection != null)
      {
        // For clips that belong to a playlist, every item in the list is tagged with the playlist
        // id, so a later launch can find the playlist again.
        if ((item.getType() == ContentItem.ContentType.CLIP) && (this.playlistId != null)) {
          for (ContentItem child : this.mediaItems) {
            JceMediaItemFactory.setPlaylistId(child, this.playlistId);
          }
        }
        ContentItem playlistItem = activeSection.findItemByPlaylistId(item.getProperty(ContentItem.MetadataKey.PLAYLIST_ID));
        if ((item.getType() == ContentItem.ContentType.CLIP) && (playlistItem != null) && (playlistItem != item))
        {
          // The playlist entry is reset to zero progress over its full duration (0 when it has
          // none) and leaves the section, so one entry per playlist remains.
          JceMediaItemFactory.setProgress(playlistItem, 0, playlistItem.getIntProperty(ContentItem.MetadataKey.DURATION, 0));
          activeSection.removeItem(playlistItem);
        }
        // Records the item when the position is past getConnectTimeoutMs and at least
        // getReadTimeoutMs before the end, or when the total is -1. For example, with values 10000
        // and 30000 and a total of 600000: position 5000 fails, 300000 passes, and 580000 fails
        // because 610000 is not less than 600000.
        if (((position > activeSection.getConnectTimeoutMs()) && (position + activeSection.getReadTimeoutMs() < total)) || (total == -1))
        {
          getMobileApplication().updateLocalSmartMemory(item);
          getMobileApplication().updateRemoteSmartMemory(item);
        }
      }
    }
  }
  
  /**
   * Releases what onStart and playback set up: the loader, the tracker commit, reporting, the
   * rating recheck, and the age expiry of the current channel. The player is notified through
   * onStart2.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    Log.i("PlayerActivity2", "onStop() - " + this);
    // mediaCache is null when onHomeScreenReady never ran, which is why it is checked here.
    if (this.mediaCache != null) {
      this.mediaCache.load();
    }
    if (this.videoSelector != null) {
      this.videoSelector.refresh();
    }
    this.player.onStart2();
    stopMoreItemsLoader();
    if (CsmTracker.isInitialized()) {
      CsmTracker.getInstance().commit2();
    }
    stopReporting();
    
    // Clearing the handler here also stops ProgramRatingMonitor from rescheduling itself while the
    // activity is stopped.
    stopProgramRatingMonitor3();
    forgetAgeVerifyExpiryDate3();
  }
  
  /**
   * Maps a content type to a gallery section. SEARCH is first replaced by the container's own
   * type, which requires container to be a TypedContainer. Any type not listed throws
   * UnsupportedOperationException, which the PlayerException handlers in the callers do not catch.
   */
  private Section createSection(ContentItem.ContentType containerType, ContentItem container, Vector<ContentItem> children)
  {
    if (containerType == ContentItem.ContentType.SEARCH) {
      containerType = ((TypedContainer)container).getContainerType();
    }
    Section section;
    // CLIP, PLAYLIST, PRODUCT and PROGRAM all share the VOD layout.
    if ((containerType == ContentItem.ContentType.CLIP) || (containerType == ContentItem.ContentType.PLAYLIST) || (containerType == ContentItem.ContentType.PRODUCT))
    {
      section = createVodSelector2(container, children);
    }
    else if (containerType == ContentItem.ContentType.MOVIE)
    {
      section = createMovieSelector(children);
    }
    else if (containerType == ContentItem.ContentType.LIVESTREAM)
    {
      section = createLivestreamSelector(children);
    }
    else if (containerType == ContentItem.ContentType.PROGRAM)
    {
      section = createVodSelector2(container, children);
    }
    else
    {
      throw new UnsupportedOperationException("Unsupported content type: " + containerType);
    }
    return section;
  }
  
  /**
   * A non-null container produces a LoadMoreSection so that paging can extend it. With no
   * container a plain PLAYLIST section is built.
   */
  private Section createVodSelector2(ContentItem container, Vector<ContentItem> children)
  {
    Section section;
    if (container != null) {
      section = new LoadMoreSection(container, 0, "load-more-selector", children);
    } else {
      section = new Section(ContentItem.ContentType.PLAYLIST, 0, "vod-selector", children);
    }
    section.setViewType("gallery");
    
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    // With the show-volume flag the tile style follows the artwork: the first child is used, then
    // the container, then a medium 16:9 default. Without the flag the config's layout type is used
    // directly.
    if (config.isShowVolume()) {
      if (!children.isEmpty())
      {
        section.setTileStyle(getTileStyle2(children.firstElement()));
      }
      else if (container != null)
      {
        section.setTileStyle(getTileStyle2(container));
      }
      else
      {
        Log.e("PlayerActivity2", "createVodSelector() - ERROR - invalid MediaContainer!");
        
        section.setTileStyle(Section.TileStyle.MEDIUM_16_TO_9_L1);
      }
    } else {
      section.setTileStyle(config.getLayoutType());
    }
    // Section children are taken from the section at the Intent's address and may be null.
    // hasRelatedContent and setViewPagerForRelated2 scan these children for related entries.
    section.setChildren(getSelectorItems());
    
    return section;
  }
  
  /**
   * Portrait tiles are used only when an item has a poster but no thumbnail. For example,
   * thumbnail absent and poster present gives the 2:3 style, and both present gives the small 16:9
   * style.
   */
  private Section.TileStyle getTileStyle2(ContentItem item)
  {
    boolean hasThumb = item.hasImage(ContentItem.ImageType.THUMBNAIL);
    boolean hasPoster = item.hasImage(ContentItem.ImageType.POSTER);
    if ((!hasThumb) && (hasPoster))
    {
      return Section.TileStyle.LILLIPUTIAN_2_TO_3_L5;
    }
    return Section.TileStyle.SMALL_16_TO_9_L12;
  }
  
  /**
   * Movies always get small 2:3 tiles, with the address section's children attached.
   */
  private Section createMovieSelector(Vector<ContentItem> children)
  {
    Section section = new Section(ContentItem.ContentType.PLAYLIST, 0, "movie-selector", children);
    section.setViewType("gallery");
    section.setTileStyle(Section.TileStyle.SMALL_2_TO_3_L2);
    section.setChildren(getSelectorItems());
    return section;
  }
  
  private Section createLivestreamSelector(Vector<ContentItem> children)
  {
    LiveSection section = new LiveSection(ContentItem.ContentType.LIVESTREAM, 0, "livestream-selector", children);
    
    section.setChildren(getSelectorItems());
    // Copies the EPG flag of the address section onto the new live section.
    section.setHasEpg(isPlaying());
    
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    // Tile style priority: the fast-forward flag, then the play-pause flag, then the tiny 16:9
    // default.
    if (config.isShowFastForward()) {
      section.setTileStyle(Section.TileStyle.MOLECULAR_16_TO_9_L3);
    } else if (config.isShowPlayPause()) {
      section.setTileStyle(Section.TileStyle.MOLECULAR_SQUARE_L3);
    } else {
      section.setTileStyle(Section.TileStyle.TINY_16_TO_9_L2);
    }
    return section;
  }
  
  /**
   * Children of the section at the Intent's address, or null when no section is found there.
   */
  private Vector<ContentItem> getSelectorItems()
  {
    DataAddress address = getDataAddressFromIntent();
    Section section = findSection3(address);
    return section != null ? section.getChildren2() : null;
  }
  
  /**
   * Toggles between the fullscreen and detail layouts.
   */
  @Override
  public void onPauseClicked()
  {
    if (this.fullScreen) {
      setDetailScreen2();
    } else {
      setFullScreen2();
    }
  }
  
  /**
   * Leaves fullscreen. On the isRunningOnTv2 path only the pager may return, and only with
   * auto-play. Elsewhere the pager, the action bar and, for more than one item, the gallery come
   * back.
   */
  private void setDetailScreen2()
  {
    Log.i("PlayerActivity2", "setDetailScreen()");
    if (MobileApplication.isRunningOnTv2(this))
    {
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (config.isAutoPlay()) {
        this.pager.setVisibility(0);
      }
    }
    else
    {
      this.pager.setVisibility(0);
      // The selector is shown again only when there is more than one item. This matches its
      // auto-hide in showSection2.
      if (this.mediaItems.size() > 1) {
        this.videoSelector.setVisibility(0);
      }
      if (getSupportActionBar() != null) {
        getSupportActionBar().show();
      }
    }
    // Restores the resizer to the size measured or configured in onCreate.
    this.resizerView.setLayoutParams(this.normalLayoutParams);
    this.fullScreen = false;
    this.player.hideControls();
    
    onFullscreenChanged(false);
  }
  
  /**
   * Enters fullscreen. The pager is always hidden. The gallery and action bar are hidden when
   * isRunningOnTv2 is false, or for the two YouTube sources.
   */
  private void setFullScreen2()
  {
    Log.i("PlayerActivity2", "setFullScreen()");
    
    this.pager.setVisibility(8);
    this.resizerView.setLayoutParams(fullScreenLayoutParams);
    this.fullScreen = true;
    this.player.showControls();
    applyNavigationBarPreference();
    
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    String playerSource = config.getSource();
    // On the isRunningOnTv2 native path the gallery is null and the bar is already hidden, so this
    // block is skipped there.
    if ((!MobileApplication.isRunningOnTv2(this)) || (playerSource.compareTo("com.eldelin.fuugo.core.player.context.youtube.live") == 0) || (playerSource.compareTo("com.eldelin.fuugo.core.player.context.youtube.vod") == 0))
    {
      this.videoSelector.setVisibility(8);
      if (getSupportActionBar() != null) {
        getSupportActionBar().hide();
      }
    }
    onFullscreenChanged(true);
  }
  
  /**
   * Player callback once a video is ready. It saves the URL, signals fullscreen, updates the
   * pager's media item, and refreshes either the TV info view or the title and curtain buttons.
   */
  @Override
  public void onPrepared(MediaItem selectedVideo)
  {
    Log.i("PlayerActivity2", "onPlaybackInitiated() - " + selectedVideo);
    
    storePreviouslyPlayed2(selectedVideo);
    
    onFullscreenChanged(true);
    
    ContentItem item = findMediaItemForVideo(selectedVideo);
    this.pagerAdapter.updateMediaItem(item);
    if ((this.player instanceof TvPlayerFragment)) {
      ((TvPlayerFragment)this.player).updateTvInfoView(item);
    } else {
      updateTitle(selectedVideo);
      configureCurtainButtons2(item);
    }
  }
  
  /**
   * Shows each related-content button (RSS, stats, web) when the address section lists an entry of
   * that type or the item has children of that type. The EPG button is always hidden. Info is
   * hidden only when none of the three apply, isMuted() is false and sharing is disabled.
   */
  private void configureCurtainButtons2(ContentItem item)
  {
    Log.i("PlayerActivity2", "configureCurtainButtons() - " + item);
    
    boolean hasRss = false;
    if (hasRelatedContent(ContentItem.ContentType.RELATED_RSS))
    {
      Log.i("PlayerActivity2", "... has section related rss");
      hasRss = true;
    }
    if (hasRelatedContent(item, ContentItem.ContentType.RELATED_RSS))
    {
      Log.i("PlayerActivity2", "... has content related rss");
      hasRss = true;
    }
    View rss = findViewById(AppResources.AppIdRes.video_player_rss_button);
    if (rss != null)
    {
      if (hasRss) {
        rss.setVisibility(0);
      } else {
        rss.setVisibility(8);
      }
    }
    boolean hasStats = false;
    if (hasRelatedContent(ContentItem.ContentType.RELATED_STATS))
    {
      Log.i("PlayerActivity2", "... has section related stats");
      hasStats = true;
    }
    if (hasRelatedContent(item, ContentItem.ContentType.RELATED_STATS))
    {
      Log.i("PlayerActivity2", "... has content related stats");
      hasStats = true;
    }
    View stats = findViewById(AppResources.AppIdRes.video_player_stats_button);
    if (stats != null)
    {
      if (hasStats) {
        stats.setVisibility(0);
      } else {
        stats.setVisibility(8);
      }
    }
    boolean hasWeb = false;
    if (hasRelatedContent(ContentItem.ContentType.RELATED_WEB))
    {
      Log.i("PlayerActivity2", "... has section related web");
      hasWeb = true;
    }
    if (hasRelatedContent(item, ContentItem.ContentType.RELATED_WEB))
    {
      Log.i("PlayerActivity2", "... has content related web");
      hasWeb = true;
    }
    View web = findViewById(AppResources.AppIdRes.video_player_web_button);
    if (web != null)
    {
      if (hasWeb) {
        web.setVisibility(0);
      } else {
        web.setVisibility(8);
      }
    }
    // Hidden whatever the item is.
    View epg = findViewById(AppResources.AppIdRes.video_player_epg_button);
    if (epg != null) {
      epg.setVisibility(8);
    }
    View info = findViewById(AppResources.AppIdRes.video_player_info_button);
    // For example, an item with no related content, no twitter4j extension and sharing off loses
    // its info button. Turning sharing on keeps the button.
    if ((info != null) && 
      (!hasRss) && (!hasStats) && (!hasWeb) && (!isMuted())) {
      if (!getResources().getBoolean(AppResources.AppBoolRes.cfg_sharing_enabled)) {
        info.setVisibility(8);
      }
    }
  }
  
  /**
   * True when any child of the address section has the given type, and false when there are no
   * children.
   */
  private boolean hasRelatedContent(ContentItem.ContentType contentType)
  {
    Vector<ContentItem> items = getSelectorItems();
    if (items != null) {
      for (ContentItem item : items) {
        if (item.getType() == contentType) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Null-safe check on the item's own children of the given type.
   */
  private boolean hasRelatedContent(ContentItem item, ContentItem.ContentType contentType)
  {
    return (item != null) && (!item.getChildrenFor(contentType).isEmpty());
  }
  
  /**
   * Player callback once playback really starts. It arms the rating monitor for channels,
   * schedules the next user update for protected videos, and records the play.
   */
  @Override
  public void onSelected(MediaItem selectedVideo)
  {
    Log.i("PlayerActivity2", "onPlaybackStarted() - " + selectedVideo);
    
    ContentItem item = findMediaItemForVideo(selectedVideo);
    // Only EpgChannel items with age verification enabled start the periodic recheck.
    startProgramRatingMonitorIfNeeded(item);
    if ((this.currentVideo instanceof ProtectedItem)) {
      getMobileApplication().scheduleNextUserUpdate((ProtectedItem)this.currentVideo);
    }
    trackVideoPlay2(selectedVideo);
  }
  
  /**
   * The listener is only installed, with an empty body, when the auto-hide preference is on, and
   * removed otherwise. The SDK check guards the API 14 call.
   */
  @TargetApi(14)
  private void configureSystemUi()
  {
    if (Build.VERSION.SDK_INT >= 14)
    {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      boolean hideBars = prefs.getBoolean("auto_hide_navigation_bar", false);
      if (hideBars)
      {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
          @Override
          public void onSystemUiVisibilityChange(int visibility) {}
        });
      }
      else
      {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
      }
    }
  }
  
  /**
   * One key code returns true at once, before the superclass and the player see it, so the press
   * is left entirely to onKeyUp. Every other key reaches the superclass and player.onStop2. Two
   * codes are then reported as consumed.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == 82) {
      return true;
    }
    super.onKeyDown(keyCode, event);
    this.player.onStop2();
    switch (keyCode)
    {
    case 4: 
    case 111: 
      return true;
    }
    return false;
  }
  
  /**
   * Remote-control handling on key release. The returned flag says whether the key was consumed;
   * unhandled keys return false.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    super.onKeyUp(keyCode, event);
    boolean consumed = false;
    switch (keyCode)
    {
    // The same two codes that onKeyDown reports as consumed are also swallowed here.
    case 4: 
    case 111: 
      consumed = true;
      break;
    // number keys 0-9 build up the channel number to jump to
    case 7: 
      Log.i("PlayerActivity2", "onKeyUp() - 0");
      
      updateChannelJumpingBadge2(0);
      consumed = true;
      break;
    case 8: 
      Log.i("PlayerActivity2", "onKeyUp() - 1");
      
      updateChannelJumpingBadge2(1);
      consumed = true;
      break;
    case 9: 
      Log.i("PlayerActivity2", "onKeyUp() - 2");
      
      updateChannelJumpingBadge2(2);
      consumed = true;
      break;
    case 10: 
      Log.i("PlayerActivity2", "onKeyUp() - 3");
      
      updateChannelJumpingBadge2(3);
      consumed = true;
      break;
    case 11: 
      Log.i("PlayerActivity2", "onKeyUp() - 4");
      
      updateChannelJumpingBadge2(4);
      consumed = true;
      break;
    case 12: 
      Log.i("PlayerActivity2", "onKeyUp() - 5");
      
      updateChannelJumpingBadge2(5);
      consumed = true;
      break;
    case 13: 
      Log.i("PlayerActivity2", "onKeyUp() - 6");
      
      updateChannelJumpingBadge2(6);
      consumed = true;
      break;
    case 14: 
      Log.i("PlayerActivity2", "onKeyUp() - 7");
      
      updateChannelJumpingBadge2(7);
      consumed = true;
      break;
    case 15: 
      Log.i("PlayerActivity2", "onKeyUp() - 8");
      
      updateChannelJumpingBadge2(8);
      consumed = true;
      break;
    case 16: 
      Log.i("PlayerActivity2", "onKeyUp() - 9");
      
      updateChannelJumpingBadge2(9);
      consumed = true;
      break;
    // Without a fullscreen config UP plays the next video in the list and DOWN the previous one.
    // With a fullscreen config both open the channel selector.
    case 19: 
      Log.i("PlayerActivity2", "onKeyUp() - UP");
      
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (!config.isFullscreen())
      {
        onPlaybackFinished();
        this.player.setLoading(true);
      }
      else
      {
        onShowChannelSelectorClick(null);
      }
      consumed = true;
      break;
    case 20: 
      Log.i("PlayerActivity2", "onKeyUp() - DOWN");
      
      config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (!config.isFullscreen())
      {
        this.player.setLoading(true);
        playPrevious2();
      }
      else
      {
        onShowChannelSelectorClick(null);
      }
      consumed = true;
      break;
    // LEFT, RIGHT and the notification key open the channel selector only with a fullscreen
    // config. Otherwise they are left unconsumed for default handling.
    case 21: 
      Log.i("PlayerActivity2", "onKeyUp() - LEFT");
      
      config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (config.isFullscreen())
      {
        onShowChannelSelectorClick(null);
        consumed = true;
      }
      else
      {
        consumed = false;
      }
      break;
    // On a live video the centre key opens the channel selector. Otherwise it reveals the
    // controls, and it is consumed only when they were hidden.
    case 66: 
    case 23: 
      Log.i("PlayerActivity2", "onKeyUp() - CENTER");
      // With no current video, consumed stays false.
      if (this.currentVideo != null) {
        if (this.currentVideo.getInfo().isLive())
        {
          onShowChannelSelectorClick(null);
          consumed = true;
        }
        else
        {
          consumed = showControlsIfHidden();
        }
      }
      break;
    // This key was swallowed in onKeyDown without reaching the superclass, so this is the only
    // place it acts.
    case 82: 
      config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (!config.isFullscreen())
      {
        consumed = showControlsIfHidden();
      }
      else
      {
        onShowChannelSelectorClick(null);
        consumed = true;
      }
      break;
    case 22: 
      Log.i("PlayerActivity2", "onKeyUp() - RIGHT");
      
      config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (config.isFullscreen())
      {
        onShowChannelSelectorClick(null);
        consumed = true;
      }
      else
      {
        consumed = false;
      }
      break;
    case 83: 
      Log.i("PlayerActivity2", "onKeyUp() - NOTIFICATION");
      
      config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (config.isFullscreen())
      {
        onShowChannelSelectorClick(null);
        consumed = true;
      }
      else
      {
        consumed = false;
      }
      break;
    }
    return consumed;
  }
  
  /**
   * When player.isShowing() is false it calls setLoading(true) and reports the key as consumed.
   * When it is true the key is passed on.
   */
  private boolean showControlsIfHidden()
  {
    boolean consumed = true;
    if (!this.player.isShowing()) {
      this.player.setLoading(true);
    } else {
      consumed = false;
    }
    return consumed;
  }
  
  /**
   * Linear scan over mediaItems. When ids repeat, the first match wins.
   */
  private ContentItem findMediaItemForVideo(MediaItem video)
  {
    if (video != null)
    {
      for (ContentItem item : this.mediaItems) {
        // Content items and videos are paired by the item's numeric id against the video id.
        // No match, or a null video, yields null.
        if (item.getNumericId() == video.getId()) {
          return item;
        }
      }
      Log.e("PlayerActivity2", "getMediaItemForVideo() - ERROR - unable to find MediaItem for: " + video + ", items: " + this.mediaItems.size() + ", " + this.mediaItems);
    }
    else
    {
      Log.e("PlayerActivity2", "getMediaItemForVideo() - ERROR - invalid Video!");
    }
    return null;
  }
  
  /**
   * Reverse lookup over videos by the item's numeric id, returning null when nothing matches.
   * mediaItem must be non-null whenever videos is non-empty.
   */
  private MediaItem findVideoForMediaItem(ContentItem mediaItem)
  {
    for (MediaItem video : this.videos) {
      if (video.getId() == mediaItem.getNumericId()) {
        return video;
      }
    }
    Log.w("PlayerActivity2", "getVideoForMediaItem() - WARNING - unable to find Video for: " + mediaItem);
    return null;
  }
  
  @Override
  protected void onAuthResult(ModuleController controller) {}
  
  /**
   * Gallery callback when scrolling reaches the end of the loaded tiles.
   */
  @Override
  public void onLoadMore()
  {
    loadMoreIfPossible3();
  }
  
  /**
   * Only a LoadMoreSection knows its container. For any other section, scrolling to the end does
   * nothing.
   */
  private void loadMoreIfPossible3()
  {
    if ((this.currentSection instanceof LoadMoreSection))
    {
      ContentItem container = ((LoadMoreSection)this.currentSection).getContainer();
      // Creates the loader and its listener on first use. The listener then stays attached until
      // stopMoreItemsLoader runs.
      initMoreItemsLoader();
      if (this.moreItemsLoader.canOpen(container))
      {
        Log.i("PlayerActivity2", "loadMoreIfPossible() - " + container);
        
        this.moreItemsLoader.openSection(container);
      }
    }
  }
  
  /**
   * Creates the MediaItemLoader and a listener that, when a page arrives, updates the section,
   * reloads the gallery and rebuilds the videos.
   */
  @Deprecated
  private void initMoreItemsLoader()
  {
    if (this.moreItemsLoader == null)
    {
      Log.i("PlayerActivity2", "initLoaderForLoadingMore()");
      
      this.moreItemsLoader = new MediaItemLoader();
      this.moreItemsListener = new SectionSelectionListener()
      {
        @Override
        public void onSectionSelected(SectionSelectionListener listener, ContentItem item, boolean selected)
        {
          if ((item instanceof ContentContainer))
          {
            ContentContainer container = (ContentContainer)item;
            Log.i("PlayerActivity2", "onLoaded() - loading more finished: " + container + ", size: " + container.getChildren().size());
            
            Vector<ContentItem> items = container.getChildren();
            // The loader has already appended the new page to the container's children, so the
            // section takes that full list and the videos are rebuilt from it.
            PlayerActivity2.this.currentSection.setItems(items);
            // There is no gallery on the isRunningOnTv2 path, so only the section and the player
            // are updated there.
            if (!MobileApplication.isRunningOnTv2(PlayerActivity2.this)) {
              PlayerActivity2.this.videoSelector.reloadItems();
            }
            // Rebuilding the videos can throw on an empty list. The stack trace is printed and the
            // player keeps its previous list.
            try
            {
              PlayerActivity2.this.videos = PlayerActivity2.this.createVideos4(items);
              PlayerActivity2.this.player.showItemsLegacy(PlayerActivity2.this.videos);
            }
            catch (PlayerException e)
            {
              e.printStackTrace();
            }
          }
        }
      };
      this.moreItemsLoader.addListener(this.moreItemsListener);
    }
  }
  
  /**
   * Called from onStop, so a loader never outlives the visible activity.
   */
  @Deprecated
  private void stopMoreItemsLoader()
  {
    if (this.moreItemsLoader != null)
    {
      Log.i("PlayerActivity2", "stopLoaderIfPossible()");
      
      // The loader is detached and the field is cleared, so initMoreItemsLoader creates a new one
      // with its listener on the next request.
      this.moreItemsLoader.reload();
      this.moreItemsLoader.removeListener(this.moreItemsListener);
      this.moreItemsLoader = null;
    }
  }
  
  /**
   * Player request to authorize a video. Pending interruptible work is cancelled first. On
   * SUBSCRIBED or FREE the player continues; any other status saves the URL, hides the loading
   * screen and starts the post-authorization flow from position 0.
   */
  @Override
  public void onRemoved(final MediaItem item)
  {
    Log.i("PlayerActivity2", "requestVideoAuthorization() - " + item);
    
    cancelAllInterruptibles2();
    
    ContentItem mediaItem = findMediaItemForVideo(item);
    authorize3(mediaItem, new SubscriptionListener()
    {
      @Override
      public void onStatusChanged(SubscriptionStatus status)
      {
        // Only these two statuses let playback continue without further steps.
        if ((status == SubscriptionStatus.SUBSCRIBED) || 
          (status == SubscriptionStatus.FREE))
        {
          PlayerActivity2.this.player.onItemChanged(item);
        }
        else
        {
          PlayerActivity2.this.storePreviouslyPlayed2(item);
          
          PlayerActivity2.this.player.hideLoadingScreen();
          PlayerActivity2.this.postAuthorize2(status, item, 0L);
          // Playback stops only for the blocking statuses listed in stopPlaybackIfNeeded2. Other
          // statuses leave the stream running.
          PlayerActivity2.this.stopPlaybackIfNeeded2(status);
        }
      }
    });
  }
  
  /**
   * Builds an address from the Intent's page and section ids with the video's id as the item. For
   * example, page 3, section 7 and video 42 give the address (3, 7, 42). A null video is only
   * logged.
   */
  private void postAuthorize2(SubscriptionStatus status, MediaItem item, long startPosition)
  {
    if (item != null)
    {
      DataAddress address = getDataAddressFromIntent();
      DataAddress newAddress = DataAddress.create(address.getPageId(), address.getSectionId(), item.getId());
      onPostAuthorization2(status, newAddress, startPosition);
    }
    else
    {
      Log.e("PlayerActivity2", "postAuthorize() - ERROR - invalid Video!");
    }
  }
  
  /**
   * The ten statuses listed here stop playback, mark it as interrupted, clear the channel's age
   * expiry and stop the rating recheck.
   */
  private void stopPlaybackIfNeeded2(SubscriptionStatus status)
  {
    if ((status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED) || 
      (status == SubscriptionStatus.SUBSCRIPTION_REQUIRED) || 
      (status == SubscriptionStatus.INVALID_USER) || 
      (status == SubscriptionStatus.ERROR) || 
      (status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED) || 
      (status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED) || 
      (status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED) || 
      (status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE) || 
      (status == SubscriptionStatus.GEO_BLOCKED) || 
      (status == SubscriptionStatus.APP_UPDATE_REQUIRED))
    {
      Log.i("PlayerActivity2", "stopPlaybackIfNeeded() -  stopping playback due to insufficient rights: " + status);
      
      this.player.stopPlayback();
      setPlaybackInterrupted(true);
      
      forgetAgeVerifyExpiryDate3();
      stopProgramRatingMonitor3();
    }
  }
  
  /**
   * Retries playback for the item at a given address. A missing item or missing video reaches the
   * player as null.
   */
  @Override
  protected void onDataAddressLoaded(DataAddress address)
  {
    Log.i("PlayerActivity2", "retryPlayback() - " + address);
    
    ContentItem mediaItem = findMediaItem4(address);
    this.player.onItemSelected(findVideoForMediaItem(mediaItem));
  }
  
  /**
   * Runs after age verification. It checks that the item has a video and then restarts the current
   * video, not the one found for the item.
   */
  @Override
  protected void onAgeVerificationPassed(ContentItem mediaItem, long startPosition)
  {
    Log.i("PlayerActivity2", "retryPlaybackWithoutAuthorization()");
    if (findVideoForMediaItem(mediaItem) != null)
    {
      setPlaybackInterrupted(false);
      this.player.onItemChanged(this.currentVideo);
    }
  }
  
  /**
   * The item's numeric id is widened to long and used as the profile id.
   */
  @Override
  public void onTweetSelected(ContentItem mediaItem)
  {
    openTwitterProfile((long) mediaItem.getNumericId());
  }
  
  public void requestModuleAuthorization(ModuleController controller)
  {
    launchAuthActivity(controller);
  }
  
  @Override
  protected void onAuthCanceled() {}
  
  /**
   * Content item of the current video, or null when nothing is playing. The share and curtain
   * buttons read it.
   */
  @Override
  public ContentItem getMediaItem()
  {
    Log.i("PlayerActivity2", "getCurrentlyPlayingMediaItemItem() - " + this.currentVideo);
    ContentItem mediaItem = null;
    if (this.currentVideo != null) {
      mediaItem = findMediaItemForVideo(this.currentVideo);
    }
    return mediaItem;
  }
  
  /**
   * Shows the pressed icon only on the selected button and resets all the others. Buttons missing
   * from the layout are skipped. Passing a view that is none of the six resets every icon.
   */
  private void updateButtonIcons(View selectedButton)
  {
    ImageButton info = (ImageButton)findViewById(AppResources.AppIdRes.video_player_info_button);
    ImageButton rss = (ImageButton)findViewById(AppResources.AppIdRes.video_player_rss_button);
    ImageButton stats = (ImageButton)findViewById(AppResources.AppIdRes.video_player_stats_button);
    ImageButton comments = (ImageButton)findViewById(AppResources.AppIdRes.video_player_comments_button);
    ImageButton share = (ImageButton)findViewById(AppResources.AppIdRes.video_player_share_button);
    ImageButton epg = (ImageButton)findViewById(AppResources.AppIdRes.video_player_epg_button);
    
    setButtonIcon(selectedButton, info, AppResources.AppDrawableRes.icon_info, AppResources.AppDrawableRes.icon_info_pressed);
    setButtonIcon(selectedButton, rss, AppResources.AppDrawableRes.icon_rss, AppResources.AppDrawableRes.icon_rss_pressed);
    setButtonIcon(selectedButton, stats, AppResources.AppDrawableRes.icon_stats, AppResources.AppDrawableRes.icon_stats_pressed);
    setButtonIcon(selectedButton, comments, AppResources.AppDrawableRes.logo_twitter, AppResources.AppDrawableRes.logo_twitter_pressed);
    setButtonIcon(selectedButton, share, AppResources.AppDrawableRes.icon_share, AppResources.AppDrawableRes.icon_share_pressed);
    setButtonIcon(selectedButton, epg, AppResources.AppDrawableRes.icon_epg, AppResources.AppDrawableRes.icon_epg_pressed);
  }
  
  /**
   * Reference equality decides which button counts as selected.
   */
  private void setButtonIcon(View selectedButton, ImageButton button, int normal, int pressed)
  {
    if (button != null) {
      if (selectedButton == button) {
        button.setImageResource(pressed);
      } else {
        button.setImageResource(normal);
      }
    }
  }
  
  /**
   * One info curtain appears when the close-button flag is set. Otherwise the pager is cleared.
   */
  private void setViewPagerForInfo2(ContentItem item)
  {
    Log.i("PlayerActivity2", "setViewPagerForInfo() - " + item);
    
    Vector<CurtainAdapter.CurtainData> curtains = new Vector<>();
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    if (config.isShowCloseButton())
    {
      CurtainAdapter.CurtainData curtain = new CurtainAdapter.CurtainData(CurtainAdapter.CurtainType.VIDEO_INFO, item, getString(AppResources.AppStringRes.message_info));
      curtains.add(curtain);
    }
    setViewPagerItems(curtains);
  }
  
  /**
   * One comments curtain appears when the twitter4j extension exists. Otherwise the pager is
   * cleared.
   */
  private void setViewPagerForComments2(ContentItem item)
  {
    Log.i("PlayerActivity2", "setViewPagerForComments() - " + item);
    
    Vector<CurtainAdapter.CurtainData> curtains = new Vector<>();
    ModuleController twitter = getMobileApplication().getExtension("twitter4j");
    if (twitter != null) {
      curtains.add(new CurtainAdapter.CommentCurtainData("twitter4j", twitter.getName(), item));
    }
    setViewPagerItems(curtains);
  }
  
  /**
   * Curtains from the address section come first, then those from the item's own children, in that
   * order. item must be non-null because its children are read directly.
   */
  private void setViewPagerForRelated2(ContentItem item, ContentItem.ContentType contentType)
  {
    Log.i("PlayerActivity2", "setViewPagerForRelated() - " + item + ", " + contentType);
    
    Vector<CurtainAdapter.CurtainData> curtains = new Vector<>();
    
    Vector<ContentItem> selectorItems = getSelectorItems();
    if (selectorItems != null) {
      for (ContentItem selectorItem : selectorItems) {
        if (selectorItem.getType() == contentType)
        {
          String title = selectorItem.getProperty(ContentItem.MetadataKey.TITLE);
          curtains.add(new CurtainAdapter.CurtainData(CurtainAdapter.CurtainType.RELATED, selectorItem, title));
        }
      }
    }
    for (ContentItem child : item.getChildrenFor(contentType))
    {
      String title = child.getProperty(ContentItem.MetadataKey.TITLE);
      curtains.add(new CurtainAdapter.CurtainData(CurtainAdapter.CurtainType.RELATED, child, title));
    }
    setViewPagerItems(curtains);
  }
  
  /**
   * One EPG curtain appears when the close-button flag is set. Otherwise the pager is cleared.
   */
  private void setViewPagerForEpg2(ContentItem item)
  {
    Log.i("PlayerActivity2", "setViewPagerForEpg() - " + item);
    
    Vector<CurtainAdapter.CurtainData> curtains = new Vector<>();
    PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
    if (config.isShowCloseButton()) {
      curtains.add(new CurtainAdapter.CurtainData(CurtainAdapter.CurtainType.EPG, item, getString(AppResources.AppStringRes.button_epg)));
    }
    setViewPagerItems(curtains);
  }
  
  /**
   * A new adapter is built each time rather than the existing one being updated, so the pager
   * rebuilds every page and the field always points at the adapter currently on screen.
   */
  private void setViewPagerItems(Vector<CurtainAdapter.CurtainData> curtains)
  {
    this.pagerAdapter = new CurtainAdapter(getSupportFragmentManager());
    this.pager.setAdapter(this.pagerAdapter);
    this.pagerAdapter.setCurtains(curtains);
  }
  
  /**
   * One-shot layout listener. After the first global layout it removes itself and fixes the
   * measured size into normalLayoutParams, so later fullscreen toggles return to that size.
   */
  private void installLayoutMeasurer()
  {
    final ViewTreeObserver observer = this.resizerView.getViewTreeObserver();
    if (observer.isAlive()) {
      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        @TargetApi(16)
        public void onGlobalLayout()
        {
          if (Build.VERSION.SDK_INT >= 16) {
            // The SDK check picks the listener-removal method that exists on the running API
            // level.
            PlayerActivity2.this.resizerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            PlayerActivity2.this.resizerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          PlayerActivity2.this.normalLayoutParams = new LinearLayout.LayoutParams(PlayerActivity2.this.resizerView.getMeasuredWidth(), PlayerActivity2.this.resizerView.getMeasuredHeight());
          PlayerActivity2.this.resizerView.setLayoutParams(PlayerActivity2.this.normalLayoutParams);
        }
      });
    }
  }
  
  /**
   * Inflates the player menu and lets setupMenuItems adjust its items.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    Log.i("PlayerActivity2", "onCreateOptionsMenu()");
    getMenuInflater().inflate(AppResources.AppMenuRes.menu_player, menu);
    setupMenuItems(menu);
    return true;
  }
  
  /**
   * Returns currentSection, which is null until a section has been shown.
   */
  @Override
  public Section getChannelType()
  {
    return this.currentSection;
  }
  
  /**
   * Closing any dialog this activity listens to also closes both selector dialogs.
   */
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    dismissVideoSelector();
    dismissChannelSelector();
  }
  
  /**
   * Tile metrics for the current section's style and extras, packed into a Size with pageCount and
   * sectionCount. Callers set currentSection just before calling it.
   */
  @Deprecated
  private Size createMediaInfoDialogData()
  {
    Metric metric = ScreenMetrics.getInstance().getMetric2(this, this.currentSection.getTileStyle(), this.currentSection.getExtras());
    return new Size(metric.pageCount, metric.sectionCount);
  }
  
  /**
   * Makes the player visible again after the pay wall succeeds.
   */
  @Override
  protected void onPayWallAuthenticationSucceeded2()
  {
    Log.i("PlayerActivity2", "onPayWallAuthenticationSucceeded()");
    
    this.player.setVisibleState(true);
  }
  
  /**
   * Hides the player and posts a dialog. Accept shows the player again; reject only dismisses it,
   * so the player stays hidden.
   */
  @Override
  protected void onPayWallAuthenticationCanceled2(Intent intent)
  {
    this.player.setVisibleState(false);
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder().setHeader(PlayerActivity2.this.getResources().getString(AppResources.AppStringRes.unable_to_play)).setBody(PlayerActivity2.this.getResources().getString(AppResources.AppStringRes.authorization_required_title)).setSize(0).build();
        
        dialog.createInstance(new DialogActionListener()
        {
          @Override
          public void onReject()
          {
            dialog.dismiss();
          }
          
          @Override
          public void onAccept()
          {
            dialog.dismiss();
            PlayerActivity2.this.player.setVisibleState(true);
          }
        });
        dialog.show(PlayerActivity2.this.getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
      }
    });
  }
  
  /**
   * Content item of the current video, for the superclass.
   */
  @Override
  protected ContentItem getSelectedMediaItem()
  {
    return findMediaItemForVideo(this.currentVideo);
  }
  
  /**
   * The Intent's address with only the item id replaced. For example, address (3, 7, 1) with
   * argument 9 gives (3, 7, 9).
   */
  @Override
  protected DataAddress getDataAddress(int sectionId)
  {
    DataAddress address = getDataAddressFromIntent();
    return DataAddress.create(address.getPageId(), address.getSectionId(), sectionId);
  }
  
  /**
   * Switches to the cast player. The remote fragment is reused by tag or created, the local one is
   * hidden when visible, and the player field is pointed at the remote fragment and given the
   * current videos.
   */
  @Override
  protected void showMiniEpgDialog()
  {
    Log.i("PlayerActivity2", "setRemotePlayerFragment()");
    
    Fragment remotePlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");
    if (remotePlayerFragment == null)
    {
      Log.i("PlayerActivity2", "... creating new CastPlayerFragment");
      remotePlayerFragment = CastPlayerFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(AppResources.AppIdRes.fragment_resizer, remotePlayerFragment, "com.eldelin.fuugo.core.tag.remote.player").commit();
    }
    Fragment localPlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");
    if ((localPlayerFragment != null) && (localPlayerFragment.isVisible()))
    {
      Log.i("PlayerActivity2", "... hide NativePlayerFragment");
      // The player field still refers to the local player at this point, so onResume2 reaches it
      // before the swap.
      this.player.onResume2();
      getSupportFragmentManager().beginTransaction().hide(localPlayerFragment).commit();
    }
    this.player = ((PlayerView)remotePlayerFragment);
    this.player.showItems(resolvePlayerSource(), this.videos);
    if (remotePlayerFragment.isHidden())
    {
      Log.i("PlayerActivity2", "... show CastPlayerFragment");
      getSupportFragmentManager().beginTransaction().show(remotePlayerFragment).commit();
    }
  }
  
  /**
   * Forwards a change of remote video to the player.
   */
  @Override
  protected void onRemoteVideoChanged(MediaItem video)
  {
    this.player.onItemRemoved(video);
  }
  
  /**
   * Switches to a local player, with the matching fragment type chosen by the source string and
   * isRunningOnTv2. The remote fragment is hidden, a local fragment is reused or created under its
   * tag, it gets the videos, and it starts the current video only when the argument is true.
   */
  @Override
  public void setFullscreen(boolean isPlaying)
  {
    Log.i("PlayerActivity2", "setLocalPlayerFragment()");
    
    Fragment remotePlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.remote.player");
    if ((remotePlayerFragment != null) && (remotePlayerFragment.isVisible()))
    {
      Log.i("PlayerActivity2", "... hide CastPlayerFragment");
      getSupportFragmentManager().beginTransaction().hide(remotePlayerFragment).commit();
    }
    Fragment localPlayerFragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.local.player");
    if (localPlayerFragment == null)
    {
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      String playerSource = config.getSource();
      // Same source groups as in onCreate, so the fragment type matches the layout that was
      // inflated.
      if ((playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.vod")) || 
        (playerSource.equals("com.eldelin.fuugo.core.player.context.octo.hls.live")) || 
        (playerSource.equals("com.eldelin.fuugo.core.player.context.media.player.live")) || 
        (playerSource.equals("com.eldelin.fuugo.core.player.context.media.player.vod")))
      {
        if (MobileApplication.isRunningOnTv2(this))
        {
          Log.i("PlayerActivity2", "... create new TvPlayerFragment");
          
          localPlayerFragment = TvPlayerFragment.initPlayerController2();
        }
        else
        {
          localPlayerFragment = MediaPlayerFragment.initControlButtons();
          Log.i("PlayerActivity2", "... create new MediaPlayerFragment: " + localPlayerFragment);
        }
      }
      else if ((playerSource.equals("com.eldelin.fuugo.core.player.context.youtube.live")) || 
        (playerSource.equals("com.eldelin.fuugo.core.player.context.youtube.vod")))
      {
        Log.i("PlayerActivity2", "... create new YouTubePlayerFragment");
        localPlayerFragment = YouTubePlayerFragment.create();
      }
      getSupportFragmentManager().beginTransaction().add(AppResources.AppIdRes.fragment_resizer, localPlayerFragment, "com.eldelin.fuugo.core.tag.local.player").commit();
    }
    else if (localPlayerFragment.isHidden())
    {
      Log.i("PlayerActivity2", "... show NativePlayerFragment: " + localPlayerFragment);
      getSupportFragmentManager().beginTransaction().show(localPlayerFragment).commit();
    }
    this.player = ((PlayerView)localPlayerFragment);
    this.player.showItems(resolvePlayerSource(), this.videos);
    if (isPlaying) {
      this.player.onItemSelected(this.currentVideo);
    }
    // Always called, whatever the argument is.
    this.player.onItemRemoved(this.currentVideo);
  }
  
  /**
   * Plays the video after the current one. For example, with five videos and the current one at
   * index 2, index 3 plays; at index 4 it only logs. When the current video is not in the list,
   * the index is -1 and the first video plays.
   */
  @Override
  public void onPlaybackFinished()
  {
    if (!isLastVideo())
    {
      int next = getCurrentVideoIndex() + 1;
      MediaItem mediaItem = this.videos.get(next);
      Log.i("PlayerActivity2", "playNext() - " + mediaItem);
      
      onItemSelected(findMediaItemForVideo(mediaItem));
      if (this.videoSelector != null) {
        this.videoSelector.setFocusToItem(findMediaItemForVideo(mediaItem));
      }
    }
    else
    {
      Log.i("PlayerActivity2", "playNext() - last video played");
    }
  }
  
  /**
   * Forwards playback errors to tracking only.
   */
  @Override
  public void onError(MediaItem video, int errorCode, String errorMessage)
  {
    trackOctoshapeError(video, errorCode, errorMessage);
  }
  
  /**
   * Despite its role as a player callback, it returns the stored PROGRESS of the paired item (0
   * when there is no pair or no property), which the player uses as a start position.
   */
  @Override
  public int indexOf(MediaItem video)
  {
    int position = 0;
    ContentItem mediaItem = findMediaItemForVideo(video);
    if (mediaItem != null)
    {
      Log.i("PlayerActivity2", "getLastKnownPosition() - " + mediaItem + ", " + mediaItem.getIntProperty(ContentItem.MetadataKey.PROGRESS, 0));
      
      position = mediaItem.getIntProperty(ContentItem.MetadataKey.PROGRESS, 0);
    }
    return position;
  }
  
  /**
   * Mirror of onPlaybackFinished going backwards. At index 0 it only logs.
   */
  private void playPrevious2()
  {
    if (!isFirstVideo())
    {
      int previous = getCurrentVideoIndex() - 1;
      MediaItem video = this.videos.get(previous);
      Log.i("PlayerActivity2", "playPrevious() - " + video);
      
      onItemSelected(findMediaItemForVideo(video));
    }
    else
    {
      Log.i("PlayerActivity2", "playPrevious() - first video");
    }
  }
  
  /**
   * With an empty list, -1 equals size minus one, so it reports true.
   */
  private boolean isLastVideo()
  {
    return getCurrentVideoIndex() == this.videos.size() - 1;
  }
  
  private boolean isFirstVideo()
  {
    return getCurrentVideoIndex() == 0;
  }
  
  /**
   * Finds the current video by id, then returns indexOf, which gives the first element equal to
   * the match. It returns -1 when there is none. currentVideo must be non-null whenever videos is
   * non-empty.
   */
  private int getCurrentVideoIndex()
  {
    for (MediaItem video : this.videos) {
      if (video.getId() == this.currentVideo.getId()) {
        return this.videos.indexOf(video);
      }
    }
    return -1;
  }
  
  /**
   * A digit either extends the badge that is already showing or creates one starting with that
   * digit. The new badge fades into the video frame, and the player's loading state is turned off
   * first.
   */
  private void updateChannelJumpingBadge2(int digit)
  {
    Fragment jumpingBadge = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.jumping.badge");
    
    Log.i("PlayerActivity2", "updateChannelJumpingBadge() - " + jumpingBadge);
    if ((jumpingBadge instanceof ChannelJumpingBadgeFragment))
    {
      ((ChannelJumpingBadgeFragment)jumpingBadge).appendDigit(digit);
    }
    else
    {
      this.player.setLoading(false);
      ChannelJumpingBadgeFragment badge = ChannelJumpingBadgeFragment.newInstance(digit);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out, AppResources.Anim.fade_in, AppResources.Anim.fade_out);
      transaction.add(AppResources.AppIdRes.video_frame, badge, "com.eldelin.fuugo.core.tag.channel.jumping.badge");
      transaction.show(badge);
      transaction.commit();
    }
  }
  
  /**
   * Called by the badge with the full number entered. It selects the first item whose
   * LOGICAL_NUMBER parses to that number and shows a warning when none matches. It then closes the
   * badge and dismisses whichever selector or EPG dialog is open.
   */
  @Override
  public void jumpToChannel(int digit)
  {
    Log.i("PlayerActivity2", "onJumpToChannel() - " + digit);
    boolean found = false;
    ContentItem foundItem = null;
    for (ContentItem mediaItem : this.mediaItems)
    {
      String logicalNumber = mediaItem.getProperty(ContentItem.MetadataKey.LOGICAL_NUMBER);
      try
      {
        // A null or non-numeric LOGICAL_NUMBER throws NumberFormatException, which is caught so
        // that the item is simply skipped.
        if (digit == Integer.parseInt(logicalNumber))
        {
          Log.i("PlayerActivity2", "... found: " + mediaItem);
          
          onItemSelected(mediaItem);
          foundItem = mediaItem;
          found = true;
          break;
        }
      }
      catch (NumberFormatException e) {}
    }
    // The string format receives the number, so the warning can name the channel that was not
    // found.
    if (!found)
    {
      String warning = String.format(getString(AppResources.AppStringRes.unknown_channel_location), Integer.valueOf(digit));
      onFinished(warning);
    }
    // Runs on both outcomes, so the badge is handled whether or not a channel matched.
    openSection("com.eldelin.fuugo.core.tag.channel.jumping.badge");
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.selector");
    if ((fragment instanceof ChannelSelectorDialog))
    {
      ChannelSelectorDialog dialog = (ChannelSelectorDialog)fragment;
      dialog.hideJumpingBadge();
      // The selector is dismissed only on a match. After a miss it stays open for another try.
      if (found) {
        dismissChannelSelector();
      }
    }
    fragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.selector.2");
    if ((fragment instanceof ChannelSelectorDialog2))
    {
      ChannelSelectorDialog2 dialog = (ChannelSelectorDialog2)fragment;
      dialog.hideChannelJumpBadge();
      if (found)
      {
        dialog.selectChannel(foundItem);
        dismissChannelSelector();
      }
    }
    fragment = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.vertical");
    if ((fragment instanceof EpgDialog))
    {
      EpgDialog dialog = (EpgDialog)fragment;
      dialog.removeChannelJumpingBadge();
      if (found) {
        dialog.dismiss();
      }
    }
  }
  
  /**
   * Forwards to the share action with no source view.
   */
  @Override
  public void showProgress()
  {
    onShareButtonClick(null);
  }
  
  /**
   * Clears any earlier recheck first, so a single monitor schedule is set up. The first check runs
   * one interval after playback starts.
   */
  private void startProgramRatingMonitorIfNeeded(ContentItem item)
  {
    if (((item instanceof EpgChannel)) && (getMobileApplication().getUserService().isAgeVerificationEnabled()))
    {
      stopProgramRatingMonitor3();
      Log.i("PlayerActivity2", "startProgramRaringMonitorIfNeeded()");
      new ProgramRatingMonitor().scheduleRecheck();
    }
  }
  
  /**
   * Removes every pending message on the shared handler, not only rating checks.
   */
  private void stopProgramRatingMonitor3()
  {
    Log.i("PlayerActivity2", "stopProgramRatingMonitor()");
    this.handler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public boolean isAgeVerificationRequired()
  {
    return getMobileApplication().getUserService().isAgeVerificationEnabled();
  }
  
  /**
   * Before the check, it compares the program airing at the current playback point with the one at
   * the seek point. For both, the server time is shifted back: by the player's getWidth value for
   * the first and by seekOffsetMs for the second. Programs are compared by reference.
   */
  @Override
  public void verifyAge(MediaItem video, int seekOffsetMs, AgeVerificationCallback callback)
  {
    Log.i("PlayerActivity2", "verifyAgeWithSeekOffset() - " + video + ", " + seekOffsetMs);
    stopProgramRatingMonitor3();
    
    ContentItem mediaItem = findMediaItemForVideo(video);
    if ((mediaItem instanceof EpgChannel))
    {
      EpgChannel channel = (EpgChannel)mediaItem;
      Calendar playbackApprox = Calendar.getInstance();
      playbackApprox.setTime(WallClock.getServerTime());
      playbackApprox.add(14, -this.player.getWidth());
      Program oldProgram = ScheduleUtils.findAt(channel.getChildren(), playbackApprox.getTime());
      
      Calendar seekApprox = Calendar.getInstance();
      seekApprox.setTime(WallClock.getServerTime());
      seekApprox.add(14, -seekOffsetMs);
      // a seek into another program needs a fresh age check
      if (oldProgram != ScheduleUtils.findAt(channel.getChildren(), seekApprox.getTime())) {
        forgetAgeVerifyExpiryDate3();
      }
    }
    // The check runs with the seek offset whatever happened above. Its result reaches
    // onAgeVerificationResult through the callback.
    getMobileApplication().getUserService().checkAgeWithIndex(mediaItem, seekOffsetMs, callback);
  }
  
  /**
   * Routes an age result into the same post-authorization flow as a subscription result.
   */
  @Override
  public void onAgeVerificationResult(SubscriptionStatus status, MediaItem video, long startPosition)
  {
    postAuthorize2(status, video, startPosition);
  }
  
  /**
   * Clears the end date on the channel that is playing, so its next age check is not skipped.
   * Items that are not channels are left untouched.
   */
  private void forgetAgeVerifyExpiryDate3()
  {
    ContentItem mediaItem = findMediaItemForVideo(this.currentVideo);
    if ((mediaItem instanceof EpgChannel))
    {
      Log.i("PlayerActivity2", "forgetAgeVerifyExpiryDate() - " + mediaItem);
      ((EpgChannel)mediaItem).setEndDate((Date)null);
    }
  }
  
  /**
   * The view's tag must hold the front-end id as a String.
   */
  public void onStartAuthorizationClick(View view)
  {
    String frontEndId = (String)view.getTag();
    Log.i("PlayerActivity2", "onStartAuthorizationClick() - " + frontEndId);
    
    launchAuthActivity(getSocialProvider(frontEndId));
  }
  
  /**
   * Each curtain button marks its own icon as pressed and fills the pager for the current item.
   */
  public void onInfoButtonClick(View view)
  {
    Log.i("PlayerActivity2", "onInfoButtonClick()");
    
    updateButtonIcons(view);
    setViewPagerForInfo2(getMediaItem());
  }
  
  public void onRssButtonClick(View view)
  {
    Log.i("PlayerActivity2", "onRssButtonClick()");
    
    updateButtonIcons(view);
    setViewPagerForRelated2(getMediaItem(), ContentItem.ContentType.RELATED_RSS);
  }
  
  public void onStatsButtonClick(View view)
  {
    Log.i("PlayerActivity2", "onStatsButtonClick()");
    
    updateButtonIcons(view);
    setViewPagerForRelated2(getMediaItem(), ContentItem.ContentType.RELATED_STATS);
  }
  
  public void onWebButtonClick(View view)
  {
    Log.i("PlayerActivity2", "onWebButtonClick()");
    
    updateButtonIcons(view);
    setViewPagerForRelated2(getMediaItem(), ContentItem.ContentType.RELATED_WEB);
  }
  
  public void onCommentsButtonClick(View view)
  {
    Log.i("PlayerActivity2", "onCommentsButtonClick()");
    
    updateButtonIcons(view);
    setViewPagerForComments2(getMediaItem());
  }
  
  /**
   * Shares text built from the current item, under the default sharing subject.
   */
  public void onShareButtonClick(View view)
  {
    Log.i("PlayerActivity2", "onShareButtonClick()");
    
    String payload = ShareText.getShareText(this, getMediaItem());
    String selectorTitle = getResources().getString(AppResources.AppStringRes.sharing_default_subject);
    shareText(selectorTitle, payload);
  }
  
  /**
   * Steps by -30000 through setScale. Fast forward passes the same amount with a positive sign.
   */
  public void onRewindClick(View view)
  {
    Log.i("PlayerActivity2", "onRewindClick()");
    
    this.player.setScale(-30000);
  }
  
  public void onFastForwardClick(View view)
  {
    Log.i("PlayerActivity2", "onFastForwardClick()");
    
    this.player.setScale(30000);
  }
  
  /**
   * Acts only while player.isShowing() is true, the twitter4j extension exists and the allow-seek
   * flag is set. A disabled extension prompts for authorization. An enabled one toggles comments
   * only on the TvPlayerFragment path.
   */
  public void onCommentsClick(View view)
  {
    if (this.player.isShowing())
    {
      Log.i("PlayerActivity2", "onCommentsClick()");
      
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      
      final ModuleController twitter = getMobileApplication().getExtension("twitter4j");
      if ((twitter != null) && (config.isAllowSeek()))
      {
        this.player.setLoading(false);
        if (!twitter.isEnabled())
        {
          SimpleDialogFragment authDialog = new SimpleDialogFragment.SimpleDialogBuilder()
            .setHeader(getString(AppResources.AppStringRes.authorization_needed))
            .setBody("To authorize, press Ok")
            .setEnableRejectButton(true).build();
          
          authDialog.createInstance(new DialogActionListener()
          {
            @Override
            public void onReject() {}
            
            @Override
            public void onAccept()
            {
              PlayerActivity2.this.requestModuleAuthorization(twitter);
            }
          });
          authDialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
        }
        else if ((this.player instanceof TvPlayerFragment))
        {
          ((TvPlayerFragment)this.player).toggleComments(twitter, CurtainAdapter.extractKeywords(getMediaItem()));
        }
      }
    }
  }
  
  /**
   * Acts only while the player is showing. The tag check keeps a second selector dialog from
   * opening.
   */
  public void onShowVideoSelectorClick(View view)
  {
    if (this.player.isShowing())
    {
      Log.i("PlayerActivity2", "onShowVideoSelectorClick()");
      if (getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.video.selector") == null)
      {
        VideoSelectorDialogFragment.newInstance().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.video.selector");
        this.player.setLoading(false);
      }
      else
      {
        Log.i("PlayerActivity2", "... VideoSelectorDialog already created!");
      }
    }
  }
  
  /**
   * Marks the EPG icon as pressed and fills the pager with the EPG curtain.
   */
  public void onEpgButtonClick(View view)
  {
    updateButtonIcons(view);
    setViewPagerForEpg2(getMediaItem());
  }
  
  /**
   * Opens the horizontal EPG.
   */
  @Override
  public void showError()
  {
    showHorizontalEpg2();
  }
  
  public void onShowEpgClick(View view)
  {
    showHorizontalEpg2();
  }
  
  /**
   * The tag lookup keeps the horizontal EPG to a single instance.
   */
  private void showHorizontalEpg2()
  {
    Log.i("PlayerActivity2", "showHorizontalEpg()");
    
    Fragment dialog = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.horizontal");
    if (dialog == null) {
      HorizontalEpgDialog.newInstance().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.epg.horizontal");
    }
  }
  
  /**
   * The guard looks up the channel-selector tag. A fullscreen config shows ChannelSelectorDialog2
   * under its own tag, and any other config shows ChannelSelectorDialog. Opening either turns off
   * the player's loading state.
   */
  public void onShowChannelSelectorClick(View view)
  {
    Log.i("PlayerActivity2", "onShowChannelSelectorClick()");
    if (getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.selector") == null)
    {
      PlayerConfig config = (PlayerConfig)getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
      if (config.isFullscreen()) {
        ChannelSelectorDialog2.newInstance().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.channel.selector.2");
      } else {
        ChannelSelectorDialog.newInstance().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.channel.selector");
      }
      this.player.setLoading(false);
    }
    else
    {
      Log.i("PlayerActivity2", "... ChannelSelectorDialog already created!");
    }
  }
  
  /**
   * Schedules the next user update for protected videos, as onSelected also does.
   */
  @Override
  @Deprecated
  protected void registerAdobeAuthNCheckReceiver2()
  {
    if ((this.currentVideo instanceof ProtectedItem)) {
      getMobileApplication().scheduleNextUserUpdate((ProtectedItem)this.currentVideo);
    }
  }
  
  /**
   * The player's getWidth value, or 0 when no player is installed yet.
   */
  @Override
  protected int registerAdobeAuthNRequiredReceiver2()
  {
    return this.player != null ? this.player.getWidth() : 0;
  }
  
  /**
   * Self-rescheduling check on the shared handler. Each pass checks the rating at the player's
   * getWidth offset, or without an offset when that value is 0. A passing result schedules the
   * next pass. Any other result goes to onAgeVerificationResult and ends the chain.
   */
  private class ProgramRatingMonitor
    implements Runnable
  {
    @Override
    public void run()
    {
      if (PlayerActivity2.this.player.getWidth() == 0) {
        checkProgramRating3();
      } else {
        checkProgramRatingAtOffset(PlayerActivity2.this.player.getWidth());
      }
    }
    
    /**
     * Checks the current channel without an offset and reports failure with the player's getWidth
     * value at that moment as the start position.
     */
    private void checkProgramRating3()
    {
      Log.i("PlayerActivity2", "checkProgramRating()");
      ContentItem mediaItem = PlayerActivity2.this.findMediaItemForVideo(PlayerActivity2.this.currentVideo);
      PlayerActivity2.this.getMobileApplication().getUserService().checkAge(mediaItem, new AgeVerificationCallback()
      {
        @Override
        public void onResult(SubscriptionStatus status)
        {
          if (status != SubscriptionStatus.AGE_VERIFICATION_PASS)
          {
            Log.i("PlayerActivity2", "... Program rating has changed!");
            PlayerActivity2.this.onAgeVerificationResult(status, PlayerActivity2.this.currentVideo, PlayerActivity2.this.player.getWidth());
          }
          else
          {
            PlayerActivity2.ProgramRatingMonitor.this.scheduleRecheck();
          }
        }
      });
    }
    
    /**
     * The offset is captured as final, so a failure reports the same offset that was checked.
     */
    private void checkProgramRatingAtOffset(final int offset)
    {
      Log.i("PlayerActivity2", "checkProgramRatingWithSeekOffset()");
      ContentItem mediaItem = PlayerActivity2.this.findMediaItemForVideo(PlayerActivity2.this.currentVideo);
      PlayerActivity2.this.getMobileApplication().getUserService().checkAgeWithIndex(mediaItem, offset, new AgeVerificationCallback()
      {
        @Override
        public void onResult(SubscriptionStatus status)
        {
          if (status != SubscriptionStatus.AGE_VERIFICATION_PASS)
          {
            Log.i("PlayerActivity2", "... Program rating has changed!");
            PlayerActivity2.this.onAgeVerificationResult(status, PlayerActivity2.this.currentVideo, offset);
          }
          else
          {
            PlayerActivity2.ProgramRatingMonitor.this.scheduleRecheck();
          }
        }
      });
    }
    
    // checks the program rating again in one minute
    private void scheduleRecheck()
    {
      PlayerActivity2.this.handler.postDelayed(this, 60000L);
    }
  }
}
