package com.b.a.report;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageQueueSenderTest {

    private final AnalyticsFrontEnd frontEnd;

    public MessageQueueSenderTest() throws Exception {
        frontEnd = new AnalyticsFrontEnd();
    }

    @After
    public void tearDown() {
        frontEnd.stop();
    }

    @Test
    public void messagesOfAKeyTheFrontEndRefusesAreDropped() throws Exception {
        new EventReporter().configure(new JSONObject().put("STLZ_MESSAGEFRONT_URL", frontEnd.url()));
        MessageQueueSender sender = MessageQueueSender.getInstance();

        sender.enqueue("refused", "{\"type\":\"first\"}");
        sender.enqueue("refused", "{\"type\":\"second\"}");
        sender.enqueue("K2", "{\"type\":\"third\"}");
        frontEnd.await("third");
        sender.enqueue("refused", "{\"type\":\"fourth\"}");
        sender.enqueue("K2", "{\"type\":\"fifth\"}");
        frontEnd.await("fifth");

        assertEquals(2, frontEnd.messages.size());
    }
}
