/*
 * Runs a login or registration flow inside a WebView and reports the outcome to the caller as an
 * activity result. onCreate reads a login key from the launching intent and asks CsmClient for a
 * session id. Once the id arrives, it installs a WebViewClient and loads either the registration
 * form or the login form, both built from the key and the session id. Each finished page is
 * checked against the key's success URLs: a login success creates the user with the CSM and
 * finishes with RESULT_OK, and a registration success reloads the login form. The session id is
 * handed along as a parameter rather than stored, while webView, progressBar, loginKey and loaded
 * are not declared here, so they come from BaseCsmActivity.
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
import com.crashlytics.android.Crashlytics;

public class LoginActivity extends BaseCsmActivity {

    /**
     * Static, so one value is shared by every LoginActivity instance for the life of the process;
     * onPageFinished reacts to the registration success URL only while it is false.
     */
    private static boolean registrationRedirectHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i("LoginActivity", "onCreate() - "+this);

        checkLoginKey();

        setContentView(AppResources.AppLayoutRes.activity_webview);

        webView = (WebView) findViewById(AppResources.AppIdRes.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = (ProgressBar) findViewById(AppResources.AppIdRes.empty_view);
        // loginKey must be set before requestSessionId, because the session request and every URL
        // builder below read it; if the intent carries no extras, getExtras() returns null and
        // this line throws.
        loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");

        // The request is asynchronous, so onCreate returns with the progress bar still showing and
        // the WebView empty until a callback runs.
        requestSessionId();
    }

    /**
     * request the session id for this installation with the given login key
     */
    private void requestSessionId()
    {
        Log.i("LoginActivity", "requestSessionId()");
        new CsmClient().requestSessionId(loginKey, new CsmClient.SessionCallback()
        {
            @Override
            public void onSuccess(final String sessionId)
            {
                // The answer can arrive after the activity has been finished or destroyed, so the
                // activity's views are touched only while it is still alive; the same guard is
                // used in both failure callbacks.
                if (isActivityAlive())
                {
                    onSessionIdReceived(sessionId);
                }
            }

            @Override
            public void onFailure()
            {
                Log.i("LoginActivity", "onMalformedSessionId()");
                if (isActivityAlive())
                {
                    finishWithMalformedResponse();
                }
            }

            @Override
            public void onError(final com.eldelin.fuugo.utils.Error error)
            {
                Log.i("LoginActivity", "onError() - " + error);
                if (isActivityAlive())
                {
                    finishWithError("Request failed!", "Unable to establish session.", error.getMessage());
                }
            }
        });
    }

    /**
     * gets called after the server responded with the session id
     *
     * @param sessionId the session id
     */
    private void onSessionIdReceived(final String sessionId)
    {
        Log.i("LoginActivity", "onSessionIdReceived() - " + sessionId);

        // The client is installed before any page is loaded, so onPageFinished also sees the first
        // form and any redirects it makes.
        setupWebViewClient(sessionId);

        // A missing "register" extra defaults to false, so callers that pass nothing get the login
        // form.
        if (getIntent().getBooleanExtra("register", false))
        {
            showRegisterForm(sessionId);
        } else
        {
            showLoginForm(sessionId);
        }
    }

    /**
     * sets up the web view client to detect changes in the loaded url
     *
     * @param sessionId the session id for this session
     */
    private void setupWebViewClient(final String sessionId)
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded inside this same WebView, and returning true tells the
                // WebView the navigation has been handled, so the flow never leaves the activity.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.i("LoginActivity", "onPageFinished() - loaded url: " + url);

                // Runs for every finished page, including error pages, so the spinner shown by
                // showLoginForm or showRegisterForm is always cleared.
                progressBar.setVisibility(View.GONE);

                // startsWith lets a success URL followed by extra path or query parts still match,
                // and the loaded flag makes sure createUser runs once even if that URL finishes
                // more than once.
                if (!loaded && url.startsWith(loginKey.getSuccessUrl()))
                {
                    Log.i("LoginActivity", "... success url");
                    loaded = true;
                    createUser(sessionId);
                } else if (!registrationRedirectHandled && url.startsWith(loginKey.getRegistrationSuccessUrl()))
                {
                    // after a successful registration continue with the login form
                    Log.i("LoginActivity", "... registration success url");
                    showLoginForm(sessionId);
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.i("LoginActivity", "onReceivedError() - error code: " + errorCode + ", " + description + ", url: " + failingUrl);
            }

            public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
            {
                Log.i("LoginActivity", "onReceivedLoginRequest() - realm: " + realm + ", account: " + account + ", args: " + args);
            }

            public void onFormResubmission(WebView view, Message dontResend, Message resend)
            {
                Log.i("LoginActivity", "onFormResubmission() " + dontResend + ", " + resend);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                super.onReceivedSslError(view, handler, error);
                Log.e("LoginActivity", "onReceivedSslError() - ERROR - " + error);
                // Cancelling aborts the load, so a page with a certificate error is never shown
                // and the flow simply stops on it.
                handler.cancel();
            }
        });
    }

    /**
     * creates an user with the CSM.
     *
     * @param sessionId the session id for this session
     */
    private void createUser(final String sessionId)
    {
        Log.i("LoginActivity", "createUser() - session id: " + sessionId);

        MobileApplication app = (MobileApplication) getApplication();
        // The user URL combines the login key, the session id and the application's video
        // front-end auth ids.
        String userUrl = CsmClient.buildUserUrl(loginKey, sessionId, app.getVideoFrontEndAuthIds());

        new CsmClient().createUser(this, app.getAuthMode(), userUrl, new CsmClient.UserCreateCallback()
        {
            @Override
            public void onSuccess()
            {
                Log.i("LoginActivity", "onUserCreated()");
                finishWithSuccess();
            }

            @Override
            public void onError(final com.eldelin.fuugo.utils.Error error)
            {
                // Here the error's code is passed as the third argument, whereas the session
                // failure in requestSessionId passes the message there.
                finishWithError("Failed to create user", error.getMessage(), error.getCode());
            }
        });
    }

    /**
     * displays the login form.
     *
     * @param sessionId the session id for this session
     */
    private void showLoginForm(final String sessionId)
    {
        progressBar.setVisibility(View.VISIBLE);

        final String loginUrl = CsmClient.buildLoginUrl(this, loginKey, sessionId);
        Log.i("LoginActivity", "showLoginForm() - " + loginUrl);
        webView.loadUrl(loginUrl);
    }

    /**
     * displays the registration form.
     *
     * @param sessionId the session id for this session
     */
    private void showRegisterForm(final String sessionId)
    {
        final String loginUrl = CsmClient.buildClientUrl(this, loginKey, sessionId);
        Log.i("LoginActivity", "showRegisterForm() - " + loginUrl);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(loginUrl);
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks the WebView history, for example from the login form back to the
        // registration form, and cancels the whole flow only when there is no page to return to.
        if (webView.canGoBack())
        {
            Log.i("LoginActivity", "onBackPressed() - go back");
            webView.goBack();
        } else
        {
            finishCancelled();
        }

    }

    /**
     * finishes the process with indication of an successful login
     */
    private void finishWithSuccess()
    {
        Intent result = new Intent();

        // The roundtrip data address is copied from the request into the result, so the caller can
        // continue to the content it asked for before the login.
        if (getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
        {
            final Parcelable rtAddress = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip");
            result.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip", rtAddress);
        }

        // LoginChooserActivity treats a result as a success only when it is RESULT_OK and carries
        // this "LoginOK" extra.
        result.putExtra("LoginOK", true);
        setResult(Activity.RESULT_OK, result);

        try
        {
            // Any exception while reading the subscriber id, for example a missing provider, is
            // caught, so the login still finishes successfully.
            Crashlytics.setUserIdentifier(((MobileApplication) getApplication()).getAuthMode().getProvider().getSubscriberId());
        } catch (Exception e)
        {
        }

        finish();
    }

    /**
     * finishes the process with indication that the user cancelled it
     */
    private void finishCancelled()
    {
        final Intent result = new Intent();
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }

    /**
     * finishes the process with indication of an malformed server response
     */
    private void finishWithMalformedResponse()
    {
        final Intent result = new Intent();
        // Both cancel paths use RESULT_CANCELED, so only this error extra with code 3008 lets the
        // caller tell a malformed server response apart from the user backing out.
        final com.eldelin.fuugo.utils.Error error = new com.eldelin.fuugo.utils.Error("Malformed response from the server", 3008);
        result.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", error);
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }
}
