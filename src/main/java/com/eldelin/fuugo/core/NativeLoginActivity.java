/*
 * Native username and password login screen that runs as a result-returning activity for a caller
 * that passes a login key. onCreate validates the key and then requests a session id, and the
 * login button stays disabled until that id arrives. A login click posts the credentials, session
 * id and device details to the key's login URL. An "ok" status leads to createUser, whose success
 * finishes with RESULT_OK and echoes the caller's roundtrip extra. Session failures and
 * user-creation errors finish with RESULT_CANCELED and an Error extra, while login rejections stay
 * on screen in the error text.
 */
package com.eldelin.fuugo.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldelin.fuugo.core.subscription.CsmClient;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment;
import com.eldelin.fuugo.core.ui.dialogs.SimpleDialogFragment.SimpleDialogBuilder;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.http.HttpPostQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;
import com.eldelin.fuugo.utils.http.HttpQuery.HttpQueryListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeLoginActivity extends FragmentActivity {
  
  private static final String TAG = "NativeLoginActivity";

  private EditText usernameField;
  private EditText passwordField;
  private View loadingWheel;
  private TextView errorText;
  
  private Button loginButton;
  private String sessionId;
  protected LoginKey loginKey = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate() - " + this);
    // Runs before any view is inflated, so a missing login key throws IllegalArgumentException and
    // the screen never shows.
    checkLoginKey();
    setContentView(R.layout.activity_native_login);
    loginButton = (Button) findViewById(R.id.native_login_loginButton);
    // Enabled only in onSessionIdReceived, so this button cannot send a login before a session id
    // exists.
    loginButton.setEnabled(false);
    
    usernameField = (EditText) findViewById(R.id.native_login_username);
    passwordField = (EditText) findViewById(R.id.native_login_password);

    loadingWheel = findViewById(R.id.loading_wheel);
    errorText = (TextView) findViewById(R.id.native_login_error);

    // Hides the soft keyboard as soon as focus lands on the login button.
    loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          hideKeyboard();
        }
      }
      
    });
    
    // Stored here because checkLoginKey only validates the key; requestSessionId, onLoginClick and
    // createUser read this field.
    loginKey = (LoginKey) getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");
    requestSessionId();
  }
  
  private void hideKeyboard() {
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  private void requestSessionId() {
    Log.i(TAG, "requestSessionId()");
    CsmClient webClient = new CsmClient();
    // Each callback checks isActivityAlive first, so a response arriving after finish or destroy
    // is dropped instead of touching views or the result.
    webClient.requestSessionId(loginKey, new CsmClient.SessionCallback() {

      @Override
      public void onSuccess(String newSessionId) {
        if (isActivityAlive()) {
          onSessionIdReceived(newSessionId);
        }
      }

      @Override
      public void onFailure() {
        if (isActivityAlive()) {
          failMalformedResponse();
        }
      }

      @Override
      public void onError(Error error) {
        if (isActivityAlive()) {
          // The passed Error is not used: any network error is reported with the generic network
          // and no-connection strings and an empty report.
          finishWithError(getString(R.string.network_error), getString(R.string.no_internet_connection), "");
        }
      }
    });
  }

  private void onSessionIdReceived(String id) {
    Log.i(TAG, "onSessionIdReceived() - " + id);
    loginButton.setEnabled(true);
    sessionId = id;
  }

  private void returnRoundtrip() {
    Intent returnIntent = new Intent();
    // Returns whatever parcelable the caller put under the roundtrip key, so the caller gets the
    // same object back with the result; without that key the result has no extra.
    if (getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip")) {
      returnIntent.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip",
          (Parcelable) getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"));
    }
    setResult(RESULT_OK, returnIntent);
    finish();
  }
  
  @Override
  public void onBackPressed() {
    // A back press finishes with RESULT_CANCELED and no error extra, which is how the caller can
    // tell a user cancel from a failure that carries an Error.
    cancelLogin();
  }
  
  private void cancelLogin() {
    Intent returnIntent = new Intent();
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }

  private void failMalformedResponse() {
    Intent returnIntent = new Intent();
    // Uses code 3008, where finishWithError uses 3009.
    Error error = new Error("Malformed response from the server", 3008);
    returnIntent.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", error);
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }
  
  protected void checkLoginKey() {
    LoginKey loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");
    if (loginKey == null) {
      throw new IllegalArgumentException("Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.login.key");
    }
  }

  protected void finishWithError(String title, String description, String report) {
    Intent returnIntent = new Intent();
    Error error = new Error(title, description, report, 3009);
    returnIntent.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", error);
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }

  @TargetApi(17)
  protected boolean isActivityAlive() {
    // Before API 17 this version relies on isFinishing alone, because this screen holds no WebView
    // to test.
    if (Build.VERSION.SDK_INT >= 17 ) { // TargetApi 17 requires SDK_INT >= 17
      return !isFinishing() && !isDestroyed();
    } else {
      return !isFinishing();
    }
  }
  
  public void onLoginClick(View view) {
    Log.i(TAG, "onLoginClick()");
    hideKeyboard();
    // let's show something while we connect to the server
    loadingWheel.setVisibility(View.VISIBLE);
    // Clears the error text of a previous attempt before the new request starts.
    errorText.setVisibility(View.GONE);

    HttpPostQuery query = new HttpPostQuery(loginKey.getLoginUrl());
    query.addParam("username", usernameField.getText().toString());
    query.addParam("password", passwordField.getText().toString());
    query.addParam("session_id", sessionId);
    // ANDROID_ID identifies the device, and Build.MODEL is sent as the session name.
    query.addParam("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    query.addParam("session_name", Build.MODEL);
    query.addParam("v", "" + CsmClient.getApiVersion());
    // Asks the server for a JSON reply, which the listener below parses for a status field.
    query.addParam("json", "true");
    
    query.start(new HttpQueryListener() {

      @Override
      public void onQueryFinished(HttpQuery query, boolean success) {
        // Hidden first, so every outcome below, whether success or error, ends with the spinner
        // gone.
        loadingWheel.setVisibility(View.GONE);
        
        Log.i(TAG, "onFinished()");
        JSONObject json;
        if (success) {
          try {
            json = new JSONObject(query.getResponse());
            if (json.has("status")) {
              String status = json.getString("status");
              // compareTo returns 0 only for an exact, case-sensitive match, so a status of "OK"
              // is treated as a rejection.
              if (status.compareTo("ok") == 0) {
                Log.i(TAG, "... ok");
                createUser(sessionId);
              } else {
                String description = "";
                if (json.has("description")){
                  description = json.getString("description");
                }
                Log.w(TAG, "... WARNING - result not ok: " + status + ". " + description);
                errorText.setVisibility(View.VISIBLE);
                // %S upper-cases both parts: status "denied" with description "bad password" shows
                // "DENIED. BAD PASSWORD", and with no description it shows "DENIED. ".
                String errorMessage = String.format("%S. %S", status, description);
                errorText.setText(errorMessage);
              }
            } else {
              // A valid JSON body without a status field gets the same generic server error as
              // unparseable JSON.
              Log.e(TAG, "... - ERROR - response doesn't have expected node: " + query.getResponse());
              errorText.setVisibility(View.VISIBLE);
              errorText.setText(getString(R.string.server_error));
            }
          } catch (JSONException exception) {
            Log.e(TAG, "... - ERROR - malformed response: " + query.getResponse());
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.server_error));
          }
        } else {
          Log.w(TAG, "... WARNING -  failed: " + query.getMessage());
          errorText.setVisibility(View.VISIBLE);
          // A transport failure shows the connection error string; the query's own message goes
          // only to the log.
          errorText.setText(getString(R.string.connection_error));
        } 
      }      
    });    
  }
  
  private void createUser(String sessionId) {
    Log.i(TAG, "createUser() - session id: " + sessionId);
    CoreApplication application = (CoreApplication) getApplication();
    // The user URL combines the login key, the session id the server just accepted, and the
    // application's video front-end auth ids.
    String url = CsmClient.buildUserUrl(loginKey, sessionId, application.getVideoFrontEndAuthIds());
    CsmClient webClient = new CsmClient();
    // Success ends the login with RESULT_OK through returnRoundtrip; an error finishes with
    // RESULT_CANCELED and the error's description and report.
    webClient.createUser(this, application.getAuthMode(), url, new CsmClient.UserCreateCallback() {
      @Override
      public void onSuccess() {
        Log.i(TAG, "onUserCreated()");
        returnRoundtrip();
      }
      
      @Override
      public void onError(Error error) {
        finishWithError("Failed to create user", error.getDescription(), error.getReport());
      }
    });
  }
  
  public void onHelpClick(View view) {
    Log.i(TAG, "onHelpClick()");
    hideKeyboard();
    int size = 2;
    SimpleDialogFragment dialog = new SimpleDialogBuilder()
                                    .setHeader(getString(R.string.support))
                                    .setBody(getString(R.string.support_body))
                                    .setSize(size)
                                    .setShowIcon(false)
                                    .build();
    dialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.simple.dialog");
  }
}
