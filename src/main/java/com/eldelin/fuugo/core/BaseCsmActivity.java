/*
 * Base activity for screens that host a WebView and a progress bar and are launched with a login
 * key extra. Subclasses call checkLoginKey to fail fast when the key is missing, finishWithError
 * to return RESULT_CANCELED with an Error extra, and isActivityAlive to guard late callbacks.
 * onStop halts page loading and onDestroy tears the WebView down.
 */
package com.eldelin.fuugo.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.utils.Error;

public class BaseCsmActivity extends Activity {
 
  protected LoginKey loginKey = null;
  protected boolean loaded = false;
  protected WebView webView;
  protected ProgressBar progressBar;
  
  protected void checkLoginKey() {
    LoginKey loginKey = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.login.key");
    if (loginKey == null) {
      throw new IllegalArgumentException("Missing mandatory Intent param: com.eldelin.fuugo.core.extras.id.login.key");
    }
  }
  
  protected void finishWithError(String title, String description, String report) {
    Intent returnIntent = new Intent();
    // The Error carries code 3009 along with the three texts and goes back to the caller under the
    // login error key.
    Error error = new Error(title, description, report, 3009);
    returnIntent.putExtra("com.eldelin.fuugo.core.LoginActivity.error.login", error);
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }

  @Override
  public void onStop() {
    super.onStop();
    webView.stopLoading(); // stopping JS which may be running
  }

  @TargetApi(17)
  protected boolean isActivityAlive() {
    boolean alive;
    if (Build.VERSION.SDK_INT >= 17 ) { // TargetApi 17 requires SDK_INT >= 17
      alive = !isFinishing() && !isDestroyed();
    } else {
      // Before API 17 there is no isDestroyed, so a null webView, which onDestroy sets, is taken
      // as the sign of destruction.
      alive = !isFinishing() && (webView != null);
    }
    return alive;
  }
    
  @Override
  public void onDestroy() {
    super.onDestroy();
    // detach and destroy the WebView together with the activity
    if (webView != null) {
      ((ViewGroup) webView.getParent()).removeAllViews();
      webView.removeAllViews();
      webView.clearHistory();
      webView.destroy();
      // The pre-17 branch of isActivityAlive reads this null as destroyed.
      webView = null;
    }
  }
}
