/*
 * Opens RanSettingsActivity and runs the imprint preference's click listener directly. It checks
 * that the listener started SimpleWebViewActivity, then builds that activity from the recorded
 * intent and compares the URL its web view loaded with the expected imprint page.
 */
package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;

import de.cyvinor.ranfighting.RanSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A legal page picked in the settings opens in the web view screen. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    @Test
    public void legalPageFromTheSettingsLoadsInTheWebView() {
        RanSettingsActivity settings = Robolectric.buildActivity(RanSettingsActivity.class).setup().get();
        Preference imprint = settings.findPreference("ran_impressum");
        // Calling the listener needs no list row to tap; the intent it starts is only recorded, so
        // the test builds the next screen itself.
        imprint.getOnPreferenceClickListener().onPreferenceClick(imprint);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());

        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://update1.media.example/v3/app/html/app_impressum.html", shadowOf(web).getLastLoadedUrl());
    }
}
