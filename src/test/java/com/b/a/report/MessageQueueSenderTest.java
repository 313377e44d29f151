package com.b.a.report;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageQueueSenderTest {

    @Test
    public void messagesOfAKeyTheFrontEndRefusesAreDroppedAndNoLongerQueued() throws Exception {
        StandInServers.start();
        new EventReporter().configure(new JSONObject().put("STLZ_MESSAGEFRONT_URL", StandInServers.BASE + "syletra"));
        MessageQueueSender sender = MessageQueueSender.getInstance();
        HeldMessages.take();

        sender.enqueue("sender-test", "{\"type\":\"first\"}");
        sender.enqueue("sender-test", "{\"type\":\"second\"}");
        for (int i = 0; i < 300 && sender.size() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, sender.size());

        sender.enqueue("sender-test", "{\"type\":\"third\"}");
        assertEquals(0, sender.size());
    }
}
