/*
 * Holds three texts fixed at construction, with no parsing or checks; the three-argument
 * constructor keeps nulls as given.
 */
package com.eldelin.fuugo.core.subscription;

/**
 * A message from the CSM server or a push notification: its type (compared with the
 * csm_message_type_* settings), a title and a body. The empty message has empty texts.
 */
public class SimplePushMessage {

    private final String type;
    private final String title;
    private final String body;

    public SimplePushMessage() {
        this("", "", "");
    }

    public SimplePushMessage(String type, String title, String body) {
        this.type = type;
        this.title = title;
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Leaves the body out: type "x" with title "y" prints as "SimplePushMessage@type=x,
        // title=y".
        return "SimplePushMessage@type=" + type + ", title=" + title;
    }
}
