/*
 * Parses home.json with JsonHomeScreenBuilder, parseContent and then prepare as for the XML feed,
 * and checks the pages, sections and nested items that result. The feed text comes from
 * JceHomeScreenBuilderTest.feed, a silver-only subscription is set before parsing, and tearDown
 * resets the filters through the same shared helper.
 */
package com.eldelin.fuugo.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.homescreen.builder.JceHomeScreenBuilderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

/** The JSON home-screen feed turned into pages, sections and items. */
@RunWith(RobolectricTestRunner.class)
public class JsonHomeScreenBuilderTest {

    @After
    public void tearDown() throws Exception {
        // Without this reset the silver-only subscription would stay in SubscriptionFilter's
        // static state for tests run later in the same JVM.
        JceHomeScreenBuilderTest.resetFilters();
    }

    @Test
    public void jsonFeedBuildsPagesSectionsAndItems() throws Exception {
        SubscriptionFilter.setSubscriptions(new Vector<>(Arrays.asList("silver")));
        HomeScreen homeScreen = new HomeScreen("http://127.0.0.1/", "home", "home.json");
        JsonHomeScreenBuilder builder = new JsonHomeScreenBuilder();
        assertTrue(builder.parseContent(homeScreen, JceHomeScreenBuilderTest.feed("home.json")));
        builder.prepare(homeScreen);
        // The JSON feed yields the same 600000 ms cache max age as home.xml does in
        // JceHomeScreenBuilderTest.
        assertEquals(600000L, homeScreen.getCacheMaxAge());

        Vector<Page> pages = homeScreen.getPages();
        assertEquals(2, pages.size());
        assertEquals("Home", pages.get(0).getName());
        Vector<Section> home = pages.get(0).getSections();
        // the informer section is skipped
        assertEquals(2, home.size());
        assertEquals(1, home.get(0).getNumericId());
        assertEquals(ContentType.CLIP, home.get(0).getType());
        // the clip locked to "gold" is filtered out
        Vector<ContentItem> clips = home.get(0).getChildren();
        assertEquals(1, clips.size());
        assertEquals("Free", clips.get(0).getProperty(MetadataKey.TITLE));
        assertEquals("A free clip", clips.get(0).getProperty(MetadataKey.DESCRIPTION));
        assertEquals("http://127.0.0.1/img/c1.png", clips.get(0).getImageUrl2(ImageType.THUMBNAIL));

        // A show holds seasons and a season holds episodes, so the casts to ContentContainer fail
        // with a ClassCastException if the builder made a plain item at either level.
        ContentContainer show = (ContentContainer) home.get(1).getChildren().get(0);
        assertEquals(ContentType.SHOW, show.getType());
        ContentContainer season = (ContentContainer) show.getChildren().get(0);
        assertEquals("Season 1", season.getProperty(MetadataKey.TITLE));
        assertEquals(2, season.getChildren().size());
        assertEquals("Episode 2", season.getChildren().get(1).getProperty(MetadataKey.TITLE));
        assertEquals("http://127.0.0.1/v/e2.m3u8", season.getChildren().get(1).getProperty(MetadataKey.URL_HLS));

        // Expects the same channel name, EPG address and three EPG days as the XML feed's live
        // page, so both builders agree on EPG channels.
        EpgChannel channel = (EpgChannel) pages.get(1).getSections().get(0).getChildren().get(0);
        assertEquals("one", channel.getChannelName());
        assertEquals("http://127.0.0.1/epg", channel.getTitle());
        assertEquals(3, channel.getIntProperty(MetadataKey.EPG_DAYS, 0));
    }
}
