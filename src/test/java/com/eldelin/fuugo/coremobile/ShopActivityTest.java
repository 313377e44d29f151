/*
 * Tests the shop that the pay wall opens. An in-process HTTP server plays the CSM: it counts
 * requests whose path ends in /purchase and answers them with a subscribed user and a settable
 * status. IabHelper's test hooks offer one SKU and can grant its purchase. Each test signs the
 * account in as unsubscribed, opens the shop with the pay wall's extras and presses the SKU-tagged
 * Buy button. It then checks the verification count, whether the account authorizes a clip tied to
 * product P1, and the shop's result; AsyncTasks run inline, so the flow has finished when buy
 * returns.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.billing.IabHelper;
import com.eldelin.fuugo.core.billing.Purchase;
import com.eldelin.fuugo.core.billing.SkuDetails;
import com.eldelin.fuugo.core.subscription.Account;
import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The shop of the pay wall: a purchase counts only once the CSM (a stand-in on this machine) has
 * verified it. The billing stand-in answers unpaid unless the test grants the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private static final String SKU = "ran.month";

    /**
     * A build with cfg_iab_verify_test_enabled on: the badges show Verify too, tagged with the SKU
     * like Buy now. (A test with this shadow or another graphics mode runs in a sandbox of its own,
     * which the stand-in servers started by other tests do not serve; this class uses its own CSM.)
     */
    @Implements(Resources.class)
    public static class VerifyTestEnabled extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Calling resources.getBoolean here would re-enter this shadow, so the Stored
            // reflector with @Direct reaches the real implementation for every other id.
            return id == R.bool.cfg_iab_verify_test_enabled || reflector(Stored.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Stored {
            @Direct
            boolean getBoolean(int id);
        }
    }

    private HttpServer csm;
    /**
     * Incremented on the server's thread for each request whose path ends in /purchase.
     */
    private int verifications = 0;
    /**
     * The status that verification requests receive; setting it to 500 makes every verification
     * fail.
     */
    private int verificationStatus = 200;
    private MobileApplication app;
    private Account account;
    private ContentItem lockedMatch;

    private static String user(boolean subscribed) {
        // product_active is written as the string "true" or "false", and the subscription ties
        // product P1 to the SKU the shop offers.
        return "{\"api_version\":\"2\",\"user\":{\"username\":\"fan\",\"authentication_id\":\"AUTH1\",\"android_publisher_license_key\":\"KEY\"},"
                + "\"subscriptions\":[{\"product_id\":\"P1\",\"product_active\":\"" + subscribed + "\","
                + "\"in_app_purchase\":{\"android_sku\":\"" + SKU + "\",\"type\":\"type_auto_renewable_subscription\"}}]}";
    }

    @Before
    public void setUp() throws Exception {
        // Billing state lives statically in IabHelper, so it is reset before each test.
        IabHelper.resetForTest();
        // Runs AsyncTasks synchronously on the thread that starts them, so a purchase and all its
        // verification retries finish before buy returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, which is read back when the login key is built.
        csm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        csm.createContext("/csm/", exchange -> {
            boolean verification = exchange.getRequestURI().getPath().endsWith("/purchase");
            verifications += verification ? 1 : 0;
            // Purchase verifications get a subscribed user with the chosen status; every other CSM
            // call gets an empty object with status 200.
            byte[] body = (verification ? user(true) : "{}").getBytes("UTF-8");
            exchange.sendResponseHeaders(verification ? verificationStatus : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        csm.start();
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        app.getAuthMode().setLoginKey(LoginKey.forChannel(app, "http://127.0.0.1:" + csm.getAddress().getPort() + "/csm/"));
        account = (Account) app.getAuthMode().getProvider();
        // The account starts unsubscribed, so the locked clip needs a subscription until a
        // verification succeeds.
        account.authenticate(app, user(false));
        IabHelper.offerSkuForTest(new SkuDetails("{\"productId\":\"" + SKU + "\",\"title\":\"Month\",\"price\":\"4,99\",\"description\":\"Every match of the month, live\"}"));
        // A clip carrying subscription P1, the product that user() lists.
        lockedMatch = JceMediaItemFactory.parseClip(new JSONObject().put("title", "Final").put("subscription", "P1"));
    }

    @After
    public void stop() {
        csm.stop(0);
    }

    private SubscriptionStatus statusOfLockedMatch() {
        final SubscriptionStatus[] status = new SubscriptionStatus[1];
        // The status is read as soon as authorize returns, so this relies on the callback running
        // synchronously; otherwise null is returned.
        account.authorize(lockedMatch, s -> status[0] = s);
        return status[0];
    }

    /** The intent with which the pay wall opens the shop. */
    private Intent shopIntent() {
        return new Intent(app, ShopActivity.class)
                .putExtra("com.eldelin.fuugo.core.extras.id.public.key", account.getDeviceId())
                .putExtra("com.eldelin.fuugo.core.extras.id.product.data", account.getProducts());
    }

    /** Opens the shop as the pay wall does and presses the product's Buy button. */
    private ShopActivity buy() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The Buy button is found by its SKU tag inside the pager; a null fails the test before
        // the click.
        View buyNow = shop.findViewById(R.id.pager).findViewWithTag(SKU);
        assertNotNull(buyNow);
        buyNow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    @Test
    public void withoutAPurchaseNothingIsVerifiedAndTheItemStaysLocked() {
        ShopActivity shop = buy();
        shop.onBackPressed();

        // Without a granted purchase the CSM is never asked, the clip stays locked and the shop
        // ends cancelled.
        assertEquals(0, verifications);
        assertEquals(SubscriptionStatus.SUBSCRIPTION_REQUIRED, statusOfLockedMatch());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi", shadows = VerifyTestEnabled.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void purchaseVerifiedByTheCsmUnlocksTheItem() throws Exception {
        IabHelper.grantPurchaseForTest(new Purchase(SKU, "GPA.1", "token-1", "fan@" + app.getPackageName()));
        ShopActivity shop = buy();
        LiveHomeActivityTest.idle();
        TextView buyNow = (TextView) shop.findViewById(R.id.buyNowButton);
        // The VerifyTestEnabled shadow makes the Verify button visible, and the Buy button's text
        // switches to purchased and must fit its space in this landscape layout.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.verifyButton).getVisibility());
        assertEquals(shop.getString(R.string.purchased), buyNow.getText().toString());
        ShopFromPayWallTest.assertFits(buyNow);
        shop.onBackPressed();

        // Exactly one verification; the account then authorizes the clip as subscribed, matching
        // the user(true) body the CSM returned, and the shop returns RESULT_OK.
        assertEquals(1, verifications);
        assertEquals(SubscriptionStatus.SUBSCRIBED, statusOfLockedMatch());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
    }

    @Test
    public void failedVerificationIsRetriedTenTimesThenReported() {
        verificationStatus = 500;
        IabHelper.grantPurchaseForTest(new Purchase(SKU, "GPA.2", "token-2", "fan@" + app.getPackageName()));
        ShopActivity shop = buy();

        // Eleven requests: the first attempt plus ten retries, all answered with 500, after which
        // the error dialog shows and the clip stays locked.
        assertEquals(11, verifications);
        assertNotNull(shop.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.error.dialog"));
        assertEquals(SubscriptionStatus.SUBSCRIPTION_REQUIRED, statusOfLockedMatch());
    }

    @Test
    public void theShopsPagesSurviveGoingToTheBackgroundAndBeingRecreated() {
        ActivityController<ShopActivity> background = Robolectric.buildActivity(ShopActivity.class, shopIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Saved the way the system saves an activity that goes to the background.
        background.pause().saveInstanceState(state).stop();
        // The system parcels the saved state of a stopped activity, and unparcels it to recreate it.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before the bundle is read back from it.
        parcel.setDataPosition(0);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent()).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The restored pager must show the SKU's title again after the parcel round trip.
        assertEquals("Month", ((TextView) shop.findViewById(R.id.sku_title)).getText().toString());
    }
}
