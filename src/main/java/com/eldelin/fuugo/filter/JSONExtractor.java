/*
 * Wraps org.json reads and writes so that a JSONException never reaches the caller. Writers log
 * and swallow the failure. Readers return a fallback instead: "" for strings, -1 for ints, the
 * caller's value for booleans, and a new empty object or array for containers. That lets callers
 * chain reads such as getString(getObject(item, "x"), "y") without checks. Only the object, array
 * and first-element readers log their failures; the string, int and boolean readers fail silently.
 */
package com.eldelin.fuugo.filter;

import android.util.Log;

import com.eldelin.fuugo.filter.convert.DataTypeConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONExtractor {
    //-----
    // Basic methods -- --- --  --- --
    //-----
    public static void addValue(JSONObject container, String key, String value) {
        try {
            container.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONExtractor", "addInt() - ERROR - failed to write JSON: " + key + ", " + value);
            e.printStackTrace();
        }
    }

    /**
     * The text is turned into a boolean by DataTypeConverter.toBoolean, so "true" or "TRUE" stores
     * true and any other text, including null, stores false.
     */
    public static void addBoolean2(JSONObject container, String key, String value) {
        try {
            container.put(key, DataTypeConverter.toBoolean(value));
        } catch (JSONException e) {
            Log.e("JSONExtractor", "addBoolean() - ERROR - failed to write JSON: " + key + ", " + value);
            e.printStackTrace();
        }
    }

    public static void addString(JSONObject container, String key, String value) {
        try {
            container.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONExtractor", "add() - ERROR - failed to write JSON: " + key + ", " + value);
            e.printStackTrace();
        }
    }

    public static void addObject2(JSONObject container, String key, JSONObject value) {
        try {
            container.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONExtractor", "addObject() - ERROR - failed to write JSON: " + key + ", " + value);
            e.printStackTrace();
        }
    }

    public static void addArray2(JSONObject container, String key, JSONArray value) {
        try {
            container.put(key, value);
        } catch (JSONException e) {
            Log.e("JSONExtractor", "addArray() - ERROR - failed to write JSON: " + key + ", " + value);
            e.printStackTrace();
        }
    }

    /**
     * A missing key or a failed read gives "" and logs nothing; GeoFilter and SubscriptionFilter
     * treat that "" as "not all" or as an empty list.
     */
    public static String getString(JSONObject container, String key) {
        String result = "";

        try {
            result = container.getString(key);
        }
        catch (JSONException e) {}

        return result;
    }

    public static int getInt(JSONObject container, String key) {
        // -1 is returned for a missing or non-numeric key, which is the same value as a stored -1.
        int result = -1;

        try {
            result = container.getInt(key);
        }
        catch (JSONException e) {}

        return result;
    }

    /**
     * The caller's fallbackValue is returned when the key is missing or its value cannot be read
     * as a boolean.
     */
    public static boolean getBoolean(JSONObject container, String key, boolean fallbackValue) {
        boolean result = fallbackValue;

        try {
            result = container.getBoolean(key);
        }
        catch (JSONException e) {}

        return result;
    }

    /**
     * On failure an error is logged and a fresh empty JSONObject is returned, so chained reads on
     * it give their own fallbacks.
     */
    public static JSONObject getObject(JSONObject container, String keys) {
        JSONObject object;

        try {
            object = container.getJSONObject(keys);
        }
        catch (JSONException e) {
            Log.e("JSONExtractor", "getObject() - ERROR - failed: " + keys);
            object = new JSONObject();
        }

        return object;
    }

    /**
     * On failure an error is logged and an empty JSONArray is returned, so a loop over its length
     * runs zero times.
     */
    public static JSONArray getArray2(JSONObject container, String keys) {
        JSONArray array;

        try {
            array = container.getJSONArray(keys);
        }
        catch (JSONException e) {
            Log.e("JSONExtractor", "getArray() - ERROR - failed: " + keys);
            array = new JSONArray();
        }

        return array;
    }

    /**
     * A position out of range, or an element that is not an object, logs an error and gives an
     * empty JSONObject.
     */
    public static JSONObject getObjectAt(JSONArray container, int position) {
        JSONObject object;

        try {
            object = container.getJSONObject(position);
        }
        catch (JSONException e) {
            Log.e("JSONExtractor", "getObjectAt() - ERROR - failed: " + position);
            object = new JSONObject();
        }

        return object;
    }

    /**
     * Only the element at index 0 is read. An empty array, a first element that is not an object,
     * or one lacking the key logs an error and gives "".
     */
    public static String getArrayString(JSONArray container, String key) {
        String result;

        try {
            JSONObject object = container.getJSONObject(0);
            result = object.getString(key);
        }
        catch (JSONException e) {
            Log.e("JSONExtractor", "getObjectWithKey() - ERROR - failed: " + key);
            result = "";
        }

        return result;
    }
}
