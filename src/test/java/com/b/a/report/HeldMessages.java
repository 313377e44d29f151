package com.b.a.report;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the messages the sender holds while nothing listens at its front end address. */
public final class HeldMessages {
    public static final String UNREACHABLE = "http://127.0.0.1:9";

    private HeldMessages() {
    }

    /** Takes every held message, oldest first. */
    public static List<JSONObject> take() throws JSONException {
        List<JSONObject> taken = new ArrayList<>();
        for (MessageQueueSender.Message2 m; (m = MessageQueueSender.getInstance().next()) != null; ) {
            taken.add(new JSONObject(m.getText()));
        }
        return taken;
    }
}
