/*
 * Runs an in-process HTTP server as the CSM. It records the path and query of each request and
 * answers every `/csm/` request with the same user JSON. The test points a login key at this
 * server, authenticates user `AUTH1`, opens the renewal screen, and then reports the success page
 * as finished twice. It expects exactly one user refresh and an OK result. AsyncTasks run inline,
 * so all network work is done by the time the assertions run.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.eldelin.fuugo.core.subscription.LoginKey;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Renewal of a subscription in the CSM's web page (a stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionRenewalActivityTest {

    /**
     * A new server is created per test and stopped in `stop`.
     */
    private HttpServer csm;
    /**
     * Filled from the server's handler thread while the app makes its requests.
     */
    private final List<String> queries = new ArrayList<String>();

    @After
    public void stop() {
        csm.stop(0);
    }

    @Test
    public void reachingTheSuccessPageRefreshesTheUserOnce() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back from
        // `getAddress` when building the key.
        csm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        csm.createContext("/csm/", exchange -> {
            // A request without a query is recorded as the path followed by `?null`, because of
            // string concatenation.
            queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            byte[] body = "{\"api_version\":\"2\",\"user\":{\"username\":\"fan\",\"authentication_id\":\"AUTH1\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        csm.start();
        // Runs every AsyncTask on the calling thread, so the refresh request is sent before
        // `onPageFinished` returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginKey key = LoginKey.forChannel(app, "http://127.0.0.1:" + csm.getAddress().getPort() + "/csm/");
        app.getAuthMode().setLoginKey(key);
        // Authenticating first gives the provider the authentication id `AUTH1` that the refresh
        // query must carry.
        app.getAuthMode().getProvider().authenticate(app, "{\"api_version\":\"2\",\"user\":{\"authentication_id\":\"AUTH1\"}}");

        Intent intent = new Intent(app, SubscriptionRenewalActivity.class).putExtra("com.eldelin.fuugo.core.extras.id.login.key", key);
        SubscriptionRenewalActivity renewal = Robolectric.buildActivity(SubscriptionRenewalActivity.class, intent).setup().get();
        WebView page = (WebView) renewal.findViewById(R.id.webview);
        // The web view must first load the key's start page.
        assertEquals(key.getStartUrl(), shadowOf(page).getLastLoadedUrl());

        // The success page is reported twice on purpose; the refresh must still happen once, which
        // the count below checks.
        shadowOf(page).getWebViewClient().onPageFinished(page, key.getSuccessUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, key.getSuccessUrl());
        shadowOf(Looper.getMainLooper()).idle();

        // Only requests to `/csm/user` with `auth_id=AUTH1` are counted; two would mean the second
        // `onPageFinished` refreshed again.
        assertEquals(1, queries.stream().filter(q -> q.startsWith("/csm/user?auth_id=AUTH1")).count());
        assertEquals(Activity.RESULT_OK, shadowOf(renewal).getResultCode());
    }
}
