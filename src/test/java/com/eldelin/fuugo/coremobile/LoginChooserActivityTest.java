/*
 * Opens LoginChooserActivity with a login key and a round-trip DataAddress in its intent, then
 * hands it a successful login result directly through onActivityResult. The activity's result is
 * read back from its Robolectric shadow. The test checks that the login dialog was attached during
 * setup and that the address given on entry comes back with RESULT_OK.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldelin.fuugo.core.utils.DataAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Vector;

/** The login chooser shows the login dialog and hands a chooser's successful login back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class LoginChooserActivityTest {

    @Test
    public void aSuccessfulLoginReturnsOkWithTheRoundTripAddress() {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(app, "homeScreens", new Vector<>()); // the app offers the chooser only with home screens
        DataAddress trip = DataAddress.create(10, 102, 3);
        Intent intent = new Intent(app, LoginChooserActivity.class)
                .putExtra("com.eldelin.fuugo.core.extras.id.login.key", app.getAuthMode().getLoginKey())
                .putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip", trip);
        // setup() takes the activity through create, start and resume, so the dialog fragment is
        // already added when the next line looks it up by tag.
        LoginChooserActivity chooser = Robolectric.buildActivity(LoginChooserActivity.class, intent).setup().get();
        assertNotNull(chooser.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.login.dialog"));

        // The result intent carries only the LoginOK flag and no address, so the round-trip
        // address checked below can only come from the activity's starting intent.
        chooser.onActivityResult(22, Activity.RESULT_OK, new Intent().putExtra("LoginOK", true));

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        DataAddress back = shadowOf(chooser).getResultIntent().getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip");
        // The two addresses are compared by their string forms, so the returned object need not be
        // the instance that was sent.
        assertEquals(trip.toString(), back.toString());
    }
}
