/*
 * Signs in end to end against the servers from StandInServers, repeating the login screens' steps
 * by hand. It requests a session id, POSTs user name and password with that session to the login
 * URL, then fetches the session's user with CsmClient.createUser, which hands the answer to the
 * Account. A login wall is used with Velririx as the only video front end. The tests check the
 * account's product ids, that a new Account can be filled again from the authenticated URL, and
 * that a user without the product gets SUBSCRIPTION_REQUIRED on a locked item.
 */
package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.eldelin.fuugo.access.SubscriptionListener;
import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.CoreApplication;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenLoaderTest;
import com.eldelin.fuugo.utils.Error;
import com.eldelin.fuugo.utils.http.HttpPostQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;
import com.eldelin.velririx.VelririxPlugin;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

/** Signing in at the CSM stand-in (csm_url): session, native login, the user answer, and what Account makes of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CsmSignInTest.App.class)
public class CsmSignInTest {

    /** The application with only its Velririx front end, which receives the CSM's cdn.types. */
    public static class App extends CoreApplication {
        @Override
        public void onCreate() {
            // Registers the one video front end. The restart step reads its ids through
            // getVideoFrontEndAuthIds for buildAuthenticatedUrl.
            addVideoFrontEnd(new VelririxPlugin("vod-access-token", "ran-vod-client", "live-access-token", "ran-live"));
        }
    }

    /**
     * These fields are built per test instance, so each test starts with a fresh login wall and
     * Account.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final WallConfig config = WallConfig.createLoginWall(app);
    private final Account account = new Account(app);

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** The user answer for url, handed to the account by CsmClient.createUser. */
    private void createUser(String url) throws Exception {
        // A one-element array lets the anonymous callback write its result. await is given the
        // same array to watch, and only "ok" passes.
        final Object[] result = new Object[1];
        new CsmClient().createUser(app, config, url, new CsmClient.UserCreateCallback() {
            public void onSuccess() {
                result[0] = "ok";
            }

            public void onError(Error error) {
                result[0] = error;
            }
        });
        HomeScreenLoaderTest.await(result);
        assertEquals("ok", result[0]);
    }

    /** LoginActivity/NativeLoginActivity's steps: a session id, the login POST, then the session's user. */
    private void signIn(String username, String password) throws Exception {
        // The provider is set first so that the user answer fetched at the end is handed to this
        // account.
        config.setProvider(account);
        final Object[] session = new Object[1];
        new CsmClient().requestSessionId(config.getLoginKey(), new CsmClient.SessionCallback() {
            public void onSuccess(String sessionId) {
                session[0] = sessionId;
            }

            public void onFailure() {
                session[0] = "failure";
            }

            public void onError(Error error) {
                session[0] = error;
            }
        });
        HomeScreenLoaderTest.await(session);
        // The POST carries the session id from the first step. The user is fetched for that
        // session only after the login answer's JSON status is ok.
        HttpPostQuery login = new HttpPostQuery(config.getLoginKey().getLoginUrl());
        login.addParam("username", username);
        login.addParam("password", password);
        login.addParam("session_id", (String) session[0]);
        login.addParam("device_id", "device-1");
        login.addParam("session_name", "Robolectric");
        login.addParam("v", "" + CsmClient.getApiVersion());
        login.addParam("json", "true");
        final Object[] answer = new Object[1];
        login.start(new HttpQuery.HttpQueryListener() {
            public void onQueryFinished(HttpQuery query, boolean success) {
                answer[0] = query.getResponse();
            }
        });
        HomeScreenLoaderTest.await(answer);
        assertEquals("ok", new JSONObject((String) answer[0]).getString("status"));
        createUser(CsmClient.buildUserUrl(config.getLoginKey(), (String) session[0], new Vector<Pair<String, String>>()));
    }

    @Test
    public void theSubscriberSignsInAndIsKnownAgainAfterARestart() throws Exception {
        // The product is granted before sign-in, so the user answer lists gold.
        CsmStandIn.grantProduct("subscriber", "gold");
        signIn("subscriber", "gold-pass");
        assertEquals(Arrays.asList("gold"), account.getProductIds());

        // A new Account plays the app after a restart: it is filled from the authenticated URL
        // without a password, and must then be ready with the same products.
        Account restarted = new Account(app);
        config.setProvider(restarted);
        createUser(CsmClient.buildAuthenticatedUrl(config, app.getVideoFrontEndAuthIds()));
        assertTrue(restarted.isReady());
        assertEquals(Arrays.asList("gold"), restarted.getProductIds());
    }

    @Test
    public void aUserWithoutTheSubscriptionIsAskedToSubscribe() throws Exception {
        signIn("viewer", "free-pass");
        // The second child of the second section on the first loaded page. viewer has no product
        // granted, and authorize must report SUBSCRIPTION_REQUIRED before it returns, since
        // status[0] is read straight after.
        ContentItem locked = HomeScreenLoaderTest.load().getPages().get(0).getSections().get(1).getChildren().get(1);
        final SubscriptionStatus[] status = new SubscriptionStatus[1];
        account.authorize(locked, new SubscriptionListener() {
            public void onStatusChanged(SubscriptionStatus s) {
                status[0] = s;
            }
        });
        assertEquals(SubscriptionStatus.SUBSCRIPTION_REQUIRED, status[0]);
    }
}
