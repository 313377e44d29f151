// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): its logging helper, writing to the Android log.
package com.google.sample.castcompanionlibrary.utils;

import android.util.Log;

public class LogUtils {

    public static void LOGE(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
