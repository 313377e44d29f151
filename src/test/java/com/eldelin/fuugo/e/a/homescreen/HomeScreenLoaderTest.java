/*
 * Loads the home screen named by the homescreen_url resource through HomeScreenLoader with a
 * JceHomeScreenBuilder, against servers started once for the class, and checks the pages built
 * from it. load splits the URL, enqueues one HomeScreen, starts the loader and blocks in await
 * until the listener writes an Error or the loaded screens into a shared one-slot array. Both
 * helpers are public static so other tests can reuse them.
 */
package com.eldelin.fuugo.e.a.homescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.eldelin.fuugo.core.R;
import com.eldelin.fuugo.homescreen.builder.JceHomeScreenBuilder;
import com.eldelin.fuugo.utils.Error;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

/** The home screen that the homescreen_url setting names, fetched from the feed stand-in and built. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeScreenLoaderTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** Waits on the main looper until slot[0] is set. */
    public static void await(Object[] slot) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and idles the main looper
        // each round so callbacks posted there run; on timeout it returns quietly with slot[0]
        // still null.
        for (int i = 0; i < 500 && slot[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Loads the configured home screen, split into base, folder and file as CoreApplication splits it. */
    public static HomeScreen load() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.homescreen_url);
        // For a/b/c the last slash gives file c, the slash before it gives folder b, and base is
        // a/; with only one slash the second search returns -1, so base is empty and folder is
        // everything before the file.
        int file = url.lastIndexOf('/');
        int folder = url.lastIndexOf('/', file - 1);
        HomeScreen screen = new HomeScreen(url.substring(0, folder + 1), url.substring(folder + 1, file), url.substring(file + 1));
        final Object[] result = new Object[1];
        HomeScreenLoader loader = new HomeScreenLoader(new JceHomeScreenBuilder(), new HomeScreenLoader.LoaderListener() {
            public void onLoadError(Error error, HomeScreen screen) {
                result[0] = error;
            }

            public void onAllLoaded() {
            }

            public void onLoadedHomeScreens(Vector<HomeScreen> screens) {
                result[0] = screens;
            }
        }, false);
        loader.enqueue(screen);
        loader.start();
        await(result);
        // Fails with a ClassCastException when an Error arrived instead of the screens, and with a
        // NullPointerException when await timed out.
        assertEquals(screen, ((Vector<?>) result[0]).get(0));
        return screen;
    }

    @Test
    public void theServedFeedBecomesThePagesAndSections() throws Exception {
        Vector<Page> pages = load().getPages();
        assertEquals(3, pages.size());
        assertEquals(4, pages.get(0).getSections().size());
        assertEquals(2, pages.get(0).getSections().get(1).getChildren().size());
        assertEquals(2, pages.get(1).getSections().get(0).getChildren().size());
    }
}
