package com.eldelin.fuugo.utils;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;

/**
 * Device and view helpers.
 */
public final class SystemHelper {

    private SystemHelper() {
    }

    /** Height in pixels of the action bar of the context's theme, 0 if the theme has none. */
    public static int actionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** A view id that no other generated id and no aapt id uses. */
    public static int nextId() {
        return View.generateViewId();
    }
}
