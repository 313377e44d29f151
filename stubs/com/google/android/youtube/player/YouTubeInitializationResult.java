// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, never published
// to a registry): the reason a player could not be initialized. The stand-in fragment always
// initializes, so the code only meets this type in its failure callback.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {

    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        // Always false here; the YouTube API counts SERVICE_MISSING as recoverable.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
