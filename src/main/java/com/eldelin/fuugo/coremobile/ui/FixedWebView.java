/*
 * WebView that requests focus when touched and swallows exceptions thrown by focus requests. The
 * caller decides, through a flag, whether it counts as a text editor for the soft keyboard. It
 * renders with a software layer on API 11 and up, and bypasses WebView's own key handling.
 */
package com.eldelin.fuugo.coremobile.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Workaround for a WebView focus bug
 */

public class FixedWebView extends WebView {

	private boolean shouldOpenTextEditor = false;

	public FixedWebView(Context context) {
		super(context);
		setupTouchListener();
		enableSoftwareLayer();
	}

	public FixedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTouchListener();
		enableSoftwareLayer();
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Exceptions thrown while WebView changes focus are swallowed
		boolean isFocused = false;
		try {
			isFocused = super.requestFocus(direction, previouslyFocusedRect);
		} catch (Exception e) {
		}
		// If the superclass threw an exception, this stays false.
		return isFocused;
	}

	/**
	 * The flag is read on every onCheckIsTextEditor call, so a change takes effect the next time
	 * the system asks.
	 */
	public void setShouldOpenTextEditor(boolean textEditor) {
		this.shouldOpenTextEditor = textEditor;
	}

	private void setupTouchListener() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					// Ensure view has focus when tapped.
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
				};
				// Returning false lets WebView still handle the touch itself after focus is
				// requested.
				return false;
			}
		});
	}

	/**
	 * Determines whether soft keyboard should be shown
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return shouldOpenTextEditor;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableSoftwareLayer() {
		// Render with a software layer where layer types are supported
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// WebView's key handling is skipped, and returning false marks the event as unhandled so
		// it passes on.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
