/*
 * Opens RanSettingsActivity, clicks its ran_impressum preference through the click listener and
 * checks that the started intent targets SimpleWebViewActivity with the page's address in its url
 * extra.
 */
package de.cyvinor.ranfighting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import com.eldelin.fuugo.coremobile.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen of the action bar: its legal pages open in the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class RanSettingsActivityTest {

    @Test
    public void legalPageOpensTheWebViewWithItsAddress() {
        // setup() takes the activity through create, start and resume, so its preferences exist
        // before findPreference.
        RanSettingsActivity settings = Robolectric.buildActivity(RanSettingsActivity.class).setup().get();

        Preference impressum = settings.findPreference("ran_impressum");
        impressum.getOnPreferenceClickListener().onPreferenceClick(impressum);

        // Robolectric records started activities instead of launching them; a null here would mean
        // the click started nothing.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://update1.media.example/v3/app/html/app_impressum.html", opened.getStringExtra("url"));
    }
}
