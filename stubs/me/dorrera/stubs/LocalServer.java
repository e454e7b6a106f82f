package me.dorrera.stubs;

import com.google.gson.Gson;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
 * with an empty body when the path holds nothing, or 302 to the location that redirect() holds
 * for the path.
 */
public final class LocalServer {

    private final HttpServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> seeded = new HashSet<>();
    private final Map<String, String> redirects = new HashMap<>();
    private final Map<String, List<String>> posted = new HashMap<>();
    private final Map<String, Map<String, Object>> scores = new LinkedHashMap<>();

    /**
     * The main app's leaderboard of the month, computed from the points the server holds.
     */
    public static final String LEADERBOARD_PATH = "/api.dorrera.example/leaderboard";

    /**
     * The main app's REST API. It holds the reactions added through REACTIONS_PATH; each reaction
     * answer carries its suggestion's counts (see counts).
     */
    public static final String MAIN_API_PATH = "/api.dorrera.example/";
    public static final String REACTIONS_PATH = MAIN_API_PATH + "reactions";

    private final Map<String, Map<String, Object>> reactions = new LinkedHashMap<>();
    private int lastReactionId;

    /**
     * The suggestions added through POST suggestions; their places come from the missions held
     * (MISSIONS_PATH, seeded).
     */
    public static final String MISSIONS_PATH = MAIN_API_PATH + "missions";

    private final Map<String, Map<String, Object>> suggestions = new LinkedHashMap<>();
    private int lastSuggestionId;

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
        redirects.remove(path);
    }

    /**
     * Redirects every request for a path to the location, as a captive portal does until the user
     * logs in; seed() for the path ends it.
     */
    public synchronized void redirect(String path, String location) {
        redirects.put(path, location);
    }

    /**
     * Puts a file (e.g. an image in Firebase Storage's bucket) that the path answers as it is.
     */
    public synchronized void seed(String path, byte[] file) {
        files.put(path, file);
    }

    /**
     * Adds points to a user's score of the month; LEADERBOARD_PATH answers the users ranked by
     * their points, best first, unless an answer was seeded for it.
     */
    public synchronized void points(String userId, String name, String country, int points) {
        Map<String, Object> rank = scores.get(userId);
        if (rank == null) {
            scores.put(userId, rank = new LinkedHashMap<>());
            rank.put("user_id", userId);
            rank.put("points", 0);
        }
        rank.put("name", name);
        rank.put("country", country);
        rank.put("points", (Integer) rank.get("points") + points);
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
            String location = redirects.get(path);
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            byte[] file = files.get(path);
            if (file != null) {
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            String body = null;
            if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                body = read(exchange.getRequestBody());
                List<String> bodies = posted.get(path);
                if (bodies == null) posted.put(path, bodies = new ArrayList<>());
                bodies.add(body);
                if (!seeded.contains(path)) answers.put(path, body);
            }
            answer = answers.get(path);
            if (answer == null && LEADERBOARD_PATH.equals(path)) answer = leaderboard();
            if (!seeded.contains(path) && path.startsWith(MAIN_API_PATH)) {
                String reply = mainApi(method, path, body, exchange.getRequestHeaders().getFirst("X-Dorrera-User-Id"));
                if (reply != null) answer = reply;
            }
        }
        byte[] bytes = (answer == null) ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((answer == null) ? 404 : 200, (bytes.length == 0) ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * POST reactions adds the reaction (suggestion_id, type, the user the call names) as
     * PostReaction.Add; DELETE reactions/{id} removes a held one as PostReaction.Delete; POST
     * suggestions adds the network
     * for the place as AddSuggestion (suggestion of the user the call names, and place, or the id
     * of the same one held);
     * POST pending_suggestions answers the new place's PendingSuggestion; DELETE suggestions/{id}
     * and pending_suggestions/{id} succeed, leaving the place as it is. Anything else: null.
     */
    @SuppressWarnings("unchecked")
    private String mainApi(String method, String path, String body, String userId) {
        Gson gson = new Gson();
        String reactionPrefix = REACTIONS_PATH + "/";
        Map<String, Object> answer = new LinkedHashMap<>();
        if ("POST".equals(method) && REACTIONS_PATH.equals(path)) {
            Map<String, Object> request = gson.fromJson(body, Map.class);
            Map<String, Object> reaction = new LinkedHashMap<>();
            reaction.put("id", "reaction" + (++lastReactionId));
            reaction.put("type", request.get("type"));
            reaction.put("suggestion_id", request.get("suggestion_id"));
            reaction.put("user_id", userId != null ? userId : "");
            reaction.put("created_at", System.currentTimeMillis());
            reactions.put((String) reaction.get("id"), reaction);
            answer.put("reaction", reaction);
            answer.put("suggestion", counts((String) reaction.get("suggestion_id")));
        } else if ("DELETE".equals(method) && path.startsWith(reactionPrefix)) {
            Map<String, Object> reaction = reactions.remove(path.substring(reactionPrefix.length()));
            if (reaction == null) return null;
            answer.put("reaction_id", reaction.get("id"));
            answer.put("suggestion", counts((String) reaction.get("suggestion_id")));
        } else if ("POST".equals(method) && (MAIN_API_PATH + "suggestions").equals(path)) {
            // A network (mac) suggested again for a place is answered with the first one's id
            Map<String, Object> request = gson.fromJson(body, Map.class);
            for (Map<String, Object> held : suggestions.values()) {
                if (held.get("mac").equals(request.get("mac")) && held.get("place_id").equals(request.get("place_id"))) {
                    answer.put("suggestion_id", held.get("id"));
                    return gson.toJson(answer);
                }
            }
            Map<String, Object> suggestion = new LinkedHashMap<>(request);
            suggestion.remove("password");
            suggestion.put("id", "suggestion" + (++lastSuggestionId));
            suggestion.put("user_id", userId);
            suggestion.put("created_at", System.currentTimeMillis());
            suggestions.put((String) suggestion.get("id"), suggestion);
            answer.put("suggestion", suggestion);
            answer.put("place", missionPlace(gson, (String) request.get("place_id")));
        } else if ("POST".equals(method) && (MAIN_API_PATH + "pending_suggestions").equals(path)) {
            Map<String, Object> request = gson.fromJson(body, Map.class);
            answer.put("id", "pending" + (++lastSuggestionId));
            answer.put("place_name", request.get("place_name"));
            answer.put("place_category", request.get("place_category"));
            answer.put("created_at", System.currentTimeMillis());
            answer.put("status", 0);
        } else if (!"DELETE".equals(method) || !(path.startsWith(MAIN_API_PATH + "suggestions/") || path.startsWith(MAIN_API_PATH + "pending_suggestions/"))) {
            return null;
        }
        return gson.toJson(answer);
    }

    /**
     * The held mission with the id, as the place of a suggestion; just the id when none is held.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> missionPlace(Gson gson, String placeId) {
        String missions = answers.get(MISSIONS_PATH);
        if (missions != null) {
            for (Map<String, Object> mission : (List<Map<String, Object>>) gson.fromJson(missions, List.class)) {
                if (placeId.equals(mission.get("id"))) {
                    Map<String, Object> place = new LinkedHashMap<>(mission);
                    place.remove("distance");
                    return place;
                }
            }
        }
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("id", placeId);
        return place;
    }

    /**
     * The suggestion's counts: those of the suggestion held (in a seeded map, or added), plus the
     * reactions received for it.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> counts(String suggestionId) {
        Map<String, Object> held = suggestions.get(suggestionId);
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (!answer.getKey().startsWith(MAIN_API_PATH + "maps/")) continue;
            Map<String, Object> map = new Gson().fromJson(answer.getValue(), Map.class);
            for (Map<String, Object> inMap : (List<Map<String, Object>>) map.getOrDefault("suggestions", new ArrayList<>())) {
                if (suggestionId.equals(inMap.get("id"))) held = inMap;
            }
        }
        Map<String, Object> suggestion = new LinkedHashMap<>();
        suggestion.put("id", suggestionId);
        for (String type : new String[]{"view", "like", "dislike"}) {
            Object start = (held != null) ? held.get(type) : null;
            suggestion.put(type, (start instanceof Number) ? ((Number) start).intValue() : 0);
        }
        long last = 0;
        for (Map<String, Object> reaction : reactions.values()) {
            if (!suggestionId.equals(reaction.get("suggestion_id"))) continue;
            String type = (String) reaction.get("type");
            if (suggestion.containsKey(type)) suggestion.put(type, (Integer) suggestion.get(type) + 1);
            last = Math.max(last, (Long) reaction.get("created_at"));
        }
        suggestion.put("last_reaction", last);
        return suggestion;
    }

    private String leaderboard() {
        List<Map<String, Object>> ranks = new ArrayList<>(scores.values());
        ranks.sort((a, b) -> (Integer) b.get("points") - (Integer) a.get("points"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("leaderboard", ranks);
        body.put("month", Calendar.getInstance().get(Calendar.MONTH) + 1);
        return new Gson().toJson(body);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
