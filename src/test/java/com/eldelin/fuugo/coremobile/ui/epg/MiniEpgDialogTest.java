/*
 * Shows the action bar's mini EPG for one channel and checks what it fetches and lists. A local
 * HTTP server answers the query for today and epg_id "one" with a two-programme feed, answers any
 * other query with an empty feed, and records every query. A Screen activity hands the dialog one
 * live page holding that channel. AsyncTasks run inline and the main looper is drained, so loading
 * is finished before the assertions. The server is stopped after each test.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.epg2.TitledProgramItem;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.utils.TextHelper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** The action bar's programme guide: a channel's day of programmes, loaded from its EPG feed, under a day heading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniEpgDialogTest {

    /**
     * Created inside the test and stopped in stop(); requests keeps each query string in arrival
     * order.
     */
    private HttpServer epg;
    private final List<String> requests = new ArrayList<String>();

    @After
    public void stop() {
        // Stops without delay and frees the port bound during the test.
        epg.stop(0);
    }

    /** Stands for a screen of the app, which hands the guide the live pages of the catalog. */
    public static class Screen extends FragmentActivity implements FragmentHelper {
        /**
         * pages and channels are filled by the test after the activity is set up and before the
         * dialog is shown.
         */
        final Vector<Page> pages = new Vector<Page>();
        final Vector<ContentItem> channels = new Vector<ContentItem>();

        /**
         * Always reports a connection.
         */
        public boolean isConnected() {
            return true;
        }

        public Vector<Page> getChannels() {
            return pages;
        }

        /**
         * Linear search by numeric id; returns null when no channel in the list matches.
         */
        public ContentItem getMediaItem(int id) {
            for (ContentItem channel : channels) {
                if (channel.getNumericId() == id) {
                    return channel;
                }
            }
            return null;
        }

        public void showProgress() {
        }

        public void showError() {
        }

        public void refreshData() {
        }

        public void openSection(String title) {
        }

        public ModuleController getSocialProvider(String providerId) {
            return null;
        }
    }

    @Test
    public void loadsTheChannelsProgrammesAndShowsThemUnderTheirDay() throws Exception {
        long now = System.currentTimeMillis();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // News started five minutes ago and ends in one minute; Match follows it directly and ends
        // two minutes from now.
        String feed = "<livestream>"
                + "<program><title>News</title><start>" + utc.format(new Date(now - 300000)) + "</start><end>" + utc.format(new Date(now + 60000)) + "</end></program>"
                + "<program><title>Match</title><start>" + utc.format(new Date(now + 60000)) + "</start><end>" + utc.format(new Date(now + 120000)) + "</end></program>"
                + "</livestream>";
        // Port 0 lets the system pick a free port, which is read back for the feed URL.
        epg = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The exact query the dialog should send, built from today's date and the channel's EPG
        // id; any other day or id gets an empty feed.
        String today = "day=" + TextHelper.formatDate(new Date()) + "&epg_id=one";
        epg.createContext("/epg", exchange -> {
            // The query is recorded before answering, so the test can check the first request even
            // if its answer was empty.
            requests.add(exchange.getRequestURI().getQuery());
            byte[] body = (today.equals(exchange.getRequestURI().getQuery()) ? feed : "<livestream></livestream>").getBytes("UTF-8");
            // The content length is the body's byte count, so the client reads exactly the feed.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        epg.start();
        // AsyncTask work runs on the calling thread; the server answers on its own thread, so a
        // fetch made inline still completes during idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String epgUrl = "http://127.0.0.1:" + epg.getAddress().getPort() + "/epg";
        // The channel's epg block gives 0 past and 7 future days, the server's URL and the id
        // "one" that appears in the query.
        ContentItem channel = JceMediaItemFactory.parseLiveStream(new JSONObject().put("title", "One").put("unique_id", "mini-one")
                .put("epg", new JSONObject().put("past", "0").put("future", "7").put("url", epgUrl).put("id", "one")));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.channels.add(channel);
        Page live = new Page("Live", 1);
        // The section shares the screen's channel vector, so the page and getMediaItem see the
        // same channel object.
        live.addSection(new LiveSection(ContentItem.ContentType.LIVESTREAM, 2, "", screen.channels));
        screen.pages.add(live);

        MiniEpgDialog.newInstance().show(screen.getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.epg.mini");
        // The dialog's fragment, its loading task and the resulting list update all finish here.
        shadowOf(Looper.getMainLooper()).idle();

        // The first fetch must be for today, not another day of the seven-day range.
        assertEquals(today, requests.get(0));
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.mini")
                .getView().findViewById(R.id.epg_list);
        // Three rows: one day heading followed by the two programmes.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0) instanceof TitledProgramItem);
        assertEquals("News", ((ContentItem) list.getAdapter().getItem(1)).getProperty(MetadataKey.TITLE));
        assertEquals("Match", ((ContentItem) list.getAdapter().getItem(2)).getProperty(MetadataKey.TITLE));
    }
}
