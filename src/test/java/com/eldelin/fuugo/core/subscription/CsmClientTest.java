/*
 * Runs CsmClient.createUser against an HttpServer on a free local port. The server records the
 * query sent to /csm/user and answers every /csm/ request with the current answer string. A pay
 * wall's login key is pointed at that server with an Account as provider. A good answer must then
 * fill the account's authentication id, and a non-JSON answer must report an error and clear that
 * id.
 */
package com.eldelin.fuugo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import com.eldelin.fuugo.utils.Error;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CsmClientTest {
    private HttpServer csm;
    private String answer;
    private String lastQuery;
    private Object result;

    @After
    public void stop() {
        // stop(0) shuts the server down without waiting for open exchanges, freeing the port after
        // each test.
        csm.stop(0);
    }

    private void createUser(WallConfig config) throws Exception {
        // Resetting to null lets the wait loop below detect this call's callback; a leftover
        // result would end the loop at once.
        result = null;
        String url = CsmClient.buildUserUrl(config.getLoginKey(), "S1", new Vector<Pair<String, String>>());
        new CsmClient().createUser(RuntimeEnvironment.getApplication(), config, url, new CsmClient.UserCreateCallback() {
            @Override
            public void onSuccess() {
                result = "ok";
            }

            @Override
            public void onError(Error error) {
                result = error;
            }
        });
        // Waits up to 500 × 10 ms, about 5 s, idling the main looper each round so that callbacks
        // posted to it can run. On timeout result stays null and the assertions fail.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInSendsTheSessionAndReadsTheUserAnswer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() when the login key is built.
        csm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        csm.createContext("/csm/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/csm/user")) {
                    lastQuery = exchange.getRequestURI().getQuery();
                }
                // answer is read on each request, so changing the field between calls changes the
                // next reply.
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        csm.start();

        Application app = RuntimeEnvironment.getApplication();
        WallConfig config = WallConfig.createPayWall(app);
        config.setLoginKey(LoginKey.forChannel(app, "http://127.0.0.1:" + csm.getAddress().getPort() + "/csm"));
        Account account = new Account(app);
        config.setProvider(account);

        answer = "{\"status\":\"ok\",\"api_version\":\"2\",\"user\":{\"authentication_id\":\"A7\"}}";
        createUser(config);
        assertEquals("ok", result);
        // The session id given to buildUserUrl must be the first query parameter.
        assertTrue(lastQuery.startsWith("session_id=S1&"));
        assertEquals("A7", account.getAuthenticationId());

        answer = "Service Unavailable";
        createUser(config);
        // A plain-text reply gives an Error whose source is 1001, and the authentication id set by
        // the earlier call is reset to empty.
        assertEquals(1001, ((Error) result).getSource());
        assertEquals("", account.getAuthenticationId());
    }
}
