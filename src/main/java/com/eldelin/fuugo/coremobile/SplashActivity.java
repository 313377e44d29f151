/*
 * Runs app startup. It authorizes the active source if there is one, retrying until success,
 * cancel or error, and then prepares the application. The launch step plays an asset fanfare or
 * waits two seconds, and then hands the launching intent's data URI to playContent. Two conditions
 * must both hold before moving on: launchDelayDone, and the application reporting ready through
 * onReady2. Whichever of setGoodToGo and onReady2 runs second calls gotoNextActivity, unless
 * startupFailed is set. Failures show a force-exit dialog, and pending handler callbacks are
 * dropped when the connection returns or authentication is required.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.eldelin.fuugo.core.auth.AuthorizationCallback;
import com.eldelin.fuugo.core.subscription.WallConfig;
import com.eldelin.fuugo.core.utils.audio.AudioPlayer;
import com.eldelin.fuugo.coremobile.AppRes.AppIntegerRes;
import com.eldelin.fuugo.coremobile.AppRes.AppLayoutRes;
import com.eldelin.fuugo.coremobile.AppRes.AppStringRes;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.FileUtils;
import com.eldelin.fuugo.utils.http.NetworkInfo;

@SuppressLint("Registered")
public class SplashActivity extends BaseActivity {

	/**
	 * This is set when the fanfare or the delay finishes, or when the video front ends start
	 * without a connection.
	 */
	private boolean launchDelayDone = false;
	private Handler handler = new Handler();
	/**
	 * Once true, neither setGoodToGo nor onReady2 moves past the splash.
	 */
	private boolean startupFailed = false;
	private AudioPlayer fanfarePlayer = null;
	/**
	 * This is set when the login wall is cancelled, and stops onUserAuthenticationRequired2 from
	 * opening the login screen again.
	 */
	private boolean intentReceived = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SplashActivity", "onCreate() - " + this);
		setContentView(AppLayoutRes.activity_splash);
		setupIfNecessary();
		getMobileApplication().attachExtensions(this);
	}

	private void setupIfNecessary() {
		MobileApplication application = getMobileApplication();
		if (application.hasActiveSource()) {
			application.getActiveSource().authorize(this, new AuthorizationCallback() {
				@Override
				public void onResult(boolean success) {
					if (success) {
						onAuthorized();
					} else {
						// A failed authorization starts over with a new authorize call, so it
						// repeats until success, cancel or error.
						setupIfNecessary();
					}
				}

				@Override
				public void onCancel() {
					// Cancelling leaves the app entirely: the splash finishes and the application
					// shuts down.
					SplashActivity.this.finish();
					getMobileApplication().shutdown();
				}

				@Override
				public void onError() {
					showForceExitDialog2(new Error(getResources().getString(
							AppStringRes.activation_network_error), 
							3034));
				}
			});
		} else {
			onAuthorized();
		}
	}

	protected void onAuthorized() {
		Log.i("SplashActivity", "onAuthorized()");
		getMobileApplication().prepare();
	}

	@Override
	protected void onLoginWallAuthenticationSucceeded2() {
		super.onLoginWallAuthenticationSucceeded2();
		startLaunch();
	}

	@Override
	protected void onLoginWallAuthenticationCanceled2(Intent intent) {
		super.onLoginWallAuthenticationCanceled2(intent);
		intentReceived = true;
	}

	private void startLaunch() {
		// Both branches end in setGoodToGo, either from the fanfare's completion listener or after
		// 2000 ms.
		if (FileUtils.assetExists(this, "audio/fanfare.mp3")) {
			playFanfare();
		} else {
			startLaunchDelay();
		}
	}

	private void playFanfare() {
		Log.i("SplashActivity", "playFanfare()");
		fanfarePlayer = new AudioPlayer(this, "audio/fanfare.mp3");
		fanfarePlayer.play(new AudioPlayer.CompletionListener() {
			@Override
			public void onComplete() {
				Log.i("SplashActivity", "onAudioPlaybackCompleted()");
				setGoodToGo();
			}
		});
	}

	private void startLaunchDelay() {
		Log.i("SplashActivity", "startLaunchDelay()");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setGoodToGo();
			}
		}, 2000);
	}

	/**
	 * Example: if the delay ends before the application is ready, only the flag is set, and
	 * onReady2 proceeds later. If onReady2 came first, it only logged, and this call goes on
	 * because isReady() is already true.
	 */
	private void setGoodToGo() {
		launchDelayDone = true;
		if (getMobileApplication().isReady()) {
			if (!startupFailed) {
				gotoNextActivity();
			}
		} else {
			Log.i("SplashActivity", "setGoodToGo() - Splash is good to go but Application isn't ready!");
		}
	}

	protected void setupActionBar() {
		// nothing to set up on the splash screen
	}

	@Override
	protected void onConnectionAvailable() {
		Log.i("SplashActivity", "onInternetConnectionRecovered()");
		// This cancels every pending post on this handler, including a launch delay and a delayed
		// no-internet dialog.
		handler.removeCallbacksAndMessages(null);
		// The fragment carrying this tag is removed, if it is present.
		openSection("com.eldelin.fuugo.core.tag.simple.dialog");
		getMobileApplication().setupUserAndContent();
	}

    @Override
    public void openSection(String tag) {
        // When no fragment carries the tag, nothing happens.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

	@Override
	protected void showNoInternetDialog() {
		Log.i("SplashActivity", "onInternetConnectionLost()");
		// With a positive delay the dialog is posted; with zero or less it shows at once.
		int delay = getResources().getInteger(AppIntegerRes.cfg_no_internet_connection_dialog_delay_in_ms);
		if (delay > 0) {
			Log.i("SplashActivity", "... show Dialog after delay");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showNoNetworkDialog2();
				}
			}, delay);
		} else {
			showNoNetworkDialog2();
		}
	}

	@Override
	public void onBackPressed() {
		// back navigation is disabled on the splash screen
	}

	private void gotoNextActivity() {
		Log.i("SplashActivity", "goToNextActivity()");
		// This avoids starting content while the splash is already going away.
		if(!isFinishing()) {
			startNextActivity();
		} else {
			Log.w("SplashActivity", "... - WARNING - Activity is going down!");
		}
	}

	private void startNextActivity() {
		Intent callingIntent = getIntent();
		Uri identificationUri = callingIntent.getData();
		getMobileApplication().playContent(this, identificationUri);
	}

	@Override
	protected void onReady2() {
		Log.i("SplashActivity", "onReady()");
		if (!startupFailed) {
			if (launchDelayDone) {
				gotoNextActivity();
			} else {
				Log.i("SplashActivity", "... application is ready but launch is delayed!");
			}
		}
	}

	@Override
	protected void onFailedToLoadHomeScreen2(Error error) {
		Log.i("SplashActivity", "onFailedToLoadHomeScreen()");
		int id = AppStringRes.failed_to_load_data;
		showDialogThenGoBackFromResource(id);
	}

	@Override
	protected void onVideoFrontendsStarted() {
		// Without a connection the launch step is skipped but marked done, so a later onReady2
		// proceeds straight away.
		if (NetworkInfo.isConnected(this)) {
			Log.i("SplashActivity", "onVideoFrontEndsStarted()");
			if (isLaunchAllowed()) {
				startLaunch();
			}
		} else {
			launchDelayDone = true;
		}
	}

	// a login wall, or a paywall whose provider is activated without sign-in, holds the launch back
	private boolean isLaunchAllowed() {
		// Example: a PAYWALL whose provider is logged in and ready gives false; if either check
		// fails, the result is true. For any wall type other than LOGINWALL or PAYWALL, the result
		// is always true.
		boolean result = false;
		WallConfig.WallType wallType = getMobileApplication().getAuthMode().getWallType();
		if (wallType != WallConfig.WallType.LOGINWALL) {
			if (wallType == WallConfig.WallType.PAYWALL) {
				if (!getMobileApplication().getAuthMode().getProvider().isLoggedIn()
						|| !getMobileApplication().getAuthMode().getProvider().isReady()) {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onVideoFrontendFailedToStart(Error error) {
		Log.i("SplashActivity", "onVideoFrontEndFailedToStart()");
		// Setting the flag blocks both launch paths while the exit dialog is shown.
		startupFailed = true;
		showForceExitDialog2(error);
	}

	@Override
	protected void onUserAuthenticationRequired2() {
		Log.i("SplashActivity", "onUserAuthenticationRequired()");
		handler.removeCallbacksAndMessages(null);
		// After the login wall has been cancelled, the login screen is not reopened here.
		if (!intentReceived) {
			launchLoginActivity();
		}
	}

	@Override
	protected void onSetupAuthenticationFailed(Error error) {
		super.onSetupAuthenticationFailed(error);
		handleFailure(error);
	}

	private void handleFailure(Error error) {
		startupFailed = true;
		showForceExitDialog2(error);
	}

	@Override
	protected void onUserAuthenticated2() {
		super.onUserAuthenticated2();
		Log.i("SplashActivity", "onUserAuthenticated()");
		WallConfig.WallType wallType = getMobileApplication().getAuthMode().getWallType();
        // For login walls and paywalls the launch starts here, after authentication. Other wall
        // types start from onVideoFrontendsStarted.
        if (wallType == WallConfig.WallType.LOGINWALL || wallType == WallConfig.WallType.PAYWALL) {
            startLaunch();
        }
	}

	@Override
	protected void onIdentifyRequestorFailed(Error error) {
		Log.i("SplashActivity", "onRequestorIdentificationFailed()");
		handleFailure(error);
	}
}
