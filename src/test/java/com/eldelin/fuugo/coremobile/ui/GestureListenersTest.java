/*
 * Builds the player's gesture listener through `GestureListeners.createGestureListener` with
 * callbacks that record a name per gesture. It then feeds `onFling` synthetic down and up events
 * and checks which flings it accepts. `fling` starts every gesture at (500, 500) and ends it 100
 * ms later, offset by dx and dy, using `speed` for both velocity components.
 */
package com.eldelin.fuugo.coremobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureListenersTest {

    /**
     * Receives only accepted gestures, in order, so its final content shows both which flings
     * fired and which callback each one chose.
     */
    private final List<String> gestures = new ArrayList<>();

    private final GestureDetector.SimpleOnGestureListener listener =
            GestureListeners.createGestureListener(new GestureListeners.PlayerEventsListener() {
                public void onSingleTap() { gestures.add("tap"); }
                public void onDoubleTap2() { gestures.add("double"); }
                public void onSwipeRight() { gestures.add("right"); }
                public void onSwipeLeft() { gestures.add("left"); }
                public void onSwipeUp() { gestures.add("up"); }
                public void onSwipeDown() { gestures.add("down"); }
            });

    /**
     * Both velocities get the same value, so only the distance decides direction.
     */
    private boolean fling(float dx, float dy, float speed) {
        MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0);
        MotionEvent end = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0);
        return listener.onFling(start, end, speed, speed);
    }

    @Test
    public void flingsTurnIntoSwipesHorizontalFirstWithinTheVerticalLimit() {
        // A diagonal of (-40, -40) is reported as left, not up, so the horizontal check is tried
        // first.
        assertTrue(fling(-40, -40, 100));
        assertTrue(fling(0, 100, 100));
        // Vertical travel of 300 is rejected even at speed 1000, while 100 was accepted, so
        // vertical swipes have an upper limit.
        assertFalse(fling(0, 300, 1000));
        // A horizontal move of 20 is rejected while 40 was accepted, which bounds the minimum
        // distance.
        assertFalse(fling(20, 0, 1000));
        // Distance 100 at speed 40 is rejected while speed 100 was accepted, which bounds the
        // minimum velocity.
        assertFalse(fling(100, 0, 40));

        // The three rejected flings left no entry, so exactly left and then down were recorded.
        assertEquals(Arrays.asList("left", "down"), gestures);
    }
}
