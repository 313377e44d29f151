// Stand-in for every server the app talks to, on this machine: one small HTTP/1.1 server on
// 127.0.0.1:18080 that carries the feed server (FeedStandIn), the CSM (CsmStandIn), the Velririx
// MDS (MdsStandIn), the MAC device authoriser (DeviceAuthStandIn) and the Syletra message front end
// (SyletraStandIn). The app's settings (src/main/res strings, the CSM cdn.types) point at it, and a
// Syletra reporter configured with STLZ_MESSAGEFRONT_URL. It reads requests itself rather than through
// com.sun.net.httpserver, because the app sends query values unencoded (CsmClient, ShopActivity)
// and the JVM's HttpURLConnection passes them on as they are (quotes, braces, spaces), which the
// JDK server refuses with 400.
// Start: StandInServers.start() (idempotent; tests call it in @BeforeClass), or run main.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServers {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** One request as read off the socket; query and form values are decoded. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** The value of a query or form parameter, or "" when it was not sent. */
        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Response(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), null);
        }

        public static Response text(int status, String type, String text) {
            return new Response(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }

        public static Response redirect(String location) {
            return new Response(302, "text/plain", new byte[0], location);
        }

        public static Response notFound() {
            return text(404, "text/plain", "not found");
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private static final Map<String, Handler> routes = new LinkedHashMap<>();
    private static ServerSocket serverSocket;
    private static ExecutorService workers;

    private StandInServers() {
    }

    /**
     * Starts all stand-ins once; later calls do nothing. When the port is already taken (the
     * servers are running from another class loader of this JVM, or a person started them), that
     * instance is used.
     */
    public static synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        for (int attempt = 0; serverSocket == null; attempt++) {
            try {
                serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
            } catch (BindException taken) {
                // Another instance answers there: use it. A port that is only being released is
                // tried again for a few seconds.
                try (Socket probe = new Socket("127.0.0.1", PORT)) {
                    return;
                } catch (IOException notAnswering) {
                    if (attempt == 50) {
                        throw taken;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
        routes.put("/homescreen/", FeedStandIn::serveFile);
        routes.put("/feeds/", FeedStandIn::serveFile);
        routes.put("/epg/", FeedStandIn::serveEpg);
        routes.put("/csm/", CsmStandIn::handle);
        routes.put("/mds/", MdsStandIn::handle);
        routes.put("/auth/mac/", DeviceAuthStandIn::handle);
        routes.put("/syletra/", SyletraStandIn::handle);
        workers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        final ServerSocket socket = serverSocket;
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    public static synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            workers.shutdownNow();
            serverSocket = null;
        }
    }

    /** Back to the state of the data files: no sessions, purchases, positions or received logs. */
    public static void reset() {
        CsmStandIn.reset();
        MdsStandIn.reset();
        SyletraStandIn.reset();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers on " + BASE + " (data: " + dataDir() + "); Ctrl-C ends them.");
        Thread.currentThread().join();
    }

    /** The sample data: the system property standin.data, or stubs/server/data of the checkout. */
    static Path dataDir() {
        String configured = System.getProperty("standin.data");
        if (configured != null) {
            return Paths.get(configured);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.isDirectory(dir.resolve("stubs/server/data"))) {
            dir = dir.getParent();
        }
        return dir == null ? Paths.get("stubs/server/data") : dir.resolve("stubs/server/data");
    }

    static String readData(String relativePath) throws IOException {
        return new String(Files.readAllBytes(dataDir().resolve(relativePath)), StandardCharsets.UTF_8);
    }

    private static void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int contentLength = 0;
            // Only Content-Length frames a request body here. A body sent with Transfer-Encoding:
            // chunked, which an HTTP/1.1 server must accept, is not read: contentLength stays 0,
            // so the form parameters in it never reach the handler.
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(contentLength);
            Response response;
            try {
                response = dispatch(parse(requestLine, new String(body, StandardCharsets.UTF_8)));
            } catch (RuntimeException | IOException e) {
                response = Response.text(500, "text/plain", String.valueOf(e));
            }
            write(socket.getOutputStream(), response);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The target is everything between the method and the protocol, spaces included. */
    private static Request parse(String requestLine, String body) {
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(" HTTP/");
        String target = requestLine.substring(first + 1, last > first ? last : requestLine.length());
        int q = target.indexOf('?');
        Request request = new Request(requestLine.substring(0, first), decode(q < 0 ? target : target.substring(0, q)));
        if (q >= 0) {
            addParams(request, target.substring(q + 1));
        }
        addParams(request, body);
        return request;
    }

    private static void addParams(Request request, String encoded) {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            request.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Values the app left unencoded can hold a bare '%'; those are taken as they are. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException notEncoded) {
            return text;
        }
    }

    private static Response dispatch(Request request) throws IOException {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? Response.notFound() : routes.get(best).handle(request);
    }

    private static void write(OutputStream out, Response response) throws IOException {
        // Every answer sends Connection: close and ends the connection after one exchange, while
        // HTTP/1.1 servers keep connections open by default. The reason phrase is "OK" for any
        // status below 400 and "Error" from 400 up, whatever the actual status.
        StringBuilder head = new StringBuilder()
                .append("HTTP/1.1 ").append(response.status).append(response.status < 400 ? " OK" : " Error").append("\r\n")
                .append("Content-Type: ").append(response.type).append("\r\n")
                .append("Content-Length: ").append(response.body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (response.location != null) {
            head.append("Location: ").append(response.location).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        // The body is written for every method. A HEAD request therefore gets one too, though an
        // HTTP server sends no body for HEAD.
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8.name());
    }
}
