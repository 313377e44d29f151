/*
 * Drives RegistrationActivity under Robolectric. The test starts it with the app's login key and
 * waits for the web form to load, then takes the session id from the form's URL. It posts the
 * credentials to the key's login URL for that session, as the form would. Once the server answers,
 * it reports the key's success URL to the web view client and expects RESULT_OK and a signed-in
 * provider. StandInServers must already answer on the login URL.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.webkit.WebView;

import com.eldelin.fuugo.core.subscription.LoginKey;
import com.eldelin.fuugo.utils.http.HttpPostQuery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServers;

/** Web registration and login through the CSM stand-in: the form's success page signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    /**
     * Polls up to 500 rounds, sleeping 10 ms and then draining the paused main looper each round,
     * so posted callbacks run. After about 5 seconds it gives up without failing and leaves the
     * next assertions to catch it.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successPageSignsTheUserInAndReturnsOk() throws Exception {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginKey key = app.getAuthMode().getLoginKey();
        Intent intent = new Intent(app, RegistrationActivity.class).putExtra("com.eldelin.fuugo.core.extras.id.login.key", key);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        WebView form = (WebView) registration.findViewById(R.id.webview);
        // The form's URL loads asynchronously, so the test waits until the shadow web view has
        // recorded a load before parsing it.
        idleUntil(() -> shadowOf(form).getLastLoadedUrl() != null);
        // The session id ties the test's own login post to the session the activity opened.
        String sessionId = Uri.parse(shadowOf(form).getLastLoadedUrl()).getQueryParameter("session_id");

        // What the user does in the web form: signs in on this session.
        HttpPostQuery login = new HttpPostQuery(key.getLoginUrl());
        login.addParam("username", "viewer");
        login.addParam("password", "free-pass");
        login.addParam("session_id", sessionId);
        login.addParam("json", "true");
        // A lambda cannot assign a local, so a one-element array carries the response; null means
        // no answer yet, which idleUntil polls for.
        final Object[] answer = new Object[1];
        login.start((query, success) -> answer[0] = query.getResponse());
        idleUntil(() -> answer[0] != null);
        // The client is called directly with the success URL, as the web view would call it when
        // the form's last page finishes.
        shadowOf(form).getWebViewClient().onPageFinished(form, key.getSuccessUrl());
        idleUntil(() -> shadowOf(registration).getResultIntent() != null);

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertTrue(app.getAuthMode().getProvider().isLoggedIn());
        assertEquals("viewer", app.getAuthMode().getProvider().getSubscriberId());
    }
}
