package com.eldelin.fuugo.data.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoaderTest;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

/** Containers of the served home screen filled from the stand-in's content and EPG feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaItemLoaderTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the class; both tests load the same served home screen.
        StandInServers.start();
        // The app's start-up in earlier tests turns the item cache on; a cached playlist keeps clips loaded before.
        JceMediaItemFactory.setCacheEnabled(false);
    }

    private static Vector<ContentItem> open(ContentItem container) throws Exception {
        // Filled by the listener with the selected flag; await waits for it to be set.
        final Object[] loaded = new Object[1];
        MediaItemLoader loader = new MediaItemLoader();
        loader.addListener(new SectionSelectionListener() {
            public void onSectionSelected(SectionSelectionListener listener, ContentItem section, boolean selected) {
                loaded[0] = selected;
            }
        });
        loader.openSection(container);
        HomeScreenLoaderTest.await(loaded);
        // The loader must report the container as selected, not merely finish.
        assertEquals(true, loaded[0]);
        // The loader fills the container's own children, so they are read back from it.
        return ((ContentContainer) container).getChildren();
    }

    @Test
    public void aPlaylistGetsTheClipsOfItsFeed() throws Exception {
        HomeScreen screen = HomeScreenLoaderTest.load();
        Vector<ContentItem> clips = open(screen.getPages().get(0).getSections().get(0).getChildren().get(0));
        assertEquals(2, clips.size());
        assertEquals("Knockout of the week", clips.get(1).getProperty(MetadataKey.TITLE));
    }

    @Test
    public void aChannelGetsTodaysProgrammesFromItsEpgFeed() throws Exception {
        HomeScreen screen = HomeScreenLoaderTest.load();
        Vector<ContentItem> programmes = open(screen.getPages().get(1).getSections().get(0).getChildren().get(0));
        assertEquals(4, programmes.size());
        assertTrue(programmes.get(3).getProperty(MetadataKey.TITLE).startsWith("Evening"));
    }
}
