/*
 * Turns touch gestures into PlayerEventsListener calls: createGestureListener wraps a listener in
 * SimpleGestureAdapter, which maps single tap, double tap and four fling directions onto its
 * methods.
 */
package com.eldelin.fuugo.coremobile.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListeners {
	
	private static class SimpleGestureAdapter extends GestureDetector.SimpleOnGestureListener {

		private final PlayerEventsListener actions;
		

		public SimpleGestureAdapter(final PlayerEventsListener actions) {
			this.actions = actions;
		}


		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			actions.onSingleTap();
			return true;
		}
		
		
		@Override
		public boolean onDown(final MotionEvent e) {
			// Should return true in order to enable all other callbacks!
			return true;
		}
		
		
		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			actions.onDoubleTap2();
			return true;
	    }

		
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			// Stays false when no direction passes its thresholds or an exception is thrown, so
			// such a fling is reported as not handled.
			boolean handled = false;
			try {
				// Caps vertical travel at 250 px for every fling, so swipe up and down need
				// between 31 and 250 px; from y=100 to y=400 the difference is 300 and returns
				// false.
				if (Math.abs(e1.getY() - e2.getY()) > 250) {
					// out of limits
					return false;
				}

				// Horizontal tests run first, so a diagonal fling past 30 px on both axes counts
				// as left or right; e1.x=200, e2.x=160, velocityX=-60 gives swipe left.
				if (e1.getX() - e2.getX() > 30 && Math.abs(velocityX) > 50) { // swipe left
			        actions.onSwipeLeft();
			        handled = true;
			    } 
				else if (e2.getX() - e1.getX() > 30 && Math.abs(velocityX) > 50) { // swipe right
			    	actions.onSwipeRight();
			    	handled = true;
				} 
				else if (e1.getY() - e2.getY() > 30 && Math.abs(velocityY) > 50) { // swipe up
			    	actions.onSwipeUp();
			    	handled = true;
				}
				else if (e2.getY() - e1.getY() > 30 && Math.abs(velocityY) > 50) { // swipe down
			    	actions.onSwipeDown();
			    	handled = true;
				}
			} catch (Exception e) {}
			
			return handled;
		}


		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		  // not handled
			return true;
		}
	}
	
	public interface PlayerEventsListener {

		void onSingleTap();
		
		void onDoubleTap2();
		
		void onSwipeRight();

		void onSwipeLeft();
		
		void onSwipeUp();
		
		void onSwipeDown();
 	}
	
	
	public static GestureDetector.SimpleOnGestureListener createGestureListener(final PlayerEventsListener listener) {
		return new SimpleGestureAdapter(listener);
	}
}
