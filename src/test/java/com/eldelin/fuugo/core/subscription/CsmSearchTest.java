package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoaderTest;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

/** A search as SearchActivity sends it to the CSM stand-in, and the item page it gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CsmSearchTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void aQueryFindsTheCatalogsClipsByTitle() throws Exception {
        HttpGetQuery query = new HttpGetQuery(LoginKey.fromContext(RuntimeEnvironment.getApplication()).getSearchUrl());
        query.addParam("q", "knockout");
        query.addParam("type", "clip, event");
        query.addParam("start", "0");
        final Object[] answer = new Object[1];
        query.start(new HttpQuery.HttpQueryListener() {
            public void onQueryFinished(HttpQuery query, boolean success) {
                answer[0] = query.getResponse();
            }
        });
        HomeScreenLoaderTest.await(answer);
        JceMediaItemFactory.ItemPage page = JceMediaItemFactory.parseItemPage((String) answer[0]);
        assertEquals(1, page.foundCount);
        assertEquals("Knockout of the week", page.items.get(0).getProperty(MetadataKey.TITLE));
    }
}
