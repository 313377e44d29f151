/*
 * Shows a section as one embedded web page inside an inflated layout, with a height that keeps the
 * section's aspect ratio. The constructor builds the WebView and its URL client, and
 * onFinishInflate then moves that WebView into the webview_container frame and finds the title
 * view. setSection must be called before reset, which otherwise throws. reset loads the link of
 * the section's only child, and other navigations open SimpleWebViewActivity instead of loading in
 * place. destroy releases the WebView and leaves the field null.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.StyleableIds;
import com.eldelin.fuugo.coremobile.SimpleWebViewActivity;
import com.eldelin.fuugo.coremobile.ui.FixedWebView;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;

import java.util.Vector;

public class WebViewSectionLayout extends LinearLayout implements SectionView {
	
	private Section section = null;
	
	private WebView webView;
	private UrlInterceptClient webViewClient;
	private FrameLayout container;
	/**
	 * Read once from the SectionLayout styled attributes, defaulting to false, and checked only by
	 * applyDecoration.
	 */
	private boolean supportsDecorations = false;
	
	/**
	 * shows the title of the section
	 */
	private TextView titleView;
	
	private Activity activity;
	
	@Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	titleView = (TextView) findViewById(AppIdRes.textView);
    	
    	container = (FrameLayout)findViewById(AppIdRes.webview_container);
    	// Clearing first makes the WebView built in the constructor the container's only child.
    	container.removeAllViews();
    	container.addView(webView);
    }	
	
	public WebViewSectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity)context;
    	webViewClient = new UrlInterceptClient();
		
    	webView = new FixedWebView(context.getApplicationContext());
    	
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	webView.setLayoutParams(params);
    	
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.SectionLayout);
		supportsDecorations = ta.getBoolean(StyleableIds.SectionLayout_supportsDecorations, false);
		ta.recycle();		
		
		configureWebView();
	}
	
	private void configureWebView() {
		webView.setWebViewClient(webViewClient);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
	}
	
	@Override
	public String toString() {
		return "WebViewSectionLayout@section=" + section;
	}

	@Override
	public void reset() {
		checkState();
		Log.i("WebViewSectionLayout", "start() - " + this);
		Vector<ContentItem> items = section.getChildren();
		// Only a section with exactly one child loads anything; an empty or multi-child section
		// leaves the WebView unloaded.
		if(items.size() == 1) {
			String url = items.firstElement().getProperty(MetadataKey.LINK);
			// The ignored URL is set before loading so that a navigation to this exact link stays
			// in the WebView instead of being handed to SimpleWebViewActivity.
			webViewClient.setIgnoredUrl(url);
			webView.loadUrl(url);
		}
	}	
	
	@Override
	public void refresh() {
		
	}

	@Override
	public void setSection(Section data) {
		section = data;
		// updateSize2 reads the section without a null check, so passing null throws here.
		updateSize2();
		applyDecoration();
		updateTitle();
	}
	
	private void checkState() {
		if(section == null) {
			throw new IllegalStateException("set section data first!");
		}
	}
	
	private void applyDecoration() {
		if(supportsDecorations && section != null && section.hasFlags()) {
			Log.i("WebViewSectionLayout", "initDecoration() - " + section.getFlags() + ", " + this);
			if(container != null) {
				// The section flags are used as a drawable resource id for the container's
				// foreground; before inflation the container is null and no decoration is applied.
				container.setForeground(getResources().getDrawable(section.getFlags()));
			}
		}
	}
	
	private void updateTitle() {
		if(section == null || titleView == null) {
			return;
		}
		titleView.setText(section.getProperty(MetadataKey.TITLE));
	}
	
	private void updateSize2() {
		// A non-positive dimension keeps the current layout and also keeps calculateHeight from
		// dividing by zero.
		if(section.getScrollX() <= 0 || section.getScrollY() <= 0) {
			return;
		}
		
		int height = calculateHeight();
		Log.i("WebViewSectionLayout", "updateSize() - " + height);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
	
	private int calculateHeight() {
		
		int scrollX = section.getScrollX();
		int scrollY = section.getScrollY();
		int screenWidth = ScreenMetrics.getInstance().screenWidth;
		
		/* keep the aspect ratio when the width is scaled to the screen width */
		double ratio = (double)screenWidth / (double)scrollX ;
		// The width is scaled to the screen and the height follows; for example screen width 1080,
		// scrollX 640, scrollY 360 gives 1.6875 × 360 = 607.5, rounded up to 608 pixels.
		return (int)Math.ceil(ratio * scrollY);
	}
	
	@Override
	public void setMediaItemSelectionListener(
			MediaItemSelectionListener listener) {
		/* do nothing */
	}

	public void setMediaItemFocusListener(MediaItemFocusListener listener) {

	}

	@Override
	public Section getSection() {
		return section;
	}

	@Override
	public void setActive(boolean isDefaultSection) {
		// Only the default section is shown; the others are GONE, which is what isVisibleSection
		// reports.
		if(isDefaultSection) {
			setVisibility(VISIBLE); 
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public boolean isVisibleSection() {
		return getVisibility() != GONE;
	}
	
	@Override
	public void destroy() {
		container.removeView(webView);
		webView.destroy();
		// After this the WebView is null, so destroy has to be the last call on this view.
		webView = null;
	}	
	
	private class UrlInterceptClient extends WebViewClient {
	
		/**
		 * Until reset sets the section's link, navigations are sent to SimpleWebViewActivity.
		 */
		private String ignoredUrl = "";
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if(url.equals(ignoredUrl)) {
        		return false;
        	}
        	
        	Intent i = new Intent(activity, SimpleWebViewActivity.class);
    		i.putExtra("url", url);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		activity.startActivity(i);
            // Returning true cancels the load in this WebView, so only the started activity shows
            // the page.
            return true; // do not load it
        }
		
		public void setIgnoredUrl(String url) {
			ignoredUrl = url;
		}
		
	}
}
