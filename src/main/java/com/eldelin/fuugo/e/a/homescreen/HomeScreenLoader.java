/*
 * Loads a queue of home screens one at a time through PageLoader and passes the parsed ones to a
 * LoaderListener. enqueue fills the queue, start begins it, and each successful parse adds the
 * screen to the loaded list and moves on to the next. Once the queue is empty, the whole loaded
 * list is delivered in one call. A network or parse failure is reported through onLoadError for
 * that screen, and that path does not move on to the next screen. The format flag and the timeout
 * are fixed per loader and passed to every PageLoader.
 */
package com.eldelin.fuugo.e.a.homescreen;

import android.util.Log;

import java.util.Vector;

public class HomeScreenLoader {

    private final HomeScreenHandler handler;
    private final LoaderListener listener;
    private final boolean useJson;

    private PageLoader pageLoader = null;

    /**
     * Screens still waiting; loadNext takes from the front, so screens load in the order they were
     * enqueued.
     */
    private Vector<HomeScreen> queue = new Vector<HomeScreen>();
    /**
     * Grows across runs and is never cleared in this class, so a second start() delivers earlier
     * screens as well.
     */
    private Vector<HomeScreen> loaded = new Vector<HomeScreen>();

    private int timeoutMs = 5000;

    public HomeScreenLoader(HomeScreenHandler handler, LoaderListener listener, boolean useJson) {
        this.listener = listener;
        this.handler = handler;
        this.useJson = useJson;
    }

    public void enqueue(HomeScreen homeScreen) {
        Log.i("HomeScreenLoader", "addHomeScreenToLoadQueue() - " + homeScreen.getPath());
        queue.add(homeScreen);
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void start() {
        Log.i("HomeScreenLoader", "start()");
        // With an empty queue nothing loads and the listener gets no callback at all.
        if (!queue.isEmpty()) processQueue();
        else Log.w("HomeScreenLoader", "... - WARNING - add some provider ids first!");
    }

    private void processQueue() {
        Log.i("HomeScreenLoader", "proceed()");
        if (hasPending()) loadNext();
        else deliverResults();
    }

    private void loadNext() {
        final HomeScreen homeScreen = queue.firstElement();
        Log.i("HomeScreenLoader", "loadNext() - " + homeScreen);
        // The screen leaves the queue before its load starts, so a later processQueue does not
        // retry a screen that failed.
        queue.remove(homeScreen);
        pageLoader = new PageLoader(handler, new PageLoader.PageLoadListener() {
            @Override
            public void onParsed(HomeScreen homeScreen) {
                Log.i("HomeScreenLoader", "onPagesLoaded() - " + homeScreen);
                loaded.add(homeScreen);
                // Starts the next load from inside this callback; the chain ends when the queue is
                // empty and deliverResults runs.
                processQueue();
            }

            @Override
            public void onNetworkError(final String message) {
                Log.i("HomeScreenLoader", "onNetworkError() - " + homeScreen);
                listener.onLoadError(new com.eldelin.fuugo.utils.Error("com.eldelin.fuugo.homescreenloader.error.problem.update.failed", "com.eldelin.fuugo.homescreenloader.error.reason.network.problem", message, 2001), homeScreen);
            }

            @Override
            public void onParseFailed() {
                Log.i("HomeScreenLoader", "onMalformedXml() - " + homeScreen);
                listener.onLoadError(new com.eldelin.fuugo.utils.Error("com.eldelin.fuugo.homescreenloader.error.problem.update.failed", "com.eldelin.fuugo.homescreenloader.error.reason.malformed.xml", 2002), homeScreen);
            }

            @Override
            public void onReset() {
                // PageLoader fires this before it prepares and reports the parsed screen.
                listener.onAllLoaded();
            }
        });
        pageLoader.load(homeScreen, timeoutMs, useJson);
    }

    private boolean hasPending() {
        return !queue.isEmpty();
    }

    private void deliverResults() {
        listener.onLoadedHomeScreens(loaded);
    }

    public static interface LoaderListener {
        public void onLoadError(com.eldelin.fuugo.utils.Error error, HomeScreen screen);

        public void onAllLoaded();

        public void onLoadedHomeScreens(Vector<HomeScreen> cacheIds);
    }

}
