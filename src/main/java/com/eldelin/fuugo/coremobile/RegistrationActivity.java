/*
 * Runs a web-based login and registration flow for the intent's login key. It first asks CsmClient
 * for a session id, then loads the client URL for that session in a JavaScript-enabled WebView. A
 * WebViewClient watches each finished page: the success URL triggers user creation and a RESULT_OK
 * finish, while the registration-success URL reloads the login form. Back steps through the
 * WebView history before cancelling, and session failures finish with an error result.
 */
package com.eldelin.fuugo.coremobile;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eldelin.fuugo.core.BaseCsmActivity;
import com.eldelin.fuugo.core.subscription.CsmClient;

public class RegistrationActivity extends BaseCsmActivity {

	private static final String TAG = "RegistrationActivity";
	
	private static boolean registrationDone = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate() - " + this);

        checkLoginKey();

	    setContentView(R.layout.activity_webview);
	    webView = (WebView) findViewById(R.id.webview);
	    webView.getSettings().setJavaScriptEnabled(true);
	    
	    progressBar = (ProgressBar) findViewById(R.id.empty_view);
	    
    	// The intent must carry the login key extra, because requestSessionId uses it straight
    	// away and every later URL is built from it.
    	loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");
    	requestSessionId();
    }

	private void requestSessionId() {
		Log.i(TAG, "requestSessionId()");
		
		new CsmClient().requestSessionId(loginKey, new CsmClient.SessionCallback() {
			@Override
			public void onSuccess(String id) {
				// Each callback checks isActivityAlive, so a reply that arrives after the activity
				// has gone neither loads pages nor finishes it again.
				if(isActivityAlive())
					onSessionIdReceived(id);
			}

			@Override
			public void onFailure() {
				Log.i(TAG, "onMalformedSessionId()");
				if(isActivityAlive())
					finishWithError();			
			}

			@Override
			public void onError(com.eldelin.fuugo.utils.Error error) {
				Log.i(TAG, "onError() - " + error);
				if(isActivityAlive())
					finishWithError("Request failed!", "Unable to establish session.", error.getMessage());				
			}
			
		});
	}

	private void onSessionIdReceived(String sessionId) {
		Log.i(TAG, "onSessionIdReceived()");

		// ensure that requests to sub URLs are handled (not triggering android intent)
		setUpWebViewClient(sessionId);
		showLoginForm(sessionId);
	}
	
	private void setUpWebViewClient(final String sessionId) {
	    // ensure that requests to sub URLs are handled (not triggering android intent)
	    webView.setWebViewClient(new WebViewClient() { 
	        @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Every navigation is loaded in this same WebView and reported as handled, so
	            // links stay inside the flow.
	            view.loadUrl(url);
	            return true;
            }
            
            @Override public void onPageFinished(WebView view, String url) {
            	Log.i(TAG, "onPageFinished() - loaded url: " + url);
            		        
                // The progress bar shown by showLoginForm is hidden when any page finishes.
                progressBar.setVisibility(View.GONE);
                
	    		// check for URL
	    		if(!loaded && url.startsWith(loginKey.getSuccessUrl())) {
                    Log.i(TAG, "... success url");

	    			loaded = true;
                    createUser(sessionId);

	    		} else if(!registrationDone && url.startsWith(loginKey.getRegistrationSuccessUrl())) {
                    Log.i(TAG, "... registration success url");

	    			showLoginForm(sessionId);
    			}
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            	Log.i(TAG, "onReceivedError() - error code: " + errorCode + ", " + description + ", url: " + failingUrl);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm,
                    String account, String args) {
            	Log.i(TAG, "onReceivedLoginRequest() - realm: " + realm + ", account: " + account + ", args: " + args);
            }
            
            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                    Message resend) {
            	Log.i(TAG, "onFormResubmission() " + dontResend + ", " + resend);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so the page does not continue.
                super.onReceivedSslError(view, handler, error);
            	Log.e(TAG, "onReceivedSslError() - ERROR - " + error);
                handler.cancel();
            }
	    });
	}

	private void createUser(final String sessionId) {
		Log.i(TAG, "createUser()");
		
    	final MobileApplication app = (MobileApplication)getApplication();

		// The user URL combines the login key, the session id and the application's auth ids.
		// Success returns RESULT_OK; a failure finishes with the error's message and details.
		final String userUrl = CsmClient.buildUserUrl(loginKey, sessionId, app.getVideoFrontEndAuthIds());
        new CsmClient().createUser(RegistrationActivity.this, app.getAuthMode(), userUrl, new CsmClient.UserCreateCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onUserCreated()");
                finishWithSuccess();
            }

            @Override
            public void onError(com.eldelin.fuugo.utils.Error error) {
                finishWithError("Failed to create user", error.getMessage(), error.getDetails());
            }
        });
	}

	private void showLoginForm(String sessionId) {
		progressBar.setVisibility(View.VISIBLE);
        final String clientUrl = CsmClient.buildClientUrl(this, loginKey, sessionId);
		Log.i(TAG, "showLoginForm() - " + clientUrl);
		webView.loadUrl(clientUrl);
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack()) {
			Log.i(TAG, "onBackPressed() - go back");
			webView.goBack();
		} else {
			finishWithCancel();
		}
	}

    private void finishWithSuccess() {

        final Intent result = new Intent();

        // The round-trip data address is copied from the incoming intent to the result, so the
        // caller can resume with the same content.
        if(getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip")) {
            result.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip",
                (Parcelable) getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"));
        }

        setResult(Activity.RESULT_OK, result);
        finish();
    }

	private void finishWithCancel() {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Return a general error when the session id is malformed
	 */
	private void finishWithError() {
		final Intent result = new Intent();
        // A malformed session reply returns RESULT_CANCELED with an error of code 3008 under the
        // login error extra.
        result.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", new com.eldelin.fuugo.utils.Error("Malformed response from the server", 3008));
        setResult(Activity.RESULT_CANCELED, result);
		finish();		
	}
}
