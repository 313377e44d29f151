/*
 * Parses the home.xml feed, or a variant of it, with JceHomeScreenBuilder and checks the pages,
 * sections and items that come out. build runs parseContent and then prepare on a fresh
 * HomeScreen, in that order, and checks the cache max age before handing back the pages. GeoFilter
 * and SubscriptionFilter keep static state that the builder reads while building, so tests set
 * them before build and tearDown resets them after every test; feed and resetFilters are public
 * static for JsonHomeScreenBuilderTest.
 */
package com.eldelin.fuugo.homescreen.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.catalog.media.VodContent;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.filter.GeoFilter;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

/** The XML home-screen feed (HomeScreenParser, then this builder) turned into pages, sections and items. */
@RunWith(RobolectricTestRunner.class)
public class JceHomeScreenBuilderTest {

    /**
     * Reads a classpath resource under /catalog/ as UTF-8; a missing resource gives a null stream
     * and a NullPointerException on readAllBytes.
     */
    public static String feed(String name) throws Exception {
        try (InputStream in = JceHomeScreenBuilderTest.class.getResourceAsStream("/catalog/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The filters keep static state; put them back to "off" for the other tests. */
    public static void resetFilters() throws Exception {
        GeoFilter.setCountry(null);
        // The flag is reached by reflection and set with a null target because it is static;
        // renaming it in SubscriptionFilter makes this throw NoSuchFieldException.
        Field enabled = SubscriptionFilter.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, false);
    }

    @After
    public void tearDown() throws Exception {
        resetFilters();
    }

    private static Vector<Page> build() throws Exception {
        return build(feed("home.xml"));
    }

    private static Vector<Page> build(String xml) throws Exception {
        HomeScreen homeScreen = new HomeScreen("http://127.0.0.1/", "home", "home.xml");
        JceHomeScreenBuilder builder = new JceHomeScreenBuilder();
        // prepare runs only after a successful parse; the cache max age of 600000 ms, ten minutes,
        // is checked on every build, whichever feed text is given.
        assertTrue(builder.parseContent(homeScreen, xml));
        builder.prepare(homeScreen);
        assertEquals(600000L, homeScreen.getCacheMaxAge());
        return homeScreen.getPages();
    }

    @Test
    public void xmlFeedBuildsPagesSectionsAndItems() throws Exception {
        // a first start: no rating system is known before the feed is read
        Field systems = JceMediaItemFactory.class.getDeclaredField("parentalRatingSystems");
        systems.setAccessible(true);
        systems.set(null, null);
        Vector<Page> pages = build();
        // the landing page and the section of unknown type are left out
        assertEquals(3, pages.size());
        assertEquals("Home", pages.get(0).getName());
        assertEquals(10, pages.get(0).getId());
        Vector<com.eldelin.fuugo.e.a.homescreen.Section> home = pages.get(0).getSections();
        assertEquals(4, home.size());

        Section promo = (Section) home.get(0);
        assertEquals(Section.TileStyle.ENORMOUS_PROMO_L8, promo.getTileStyle());
        assertEquals("gallery_promo", promo.getViewType());
        assertEquals("http://127.0.0.1/more", promo.getPlaylistUrl());
        ContentContainer playlist = (ContentContainer) promo.getChildren().get(0);
        assertEquals(ContentItem.ContentType.PLAYLIST, playlist.getType());
        assertEquals("http://127.0.0.1/feeds/top.xml", playlist.getTitle());
        assertEquals("http://127.0.0.1/img/top.png", playlist.getImageUrl2(ImageType.THUMBNAIL));

        Vector<ContentItem> movies = home.get(1).getChildren();
        assertEquals(3, movies.size());
        // With the filters off every movie is kept, yet each still carries its lock flag: the
        // first is open, the second locked.
        assertFalse(movies.get(0).isLocked());
        assertTrue(movies.get(1).isLocked());
        Vector<ContentItem> apps = home.get(2).getChildren();
        assertEquals(1, apps.size());
        assertEquals("market://details?id=ran", apps.get(0).getProperty(MetadataKey.LINK));
        assertTrue(home.get(3).getChildren().get(0) instanceof TypedContainer);

        LiveSection live = (LiveSection) pages.get(1).getSections().get(0);
        assertTrue(live.getHasEpg());
        EpgChannel channel = (EpgChannel) live.getChildren().get(0);
        assertEquals("one", channel.getChannelName());
        assertEquals("http://127.0.0.1/epg", channel.getTitle());
        assertEquals(3, channel.getIntProperty(MetadataKey.EPG_DAYS, 0));
        assertEquals("FI", channel.getRatingSystem().getName());

        VodContent product = (VodContent) pages.get(2).getSections().get(0).getChildren().get(0);
        assertEquals(ContentItem.ContentType.PRODUCT, product.getType());
        assertTrue(product.isDisliked());
        assertFalse(product.isPlayable());
        assertEquals(16, product.getParentalRating().getAge());
        assertEquals("VOD", product.getParentalRating().getType());
    }

    @Test
    public void videoAdsBeforeThePagesKeepThePages() throws Exception {
        // The pattern captures the opening homescreen tag with its attributes, $1 writes it back
        // and the videoads block follows, so the ads come before the first page; replaceFirst
        // touches only the first match, and the count of three shows the block is not taken as a
        // page.
        String xml = feed("home.xml").replaceFirst("(<homescreen[^>]*>)",
            "$1<videoads><videoad id=\"1\" textual_id=\"a\" display=\"pre\" url=\"http://127.0.0.1/a\"/>"
            + "<videoad id=\"2\" textual_id=\"b\" display=\"post\" url=\"http://127.0.0.1/b\"/></videoads>");
        assertEquals(3, build(xml).size());
    }

    @Test
    public void filtersDropLockedAndGeoBlockedItems() throws Exception {
        // Country DE with only the silver subscription leaves one of the three movies, titled
        // Open; FI with silver and gold below keeps all three.
        GeoFilter.setCountry("DE");
        SubscriptionFilter.setSubscriptions(new Vector<>(Arrays.asList("silver")));
        Vector<ContentItem> movies = build().get(0).getSections().get(1).getChildren();
        assertEquals(1, movies.size());
        assertEquals("Open", movies.get(0).getProperty(MetadataKey.TITLE));

        GeoFilter.setCountry("FI");
        SubscriptionFilter.setSubscriptions(new Vector<>(Arrays.asList("silver", "gold")));
        // build() parses the feed again, so this count depends only on the filters set just above.
        assertEquals(3, build().get(0).getSections().get(1).getChildren().size());
    }
}
