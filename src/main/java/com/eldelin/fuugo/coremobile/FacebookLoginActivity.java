/*
 * Runs a Facebook sign-in inside a WebView and reports the outcome to the caller as an activity
 * result. After the login key extra is checked, a CSM session id is requested; when it arrives, a
 * WebViewClient is installed and the login URL built from the key, the session id and the optional
 * access token is loaded. When a page whose URL starts with the key's success URL finishes
 * loading, a user record is created through CsmClient once, and the activity finishes with
 * RESULT_OK and a LoginOK flag. Failures finish with RESULT_CANCELED and an Error extra, and
 * cancelling by back press finishes with RESULT_CANCELED alone.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.LoginKey;

/**
 * WebView activity for Facebook user authentication and registration. Loads the URLs provided by
 * the CSM.
 * 
 * Sequence: 1) this Activity makes a request to the CSM which returns a session id, which is
 * received asynchronously 2) the session id enables loading the Facebook authentication page
 * inside a WebView 3) when the success url is reached, this Activity makes a request to the CSM
 * to create the user record
 */
public class FacebookLoginActivity extends FragmentActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private boolean loginSucceeded = false; // makes sure the success url is handled only once
    /**
     * Read from the intent in onCreate after validateLoginKey has confirmed it is there; the URL
     * builders and the page checks all depend on it.
     */
    private LoginKey loginKey = null;

    private String sessionId;
    private String accessToken;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        Log.i("FacebookLoginActivity", "onCreate() - " + this);
        // Runs before the layout is inflated, so a missing key throws IllegalArgumentException
        // before any view or network work starts.
        validateLoginKey();

        setContentView(R.layout.activity_webview);

        // create the web view
        webView = findViewById(R.id.webview);
        // JavaScript is enabled so the login pages loaded below can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // The progress bar is looked up under the empty_view id. showFacebookLoginForm shows it
        // and onPageFinished hides it.
        progressBar = findViewById(R.id.empty_view);

        loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");

        requestSessionId();

        // The token is read after the session request has started. It is only used once the
        // session id arrives, so this order relies on that callback not running inside
        // requestSessionId. It may be null, and then the registration branch does not reload the
        // form.
        accessToken = getIntent().getStringExtra("fbAccessToken");
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history. Only when there is none does it cancel,
        // with RESULT_CANCELED and no error extra.
        if (webView.canGoBack()) {
            Log.i("FacebookLoginActivity", "onBackPressed() - go back");
            webView.goBack();
        }
        else {
            cancelLogin();
        }
    }

    @Override
    public void onActivityResult(
            int requestCode
            , int resultCode
            , Intent data
    ) {
        Log.i("FacebookLoginActivity", "onActivityResult() " +
                requestCode + " " +
                resultCode + " " +
                data);
        // Results are only logged and passed to the superclass; the login flow itself does not use
        // them.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void requestSessionId() {
        Log.i("FacebookLoginActivity", "requestSessionId()");

        new CsmClient().requestSessionId(loginKey, new CsmClient.SessionCallback() {

            @Override
            public void onSuccess(final String sessionId) {
                // Every session callback checks isActivityAlive, so a response that arrives after
                // the activity has finished starts nothing.
                if (isActivityAlive()) {
                    onSessionIdReceived(sessionId);
                }
            }

            @Override
            public void onFailure() {
                if (isActivityAlive()) {
                    finishMalformedResponse();
                }
            }

            @Override
            public void onError(com.eldelin.fuugo.utils.Error error) {
                if (isActivityAlive()) {
                    // The CSM's Error is not passed on; the caller receives code 3009 with the
                    // fixed text "ERROR".
                    finishWithError("ERROR", "ERROR", "");
                }
            }
        });
    }

    private void onSessionIdReceived(final String sessionIdResponse) {
        Log.i("FacebookLoginActivity", "onSessionIdReceived()");

        sessionId = sessionIdResponse;
        // The client is installed before loadUrl, so the very first page load is already seen by
        // onPageFinished.
        setupWebViewClient(sessionId);
        showFacebookLoginForm(sessionId, accessToken);
    }

    private void finishWithSuccess() {
        final Intent result = new Intent();
        // If the caller sent a roundtrip data address, it is copied into the result so the caller
        // gets it back with LoginOK.
        if (getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip")) {
            result.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip", (Parcelable) getIntent().getExtras()
                                                                                 .getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"));
        }
        result.putExtra("LoginOK", true);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancelLogin() {
        final Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private void finishMalformedResponse() {
        final Intent result = new Intent();
        // Code 3008 marks a session request that failed without an Error, unlike the 3009 used by
        // finishWithError.
        result.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", new com.eldelin.fuugo.utils.Error("Malformed response from the server", 3008));
        setResult(RESULT_CANCELED, result);
        finish();
    }

    /**
     * Checks that the login key was passed in the Intent. Subclasses can override this.
     */
    protected void validateLoginKey() {
        final LoginKey loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");
        if (loginKey == null)
            throw new IllegalArgumentException(
                    "Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.login.key");
    }

    /**
     * Wraps the three texts in an Error with code 3009 under the login error key and finishes with
     * RESULT_CANCELED.
     */
    protected void finishWithError(
            final String message
            , final String msgLong
            , final String msgMedium
    ) {
        final Intent result = new Intent();
        result.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", new com.eldelin.fuugo.utils.Error(message, msgLong, msgMedium, 3009));
        setResult(RESULT_CANCELED, result);
        finish();
    }

    /**
     * isDestroyed exists only from API 17, so on older devices only isFinishing is checked.
     */
    @TargetApi(17)
    protected boolean isActivityAlive() {
        // the activity is alive while it is neither finishing nor destroyed
        if (Build.VERSION.SDK_INT >= 17)
            return !isFinishing() && !isDestroyed();
        else
            return !isFinishing();
    }

    private void createUser(final String sessionId) {
        Log.i("FacebookLoginActivity", "createUser()");
        final CoreApplication application = (CoreApplication) getApplication();


        // The user URL combines the login key, the session id from the WebView flow and the
        // application's front-end auth ids.
        String userControllerUrl = CsmClient.buildUserUrl(loginKey, sessionId, application.getVideoFrontEndAuthIds());

        new CsmClient().createUser(this, application.getAuthMode(), userControllerUrl
                , new CsmClient.UserCreateCallback() {

                    @Override
                    public void onSuccess() {
                        Log.i("FacebookLoginActivity", "onUserCreated()");
                        finishWithSuccess();
                    }

                    @Override
                    public void onError(com.eldelin.fuugo.utils.Error error) {
                        finishWithError("Failed to create user", error.getMessage(), error
                                .getDetails());
                    }
                });
    }

    /**
     * The progress bar is shown here and hidden in onPageFinished. This method runs again after a
     * registration URL, which restarts the login with the same session.
     */
    private void showFacebookLoginForm(final String sessionId, final String accessToken) {
        progressBar.setVisibility(View.VISIBLE);
        final CoreApplication application = (CoreApplication) getApplication();
        final String loginUrl = CsmClient
                .buildFacebookLoginUrl(this, loginKey, sessionId, accessToken, application
                        .getVideoFrontEndAuthIds());
        Log.i("FacebookLoginActivity", "showFacebookLoginForm()");
        webView.loadUrl(loginUrl);
        webView.setVisibility(View.VISIBLE);
    }

    private void setupWebViewClient(final String sessionId) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    final WebView webView
                    , final String url
            ) {
                // Every navigation is loaded in this WebView, and returning true keeps it there.
                // As a result, redirects to the success or registration URL also reach
                // onPageFinished.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(
                    final WebView view
                    , final String url
            ) {
                Log.i("FacebookLoginActivity", "onPageFinished() - " +
                        "loaded url: " + url +
                        "  " + loginSucceeded);

                progressBar.setVisibility(View.GONE);

                // loginSucceeded makes createUser run only once, even if a success-URL page
                // finishes loading more than once. Because of the else-if, a URL checked under the
                // success test is not also checked against the registration URL while the flag is
                // still false.
                if (loginSucceeded == false && url.startsWith(loginKey.getSuccessUrl())) {
                    Log.i("FacebookLoginActivity", "... success url");
                    loginSucceeded = true;
                    createUser(sessionId);
                }
                else if (url.startsWith(loginKey.getRegistrationUrl())) {
                    Log.i("FacebookLoginActivity", "... registration success url");
                    // Without an access token, the WebView stays on the registration page instead
                    // of reloading the login form.
                    if (accessToken != null) {
                        showFacebookLoginForm(sessionId, accessToken);
                    }
                }
            }

            @Override
            public void onReceivedError(
                    final WebView view
                    , final int errorCode
                    , final String description
                    , final String failingUrl
            ) {
                Log.i("FacebookLoginActivity", "onReceivedError() - " +
                        "error code: " + errorCode +
                        ", " + description +
                        ", url: " + failingUrl);
            }

            @Override
            public void onReceivedLoginRequest(
                    final WebView webView
                    , final String realm
                    , final String account
                    , final String args
            ) {
                Log.i("FacebookLoginActivity", "onReceivedLoginRequest() - " +
                        "realm: " + realm +
                        ", account: " + account +
                        ", args: " + args);
            }

            @Override
            public void onFormResubmission(
                    final WebView webView
                    , final Message msg0
                    , final Message msg1
            ) {
                Log.i("FacebookLoginActivity", "onFormResubmission() " + msg0 + ", " + msg1);
            }

            @Override
            public void onReceivedSslError(
                    WebView view
                    , SslErrorHandler handler
                    , SslError error
            ) {
                super.onReceivedSslError(view, handler, error);
                Log.e("FacebookLoginActivity", "onReceivedSslError() - ERROR - " + error);
                // Any SSL error aborts that load and is only logged; the activity stays open with
                // no result set.
                handler.cancel();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping the activity halts any page load in progress, so onPageFinished does not fire
        // while the screen is hidden.
        if (webView != null)
            webView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached before destroy(). Note that removeAllViews on the parent removes
        // every child of that parent, not only the WebView. Setting it to null makes the null
        // checks in onStop and here skip it afterwards.
        if (webView != null) {
            final ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeAllViews();

            webView.removeAllViews();

            webView.clearHistory();
            webView.destroy();

            webView = null;
        }
    }
}
