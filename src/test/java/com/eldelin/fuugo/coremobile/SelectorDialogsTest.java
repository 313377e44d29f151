/*
 * Exercises the TV player's channel and video selectors by switching MobileApplication's static
 * device type to TV just before the player launch. The device type is set back to MOBILE after
 * every test. open() grants and signs in a gold subscriber, clears the static item cache and goes
 * from splash to home. It then picks the player config for a catalog item, optionally rebuilds it
 * fullscreen or muted, and builds PlayerActivity2 from the intent home recorded. The helpers find
 * a dialog's list of catalog items, locate an item by unique id and wait for a stream. The tests
 * pick a channel or clip by tap or D-pad and expect the other stream to play.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ui.epg.ChannelSelectorDialog2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

/**
 * J22 to J24: the TV player's channel selectors and video selector. They belong to the TV build's player
 * (TvPlayerFragment), which the static device type selects; the tests stand in for that build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectorDialogsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @After
    public void mobileBuild() {
        // The device type is a static field, so without this reset every later test in the same
        // sandbox would run as the TV build.
        ReflectionHelpers.setStaticField(MobileApplication.class, "deviceType", MobileApplication.DeviceType.MOBILE);
    }

    /**
     * Signs in and opens the TV player on the section's item as the TV page layout does (select all);
     * the config's fullscreen flag picks the channel selector, its muted flag shows the video selector.
     */
    static PlayerActivity2 open(String uniqueId, int page, int section, boolean fullscreen, boolean muted) throws Exception {
        // Gives the signing-in account the gold product; the channel tests later tune to ch-gold,
        // which they expect to play after the PIN.
        CsmStandIn.grantProduct("subscriber", "gold");
        PlayerActivity2Test.signIn("subscriber", "gold-pass");
        // Catalog items live in a static cache; an age PIN entered by an earlier test is kept on its channel.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.eldelin.fuugo.jce.JceMediaItemFactory.class, "itemCache")).clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SplashActivityTest.launch(splash)).setup().get();
        // Set only after splash and home are built, so those screens come up as the mobile build
        // and only the player launch takes the TV path.
        ReflectionHelpers.setStaticField(MobileApplication.class, "deviceType", MobileApplication.DeviceType.TV);
        int id = PlayerActivity2Test.idOf(uniqueId);
        PlayerConfig config = ActivityLauncher.selectPlayerConfig(home.getMediaItem(id));
        // With neither flag set, the selected config is used as it is; otherwise a new one is
        // built from its source with both flags as given.
        if (fullscreen || muted) config = new PlayerConfig.Builder(config.getSource()).setFullscreen(fullscreen).setMuted(muted).build();
        home.launchPlayer(config, DataAddress.createSelectAll(page, section, id));
        // Robolectric only records the started intent, so the player activity has to be built from
        // it by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity2.class, next).setup().get();
    }

    /** The first list in the view that shows at least two catalog items. */
    static AdapterView<?> list(View view) {
        // Requiring at least two entries and a ContentItem at position 1 skips one-item lists and
        // lists of other objects. The search is depth-first in child order, and an AdapterView
        // that fails the check has its own children searched too.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 1
                && ((AdapterView<?>) view).getItemAtPosition(1) instanceof ContentItem) return (AdapterView<?>) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Waits until the tagged fragment exists and holds a matching list, then searches again to
     * return it. The wait's result is not checked, so if it runs out the lookup below fails
     * instead.
     */
    static AdapterView<?> list(PlayerActivity2 player, String tag) throws Exception {
        PlayerActivity2Test.until(() -> player.getSupportFragmentManager().findFragmentByTag(tag) != null
                && list(player.getSupportFragmentManager().findFragmentByTag(tag).getView()) != null);
        return list(player.getSupportFragmentManager().findFragmentByTag(tag).getView());
    }

    /** Where the list shows the catalog item uniqueId. */
    static int position(AdapterView<?> list, String uniqueId) throws Exception {
        // Returns the first position whose UNIQUE_ID matches. Every entry is cast to ContentItem,
        // and an id that is not found fails the test with that id as the message.
        for (int i = 0; i < list.getCount(); i++)
            if (uniqueId.equals(((ContentItem) list.getItemAtPosition(i)).getProperty(ContentItem.MetadataKey.UNIQUE_ID))) return i;
        throw new AssertionError(uniqueId);
    }

    static boolean plays(PlayerActivity2 player, String stream) throws Exception {
        return PlayerActivity2Test.until(() -> {
            // The condition passed to until cannot throw checked exceptions, so the one from
            // playing is rethrown unchecked. String.valueOf turns a null (nothing playing) into
            // "null", which does not match these stream names.
            try {
                return String.valueOf(PlayerActivity2Test.playing(player)).contains(stream);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aChannelPickedInTheChannelSelectorIsTuned() throws Exception {
        PlayerActivity2 player = open("ch-one", 20, 201, false, false);
        assertTrue(plays(player, "live-1"));
        LiveHomeActivityTest.surfaceReady(player, "http://127.0.0.1:18080/media/live-1/index.m3u8");
        player.onShowChannelSelectorClick(null);
        AdapterView<?> channels = list(player, "com.eldelin.fuugo.core.tag.channel.selector");
        int gold = position(channels, "ch-gold");
        // A null view is enough: performItemClick hands the position and its id to the list's item
        // click listener, as a tap on that row would.
        channels.performItemClick(null, gold, channels.getItemIdAtPosition(gold));
        // The PIN is entered before the second stream is expected, since the gold channel asks for
        // it before it plays.
        LiveHomeActivityTest.enterPin(player, "1234");
        assertTrue(plays(player, "live-2"));
    }

    @Test
    public void surfingDownAndChoosingInTheFullScreenSelectorTunesTheNextChannel() throws Exception {
        PlayerActivity2 player = open("ch-one", 20, 201, true, false);
        assertTrue(plays(player, "live-1"));
        LiveHomeActivityTest.surfaceReady(player, "http://127.0.0.1:18080/media/live-1/index.m3u8");
        // The fullscreen config goes with the second selector dialog, which the test fetches by
        // tag without clicking anything to open it.
        ChannelSelectorDialog2 dialog = (ChannelSelectorDialog2) player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.channel.selector.2");
        // Each key goes as a down and then an up event. DOWN moves the selection to the channel
        // below the current one, and CENTER confirms it, so the next channel's stream, live-2, is
        // expected.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        LiveHomeActivityTest.enterPin(player, "1234");
        assertTrue(plays(player, "live-2"));
    }

    @Test
    public void aClipPickedInTheVideoSelectorPlays() throws Exception {
        PlayerActivity2 player = open("pl-top", 10, 101, false, true);
        assertTrue(plays(player, "clip-1"));
        LiveHomeActivityTest.surfaceReady(player, "http://127.0.0.1:18080/media/clip-1/master.m3u8");
        View selector = player.findViewById(R.id.player_control_video_selector_button);
        assertTrue(selector.isShown());
        selector.performClick();
        AdapterView<?> clips = list(player, "com.eldelin.fuugo.core.tag.video.selector");
        int second = position(clips, "cl-2");
        clips.performItemClick(null, second, clips.getItemIdAtPosition(second));
        assertTrue(plays(player, "clip-2"));
    }
}
