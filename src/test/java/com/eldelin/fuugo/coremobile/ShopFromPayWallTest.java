/*
 * Walks from a locked film to playback. A viewer without gold opens the film from the first home
 * page and presses watch now, and the pay wall's Next button must start ShopActivity for a result.
 * In the shop the title, price and Buy badge must fit, the product image must load, and the
 * details page must hold the product's text. A first Buy without a granted purchase must show the
 * error dialog and leave nothing playing. After the purchase is granted, a second Buy must mark
 * gold purchased, disable the button and finish OK. That result is handed back to the player,
 * which then plays the film. StandInServers and IabHelper are reset after each test.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.core.billing.IabHelper;
import com.eldelin.fuugo.core.billing.Purchase;
import com.eldelin.fuugo.core.subscription.ProductData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay wall of a locked film opens the shop, whose badge fits its box and shows the product's
 * image and details page; only a purchase the CSM verifies unlocks the film.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopFromPayWallTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @After
    public void reset() {
        StandInServers.reset();
        IabHelper.resetForTest();
    }

    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        SplashActivityTest.texts(view, texts);
        return texts;
    }

    /**
     * Builds the view's rectangle from its top-left on screen and its laid-out size, so views
     * under different parents can be compared.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The view's text fits it (one line high, its whole width), and the view lies inside its badge and the screen. */
    static void assertFits(TextView view) {
        // Measures the text as it is displayed: a transformation method such as all caps can
        // change its width, so the transformed text is used when one is set.
        CharSequence text = view.getTransformationMethod() == null ? view.getText() : view.getTransformationMethod().getTransformation(view.getText(), view);
        // The text width must fit inside the compound paddings, which include drawable space. For
        // example, a 200 px button with 24 px on each side leaves 152 px for text.
        assertTrue(text + " width " + view.getWidth(), view.getPaint().measureText(text, 0, text.length()) <= view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight());
        assertTrue(text + " height " + view.getHeight(), view.getLineHeight() <= view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom());
        // Both containment checks use on-screen rectangles, so the parent and the root compare
        // with the view even when they sit at different layout levels.
        assertTrue(text + " in its badge", onScreen((View) view.getParent()).contains(onScreen(view)));
        assertTrue(text + " on the screen", onScreen(view.getRootView()).contains(onScreen(view)));
    }

    /**
     * Reports the purchased flag of ran_gold_monthly among the signed-in provider's products; if
     * that product is missing, the test fails rather than counting it as unpurchased.
     */
    private static boolean goldPurchased() {
        for (ProductData product : ((MobileApplication) RuntimeEnvironment.getApplication()).getAuthMode().getProvider().getProducts())
            if (product.getSku().equals("ran_gold_monthly")) return product.isPurchased();
        throw new AssertionError("no Ran Gold");
    }

    @Test
    public void aViewerBuysRanGoldAtThePayWallAndTheFilmPlays() throws Exception {
        PlayerActivity2Test.signIn("viewer", "free-pass");
        HomeActivity home = SplashActivityTest.openFirstPage();
        // tap yields the intent the home screen started for the tile, and the movie screen is
        // built from it by hand.
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, CatalogHomeActivityTest.tap(home, "Golden Belt")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivity2 player = Robolectric.buildActivity(PlayerActivity2.class,
                CatalogHomeActivityTest.tap(movie, movie.getString(R.string.watch_now))).setup().get();
        // The pay wall appears asynchronously, so the test waits for the simple dialog's tag
        // before reading it.
        assertTrue(PlayerActivity2Test.until(() -> player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog") != null));
        DialogFragment payWall = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog");
        assertTrue(shown(payWall.getView()).contains(player.getString(R.string.invalid_subscription)));
        ArrayList<View> next = new ArrayList<>();
        payWall.getView().findViewsWithText(next, player.getString(R.string.button_next), View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Keeping the IntentForResult lets the test hand the shop's result back to the player
        // later with the same intent.
        ShadowActivity.IntentForResult toShop = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), toShop.intent.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ran Gold", ((TextView) shop.findViewById(R.id.sku_title)).getText().toString());
        assertFits((TextView) shop.findViewById(R.id.sku_title));
        assertFits((TextView) shop.findViewById(R.id.sku_price));
        TextView buyNow = (TextView) shop.findViewById(R.id.buyNowButton);
        assertFits(buyNow);
        ImageView image = (ImageView) shop.findViewById(R.id.product_image);
        assertTrue(PlayerActivity2Test.until(() -> image.getDrawable() instanceof BitmapDrawable));
        shop.findViewById(R.id.detailsButton).performClick();
        SimpleWebViewActivity details = Robolectric.buildActivity(SimpleWebViewActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The shadow web view records the URL but renders nothing, so the details page is fetched
        // over HTTP to check its content.
        String page = LiveHomeActivityTest.http(shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl(), null);
        assertTrue(page, page.contains("<h1>Ran Gold</h1><p>Every film and live channel</p>"));

        buyNow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment failed = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.error.dialog");
        // With no granted purchase, the Buy fails with the purchase-failed error, gold stays
        // unpurchased and the player has still started nothing.
        assertTrue(shown(failed.getView()).contains(shop.getString(R.string.google_play_failed_to_purchase)));
        assertFalse(goldPurchased());
        assertNull(PlayerActivity2Test.playing(player));

        IabHelper.grantPurchaseForTest(new Purchase("ran_gold_monthly", "GPA.1", "token-1", "viewer@" + shop.getPackageName()));
        buyNow.performClick();
        // The second Buy is granted, and the test waits until the provider lists gold as purchased
        // before checking the button.
        assertTrue(PlayerActivity2Test.until(ShopFromPayWallTest::goldPurchased));
        LiveHomeActivityTest.idle();
        assertEquals(shop.getString(R.string.purchased), buyNow.getText().toString());
        assertFalse(buyNow.isEnabled());
        assertFits(buyNow);
        shop.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        // Robolectric does not deliver results between activities, so the shop's code and data are
        // passed to the player by hand, and the player then starts the film.
        shadowOf(player).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        PlayerActivity2Test.until(() -> { try { return PlayerActivity2Test.playing(player) != null; } catch (Exception e) { throw new IllegalStateException(e); } });
        assertEquals("http://127.0.0.1:18080/media/movie-2/master.m3u8", String.valueOf(PlayerActivity2Test.playing(player)));
    }
}
