/*
 * Gallery that skips layout passes while the user scrolls. Each onScroll stamps the time, and
 * onLayout runs only when more than 250 ms have passed since the last scroll.
 */
package com.eldelin.fuugo.coremobile.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SmoothGallery extends Gallery 
{
	private long lastScrollTime;

	public SmoothGallery(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public SmoothGallery(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// Layouts that arrive within the window are dropped, not deferred, so a later layout
		// request is needed to apply them.
		if (Math.abs(SystemClock.uptimeMillis() - lastScrollTime) > 250) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		lastScrollTime = SystemClock.uptimeMillis();
	    return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
