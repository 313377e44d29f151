/*
 * Shows one URL in a WebView created in code and placed under the layout's other views, with a
 * progress bar shown while a page loads. The URL comes from newInstance, is kept in the saved
 * state, and can be replaced through update3, which also loads it. When opensInNewFullscreen is
 * set, navigation to any other URL is handed to the host as a Messenger instead of loading here.
 */
package com.eldelin.fuugo.coremobile.ui.curtainpages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.eldelin.fuugo.coremobile.AppResources;

/**
 * 
 * A simple fragment that shows a web page.
 */
public class WebViewFragment extends Fragment implements Updatable {

	/**
	 * Also the reference that shouldOverrideUrlLoading compares against, so after update3 only the
	 * new URL stays inside this view.
	 */
	private String url = "";
	private WebView webView;
	private ProgressBar progressBar;
	private boolean opensInNewFullscreen;

	/**
	 * Creates a new instance of an WebViewFragment
	 * 
	 * @param s
	 *            the display URL
	 * @param onClickOpensInNewFullscreen
	 *            defines if opening another URL is handed to the activity
	 * @return new instance of an WebViewFragment
	 */
	static WebViewFragment newInstance(String s, boolean onClickOpensInNewFullscreen) {
		final WebViewFragment f = new WebViewFragment();
		f.url = s;
		f.opensInNewFullscreen = onClickOpensInNewFullscreen;
		return f;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Log.i("WebViewFragment", "onCreate()");
		
		if (savedState != null) {
			if (savedState.containsKey("url")) {
				// The saved URL is used only if newInstance gave none; the flag, by contrast, is
				// always taken from the saved state when present.
				if (url.isEmpty()) {
					this.url = savedState.getString("url");
				}
			}
			if (savedState.containsKey("onClickOpensInNewFullscreen")) {
				this.opensInNewFullscreen = savedState.getBoolean("onClickOpensInNewFullscreen");
			}
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("WebViewFragment", "onSaveInstanceState() - url: "+url);
		outState.putString("url", url);
		outState.putBoolean("onClickOpensInNewFullscreen", opensInNewFullscreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i("WebViewFragment", "onCreateView()");

		final ViewGroup root = (ViewGroup) inflater.inflate(AppResources.AppLayoutRes.fragment_webview, container, false);
		webView = new WebView(getActivity().getApplicationContext());
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView v, String u, Bitmap f) {
				super.onPageStarted(v, u, f);
				progressBar.setVisibility(View.VISIBLE);
				Log.i("WebViewFragment", "onPageStarted() - " + u);
			}

			@Override
			public void onPageFinished(WebView v, String u) {
				super.onPageFinished(v, u);
				progressBar.setVisibility(View.GONE);
				Log.i("WebViewFragment", "onPageFinished() - " + u);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String u) {

				boolean done = false;

				if (opensInNewFullscreen) {

					Log.i("WebViewFragment", "shouldOverrideUrlLoading() - " + u);

					final String actual = u;
					// Example: with url set to "a", a click to "b" goes to the host's onUrlOpened
					// and returns true, so the WebView does not load it. "a" itself, or any URL
					// while the flag is off, returns false and loads here.
					if (!actual.equals(url)) {
						// This href is the actual clicked item, so not the URL to load in this fragment, so send the URL to the activity
						if (getActivity() instanceof Messenger) {
							((Messenger) getActivity()).onUrlOpened(u);
						} else {
							throw new ClassCastException(getActivity().toString() + " must implement Messenger");
						}
						done = true;
					}
				}

				return done;

			}

		});
		webView.getSettings().setJavaScriptEnabled(true);
		// Index 0 puts the WebView first among root's children, so views from the layout, such as
		// the progress bar, draw on top of it.
		root.addView(webView, 0);

		// The client callbacks use progressBar, which is assigned here before loadUrl starts the
		// first page.
		progressBar = (ProgressBar) root.findViewById(AppResources.AppIdRes.empty_view);

		webView.loadUrl(url);

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads the current URL through update3, so returning to the page shows it
		// fresh.
		update3(url);
	}

	@Override
	public void update3(final Object param) {
		if (param instanceof String) {
			url = (String) param;
			webView.loadUrl(url);
		}
	}

}
