/*
 * Displays the page named by the "url" extra in a WebView that handles every link itself and hides
 * the progress bar whenever a page finishes loading. Zoom controls are on and caching is off. Back
 * steps through the WebView history before leaving, and destroying the activity tears the WebView
 * down.
 */
package com.eldelin.fuugo.coremobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eldelin.fuugo.coremobile.AppRes.AppIdRes;
import com.eldelin.fuugo.coremobile.AppRes.AppLayoutRes;

@SuppressLint("Registered")
public class SimpleWebViewActivity extends Activity {

	private WebView webView;
	/**
	 * This is the layout's empty_view. It stays visible until the first onPageFinished, or for
	 * good when no extras arrive.
	 */
	protected ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppLayoutRes.activity_webview);

		webView = (WebView) findViewById(AppIdRes.webview);
		progressBar = (ProgressBar) findViewById(AppIdRes.empty_view);

		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		// Color 0 is fully transparent, so the window background shows through.
		webView.setBackgroundColor(0);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("SimpleWebViewActivity", "shouldOverrideUrlLoading() - " + url);
			    // Loading the URL here and returning true keeps navigation inside this WebView
			    // instead of handing it to another app.
			    view.loadUrl(url);
			    return true;
			  }

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("SimpleWebViewActivity", "onPageFinished() - " + url);
				progressBar.setVisibility(View.GONE);
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String pageUrl = extras.getString("url");
			Log.i("SimpleWebViewActivity", "onCreate() - " + this + ", url: " + pageUrl);
	 		webView.loadUrl(pageUrl);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// The window uses a 32-bit RGBA format with dithering once it is attached.
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			Log.i("SimpleWebViewActivity", "onBackPressed() - go back");
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeAllViews();
			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}
}
