/*
 * Checks how Account turns a CSM user answer into a SubscriptionStatus per item. signIn builds a
 * version 2 JSON answer from user fields, a subscriptions array and extra top-level nodes, then
 * passes it to authenticate. statusOf runs authorize and returns whatever status the listener
 * received before the call returned. A parental rating system T18 is registered before each test
 * so that RATED_18 items meet the age rules. State that must outlast an instance, such as sign-out
 * and the PIN block, is checked with a freshly constructed Account.
 */
package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {
    /**
     * Fields of an adult user with PIN 1234. With pin limit '0' and verification enabled, 18-rated
     * items ask for the PIN. Tests derive the other age cases by replacing one field of this
     * string.
     */
    private static final String ADULT = "age:'30',age_pin:'1234',user_min_age_pin_limit:'0',age_verification_enabled:'true'";
    // A system name no served home screen uses: a loaded home screen's FSK would be found first.
    private static final String RATED_18 = "{title:'m',parental_rating:{system:'T18',value:'18'}}";

    private Account account;
    private SubscriptionStatus status;

    @Before
    public void setUp() throws Exception {
        // The vod window runs from 00:00 to 24:00, which covers the whole day, so the rating
        // applies whenever the test runs.
        JceMediaItemFactory.addParentalRatingSystem(new JSONObject(
                "{name:'T18',ratings:[{value:'18',age:18,vod:{start:'00:00',end:'24:00'}}]}"));
        account = new Account(RuntimeEnvironment.getApplication());
    }

    /** A CSM user answer (API v2) with the given user fields, subscriptions and extra nodes. */
    private boolean signIn(String user, String subscriptions, String extra) {
        return account.authenticate(RuntimeEnvironment.getApplication(), "{status:'ok',api_version:'2',"
                + "user:{authentication_id:'A1'," + user + "},subscriptions:[" + subscriptions + "]" + extra + "}");
    }

    private static ContentItem item(String json) throws Exception {
        return JceMediaItemFactory.parseClip(new JSONObject(json));
    }

    private SubscriptionStatus statusOf(ContentItem item) {
        // The field is reset first, so a call whose listener is not invoked before authorize
        // returns yields null instead of the previous call's status.
        status = null;
        account.authorize(item, new SubscriptionListener() {
            @Override
            public void onStatusChanged(SubscriptionStatus s) {
                status = s;
            }
        });
        return status;
    }

    private SubscriptionStatus statusOf(String json) throws Exception {
        return statusOf(item(json));
    }

    @Test
    public void lockedItemsFollowTheSubscriptionsOfTheCsmAnswer() throws Exception {
        assertTrue(signIn("age:'30'",
                "{product_id:'p1',product_active:'true',expiry_policy:{time_left:'3600'}},"
                + "{product_id:'p2',product_active:'false',expiry_policy:{time_left:'0'}},"
                + "{product_id:'p4',product_active:'false'}", ""));
        assertTrue(account.isLoggedIn());

        // p1 is active with time left, so an item listing p4 and p1 is SUBSCRIBED. Inactive p2
        // with 0 time left gives TRIAL_PERIOD_HAS_EXPIRED. Inactive p4 without an expiry policy
        // and the unknown p9 both give SUBSCRIPTION_REQUIRED. An item with no subscription field
        // is FREE.
        assertEquals(SubscriptionStatus.SUBSCRIBED, statusOf("{title:'a',subscription:'p4,p1'}"));
        assertEquals(SubscriptionStatus.TRIAL_PERIOD_HAS_EXPIRED, statusOf("{title:'b',subscription:'p2'}"));
        assertEquals(SubscriptionStatus.SUBSCRIPTION_REQUIRED, statusOf("{title:'d',subscription:'p4'}"));
        assertEquals(SubscriptionStatus.SUBSCRIPTION_REQUIRED, statusOf("{title:'e',subscription:'p9'}"));
        assertEquals(SubscriptionStatus.FREE, statusOf("{title:'f'}"));
    }

    @Test
    public void aServerMessageStopsEveryItem() throws Exception {
        // A message node overrides every item, even a free one: type blocked gives GEO_BLOCKED and
        // update_required gives APP_UPDATE_REQUIRED. Each signIn replaces the previous answer.
        signIn("age:'30'", "", ",message:{type:'blocked',title:'t',body:'b'}");
        assertEquals(SubscriptionStatus.GEO_BLOCKED, statusOf("{title:'f'}"));
        signIn("age:'30'", "", ",message:{type:'update_required',title:'t',body:'b'}");
        assertEquals(SubscriptionStatus.APP_UPDATE_REQUIRED, statusOf("{title:'f'}"));
    }

    @Test
    public void aBrokenAnswerSignsTheUserOut() throws Exception {
        signIn("age:'30'", "", "");
        // An answer that is not JSON makes authenticate return false and logs the user out. A new
        // Account built afterwards is not logged in either, so the sign-out persists beyond the
        // instance.
        assertFalse(account.authenticate(RuntimeEnvironment.getApplication(), "<html>"));
        assertFalse(account.isLoggedIn());
        assertFalse(new Account(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void ageRulesAskPassOrRestrict() throws Exception {
        // With pin limit 0 the 18-rated item needs the PIN, while an unrated one stays free. Pin
        // limit 99 lets the same item through as FREE. Age 12 is below the rating's 18 and gives
        // restricted, and an empty age gives unknown.
        signIn(ADULT, "", "");
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_REQUIRED, statusOf(RATED_18));
        assertEquals(SubscriptionStatus.FREE, statusOf("{title:'f'}"));

        signIn(ADULT.replace("pin_limit:'0'", "pin_limit:'99'"), "", "");
        assertEquals(SubscriptionStatus.FREE, statusOf(RATED_18));

        signIn(ADULT.replace("age:'30'", "age:'12'"), "", "");
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_RESTRICTED, statusOf(RATED_18));

        signIn(ADULT.replace("age:'30'", "age:''"), "", "");
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE, statusOf(RATED_18));
    }

    @Test
    public void threeWrongPinsBlockTheAgeCheckAcrossRestarts() throws Exception {
        signIn(ADULT, "", "");
        ContentItem movie = item(RATED_18);
        // After two wrong PINs the status still asks for verification; the third wrong PIN blocks
        // it. The last argument is 0 on every call.
        assertFalse(account.checkPin(movie, "0000", 0));
        assertFalse(account.checkPin(movie, "1111", 0));
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_REQUIRED, statusOf(movie));
        assertFalse(account.checkPin(movie, "2222", 0));
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_BLOCKED, statusOf(movie));

        // The block survives a new Account and a fresh sign-in with the same answer.
        account = new Account(RuntimeEnvironment.getApplication());
        signIn(ADULT, "", "");
        assertEquals(SubscriptionStatus.AGE_VERIFICATION_BLOCKED, statusOf(movie));
    }
}
