/*
 * Keeps homescreen choices in the default shared preferences: the initial URL and id held in
 * static fields, the active URL and id, and sets of every known URL and id. The active getters,
 * and everything built on them, fall back to the initial values and throw IllegalStateException if
 * those were never set, so setInitialHomescreenUrl and setInitialHomescreenId must run first.
 * Every write commits at once.
 */
package com.eldelin.fuugo.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

@Deprecated
public class HomeScreenSettings {

    /**
     * Process-wide and not persisted, so they must be set again after each process start.
     */
    private static String defaultHomeScreenUrl;
    private static String defaultHomeScreenId;

    public static void setInitialHomescreenUrl(String url) {
        defaultHomeScreenUrl = url;
    }

    public static void setInitialHomescreenId(String id) {
        defaultHomeScreenId = id;
    }

    /**
     * Determines if the project's initial homescreen ID or URL has changed since the last call,
     * and stores the current ones.
     */
    public static boolean initialHomescreenChanged(Context context) {

        if (defaultHomeScreenUrl == null) {
            throw new IllegalStateException("you must call setInitialHomescreenUrl() first!");
        }
        if (defaultHomeScreenId == null) {
            throw new IllegalStateException("you must call setInitialHomescreenId() first!");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // previously stored initial values, empty if none
        String savedUrl = prefs.getString("settings.homescreen.initial.url", "");
        String savedId = prefs.getString("settings.homescreen.initial.id", "");

        // store the current initial values
        SharedPreferences.Editor editor = prefs.edit();
        // Written before the comparison, so a later call with the same initial values returns
        // false; on first run the saved values are empty and any non-empty initial value reports a
        // change.
        editor.putString("settings.homescreen.initial.url", defaultHomeScreenUrl);
        editor.putString("settings.homescreen.initial.id", defaultHomeScreenId);
        editor.commit();

        // now we can safely compare them
        return savedUrl.compareTo(defaultHomeScreenUrl) != 0 || savedId.compareTo(defaultHomeScreenId) != 0;
    }

    public static void clearActiveHomescreen(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // After removal the active getters fall back to the initial URL and id.
        editor.remove("settings.homescreen.active.url");
        editor.remove("settings.homescreen.active.id");

        editor.commit();
    }

    /**
     * Adds a homescreen URL to the set of all URLs; WARNING: make sure you call setInitialHomescreenUrl() first!
     */
    public static void addHomescreenUrl(Context context, String url) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied into a new HashSet before adding, since Android does not allow
        // changing the instance returned by getStringSet; adding a URL already present leaves the
        // set as it was.
        Set<String> defaults = new HashSet<String>();
        Set<String> active = getHomescreenUrls(context);
        defaults.addAll(active);
        defaults.add(url);

        saveStringSet(prefs, "settings.homescreen.url.all", defaults);
    }

    /**
     * Loads previously selected active homescreen URL; WARNING: make sure you call setInitialHomescreenUrl() first!
     */
    public static String getActiveHomescreenUrl(Context context) {
        if (defaultHomeScreenUrl == null) {
            throw new IllegalStateException("you must call setInitialHomescreenUrl() first!");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("settings.homescreen.active.url", defaultHomeScreenUrl);
    }

    public static void setActiveHomescreenUrl(Context context, String url) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Not added to the set of known URLs; addHomescreenUrl does that separately.
        editor.putString("settings.homescreen.active.url", url);
        editor.commit();
    }

    public static Set<String> getHomescreenUrls(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> defaults = new HashSet<String>();
        // If no set was ever saved, the result holds only the active URL, which itself defaults to
        // the initial URL.
        String active = getActiveHomescreenUrl(context);
        defaults.add(active);

        return prefs.getStringSet("settings.homescreen.url.all", defaults);
    }

    public static Vector<String> getHomescreenUrlList(Context context) {
        return toVector(getHomescreenUrls(context));
    }

    // ID
    public static void addHomescreenId(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> ids = new HashSet<String>();
        // Copied for the same reason as the URL set; this path calls getActiveHomescreenId, so
        // setInitialHomescreenId must have run.
        ids.addAll(getHomescreenIds(context));
        ids.add(id);

        saveStringSet(prefs, "settings.homescreen.id.all", ids);
    }

    public static Set<String> getHomescreenIds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> idSet = new HashSet<String>();
        idSet.add(getActiveHomescreenId(context));

        return prefs.getStringSet("settings.homescreen.id.all", idSet);
    }

    public static Vector<String> getHomescreenIdList(Context context) {
        return toVector(getHomescreenIds(context));
    }

    public static void setActiveHomescreenId(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("settings.homescreen.active.id", id);
        editor.commit();
    }

    public static String getActiveHomescreenId(Context context) {
        if (defaultHomeScreenId == null) {
            throw new IllegalStateException("you must call setInitialHomescreenId() first!");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("settings.homescreen.active.id", defaultHomeScreenId);
    }

    public static Vector<String> toVector(Set<String> listAsSet) {
        Vector<String> list = new Vector<String>();
        // The order follows the set's iteration, which a Set does not define.
        for(String s : listAsSet) {
            list.add(s);
        }
        return list;
    }

    private static void saveStringSet(SharedPreferences preferences, String key, Set<String> set) {
        SharedPreferences.Editor editor = preferences.edit();
        // Replaces the whole stored set under the key.
        editor.putStringSet(key, set);
        editor.commit();
    }
}
