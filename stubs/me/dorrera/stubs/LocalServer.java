package me.dorrera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the servers the app calls (its own REST APIs and the outside HTTP APIs) in runs
 * and tests. A small HTTP server on 127.0.0.1 that keeps what is posted and answers from what it
 * holds.
 *
 * The request classes reach it when the system property "dorrera.server.url" holds its url()
 * (read in me.dorrera.androidApp.api.Request): a request for https://host/path then arrives here
 * as /host/path, so one server tells the hosts apart. The server holds one answer per path (the
 * query is not part of it): seed() puts it there, and a body sent with POST, PUT or PATCH is kept
 * as the path's answer when none was seeded. Every method gets the held answer with 200, or 404
 * with an empty body when the path holds nothing.
 */
public final class LocalServer {

    private final HttpServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final Set<String> seeded = new HashSet<>();
    private final Map<String, List<String>> posted = new HashMap<>();

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static LocalServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        LocalServer local = new LocalServer(httpServer);
        httpServer.createContext("/", local::handle);
        httpServer.start();
        return local;
    }

    /**
     * The base url, e.g. "http://127.0.0.1:41234", for the "dorrera.server.url" property.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Puts the answer for a path, e.g. "/api.example/v1/items"; bodies posted later don't replace
     * it.
     */
    public synchronized void seed(String path, String body) {
        answers.put(path, body);
        seeded.add(path);
    }

    /**
     * The bodies sent to a path so far, oldest first.
     */
    public synchronized List<String> posted(String path) {
        List<String> bodies = posted.get(path);
        return (bodies == null) ? new ArrayList<String>() : new ArrayList<>(bodies);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String answer;
        synchronized (this) {
            if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                String body = read(exchange.getRequestBody());
                List<String> bodies = posted.get(path);
                if (bodies == null) posted.put(path, bodies = new ArrayList<>());
                bodies.add(body);
                if (!seeded.contains(path)) answers.put(path, body);
            }
            answer = answers.get(path);
        }
        byte[] bytes = (answer == null) ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((answer == null) ? 404 : 200, (bytes.length == 0) ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
