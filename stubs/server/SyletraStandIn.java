// Stand-in for the Syletra analytics message front end (com.b.a.report.MessageQueueSender; a reporter
// reaches it when configured with STLZ_MESSAGEFRONT_URL http://127.0.0.1:18080/syletra). GET /?sclav=<version>&log=<JSON> keeps the message;
// GET /check?ckey=<customer key> is the vendor's check of the customer licence, so it always
// answers "false" (the sender then drops that key's messages).
package stubs.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SyletraStandIn {

    /** The log messages received, oldest first, as the JSON text the sender put in "log". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private SyletraStandIn() {
    }

    static void reset() {
        received.clear();
    }

    static StandInServers.Response handle(StandInServers.Request request) {
        if (request.path.equals("/syletra/check")) {
            return StandInServers.Response.text(200, "text/plain", "false");
        }
        if (request.params.containsKey("log")) {
            received.add(request.param("log"));
            return StandInServers.Response.text(200, "text/plain", "ok");
        }
        return StandInServers.Response.notFound();
    }
}
