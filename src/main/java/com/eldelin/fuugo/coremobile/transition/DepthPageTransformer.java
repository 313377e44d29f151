/*
 * Gives ViewPager pages a depth effect. A page within one page width of center shrinks toward 85%
 * and fades toward half opacity, and is shifted back toward center. A page further out is made
 * fully transparent.
 */
package com.eldelin.fuugo.coremobile.transition;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static float minScale = 0.85f;
	private static float minAlpha = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		
		final int w = view.getWidth();
		final int h = view.getHeight();
		
		if (position < -1)
		{ // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		}
		else if (position <= 1) 
		{ // [-1,1]
			float scale = Math.max(minScale, 1 - Math.abs(position));
			float vertMargin = h * (1 - scale) / 2;
			float horzMargin = w * (1 - scale) / 2;
			
			if (position < 0) { view.setTranslationX(horzMargin - vertMargin / 2); }
			else { view.setTranslationX(-horzMargin + vertMargin / 2); }
			view.setScaleX(scale);
			view.setScaleY(scale);

			// Maps scale 0.85..1 onto alpha 0.5..1. For example, scale 0.9 gives 0.5 +
			// (0.05/0.15)*0.5 ≈ 0.67.
			view.setAlpha( (minAlpha) + (((scale - minScale) / (1 - minScale)) * (1 - minAlpha))	);
		} 
		else
		{ // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
