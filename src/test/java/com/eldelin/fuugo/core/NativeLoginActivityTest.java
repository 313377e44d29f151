package com.eldelin.fuugo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldelin.fuugo.core.subscription.LoginKey;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Login with user name and password against the CSM (a stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLoginActivityTest {

    private HttpServer csm;
    private final List<String> requests = new ArrayList<String>();

    @After
    public void stop() {
        csm.stop(0);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersReason() throws Exception {
        csm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        csm.createContext("/csm/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = (path.endsWith("/session") ? "{\"session_id\":\"S1\"}"
                    : "{\"status\":\"bad_login\",\"description\":\"wrong password\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        csm.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeLoginActivity.class)
                .putExtra("com.eldelin.fuugo.core.extras.id.login.key",
                        LoginKey.forChannel(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + csm.getAddress().getPort() + "/csm/"));
        NativeLoginActivity login = Robolectric.buildActivity(NativeLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.native_login_username)).setText("fan");
        ((EditText) login.findViewById(R.id.native_login_password)).setText("guess");
        login.onLoginClick(login.findViewById(R.id.native_login_loginButton));
        shadowOf(Looper.getMainLooper()).idle();

        TextView error = (TextView) login.findViewById(R.id.native_login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("BAD_LOGIN. WRONG PASSWORD", error.getText().toString());
        assertFalse(login.isFinishing());
        assertEquals(List.of("/csm/session", "/csm/native_login"), requests);
    }
}
