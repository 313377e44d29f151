package com.eldelin.fuugo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.subscription.Account;
import com.eldelin.fuugo.coremobile.LiveHomeActivityTest;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.PlayerActivity2Test;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoaderTest;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.player.VideoFactory;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/** J34 and J41 in the started app: the timed user refresh and smart memory, at the CSM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoreApplicationTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    private static void idle() throws Exception {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theUserRefreshRenewsTheSubscriptionsWhenTheCsmIntervalHasPassed() throws Exception {
        CsmStandIn.grantProduct("subscriber", "gold");
        MobileApplication app = LiveHomeActivityTest.startSignedIn("subscriber", "gold-pass");
        Vector<ContentItem> gold = new Vector<>();
        gold.add(app.findMediaItem2(PlayerActivity2Test.idOf("mv-gold")));
        ProtectedItem movie = (ProtectedItem) VideoFactory.createVideos(gold, new HashSet<>(), null).get(0);
        shadowOf(app).clearStartedServices();
        app.scheduleNextUserUpdate(movie);
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(3600000, task.getIntExtra("com.eldelin.fuugo.core.next.update.interval", 0));

        Account account = (Account) app.getAuthMode().getProvider();
        account.authenticate(app, "{status:'ok',api_version:'2',user:{authentication_id:'" + account.getAuthenticationId() + "'},subscriptions:[]}");
        Robolectric.buildService(SchedulerService.class, task).create().startCommand(0, 1);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertTrue(account.getProductIds().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        for (int i = 0; i < 100 && account.getProductIds().isEmpty(); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            idle();
        }
        assertEquals(List.of("gold"), account.getProductIds());
    }

    @Test
    public void theRatingMonitorInterruptsPlaybackOnceTheUserMayNoLongerWatch() throws Exception {
        MobileApplication app = LiveHomeActivityTest.startSignedIn("subscriber", "gold-pass");
        Account account = (Account) app.getAuthMode().getProvider();
        account.authenticate(app, "{status:'ok',api_version:'2',user:{authentication_id:'" + account.getAuthenticationId()
                + "',age:'12',age_verification_enabled:'true'},subscriptions:[]}");
        JceMediaItemFactory.addParentalRatingSystem(new JSONObject("{name:'T',ratings:[{value:'16',age:16,vod:{start:'00:00',end:'24:00'}}]}"));
        ContentItem film = JceMediaItemFactory.parseClip(new JSONObject("{unique_id:'f16',parental_rating:{system:'T',value:'16'}}"));
        app.updateLocalSmartMemory(film);
        shadowOf(app).clearStartedServices();
        app.startProgramMonitor(film);
        Robolectric.buildService(SchedulerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(app).clearBroadcastIntents();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        for (int i = 0; i < 10; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            idle();
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.eldelin.fuugo.core.verify.age.now", sent.get(0).getAction());
        assertEquals("com.eldelin.fuugo.core.event.interrupt.playback", sent.get(1).getAction());
        assertEquals(film.getNumericId(), sent.get(1).getIntExtra("com.eldelin.fuugo.core.video.id", 0));
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_RESTRICTED, sent.get(1).getSerializableExtra("com.eldelin.fuugo.core.video.status"));
    }

    @Test
    public void aPositionSavedOnPauseComesBackInTheResumeRow() throws Exception {
        MobileApplication app = LiveHomeActivityTest.startSignedIn("subscriber", "gold-pass");
        ContentItem film = app.findMediaItem2(PlayerActivity2Test.idOf("mv-open"));
        JceMediaItemFactory.setProgress(film, 120000, 600000);
        app.updateLocalSmartMemory(film);
        app.updateRemoteSmartMemory(film);
        assertEquals(film, ((MixedSection) app.getActiveSection()).getChildren().get(0));
        JceMediaItemFactory.setProgress(film, 0, 600000);

        MixedSection row = null;
        for (int i = 0; i < 100 && (row == null || row.getChildren().isEmpty()
                || !row.getChildren().get(0).getProperty(ContentItem.MetadataKey.UNIQUE_ID).equals("mv-open")); i++) {
            idle();
            row = app.initSmartMemorySection();
            row.reload();
            final Object[] loaded = new Object[1];
            row.getPlaylistData().addListener((source, section, ok) -> loaded[0] = ok);
            row.getPlaylistData().openSection(row);
            HomeScreenLoaderTest.await(loaded);
        }
        ContentItem resumed = row.getChildren().get(0);
        assertEquals("mv-open", resumed.getProperty(ContentItem.MetadataKey.UNIQUE_ID));
        assertEquals("120000", resumed.getProperty(ContentItem.MetadataKey.PROGRESS));
    }
}
