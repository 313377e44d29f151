/*
 * A FrameLayout curtain that embeds a WebView, loads the LINK property of the content item it is
 * updated with, and opens other links in a separate activity. The WebView is built in the
 * constructor and added as the first child in onFinishInflate, where the layout's progress bar is
 * also found; the WebViewClient callbacks toggle that bar and the pageLoading flag. update loads
 * only after start() and only when the link differs from currentUrl. shouldOverrideUrlLoading
 * keeps a navigation inside the curtain only when its url is currentUrl or a load is already in
 * progress.
 */
package com.eldelin.fuugo.coremobile.ui.curtain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.SimpleWebViewActivity;
import com.eldelin.fuugo.playback.model.MediaItem;

public class WebCurtainView extends FrameLayout implements Curtain {

    private WebView webView;

    private ProgressBar progressBar;

    /**
     * Set by start and cleared by stop; while it is false, update only logs a warning.
     */
    private boolean started = false;

    // True between onPageStarted and onPageFinished, when a new url is a redirect of the load.
    private boolean pageLoading = false;

    // Last loaded url, to avoid reloading the same page.
    private String currentUrl = "";


    //-----------------------------------------------------------------------------

    public WebCurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        webView = new WebView(context.getApplicationContext());
        webView.setLayoutParams( new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // These callbacks use progressBar, which is assigned only in onFinishInflate.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = true;
                progressBar.setVisibility(View.VISIBLE);
                Log.i("WebCurtainView", "onPageStarted() - " + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
                progressBar.setVisibility(View.GONE);
                Log.i("WebCurtainView", "onPageFinished() - " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebCurtainView", "shouldOverrideUrlLoading() - " + url);
                // Returning false lets the WebView load the url itself, and true means the link
                // went to SimpleWebViewActivity. For example, a redirect that arrives while
                // currentUrl is loading stays in place, while a tap on another link after
                // onPageFinished opens the activity.
                boolean ret = false;
                // Only the current url and its redirects load inside the curtain.
                if (!url.equals(currentUrl ) && !pageLoading) {

                    // Other links open in a separate activity.
                    Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) getContext()).startActivity(intent);

                    ret = true;
                }
                return ret;
            }
        });
        // Pages may run scripts; the setting is made once, for the life of this view.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    // Sets a fixed height, matching the parent's width.
    public void setHeight(int height) {
        Log.i("WebCurtainView", "setHeight() - " + height);
        // Replaces the layout params with FrameLayout params of full width and the given pixel
        // height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Index 0 places the WebView beneath the inflated children, so the progress bar draws on
        // top of it.
        addView(webView, 0);

        progressBar = (ProgressBar) findViewById(AppResources.AppIdRes.empty_view);

        // Lets the web view scroll inside its parent.
        setupTouchListener();
    }


    private void setupTouchListener() {
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Keep the parent from intercepting touches while the finger is down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Passing true on DOWN stops ancestors such as a scrolling container from
                    // taking the gesture; UP hands control back to them.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Let the web view handle the event too.
                return false;
            }
        });
    }

    //-----------------------------------------------------------------------------

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void showInfo(MediaItem item) {
    }

    @Override
    public void update(ContentItem item) {
        if (started) {
            String url = item.getProperty(ContentItem.MetadataKey.LINK);
            // An equal url is skipped, so updating twice with the same item keeps the current page
            // without reloading it.
            if (!url.equals(currentUrl)) {
                Log.i("WebCurtainView", "update() - " + url);
                currentUrl = url;
                // Set before the load, as a redirect can reach shouldOverrideUrlLoading before
                // onPageStarted.
                pageLoading = true;
                webView.loadUrl(url);
            }
        } else {
            // Updates are ignored until start() is called.
            Log.w("WebCurtainView", "update() - WARNING - you need to start this WebCurtainView first!");
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isPersistent() {
        // Persistent but not interactive.
        return true;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void setCurtainEventListener(CurtainEventListener curtainEventListener) {
    }

    @Override
    public void release() {
    }
}
