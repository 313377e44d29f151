/*
 * Gates items by subscription: until setSubscriptions is called every item passes. After that, an
 * item with a non-empty "subscription" list passes only if one of its entries is held.
 */
package com.eldelin.fuugo.filter;

import java.util.Vector;

import org.json.JSONObject;

public class SubscriptionFilter {
    //-----
    // Members -- --- --  --- --
    //-----
    private static Vector<String> subscriptions = new Vector<>();
    private static boolean enabled = false;

    //-----
    // Public interface -- --- --  --- --
    //-----
    public static void setSubscriptions(Vector<String> newSubscriptions) {
        // The vector is stored by reference, so later changes the caller makes to it change
        // filtering. The filter also stays enabled from then on.
        subscriptions = newSubscriptions;
        enabled = true;
    }

    public static boolean isAllowed(JSONObject item) {
        boolean isAllowed = true;

        if(enabled) {
            if(item.has("subscription")) {
                String contentSubscriptions = JSONExtractor.getString(item, "subscription");

                if(!contentSubscriptions.isEmpty()) {
                    isAllowed = false;
                    // Entries are split on commas without trimming and matched exactly; e.g.
                    // "free,gold" with held ["gold"] passes, but "free, gold" does not.
                    String[] parts = contentSubscriptions.split(",");

                    for(String c : parts) {
                        if(subscriptions.contains(c)) {
                            isAllowed = true;
                            break;
                        }
                    }
                }
            }
        }

        return isAllowed;
    }
}
