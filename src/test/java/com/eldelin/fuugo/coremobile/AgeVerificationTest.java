/*
 * Checks the age PIN dialog on the full-screen live page for a subscriber who holds the gold
 * product. A wrong PIN must bring the invalid-PIN toast and leave the gold stream unplayed. After
 * three wrong answers, selecting the channel again must bring the simple dialog instead of a new
 * PIN prompt. Sign-in, page start, surface setup and the channel lookup all come from
 * LiveHomeActivityTest's static helpers.
 */
package com.eldelin.fuugo.coremobile;

import static com.eldelin.fuugo.coremobile.LiveHomeActivityTest.channel;
import static com.eldelin.fuugo.coremobile.LiveHomeActivityTest.dialogShown;
import static com.eldelin.fuugo.coremobile.LiveHomeActivityTest.enterPin;
import static com.eldelin.fuugo.coremobile.LiveHomeActivityTest.idle;
import static com.eldelin.fuugo.coremobile.LiveHomeActivityTest.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldelin.fuugo.playback.model.MediaItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

/**
 * J37: the age PIN dialog (BaseActivity.showAgeVerificationDialog, Account.checkPin). The gold channel's
 * programmes carry no rating, so they count as 18 at every hour, above the user's PIN limit of 16.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AgeVerificationTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void aWrongPinIsRefusedAndThreeOfThemBlockTheCheck() throws Exception {
        // With the product granted, the gold channel is not refused by the pay wall, so the age
        // check is what the test sees.
        CsmStandIn.grantProduct("subscriber", "gold");
        MobileApplication app = LiveHomeActivityTest.startSignedIn("subscriber", "gold-pass");
        LiveHomeActivity2 page = Robolectric.buildActivity(LiveHomeActivity2.class,
                LiveHomeActivityTest.livePageIntent(app, 1).setClass(app, LiveHomeActivity2.class)).setup().get();
        assertTrue(plays(page, "http://127.0.0.1:18080/media/live-1/index.m3u8"));
        // The first stream must be prepared before another channel is selected; otherwise
        // onMediaItemSelected below would act on a page that is still starting.
        LiveHomeActivityTest.surfaceReady(page, "http://127.0.0.1:18080/media/live-1/index.m3u8");
        // The full-screen page keeps its channel list on the field "playerView", not on
        // "playerFragment" as LiveHomeActivity does.
        MediaItem gold = channel(ReflectionHelpers.getField(page, "playerView"), "ch-gold");
        for (int attempt = 0; attempt < 3; attempt++) {
            // Each round selects the channel again so that a fresh PIN dialog is raised for each
            // wrong answer.
            page.onMediaItemSelected(gold);
            enterPin(page, "0000");
            // Lets the toast posted by the refused PIN reach the main looper before it is read.
            idle();
            assertEquals(page.getString(R.string.content_age_pin_invalid), ShadowToast.getTextOfLatestToast());
        }
        // plays polls for about 300 idle rounds before it returns false, so this line takes
        // several seconds when the stream correctly stays off.
        assertFalse(plays(page, "http://127.0.0.1:18080/media/live-2/index.m3u8"));

        page.onMediaItemSelected(gold);
        assertTrue(dialogShown(page));
        // After three refusals no input dialog may exist; only the simple dialog checked just
        // above is expected.
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.input.dialog"));
    }
}
