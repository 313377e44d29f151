/*
 * Renews a subscription in a JavaScript-enabled WebView that opens the login key's start URL,
 * passed in an extra. When a loaded page's URL equals the key's success URL, a user is created
 * through CsmClient, and the activity finishes with RESULT_OK on success or through
 * finishWithError on failure. Back finishes with RESULT_CANCELED. The webView, progressBar,
 * loginKey and loaded fields come from BaseCsmActivity.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eldelin.fuugo.core.BaseCsmActivity;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.coremobile.AppRes.AppIdRes;
import com.eldelin.fuugo.coremobile.AppRes.AppLayoutRes;
import com.eldelin.fuugo.utils.Error;

public class SubscriptionRenewalActivity extends BaseCsmActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	checkLoginKey();
    	loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");
		setContentView(AppLayoutRes.activity_webview);
		
		webView = (WebView) findViewById(AppIdRes.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		setupWebViewClient();
		progressBar =  (ProgressBar) findViewById(AppIdRes.empty_view);
 		webView.loadUrl(loginKey.getStartUrl());							 
	}

	private void setupWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays in this WebView, so the success URL's load is observed
				// here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("SubscriptionRenewalActivity", "onPageFinished() - loaded url: " + url);
				progressBar.setVisibility(View.GONE);

				// loaded makes sure createUser runs only once even if the success URL
				// finishes loading again.
				if (!loaded) {
					// The comparison needs exact string equality, so a success URL carrying an
					// extra query part or fragment does not match.
					if (url.compareTo(loginKey.getSuccessUrl()) == 0) {
						Log.i("SubscriptionRenewalActivity", "... subscription renewal success url");
						loaded = true;
						createUser();
					}
				}
			}
		});
	}

	private void createUser() {
		Log.i("SubscriptionRenewalActivity", "createUser()");
		MobileApplication application = (MobileApplication) getApplication();
		// The authenticated URL is built from the application's auth mode and video front-end auth
		// ids before the create request is sent.
		String deviceInfoUrl = CsmClient.buildAuthenticatedUrl(application.getAuthMode(), application.getVideoFrontEndAuthIds());
		CsmClient csmClient = new CsmClient();
		csmClient.createUser(this, application.getAuthMode(), deviceInfoUrl, new CsmClient.UserCreateCallback() {
			@Override
			public void onSuccess() {
				onRenewalSuccess();
			}

			@Override
			public void onError(Error error) {
				finishWithError("Failed to create user", error.getMessage(), error.getCode());
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back reports a cancellation at once rather than stepping through the WebView history.
		onRenewalCancelled();
	}

	private void onRenewalSuccess() {
		Log.i("SubscriptionRenewalActivity", "onSubscriptionRenewalSuccess()");
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void onRenewalCancelled() {
		Log.i("SubscriptionRenewalActivity", "onSubscriptionRenewalCancelled()");
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
