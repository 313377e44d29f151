/*
 * Opens the product page of the event "Ran Final" the way a user would: from the first home page's
 * search menu, by submitting "final" and tapping the result. openSearchedEvent can sign a user in
 * first, and for a signed-in user it waits until the register button is hidden. The tests check
 * which of the register, buy, watch and restriction buttons show for a guest, a viewer and a
 * subscriber who holds the product. They also check sharing, the store fallback when Twitter is
 * missing, and playback started from the watch button.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;

/** An event found by the search opens its product page: details, the buttons by user and status, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ProductActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    /** Searches "final" from the first page's menu and taps the event; a user name signs in first. */
    private static ProductActivity openSearchedEvent(String user, String password) throws Exception {
        HomeActivity home = SplashActivityTest.openFirstPage();
        // Sign-in happens after the home page opens but before the search, so the product page is
        // built with the user already known.
        if (user != null) PlayerActivity2Test.signIn(user, password);
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        search.onQueryTextSubmit("final");
        CatalogHomeActivityTest.shown(search, R.id.result_grid);
        Intent next = CatalogHomeActivityTest.tapItem(search, R.id.result_grid, "Ran Final");
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, next).setup().get();
        // For a guest the condition is false at once and the loop never runs. For a user it polls
        // up to 500 times, 10 ms apart, while register_now stays visible, and it does not fail if
        // the button never hides.
        for (int i = 0; i < 500 && product.findViewById(R.id.button_register_now).getVisibility() == View.VISIBLE
                && user != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return product;
    }

    @Test
    public void searchedEventShowsItsPageAndAGuestIsAskedToRegister() throws Exception {
        ProductActivity product = openSearchedEvent(null, null);
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(product.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Ran Final"));
        assertEquals(View.VISIBLE, product.findViewById(R.id.button_register_now).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.button_buy_now).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.button_watch_now).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.button_unknown_age).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.button_access_restricted).getVisibility());

        product.findViewById(R.id.button_share_chooser).performClick();
        Intent chooser = shadowOf(product).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ran Final on Ran Fighting: http://127.0.0.1:18080/", share.getStringExtra(Intent.EXTRA_TEXT));

        product.findViewById(R.id.button_twitter).performClick(); // no Twitter app here: offers the store
        shadowOf(Looper.getMainLooper()).idle();
        // The missing-app dialog is found by its simple-dialog tag. Its button is found by the
        // button_next text rather than by id, and tapping it must open the store page for the
        // Twitter package.
        DialogFragment missing = (DialogFragment) product.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog");
        ArrayList<View> next = new ArrayList<>();
        missing.getView().findViewsWithText(next, product.getString(R.string.button_next), View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.twitter.android", shadowOf(product).getNextStartedActivity().getDataString());
    }

    @Test
    public void aViewerWithoutTheProductMayBuyWhileThePurchaseWindowIsOpen() throws Exception {
        ProductActivity product = openSearchedEvent("viewer", "free-pass");
        Button buy = (Button) product.findViewById(R.id.button_buy_now);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(buy.isEnabled());
        // The buy button must be shown, enabled and labelled with buy_now, while register is
        // hidden for the signed-in viewer.
        assertEquals(product.getString(R.string.buy_now), buy.getText().toString());
        assertEquals(View.GONE, product.findViewById(R.id.button_register_now).getVisibility());
    }

    @Test
    public void aSubscriberHoldingTheProductWatchesTheRecordingOfASearchedEvent() throws Exception {
        // The product is granted before sign-in, so the subscriber already holds it when the
        // product page opens.
        CsmStandIn.grantProduct("subscriber", "gold");
        ProductActivity product = openSearchedEvent("subscriber", "gold-pass");
        View watch = product.findViewById(R.id.button_watch_now);
        // The watch button is polled for, and tapping it starts PlayerActivity2, which must play
        // movie-2's stream rather than the free film's.
        assertTrue(PlayerActivity2Test.until(() -> watch.getVisibility() == View.VISIBLE));
        watch.performClick();
        Intent next = shadowOf(product).getNextStartedActivity();
        PlayerActivity2 player = Robolectric.buildActivity(PlayerActivity2.class, next).setup().get();
        assertTrue(PlayerActivity2Test.until(() -> { try { return PlayerActivity2Test.playing(player) != null; } catch (Exception e) { throw new IllegalStateException(e); } }));
        assertEquals("http://127.0.0.1:18080/media/movie-2/master.m3u8", String.valueOf(PlayerActivity2Test.playing(player)));
    }
}
