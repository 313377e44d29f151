/*
 * Runs a small HTTP server on this machine in place of the CSM and points a login key at it. The
 * server answers the session request with a fixed id and the user request with a user. The test
 * drives LoginActivity's WebView by calling its client's onPageFinished with the success address,
 * then checks the activity result and the signed-in account. It then logs out through the settings
 * screen's logout preference. AsyncTasks run inline, so each idle finishes the network work the
 * step started.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;

import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.core.subscription.SubscriptionProvider;

import com.sun.net.httpserver.HttpServer;

import de.cyvinor.ranfighting.RanSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Web login on the pay wall through the CSM (a stand-in on this machine), and logout in the settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new server is created for each test in startCsm and stopped in stopCsm.
     */
    private HttpServer csm;

    @Before
    public void startCsm() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress. A
        // backlog of 0 means the system default.
        csm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        csm.createContext("/csm/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in /session get session S1. Paths ending in /user get the user only
            // when the query carries session_id=S1, and such a request must have a query. Any
            // other path gets an empty JSON object.
            String answer = path.endsWith("/session") ? "{\"session_id\":\"S1\"}"
                    : path.endsWith("/user") && exchange.getRequestURI().getQuery().contains("session_id=S1")
                    ? "{\"status\":\"ok\",\"api_version\":\"2\",\"user\":{\"username\":\"fan\",\"authentication_id\":\"AUTH1\"}}"
                    : "{}";
            byte[] body = answer.getBytes("UTF-8");
            // The length is counted in UTF-8 bytes, not characters, so it matches what is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        csm.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopCsm() {
        // Stops at once and frees the port for the next test.
        csm.stop(0);
    }

    @Test
    public void userLogsInThroughTheCsmFormAndOutInTheSettings() {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginKey key = LoginKey.forChannel(app, "http://127.0.0.1:" + csm.getAddress().getPort() + "/csm/");
        Intent intent = new Intent(app, LoginActivity.class).putExtra("com.eldelin.fuugo.core.extras.id.login.key", key);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs the posted session request and form load, so the WebView has a URL to check.
        shadowOf(Looper.getMainLooper()).idle();

        WebView form = (WebView) login.findViewById(R.id.webview);
        assertTrue(shadowOf(form).getLastLoadedUrl().startsWith(key.c() + "?session_id=S1&"));
        // The form sends the browser to the success address once the user has signed in.
        shadowOf(form).getWebViewClient().onPageFinished(form, key.getSuccessUrl());
        shadowOf(Looper.getMainLooper()).idle();

        // A successful login finishes with RESULT_OK and a LoginOK extra of true.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("LoginOK", false));
        SubscriptionProvider account = app.getAuthMode().getProvider();
        assertTrue(account.isLoggedIn());
        assertEquals("fan", account.getSubscriberId());

        RanSettingsActivity settings = Robolectric.buildActivity(RanSettingsActivity.class).setup().get();
        Preference logout = settings.findPreference("logout");
        // Calls the preference's click listener directly instead of tapping a view. The account
        // must then report logged out.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        assertFalse(account.isLoggedIn());
    }
}
