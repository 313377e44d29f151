/*
 * Shows the app's settings screen from an XML preference resource, removes categories and entries
 * according to boolean config resources and the current wall type, and attaches click and change
 * listeners. Homescreen ids and urls are kept in HomeScreenSettings; adding or selecting an id
 * starts an asynchronous HomeScreenLoader whose callbacks are posted to a Handler, where they
 * update the active url, the application's homescreen and the selectors. The shared configChanged
 * flag is set by those loads and by a shared-preference listener that is active only between
 * onResume and onPause. onBackPressed uses that flag to choose RESULT_OK or RESULT_CANCELED.
 * Login, logout and shop entries follow the auth mode's provider state, and a login started here
 * comes back through onActivityResult with REQUESTCODE_LOGIN.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.eldelin.fuugo.core.subscription.CsmClient.UserCreateCallback;
import com.eldelin.fuugo.core.subscription.ProductData;
import com.eldelin.fuugo.core.subscription.WallConfig.WallType;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.ErrorLocalizer;
import com.eldelin.fuugo.core.utils.HomeScreenSettings;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoader;
import com.eldelin.fuugo.jce.JsonHomeScreenBuilder;
import com.eldelin.fuugo.homescreen.builder.JceHomeScreenBuilder;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.Size;
import com.eldelin.fuugo.utils.http.NetworkInfo;

import java.io.File;
import java.util.Vector;

/**
 * Activity responsible for displaying a preferences screen.
 * Selected preferences and preference categories are hidden depending on the configuration resource flags.
 */
public class SettingsActivity extends PreferenceActivity
{
	private static final String TAG = "SettingsActivity";
	/**
	 * Set to true by successful homescreen loads and by the listed preference keys, and not reset
	 * anywhere here; onBackPressed reads it to pick the result code.
	 */
	private boolean configChanged = false;
	/**
	 * Non-null only while a homescreen load is pending; onBackPressed refuses to finish while it
	 * is set, and each loader callback dismisses it and clears it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced with a new object by every registerAdobePassReceiver call, so onPause always
	 * unregisters the most recent one.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Created during activity construction, so it is bound to the main looper, and runnables
	 * posted from loader callbacks run on the UI thread.
	 */
	private Handler handler = new Handler();
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so preference changes
     * are observed only while the screen is in the foreground.
     */
    private OnSharedPreferenceChangeListener preferenceListener = null;

	@SuppressWarnings("deprecation")
	@Override

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate() - " + this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The XML must be inflated first, because every setup method below looks its preferences
		// up by key with findPreference.
		addPreferencesFromResource(AppResources.Xml.settings);
		// The setup calls may remove whole categories; later helpers check for the category or for
		// a null preference, so they become no-ops for parts that were removed.
		setupDevelopmentPreferences();
		setupHomescreenIdPreferences();
		setupAccountPreferenceListeners();
		setupAboutPreferenceListeners();
		refreshLogoutState();

        // Layout-related keys also clear ScreenMetrics so they are recomputed, and all three
        // listed keys mark the configuration as changed; bitmap_quality and any unlisted key are
        // deliberately ignored.
        preferenceListener = new OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("live_selector_presentation")) {
                    ScreenMetrics.getInstance().clearMetrics();
                    configChanged = true;
                }
                else if (key.equals("player_display_mode")) {
                    ScreenMetrics.getInstance().clearMetrics();
                    configChanged = true;
                }
                else if (key.equals("bitmap_quality")) {
                    // nothing to do
                }
                else if (key.equals("akamai_decoding_mode")) {
                    configChanged = true;
                }
            }
		};
		// Runs after the listeners are attached, so removing an entry here only hides it and does
		// not depend on the setup order above.
		hideUnavailablePreferences();
	}

	/**
	 * The cast requires the application class to be MobileApplication; any other class would throw
	 * ClassCastException here.
	 */
	private MobileApplication getMobileApplication() {
		return (MobileApplication)getApplication();
	}

	private void setupDevelopmentPreferences()
	{
		// When the development flag is off, the whole development category is removed, and the
		// populate and summary helpers that test for it do nothing.
		if (getResources().getBoolean(AppResources.AppBoolRes.cfg_show_development_homescreen_category))
		{
			// The refresh setup also fills the refresh and open_in_browser summaries, so both
			// preferences must exist in the XML whenever this category is shown.
			setupSelectHomescreenUrlDevelPreference();
			populateHomescreenUrlSelector();
			setupAddHomescreenUrlDevelPreference();
			setupAddHomescreenIdDevelPreference();
			populateHomescreenIdSelectorDevel();
			setupSelectHomescreenIdDevelPreference();
			setupRefreshPreference();
			setupOpenInBrowserPreference();
		}
		else
		{
			Preference p = findPreference("homescreen_category_development");
			if (p != null)
				getPreferenceScreen().removePreference(p);
		}
	}

	private void setupHomescreenIdPreferences()
	{
		// Controls the production id category; when it is removed, findPreference for
		// select_homescreen_id returns null and populateHomescreenIdSelector does nothing.
		if (getResources().getBoolean(AppResources.AppBoolRes.cfg_show_homescreen_id_category))
		{
			setupAddHomescreenIdPreference();
			populateHomescreenIdSelector();
			setupSelectHomescreenIdPreference();
		}
		else
		{
			Preference p = findPreference("homescreen_category_production");
			if (p != null)
				getPreferenceScreen().removePreference(p);
		}
	}

	private void setupAccountPreferenceListeners()
	{
		Preference p = findPreference("user_management");
		if (p != null)
		{
			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String t = preference.getTitle().toString();
					openUserManagement();
					return true;
				}
			});
		}
		p = findPreference("launch_shop");
		if (p != null)
		{
			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					launchShop();
					return true;
				}
			});
		}
		// One preference serves for both login and logout; updateLoginPreference and
		// handlePaywallAuthSucceeded set its title, and the click handler reads that title to
		// decide which action to run.
		p = findPreference("logout");
		if (p != null)
		{
			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// A title equal to the login string means nobody is logged in. Login needs a
					// network connection, so when offline a message dialog is shown instead.
					if (preference.getTitle().toString().compareTo(getString(AppResources.AppStringRes.settings_login)) == 0) {
						if(NetworkInfo.isOnline(SettingsActivity.this))
						startLogin();
						else
                            showMessageDialog(getResources().getString(AppResources.AppStringRes.no_internet_connection));
					} else
						logout();
					return true;
				}
			});
		}
	}

	private void setupAboutPreferenceListeners()
	{
		Preference p = findPreference("show_build");
		if (p != null)
		{
			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showBuildInfo();
					return true;
				}
			});
		}
		p = findPreference("show_disclaimer");
		if (p != null)
		{
			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showDisclaimer();
					return true;
				}
			});
		}
	}

	private void hideUnavailablePreferences()
	{
		boolean removeAccountCategory = false;

		// Wall type NONE removes the account category even when the config flag keeps it.
		WallType wallType = getMobileApplication().getAuthMode().getWallType();
		if (getResources().getBoolean(AppResources.AppBoolRes.cfg_remove_account_category) ||
			wallType == WallType.NONE)
			removeAccountCategory = true;
		// Once the category is removed, findPreference can no longer find it, so the removals
		// below become no-ops and only the error logs can fire.
		if (removeAccountCategory)
			removeScreenPreference("account_category");

		// The user-management entry also stays hidden for ADOBE_PASS, whatever the config flag
		// says.
		boolean showCsm = getResources().getBoolean(AppResources.AppBoolRes.cfg_show_csm_in_browser_option) && wallType != WallType.ADOBE_PASS;
		if (!showCsm)
			removePreferenceFromCategory("user_management", "account_category");
		else if (removeAccountCategory)
			Log.e(TAG, "Preference user_anagement is set to be shown but category was removed");


		if (!getResources().getBoolean(AppResources.AppBoolRes.cfg_shop_enabled))
			removePreferenceFromCategory("launch_shop", "account_category");
		else if (removeAccountCategory)
			Log.e(TAG, "Preference launch_shop is set to be shown but category was removed");

		if (!getResources().getBoolean(AppResources.AppBoolRes.cfg_show_disclaimer))
			removePreferenceFromCategory("show_disclaimer", "about_category");
	}

	/**
	 * Does nothing if either key is missing. The cast requires categoryName to refer to a
	 * PreferenceCategory.
	 */
	private void removePreferenceFromCategory(String preferenceName, String categoryName)
	{
		PreferenceCategory c = (PreferenceCategory)findPreference(categoryName);
		Preference p = findPreference(preferenceName);
		if (c != null && p != null)
			c.removePreference(p);
	}

	/**
	 * Removes a top-level entry from the screen itself rather than from a category.
	 */
	private void removeScreenPreference(String categoryName)
	{
		Preference p = findPreference(categoryName);
		if (p != null)
			getPreferenceScreen().removePreference(p);
	}

	/**
	 * Setup listener that gets called when an Add homescreen id preference value was changed. This usually happens when
	 * user entered something into the editbox.
	 */
	private void setupAddHomescreenIdPreference()
	{
		Preference p = findPreference("add_homescreen_id");
		if (p != null)
		{
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Returning false keeps the edit box's stored value unchanged; the typed text
					// is used only as input for the add operation.
					addHomescreenId((String)newValue);
					return false; // (false == no change was actually done yet)
				}
			});
		}
	}

	/**
	 * Add id entered by user to the list of pre-stored ids
	 * Check whether id already exists in the list. Switch user to a new id. Load meta-data and show message.
	 * @param id - new id to be added
	 */
	private void addHomescreenId(String id)
	{
		Log.i(TAG, "onAddHomescreenId() - " + id);
		// Duplicates are checked before emptiness. A new id is saved to the list only inside the
		// successful load callback, so a failed load leaves the list as it was.
		Vector<String> codes = HomeScreenSettings.getHomescreenIdList(this);
		if (!codes.contains(id))
		{
			if (isNonEmptyId(id))
			{
				final String oldUrl = HomeScreenSettings.getActiveHomescreenUrl(this);
				String newUrl = resolveAutoSwitchUrl(id);
				loadHomescreen(newUrl, id, /* autoSwitch */true);
			}
			else
				Toast.makeText(this, getString(AppResources.AppStringRes.notification_error), Toast.LENGTH_SHORT).show();
		}
		else
			showAlreadyAddedDialog();
	}

	/**
	 * Checks length only: a string of spaces passes, and a null id would throw.
	 */
	private boolean isNonEmptyId(String id)
	{
		return id.length() > 0;
	}

	private void loadHomescreen(String url, final String id, final boolean autoSwitch)
	{
		// Indeterminate and not cancelable; it stays on screen until a loader callback dismisses
		// it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(AppResources.AppStringRes.please_wait), true, false);
		// The homescreen object is created once and shared with the loader and the success
		// callback, which installs it in the application.
		final HomeScreen homeScreen = new HomeScreen(url, id, getString(AppResources.AppStringRes.homescreen_file));
		if (getResources().getBoolean(AppResources.AppBoolRes.cfg_use_homescreen_json))
		{
			// The JSON branch marks the homescreen as loaded before enqueueing it; the other
			// branch does not.
			homeScreen.setLoaded(true);
			HomeScreenLoader hsl = new HomeScreenLoader(new JsonHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {
				@Override
				@SuppressLint("StringFormatInvalid")
				public void onLoadedHomeScreens(Vector<HomeScreen> homeScreens) {

					Log.i(TAG, "onAllHomeScreensLoaded() - " + homeScreens.size());
					// The loader reports from its own run; posting to handler moves all dialog and
					// preference work onto the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null)
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
							// Refresh passes autoSwitch false, so the active url stays the same
							// and only the metadata is reloaded.
							if (autoSwitch) {
								Log.i(TAG, "... autoswitching url now");
								HomeScreenSettings.setActiveHomescreenUrl(SettingsActivity.this, url);
							}
							// The old content source is released before the new homescreen is
							// installed in the application.
							getMobileApplication().releaseContentSource();
							getMobileApplication().ensureStorageDirectory();
							getMobileApplication().setHomeScreen(homeScreen);
							// The id is stored only now, and the selectors are refilled afterwards
							// so they include it.
							HomeScreenSettings.addHomescreenId(SettingsActivity.this, id);
                            populateHomescreenIdSelector();
                            populateHomescreenIdSelectorDevel();
							populateHomescreenUrlSelector();
							updateHomescreenSummaries();
							configChanged = true;
							String s = String.format(getResources().getString(AppResources.AppStringRes.message_success), id);
							showMessageDialog(s);
						}
					});
				}

				// On failure nothing is stored and configChanged is left alone; only the dialog is
				// closed and the localized error is shown.
				@Override
				public void onLoadError(final Error error, HomeScreen homeScreen) {
					Log.i(TAG, "onError() - " + error + ", " + homeScreen);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null)
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
							showError(error);
						}
					});
				}

				// Nothing to do here, because all completion work happens in onLoadedHomeScreens.
				@Override
				public void onAllLoaded() {

				}

			}, /* useJson */true);
			// Exactly one homescreen is queued before the loader is started.
			hsl.enqueue(homeScreen);
			hsl.start();
		}
		else
		{
			// Same flow as the JSON branch, but it uses JceHomeScreenBuilder and useJson false.
			HomeScreenLoader hsl = new HomeScreenLoader(new JceHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {
				@SuppressLint("StringFormatInvalid")
				@Override
				public void onLoadedHomeScreens(Vector<HomeScreen> homeScreens) {
					Log.i(TAG, "onAllHomeScreensLoaded() - " + homeScreens.size());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null)
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
							if (autoSwitch) {
								Log.i(TAG, "... autoswitching url now");
								HomeScreenSettings.setActiveHomescreenUrl(SettingsActivity.this, url);
							}
							getMobileApplication().releaseContentSource();
							getMobileApplication().ensureStorageDirectory();
							getMobileApplication().setHomeScreen(homeScreen);
							HomeScreenSettings.addHomescreenId(SettingsActivity.this, id);
                            populateHomescreenIdSelector();
                            populateHomescreenIdSelectorDevel();
                            populateHomescreenUrlSelector();
							updateHomescreenSummaries();
							configChanged = true;
							String s = String.format(getResources().getString(AppResources.AppStringRes.message_success), id);
							showMessageDialog(s);
						}
					});
				}
				@Override
				public void onLoadError(final Error error, HomeScreen homeScreen) {
					Log.i(TAG, "onError() - " + error + ", " + homeScreen);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null)
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
							showError(error);
						}
					});
				}

				@Override
				public void onAllLoaded() {

				}

			}, /* useJson */false);
			hsl.enqueue(homeScreen);
			hsl.start();
		}
	}

	/**
	 * Picks the base url for a homescreen id. The production folder id always maps to the
	 * production base url. Otherwise, if the active url is the production base url, the
	 * development base url is used. In every other case the active url is kept. For example, with
	 * the active url on production and id "test", the result is the development url; with the
	 * active url already on a development url, that url is returned unchanged.
	 */
	private String resolveAutoSwitchUrl(String id)
	{
		MobileApplication app = getMobileApplication();
		String oldUrl = HomeScreenSettings.getActiveHomescreenUrl(this);
		String newUrl = oldUrl;
		if (id.equals(app.getHomeScreenFolder()))
		{
			// Same as the main production id: switch to the production base url
			newUrl = app.getHomeScreenBaseUrl();
			Log.i(TAG, "resolveAutoSwitchHomeScreenUrl() -  about to secretly switch production base url: " + newUrl);
		}
		else if (oldUrl.equals(app.getHomeScreenBaseUrl()))
		{
			// Switching away from production while the base url is still on production: switch to the development url
			newUrl = app.getDevelopmentHomeScreenBaseUrl();
			Log.i(TAG, "resolveAutoSwitchHomeScreenUrl() -  about to secretly switch development base url: " + newUrl);
		}
        return newUrl;
	}

	private void setupSelectHomescreenIdPreference()
	{
		Preference p = findPreference("select_homescreen_id");
		if (p != null)
		{
			// Returning true saves the list selection immediately, while the load with autoSwitch
			// true continues asynchronously.
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String oldUrl = HomeScreenSettings.getActiveHomescreenUrl(SettingsActivity.this);
					String id = (String)newValue;
					String newUrl = resolveAutoSwitchUrl(id);
					loadHomescreen(newUrl, id, /* autoSwitch */true);
					return true;
				}
			});
		}
	}

	/**
	 * Entry labels and values are the same id strings, and the selection is reset to the active id
	 * stored in HomeScreenSettings.
	 */
	private void populateHomescreenIdSelector()
	{
		// The key must refer to a ListPreference; when the production category was removed this is
		// null and nothing is filled.
		ListPreference lp = (ListPreference)findPreference("select_homescreen_id");
		if (lp != null)
		{
			Log.i(TAG, "populateHomescreenIdSelector()");
			Vector<String> codes = HomeScreenSettings.getHomescreenIdList(this);
			String[] ids = new String[codes.size()];
			String[] entries = new String[codes.size()];
			for(int i=0; i < codes.size(); i++)
			{
				ids[i] = codes.get(i);
				entries[i] = codes.get(i);
				Log.i(TAG, "... " + entries[i]);
			}
			lp.setEntries(entries);
			lp.setEntryValues(ids);
			String id = HomeScreenSettings.getActiveHomescreenId(this);
			lp.setValue(id);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private void registerAdobePassReceiver() {
		// A new receiver object is made on every resume, and onPause always unregisters it, so a
		// resume after a pause never leaves two receivers registered.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.i(TAG, "onReceive() - " + action);
				// The MVPD login is started with REQUESTCODE_MVPD_LOGIN, and onActivityResult
				// ignores that result.
				if (action.equals("com.eldelin.fuugo.adobepass.api.action.mvpd.login")) {
					String url = intent.getStringExtra("com.eldelin.fuugo.adobepass.api.extras.id.mvpd.login.url");
					getMobileApplication().getAdobePass().startMvpdLogin(SettingsActivity.this, REQUESTCODE_MVPD_LOGIN, url);
				}
			}
		};
		// The receiver is registered only for ADOBE_PASS. For other wall types it is created but
		// never registered, which is why onPause catches IllegalArgumentException.
		if (getMobileApplication().getAuthMode().getWallType() == WallType.ADOBE_PASS) {
			IntentFilter filter = new IntentFilter("com.eldelin.fuugo.adobepass.api.action.mvpd.login");
			// The flag overload exists from API 33 onward; RECEIVER_NOT_EXPORTED keeps other apps
			// from delivering this action to the receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        Log.i(TAG, "onResume() - " + this);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        registerAdobePassReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause() - " + this);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which happens for every wall type other than ADOBE_PASS.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending load callbacks are posted to this handler; removing them at destroy means a load
		// that finishes after the activity is gone never touches its dialogs or settings.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Callback to warn user about error.
	 * @param error - error object from HomeScreenLoader; it is localized before being displayed to user.
	 */
	private void showError(Error error)
	{
		// The loader error is localized first, then its title and description are shown on two
		// lines.
		Error localErr = ErrorLocalizer.localizeError(this, error);
		String msg = localErr.getTitle() + "\n" + localErr.getDescription();
		showMessageDialog(msg);
	}

	private void showAlreadyAddedDialog() {
		// Not cancelable, so only the OK button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(AppResources.AppStringRes.homescreen_already_added))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(AppResources.AppStringRes.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showMessageDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(AppResources.AppStringRes.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openUserManagement()
	{
		// The auth mode's login key is turned into a url and opened in an external browser.
		openUrl(getMobileApplication().getAuthMode().getLoginKey().toUrl());
	}

	protected void openUrl(String url)
	{
		url = (!url.startsWith("https://") && !url.startsWith("http://")) ? ("http://" + url) : url;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	private void showBuildInfo()
	{
		StringBuilder text = new StringBuilder();
		// Builds the text one line at a time: OS release and API level, model, screen layout and
		// density with size, config name, app version, and optionally libraries.
		text.append("Android version: "); text.append(Build.VERSION.RELEASE + " (API level " + Build.VERSION.SDK_INT + ")"); text.append("\n");
		text.append("Model: "); text.append(Build.MODEL); text.append("\n");
		text.append("Screen: "); ScreenMetrics metrics = ScreenMetrics.getInstance();
		text.append(metrics.layoutSize + "/" + metrics.getDensityName());
		Size s = ScreenMetrics.getScreenSize(this);
		text.append(" (" + s.width +"x" + s.height+ ")"); text.append("\n");
		text.append("Config: "); text.append(metrics.configName); text.append("\n");
		// If the package lookup fails, only the version line is left out and the dialog is still
		// shown.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			text.append("UI version: "); text.append(info.versionName); text.append("\n");
		}
		catch(PackageManager.NameNotFoundException ex)
		{
			ex.printStackTrace();
		}
		// Library versions are listed only when the verbose config flag is on and the list is not
		// empty.
		if (getResources().getBoolean(AppResources.AppBoolRes.cfg_verbose_build_info))
		{
			Vector<String> libs = getMobileApplication().getVideoFrontEndVersions();
			if (!libs.isEmpty())
			{
				text.append("Fuugo uses:"); text.append("\n");
				for(String lib: libs)
				{
					text.append("\t"); text.append(lib); text.append("\n");
				}
			}
		}
		showMessageDialog(text.toString());
	}

	private void showDisclaimer()
	{
		showMessageDialog(getResources().getString(AppResources.AppStringRes.disclaimer_body));
	}

	@Override
	public void onBackPressed()
	{
		Log.i(TAG, "onBackPressed() - invalidate: " + configChanged);

		// While a load is pending the press is ignored, so the activity cannot finish before the
		// callbacks have dismissed the dialog.
		if (progressDialog != null)
			Log.i(TAG, "... something's going on, wait for awhile!");
		else
		{
			Intent data = new Intent();
			// RESULT_OK tells the caller that homescreen or display settings changed; otherwise
			// RESULT_CANCELED is returned with an empty intent.
			if (configChanged)
				setResult(Activity.RESULT_OK, data);
			else
				setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	/**
	 * Setup listener that gets called when an Add homescreen url development preference value was changed.
	 * This usually happens when user entered something into the editbox.
	 */
	private void setupAddHomescreenUrlDevelPreference()
	{
		Preference p = findPreference("add_homescreen_url_devel");
		if (p != null)
		{
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Returning false keeps the edit box's stored text; the value is only passed
					// on to addHomescreenUrlDevel.
					addHomescreenUrlDevel((String)newValue);
					return false; // (false == no change was actually done yet)
				}
			});
		}
	}

	/**
	 * Add url entered by user to the list of pre-stored urls
	 * Check whether url already exists in the list, fix a missing protocol and trailing slash and refresh the url selector.
	 * @param url - new url to be added
	 */
	private void addHomescreenUrlDevel(String url)
	{
		Log.i(TAG, "onAddHomescreenUrlDevel() - " + url);
		Vector<String> urls = HomeScreenSettings.getHomescreenUrlList(this);
		// The list lookup uses the text as typed; the scheme and trailing slash are added only
		// after this check.
		if (!urls.contains(url))
		{
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			{
				url = "http://" + url;
				Log.i(TAG, "... fixing missing protocol");
			}
			if (URLUtil.isValidUrl(url))
			{
				if (url.lastIndexOf("/") < url.length() - 1)
				{
					url = url + "/";
					Log.i(TAG, "... fixing missing postfix");
				}
				// The trailing slash matters because getHomescreenFilePath appends the id directly
				// after the url.
				HomeScreenSettings.addHomescreenUrl(this, url);
				populateHomescreenUrlSelector();
				Toast.makeText(this, "URL added", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(this, "Invalid url!", Toast.LENGTH_SHORT).show();
		}
		else
			showAlreadyAddedDialog();
	}

	private void setupSelectHomescreenUrlDevelPreference()
	{
		Preference p = findPreference("select_homescreen_url_devel");
		if (p != null)
		{
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Switches the active url without loading anything; a later refresh or id
					// change uses it.
					final String url = (String)newValue;
					HomeScreenSettings.setActiveHomescreenUrl(SettingsActivity.this, url);
					updateHomescreenSummaries();
					return true; // true to update the state of the Preference with the new value.
				}
			});
		}
	}

	/**
	 * Does nothing unless the development category is present; when it is,
	 * select_homescreen_url_devel is assumed to exist.
	 */
	private void populateHomescreenUrlSelector()
	{
		Preference p = findPreference("homescreen_category_development");
		if (p != null)
		{
			Log.i(TAG, "populateHomescreenUrlSelector()");
			ListPreference lp = (ListPreference)findPreference("select_homescreen_url_devel");
			Vector<String> codes = HomeScreenSettings.getHomescreenUrlList(this);
			String[] ids = new String[codes.size()];
			String[] entries = new String[codes.size()];
			String host = getMobileApplication().getHomeScreenBaseUrl();
			for(int i=0; i < codes.size(); i++)
			{
				String id = codes.get(i);
				// The production base url gets a " (production)" label for display only; the
				// stored value stays the bare url.
				if (id.equals(host))
					entries[i] = id + " (production)";
				else
					entries[i] = id;
				ids[i] = id;
				Log.i(TAG, "... " + entries[i]);
			}
			lp.setEntries(entries);
			lp.setEntryValues(ids);
			String url = HomeScreenSettings.getActiveHomescreenUrl(this);
			Log.i(TAG, "... selected: " + url);
			lp.setValue(url);
		}
	}

	/**
	 * Setup listener that gets called when an Add homescreen id development preference value was changed.
	 * This usually happens when user entered something into the editbox.
	 */
	private void setupAddHomescreenIdDevelPreference()
	{
		Preference p = findPreference("add_homescreen_id_devel");
		if (p != null)
		{
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					addHomescreenIdDevel((String)newValue);
					return false; // (false == no change was actually done yet)
				}
			});
		}
	}

	/**
	 * Add id entered by user to the list of pre-stored ids
	 * Check whether id already exists in the list. User has to select it manually. No meta-data will be loaded.
	 * @param id - new id to be added
	 */
	private void addHomescreenIdDevel(String id)
	{
		// Unlike addHomescreenId, this stores the id immediately with no load and does not set
		// configChanged; the user must select it to use it.
		Log.i(TAG, "onAddHomescreenIdDevel() - " + id);
		Vector<String> codes = HomeScreenSettings.getHomescreenIdList(this);
		if (!codes.contains(id))
		{
			if (isNonEmptyId(id))
			{
				HomeScreenSettings.addHomescreenId(this, id);
				// Both selectors are refilled because they read the same id list.
				populateHomescreenIdSelectorDevel();
				populateHomescreenIdSelector();
				Toast.makeText(this, "ID ADDED", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(this, getString(AppResources.AppStringRes.notification_error), Toast.LENGTH_SHORT).show();
		}
		else
			showAlreadyAddedDialog();
	}

	private void populateHomescreenIdSelectorDevel()
	{
		Preference p = findPreference("homescreen_category_development");
		if (p != null)
		{
			Log.i(TAG, "populateHomescreenIdSelectorDevel()");
			ListPreference lp = (ListPreference)findPreference("select_homescreen_id_devel");
			Vector<String> codes = HomeScreenSettings.getHomescreenIdList(this);
			String[] ids = new String[codes.size()];
			String[] entries = new String[codes.size()];
			String rootId = getMobileApplication().getHomeScreenFolder();
			for(int i=0; i < codes.size(); i++)
			{
				String id = codes.get(i);
				// Only the label marks the production folder id; the entry value stays the bare
				// id.
				if (id.equals(rootId))
					entries[i] = id + " (production)";
				else
					entries[i] = id;
				ids[i] = id;
				Log.i(TAG, "... " + entries[i]);
			}
			lp.setEntries(entries);
			lp.setEntryValues(ids);
			String id = HomeScreenSettings.getActiveHomescreenId(this);
			lp.setValue(id);
		}
	}

	private void setupSelectHomescreenIdDevelPreference()
	{
		Preference p = findPreference("select_homescreen_id_devel");
		if (p != null)
		{
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String id = (String)newValue;
					// Sets the active id without loading; the summaries are refreshed because the
					// file path depends on it.
					HomeScreenSettings.setActiveHomescreenId(SettingsActivity.this, id);
					updateHomescreenSummaries();
					return true; // true to update the state of the Preference with the new value.
				}
			});
		}
	}

	/**
	 * Setup listener that gets called when user presses onto "refresh" development preference.
	 * The currently active URL and ID are used to obtain a new meta-data for a homescreen.
	 */
	private void setupRefreshPreference()
	{
		Preference p = findPreference("refresh");
		if (p != null)
		{
			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String url = HomeScreenSettings.getActiveHomescreenUrl(SettingsActivity.this);
					String id = HomeScreenSettings.getActiveHomescreenId(SettingsActivity.this);
					// Reloads metadata for the current url and id with autoSwitch false, so only
					// the homescreen is replaced.
					loadHomescreen(url, id, /* autoSwitch */false);
					// Returning false lets any default click handling still run.
					return false; // false to indicate the we did not handle the click
				}
			});
			// Fills the summaries once during setup, before any click.
			updateHomescreenSummaries();
		}
	}

	/**
	 * Runs only when the development category is present; it then assumes refresh and
	 * open_in_browser both exist.
	 */
	private void updateHomescreenSummaries()
	{
		Preference p = findPreference("homescreen_category_development");
		if (p != null)
		{
			p = findPreference("refresh");
			p.setSummary(getHomescreenFilePath());
			p = findPreference("open_in_browser");
			p.setSummary(getHomescreenFilePath());
		}
	}

	private String getHomescreenFilePath()
	{
		// Joins the active url, the id, the separator and homescreen.xml, with no separator added
		// between url and id: url "U/" and id "abc" give "U/abc/homescreen.xml".
		return HomeScreenSettings.getActiveHomescreenUrl(this) + HomeScreenSettings.getActiveHomescreenId(this) + File.separator + "homescreen.xml";
	}

	private void setupOpenInBrowserPreference()
	{
		Preference p = findPreference("open_in_browser");
		// No null check here; this is only called when the development category is shown.
		p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String url = getHomescreenFilePath();
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		// A chooser is shown so the user picks which browser opens the homescreen file
        		// url.
        		startActivity(Intent.createChooser(browserIntent, "Choose browser"));
				return false;
			}
		});
	}

	private final void launchShop()
	{
        Intent intent = new Intent(this, ShopActivity.class);
        // The product Vector goes through the Serializable overload of putExtra.
        intent.putExtra("com.eldelin.fuugo.core.extras.id.public.key", getPublicKey());
        intent.putExtra("com.eldelin.fuugo.core.extras.id.product.data", getProductData());
        startActivity(intent);
	}

    private String getPublicKey() {
        String publicKey;
        // Without a provider an empty key is passed to the shop and a warning is logged.
        if (getMobileApplication().getAuthMode().hasProvider()) {
            publicKey = getMobileApplication().getAuthMode().getProvider().getDeviceId();
        } else {
            Log.w(TAG, "getPublicKey() - WARNING - no UserKey available!");
            publicKey = "";
        }
        return publicKey;
    }

	private Vector<ProductData> getProductData()
	{
		Vector<ProductData> productData;
		// Without a provider an empty list is returned, so the shop still receives a non-null
		// extra.
		if (getMobileApplication().getAuthMode().hasProvider()) {
			productData = getMobileApplication().getAuthMode().getProvider().getProducts();
		} else {
			productData = new Vector<>();
			Log.w(TAG, "getProductData() - WARNING - no UserKey available!");
		}
		return productData;
	}

	/**
	 * Login preference state is always refreshed; the ADOBE_PASS summary is refreshed only for
	 * that wall type.
	 */
	private void refreshLogoutState() {
		updateLoginPreference();
		if (getMobileApplication().getAuthMode().getWallType() == WallType.ADOBE_PASS) {
			updateAdobePassLogoutSummary();
		}
	}
	
	private void logout()
	{
		Log.i(TAG, "logout()");
		WallType wallType = getMobileApplication().getAuthMode().getWallType();
		// ADOBE_PASS logs out through that service; the two paywall types reinitialize the
		// provider and refresh the preference in place; every other wall type reinitializes and
		// then restarts the application.
		if (wallType == WallType.ADOBE_PASS) {
			getMobileApplication().getAdobePass().logout();
			updateAdobePassLogoutSummary();
		} else if (wallType == WallType.PAYWALL || wallType == WallType.OCTOSHAPE_PAYWALL) {
			getMobileApplication().getAuthMode().initializeProvider(this);
			updateLoginPreference();
		} else {
			getMobileApplication().getAuthMode().initializeProvider(this);
			logoutSession();
		}
	}

	private void updateLoginPreference()
	{
		final Preference p = findPreference("logout");
		// Without a provider the login and logout entry is removed completely.
		if (p != null) {
			if (getMobileApplication().getAuthMode().hasProvider()) {
				boolean login = getMobileApplication().getAuthMode().getProvider().isLoggedIn();
				// For OCTOSHAPE_PAYWALL the entry is enabled only while logged in, and further
				// down its title is never switched to login.
				if (getMobileApplication().getAuthMode().getWallType() == WallType.OCTOSHAPE_PAYWALL) {
					p.setEnabled(login);
				}
				// The shop is disabled first and enabled again only when an identified user is
				// ready.
				setLaunchShopEnabled(false);
				if (login) {
					// Show logout preference with corresponding details since there's some identified user
					p.setTitle(getString(AppResources.AppStringRes.settings_logout));
					UserCreateCallback uc;
					// A ready provider gets its summary and the shop right away. For PAYWALL,
					// authentication runs asynchronously and its success does the same. Other wall
					// types leave both unchanged.
					if (getMobileApplication().getAuthMode().getProvider().isReady()) {
                        setLoggedInSummary(p);
                        // Enable launching of the shop
                        setLaunchShopEnabled(true);
                    } else if (getMobileApplication().getAuthMode().getWallType() == WallType.PAYWALL) {
						uc = new UserCreateCallback() {
							@Override
							public void onSuccess() {
								setLoggedInSummary(p);
								// Enable launching of the shop
								setLaunchShopEnabled(true);
							}

							@Override
							public void onError(Error error) {
								Log.e(TAG, "onError() - ERROR - failed to authenticate User. Registration required.");
							}
						};
						getMobileApplication().authenticateUser(uc);
					}
				} else {
					if (getMobileApplication().getAuthMode().getWallType() != WallType.OCTOSHAPE_PAYWALL) {
						p.setTitle(getString(AppResources.AppStringRes.settings_login));
					}
					// Logged out: the summary is cleared so no previous subscriber id remains
					// visible.
					p.setSummary("");
				}
			}
			else
				getPreferenceScreen().removePreference(p);
		}
	}
	
	private void setLaunchShopEnabled(boolean enabled) {
        Preference p = findPreference("launch_shop");
        if (p != null)
            p.setEnabled(enabled);
	}

	private void updateAdobePassLogoutSummary()
	{
		Preference p = findPreference("logout");
		if (p != null)
		{
			// The entry is enabled only while logged in; the summary is set in that case only and
			// is not cleared otherwise.
			boolean enabled = getMobileApplication().getAdobePass().isLoggedIn();
			p.setEnabled(enabled);
			if (enabled)
				p.setSummary(String.format(getString(AppResources.AppStringRes.logged_in_as_text), getMobileApplication().getAdobePass().getUserName()));
		}
	}

	private void setLoggedInSummary(Preference p) {
		// Requires a provider, because the summary text is formatted with its subscriber id.
		p.setSummary(String.format(getString(AppResources.AppStringRes.logged_in_as_text), getMobileApplication().getAuthMode().getProvider().getSubscriberId()));
	}
	
	private void logoutSession() 
	{
		getMobileApplication().restart();
	}
	
	/**
	 * These codes must stay distinct because onActivityResult dispatches on them.
	 */
	private final static int REQUESTCODE_LOGIN = 23;
	private final static int REQUESTCODE_MVPD_LOGIN = 30;

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "onActivityResult() - " + requestCode);
		switch (requestCode) {
			// The MVPD login result needs no handling on this screen.
			case REQUESTCODE_MVPD_LOGIN:
				break;
			case REQUESTCODE_LOGIN:
				// Any result other than RESULT_OK, including the back button, is treated as
				// canceled.
				if (resultCode == Activity.RESULT_OK) {
					this.handlePaywallAuthSucceeded();
				} else {
					this.handlePaywallAuthCanceled(data);
				}
				break;
		}
	}

	private void startLogin() {
		Intent initIntent;
		// Once homescreens are available, the chooser is opened instead of the login screen
		// directly; both receive the login key and return with REQUESTCODE_LOGIN.
		if (getMobileApplication().hasHomeScreens())
			initIntent = new Intent(this, LoginChooserActivity.class);
		else
			initIntent = new Intent(this, LoginActivity.class);
		initIntent.putExtra("com.eldelin.fuugo.core.extras.id.login.key", getMobileApplication().getAuthMode().getLoginKey());
		this.startActivityForResult(initIntent, REQUESTCODE_LOGIN);
	}

	protected void handlePaywallAuthSucceeded() {
		Log.i(TAG, "onPayWallAuthenticationSucceeded()");
		Preference p = findPreference("logout");
		if (p != null)
		{
			// Switching the title to logout makes the next click on this entry run logout rather
			// than login.
			p.setTitle(getString(AppResources.AppStringRes.settings_logout));
			setLoggedInSummary(p);
		}
		// Enable launching of the shop
        setLaunchShopEnabled(true);
	}

	protected void handlePaywallAuthCanceled(Intent data) {
		// Only logs; the entry keeps its login title, and because the method is protected,
		// subclasses can add handling.
		Log.i(TAG, "onPayWallAuthenticationCanceled()");
	}
}
