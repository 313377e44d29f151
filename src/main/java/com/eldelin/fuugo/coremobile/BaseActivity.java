/*
 * Shared base activity that links each screen to the MobileApplication object. It starts app
 * preparation, listens for system and application broadcasts, and turns them into overridable
 * hooks such as onReady2, onConnectionAvailable and onUserAuthenticated2. The isStarted flag is
 * true from onStart to onStop, and it gates those hooks and nearly every dialog and toast. Content
 * access runs through authorize3, which picks a path from the item's lock state and the configured
 * WallType. That path may start login, registration, shop or renewal activities, whose results
 * come back to onActivityResult by request code; statuses passed to onPostAuthorization2 are
 * mapped to dialogs. Helpers also cover menus, sharing, analytics events, preferences and lookup
 * of pages, sections and items by DataAddress.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldelin.fuugo.access.Authorizable;
import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.content.model.media.MediaSeries;
import com.eldelin.fuugo.core.NativeLoginActivity;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.CsmSubscription;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.core.subscription.ProductData;
import com.eldelin.fuugo.core.subscription.PushMessageHandler;
import com.eldelin.fuugo.core.subscription.SimplePushMessage;
import com.eldelin.fuugo.core.subscription.SubscriptionProvider;
import com.eldelin.fuugo.core.subscription.WallConfig.WallType;
import com.eldelin.fuugo.core.ui.FontSpan;
import com.eldelin.fuugo.core.ui.FontTextView;
import com.eldelin.fuugo.core.ui.dialogs.DialogActionListener;
import com.eldelin.fuugo.core.ui.dialogs.ErrorDialogFragment;
import com.eldelin.fuugo.core.ui.dialogs.InputDialogFragment;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.ErrorLocalizer;
import com.eldelin.fuugo.core.utils.GcmInstaller;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.epg.MiniEpgDialog;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.Messenger;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.utils.Callback2;
import com.eldelin.fuugo.utils.CrashReporter;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.http.NetworkInfo;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Vector;

/**
 * Subclasses override the empty protected hooks to react to lifecycle, readiness and
 * authentication events. The final helpers cannot be overridden, so their dialog tags and request
 * codes stay the same for every screen built on this class.
 */
public class BaseActivity extends ActionBarActivity implements FragmentHelper, Messenger
{
    private final static String TAG = "BaseActivity";

    /**
     * Static, so one value is shared by every instance of this class and its subclasses. The
     * system monitor updates it on every screen-off or screen-on broadcast, even while the
     * activity is stopped, but the matching hooks run only when isStarted is true.
     */
    private static boolean screenOn = true;
    /**
     * Holds the dialog most recently created by showProgressDialog; dismissProgressDialog acts on
     * this reference and does not clear it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * True from the start of onStart until the end of onStop. The screen hooks, onReady2's
     * deprecated hooks, most dialogs and all toasts check it, so a stopped activity shows no UI
     * from those paths.
     */
    private boolean isStarted = false;
    /**
     * Returned from onCreateOptionsMenu. The menu is inflated in every case but only displayed
     * once a subclass calls setOptionsMenuEnabled(true); the default is false.
     */
    private boolean optionsMenuEnabled = false;
    /**
     * Network clients with requests still running. Each client is added before its request starts
     * and removed in its own success or error callback. cancelAllInterruptibles2 calls onDone on
     * whatever is left when the activity pauses.
     */
    private Vector<Callback2> interruptibles = new Vector<Callback2>();
    /**
     * Time in milliseconds of the previous exit attempt, used by handleDoubleBackExit. The initial
     * 0 means the first attempt never exits, because 0 + 2000 is far below the current clock.
     */
    private long lastBackPressTime = 0;
    /**
     * Built once in initSystemMonitor and reused for every registration. It is registered in
     * onCreate and onStart and unregistered in onStop.
     */
    private BroadcastReceiver systemMonitor;
    /**
     * Last known online state. It is null until the first connectivity broadcast is handled, then
     * true or false. Because null differs from both values, the first broadcast always acts; later
     * broadcasts act only when the state flips.
     */
    private Boolean networkConnected;

    /**
     * Exists only under WallType.ADOBE_PASS, where onStart creates and registers it. It shows the
     * sign-in prompt whenever authentication is reported as required.
     */
    private BroadcastReceiver adobeAuthNRequiredReceiver = null;
    /**
     * Created only when the user accepts the sign-in prompt, and it forwards the login URL to
     * startMvpdLogin. It may still be null in onStop, which unregisterBroadcastReceiver2
     * tolerates.
     */
    private BroadcastReceiver adobeAuthNCheckReceiver = null;
    /**
     * Set by authorizeAgainstAdobePass2 and read by startAdobePassAuthZFlow after the
     * authn.completed broadcast arrives. A second authorize3 call before that overwrites the first
     * listener.
     */
    private SubscriptionListener pendingAuthorizationCallback = null;

    //---------------------------------------------------------------------------------------------
    // INIT
    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate() - " + this);
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate so preparation begins before the rest of setup. When the
        // application is not ready, a progress dialog is shown here, and onReady2 dismisses it
        // later.
        setupIfNecessary2();

        // Start error monitoring
        CrashReporter.getInstance().init(this);

        // Start system status monitoring
        initSystemMonitor();
        // This first registration listens only for the home screen load failure, so that failure
        // reaches onFailedToLoadHomeScreen2 from creation on. onStart registers the same receiver
        // again with the full action list.
        registerReceiver(systemMonitor, new IntentFilter(
                "com.eldelin.fuugo.core.error.failed.to.load.homescreen"));

        // Enable FullScreen
        setFullscreen(true);

        // Register for Push Notifications
        if (getResources().getBoolean(R.bool.cfg_push_notifications_enabled))
        {
            // The installer receives the configured sender id and the current LoginKey from the
            // auth mode. This runs on every onCreate while cfg_push_notifications_enabled is true.
            GcmInstaller updater = new GcmInstaller();
            updater.install(this, getString(R.string.push_notification_sender_id),
                    getMobileApplication().getAuthMode().getLoginKey());
        }

        // Prepare for System Status monitoring
        networkConnected = null;
    }

    /**
     * Creates, but does not register, the single receiver that maps each broadcast action to a
     * hook. Which actions actually arrive depends on the filter used in onCreate or
     * registerSystemMonitor. For example, the adobepass branches are reached only when
     * registerSystemMonitor has added those actions.
     */
    private void initSystemMonitor()
    {
        Log.i(TAG, "initSystemMonitor() - " +this);
        systemMonitor = new BroadcastReceiver()
        {
            // Gives the log line in unregisterBroadcastReceiver2 a readable name tied to the
            // owning activity.
            @Override
            public String toString() { return "SystemMonitor@" +BaseActivity.this; }

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                Log.i(TAG, "onReceive() - " +action +", " +BaseActivity.this);
                if (action.equals(Intent.ACTION_SCREEN_OFF))
                {
                    screenOn = false;
                    if (isStarted) {onScreenOff2(); }
                }
                else
                if (action.equals(Intent.ACTION_SCREEN_ON))
                {
                    screenOn = true;
                    if (isStarted) { onScreenOn2(); }
                }
                else
                if (action.equals(Intent.ACTION_BATTERY_LOW))
                {
                    onLowBattery2();
                }
                else
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    // Example: networkConnected is null and the device is online, so true is
                    // stored and onConnectionAvailable runs. A second online broadcast changes
                    // nothing. Going offline then stores false and requests the no-internet dialog
                    // once.
                    if (networkConnected == null ||
                            NetworkInfo.isOnline(BaseActivity.this) != networkConnected)
                    {
                        if (NetworkInfo.isOnline(BaseActivity.this))
                        {
                            networkConnected = true;
                            onConnectionAvailable();
                        }
                        else
                        {
                            networkConnected = false;
                            // showNoInternetDialog ends in showSimpleDialogFromResource, which
                            // shows nothing unless isStarted is true.
                            showNoInternetDialog();
                        }
                    }
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.ready"))
                {
                    onReady2();
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.video.frontends.started"))
                {
                    onVideoFrontendsStarted();
                }
                else
                if (action.equals("com.eldelin.fuugo.core.error.video.frontend.failed.to.start"))
                {
                    // The three error branches read the same startup-error Parcelable key from the
                    // intent extras and pass it to their hook.
                    Error error = intent.getExtras().getParcelable(
                            "com.eldelin.fuugo.extras.id.startup.error");
                    onVideoFrontendFailedToStart(error);
                }
                else
                if (action.equals("com.eldelin.fuugo.core.error.failed.to.load.homescreen"))
                {
                    Error error = intent.getExtras().getParcelable(
                            "com.eldelin.fuugo.extras.id.startup.error");
                    onFailedToLoadHomeScreen2(error);
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.setup.user.not.registered"))
                {
                    onUserAuthenticationRequired2();
                }
                else
                if (action.equals("com.eldelin.fuugo.core.error.setup.user.authentication.failed"))
                {
                    Error error = intent.getExtras().getParcelable(
                            "com.eldelin.fuugo.extras.id.startup.error");
                    onSetupAuthenticationFailed(error);
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.setup.user.authenticated"))
                {
                    onUserAuthenticated2();
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.trial.check.required"))
                {
                    onTrialCheckRequired();
                }
                else
                if (action.equals("com.eldelin.fuugo.adobepass.api.error.setup.failed.to.identify.requestor"))
                {
                    Error error = intent.getExtras().getParcelable(
                            "com.eldelin.fuugo.extras.id.startup.error");
                    onIdentifyRequestorFailed(error);
                }
                else
                if (action.equals("com.eldelin.fuugo.adobepass.api.event.startup.completed"))
                {
                    onLoginWallAuthenticationSucceeded2();
                }
                else
                if (action.equals("com.eldelin.fuugo.adobepass.api.event.select.mvpd"))
                {
                    // The list arrives as a nested Bundle and is handed unchanged to
                    // startMvpdSelection, which calls onMvpdSelectionStarting first.
                    Bundle bundle = intent.getBundleExtra("com.eldelin.fuugo.adobepass.api.extras.id.mvpds");
                    startMvpdSelection(bundle);
                }
                else
                if (action.equals("com.eldelin.fuugo.adobepass.api.event.authn.completed"))
                {
                    // Authentication has completed, so the authorization half of the flow begun in
                    // authorizeAgainstAdobePass2 continues here, using
                    // pendingAuthorizationCallback.
                    startAdobePassAuthZFlow();
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.interrupt.playback"))
                {
                    // The id defaults to -1 when the intent carries none, and the status extra is
                    // cast directly to SubscriptionStatus.
                    int id = intent.getIntExtra("com.eldelin.fuugo.core.video.id", -1);
                    SubscriptionStatus status = (SubscriptionStatus) intent.getSerializableExtra(
                            "com.eldelin.fuugo.core.video.status");
                    onInterruptPlayback(id, status);
                }
                else
                if (action.equals("com.eldelin.fuugo.core.event.update.required"))
                {
                    showUpdateRequiredDialog();
                }
            }
        };
    }

    /**
     * Setting one window flag and clearing its opposite keeps FLAG_FULLSCREEN and
     * FLAG_FORCE_NOT_FULLSCREEN from being set together. Whatever the value, the support action
     * bar is hidden when ScreenMetrics reports that this screen has no action bar.
     */
    private void setFullscreen(boolean value)
    {
        if (value)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!ScreenMetrics.hasActionBar(this) && getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
    }

    //---------------------------------------------------------------------------------------------
    //  ActionBar Menu
    //---------------------------------------------------------------------------------------------
    protected final void setOptionsMenuEnabled(boolean value) { optionsMenuEnabled = value; }


    //---------------------------------------------------------------------------------------------
    // Application Readiness
    //---------------------------------------------------------------------------------------------
    protected void setupIfNecessary2()
    {
        // An application that is already ready shows nothing here and calls nothing. Otherwise the
        // progress dialog goes up before prepare is called, and onReady2 takes it down when the
        // ready broadcast is handled.
        if (!getMobileApplication().isReady())
        {
            Log.i(TAG, "setupIfNecessary() - WARNING - MobileApplication IS NOT READY: " +this);
            showProgressFromResources(R.string.loading, R.string.please_wait);
            getMobileApplication().prepare();
        }
    }

    /**
     * Returns the application's readiness from MobileApplication.isReady. It is independent of the
     * network state tracked in networkConnected.
     */
    @Override
    public boolean isConnected()
    {
        return getMobileApplication().isReady();
    }

    /**
     * The progress dialog is dismissed even while the activity is stopped. The three deprecated
     * hooks run only while it is started, and this path does not replay them for a screen that
     * became ready in the background.
     */
    protected void onReady2()
    {
        Log.i(TAG, "onReady() - " +this);
        dismissProgressDialog();
        if (isStarted)
        {
            onHomeScreenReady();

            onPlaybackReady();

            onBackgroundReady();
        }
        else { Log.i(TAG, "... in background!"); }
    }

    protected void onFailedToLoadHomeScreen2(Error error)
    {
        Log.i(TAG, "onFailedToLoadHomeScreen()");
    }

    protected void onVideoFrontendsStarted()
    {

    }

    protected void onVideoFrontendFailedToStart(Error error)
    {
        Log.i(TAG, "onVideoFrontEndFailedToStart() - " +this);
    }

    protected void onUserAuthenticationRequired2()
    {
        Log.i(TAG, "onUserAuthenticationRequired()");
    }

    protected void onSetupAuthenticationFailed(Error error)
    {
    }

    /**
     * With geolocation disabled, initSmartMemorySection starts immediately. With it enabled, this
     * base class does nothing here.
     */
    protected void onUserAuthenticated2()
    {
        if (!getResources().getBoolean(R.bool.cfg_geolocation_enabled))
        {
            // Without geolocation, start the content update right away
            getMobileApplication().initSmartMemorySection();
        }
    }

    protected void onTrialCheckRequired()
    {
    }

    protected void onIdentifyRequestorFailed(Error error)
    {
    }

    /**
     * onReady2 calls these three hooks in this order: home screen, playback, background. All three
     * are empty here.
     */
    @Deprecated
    protected void onHomeScreenReady() {}
    @Deprecated
    protected void onBackgroundReady() {}
    @Deprecated
    protected void onPlaybackReady() {}

    /**
     * The screen hooks are called only while started. onLowBattery2 is called whatever the value
     * of isStarted.
     */
    protected void onScreenOff2() { Log.i(TAG, "onScreenOff()"); }
    protected void onScreenOn2() { Log.i(TAG, "onScreenOn()"); }
    protected void onLowBattery2() { Log.i(TAG, "onLowBattery()"); }
    protected void onConnectionAvailable() {}

    protected void showNoInternetDialog()
    {
        showSimpleDialogFromResource(R.string.no_internet_connection);
    }

    /**
     * The cast requires the manifest's application class to be MobileApplication or a subclass;
     * otherwise a ClassCastException is thrown on first use.
     */
    protected final MobileApplication getMobileApplication()
    {
        return (MobileApplication) getApplication();
    }


    //---------------------------------------------------------------------------------------------
    // Android Lifecycle
    //---------------------------------------------------------------------------------------------
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Once the window is attached, it requests a 32-bit RGBA surface with dithering for the
        // whole window.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    @Override
    public void onStart()
    {
        Log.i(TAG, "onStart() - " +this);
        // Set before super.onStart and before the receivers are registered. A broadcast delivered
        // as soon as registration happens therefore already sees the activity as started.
        isStarted = true;
        super.onStart();

        // The detach here pairs with attachActivityExtensions in onStop, so the two calls
        // alternate across the start/stop cycle.
        getMobileApplication().detachActivityExtensions(this);

        registerSystemMonitor();
        // The receiver for the authentication-required event exists only for WallType.ADOBE_PASS,
        // and onStop removes it under the same condition.
        if (getMobileApplication().getAuthMode().getWallType() == WallType.ADOBE_PASS)
        {
            registerAdobeAuthNRequiredReceiver2();
        }
    }

    /**
     * Builds the full filter: platform connectivity, screen and battery actions plus the
     * application's readiness, authentication, playback and update actions. The four adobepass
     * actions are added only for WallType.ADOBE_PASS, so other wall types never reach those
     * branches of the monitor.
     */
    private void registerSystemMonitor()
    {
        Log.i(TAG, "registerSystemMonitor()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction("com.eldelin.fuugo.core.event.video.frontends.started");
        filter.addAction("com.eldelin.fuugo.core.error.video.frontend.failed.to.start");
        filter.addAction("com.eldelin.fuugo.core.event.setup.user.not.registered");
        filter.addAction("com.eldelin.fuugo.core.error.setup.user.authentication.failed");
        filter.addAction("com.eldelin.fuugo.core.event.setup.user.authenticated");
        filter.addAction("com.eldelin.fuugo.core.event.ready");
        filter.addAction("com.eldelin.fuugo.core.event.trial.check.required");
        filter.addAction("com.eldelin.fuugo.core.event.interrupt.playback");
        filter.addAction("com.eldelin.fuugo.core.event.update.required");

        if (getMobileApplication().getAuthMode().getWallType() == WallType.ADOBE_PASS)
        {
            filter.addAction("com.eldelin.fuugo.adobepass.api.error.setup.failed.to.identify.requestor");
            filter.addAction("com.eldelin.fuugo.adobepass.api.event.startup.completed");
            filter.addAction("com.eldelin.fuugo.adobepass.api.event.select.mvpd");
            filter.addAction("com.eldelin.fuugo.adobepass.api.event.authn.completed");
        }
        // Paired with the unregister in onStop, so the monitor receives these actions only between
        // onStart and onStop.
        registerReceiver(systemMonitor, filter);
    }

    @Override
    public void onStop()
    {
        Log.i(TAG, "onStop() - " +this);
        // Receivers are removed before super.onStop, and isStarted is cleared only at the very
        // end. Anything run during teardown therefore still sees the activity as started.
        if (getMobileApplication().getAuthMode().getWallType() == WallType.ADOBE_PASS)
        {
            unregisterBroadcastReceiver2(adobeAuthNRequiredReceiver);
            unregisterBroadcastReceiver2(adobeAuthNCheckReceiver);
        }
        unregisterBroadcastReceiver2(systemMonitor);
        getMobileApplication().attachActivityExtensions(this);
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onResume()
    {
        Log.i(TAG, "onResume() - " +this);
        super.onResume();

        // Casting this to Context selects that overload of detachExtensions explicitly.
        getMobileApplication().detachExtensions((Context) this);

        if (getResources().getBoolean(R.bool.cfg_push_notifications_enabled))
        {
            // Checks that Google Play services are available on every resume while push
            // notifications are configured.
            GcmInstaller.isPlayServicesAvailable(this);
        }
        // Cleared on resume and set on pause, so the flag is true from onPause until the next
        // onResume.
        getMobileApplication().setNotifyOnStop(false);
    }

    @Override
    public void onPause()
    {
        Log.i(TAG, "onPause() - " +this);
        super.onPause();

        // Every pause tells the remaining in-flight clients to finish through onDone and empties
        // the list, before the notify flag is set.
        cancelAllInterruptibles2();
        getMobileApplication().setNotifyOnStop(true);
    }

    /**
     * Calls onDone on every tracked client in insertion order, then clears the list. An empty list
     * does nothing, not even logging.
     */
    protected final void cancelAllInterruptibles2()
    {
        if (interruptibles.size() > 0)
        {
            Log.i(TAG, "cancelAllInterruptibles()");
            for (Callback2 interruptible : interruptibles) { interruptible.onDone(); }
            interruptibles.clear();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy() - " +this);
        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------
    // User Interaction
    //---------------------------------------------------------------------------------------------
    public final void showSimpleDialog(String body)
    {
        // All simple dialogs share one fragment tag. showNoNetworkDialog2 and showNextStepDialog
        // look that tag up, so any dialog shown here also suppresses them.
        if (isStarted)
        {
            new SimpleDialogFragment.SimpleDialogBuilder()
                    .setBody(body)
                    .setSize(1)
                    .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
        }
    }

    protected final void showSimpleDialogFromResource(int bodyId)
    {
        if (isStarted)
        {
            new SimpleDialogFragment.SimpleDialogBuilder()
                    .setBody(getResources().getString(bodyId))
                    .setSize(1)
                    .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
        }
    }

    protected final void showTitledDialog(String header, String body)
    {
        if (isStarted)
        {
            new SimpleDialogFragment.SimpleDialogBuilder()
                    .setHeader(header).setBody(body)
                    .setSize(1)
                    .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
        }
    }

    /**
     * The header, message and error list are combined into one ErrorDialogFragment under the error
     * dialog tag. Nothing is shown while the activity is stopped.
     */
    @Override
    public final void onError2(String header, String msg, Vector<Error> errors)
    {
        if (isStarted)
        {
            ErrorDialogFragment error = ErrorDialogFragment.newInstance(header, msg, errors, false);
            error.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.error.dialog");
        }
    }

    protected final void showErrorAlert(Error error)
    {
        if (isStarted)
        {
            ErrorDialogFragment errorAlert = ErrorDialogFragment.newInstanceFromError(error, false);
            errorAlert.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.error.dialog");
        }
    }

    /**
     * Triggered by the update-required broadcast. The dialog is not cancelable, so the user must
     * pick: accept opens the market page for this app's own package, and reject finishes this
     * activity.
     */
    private void showUpdateRequiredDialog()
    {
        if (isStarted)
        {
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstanceWithButtons(
                    new Error(
                        getString(R.string.dialog_update_required_title),
                        getString(R.string.dialog_update_required_body)),
                        getString(R.string.dialog_update_required_positive_button_label),
                        getString(R.string.dialog_update_required_negative_button_label),
                        true, true, false);
            dialog.setCancelable(false);
            dialog.setListener(new DialogActionListener()
            {
                @Override
                public void onAccept()
                {
                    openMarketPage(getMobileApplication().getPackageName());
                }

                @Override
                public void onReject()
                {
                    finish();
                }
            });
            dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.error.dialog");
        }
    }

    /**
     * The configured policy is an integer compared against two other integer resources. arg_quick
     * shuts down at once behind a progress dialog, and arg_dialog asks first. Any other value
     * falls back to the double-back toast flow.
     */
    protected void exitApp()
    {
        int policy = getResources().getInteger(R.integer.cfg_exit_policy);
        if (policy == getResources().getInteger(R.integer.arg_quick))
        {
            Log.i(TAG, "exit() - quick");
            showProgressFromResources(R.string.saving, R.string.please_wait);
            getMobileApplication().shutdown();
        }
        else
        if (policy == getResources().getInteger(R.integer.arg_dialog))
        {
            Log.i(TAG, "exit() - dialog");
            showExitDialog2();
        }
        else
        {
            Log.i(TAG, "exit() - toast");
            handleDoubleBackExit();
        }
    }

    /**
     * Accept dismisses the dialog, shows the saving progress dialog and shuts the application
     * down. Reject has no action of its own.
     */
    private void showExitDialog2()
    {
        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(getString(R.string.messages_exit))
                .setBody(getString(R.string.messages_doyouwanttoexit))
                .setEnableRejectButton(true)
                .setIconResid(R.drawable.icon_back)
                .build();
        dialog.createInstance(new DialogActionListener()
        {
            @Override
            public void onReject()
            {
            }

            @Override
            public void onAccept()
            {
                Log.i(TAG, "showExitDialog() - kill now");
                dialog.dismiss();
                showProgressFromResources(R.string.saving, R.string.please_wait);
                getMobileApplication().shutdown();
            }
        });
        dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.exit");
    }

    /**
     * Two calls within 2000 ms exit. Example: a call at t=10000 shows the toast and stores 10000.
     * A call at t=11500 exits because 12000 > 11500. A call at t=12500 would instead show the
     * toast again and store 12500.
     */
    private void handleDoubleBackExit()
    {
        if (lastBackPressTime + 2000 > System.currentTimeMillis())
        {
            showProgressFromResources(R.string.saving, R.string.please_wait);
            getMobileApplication().shutdown();
        }
        else
        {
            showToastFromResource(R.string.double_back_to_exit);
        }

        // Updated on every call, including the one that exits, so the window always restarts from
        // the latest attempt.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Deduplicated by the fatal dialog tag, so a second request while one is showing only logs a
     * warning. This dialog is also shown whether or not the activity is started.
     */
    protected final void showForceExitDialog2(Error error)
    {
        Fragment dialog = getSupportFragmentManager()
                .findFragmentByTag("com.eldelin.fuugo.core.tag.fatal.error.dialog");
        if (dialog == null)
        {
            Error localizedError = ErrorLocalizer.localizeError(this, error);
            // force_exit is a format string whose placeholder receives the code of the localized
            // error.
            String body = String.format(getResources().getString(R.string.force_exit),
                    localizedError.getCode());

            // The error is rebuilt from the localized title and details, the new body, and the
            // source of the original error passed in.
            localizedError = new Error(localizedError.getTitle(),
                                    body,
                                    localizedError.getDetails(),
                                    error.getSource());
            final ErrorDialogFragment forceExit = ErrorDialogFragment
                    .newInstanceFromError(localizedError, false);
            forceExit.setCancelable(false);
            forceExit.setListener(new DialogActionListener()
            {
                @Override
                public void onReject() {}
                @Override
                public void onAccept()
                {
                    // The dialog is dismissed first, then the activity finishes, and the
                    // application shuts down last. The dialog is not cancelable, so accept is the
                    // only way out.
                    forceExit.dismiss();
                    finish();
                    getMobileApplication().shutdown();
                }
            });
            forceExit.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.fatal.error.dialog");
        }
        else
        {
            Log.w(TAG, "showForceExitDialog() - already created!");
        }
    }

    /**
     * Looks up the shared simple dialog tag, so any simple dialog already showing suppresses this
     * one, not only an earlier no-network dialog.
     */
    protected final void showNoNetworkDialog2()
    {
        if (isStarted)
        {
            Fragment dialog = getSupportFragmentManager()
                    .findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog");
            if (dialog == null)
            {
                final SimpleDialogFragment dialog_ = new SimpleDialogFragment.SimpleDialogBuilder()
                        .setHeader(getString(R.string.network_error))
                        .setBody(getString(R.string.no_internet_connection))
                        .setEnableRejectButton(true)
                        .setAcceptButtonText(getString(R.string.button_settings))
                        .setRejectButtonText(getString(R.string.messages_exit))
                        .setSize(1).build();
                dialog_.setCancelable(false);
                dialog_.createInstance(new DialogActionListener()
                {
                    @Override
                    public void onAccept()
                    {
                        dialog_.dismiss();
                        // Opens the platform Wi-Fi settings screen by its action string. This
                        // activity stays open underneath it.
                        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    }

                    @Override
                    public void onReject()
                    {
                        // Reject finishes this activity and shuts the application down.
                        finish();
                        getMobileApplication().shutdown();
                    }
                });
                dialog_.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
            }
            else
            {
                Log.w(TAG, "showNoNetworkDialog() - already created!");
            }
        }
    }

    protected final void showDialogThenGoBackFromResource(int messageId)
    {
        String body = getResources().getString(messageId);
        showDialogThenGoBack(body);
    }

    /**
     * Accept dismisses the dialog and then calls onBackPressed, so the screen goes back once the
     * user has read the message. Reject does nothing.
     */
    protected final void showDialogThenGoBack(final String body)
    {
        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                .setBody(body)
                .build();
        dialog.createInstance(new DialogActionListener()
        {
            @Override
            public void onAccept()
            {
                dialog.dismiss();
                onBackPressed();
            }

            @Override
            public void onReject()
            {

            }
        });
        dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    /**
     * Shown only when no dialog exists under the shared simple tag. Accept opens the market page
     * for packageName: shareViaPackage uses this to offer a missing app, and APP_UPDATE_REQUIRED
     * uses it for this app itself.
     */
    protected final void showNextStepDialog(String header, String body, final String packageName)
    {
        if (getSupportFragmentManager()
                .findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog") == null) {
            final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                    .setHeader(header)
                    .setBody(body)
                    .setEnableRejectButton(true)
                    .setAcceptButtonText(getString(R.string.button_next))
                    .build();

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
                    openMarketPage(packageName);
                }
            });
            dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
        }
    }

    /**
     * Deduplicated by its own tag, so opening it from both the action view and the menu item never
     * stacks two guides.
     */
    private void showMiniEpgDialog()
    {
        Log.i(TAG, "showMiniProgramGuideDialog()");
        Fragment miniEpg = getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.mini");
        if (miniEpg == null)
        {
            MiniEpgDialog.newInstance().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.epg.mini");
        }
        else
        {
            Log.i(TAG, "... MiniEpgDialog already created!");
        }
    }

    @Deprecated
    protected void onDataAddressLoaded(DataAddress address)
    {
    }


    //---------------------------------------------------------------------------------------------
    // User Authentication Messaging
    //---------------------------------------------------------------------------------------------
    private void showPaywallDialog(DataAddress address, String header, String body)
    {
        // With cfg_shop_enabled, the given header and body drive the shop launcher. Otherwise they
        // are ignored, and the wall type decides which dialog appears.
        if (getResources().getBoolean(R.bool.cfg_shop_enabled))
        {
            showShopLauncherDialog2(address, header, body);
        }
        else
        {
            showSubscriptionRequiredDialog2(address);
        }
    }

    /**
     * LOGINWALL and PAYWALL compare two string resources: cfg_subscription_renewal equal to
     * arg_identified offers renewal, and anything else shows the anonymous text. OCTOSHAPE_PAYWALL
     * goes straight to the wall login, ADOBE_PASS shows the anonymous text, and any other wall
     * shows an error toast.
     */
    private void showSubscriptionRequiredDialog2(DataAddress address)
    {
        Log.i(TAG, "showSubscriptionRequiredDialog() - " +address);
        WallType wall = getMobileApplication().getAuthMode().getWallType();
        Log.i(TAG, "... content access: " +wall);
        if (wall == WallType.LOGINWALL || wall == WallType.PAYWALL)
        {
            if (getString(R.string.cfg_subscription_renewal).equals(getString(R.string.arg_identified)))
            {
                showIdentifiedSubscriptionRenewalDialog();
            }
            else
            {
                showAnonymousSubscriptionRequiredDialog2();
            }
        }
        else
        if (wall == WallType.OCTOSHAPE_PAYWALL)
        {
            launchOctoshapeWall(address);
        }
        else
        if (wall == WallType.ADOBE_PASS)
        {
            showAnonymousSubscriptionRequiredDialog2();
        }
        else
        {
            // No subscriptions supported for this wall type
            onFinished("Error: Subscriptions not supported!");
        }
    }

    private void showIdentifiedSubscriptionRenewalDialog()
    {
        Log.i(TAG, "showIdentifiedSubscriptionRenewalLauncherDialog()");

        String header = getResources().getString(R.string.invalid_subscription);
        String body = getResources().getString(R.string.how_to_subscribe_identified);
        final String acceptBtn = getResources().getString(R.string.button_next);
        final String rejectBtn = getResources().getString(R.string.button_cancel);

        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(header).setBody(body)
                .setEnableRejectButton(true)
                .setAcceptButtonText(acceptBtn).setRejectButtonText(rejectBtn)
                .build();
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
                // Renewal runs as an activity for result code 27. Its outcome only reaches the
                // logging methods onSubscriptionRenewalSuccess and onSubscriptionRenewalCanceled.
                launchSubscriptionRenewal();
            }
        });
        dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    /**
     * On accept, the navigate-to receiver is registered before launchLogin is called. A
     * navigate-to broadcast sent during the login therefore already has a receiver.
     */
    private void showAdobePassAuthNDialog()
    {
        Log.i(TAG, "showConfirmAdobePassAuthNDialog()");
        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(getString(R.string.authorization_required_title))
                .setBody(getString(R.string.authorization_required_msg))
                .setEnableRejectButton(true)
                .setAcceptButtonText(getString(R.string.settings_login))
                .setRejectButtonText(getString(R.string.button_cancel))
                .setSize(1).build();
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
                registerAdobeAuthNCheckReceiver2();
                getMobileApplication().getAdobePass().launchLogin();
            }
        });
        dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    /**
     * Each call creates a new receiver and stores it in the field. onStart calls this each time
     * and onStop unregisters it, so registrations pair with each start/stop cycle.
     */
    private void registerAdobeAuthNRequiredReceiver2()
    {
        Log.i(TAG, "registerAdobeAuthNRequiredReceiver()");
        adobeAuthNRequiredReceiver = new BroadcastReceiver()
        {
            @Override
            public String toString() { return "AdobeAuthNRequiredReceiver@" +BaseActivity.this; }
            @Override
            public void onReceive(Context context, Intent intent)
            {
                showAdobePassAuthNDialog();
            }
        };
        registerReceiver(adobeAuthNRequiredReceiver,
                new IntentFilter("com.eldelin.fuugo.adobepass.api.event.authn.required"));
    }

    /**
     * Intents without the login URL extra are logged and ignored. With the extra, the URL is
     * passed to startMvpdLogin, which uses request code 290.
     */
    private void registerAdobeAuthNCheckReceiver2()
    {
        Log.i(TAG, "registerAdobeAuthNCheckReceiver()");
        adobeAuthNCheckReceiver = new BroadcastReceiver()
        {
            @Override
            public String toString() { return "AdobeAuthNCheckReceiver@" + BaseActivity.this; }
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                Log.i(TAG, "onReceive() - receiving messages from Adobe Pass: " + action);
                if (action.equals("com.eldelin.fuugo.adobepass.api.action.navigate.to"))
                {
                    if (intent.hasExtra("com.eldelin.fuugo.adobepass.api.extras.id.mvpd.login.url"))
                    {
                        String url = intent.getStringExtra("com.eldelin.fuugo.adobepass.api.extras.id.mvpd.login.url");
                        startMvpdLogin(url);
                    }
                    else
                    {
                        Log.e(TAG, "onReceive() - ERROR - required param not found!");
                    }
                }
            }
        };
        registerReceiver(adobeAuthNCheckReceiver,
                new IntentFilter("com.eldelin.fuugo.adobepass.api.action.navigate.to"));
    }

    /**
     * The platform throws IllegalArgumentException when a receiver is not registered. Catching it
     * lets onStop pass receivers that were never registered or were already removed.
     */
    protected void unregisterBroadcastReceiver2(BroadcastReceiver receiver)
    {
        if (receiver != null)
        {
            Log.i(TAG, "unregisterBroadcastReceiver() - " +receiver);
            try
            {
                unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e) { /* Not registered */ }
        }
    }

    protected void showAnonymousSubscriptionRequiredDialog2()
    {
        Log.i(TAG, "showAnonymousSubscriptionRequiredDialog()");

        String header = getResources().getString(R.string.invalid_subscription);
        String body = getResources().getString(R.string.how_to_subscribe_anonymous);

        new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(header).setBody(body)
                .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    protected void showNoActiveSubscriptionsDialog2()
    {
        Log.i(TAG, "showNoActiveSubscriptionsDialog()");

        String header = getResources().getString(R.string.invalid_subscription);
        String body = getResources().getString(R.string.no_active_subscriptions);
        new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(header).setBody(body)
                .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    /**
     * Accept dismisses the dialog and opens the shop for the same DataAddress, whose result comes
     * back with request code 24.
     */
    private void showShopLauncherDialog2(final DataAddress address, String header, String body)
    {
        Log.i(TAG, "showShopLauncherDialog()");

        final String acceptBtn = getResources().getString(R.string.button_next);
        final String rejectBtn = getResources().getString(R.string.button_cancel);

        final SimpleDialogFragment dialog = new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(header).setBody(body)
                .setEnableRejectButton(true)
                .setSize(1)
                .setAcceptButtonText(acceptBtn).setRejectButtonText(rejectBtn)
                .build();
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
                launchShop(address);
            }
        });
        dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    /**
     * A message from the push notifier for the resolved item takes priority over the default
     * trial-ended text.
     */
    protected final void showTrialPeriodEndedDialog(DataAddress address)
    {
        Log.i(TAG, "showTrialPeriodHasEndedDialog()");

        ContentItem mediaItem = findMediaItem4(address);
        if (getMobileApplication().getPushNotifier().accepts(mediaItem))
        {
            SimplePushMessage message = getMobileApplication().getPushNotifier().getMessageFor(mediaItem);
            Log.i(TAG, "... csm message available: " +message);
            showTitledDialog(message.getTitle(), message.getBody());
        }
        else
        {
            Log.i(TAG, "... show default message");

            String header = getResources().getString(R.string.trial_period_has_ended);
            String body = getResources().getString(R.string.please_subscribe);
            new SimpleDialogFragment.SimpleDialogBuilder()
                    .setHeader(header).setBody(body)
                    .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
        }
    }

    /**
     * The input is password-style and the dialog is not cancelable, so only its buttons close it.
     * Accept dismisses it first and then checks the entered text against the item and offset.
     */
    private void showAgeVerificationDialog(final ContentItem item, final long offset)
    {
        Log.i(TAG, "showAgeVerificationRequiredDialog()");
        InputDialogFragment.InputDialogBuilder builder = new InputDialogFragment.InputDialogBuilder();
        builder.setHeader(getString(R.string.content_age_pin_title));
        builder.setBody(getString(R.string.content_age_pin_message));
        builder.setEnableRejectButton(true);
        builder.setSize(0);
        builder.setPassword(true);
        final InputDialogFragment inputDialog = builder.buildInput();
        inputDialog.createInstance(new DialogActionListener()
        {
            @Override
            public void onReject()
            {
                inputDialog.dismiss();
            }

            @Override
            public void onAccept()
            {
                inputDialog.dismiss();
                checkPinAndContinue2(inputDialog.getInputText(), item, offset);
            }
        });
        inputDialog.setCancelable(false);
        inputDialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.input.dialog");
    }

    private void checkPinAndContinue2(String pin, ContentItem item, long offset)
    {
        Log.i(TAG, "checkPinAndContinue()");
        // The long offset is narrowed with (int), keeping only its low 32 bits: 5000 stays 5000,
        // while 3000000000 becomes -1294967296.
        boolean isVerified = getMobileApplication().getUserService().checkPin(
                item, pin, (int) offset);
        if (isVerified)
        {
            Log.i(TAG, "... PIN was correct");
            onAgeVerificationPassed(item, offset);
        }
        else
        {
            Log.i(TAG, "... PIN was incorrect");
            // A wrong PIN only shows a toast. The input dialog is already dismissed and is not
            // shown again from here.
            showToastFromResource(R.string.content_age_pin_invalid);
        }
    }

    /**
     * Shown without a reject button, so its only button closes it.
     */
    private void showAgeVerificationBlockedDialog()
    {
        Log.i(TAG, "showAgeVerificationBlockedDialog()");
        new SimpleDialogFragment.SimpleDialogBuilder()
                .setHeader(getString(R.string.content_age_pin_invalid_limit))
                .setBody(getString(R.string.content_age_pin_invalid_cooling_period))
                .setEnableRejectButton(false)
                .setSize(0)
                .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }

    protected void showAccessRestrictedDialog2()
    {
        Log.i(TAG, "showAccessRestrictedDialog()");
        showAgeMessageDialog(R.string.content_age_limited, R.string.content_age_reverify);
    }

    protected void showUnknownAgeDialog2()
    {
        Log.i(TAG, "showUnknownAgeDialog()");
        showAgeMessageDialog(R.string.content_age_pin_title, R.string.content_age_verify);
    }

    /**
     * bodyId names a format string whose placeholder receives age_verification_url. Both the
     * restricted and the unknown-age dialogs go through here.
     */
    private void showAgeMessageDialog(int headerId, int bodyId)
    {
        String header = getString(headerId);
        String body = getString(bodyId);
        String url = getString(R.string.age_verification_url);
        new SimpleDialogFragment.SimpleDialogBuilder()
            .setHeader(header)
            .setBody(String.format(body, url))
            .setSize(0)
            .build().show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
    }


    //---------------------------------------------------------------------------------------------
    // Toasts
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onFinished(String friendlyMessage)
    {
        // A long toast centred on screen, shown only while started.
        if (isStarted)
        {
            Toast toast = Toast.makeText(this, friendlyMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected final void showToastFromResource(int id)
    {
        if (isStarted)
        {
            Toast toast = Toast.makeText(this, id, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Left empty; this class shows progress only through showProgressFromResources.
     */
    @Override
    public void showProgress() {}

    /**
     * Always non-cancelable, so the dialog stays until dismissProgressDialog runs.
     */
    protected final void showProgressFromResources(int titleId, int messageId)
    {
        showProgressDialog(
                getResources().getString(titleId),
                getResources().getString(messageId),
                false);
    }

    /**
     * API 11 and later use the dark holo theme, and older versions use the default constructor.
     * Touching outside never cancels the dialog, and Back cancels it only when isCancelable is
     * true. Each call creates a new dialog and replaces the field.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showProgressDialog(String title, String message, boolean isCancelable)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        }
        else
        {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected final void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }


    //---------------------------------------------------------------------------------------------
    // Action Bar Menu
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is always inflated and set up, but the return value optionsMenuEnabled decides
        // whether the platform displays it.
        Log.i(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.menu_homescreen, menu);
        setupMenuItems(menu);
        return optionsMenuEnabled;
    }

    /**
     * Each item is looked up and null-checked, so a menu resource without one of these ids is
     * tolerated. Item visibility follows boolean config resources.
     */
    protected void setupMenuItems(Menu menu)
    {
        // Mini EPG Launcher
        MenuItem actionProgramGuide = menu.findItem(R.id.action_program_guide);
        if (actionProgramGuide != null) { setupActionViewItem(actionProgramGuide); }

        // Chromecast
        if (!getResources().getBoolean(R.bool.cfg_chromecast_enabled))
        {
            // Hide the media route item
            MenuItem miniController = menu.findItem(R.id.media_route_menu_item);
            if (miniController != null) { miniController.setVisible(false); }
        }

        // Search
        if (!getResources().getBoolean(R.bool.cfg_search_enabled))
        {
            // Disable Search
            MenuItem searchProgramGuide = menu.findItem(R.id.action_search);
            if (searchProgramGuide != null)
            {
                searchProgramGuide.setVisible(false);
            }
        }
    }

    protected void setupActionViewItem(MenuItem actionProgramGuide)
    {
        // FontTextView to ActionBar Mini EPG.
        FontTextView textView = (FontTextView) getLayoutInflater()
                .inflate(R.layout.ab_actionview_text, null);
        textView.setText(actionProgramGuide.getTitle());
        textView.setClickable(true);
        textView.setBackgroundResource(R.drawable.selector_button_action_bar);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showMiniEpgDialog();
            }
        });
        // The item's title is shown as clickable text, and a tap opens the mini program guide, the
        // same action as selecting the item.
        actionProgramGuide.setActionView(textView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Ids handled here return true, and every other id returns the superclass result.
        boolean b = true;

        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            refreshData();
        }
        else
        if (id == R.id.action_program_guide)
        {
            showMiniEpgDialog();
        }
        else
        if (id == R.id.action_search)
        {
            launchSearch();
        }
        else
        {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Opens the settings activity class chosen by ActivityLauncher with request code 26. An OK
     * result restarts content through launchInitialActivity2.
     */
    @Override
    public void refreshData()
    {
        startActivityForResult(
                new Intent(this, ActivityLauncher.getSettingsActivityClass()), 26);
    }

    private void launchSearch()
    {
        Intent searchActivity = new Intent(this, SearchActivity.class);
        searchActivity.putExtra("search-url",
                getMobileApplication().getAuthMode().getLoginKey().getSearchUrl());
        // The search URL comes from the current LoginKey. The types and the start offset are sent
        // as fixed strings, with the offset given as the text "0" rather than a number.
        searchActivity.putExtra("search-types", "clip, event");
        searchActivity.putExtra("search-start", "0");
        startActivity(searchActivity);
    }

    //---------------------------------------------------------------------------------------------
    // Launch Other Activities
    //---------------------------------------------------------------------------------------------
    @Override
    public void showError() {}

    public void launchPlayer(PlayerConfig config, DataAddress dataAddress)
    {
        // Format 2 or a TV device selects PlayerActivity2, and format 3 selects PlayerActivity3
        // with the is.home extra set to false. Anything else uses PlayerActivity. An OK result for
        // code 21 calls onPlayerClosed.
        int format = getMobileApplication().printApplicationInfo2();
        Intent player;
        if (format == 2 || MobileApplication.isRunningOnTv2(this))
        {
            player = new Intent(this, PlayerActivity2.class);
        }
        else
        if (format == 3)
        {
            player = new Intent(this, PlayerActivity3.class);
            player.putExtra("com.eldelin.fuugo.coremobile.is.home", false);
        }
        else
        {
            player = new Intent(this, PlayerActivity.class);
        }
        player.putExtra("com.eldelin.fuugo.core.extras.id.player.config", config);
        player.putExtra("com.eldelin.fuugo.core.extras.id.data.address", dataAddress);
        startActivityForResult(player, 21);
    }

    public void launchMovie(DataAddress dataAddress, String badge)
    {
        Intent movie = new Intent(this, MovieActivity.class);
        movie.putExtra("com.eldelin.fuugo.core.extras.id.data.address", dataAddress);
        movie.putExtra("com.eldelin.fuugo.core.extras.id.header.text", badge);
        movie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A negative request code asks for no result. startActivityIfNeeded starts the activity
        // only when a new instance is needed, and CLEAR_TOP clears activities above an existing
        // MovieActivity in the task.
        startActivityIfNeeded(movie, -1);
    }

    public void launchEpisodicPicker(DataAddress dataAddress, String badge)
    {
        Intent episodic = new Intent(this, EpisodicPickerActivity.class);
        episodic.putExtra("com.eldelin.fuugo.core.extras.id.data.address", dataAddress);
        episodic.putExtra("com.eldelin.fuugo.core.extras.id.header.text", badge);
        startActivityIfNeeded(episodic, -1);
    }

    protected final void launchContentPicker(DataAddress dataAddress)
    {
        Intent catalog = new Intent(this, ContentPickerActivity.class);
        catalog.putExtra("com.eldelin.fuugo.core.extras.id.data.address", dataAddress);
        startActivityIfNeeded(catalog, -1);
    }

    protected final void launchApplicationActivity2(ContentItem item)
    {
        Log.i(TAG, "launchApplicationActivity() - " +item);

        String link = item.getProperty(ContentItem.MetadataKey.LINK);
        // The split limit of 2 keeps everything after the first "id=": the link "x?id=abc" gives
        // the params "x?" and "abc". A link without "id=" yields one element and is only logged.
        String[] params = link.split("id=", 2);
        if (params.length > 1)
        {
            Log.i(TAG, "... launching: " + params[1]);
            // When the package is installed, its launcher intent is started in a new task.
            Intent intent = getPackageManager().getLaunchIntentForPackage(params[1]);
            if (intent != null)
            {
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else    // Not installed
            {
                Log.i(TAG, "... can't start directly, go to Google Play");
                try
                {
                    // When there is no launch intent, the market details URI is tried first. If no
                    // activity handles it, the raw link is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + params[1])));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        }
        else
        {
            Log.e(TAG, "... - ERROR - invalid param: " +link);
        }
    }

    protected final void openWebLink(ContentItem item)
    {
        // Both web helpers open SimpleWebViewActivity with the URL under the "url" extra and
        // NEW_TASK set. This one takes the URL from the item's LINK property.
        Intent webView = new Intent(this, SimpleWebViewActivity.class);
        webView.putExtra("url", item.getProperty(ContentItem.MetadataKey.LINK));
        webView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webView);
    }

    @Override
    public final void onUrlOpened(String url)
    {
        Intent webView = new Intent(this, SimpleWebViewActivity.class);
        webView.putExtra("url", url);
        webView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webView);
    }

    protected final void launchAuthActivity(ModuleController controller)
    {
        Intent auth = new Intent(this, AuthActivity.class);
        // Outbound, the key carries controller.getVersion(). On an OK result for code 20, the same
        // key is read back as a String id and resolved with getExtension.
        auth.putExtra("com.eldelin.fuugo.core.authactivity.some_id", controller.getVersion());
        startActivityForResult(auth, 20);
    }

    protected final void launchLoginActivity()
    {
        Intent login;
        // With home screens, LoginChooserActivity is used. Otherwise printDeviceInfo2() returning
        // true picks NativeLoginActivity, and false picks LoginActivity.
        if (getMobileApplication().hasHomeScreens())
        {
            login = new Intent(this, LoginChooserActivity.class);
        }
        else
        {
            if (getMobileApplication().printDeviceInfo2())
            {
                login = new Intent(this, NativeLoginActivity.class);
            }
            else
            {
                login = new Intent(this, LoginActivity.class);
            }
        }
        // Every path sends the current LoginKey, and the result arrives with request code 22.
        login.putExtra("com.eldelin.fuugo.core.extras.id.login.key", getMobileApplication().getAuthMode().getLoginKey());
        startActivityForResult(login, 22);
    }

    protected final void launchRegistrationActivity()
    {
        Intent registration;
        if (getMobileApplication().hasHomeScreens())
        {
            registration = new Intent(this, LoginChooserActivity.class);
        }
        else
        {
            registration = new Intent(this, LoginActivity.class);
        }
        registration.putExtra("com.eldelin.fuugo.core.extras.id.login.key", getMobileApplication().getAuthMode().getLoginKey());
        // Code 23 is shared with launchLoginWithKey, so both flows return through the paywall
        // branch of onActivityResult.
        startActivityForResult(registration, 23);
    }

    protected final void launchSubscriptionRenewal()
    {
        Intent login = new Intent(this, SubscriptionRenewalActivity.class);
        login.putExtra("com.eldelin.fuugo.core.extras.id.login.key", getMobileApplication().getAuthMode().getLoginKey());
        startActivityForResult(login, 27);
    }

    /**
     * A null item does nothing, and an empty paywall URL shows an error toast. Otherwise a wall
     * LoginKey is built from the URL and the login starts with the address as roundtrip.
     */
    private void launchOctoshapeWall(DataAddress address)
    {
        ContentItem item = findMediaItem4(address);
        if (item != null)
        {
            String paywallUrl = item.getProperty(ContentItem.MetadataKey.OCTOSHAPE_PAYWALL_URL);
            if (!paywallUrl.isEmpty())
            {
                Log.i(TAG, "launchOctoshapeSpecialWallActivity() - base url: " +paywallUrl);
                LoginKey key = getMobileApplication().getAuthMode().getOctoshapeLoginKey(this, paywallUrl);
                // Stored in the auth mode before the login starts, so later getLoginKey calls
                // return this wall key.
                getMobileApplication().getAuthMode().setLoginKey(key);
                launchLoginWithKey(key, address);
            }
            else
            {
                Log.e(TAG, "launchOctoshapeSpecialWallActivity() - ERROR - invalid paywall url!");
                onFinished("Error: invalid paywall url!");
            }
        }
    }

    protected final void launchLoginWithKey(LoginKey key, DataAddress extraId)
    {
        Intent login = new Intent(this, LoginActivity.class);
        login.putExtra("com.eldelin.fuugo.core.extras.id.login.key", key);
        // When the OK result for code 23 carries this roundtrip address, onActivityResult resolves
        // it with findMediaItem4 and calls onAgeVerificationPassed with offset 0.
        login.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip", extraId);
        startActivityForResult(login, 23);
    }

    protected final void launchShop(DataAddress address)
    {
        Intent shop = new Intent(this, ShopActivity.class);
        // The shop receives the device id from getPublicKey2, the product data parsed for the item
        // at the address, and the address itself as roundtrip. The result comes back with request
        // code 24.
        shop.putExtra("com.eldelin.fuugo.core.extras.id.public.key", getPublicKey2());
        shop.putExtra("com.eldelin.fuugo.core.extras.id.product.data", getProductDataFor2(findMediaItem4(address)));
        shop.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip", address);
        startActivityForResult(shop, 24);
    }

    private void startMvpdSelection(Bundle mvpdData)
    {
        // The hook runs before the selection screen starts with request code 280.
        onMvpdSelectionStarting();

        getMobileApplication().getAdobePass().startMvpdSelection(this, 280, mvpdData);
    }

    private void startMvpdLogin(String url)
    {
        getMobileApplication().getAdobePass().startMvpdLogin(this, 290, url);
    }

    protected void launchProductActivity(final ContentItem mediaItem, PlayerConfig playerConfig, DataAddress dataAddress)
    {
        // Only the DataAddress is put in the intent. CLEAR_TOP and startActivityIfNeeded behave as
        // in launchMovie.
        Intent product = new Intent(this, ProductActivity.class);
        product.putExtra("com.eldelin.fuugo.core.extras.id.data.address", dataAddress);
        product.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIfNeeded(product, -1);
    }

    protected final String getPublicKey2()
    {
        String key = "";
        // Returns the provider's device id, or an empty string with a warning when no provider
        // exists.
        if (getMobileApplication().getAuthMode().hasProvider())
        {
            key = getMobileApplication().getAuthMode().getProvider().getDeviceId();
        }
        else
        {
            Log.w(TAG, "getPublicKey() - WARNING - no UserKey available!");
        }
        return key;
    }

    protected final Vector<ProductData> getProductDataFor2(ContentItem mediaItem)
    {
        // Starts as an empty Vector, so callers get an empty list rather than null when there is
        // no provider.
        Vector<ProductData> data = new Vector<ProductData>();
        if (getMobileApplication().getAuthMode().hasProvider())
        {
            data = getMobileApplication().getAuthMode().getProvider()
                    .parseProducts(mediaItem);
        }
        else
        {
            Log.w(TAG, "getProductDataFor() - WARNING - no UserKey available!");
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult() - " +requestCode +", " + this);
        // Codes map to: 20 auth, 21 player, 22 login, 23 registration or wall login, 24 shop, 26
        // settings, 27 renewal, 290 MVPD login. Other codes fall through with no action.
        if (requestCode == 20)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data.hasExtra("com.eldelin.fuugo.core.authactivity.some_id"))
                {
                    String id = data.getExtras().getString("com.eldelin.fuugo.core.authactivity.some_id");
                    onAuthResult(getMobileApplication().getExtension(id));
                }
                else
                {
                    Log.e(TAG, "onActivityResult() - ERROR - got response without data!");
                }
            }
            else
            if (resultCode == Activity.RESULT_CANCELED)
            {
                onAuthCanceled();
            }
        }
        else
        if (requestCode == 21)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                onPlayerClosed();
            }
        }
        else
        if (requestCode == 22)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A roundtrip address in the result means the item is resolved and continued
                // through onAgeVerificationPassed with offset 0. Without one, the normal
                // login-wall success path runs.
                if (data.hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
                {
                    DataAddress trip =
                            data.getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip");
                    onAgeVerificationPassed(findMediaItem4(trip), 0L);
                }
                else
                {
                    onLoginWallAuthenticationSucceeded2();
                }
            }
            else
            {
                // Every non-OK code, not only RESULT_CANCELED, goes to the canceled handler, and
                // data may be null there.
                onLoginWallAuthenticationCanceled2(data);
            }
        }
        else
        if (requestCode == 23)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data.hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
                {
                    DataAddress trip =
                            data.getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip");
                    onAgeVerificationPassed(findMediaItem4(trip), 0L);
                }
                else
                {
                    onPayWallAuthenticationSucceeded2();
                }
            }
            else
            {
                if (data != null && data.hasExtra("com.eldelin.fuugo.core.LoginActivity.error.login"))
                {
                    // Posting to a Handler runs showErrorAlert on a later turn of the main looper,
                    // after onActivityResult has returned, rather than inside it.
                    // onPayWallAuthenticationCanceled2 still runs first, synchronously.
                    final Error error = data.getExtras().getParcelable("com.eldelin.fuugo.core.LoginActivity.error.login");
                    // Show the error once this result has been handled
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run() { showErrorAlert(error); }
                    });
                }
                onPayWallAuthenticationCanceled2(data);
            }
        }
        else
        if (requestCode == 24)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data.hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
                {
                    DataAddress trip =
                            data.getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip");
                    onAgeVerificationPassed(findMediaItem4(trip), 0L);
                }
            }
        }
        else
        if (requestCode == 26)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // An OK result from settings restarts content from scratch through
                // launchInitialActivity2.
                launchInitialActivity2();
            }
        }
        else
        if (requestCode == 27)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                onSubscriptionRenewalSuccess();
            }
            else
            {
                onSubscriptionRenewalCanceled();
            }
        }
        else
        if (requestCode == 290)
        {
            // Only a cancel of the MVPD login is forwarded; any other result for code 290 is
            // ignored here.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                getMobileApplication().getAdobePass().cancelMvpdLogin();
            }
        }
    }

    protected void onAuthResult(ModuleController controller)
    {
    }

    protected void onAuthCanceled()
    {

    }

    protected void onPlayerClosed()
    {
    }

    protected void onLoginWallAuthenticationSucceeded2()
    {
        Log.i(TAG, "onLoginWallAuthenticationSucceeded()");
        // Also reached from the monitor's startup.completed broadcast. In both cases the next step
        // is setupContent.
        getMobileApplication().setupContent();
    }

    protected void onLoginWallAuthenticationCanceled2(final Intent data)
    {
        Log.i(TAG, "onLoginWallAuthenticationCanceled()");
        // Null data does nothing. A login error posts the force-exit dialog; otherwise finishing
        // and shutting down are posted. Both run after this result has been handled.
        if (data != null)
        {
            if (data.hasExtra("com.eldelin.fuugo.core.LoginActivity.error.login"))
            {
                final Error error = data.getExtras().getParcelable("com.eldelin.fuugo.core.LoginActivity.error.login");
                // Show the dialog once this result has been handled
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showForceExitDialog2(error);
                    }
                });
            }
            else
            {
                // Exit once this result has been handled
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                        getMobileApplication().shutdown();
                    }
                });
            }
        }
    }

    protected void onPayWallAuthenticationSucceeded2()
    {
        Log.i(TAG, "onPayWallAuthenticationSucceeded()");
    }

    protected void onPayWallAuthenticationCanceled2(Intent data)
    {
        Log.i(TAG, "onPayWallAuthenticationCanceled()");
    }

    private void onSubscriptionRenewalSuccess()
    {
        Log.i(TAG, "onSubscriptionRenewalSuccess()");
    }

    private void onSubscriptionRenewalCanceled()
    {
        Log.i(TAG, "onSubscriptionRenewalCanceled()");
    }

    /**
     * Callers that continue from a roundtrip address always pass an offset of 0.
     */
    protected void onAgeVerificationPassed(ContentItem item, long offset)
    {
    }

    protected void onMvpdSelectionStarting() {}

    //---------------------------------------------------------------------------------------------
    // Initial Behaviour
    //---------------------------------------------------------------------------------------------
    protected final void launchInitialActivity2()
    {
        Log.i(TAG, "launchInitialActivity()");
        // Passes null as the second argument to playContent, the starting point used after
        // settings return OK.
        getMobileApplication().playContent(this, null);
    }

    @Override
    public void openSection(String fragmentTag)
    {
        // An unknown tag does nothing. Otherwise hide and remove are done in one committed
        // transaction.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.remove(fragment);
            transaction.commit();
        }
    }


    //---------------------------------------------------------------------------------------------
    // DataSource
    //---------------------------------------------------------------------------------------------
    @Deprecated
    protected Page findPage2(DataAddress dataAddress)
    {
        Page page = null;

        int address = dataAddress.getPageId();
        try
        {
            Vector<Page> pages = getMobileApplication().getPages();
            // Linear scan for the first page whose id equals the address page id. A miss logs
            // every page, and a LoadException returns null.
            for (Page p : pages)
            {
                if (p.getId() == address)
                {
                    page = p;
                    break;
                }
            }
            if (page == null)
            {
                Log.w(TAG, "findPage() - WARNING - unable to find page: " + address);
                for (Page p : getMobileApplication().getPages())
                {
                    Log.w(TAG, "... " +p);
                }
            }
        }
        catch (HomeScreenListener.LoadException e)
        {
            Log.e(TAG, "findPage() - ERROR - unable to find page: " + address);
            e.printStackTrace();
        }
        return page;
    }

    @Deprecated
    protected final Section findSection3(DataAddress dataAddress)
    {
        Section section = null;
        final int pageId = dataAddress.getPageId();
        final int sectionId = dataAddress.getSectionId();

        try
        {
            // The labelled break leaves both loops at the first section match inside the matching
            // page. A missing page or section leaves section null and logs a warning.
            playlistLoop : for (Page page : getMobileApplication().getPages())
            {
                if (page.getId() == pageId)
                {
                    for (com.eldelin.fuugo.e.a.homescreen.Section s : page.getSections())
                    {
                        // The home screen section is cast to the catalog Section imported here; a
                        // section of any other type would throw ClassCastException.
                        if (s.getNumericId() == sectionId) { section = (Section) s; break playlistLoop; }
                    }
                }
            }
            if (section == null)
            {
                Log.w(TAG, "findSection() - WARNING - unable to find Section: " + dataAddress);
            }
        }
        catch (HomeScreenListener.LoadException e)
        {
            Log.e(TAG, "findSection() - ERROR - no such Page: " + dataAddress);
            e.printStackTrace();
        }
        return section;
    }

    @Deprecated
    protected final ContentItem findMediaItem4(DataAddress dataAddress)
    {
        ContentItem mediaItem = null;
        // Without a parent id, contentId is a child of the section. Example: page 1, section 4,
        // content 7 returns child 7. With a parent id, content 7 must be a MediaSeries, and its
        // episode whose numeric id equals selectedItemId, say 12, is returned.
        if (!dataAddress.hasParentId())
        {
            Section section = findSection3(dataAddress);
            mediaItem = section != null ? section.getChild( dataAddress.getContentId()) : null;
            if (mediaItem == null)
            {
                Log.w(TAG, "findSection() - WARNING - unable to find MediaItem: " + dataAddress);
            }
        }
        else
        {
            Section section = findSection3(dataAddress);
            ContentItem series = section != null ? section.getChild(dataAddress.getContentId()) : null;
            if (series instanceof MediaSeries)
            {
                // Children that are not MediaSeries, or that lack a matching episode, leave
                // mediaItem null.
                seriesLoop : for (ContentItem episode : ((MediaSeries) series).getChildren())
                {
                    if (episode.getNumericId() == dataAddress.getSelectedItemId())
                    {
                        mediaItem = episode;
                        break seriesLoop;
                    }
                }
            }
            if (mediaItem == null)
            {
                Log.w(TAG, "findMediaItem() - WARNING - unable to find episode: " + dataAddress);
            }
        }
        return mediaItem;
    }

    @Override
    public ContentItem getMediaItem(int id)
    {
        // Looks the item up by numeric id through the application, not through DataAddress.
        return getMobileApplication().findMediaItem2(id);
    }

    @Deprecated
    protected void verifyDataAddressIntent()
    {
        if (getDataAddressFromIntent() == null)
        {
            // Fails fast with IllegalArgumentException when the launching intent carries no
            // DataAddress.
            throw new IllegalArgumentException("Missing mandatory Intent parameter. " +
                    "You must specify where to find content using DataAddress");
        }
    }

    @Deprecated
    protected DataAddress getDataAddressFromIntent()
    {
        Bundle state = getIntent().getExtras();
        // Setting the class loader lets the Bundle unparcel DataAddress with this app's classes.
        state.setClassLoader( DataAddress.class.getClassLoader() );
        DataAddress dataAddress = state.getParcelable("com.eldelin.fuugo.core.extras.id.data.address");
        return dataAddress;
    }

    //---------------------------------------------------------------------------------------------
    // NavBar
    //---------------------------------------------------------------------------------------------
    @TargetApi(14)
    protected final void applyNavigationBarPreference()
    {
        // Only on API 14 and later, and only when the auto_hide_navigation_bar preference is true;
        // it defaults to false.
        if (Build.VERSION.SDK_INT >= 14)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean hideNavBar = prefs.getBoolean("auto_hide_navigation_bar", false);
            if (hideNavBar)
            {
                // Replaces all system UI visibility flags with HIDE_NAVIGATION. The platform shows
                // the bar again on the next user interaction.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @TargetApi(14)
    protected final void onFullscreenChanged(boolean isFullscreen)
    {
    }

    //---------------------------------------------------------------------------------------------
    // Utilities
    //---------------------------------------------------------------------------------------------
    protected final void savePreference(String key, String value)
    {
        // getPreferences uses a private file named after this activity class, so each subclass
        // keeps its own values.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes.
        editor.commit();
    }

    protected final String loadPreference(String key)
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // A missing key returns an empty string.
        return preferences.getString(key, "");
    }

    protected final void shareText(String subject, String body)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Always shows the system chooser, titled with share_via, instead of picking an app.
        startActivity(Intent.createChooser(intent,
                getResources().getString(R.string.share_via)));
    }

    protected final void shareTwitter(String subject, String text)
    {
        // The third argument is the substring matched against activity names, and the fourth is
        // the package offered for install when nothing matches.
        shareViaPackage(subject, text, "com.twitter", "com.twitter.android", "Twitter");
    }

    protected final void shareFacebook(String subject, String text)
    {
        shareViaPackage(subject, text, "com.facebook", "com.facebook.katana", "Facebook");
    }

    private void shareViaPackage(String subject, String body, String intentName, String packageName, String appName)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Lists every activity that handles a plain-text ACTION_SEND. The same intent is then
        // reused for the explicit launch.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        Log.i(TAG, "share() - " +intentName);
        for (ResolveInfo inf : activities)
        {
            Log.i(TAG, "... " +inf.activityInfo.name);
            // The match is a substring test on the activity class name, so the first resolved
            // activity whose name contains intentName wins, in the order queryIntentActivities
            // returns them.
            if (inf.activityInfo.name.contains(intentName))
            {
                ActivityInfo activity = inf.activityInfo;
                Log.i(TAG, "... match: " + activity.name);
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(name);
                startActivity(intent);

                return;
            }
        }

        // No matching app: offer to install it
        String text = String.format(getResources().getString(R.string.verify_installation),
                appName);
        // No match: a next-step dialog offers the market page for packageName, with appName
        // inserted into verify_installation.
        showNextStepDialog(getResources().getString(R.string.missing_package), text, packageName);
    }

    /**
     * Any failure to start the market intent is caught, and nothing is shown to the user.
     */
    private void openMarketPage(String packageName)
    {
        boolean error;
        try
        {
            error = false;
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
                    + packageName)));
        }
        catch (Exception fallback)
        {
            error = true;
        }
    }

    protected final void setActionBarTitle(String title)
    {
        ActionBar bar = getSupportActionBar();
        String font = getString(R.string.font_primary);
        // With a primary font configured, a FontSpan covers the whole title. Example: "Home" spans
        // 0 to 4. An empty font name sets the plain string instead.
        if (!font.isEmpty())
        {
            SpannableString styledTitle = new SpannableString(title);
            styledTitle.setSpan(new FontSpan(this, font), 0, styledTitle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bar.setTitle(styledTitle);
        }
        else
        {
            bar.setTitle(title);
        }
    }

    protected final void openTwitterProfile(long userId)
    {
        Intent intent = null;
        try
        {
            // Official App
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            // getPackageInfo throws when the official app is missing, and the catch then builds a
            // browser URL from the same numeric id. Example: userId 42 gives either the app URI or
            // the web path ending in 42.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?user_id=" + userId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception e)
        {
            // Web Browser
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + userId));
        }
        startActivity(intent);
    }

    @Override
    public final ModuleController getSocialProvider(String id)
    {
        // Looks the id up through getExtension, the same call used for auth results.
        return getMobileApplication().getExtension(id);
    }

    @Override
    public Vector<Page> getChannels()
    {
        Vector<Page> pages;
        try
        {
            // A LoadException yields an empty Vector, so callers never receive null.
            pages = getMobileApplication().getPages();
        }
        catch (HomeScreenListener.LoadException e)
        {
            e.printStackTrace();
            pages = new Vector<Page>();
        }
        return pages;
    }

    //---------------------------------------------------------------------------------------------
    // Authorization
    //---------------------------------------------------------------------------------------------

    public void authorize3(final ContentItem item, SubscriptionListener callback)
    {
        Log.i(TAG, "authorize() - " + item);
        // A null item reports ERROR, so callback must be non-null on every path. Locked items are
        // routed by wall type: PAYWALL, OCTOSHAPE_PAYWALL and ADOBE_PASS each have a path, and any
        // other wall uses the login-wall path.
        if (item != null)
        {
            WallType wall = getMobileApplication().getAuthMode().getWallType();
            if (item.isLocked())
            {
                if (wall == WallType.PAYWALL)
                {
                    authorizeAgainstPayWall2(item, callback);
                }
                else
                if (wall == WallType.OCTOSHAPE_PAYWALL)
                {
                    authorizeAgainstOctoshapePayWall2(item, callback);
                }
                else
                if (wall == WallType.ADOBE_PASS)
                {
                    authorizeAgainstAdobePass2(callback);
                }
                else
                {
                    authorizeAgainstLoginWall2(item, callback);
                }
            }
            else
            {
                Log.i(TAG, "... authorization not required");
                // Unlocked items under ADOBE_PASS are reported FREE at once. Under other walls
                // they still go through the authorizer.
                if (wall == WallType.ADOBE_PASS) { callback.onStatusChanged(SubscriptionStatus.FREE); }
                else
                {
                    getMobileApplication().getAuthorizerInstance().authorize(item, callback);
                }
            }
        }
        else
        {
            Log.i(TAG, "authorize() - ERROR - invalid MediaItem!");
            callback.onStatusChanged(SubscriptionStatus.ERROR);
        }
    }

    private void authorizeAgainstPayWall2(final ContentItem item, final SubscriptionListener callback)
    {
        Log.i(TAG, "authorizeAgainstPayWall() - " + item);
        final MobileApplication app = getMobileApplication();
        // A logged-in, ready provider first creates or updates the user through a CsmClient and
        // authorizes only on success. A logged-in provider that is not ready only logs, and
        // callback is not called from here.
        if (app.getAuthMode().getProvider().isLoggedIn())
        {
            if (app.getAuthMode().getProvider().isReady())
            {
                // Update the user in CSM before the AuthZ check
                final String url = CsmClient.buildAuthenticatedUrl(app.getAuthMode(), app.getVideoFrontEndAuthIds());
                final CsmClient client = new CsmClient();
                Log.i(TAG, "... updating user");
                // Added before the request starts, so an onPause during the request reaches the
                // client through cancelAllInterruptibles2. Both callbacks remove it again.
                interruptibles.add(client);
                client.createUser(app, app.getAuthMode(), url, new CsmClient.UserCreateCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Log.i(TAG, "onUserCreated()");
                        interruptibles.remove(client);
                        getMobileApplication().getAuthorizerInstance().authorize(item, callback);
                    }

                    @Override
                    public void onError(Error error)
                    {
                        Log.i(TAG, "onError() - " + error);
                        interruptibles.remove(client);
                        callback.onStatusChanged(SubscriptionStatus.ERROR);
                    }
                });
            } else { Log.i(TAG, "... AuthN Flow is required before AuthZ"); }
        }
        else
        {
            Log.i(TAG, "... user not registered");
            // Not logged in: the registration activity opens with code 23, and callback is not
            // called from here.
            launchRegistrationActivity();
        }
    }

    private void authorizeAgainstLoginWall2(final ContentItem mediaItem, final SubscriptionListener callback)
    {
        Log.i(TAG, "authorizeAgainstLoginWall() - " + mediaItem);
        getMobileApplication().getAuthorizerInstance().authorize(mediaItem, callback);
    }

    private void authorizeAgainstOctoshapePayWall2(final ContentItem mediaItem, final SubscriptionListener callback)
    {
        Log.i(TAG, "authorizeAgainstOctoshapePayWall() - " + mediaItem);

        MobileApplication app = getMobileApplication();
        // Logged in and ready authorizes directly. Logged in but not ready builds a wall key from
        // the item's paywall URL and authenticates first. Not logged in opens the wall login.
        if (app.getAuthMode().getProvider().isLoggedIn())
        {
            if (app.getAuthMode().getProvider().isReady())
            {
                app.getAuthorizerInstance().authorize(mediaItem, callback);
            }
            else
            {
                Log.i(TAG, "... AuthN Flow is required before AuthZ");
                // Register User with Octoshape
                String urlBase = mediaItem.getProperty(ContentItem.MetadataKey.OCTOSHAPE_PAYWALL_URL);
                if (!urlBase.isEmpty())
                {
                    LoginKey key = getMobileApplication().getAuthMode().getOctoshapeLoginKey(
                            app, urlBase);
                    // The key is stored as the current LoginKey before authentication starts.
                    app.getAuthMode().setLoginKey(key);
                    authenticateUserAndAuthorize2(mediaItem, callback, key);
                }
                else
                {
                    Log.e(TAG, "... - ERROR - invalid paywall url!");
                    onFinished("Error: invalid paywall url!");
                }
            }
        }
        else
        {
            Log.i(TAG, "... user not registered");

            // getDataAddress returns null in this class, so this branch relies on a subclass
            // override to locate the item.
            DataAddress dataAddress = getDataAddress(mediaItem.getNumericId());
            launchOctoshapeWall(dataAddress);
        }
    }

    private void authenticateUserAndAuthorize2(final ContentItem mediaItem, final SubscriptionListener callback, LoginKey key)
    {
        Log.i(TAG, "authenticateUserAndAuthorize()");
        // Success continues to authorization with the same callback. Failure opens registration
        // instead, and callback is not called.
        getMobileApplication().authenticateUserWithKey(
                new CsmClient.UserCreateCallback()
        {
            @Override
            public void onSuccess()
            {
                getMobileApplication().getAuthorizerInstance().authorize(mediaItem, callback);
            }

            @Override
            public void onError(Error error)
            {
                Log.e(TAG, "onError() - ERROR - failed to authenticate User. Registration required.");
                launchRegistrationActivity();
            }
        }, key);
    }

    private void authorizeAgainstAdobePass2(SubscriptionListener callback)
    {
        Log.i(TAG, "authorizeAgainstAdobePass() - check authN.");
        // The callback is parked until the authn.completed broadcast makes the monitor call
        // startAdobePassAuthZFlow.
        pendingAuthorizationCallback = callback;
        getMobileApplication().getAdobePass().checkAuthN();
    }

    private void startAdobePassAuthZFlow()
    {
        Log.i(TAG, "startAdobePassAuthZFlow()");
        if (getMobileApplication().getAdobePass().isAuthenticated())
        {
            // getSelectedMediaItem returns null here, so without an override this flow logs an
            // error and never calls the parked callback.
            ContentItem item = getSelectedMediaItem();
            if (item != null)
            {
                String resourceId = item.getProperty(ContentItem.MetadataKey.ADOBE_PASS_RESOURCE_ID);
                String id = "";
                for (Pair authId : getMobileApplication().getVideoFrontEndAuthIds())
                {
                    // Each pass overwrites id, so it ends as the second value of the last pair.
                    // Example: pairs (a,"x") then (b,"y") give "y"; an empty list leaves the
                    // initial empty string.
                    id = (String) authId.second;     // Keep the last one
                }
                Authorizable authorizable = new Authorizable(resourceId, id);
                getMobileApplication().getAuthorizerInstance().authorize(authorizable, pendingAuthorizationCallback);
            }
            else
            {
                Log.e(TAG, "... - ERROR - invalid selected MediaItem!");
            }
        }
        else
        {
            Log.e(TAG, "... -  ERROR - invalid state! Should be authenticated already!");
        }
    }

    protected ContentItem getSelectedMediaItem()
    {
        return null;
    }

    protected DataAddress getDataAddress(int contentId)
    {
        return null;
    }

    /**
     * Nothing happens while the activity is stopped. Otherwise each status maps to one dialog or
     * action; statuses not listed, such as FREE, do nothing.
     */
    public void onPostAuthorization2(SubscriptionStatus status,
                                    DataAddress extraId, long offset)
    {
        Log.i(TAG, "onPostAuthorization() - " +status);
        if (isStarted)
        {
            if (status == SubscriptionStatus.SUBSCRIPTION_REQUIRED)
            {
                ContentItem mediaItem = findMediaItem4(extraId);
                // Under ADOBE_PASS, SUBSCRIPTION_REQUIRED shows no dialog. Under other walls, a
                // push message for the item supplies the texts, with string resources as the
                // fallback.
                if (getMobileApplication().getAuthMode().getWallType() != WallType.ADOBE_PASS)
                {
                    PushMessageHandler notifier = getMobileApplication().getPushNotifier();
                    if (notifier.accepts(mediaItem))
                    {
                        SimplePushMessage message = notifier.getMessageFor(mediaItem);
                        Log.i(TAG, "... csm subscription message available: " + message);
                        showPaywallDialog(extraId, message.getTitle(), message.getBody());
                    }
                    else
                    {
                        String header = getResources().getString(R.string.invalid_subscription);
                        String body = getResources().getString(R.string.how_to_subscribe_identified);
                        showPaywallDialog(extraId, header, body);
                    }
                }
            }
            else
            if (status == SubscriptionStatus.INVALID_USER)
            {
                // INVALID_USER refreshes the user and calls onDataAddressLoaded on success.
                updateUserAndRetryPlayback(extraId);
            }
            else
            if (status == SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED)
            {
                showTrialPeriodEndedDialog(extraId);
            }
            else
            if (status == SubscriptionStatus.AGE_VERIFICATION_REQUIRED)
            {
                showAgeVerificationDialog(findMediaItem4(extraId), offset);
            }
            else
            if (status == SubscriptionStatus.AGE_VERIFICATION_BLOCKED)
            {
                showAgeVerificationBlockedDialog();
            }
            else
            if (status == SubscriptionStatus.AGE_VERIFICATION_RESTRICTED)
            {
                showAccessRestrictedDialog2();
            }
            else
            if (status == SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE)
            {
                showUnknownAgeDialog2();
            }
            else
            if (status == SubscriptionStatus.GEO_BLOCKED)
            {
                PushMessageHandler notifier = getMobileApplication().getPushNotifier();
                // A pending push message is shown first. Otherwise a message for the item is shown
                // if the notifier accepts it, and otherwise nothing is shown.
                if (notifier.hasPendingMessage())
                {
                    SimplePushMessage message = notifier.getNextMessage();
                    showTitledDialog(message.getTitle(), message.getBody());
                }
                else
                {
                    if (notifier.accepts(findMediaItem4(extraId)))
                    {
                        SimplePushMessage message = notifier
                                .getMessageFor(findMediaItem4(extraId));
                        showTitledDialog(message.getTitle(), message.getBody());
                    }
                }
            }
            else
            if (status == SubscriptionStatus.APP_UPDATE_REQUIRED)
            {
                PushMessageHandler notifier = getMobileApplication().getPushNotifier();
                // The pending message is preferred, then the next one. When both are null, no
                // dialog appears.
                SimplePushMessage message = notifier.getPendingMessage();
                if (message == null) { message = notifier.getNextMessage(); }
                if (message != null)
                {
                    showNextStepDialog(message.getTitle(), message.getBody(),
                            getMobileApplication().getPackageName());
                }
            }
        }
    }

    private void updateUserAndRetryPlayback(final DataAddress extraId)
    {
        Log.i(TAG, "updateUserAndRetryPlaybackImmediately()");

        // Uses the user info URL, unlike the authenticated URL used in authorizeAgainstPayWall2.
        // The client is tracked in interruptibles for the length of the request.
        final String url = CsmClient.buildUserInfoUrl(getMobileApplication().getAuthMode(),
                getMobileApplication().getVideoFrontEndAuthIds());
        final CsmClient client = new CsmClient();
        interruptibles.add(client);
        client.createUser(this, getMobileApplication().getAuthMode(), url,
                new CsmClient.UserCreateCallback()
        {
            @Override
            public void onSuccess()
            {
                interruptibles.remove(client);
                // onDataAddressLoaded is empty here, so the retry happens only in a subclass that
                // overrides it.
                onDataAddressLoaded(extraId);
            }

            @Override
            public void onError(Error error)
            {
                interruptibles.remove(client);
                showErrorAlert(error);
            }
        });
    }

    /**
     * Called by the interrupt-playback broadcast with the video id, or -1, and the status; empty
     * here.
     */
    public void onInterruptPlayback(int videoId, SubscriptionStatus status)
    {

    }

    //---------------------------------------------------------------------------------------------
    // Analytics
    //---------------------------------------------------------------------------------------------
    protected final void startReporting2()
    {
        // Both reporting calls do nothing unless the application's Google tracker is enabled.
        if (getMobileApplication().isGoogleTrackerEnabled())
        {
            Log.i(TAG, "startReporting() - " +this);
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    protected final void stopReporting()
    {
        if (getMobileApplication().isGoogleTrackerEnabled())
        {
            Log.i(TAG, "stopReporting() - " +this);
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    protected final void trackVideoPlay2(MediaItem playbackItem)
    {
        // The label is the textual id plus "?url=" and the selected quality's URL. Example: "abc"
        // and "u" give "abc?url=u". A locked item with a provider appends "&subscription_id=" and
        // the product id.
        if (getMobileApplication().isGoogleTrackerEnabled() && playbackItem != null)
        {
            Log.i(TAG, "trackVideoPlay() - " +playbackItem);
            ContentItem item = getMobileApplication().findMediaItem2(playbackItem.getId());
            if (item != null)
            {
                StringBuffer title = new StringBuffer();
                title.append(item.getProperty(ContentItem.MetadataKey.TEXTUAL_ID));
                title.append("?url=");
                title.append(playbackItem.getSelectedQuality().url);

                // Add subscription type
                SubscriptionProvider subscriptions = getMobileApplication().getAuthMode().getProvider();
                if (subscriptions != null)
                {
                    if (item.isLocked())
                    {
                        String subscriptionTable = item
                                .getProperty(ContentItem.MetadataKey.SUBSCRIPTION_ID_TABLE);
                        CsmSubscription sub = subscriptions.findSubscription(subscriptionTable, true);
                        title.append("&subscription_id=");
                        title.append(sub.getProductId());
                    }
                }

                Tracker tracker = getMobileApplication().getAppTracker();
                // Two events with the same label are sent, differing only in category.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.app_tracker_category_videos))
                        .setAction(getString(R.string.app_tracker_action_play))
                        .setLabel(title.toString())
                        .build());

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.app_tracker_category_videos_android))
                        .setAction(getString(R.string.app_tracker_action_play))
                        .setLabel(title.toString())
                        .build());
            }
        }
    }

    protected void trackOctoshapeError(MediaItem playbackItem, int error, String details)
    {
        // Only errors greater than 0 are sent, with the number as the action text: error 5 becomes
        // "5".
        if (getMobileApplication().isGoogleTrackerEnabled() && playbackItem != null && error > 0)
        {
            Log.i(TAG, "doTrackOctoshapeError() - " +error +", " +details);
            getMobileApplication().getAppTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.app_tracker_category_octoshape_error))
                .setAction("" +error)
                .setLabel(details)
                .build());
        }
    }

    //---------------------------------------------------------------------------------------------
    // Key
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean b;

        // The menu key is always consumed, so the platform's own menu handling never sees it; all
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Consume the menu key
            b = true;
        }
        else
        {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
