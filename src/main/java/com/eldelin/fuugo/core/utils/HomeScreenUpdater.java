/*
 * Decides when a HomeScreen is due for reloading and runs the reload through a HomeScreenLoader.
 * The last update time is one static value shared by every updater: the first construction in a
 * process sets it to now, refresh resets it, and isUpdateDue compares the time since then with the
 * homescreen's cache max age. doUpdate picks the JSON builder for an already loaded homescreen and
 * the Jce builder otherwise, and forwards the loader's results to an UpdateListener.
 */
package com.eldelin.fuugo.core.utils;

import android.util.Log;

import com.eldelin.fuugo.jce.JsonHomeScreenBuilder;
import com.eldelin.fuugo.homescreen.builder.JceHomeScreenBuilder;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoader;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Vector;

public class HomeScreenUpdater {

    /**
     * -1 marks an unset clock, so only the first updater of the process starts it.
     */
    private static long lastUpdateMillis;
    private HomeScreen homeScreen;

    static {
        lastUpdateMillis = -1;
    }

    public HomeScreenUpdater(HomeScreen homeScreen) {
        this.homeScreen = homeScreen;
        if (lastUpdateMillis == -1) {
            lastUpdateMillis = Calendar.getInstance().getTimeInMillis();
        }
    }

    public boolean isUpdateDue() {
        return shouldUpdateNow(homeScreen);
    }

    public void refresh(UpdateListener listener) {
        // Reset when the refresh starts, not when it finishes, so a failed load still delays the
        // next due update by a full max age.
        lastUpdateMillis = Calendar.getInstance().getTimeInMillis();
        doUpdate(listener);
    }

    private static boolean shouldUpdateNow(HomeScreen originalHomeScreen) {
        boolean shouldUpdate = true;

        // With no homescreen the update is always due.
        if (originalHomeScreen != null) {

            long maxAge = originalHomeScreen.getCacheMaxAge();
            long currentMillis = Calendar.getInstance().getTimeInMillis();
            long timePassed = currentMillis - lastUpdateMillis;

            // For example, a max age of 600000 ms with 200000 ms passed is not due, and the next
            // update is logged 400000 ms from now; at 600000 ms or more it is due.
            if (timePassed < maxAge) {
                shouldUpdate = false;
            }
            Log.i("HomeScreenUpdater", "shouldUpdateNow()");
            Log.i("HomeScreenUpdater", "... current time: " + Calendar.getInstance().getTime());
            Log.i("HomeScreenUpdater", "... refresh interval: " + TextHelper.formatMillisHms(maxAge));
            Log.i("HomeScreenUpdater", "... time passed since last check: " + TextHelper.formatMillisHms(timePassed));

            if (timePassed < maxAge) {
                long millis = maxAge - timePassed;

                Calendar updateTime = Calendar.getInstance();

                // Only used for the logged next-update time; the decision is already made.
                int minutes = (int)(millis);

                updateTime.add(Calendar.MILLISECOND, minutes);

                Log.i("HomeScreenUpdater", "... next update: " + updateTime.getTime());
            }

            Log.i("HomeScreenUpdater", "... update now: " + shouldUpdate);

        }
        return shouldUpdate;
    }

    private void doUpdate(final UpdateListener listener) {
        Log.i("HomeScreenUpdater", "doUpdate()");
        if (homeScreen.isLoaded()) {
            HomeScreenLoader loader = new HomeScreenLoader(new JsonHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {
                // Becomes true if the loader reports onAllLoaded before the homescreens, and is
                // passed on as the second argument of onUpdateReady.
                boolean allLoaded = false;
                @Override
                public void onLoadedHomeScreens(Vector<HomeScreen> loadedHomeScreens) {
                    Log.i("HomeScreenUpdater", "onAllHomeScreensLoaded() - homeScreens: " + loadedHomeScreens.size());
                    // Only the first loaded homescreen is passed on.
                    listener.onUpdateReady(loadedHomeScreens.firstElement(), allLoaded);
                }
                @Override
                public void onLoadError(Error error, HomeScreen homeScreen) {
                    listener.onUpdateFailed(error);
                }

                @Override
                public void onAllLoaded() {
                    allLoaded = true;
                }
            }, true);
            loader.enqueue(homeScreen);
            loader.start();
        }
        else {
            HomeScreenLoader loader = new HomeScreenLoader(new JceHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {
                boolean allLoaded = false;
                @Override
                public void onLoadedHomeScreens(Vector<HomeScreen> loadedHomeScreens) {
                    Log.i("HomeScreenUpdater", "onAllHomeScreensLoaded() - homeScreens: " + loadedHomeScreens.size());
                    listener.onUpdateReady(loadedHomeScreens.firstElement(), allLoaded);
                }
                @Override
                public void onLoadError(Error e, HomeScreen homeScreen) {
                    listener.onUpdateFailed(e);
                }
                @Override
                public void onAllLoaded() {
                    allLoaded = true;
                }
            }, false);
            loader.enqueue(homeScreen);
            loader.start();
        }
    }

    public interface UpdateListener {
        public void onUpdateReady(HomeScreen originalHomeScreen, boolean contentChanged);
        public void onUpdateFailed(Error error);
    }
}
