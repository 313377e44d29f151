package com.eldelin.fuugo.coremobile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.coremobile.ui.adapter.ProgramListAdapter;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.util.Vector;

/**
 * Mobile application class: sets up cast support, handles deeplink start-up, and stops cast
 * playback when access is lost.
 */
public class MobileApplication extends CoreApplication
{
    private static String castAppId;

    private static VideoCastManager castManager = null;

    /**
     * @deprecated not required
     */
    @Deprecated
    private static DeviceType deviceType = DeviceType.MOBILE;

    private boolean legacyModeEnabled = false;
    private int playerActivityVersion = 1;
    private boolean notifyOnStop = false;
    /**
     * Receives playback interruptions; the video id defaults to -1 when the extra is missing.
     */
    private BroadcastReceiver interruptReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {

            // Calling equals on the action throws if the broadcast arrives without an action.
            if (intent.getAction().equals("com.eldelin.fuugo.core.event.interrupt.playback"))
            {
                int videoId = intent.getIntExtra("com.eldelin.fuugo.core.video.id", -1);
                SubscriptionStatus status = (SubscriptionStatus) intent.getSerializableExtra("com.eldelin.fuugo.core.video.status");

                scheduleUserUpdate(videoId, status);
            }
        }
    };

    public void onCreate()
    {
        super.onCreate();

        // The receiver is registered only in the main process, so interruption broadcasts are
        // handled there and nowhere else.
        if (isMainProcess())
        {
            IntentFilter intentFilter = new IntentFilter("com.eldelin.fuugo.core.event.interrupt.playback");
            registerReceiver(interruptReceiver, intentFilter);
        }
    }

    /**
     * enables/disables the notification to display when the chromecast
     * is stopped due to insufficient permissions
     */
    public final void setNotifyOnStop(boolean notifyOnStop)
    {
        this.notifyOnStop = notifyOnStop;
    }

    /**
     * passes the given activity class to the ActivityLauncher
     */
    protected final void launchActivity(Class activity)
    {
        ActivityLauncher.setSettingsActivityClass(activity);
    }

    /**
     * check if chromecast is enabled/supported in the application
     */
    @Override
    protected void configure()
    {
        super.configure();

        if (getResources().getBoolean(AppResources.AppBoolRes.cfg_chromecast_enabled))
        {
            readPackageName();
        }

        if (getResources().getBoolean(AppResources.AppBoolRes.cfg_clickable_epg_enabled))
        {
            ProgramListAdapter.setPlayIconEnabled(true);
        }
    }

    /**
     * enables Chromecast by setting the cast app id and the volume increment
     */
    private void readPackageName()
    {
        // Writes the static field through an instance reference; the value is shared by all
        // callers of getLocalHomescreenPath.
        this.castAppId = "CAST_APP_ID";

        Log.i("MobileApplication", "enableChromeCast() - app id: " + this.castAppId);

        // Each volume step on the cast device changes the volume by 0.05, i.e. 20 steps from 0 to
        // 1.
        Utils.saveFloatToPreference(getApplicationContext(), "volume-increment", 0.05f);
    }

    /**
     * returns the shared cast manager, initializing it on first use
     */
    public static VideoCastManager getLocalHomescreenPath(Context context)
    {
        // The cast manager is created once, with the app id that is current at that moment; later
        // changes to castAppId have no effect.
        if (castManager == null)
        {
            castManager = VideoCastManager.initialize(context, castAppId, null, null);
            castManager.enableFeatures(7);
        }

        // the context is refreshed on every call
        castManager.setContext(context);
        // Re-applied on every call, so remote playback keeps running when the sender disconnects.
        castManager.setStopOnDisconnect(false);

        return castManager;
    }

    @Deprecated
    public static boolean isRunningOnTv2(Context context)
    {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
        if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
        {
            Log.i("MobileApplication", "isRunningOnTv() - qualifier ok");
        }
        // The UI mode is only logged; the result comes from the static deviceType, which stays
        // MOBILE, so this returns false.
        return deviceType == DeviceType.TV;
    }

    @Deprecated
    public enum DeviceType
    {
        MOBILE,
        TV
    }

    /**
     * plays content using the homescreen path specified
     *
     * @param activity  the current activity
     * @param deeplink  the deeplink address/url to play back
     */
    public final void playContent(final Activity activity, final Uri deeplink)
    {
        final Vector<Page> pages = getPagesOrEmpty();
        if (!pages.isEmpty())
        {
            if (isRunningOnTv2(this))
            {
                // A TV device with exactly one page at index 2 opens that page directly; anything
                // else goes to the TV launcher.
                if (pages.size() == 1 && pages.firstElement().getIndex() == 2)
                {
                    ActivityLauncher.launchPageAndFinish(activity, pages.firstElement());
                } else
                {
                    ActivityLauncher.launchTvLauncher(activity);
                }
            } else
            {
                // A deeplink containing "octoshape" is played right away. Its clip is stored in
                // the cache page at -3 and started with the address (-3, -3, id).
                if (deeplink != null && deeplink.toString().contains("octoshape"))
                {
                    // The cache page must exist before the item is added, otherwise
                    // updateDeeplinkCache does nothing.
                    readVersionName();
                    final ContentItem item = JceMediaItemFactory.createOctoshapeClip(deeplink.toString());
                    updateDeeplinkCache(item);
                    final DataAddress startAddress = DataAddress.create(-3, -3, item.getNumericId());
                    ActivityLauncher.launchDeeplinkPlayer(activity, item, startAddress, pages.firstElement());
                } else
                {
                    ActivityLauncher.launchPageAndFinish(activity, pages.firstElement());
                }
            }
        }
    }

    /**
     * creates the deeplink cache page if it does not exist yet
     */
    private void readVersionName()
    {
        final Page dummy = getHomeScreen().findPage(-3);
        if (dummy == null)
        {
            // The page is created with index -2 and id "-3", and the lookup uses -3, so a creation
            // happens only when findPage(-3) returns null.
            final Page page = new Page("deeplink-cache", -2, "-3");
            page.addSection(new Section(-3, "deeplink-cache"));
            getHomeScreen().addPage(page);
        }
    }

    /**
     * saves deeplinks in cache
     *
     * @param item the item to save
     */
    private void updateDeeplinkCache(final ContentItem item)
    {
        final Page dummy = getHomeScreen().findPage(-3);
        if (dummy != null)
        {
            final Section deeplinkSection = (Section) dummy.findSection(-3);
            // Assumes the cache page always holds section -3; a page without it would make this
            // throw.
            deeplinkSection.addChild(item);
        }
    }

    /**
     * clears content which might have been cached, such as deeplink content
     */
    public void ensureStorageDirectory()
    {
        // Removing page -3 drops every cached deeplink item; readVersionName rebuilds the page on
        // the next deeplink.
        getHomeScreen().removePage(-3);
    }

    /**
     * @return the legacy mode flag
     */
    @Deprecated
    public final boolean printDeviceInfo2()
    {
        return legacyModeEnabled;
    }

    public final int printApplicationInfo2()
    {
        return playerActivityVersion;
    }

    /**
     * sets and stores the version of the activity used for playback
     *
     * @param version the version of the class
     */
    protected final void findProcessName(final int version)
    {
        playerActivityVersion = version;
        // Also stored in the "app" preferences; commit() writes synchronously, so the call blocks
        // until the write finishes.
        final SharedPreferences preferences = getSharedPreferences("app", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("player-activity-version", this.playerActivityVersion);
        editor.commit();
    }

    /**
     * handles an interruption of the playback
     *
     * @param videoId      video ID
     * @param reason       indicator of the reason for the interruption
     */
    private void scheduleUserUpdate(int videoId, SubscriptionStatus reason)
    {
        Log.i("MobileApplication", "onPlaybackInterruption() - " + videoId + ", "+reason);
        scheduleNextUserUpdate(reason);
    }

    /**
     * stops the remote playback if the status denies access to the content
     *
     * @param status the reason for the playback interruption
     */
    private void scheduleNextUserUpdate(final SubscriptionStatus status)
    {
        // Stops remote playback only for statuses that deny access, and only while the cast device
        // is actively playing; a null status never matches.
        if ((status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED
            || status == SubscriptionStatus.SUBSCRIPTION_REQUIRED
            || status == SubscriptionStatus.INVALID_USER
            || status == SubscriptionStatus.ERROR

            || status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED
            || status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED
            || status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED
            || status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE
        ) && castManager != null && castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING)
        {
            try
            {
                Log.i("MobileApplication", "stopRemotePlaybackIfNeeded() -  stopping playback due to insufficient rights: " + status);
                castManager.stop();
                if (notifyOnStop)
                {
                    // The notification is shown only after stop() returns; if it throws, no notice
                    // is shown.
                    printCacheInfo();
                }
            } catch (CastException e)
            {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e)
            {
                e.printStackTrace();
            } catch (NoConnectionException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * displays an icon in the android notification bar to indicate
     * that the chromecast playback has been stopped due to loss of permissions on the client
     */
    private void printCacheInfo()
    {
        // Only on API levels above 18; older devices get no notice.
        if (Build.VERSION.SDK_INT > 18)
        {
            NotificationManager mnoticationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getString(AppResources.AppStringRes.content_age_limited))
                    .setContentText(getString(AppResources.AppStringRes.chromecast_was_stopped))
                    .setSmallIcon(AppResources.AppDrawableRes.icon_stat_default)
                    .setWhen(System.currentTimeMillis())
                    .build();

            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            // A fixed id of 0, so each new notice replaces the previous one instead of stacking.
            mnoticationManager.notify(0, notification);
        }
    }
}
