/*
 * Settings screen that wires seven preferences, looked up by key, to static HTML pages. A click on
 * any of them starts SimpleWebViewActivity in a new task, passing the page URL under the extra
 * "url", and reports the click as handled.
 */
package de.cyvinor.ranfighting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.eldelin.fuugo.coremobile.SettingsActivity;
import com.eldelin.fuugo.coremobile.SimpleWebViewActivity;

public class RanSettingsActivity extends SettingsActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // One key and URL pair per page; adding a page needs both a matching preference key and
        // another call here.
        removePreferenceFromCategory("ran_about", "http://update1.media.example/v3/app/html/app_about.html");
        removePreferenceFromCategory("ran_service", "http://update1.media.example/v3/app/html/app_service.html");
        removePreferenceFromCategory("ran_impressum", "http://update1.media.example/v3/app/html/app_impressum.html");
        removePreferenceFromCategory("ran_jugendschutz", "http://update1.media.example/v3/app/html/app_jugendschutz.html");
        removePreferenceFromCategory("ran_fragen", "http://update1.media.example/v3/app/html/app_fragenantworten.html");
        removePreferenceFromCategory("ran_nutzungsbedingungen", "http://update1.media.example/v3/app/html/app_nutzungsbedingungen.html");
        removePreferenceFromCategory("ran_datenschutz_cookies", "http://update1.media.example/v3/app/html/app_cookies.html");

    }

    // Opens the given page in a web view when the preference is clicked
    private void removePreferenceFromCategory(String key, final String url)
    {
        // findPreference returns null for a key not in the preference hierarchy, so a missing key
        // makes the next line throw a NullPointerException.
        Preference custompref = findPreference(key);
        custompref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                removePreference2(url);
                // Returning true tells the framework the click was consumed, so no default
                // preference handling follows.
                return true;
            }
        });
    }

    private void removePreference2(String url)
    {

        Intent intent = new Intent(RanSettingsActivity.this, SimpleWebViewActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
