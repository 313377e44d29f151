/*
 * Routes the app to the right screen for a home-screen Page or a deep link, and picks a player
 * configuration for a content item. createPageIntent branches on the page index and hands live
 * pages to createLiveHomeIntent. That method reads the page's first section to choose a config,
 * and uses createPlayerIntent, whose activity class depends on a stored preference, the TV check
 * and the index. The PlayerConfig fields are static and shared by every call. The launch methods
 * start their activity and then finish the caller; launchPageAndFinish also sends an analytics
 * event.
 */
package com.eldelin.fuugo.coremobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.player.PlayerType;
import com.google.android.gms.analytics.HitBuilders;

public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    /**
     * Built once per class load; selectPlayerConfig hands back these same instances, so every
     * caller shares them.
     */
    private static PlayerConfig octoHlsVodConfig = new PlayerConfig.Builder("com.eldelin.fuugo.core.player.context.octo.hls.vod").build();
    private static PlayerConfig octoHlsLiveConfig = new PlayerConfig.Builder("com.eldelin.fuugo.core.player.context.octo.hls.live").build();

    private static PlayerConfig mediaPlayerVodConfig = new PlayerConfig.Builder("com.eldelin.fuugo.core.player.context.media.player.vod").build();
    private static PlayerConfig mediaPlayerLiveConfig = new PlayerConfig.Builder("com.eldelin.fuugo.core.player.context.media.player.live").build();

    private static PlayerConfig youtubeVodConfig = new PlayerConfig.Builder("com.eldelin.fuugo.core.player.context.youtube.vod").build();
    private static PlayerConfig youtubeLiveConfig = new PlayerConfig.Builder("com.eldelin.fuugo.core.player.context.youtube.live").build();

    /**
     * When true, createPlayerIntent sends page index 1 to LiveHomeActivity2 instead of
     * LiveHomeActivity.
     */
    private static boolean legacyLiveHome = false;

    /**
     * Defaults to SettingsActivity and can be replaced at run time through the setter.
     */
    private static Class settingsActivityClass = SettingsActivity.class;

    public static void setSettingsActivityClass(Class clazz) {
        settingsActivityClass = clazz;
    }

    public static Class getSettingsActivityClass() {
        return settingsActivityClass;
    }

    /**
     * Picks from four shared configs using two tests: livestream or not, and YouTube or not.
     * Example: a LIVESTREAM item with playability MEDIA_PLAYER is not YOUTUBE, so it gets
     * mediaPlayerLiveConfig. Every non-YouTube type, OCTOSHAPE_MEDIA_PLAYER included, falls to the
     * media-player configs here.
     */
    public static PlayerConfig selectPlayerConfig(ContentItem contentItem) {
        PlayerConfig config;
        PlayerType type = contentItem.getPlayability();

        if (contentItem.getType() == ContentItem.ContentType.LIVESTREAM) {
            if (type == PlayerType.YOUTUBE) {
                config = youtubeLiveConfig;
            } else {
                config = mediaPlayerLiveConfig;
            }
        } else {
            if (type == PlayerType.YOUTUBE) {
                config = youtubeVodConfig;
            } else {
                config = mediaPlayerVodConfig;
            }
        }

        return config;
    }

    /**
     * Only the source of the selected config carries over. The flags are fixed: no autoplay, not
     * fullscreen, not muted, no pausing, and the title is shown.
     */
    public static PlayerConfig createRestrictedConfig(ContentItem contentItem) {
        PlayerConfig config = selectPlayerConfig(contentItem);
        return new PlayerConfig.Builder(config.getSource())
                .setAutoPlay(false)
                .setFullscreen(false)
                .setMuted(false)
                .setAllowPause(false)
                .setShowTitle(true)
                .build();
    }

    public static final void launchPageAndFinish(Activity activity, Page page) {
        Intent intent = createPageIntent(activity, page);
        activity.startActivity(intent);
        activity.finish();

        // The cast throws ClassCastException unless the application object is a MobileApplication;
        // tracking runs after the caller has already been finished.
        MobileApplication application = (MobileApplication) activity.getApplication();
        trackPageSelection2(application, page);
    }

    /**
     * The home page activity is started before the player, so once the caller finishes, the page
     * sits beneath the player in the back stack.
     */
    public static final void launchDeeplinkPlayer(Activity activity, ContentItem contentItem, DataAddress address, Page homePage) {
        Intent pageIntent = createPageIntent(activity, homePage);
        activity.startActivity(pageIntent);

        Intent intent = new Intent(activity, PlayerActivity2.class);
        PlayerConfig playerConfig = createRestrictedConfig(contentItem);
        intent.putExtra("com.eldelin.fuugo.core.extras.id.player.config", playerConfig);
        intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", address);
        intent.putExtra("com.eldelin.fuugo.core.extras.id.is.deeplink", true);

        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Maps the page index to an activity. Example: index 3 on a TV opens TvCatalogPageActivity
     * with an address made from the page id. Index 0 on a TV gets no address extra. An unknown
     * index such as 5 is logged and falls back to a HomeActivity intent with no extras.
     */
    public static Intent createPageIntent(Context context, Page page) {
        Intent intent;
        final int pageIndex = page.getIndex();
        if (pageIndex == 0) {
            if (MobileApplication.isRunningOnTv2(context)) {
                intent = new Intent(context, TvLauncherActivity.class);
            } else {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));
            }
        } else if (pageIndex == 1 || pageIndex == 2) {
            // Indexes 1 and 2 both go through the live-home logic, which passes the index on to
            // createPlayerIntent.
            intent = createLiveHomeIntent(context, page);
        } else if (pageIndex == 3) {
            if (MobileApplication.isRunningOnTv2(context)) {
                intent = new Intent(context, TvCatalogPageActivity.class);
                intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));
            } else {
                intent = new Intent(context, CatalogHomeActivity.class);
                intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));
            }
        } else {
            Log.e(TAG, "launchActivityForPageAndFinish() - ERROR - unhandled Page type: " + pageIndex);
            intent = new Intent(context, HomeActivity.class);
        }
        return intent;
    }

    private static void trackPageSelection2(MobileApplication application, Page page) {
        // Nothing is logged or sent while the tracker is disabled; the event label is the page
        // subtitle.
        if (application.isGoogleTrackerEnabled()) {
            Log.i(TAG, "trackPageSelection() - " + page.getSubtitle());
            application.getAppTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(application.getString(R.string.app_tracker_category_pages))
                            .setAction(application.getString(R.string.app_tracker_action_select))
                            .setLabel(page.getSubtitle())
                            .build()
            );
        }
    }

    /**
     * Only the first section decides the target. Example: OCTOSHAPE_MEDIA_PLAYER gives
     * createPlayerIntent with octoHlsLiveConfig, and MEDIA_PLAYER gives the same intent with
     * mediaPlayerLiveConfig. Any other type, such as YOUTUBE, opens HomeActivity with
     * youtubeLiveConfig.
     */
    private static Intent createLiveHomeIntent(Context context, Page page) {
        Intent intent;
        PlayerConfig config;

        if (page.getSections().size() > 0) {
            Section section = (Section) page.getSections().firstElement();
            PlayerType type = section.getPlayability();

            if (type == PlayerType.OCTOSHAPE_MEDIA_PLAYER) {
                intent = createPlayerIntent(context, page.getIndex());
                config = octoHlsLiveConfig;
                intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));
            } else if (type == PlayerType.MEDIA_PLAYER) {
                intent = createPlayerIntent(context, page.getIndex());
                config = mediaPlayerLiveConfig;
                intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));
            } else {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));

                config = youtubeLiveConfig;
            }

            intent.putExtra("com.eldelin.fuugo.core.extras.id.player.config", config);
            // Reuses the same extra key, so this page-plus-section address replaces the page-only
            // address put in the branches above.
            DataAddress address = DataAddress.create(page.getId(), section.getNumericId());
            intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", address);

        } else {
            // An empty page gets HomeActivity with a page address but no player config extra.
            Log.w(TAG, "createIntentForLiveHome() - WARNING - page has no content!");
            intent = new Intent(context, HomeActivity.class);
            intent.putExtra("com.eldelin.fuugo.core.extras.id.data.address", DataAddress.create(page.getId()));
        }

        return intent;
    }

    /**
     * Reads "player-activity-version" from the private "app" preferences, defaulting to 2. Version
     * 3 wins over the TV check, and the TV check wins over the index. Example: version 2, not a
     * TV, index 2 gives LiveHomeActivity2. Version 2, not a TV, index 1 with legacyLiveHome false
     * gives LiveHomeActivity.
     */
    private static Intent createPlayerIntent(Context context, int index) {
        Intent intent;
        SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        int version = preferences.getInt("player-activity-version", 2);

        if (version == 3) {
            intent = new Intent(context, PlayerActivity3.class);
            // The is-home extra is set only on this PlayerActivity3 path.
            intent.putExtra("com.eldelin.fuugo.coremobile.is.home", true);
        } else if (MobileApplication.isRunningOnTv2(context)) {
            intent = new Intent(context, PlayerActivity2.class);
        } else if (index == 1) {
            if (legacyLiveHome) {
                intent = new Intent(context, LiveHomeActivity2.class);
            } else {
                intent = new Intent(context, LiveHomeActivity.class);
            }
        } else {
            intent = new Intent(context, LiveHomeActivity2.class);
        }
        return intent;
    }

    /**
     * Opens the TV launcher and finishes the caller, without any extras.
     */
    public static void launchTvLauncher(Activity activity) {
        Intent intent = new Intent(activity, TvLauncherActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
