// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging, from
// play-services-gcm, which no registry here serves). There is no GCM service on this machine:
// register and send fail with an IOException, as they do when the service is unavailable, and
// getMessageType reads the type that a received message intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    /**
     * The context is ignored here; the GCM client keeps it to reach the Play services messaging
     * service.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The message type of a received intent; a message without one is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
