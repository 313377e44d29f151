/*
 * Decides whether a catalog item may be shown in the country set through setCountry, by reading
 * the item's "geolocation" object and its "allowed" and "disallowed" strings. The country is
 * static, so one setting applies to every caller. While it is null, and for any item with no
 * "geolocation" key, isAllowed returns true. Each rejection is logged with the item's title and
 * both lists.
 */
package com.eldelin.fuugo.filter;

import android.util.Log;

import org.json.JSONObject;

public class GeoFilter {
    //-----
    // Members -- --- --  --- --
    //-----
    private static String country = null;

    //-----
    // Public interface -- --- --  --- --
    //-----
    public static void setCountry(String country) {
        GeoFilter.country = country;
    }

    public static boolean isAllowed(JSONObject item) {
        boolean isAllowed = true;

        // Missing "geolocation", "allowed" or "disallowed" values come back from JSONExtractor as
        // an empty object or "", and "" never equals "all".
        if(null != GeoFilter.country && item.has("geolocation")) {
            JSONObject geolocation = JSONExtractor.getObject(item, "geolocation");

            String allowed = JSONExtractor.getString(geolocation, "allowed");
            String disallowed = JSONExtractor.getString(geolocation, "disallowed");
            String errorMessage;

            // contains is a substring test on the raw list text, not a split; e.g. country "DE",
            // allowed "all", disallowed "DE,FR" reaches this test and returns false.
            if(allowed.equals("all") && !disallowed.equals("all")) {
                if(disallowed.contains(country)) {
                    errorMessage = "isAllowed() - geolocation restricted: " +
                        JSONExtractor.getString(item, "title") +
                        " (country=" + country + ", allowed=all, disallowed=" +
                        disallowed + ")";

                    Log.i("GeoLocator", errorMessage);
                    isAllowed = false;
                }
            }
            else if(!allowed.equals("all") && disallowed.equals("all")) {
                if(!allowed.contains(country)) {
                    errorMessage = "isAllowed() - geolocation restricted: " +
                        JSONExtractor.getString(item, "title") +
                        " (country=" + country + ", allowed=" +
                        allowed + ", disallowed=all)";

                    Log.i("GeoLocator", errorMessage);
                    isAllowed = false;
                }
            }
            else if(!allowed.equals("all") && !disallowed.equals("all")) {
                // Only absence from allowed together with presence in disallowed rejects; a
                // country in both lists or in neither keeps the default true. When both fields are
                // "all", no branch runs and the item passes.
                if(allowed.contains(country) && !disallowed.contains(country)) {
                    isAllowed = true;
                }
                else if(!allowed.contains(country) && disallowed.contains(country)) {
                    errorMessage = "isAllowed() - geolocation restricted: " +
                        JSONExtractor.getString(item, "title") +
                        " (country=" + country + ", allowed=" +
                        allowed + ", disallowed=" +
                        disallowed + ")";

                    Log.i("GeoLocator", errorMessage);
                    isAllowed = false;
                }
            }
        }

        return isAllowed;
    }
}
