/*
 * Drives the native login screen through PlayerActivity2Test helpers against servers started once
 * per class. A wrong password must put the server's reason text into the error view. The right
 * password on the same activity must then finish it and leave the application's auth provider
 * logged in.
 */
package com.eldelin.fuugo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.PlayerActivity2Test;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServers;

/** Login with user name and password against the CSM stand-in, by taps on the sign-in button. */
@RunWith(RobolectricTestRunner.class)
public class NativeLoginActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once before any test, so the sign-in taps below have servers to answer them.
        StandInServers.start();
    }

    @Test
    public void theSignInButtonRefusesAWrongPasswordWithTheServersReasonAndSignsInWithTheRightOne() throws Exception {
        NativeLoginActivity login = PlayerActivity2Test.openLogin();
        PlayerActivity2Test.tapSignIn(login, "subscriber", "guess");
        TextView error = (TextView) login.findViewById(R.id.native_login_error);
        // The error appears some time after the tap, so until polls for it. Both visibility and
        // non-empty text are required, so a view that is shown but still empty does not pass.
        assertTrue(PlayerActivity2Test.until(() -> error.getVisibility() == View.VISIBLE && error.length() > 0));
        assertEquals("BAD_LOGIN. WRONG USERNAME OR PASSWORD", error.getText().toString());

        PlayerActivity2Test.tapSignIn(login, "subscriber", "gold-pass");
        // The second attempt reuses the same activity. Success is seen as the activity finishing,
        // and the login state is then read from CoreApplication's auth mode provider.
        assertTrue(PlayerActivity2Test.until(login::isFinishing));
        assertTrue(((CoreApplication) RuntimeEnvironment.getApplication()).getAuthMode().getProvider().isLoggedIn());
    }
}
