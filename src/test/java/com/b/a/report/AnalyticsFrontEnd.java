package com.b.a.report;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** Test front end on this machine: refuses the key "refused" and keeps every message it gets. */
public class AnalyticsFrontEnd {
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AnalyticsFrontEnd() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String answer = "ok";
        if (exchange.getRequestURI().getPath().startsWith("/check")) {
            answer = String.valueOf(!query.contains("ckey=refused"));
        } else if (query != null && query.contains("log=")) {
            try {
                messages.add(new JSONObject(URLDecoder.decode(query.substring(query.indexOf("log=") + 4), "UTF-8")));
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        }
        exchange.sendResponseHeaders(200, answer.length());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.getBytes());
        }
    }

    /** Waits until a message of the given type has arrived. */
    public void await(String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject message : messages) {
                if (type.equals(message.optString("type"))) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type + " message in " + messages);
    }

    public void stop() {
        server.stop(0);
    }
}
