/*
 * Sends one fixed test message upstream through the GcmInstaller's messaging instance on a
 * background thread and returns a status text; installer must be set, and filled in by install,
 * before execute.
 */
package com.eldelin.fuugo.core.utils;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

class TestPushTask extends AsyncTask<Object, Object, String> {

    GcmInstaller installer;

    @Override
    protected String doInBackground(Object... objects) {
        return send(objects);
    }

    protected String send(Object... objects) {

        String msg;
        try {

            Bundle data = new Bundle();
            data.putString("title", "Fuugo Push Notification Test");
            data.putString("message", "lorem ipsum lupsum pupsum p\u00f6h");
            data.putString("action", "fi.axel.media.dev.ECHO_NOW");

            String id = Integer.toString(new AtomicInteger().incrementAndGet());

            // The sender id plus the GCM domain forms the upstream address; an IOException becomes
            // an error text rather than being thrown.
            installer.gcm.send(installer.senderId + "@gcm.googleapis.com", id, data);

            msg = "Sent message";

        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }
}
