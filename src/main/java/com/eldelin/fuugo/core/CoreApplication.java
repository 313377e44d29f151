/*
 * Android Application subclass that drives the app's startup chain, owns the registered video
 * front ends, the content source, the authentication wall setup and the active home screen, and
 * reports progress through broadcast intents. onCreate reads resource configuration, and the
 * content source's state callbacks then walk the chain: start the front ends, authenticate the
 * user for the configured wall, finalize home screen settings, build the push notifier, authorizer
 * and tracker, check the client version and geolocation, and load the home screen before
 * broadcasting the ready event. The updating flag, the content source state and each front end's
 * isPlaying decide isReady, while static fields hold the storage paths and the setup start time.
 * Scheduled user refreshes and age checks come back as broadcasts handled by commandReceiver, and
 * shutdown commits tracker data before hiding the content source.
 */
package com.eldelin.fuugo.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.eldelin.fuugo.access.SubscriptionChecker;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.lifecycle.ActivityCallbacks;
import com.eldelin.fuugo.lifecycle.ActivityOptions;
import com.eldelin.fuugo.core.auth.ActivationCodeAuthorizator;
import com.eldelin.fuugo.core.auth.Authorizator;
import com.eldelin.fuugo.core.auth.MacAuthorizator;
import com.eldelin.fuugo.core.subscription.Account;
import com.eldelin.fuugo.core.subscription.AgeVerificationCallback;
import com.eldelin.fuugo.core.subscription.AgeVerifier;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.CsmClient.UserCreateCallback;
import com.eldelin.fuugo.core.subscription.CsmTracker;
import com.eldelin.fuugo.core.subscription.CsmTracker.CommitCallback;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.core.subscription.PlaylistController;
import com.eldelin.fuugo.core.subscription.PushMessageHandler;
import com.eldelin.fuugo.core.subscription.SimplePushMessage;
import com.eldelin.fuugo.core.subscription.WallConfig;
import com.eldelin.fuugo.core.subscription.WallConfig.WallType;
import com.eldelin.fuugo.core.ui.metrics.MetricFactory;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.HomeScreenSettings;
import com.eldelin.fuugo.core.utils.NoOpFactory;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoader;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.video.provider.VideoProvider;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener.HomeScreenStateListener;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener.LoadException;
import com.eldelin.fuugo.fragment.FragmentProvider;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.device.DummyDevice;
import com.eldelin.fuugo.filter.GeoFilter;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.jce.JsonHomeScreenBuilder;
import com.eldelin.fuugo.jce.JsonMediaItemFactory;
import com.eldelin.fuugo.homescreen.builder.JceHomeScreenBuilder;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.Player;
import com.eldelin.fuugo.playback.model.PlayerListener;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.playback.model.StreamUrlResolver;
import com.eldelin.fuugo.utils.CrashReporter;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.FileUtils;
import com.eldelin.fuugo.utils.HashUtils;
import com.eldelin.fuugo.utils.SystemHelper;
import com.eldelin.fuugo.utils.TextHelper;
import com.eldelin.fuugo.utils.http.NetworkInfo;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so a concrete subclass supplies the app; subclasses register players through the
 * protected addVideoFrontEnd and may override configure, setHomeScreenUrl or setupContent.
 */
public abstract class CoreApplication extends Application implements ActivityOptions, HomeScreenStateListener {

    static {
        startTimeMillis = 0;
        devMode = false;
        testMode = false;
        storeLocalCopy = true;
    }

    /**
     * Content source whose state listener is this object; created as a DummyDevice in onCreate,
     * and only in the main process, so it stays null elsewhere.
     */
    private HomeScreenListener contentSource;
    /**
     * Subscription checker chosen by createAuthorizer from the wall type; null until that runs in
     * onLoadFailure.
     */
    private SubscriptionChecker authorizer;
    /**
     * Authorizator picked in configure from cfg_authorizator; stays null when the value matches
     * neither option, which hasActiveSource reports.
     */
    private Authorizator activeSource;
    private static String errorReportDir;
    /**
     * Home screen built by createHomeScreen or replaced through setHomeScreen; null before the
     * first content update, which getPages turns into a LoadException.
     */
    private HomeScreen homeScreen;
    /**
     * True from checkGeolocation until a ready broadcast is sent; while it is set, isReady returns
     * false.
     */
    private boolean updating;
    /**
     * setHomeScreenUrl splits the configured URL into this base and the folder name below it; both
     * stay null when the configured URL is empty.
     */
    private String homeScreenBaseUrl;
    private String homeScreenFolder;
    /**
     * Development base URL, kept ending with a separator; an empty value makes
     * getDevelopmentHomeScreenBaseUrl fall back to the production base.
     */
    private String developmentBaseUrl;
    private static String appStorageDir;
    /**
     * Players registered by addVideoFrontEnd; their order fixes the order of auth id pairs and
     * which one wins in every first-match lookup below.
     */
    private Vector<Player> videoFrontEnds;
    private Vector<ModuleController> extensions;
    /**
     * Wall configuration; starts as WallConfig.createDefault and is replaced in configure when
     * cfg_authentication names the login, pay or alternate pay wall.
     */
    private WallConfig authMode;
    /**
     * Stamped when setupUserAndContent passes its checks; onLoadFailure logs the elapsed time
     * against it.
     */
    private static long startTimeMillis;
    /**
     * Supplies the key and message handed to front ends for protected items; a no-op provider
     * until a CSM Account or the hardcoded resolver replaces it.
     */
    private StreamUrlResolver streamKeyProvider;
    /**
     * Age verifier used by verifyAge; a no-op until createCsmAccount installs the Account.
     */
    private AgeVerifier userService;
    /**
     * Created in the constructor, so it posts to the thread that constructs the application, which
     * on Android is the main thread.
     */
    private Handler handler;
    /**
     * Analytics trackers by type; enableGoogleTracker is the only place an entry is put, and it
     * puts just APP_TRACKER.
     */
    private HashMap<TrackerType, Tracker> trackers;
    private boolean googleTrackerEnabled;
    private ActivityCallbacks adobePass;
    private Vector<FragmentProvider> homeScreens;
    private PushMessageHandler pushNotifier;
    /**
     * Set by restart and read in onLoadCancel to relaunch the app before the process is killed.
     */
    private boolean restartOnExit;
    public static boolean devMode;
    public static boolean testMode;
    /**
     * Gates storeLocalHomescreenXml; the static block sets it true.
     */
    private static boolean storeLocalCopy;
    /**
     * After a home screen loads, each provider's getVideoSource is appended to it as an extra
     * page.
     */
    private ArrayList<VideoProvider> homeScreenObservers;

    /**
     * Only plain fields are set here; resources, storage paths and system services are read in
     * onCreate, after the base context has been attached.
     */
    public CoreApplication() {
        super();
        videoFrontEnds = new Vector<Player>();
        streamKeyProvider = NoOpFactory.emptyTextProvider();
        activeSource = null;
        homeScreen = null;
        updating = false;
        homeScreenBaseUrl = null;
        homeScreenFolder = null;
        developmentBaseUrl = "";
        extensions = null;
        authMode = WallConfig.createDefault();
        userService = NoOpFactory.noOpContentListener();
        handler = new Handler();
        trackers = new HashMap<TrackerType, Tracker>();
        googleTrackerEnabled = false;
        adobePass = null;
        homeScreens = null;
        pushNotifier = null;
        restartOnExit = false;
        homeScreenObservers = new ArrayList<VideoProvider>();
    }

    // Processes named "OctoProc" belong to Octoshape and skip the application setup.
    protected final boolean isMainProcess() {
        // findProcessName returns an empty string when the pid is missing from the running list,
        // and an empty name counts as the main process here.
        String name = findProcessName(Process.myPid());
        if (!name.contains("OctoProc")) return true;
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Paths are computed in every process, before the process check; errorReportDir is a
        // crash_reports subfolder of the package folder on external storage.
        appStorageDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + getPackageName();
        errorReportDir = appStorageDir + "/crash_reports/";

        // The rest of setup runs only in the main process; any other process logs a banner and
        // skips it, so contentSource and commandReceiver are never created there.
        if (isMainProcess()) {
            Log.i("CoreApplication", "==================== FUUGO ====================");
            Log.i("CoreApplication", "onCreate() - " + this);
            Log.i("CoreApplication", "... " + new Date().toString());
            printDeviceInfo();
            printApplicationInfo();
            printCacheInfo();
            // The storage root is created before the crash reporter is pointed at a subfolder of
            // it; failure to create it is only logged.
            ensureStorageDirectory();

            // Crash reporting is switched on only when external storage can be read.
            if (SystemHelper.isExternalStorageReadable()) {
                Log.i("CoreApplication", "... ErrorReporter enabled");
                CrashReporter.getInstance().setReportDir(errorReportDir);
                CrashReporter.getInstance().setEnabled(true);
            }
            ScreenMetrics.create(this);
            ScreenMetrics.getInstance().setMetricFactory(MetricFactory.defaultFactory());
            // The content source exists and has this object as its listener before configure runs;
            // its callbacks onLoadStart, onLoadSuccess, onLoadFailure, onRetry and onLoadCancel
            // carry startup forward from here.
            contentSource = new DummyDevice();
            contentSource.setStateListener(this);
            configure();
            // Android 13 and later get the flag overload so the receiver is not exported to other
            // apps; older releases only offer the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(commandReceiver, SchedulerService.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(commandReceiver, SchedulerService.createIntentFilter());
            }
        } else {
            Log.i("CoreApplication", "============== OCTOSHAPE STARTED ==============");
        }
    }

    /**
     * A missing directory is created with its parents; failure is logged as a warning and startup
     * continues.
     */
    private void ensureStorageDirectory() {
        File storage = new File(appStorageDir);
        if (!storage.exists()) {
            if (storage.mkdirs()) {
                Log.i("CoreApplication", "createDirectoriesIfNotPresent() - created external storage root directory: " + appStorageDir);
            } else {
                Log.w("CoreApplication", "createDirectoriesIfNotPresent() - WARNING - failed to create external storage root directory!");
            }
        }
    }

    private void printDeviceInfo() {
        Log.i("CoreApplication", "printDeviceInfo()");
        Log.i("CoreApplication", "... Android version: " + android.os.Build.VERSION.RELEASE);
        Log.i("CoreApplication", "... device model: " + android.os.Build.MODEL);
    }

    private void printApplicationInfo() {
        Log.i("CoreApplication", "printApplicationInfo()");
        Log.i("CoreApplication", "... process name: " + findProcessName(Process.myPid()));
        Log.i("CoreApplication", "... package name: " + readPackageName());
        Log.i("CoreApplication", "... version: " + readVersionName());
    }

    /**
     * Falls back to an empty string when the package manager cannot find this package.
     */
    private String readPackageName() {
        String packageName = "";
        try {
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Same fallback as readPackageName: an empty string when the package is not found.
     */
    private String readVersionName() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Linear scan of the running app processes for the given pid; an empty string when no entry
     * matches.
     */
    private String findProcessName(int processId) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == processId) {
                return info.processName;
            }
        }
        return "";
    }

    private void printCacheInfo() {
        Log.i("CoreApplication", "printCacheInfo()");
        Log.i("CoreApplication", "... error report dir: " + errorReportDir);
    }

    /**
     * Order matters: the wall is chosen first because the activation-code authorizator reads the
     * wall's login key and enablePushNotifications throws for walls without CSM. Protected so a
     * subclass can change configuration; onCreate registers the receiver only after this returns.
     */
    protected void configure() {
        setHomeScreenUrl(this.getString(CoreResources.CoreStringRes.homescreen_url));
        setDevelopmentHomeScreenBaseUrl(this.getString(CoreResources.CoreStringRes.development_homescreen_base_url));
        final String cfgAuthMode = this.getString(CoreResources.CoreStringRes.cfg_authentication);
        // cfg_authentication is compared with each arg option in turn; when none matches, authMode
        // keeps the default from the constructor and neither an Account nor a stream key resolver
        // is installed.
        if (cfgAuthMode.equals(this.getString(CoreResources.CoreStringRes.arg_loginwall))) {
            enableLoginWall();
        } else if (cfgAuthMode.equals(this.getString(CoreResources.CoreStringRes.arg_paywall))) {
            enablePayWall();
        } else if (cfgAuthMode.equals(this.getString(CoreResources.CoreStringRes.arg_octoshape_paywall))) {
            enableOctoshapePayWall();
        } else if (cfgAuthMode.equals(this.getString(CoreResources.CoreStringRes.arg_hardcoded))) {
            enableHardcodedStreamKey();
        }
        // Google tracking is only attempted when the flag is set, and enableGoogleTracker may
        // still decline when Play Services are missing.
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_google_tracker_enabled)) {
            enableGoogleTracker();
        }
        // With neither authorizator option matched, activeSource stays null.
        final String authSource = this.getString(CoreResources.CoreStringRes.cfg_authorizator);
        if (authSource.equals(this.getString(CoreResources.CoreStringRes.arg_mac_authorizator))) {
            this.setActiveSource(new MacAuthorizator(this.getString(CoreResources.CoreStringRes.arg_mac_authorizator_server), this.getString(CoreResources.CoreStringRes.arg_mac_authorizator_access_token), this.getString(CoreResources.CoreStringRes.arg_mac_authorizator_restricted_token)));
        } else if (authSource.equals(this.getString(CoreResources.CoreStringRes.arg_activation_code_authorizator))) {
            // Reads the activation code from the wall's login key, which the wall selection above
            // has just installed.
            this.setActiveSource(new ActivationCodeAuthorizator(this.getAuthMode().getLoginKey().getActivationCode()));
        }
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_push_notifications_enabled)) {
            this.enablePushNotifications();
        }
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_strict_mode_enabled)) {
            this.enableStrictMode();
        }
        // The smart memory and JSON home screen flags switch on the caches of the JCE and JSON
        // media item factories respectively.
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_smart_memory_enabled)) {
            JceMediaItemFactory.setCacheEnabled(true);
        }
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_use_homescreen_json)) {
            JsonMediaItemFactory.setCacheEnabled(true);
        }
    }

    public void setHomeScreenUrl(final String url) {
        String url2 = url;
        if (!url2.isEmpty()) {
            if (!url2.startsWith("http://") && !url2.startsWith("https://")) {
                Log.i("CoreApplication", "setHomeScreenUrl() - fixed missing prefix");
                url2 = "http://" + url2;
            }
            final int screenStartLoc = url2.lastIndexOf(File.separator);
            final int baseStartLoc = url2.substring(0, screenStartLoc).lastIndexOf(File.separator) + 1;
            this.homeScreenBaseUrl = url2.substring(0, baseStartLoc);
            this.homeScreenFolder = url2.substring(baseStartLoc, screenStartLoc);
            Log.i("CoreApplication", "setHomeScreenUrl() - " + url2);
        } else {
            Log.w("CoreApplication", "setHomeScreenUrl() - WARNING - empty url");
        }
    }

    /**
     * A base ending in /homescreen.xml is rejected with IllegalArgumentException, which propagates
     * out of configure; otherwise a trailing separator is appended when missing before the value
     * is stored.
     */
    private void setDevelopmentHomeScreenBaseUrl(String baseUrl) {
        if (baseUrl.endsWith("/homescreen.xml")) {
            throw new IllegalArgumentException("Invalid base url! Url musn't end with /homescreen.xml");
        }
        if (!baseUrl.endsWith(File.separator)) {
            baseUrl += File.separator;
            Log.w("CoreApplication", "setDevelopmentHomeScreenBaseUrl() - WARNING - fixed missing slash");
        }
        Log.i("CoreApplication", "setDevelopmentHomeScreenBaseUrl() - " + baseUrl);
        this.developmentBaseUrl = baseUrl;
    }

    /**
     * Falls back to the production base URL, itself null when no home screen URL was set.
     */
    public final String getDevelopmentHomeScreenBaseUrl() {
        if (this.developmentBaseUrl.isEmpty()) {
            Log.w("CoreApplication", "getDevelopmentHomeScreenBaseUrl() - WARNING - invalid url! Using production base url instead. setDevelopmentHomeScreenBaseUrl() was not called?");
            return this.homeScreenBaseUrl;
        }
        return this.developmentBaseUrl;
    }

    public final String getHomeScreenFolder() {
        return this.homeScreenFolder;
    }

    public final String getHomeScreenBaseUrl() {
        return this.homeScreenBaseUrl;
    }

    private void setActiveSource(final Authorizator authSource) {
        this.activeSource = authSource;
    }

    public final boolean hasActiveSource() {
        return this.activeSource != null;
    }

    public final Authorizator getActiveSource() {
        return this.activeSource;
    }

    /**
     * Hands this context to the content source, so it needs the contentSource that onCreate
     * creates only in the main process.
     */
    public void prepare() {
        Log.i("CoreApplication", "prepare()");
        this.contentSource.attachContext(this);
    }

    @Override
    public void onLoadStart(HomeScreenListener homeScreenListener) {
        Log.i("CoreApplication", "onCreated() - " + homeScreenListener);
        this.startVideoFrontEnds();
    }

    /**
     * With no front ends, setup continues after 1 s on a fresh Handler; areVideoFrontEndsStarted
     * is true for an empty list, so setupUserAndContent is not held back. Otherwise a listener
     * waits for the front ends to come up.
     */
    private void startVideoFrontEnds() {
        Log.i("CoreApplication", "startVideoFrontEnds()");
        if (this.videoFrontEnds.isEmpty()) {
            Log.i("CoreApplication", "startVideoFronEnds() - no VideoFrontEnds available");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CoreApplication.this.onVideoFrontEndsStarted();
                }
            }, 1000L);
        } else {
            this.startVideoFrontEnds(new PlayerListener() {
                @Override
                public void attachPlayer(final Player videoFrontEnd, final boolean b) {
                    Log.i("CoreApplication", "onStarted() - " + videoFrontEnd + ", auth id changed: " + b);
                    // Callbacks that arrive while any front end is not yet playing return here;
                    // startup continues from a callback that finds every front end playing.
                    if (!CoreApplication.this.areVideoFrontEndsStarted()) return;
                    Log.i("CoreApplication", "... credentials available");
                    CoreApplication.this.onVideoFrontEndsStarted();
                }

                @Override
                public void attachPlayer(final Player videoFrontEnd) {

                }
            });
        }
    }

    /**
     * Per front end: one already playing gets a synthetic callback after 500 ms with authIdChanged
     * false so the listener still hears from it; one not ready is initialized; one ready but not
     * playing is treated as already starting and left alone.
     */
    private void startVideoFrontEnds(final PlayerListener listener) {
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            if (!videoFrontEnd.isPlaying()) {
                if (!videoFrontEnd.isReady()) {
                    videoFrontEnd.initialize(this, listener);
                } else {
                    Log.w("CoreApplication", "startVideoFrontEnds() - WARNING - VideoFrontEnd is already starting: " + videoFrontEnd);
                }
            } else {
                Log.w("CoreApplication", "startVideoFrontEnds() - WARNING - VideoFrontEnd is already started: " + videoFrontEnd);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.attachPlayer(videoFrontEnd, false);
                    }
                }, 500L);
            }
        }
    }

    /**
     * True when each front end reports isPlaying, and also when none are registered.
     */
    private boolean areVideoFrontEndsStarted() {
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            if (!videoFrontEnd.isPlaying()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Broadcasts the front-ends-started event, then runs the user and content setup.
     */
    private void onVideoFrontEndsStarted() {
        Log.i("CoreApplication", "onVideoFrontEndsStarted()");
        this.sendBroadcast(new Intent("com.eldelin.fuugo.core.event.video.frontends.started"));
        this.setupUserAndContent();
    }

    /**
     * One credential pair per front end in registration order; the CSM user URLs and the hardcoded
     * stream key are built from this list.
     */
    public final Vector<Pair<String, String>> getVideoFrontEndAuthIds() {
        Vector<Pair<String, String>> authIds = new Vector<Pair<String, String>>();
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            authIds.add(videoFrontEnd.getCredentials());
        }
        return authIds;
    }

    /**
     * Needs both a network connection and started front ends; otherwise it only logs and returns
     * without queuing anything, so it has to be called again later. On success it stamps
     * startTimeMillis and branches on wall type: login wall, pay wall, ADOBE_PASS binding, or
     * straight to content for any other wall.
     */
    public final void setupUserAndContent() {
        if (NetworkInfo.isConnected((Context) this)) {
            if (this.areVideoFrontEndsStarted()) {
                Log.i("CoreApplication", "setupUserAndContent() - ok");
                CoreApplication.startTimeMillis = System.currentTimeMillis();
                final WallType authMode = this.authMode.getWallType();
                if (authMode == WallType.LOGINWALL) {
                    this.initLoginWallUser();
                } else if (authMode == WallType.PAYWALL) {
                    this.initPayWallUser();
                } else if (this.getAuthMode().getWallType() == WallType.ADOBE_PASS) {
                    this.createAdobePass();
                } else {
                    this.setupContent();
                }
            } else {
                Log.i("CoreApplication", "setupUserAndContent() - waiting for VideoFrontEnds to start");
            }
        } else {
            Log.i("CoreApplication", "setupUserAndContent() - waiting for internet connection!");
        }
    }

    /**
     * A login wall blocks anonymous use: without a logged-in provider it broadcasts the
     * not-registered event and does not set up content.
     */
    private void initLoginWallUser() {
        Log.i("CoreApplication", "initUserForLoginWall()");
        if (this.getAuthMode().getProvider().isLoggedIn()) {
            Log.i("CoreApplication", "... user available, update with auth id");
            this.createUserWithAuthId();
        } else {
            Log.i("CoreApplication", "... user is not registered!");
            this.sendBroadcast(new Intent("com.eldelin.fuugo.core.event.setup.user.not.registered"));
        }
    }

    /**
     * On success, content setup starts first and the subscription filter then receives the
     * provider's product ids when cfg_subscription_block_enabled is set. On error the Error
     * travels in the startup error extra and no content setup happens.
     */
    private void createUserWithAuthId() {
        this.authenticateUser(new UserCreateCallback() {
            @Override
            public void onSuccess() {
                Log.i("CoreApplication", "onUserCreated()");
                final Intent intent = new Intent("com.eldelin.fuugo.core.event.setup.user.authenticated");
                CoreApplication.this.sendBroadcast(intent);
                CoreApplication.this.setupContent();
                if (CoreApplication.this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_subscription_block_enabled)) {
                    SubscriptionFilter.setSubscriptions(CoreApplication.this.getAuthMode().getProvider().getProductIds());
                }
            }

            @Override
            public void onError(final Error error) {
                Log.i("CoreApplication", "onError() -  failed to create user. Start over: " + error);
                final Intent intent = new Intent("com.eldelin.fuugo.core.error.setup.user.authentication.failed");
                intent.putExtra("com.eldelin.fuugo.extras.id.startup.error", error);
                CoreApplication.this.sendBroadcast(intent);
            }
        });
    }

    /**
     * Unlike the login wall, a pay wall proceeds to content without a logged-in user; a logged-in
     * user is authenticated first, and content then follows only on success.
     */
    private void initPayWallUser() {
        Log.i("CoreApplication", "initUserForPayWall()");
        if (this.getAuthMode().getProvider().isLoggedIn()) {
            Log.i("CoreApplication", "... user available, update with auth id");
            this.authenticateUser(new UserCreateCallback() {
                @Override
                public void onSuccess() {
                    Log.i("CoreApplication", "onUserCreated()");
                    final Intent intent = new Intent("com.eldelin.fuugo.core.event.setup.user.authenticated");
                    CoreApplication.this.sendBroadcast(intent);
                    CoreApplication.this.setupContent();
                }

                @Override
                public void onError(final Error error) {
                    Log.i("CoreApplication", "onError() -  failed to create user." + error);
                    final Intent intent = new Intent("com.eldelin.fuugo.core.error.setup.user.authentication.failed");
                    intent.putExtra("com.eldelin.fuugo.extras.id.startup.error", error);
                    CoreApplication.this.sendBroadcast(intent);
                }
            });
        } else {
            Log.i("CoreApplication", "... user is not registered.");
            this.setupContent();
        }
    }

    /**
     * Builds the CSM user URL from the wall and each front end's auth ids, then lets CsmClient
     * create the user and report to the callback.
     */
    public final void authenticateUser(final UserCreateCallback callback) {
        Log.i("CoreApplication", "authenticateUser()");
        final String userUrl = CsmClient.buildAuthenticatedUrl(this.getAuthMode(), this.getVideoFrontEndAuthIds());
        new CsmClient().createUser(this, this.getAuthMode(), userUrl, callback);
    }

    /**
     * Same as authenticateUser, with an explicit login key also placed in the URL.
     */
    public final void authenticateUserWithKey(final UserCreateCallback callback, final LoginKey key) {
        Log.i("CoreApplication", "authenticateUser() - " + key);
        final String url = CsmClient.buildAuthenticatedUrl(this.getAuthMode(), key, this.getVideoFrontEndAuthIds());
        new CsmClient().createUser(this, this.getAuthMode(), url, callback);
    }

    /**
     * Posts the bind to the constructor's handler, so binding runs on that handler's thread
     * whatever thread setupUserAndContent was called from.
     */
    private void createAdobePass() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("CoreApplication", "createAdobePass()");
                CoreApplication.this.adobePass.bind(CoreApplication.this.getApplicationContext(), CoreApplication.this);
            }
        });
    }

    /**
     * Home screen settings are finalized before the content source is called; the device's secure
     * Android ID is what showError receives.
     */
    public void setupContent() {
        Log.i("CoreApplication", "setupContent()");
        this.finalizeHomescreenConfiguration();
        this.contentSource.showError(Settings.Secure.getString(this.getContentResolver(), "android_id"));
    }

    /**
     * Records the configured URL and folder as the initial home screen; when HomeScreenSettings
     * reports they differ from the stored initial values, the stored active home screen is
     * cleared. Production is registered only when both parts exist, and the development base only
     * when non-empty.
     */
    private void finalizeHomescreenConfiguration() {
        Log.i("CoreApplication", "finalizeHomescreenConfiguration()");
        HomeScreenSettings.setInitialHomescreenUrl(this.homeScreenBaseUrl);
        HomeScreenSettings.setInitialHomescreenId(this.homeScreenFolder);
        if (HomeScreenSettings.initialHomescreenChanged(this)) {
            Log.i("CoreApplication", "... reset active setup");
            HomeScreenSettings.clearActiveHomescreen(this);
        }
        if (this.homeScreenBaseUrl != null && this.homeScreenFolder != null) {
            Log.i("CoreApplication", "... adding production configuration");
            HomeScreenSettings.addHomescreenUrl((Context) this, this.homeScreenBaseUrl);
            HomeScreenSettings.addHomescreenId((Context) this, this.homeScreenFolder);
        }
        if (!this.developmentBaseUrl.isEmpty()) {
            HomeScreenSettings.addHomescreenUrl((Context) this, this.developmentBaseUrl);
        }
    }

    @Override
    public void onLoadSuccess(HomeScreenListener homeScreenListener) {
        Log.i("CoreApplication", "onInitialized() - " + homeScreenListener);
        this.contentSource.show();
    }

    @Override
    public void onLoadFailure(HomeScreenListener homeScreenListener) {
        Log.i("CoreApplication", "onStarted() - " + homeScreenListener + ", took: " + (System.currentTimeMillis() - CoreApplication.startTimeMillis) + " ms");
        this.createPushNotifier();
        this.createAuthorizer();
        if (CsmTracker.isInitialized()) {
            this.configureTracker();
        }
        this.checkVersion();
    }

    /**
     * The server version check runs only when the wall has a login key; without one startup goes
     * straight to geolocation.
     */
    private void checkVersion() {
        this.authMode.getWallType();
        if (this.getAuthMode().getLoginKey() != null) {
            new HttpGetQuery(CsmClient.buildClientInfoUrl(this, this.getAuthMode())).start(new HttpQuery.HttpQueryListener() {
                @Override
                public void onQueryFinished(final HttpQuery httpQuery, final boolean b) {
                    // Only a response carrying a status key leads on: status error hands the
                    // message to the push notifier and handleServerMessage, any other status goes
                    // to geolocation. A missing key, unparsable JSON or a failed request is logged
                    // and the chain ends here.
                    if (b) {
                        try {
                            final JSONObject jsonObject = new JSONObject(httpQuery.getResponse());
                            if (jsonObject.has("status")) {
                                if (jsonObject.getString("status").equals("error")) {
                                    final JSONObject jsonObject2 = jsonObject.getJSONObject("message");

                                    final String string = jsonObject2.getString("type");
                                    final String string2 = jsonObject2.getString("title");
                                    final String string3 = jsonObject2.getString("body");
                                    CoreApplication.this.pushNotifier.handleMessage(new SimplePushMessage(string, string2, string3));
                                    CoreApplication.this.handleServerMessage(string);
                                    return;
                                }
                                CoreApplication.this.checkGeolocation();
                                return;
                            }
                        } catch (JSONException ex) {
                            Log.e("CoreApplication", "checkVersion() - ERROR - invalid response: " + httpQuery.getResponse());
                        }
                    } else {
                        Log.e("CoreApplication", "checkVersion() - ERROR - version check failed: " + httpQuery.getMessage());
                    }
                }
            });
        } else {
            this.checkGeolocation();
        }
    }

    /**
     * An update-required message type broadcasts the update event and stops startup there; any
     * other type continues to geolocation.
     */
    private void handleServerMessage(final String s) {
        if (s.equals(this.getString(CoreResources.CoreStringRes.csm_message_type_update_required))) {
            this.sendBroadcast(new Intent("com.eldelin.fuugo.core.event.update.required"));
        } else {
            this.checkGeolocation();
        }
    }

    /**
     * updating is set before any network work, so isReady reports false until a ready broadcast
     * clears it. The country lookup needs both cfg_geolocation_enabled and a login key; otherwise
     * the content update starts at once.
     */
    private void checkGeolocation() {
        this.updating = true;
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_geolocation_enabled) && this.getAuthMode().getLoginKey() != null) {
            new HttpGetQuery(CsmClient.buildRawUrl(this.getAuthMode())).start(new HttpQuery.HttpQueryListener() {
                @Override
                public void onQueryFinished(final HttpQuery httpQuery, final boolean b) {
                    if (b) {
                        final String response = httpQuery.getResponse();
                        Log.i("CoreApplication", "checkGeolocationAndContinue() - country code: " + response);
                        // Only a response of exactly two characters is taken as a country code;
                        // anything else, and request failures, leave GeoFilter unchanged and still
                        // continue to updateContent.
                        if (response.length() == 2) {
                            GeoFilter.setCountry(response);
                        }
                    } else {
                        Log.e("CoreApplication", "checkGeolocationAndContinue() - ERROR: " + httpQuery.getMessage());
                    }
                    CoreApplication.this.updateContent();
                }
            });
        } else {
            this.updateContent();
        }
    }

    /**
     * For login and pay walls the provider is used only when it implements PushMessageHandler,
     * otherwise pushNotifier keeps its previous value, null on the first run; every other wall
     * gets a no-op handler.
     */
    private void createPushNotifier() {
        Log.i("CoreApplication", "createSimplePushNotifier()");
        final WallType authMode = this.authMode.getWallType();
        if (authMode == WallType.LOGINWALL || authMode == WallType.PAYWALL) {
            if (this.getAuthMode().getProvider() instanceof PushMessageHandler) {
                this.pushNotifier = (PushMessageHandler) this.getAuthMode().getProvider();
            }
        } else {
            this.pushNotifier = NoOpFactory.noOpPushNotifier();
        }
        Log.i("CoreApplication", "... SimplePushNotifier is: " + this.pushNotifier);
    }

    /**
     * ADOBE_PASS takes the checker from adobePass, NONE allows everything, and other walls use the
     * provider when it is a SubscriptionChecker; when none of these applies, authorizer is left
     * unchanged.
     */
    private void createAuthorizer() {
        Log.i("CoreApplication", "createAuthorizer()");
        final WallType authMode = this.authMode.getWallType();
        if (authMode == WallType.ADOBE_PASS) {
            this.authorizer = this.adobePass.getChecker();
        } else if (authMode == WallType.NONE) {
            this.authorizer = NoOpFactory.allowAllAuthorizer();
        } else if (this.getAuthMode().getProvider() instanceof SubscriptionChecker) {
            this.authorizer = (SubscriptionChecker) this.getAuthMode().getProvider();
        }
        Log.i("CoreApplication", "... Authorizer is: " + this.authorizer);
    }

    /**
     * Throws IllegalStateException for walls other than login and pay; in this class
     * CsmTracker.enable is called only by enableLoginWall and enablePayWall. The provider's
     * getReadTimeout becomes the buffer size and getConnectTimeout the commit interval, and
     * tracked data is persisted through this context.
     */
    private void configureTracker() {
        final WallType authMode = this.authMode.getWallType();
        if (authMode != WallType.LOGINWALL && authMode != WallType.PAYWALL) {
            throw new IllegalStateException("Tracker is available only with LoginWall or PayWall!");
        }
        final CsmTracker tracker = CsmTracker.getInstance();
        tracker.setDeviceId(Build.MODEL);
        tracker.setAuthenticationId(this.authMode.getProvider().getAuthenticationId());
        tracker.setUser(this.authMode.getProvider().getSubscriberId());
        tracker.setBufferSize(this.authMode.getProvider().getReadTimeout());
        tracker.setCommitIntervalInMs(this.authMode.getProvider().getConnectTimeout());
        tracker.enablePersistentStorage(this);
        tracker.setServer(this.authMode.getLoginKey().getTrackingServer());
        Log.i("CoreApplication", "configureTracker() - " + tracker);
    }

    /**
     * Builds a fresh HomeScreen, then loads it asynchronously; the ready broadcast comes later
     * from the loader callbacks.
     */
    private void updateContent() {
        Log.i("CoreApplication", "updateContent()");
        this.createHomeScreen();
        this.loadHomeScreens();
    }

    /**
     * The dataset path comes from the active_dataset_url preference, falling back to the
     * homescreen_file resource when the preference is missing or empty. The last saved local copy
     * is attached as the legacy cache.
     */
    private void createHomeScreen() {
        final String activeHomescreenUrl = HomeScreenSettings.getActiveHomescreenUrl(this);
        final String activeHomescreenId = HomeScreenSettings.getActiveHomescreenId(this);
        final String name = this.getString(CoreResources.CoreStringRes.homescreen_file);
        final String s = "active_dataset_url";
        final String s2 = "";
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences((Context) this);
        final String s3 = defaultSharedPreferences.getString(s, s2);
        String path = s3;
        if (s3.equals("")) {
            path = name;
        }
        (this.homeScreen = new HomeScreen(activeHomescreenUrl, activeHomescreenId, path)).setLegacyCache(getLocalHomescreenPath((Context) this));
    }

    /**
     * Reads the copy written by storeLocalHomescreenXml under local_homescreen.xml through
     * FileUtils.
     */
    private static String getLocalHomescreenPath(Context context) {
        return FileUtils.readFromFile(context, "local_homescreen.xml");
    }

    /**
     * Writes the legacy cache text asynchronously, then clears it on the home screen so a later
     * call for the same screen writes nothing; a null or empty cache is skipped, as is everything
     * when storeLocalCopy is off.
     */
    private static void storeLocalHomescreenXml(Context context, HomeScreen screen) {
        if (CoreApplication.storeLocalCopy) {
            String legacyCache = screen.getLegacyCache();
            if (legacyCache != null && !legacyCache.isEmpty()) {
                Log.i("CoreApplication", "storeLocalHomescreenXml() - " + screen);
                FileUtils.writeToFileAsync(context, legacyCache, "local_homescreen.xml");
                screen.setLegacyCache(null);
            }
        }
    }

    /**
     * Picks the JSON or JCE builder by cfg_use_homescreen_json; besides the builder, the two
     * branches differ only in the JSON branch marking the home screen loaded up front and in the
     * boolean passed to HomeScreenLoader. Each enqueues just the current homeScreen with the
     * configured timeout.
     */
    private void loadHomeScreens() {
        if (this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_use_homescreen_json)) {
            this.homeScreen.setLoaded(true);
            final HomeScreenLoader homeScreenLoader = new HomeScreenLoader(new JsonHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {

                @Override
                public void onAllLoaded() {}

                @Override
                public void onLoadedHomeScreens(Vector<HomeScreen> homeScreens) {
                    Log.i("CoreApplication", "onAllHomeScreensLoaded() - homeScreens: " + homeScreens.size());
                    HomeScreenSettings.setActiveHomescreenId(CoreApplication.this, CoreApplication.this.homeScreen.getPath());
                    storeLocalHomescreenXml((Context) CoreApplication.this, CoreApplication.this.homeScreen);
                    final Iterator<VideoProvider> iterator = CoreApplication.this.homeScreenObservers.iterator();
                    while (iterator.hasNext()) {
                        CoreApplication.this.homeScreen.addPage(iterator.next().getVideoSource());
                    }
                    final MixedSection mixedSection = CoreApplication.this.initSmartMemorySection();
                    if (CoreApplication.this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_smart_memory_enabled) && mixedSection != null) {
                        CoreApplication.this.loadSmartMemorySection(mixedSection);
                    } else {
                        if (mixedSection != null) {
                            mixedSection.markComplete();
                        }
                        CoreApplication.this.updating = false;
                        final Intent intent = new Intent("com.eldelin.fuugo.core.event.ready");
                        CoreApplication.this.sendBroadcast(intent);
                    }
                }

                @Override
                public void onLoadError(Error error, HomeScreen homeScreen) {
                    homeScreen.addPage(new Page("", 0));
                    final Intent intent = new Intent("com.eldelin.fuugo.core.error.failed.to.load.homescreen");
                    intent.putExtra("com.eldelin.fuugo.extras.id.startup.error", error);
                    CoreApplication.this.sendBroadcast(intent);
                    CoreApplication.this.updating = false;
                    final Intent intent2 = new Intent("com.eldelin.fuugo.core.event.ready");
                    CoreApplication.this.sendBroadcast(intent2);
                }

            }, true);

            homeScreenLoader.setTimeoutMs(this.getResources().getInteger(CoreResources.IntegerRes.homescreen_load_timeout_in_ms));
            homeScreenLoader.enqueue(this.homeScreen);
            homeScreenLoader.start();
        } else {
            // JCE branch; its callbacks repeat the JSON branch's handling step for step.
            final HomeScreenLoader homeScreenLoader2 = new HomeScreenLoader(new JceHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {

                @Override
                public void onAllLoaded() {}

                @Override
                public void onLoadedHomeScreens(Vector<HomeScreen> homeScreens) {
                    Log.i("CoreApplication", "onAllHomeScreensLoaded() - homeScreens: " + homeScreens.size());
                    HomeScreenSettings.setActiveHomescreenId(CoreApplication.this, CoreApplication.this.homeScreen.getPath());
                    storeLocalHomescreenXml((Context) CoreApplication.this, CoreApplication.this.homeScreen);
                    final Iterator<VideoProvider> iterator = CoreApplication.this.homeScreenObservers.iterator();
                    while (iterator.hasNext()) {
                        CoreApplication.this.homeScreen.addPage(iterator.next().getVideoSource());
                    }
                    final MixedSection mixedSection = CoreApplication.this.initSmartMemorySection();
                    if (CoreApplication.this.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_smart_memory_enabled) && mixedSection != null) {
                        CoreApplication.this.loadSmartMemorySection(mixedSection);
                    } else {
                        if (mixedSection != null) {
                            mixedSection.markComplete();
                        }
                        CoreApplication.this.updating = false;
                        final Intent intent = new Intent("com.eldelin.fuugo.core.event.ready");
                        CoreApplication.this.sendBroadcast(intent);
                    }
                }

                @Override
                public void onLoadError(Error error, HomeScreen homeScreen) {
                    homeScreen.addPage(new Page("", 0));
                    final Intent intent = new Intent("com.eldelin.fuugo.core.error.failed.to.load.homescreen");
                    intent.putExtra("com.eldelin.fuugo.extras.id.startup.error", error);
                    CoreApplication.this.sendBroadcast(intent);
                    CoreApplication.this.updating = false;
                    final Intent intent2 = new Intent("com.eldelin.fuugo.core.event.ready");
                    CoreApplication.this.sendBroadcast(intent2);
                }

            }, false);

            homeScreenLoader2.setTimeoutMs(this.getResources().getInteger(CoreResources.IntegerRes.homescreen_load_timeout_in_ms));
            homeScreenLoader2.enqueue(this.homeScreen);
            homeScreenLoader2.start();
        }
    }

    @Override
    public void onRetry(HomeScreenListener homeScreenListener) {
        Log.i("CoreApplication", "onStopped() - " + homeScreenListener);
        this.stopVideoFrontEndsOrDispose();
    }

    @Override
    public void onLoadCancel(HomeScreenListener homeScreenListener) {
        Log.i("CoreApplication", "onDisposed() - " + homeScreenListener);
        Log.i("CoreApplication", "... application: " + this);
        Log.i("CoreApplication", "... kill process now: " + findProcessName(Process.myPid()));
        Log.i("CoreApplication", "============= FUUGO SAYS BYE BYE! =============");
        if (this.restartOnExit) {
            final Intent launchIntentForPackage = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(launchIntentForPackage);
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Sets the flag read by onLoadCancel, then shuts down.
     */
    public void restart() {
        this.restartOnExit = true;
        this.shutdown();
    }

    /**
     * When the CSM tracker is active, pending data is committed first and the content source is
     * hidden from the commit callback even if the commit failed; otherwise it is hidden at once.
     */
    public final void shutdown() {
        Log.i("CoreApplication", "kill()");
        if (CsmTracker.isInitialized()) {
            CsmTracker.getInstance().commit(new CommitCallback() {

                @Override
                public void onFinished(boolean b) {
                    if (!b) {
                        Log.e("CoreApplication", "kill() - ERROR - collected data was lost");
                    }
                    contentSource.hide();
                }

            });
        } else {
            this.contentSource.hide();
        }
    }

    public final HomeScreen getHomeScreen() {
        return homeScreen;
    }

    /**
     * Persists the new screen's base URL and path as the active choice before swapping it in, so
     * the next createHomeScreen reads them, then saves its local copy.
     */
    public final void setHomeScreen(final HomeScreen homeScreen) {
        HomeScreenSettings.setActiveHomescreenUrl(this, homeScreen.getBaseUrl());
        HomeScreenSettings.setActiveHomescreenId(this, homeScreen.getPath());
        this.homeScreen = homeScreen;
        storeLocalHomescreenXml(this, this.homeScreen);
    }

    /**
     * Throws LoadException when there is no home screen or it holds zero pages; otherwise returns
     * the home screen's pages.
     */
    public final Vector<Page> getPages() throws LoadException {
        if (this.homeScreen == null) {
            throw new LoadException("No active HomeScreen! Load failed?");
        }
        if (this.homeScreen.getPages().size() == 0) {
            throw new LoadException("HomeScreen available, but it doesn't have any content: " + this.homeScreen);
        }
        return this.homeScreen.getPages();
    }

    /**
     * Never throws: a new empty vector when there is no home screen, otherwise whatever the home
     * screen holds, which may be empty.
     */
    public final Vector<Page> getPagesOrEmpty() {
        final Vector<Page> pages = new Vector<Page>();
        return this.homeScreen != null ? this.homeScreen.getPages() : pages;
    }

    public final void releaseVideoFrontEnds() {
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            videoFrontEnd.release();
        }
    }

    public final void releaseContentSource() {
        this.contentSource.release();
    }

    public final Vector<String> getVideoFrontEndVersions() {
        final Vector<String> versions = new Vector<String>();
        final Iterator<Player> iterator = this.videoFrontEnds.iterator();
        while (iterator.hasNext()) {
            versions.add(iterator.next().getVersion());
        }
        return versions;
    }

    /**
     * Ready means the content source reports isLoading, no content update is running and each
     * front end is playing; otherwise all three conditions are logged.
     */
    public final boolean isReady() {
        if (this.contentSource.isLoading() && !this.updating && this.areVideoFrontEndsStarted()) {
            return true;
        }
        Log.i("CoreApplication", "isReady() - not ready due to:");
        Log.i("CoreApplication", "... Content Source started: " + this.contentSource.isLoading());
        Log.i("CoreApplication", "... Video FrontEnds started: " + this.areVideoFrontEndsStarted());
        Log.i("CoreApplication", "... is updating: " + this.updating);
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs; nothing is released here.
        Log.w("CoreApplication", "onLowMemory()");
    }

    /**
     * Front ends are dropped on devices whose primary ABI is armeabi with an unknown secondary
     * ABI; elsewhere they are appended, which fixes their position in every lookup.
     */
    protected final void addVideoFrontEnd(final Player videoFrontEnd) {
        if (Build.CPU_ABI.equals("armeabi") && Build.CPU_ABI2.equals("unknown")) {
            Log.w("CoreApplication", "addVideoFrontEnd() - WARNING - VideoFrontEnd ignored due to CPU_ABI mismatch: " + videoFrontEnd);
        } else {
            this.videoFrontEnds.add(videoFrontEnd);
        }
    }

    /**
     * With no front ends, the content source reloads at once; otherwise each front end that
     * reports stopping through the one-argument callback triggers its own reload.
     */
    private void stopVideoFrontEndsOrDispose() {
        if (this.videoFrontEnds.isEmpty()) {
            Log.i("CoreApplication", "stopVideoFrontEndsOrDispose() - no VideoFrontEnds available");
            this.contentSource.reload();
        } else {
            this.stopVideoFrontEnds(new PlayerListener() {
                @Override
                public void attachPlayer(Player videoFrontEnd) {
                    Log.i("CoreApplication", "onStopped() - " + videoFrontEnd);
                    CoreApplication.this.contentSource.reload();
                }

                @Override
                public void attachPlayer(Player videoFrontEnd, boolean authIdChanged) {

                }
            });
        }
    }

    private void stopVideoFrontEnds(final PlayerListener listener) {
        Log.i("CoreApplication", "stopVideoFrontEnds");
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            videoFrontEnd.stop(listener);
        }
    }

    /**
     * Returns the session of the first front end whose player id equals s, or null when none does.
     */
    public final PlayerSession getFrontEndById(final String s) {
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            if (videoFrontEnd.getPlayerId().equals(s)) {
                return videoFrontEnd.getSession();
            }
        }
        return null;
    }

    /**
     * A non-empty external id or velririx id selects the velririx front end; failing that, a
     * selected quality URL containing the octo marker selects the octo front end. Everything else,
     * or a selected id that is not registered, yields null.
     */
    public final PlayerSession getFrontEndForVideo(final MediaItem mediaItem) {
        PlayerSession videoFrontEnd = null;
        if (!mediaItem.getExternalId().equals("") || !mediaItem.getInfo().getVelririxId().equals("")) {
            videoFrontEnd = this.getFrontEndById("com.eldelin.fuugo.frontend.id.velririx");
        } else if (mediaItem.getSelectedQuality().url.contains("octoshape")) {
            videoFrontEnd = this.getFrontEndById("com.eldelin.fuugo.frontend.id.octo");
        } else if (mediaItem.getSelectedQuality().url.contains("akamai") && mediaItem instanceof ProtectedItem) {
            // Akamai streams get no front end here.
        }
        return videoFrontEnd;
    }

    /**
     * The wall is replaced before the Account is created, so setProvider attaches it to the new
     * config; CSM tracking is then enabled for this package.
     */
    private void enableLoginWall() {
        Log.i("CoreApplication", "enableLoginWall()");
        this.authMode = WallConfig.createLoginWall(this);
        this.createCsmAccount();
        CsmTracker.enable(this.getPackageName());
    }

    /**
     * Same steps as the login wall, with the pay wall config.
     */
    private void enablePayWall() {
        Log.i("CoreApplication", "enablePayWall()");
        this.authMode = WallConfig.createPayWall(this);
        this.createCsmAccount();
        CsmTracker.enable(this.getPackageName());
    }

    /**
     * The alternate pay wall gets an Account but CsmTracker is not enabled here.
     */
    private void enableOctoshapePayWall() {
        Log.i("CoreApplication", "enableOctoshapePayWall()");
        this.authMode = WallConfig.createOctoshapePayWall();
        this.createCsmAccount();
    }

    /**
     * One Account object serves three roles: wall provider, stream key provider and age verifier.
     */
    private void createCsmAccount() {
        Log.i("CoreApplication", "createAccount()");
        final Account account = new Account(this);
        this.authMode.setProvider(account);
        this.streamKeyProvider = account;
        this.userService = account;
    }

    /**
     * The message is the MD5 hash of stream_password, a comma, the second element of a front end's
     * auth id pair and a trailing comma, taken from the first pair whose hashing succeeds; with no
     * front ends, or every attempt failing, it is empty. accepts returns an empty key for every
     * item.
     */
    private void enableHardcodedStreamKey() {
        this.setStreamKeyProvider(new StreamUrlResolver() {
            @Override
            public String getMessageFor(ProtectedItem protectedItem) {
                for (final Pair<String, String> pair : CoreApplication.this.getVideoFrontEndAuthIds()) {
                    final String string = CoreApplication.this.getString(CoreResources.CoreStringRes.stream_password);
                    final String second = pair.second;
                    try {
                        return HashUtils.md5(string + "," + second + ",");
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                        continue;
                    } catch (UnsupportedEncodingException ex2) {
                        ex2.printStackTrace();
                        continue;
                    }
                }
                return "";
            }

            @Override
            public String toString() {
                return "StreamKey@Special";
            }

            @Override
            public String accepts(ProtectedItem protectedItem) {
                return "";
            }
        });
    }

    public final ActivityCallbacks getAdobePass() {
        return this.adobePass;
    }

    /**
     * Union of each front end's video cache; the HashSet collapses items that are equal.
     */
    public final Set<MediaItem> getAllVideos() {
        final Set<MediaItem> allVideos = new HashSet<MediaItem>();
        Iterator<Player> iterator = this.videoFrontEnds.iterator();
        while (iterator.hasNext()) {
            allVideos.addAll(iterator.next().getVideoCache());
        }
        return allVideos;
    }

    /**
     * Matches on getVersion equal to s; null when there are no extensions or no match.
     */
    public final ModuleController getExtension(final String s) {
        if (this.extensions != null) {
            for (final ModuleController extension : this.extensions) {
                if (extension.getVersion().equals(s)) {
                    return extension;
                }
            }
        }
        return null;
    }

    public final WallConfig getAuthMode() {
        return this.authMode;
    }

    /**
     * Protected so a subclass can install its own resolver; configure's hardcoded option also
     * comes through here.
     */
    protected final void setStreamKeyProvider(final StreamUrlResolver streamUrlResolver) {
        Log.i("CoreApplication", "setCustomStreamKey() - " + streamUrlResolver);
        this.streamKeyProvider = streamUrlResolver;
    }

    public final StreamUrlResolver getStreamKeyProvider() {
        return this.streamKeyProvider;
    }

    /**
     * A result of 0 from isGooglePlayServicesAvailable is ConnectionResult.SUCCESS; only then is
     * the app tracker built from the app_tracker XML config and the enabled flag set.
     */
    private void enableGoogleTracker() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {
            Log.i("CoreApplication", "enableGoogleTracker()");
            final Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(CoreResources.XmlRes.app_tracker);
            this.trackers.put(TrackerType.APP_TRACKER, tracker);
            this.googleTrackerEnabled = true;
        } else {
            Log.i("CoreApplication", "enableGoogleTracker() - FAILED - Google Play Services unavailable!");
        }
    }

    /**
     * Returns null for any type never stored; only APP_TRACKER is stored, and only when Play
     * Services were available.
     */
    public synchronized Tracker getTracker(final TrackerType trackerType) {
        if (!this.trackers.containsKey(trackerType)) {
        }
        return this.trackers.get(trackerType);
    }

    public synchronized Tracker getAppTracker() {
        return this.getTracker(TrackerType.APP_TRACKER);
    }

    public final boolean isGoogleTrackerEnabled() {
        return this.googleTrackerEnabled;
    }

    /**
     * Null until createPushNotifier runs, and it stays null for a login or pay wall whose provider
     * is not a PushMessageHandler.
     */
    public final PushMessageHandler getPushNotifier() {
        return this.pushNotifier;
    }

    public final SubscriptionChecker getAuthorizerInstance() {
        return this.authorizer;
    }

    /**
     * Prefers the hard expiry found in the front ends and plans the refresh 15 s before it: an
     * expiry 60 s away gives 45000 ms. If that is not positive, half the remaining time is used,
     * floored at 0: 10 s away gives 5000 ms and a past expiry gives 0. Without an expiry, the
     * provider's getRetryCount is the interval and 0 disables scheduling; with no provider nothing
     * is scheduled.
     */
    public final void scheduleNextUserUpdate(final ProtectedItem protectedItem) {
        long hardExpire = this.getHardExpire(protectedItem);
        boolean update = true;
        int n = 0;
        if (hardExpire > 0L) {
            Log.i("CoreApplication", "scheduleNextUserUpdate() - calculating interval from hardexpire");
            printHardExpire(hardExpire);
            n = (int) (hardExpire - System.currentTimeMillis() - 15000L);
            if (n <= 0) {
                n = (int) Math.max(0L, (hardExpire - System.currentTimeMillis()) / 2);
                Log.w("CoreApplication", "... - WARNING - correcting negative interval! Using: " + n);
            }
        } else if (this.authMode.hasProvider()) {
            n = this.authMode.getProvider().getRetryCount();
            if (n == 0) {
                update = false;
            } else {
                Log.i("CoreApplication", "scheduleNextUserUpdate() - using csm user update interval: " + n);
            }
        } else {
            update = false;
        }
        if (update) {
            this.scheduleUserUpdate(n, protectedItem);
        }
    }

    /**
     * Sends the cancel task id to SchedulerService.
     */
    public final void cancelSchedulerService() {
        Log.i("CoreApplication", "cancelSchedulerService()");
        final Intent intent = new Intent((Context) this, SchedulerService.class);
        intent.putExtra("com.eldelin.fuugo.core.task.id", "com.eldelin.fuugo.core.task.cancel");
        this.startService(intent);
    }

    /**
     * Asks each front end for the position of the stream key provider's key; the first positive
     * value is returned and treated as an expiry time in epoch ms by the callers, while -1 means
     * none was found.
     */
    private long getHardExpire(final ProtectedItem protectedItem) {
        protectedItem.getSubscriptionId();
        final String accepts = this.streamKeyProvider.accepts(protectedItem);
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            final long position = videoFrontEnd.getPositionOf(accepts);
            if (position > 0L) {
                return position;
            }
        }
        return -1L;
    }

    /**
     * Logs the expiry as a date and the time still left, formatted by TextHelper.
     */
    private static void printHardExpire(final long timeInMillis) {
        final Calendar instance = Calendar.getInstance();
        final long timeInMillis2 = instance.getTimeInMillis();
        instance.setTimeInMillis(timeInMillis);
        Log.i("CoreApplication", "printHardExpire() - expires: " + instance.getTime() + ", valid for: " + TextHelper.formatMillisHms(timeInMillis - timeInMillis2));
    }

    /**
     * The interval in ms and the video id go to SchedulerService under the update-user task id;
     * commandReceiver handles the update-user-now action that carries the same video id extra.
     */
    private void scheduleUserUpdate(final int n, final ProtectedItem protectedItem) {
        final long n2 = n + System.currentTimeMillis();
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(n2);
        final Intent intent = new Intent((Context) this, SchedulerService.class);
        intent.putExtra("com.eldelin.fuugo.core.task.id", "com.eldelin.fuugo.core.task.update.user");
        intent.putExtra("com.eldelin.fuugo.core.next.update.interval", n);
        intent.putExtra("com.eldelin.fuugo.core.video.id", protectedItem.getId());
        this.startService(intent);
    }

    /**
     * The alternate pay wall fetches user info instead of the authenticated user URL. On success a
     * protected item gets a fresh token and its next update is scheduled, so updates repeat while
     * the item stays findable; with the tracker initialized, its authentication id and commit
     * interval are refreshed and a trial check is requested. Errors are only logged and nothing is
     * rescheduled.
     */
    private void updateUser(final int videoId) {
        Log.i("CoreApplication", "updateUser() - " + Calendar.getInstance().getTime());
        final String userUrl = (this.authMode.getWallType() == WallType.OCTOSHAPE_PAYWALL) ? CsmClient.buildUserInfoUrl(this.getAuthMode(), this.getVideoFrontEndAuthIds()) : CsmClient.buildAuthenticatedUrl(this.getAuthMode(), this.getVideoFrontEndAuthIds());
        new CsmClient().createUser(this, this.getAuthMode(), userUrl, new UserCreateCallback() {
            @Override
            public void onSuccess() {
                Log.i("CoreApplication", "onUserCreated()");
                // With the receiver's default id of -1, the lookup finds nothing unless an item
                // has that id, and the token step is skipped.
                final MediaItem video = CoreApplication.this.findVideo2(videoId);
                if (video instanceof ProtectedItem) {
                    final ProtectedItem protectedItem = (ProtectedItem) video;
                    CoreApplication.this.updateVideoAuthorizationToken(protectedItem);
                    CoreApplication.this.scheduleNextUserUpdate(protectedItem);
                }
                if (CsmTracker.isInitialized()) {
                    CsmTracker.getInstance().setAuthenticationId(CoreApplication.this.authMode.getProvider().getAuthenticationId());
                    CsmTracker.getInstance().setCommitIntervalInMs(CoreApplication.this.authMode.getProvider().getConnectTimeout());
                    final Intent intent = new Intent("com.eldelin.fuugo.core.event.trial.check.required");
                    CoreApplication.this.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(final Error error) {
                Log.i("CoreApplication", "onError() - updateUser() failed to create user:" + error);
            }
        });
    }

    /**
     * First item with id n across the front-end caches in registration order; null, with a
     * warning, otherwise.
     */
    public MediaItem findVideo2(final int n) {
        final Iterator<Player> iterator = this.videoFrontEnds.iterator();
        while (iterator.hasNext()) {
            for (final MediaItem mediaItem : iterator.next().getVideoCache()) {
                if (mediaItem.getId() == n) {
                    return mediaItem;
                }
            }
        }
        Log.w("CoreApplication", "findVideo() -  WARNING - unable to find Video: " + n);
        return null;
    }

    /**
     * Computes the key and message once and hands the same pair to each front end's startPlayback.
     */
    private void updateVideoAuthorizationToken(final ProtectedItem protectedItem) {
        Log.i("CoreApplication", "updateVideoAuthorizationToken() - " + protectedItem);
        final String accepts = this.streamKeyProvider.accepts(protectedItem);
        final String messageFor = this.streamKeyProvider.getMessageFor(protectedItem);
        for (final Player videoFrontEnd : this.videoFrontEnds) {
            videoFrontEnd.startPlayback(protectedItem, accepts, messageFor);
        }
    }

    /**
     * Asks SchedulerService to monitor the item by numeric id; commandReceiver's verify-age action
     * reads the same video id extra.
     */
    public void startProgramMonitor(final ContentItem contentItem) {
        final Intent intent = new Intent((Context) this, SchedulerService.class);
        intent.putExtra("com.eldelin.fuugo.core.task.id", "com.eldelin.fuugo.core.task.program.monitor");
        intent.putExtra("com.eldelin.fuugo.core.video.id", contentItem.getNumericId());
        this.startService(intent);
    }

    /**
     * Looks the item up in the home screen pages, and unknown ids do nothing. A status other than
     * AGE_VERIFICATION_PASS broadcasts an interrupt with the id and status, while a pass restarts
     * the program monitor, so checks repeat for as long as the item passes.
     */
    private void verifyAge(final int videoId) {
        final ContentItem mediaItem = this.findMediaItem2(videoId);
        if (mediaItem != null) {
            Log.i("CoreApplication", "verifyAge() - " + mediaItem);
            this.getUserService().checkAge(mediaItem, new AgeVerificationCallback() {
                @Override
                public void onResult(final SubscriptionStatus subscriptionStatus) {
                    if (subscriptionStatus != SubscriptionStatus.AGE_VERIFICATION_PASS) {
                        Log.i("CoreApplication", "... - Program rating has changed!");
                        final Intent intent = new Intent("com.eldelin.fuugo.core.event.interrupt.playback");
                        intent.putExtra("com.eldelin.fuugo.core.video.id", mediaItem.getNumericId());
                        intent.putExtra("com.eldelin.fuugo.core.video.status", subscriptionStatus);
                        CoreApplication.this.sendBroadcast(intent);
                    } else {
                        CoreApplication.this.startProgramMonitor(mediaItem);
                    }
                }
            });
        }
    }

    /**
     * Searches pages, then sections, in order for a child with id n; a missing home screen or one
     * with no pages makes getPages throw, which also yields null.
     */
    public ContentItem findMediaItem2(final int n) {
        try {
            for (final Page page : this.getPages()) {
                for (final Section section : page.getSections()) {
                    final ContentItem item = section.getChild(n);
                    if (item != null) {
                        return item;
                    }
                }
            }
            Log.w("CoreApplication", "findMediaItem() - WARNING - unable to find MediaItem: " + n);
            return null;
        } catch (HomeScreenListener.LoadException ex) {
            return null;
        }
    }

    /**
     * Each of the four extension methods below does nothing while extensions is null, and
     * otherwise calls its ModuleController method on each entry in order.
     */
    public final void attachExtensions(final Context context) {
        if (this.extensions != null) {
            for (final ModuleController extension : this.extensions) {
                extension.initialize(context);
            }
        }
    }

    public final void attachActivityExtensions(final Activity activity) {
        if (this.extensions != null) {
            for (final ModuleController extension : this.extensions) {
                extension.onPause(activity);
            }
        }
    }

    public final void detachActivityExtensions(final Activity activity) {
        if (this.extensions != null) {
            for (final ModuleController extension : this.extensions) {
                extension.onResume(activity);
            }
        }
    }

    public final void detachExtensions(final Context context) {
        if (this.extensions != null) {
            for (final ModuleController extension : this.extensions) {
                extension.release(context);
            }
        }
    }

    /**
     * Only validates the wall, throwing IllegalStateException for ADOBE_PASS, the alternate pay
     * wall and NONE, then logs the sender id; configure calls it after choosing the wall so the
     * check sees the configured one.
     */
    private void enablePushNotifications() {
        final WallType authMode = this.authMode.getWallType();
        if (authMode == WallType.ADOBE_PASS || authMode == WallType.OCTOSHAPE_PAYWALL || authMode == WallType.NONE) {
            throw new IllegalStateException("Push Notifications requires CSM!");
        }
        Log.i("CoreApplication", "enablePushNotifications() - " + this.getString(CoreResources.CoreStringRes.push_notification_sender_id));
    }

    /**
     * The thread policy logs disk and network access on the calling thread; the VM policy logs
     * leaked SQLite and closeable objects and then kills the process.
     */
    private void enableStrictMode() {
        Log.i("CoreApplication", "enableStrictMode()");
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
    }

    public final AgeVerifier getUserService() {
        return this.userService;
    }

    public boolean hasHomeScreens() {
        return this.homeScreens != null;
    }

    public Vector<FragmentProvider> getHomeScreens() {
        return this.homeScreens;
    }

    /**
     * Attaches a new PlaylistController for the section's playlist URL on every call; returns null
     * when the active section is not a MixedSection.
     */
    public MixedSection initSmartMemorySection() {
        final Section activeSection = this.getActiveSection();
        if (activeSection instanceof MixedSection) {
            Log.i("CoreApplication", "initSmartMemorySection()");
            final MixedSection mixedSection = (MixedSection) activeSection;
            mixedSection.setPlaylistData(new PlaylistController(this.authMode, mixedSection.getPlaylistUrl()));
            return mixedSection;
        }
        return null;
    }

    /**
     * The listener is added before openSection, so a selection reported from inside openSection
     * still reaches it; that callback completes the section, clears updating and sends the ready
     * event.
     */
    private void loadSmartMemorySection(final MixedSection mixedSection) {
        final SectionController playlistData = mixedSection.getPlaylistData();
        playlistData.addListener(new SectionSelectionListener() {
            @Override
            public void onSectionSelected(SectionSelectionListener sectionController, ContentItem contentItem, boolean b) {
                Log.i("CoreApplication", "loadSmartMemorySection() - loaded");
                mixedSection.markComplete();
                CoreApplication.this.updating = false;
                final Intent intent = new Intent("com.eldelin.fuugo.core.event.ready");
                CoreApplication.this.sendBroadcast(intent);
            }
        });
        playlistData.openSection(mixedSection);
    }

    /**
     * Returns the home screen's mixed section, or null when there is no home screen.
     */
    public Section getActiveSection() {
        HomeScreen activeScreen;
        try {
            activeScreen = this.getHomeScreen();
        } catch (Exception e) {
            e.printStackTrace();
            activeScreen = null;
        }
        return activeScreen != null ? this.getHomeScreen().findMixedSection() : null;
    }

    /**
     * Moves the item to the front: an item already present is removed first, and a new item evicts
     * the last child when hasMoreItems is false. For example [A, B, C] with B gives [B, A, C]; a
     * new D with hasMoreItems false drops C and gives [D, A, B]. Nothing happens without a
     * MixedSection.
     */
    public void updateLocalSmartMemory(final ContentItem contentItem) {
        Log.i("CoreApplication", "updateLocalSmartMemory() - " + contentItem);
        final Section activeSection = this.getActiveSection();
        if (activeSection instanceof MixedSection) {
            final MixedSection mixedSection = (MixedSection) activeSection;
            if (mixedSection.containsItem(contentItem)) {
                mixedSection.removeItem(contentItem);
            } else if (!mixedSection.hasMoreItems()) {
                if (!mixedSection.getChildren().isEmpty()) {
                    mixedSection.removeItem(mixedSection.getChildren().lastElement());
                }
            }
            mixedSection.insertItem(contentItem, 0);
        }
    }

    /**
     * Sends a set request to the section's playlist URL with the auth id, unique id, progress and
     * duration, and only logs the outcome; nothing is sent when there is no active section.
     */
    public void updateRemoteSmartMemory(final ContentItem contentItem) {
        Log.i("CoreApplication", "updateRemoteSmartMemory() - " + contentItem);
        Log.i("CoreApplication", "... unique id: " + contentItem.getProperty(ContentItem.MetadataKey.UNIQUE_ID));
        Log.i("CoreApplication", "... progress: " + contentItem.getProperty(ContentItem.MetadataKey.PROGRESS));
        Log.i("CoreApplication", "... duration: " + contentItem.getProperty(ContentItem.MetadataKey.DURATION));
        final MixedSection catalogSection = (MixedSection) this.getActiveSection();
        if (catalogSection != null) {
            final HttpGetQuery httpGetQuery = new HttpGetQuery(catalogSection.getPlaylistUrl());
            httpGetQuery.addParam("type", "set");
            httpGetQuery.addParam("authentication_id", this.authMode.getProvider().getAuthenticationId());
            httpGetQuery.addParam("content_id", contentItem.getProperty(ContentItem.MetadataKey.UNIQUE_ID));
            httpGetQuery.addParam("timems", contentItem.getProperty(ContentItem.MetadataKey.PROGRESS));
            httpGetQuery.addParam("durationms", contentItem.getProperty(ContentItem.MetadataKey.DURATION));
            // playlist_id is added only when the item carries a non-empty one.
            if (contentItem.containsChild(ContentItem.MetadataKey.PLAYLIST_ID) && !contentItem.getProperty(ContentItem.MetadataKey.PLAYLIST_ID).equals("")) {
                Log.i("CoreApplication", "... playlist id: " + contentItem.getProperty(ContentItem.MetadataKey.PLAYLIST_ID));
                httpGetQuery.addParam("playlist_id", contentItem.getProperty(ContentItem.MetadataKey.PLAYLIST_ID));
            }
            httpGetQuery.start(new HttpQuery.HttpQueryListener() {
                @Override
                public void onQueryFinished(final HttpQuery httpQuery, final boolean b) {
                    if (b) {
                        Log.i("CoreApplication", "updateRemoteSmartMemory() - SUCCESS: " + httpQuery.getResponse());
                    } else {
                        Log.i("CoreApplication", "updateRemoteSmartMemory() - FAILED: " + httpQuery.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Same id that getFrontEndForVideo looks up for URLs containing the octo marker.
     */
    public String getOctoFrontEndId() {
        return "com.eldelin.fuugo.frontend.id.octo";
    }

    /**
     * Vector.firstElement throws NoSuchElementException when no front end is registered.
     */
    public Player getFirstVideoFrontEnd() {
        return this.videoFrontEnds.firstElement();
    }

    /**
     * Handles the SchedulerService intent filter registered in onCreate; the video id extra
     * defaults to -1 when absent, and actions other than the two below are ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final int intExtra = intent.getIntExtra("com.eldelin.fuugo.core.video.id", -1);
            if (action.equals("com.eldelin.fuugo.core.update.user.now")) {
                CoreApplication.this.updateUser(intExtra);
            } else if (action.equals("com.eldelin.fuugo.core.verify.age.now")) {
                CoreApplication.this.verifyAge(intExtra);
            }
        }
    };

    /**
     * Keys for the trackers map; only APP_TRACKER ever gets a tracker in this class.
     */
    public enum TrackerType
    {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
