// Stand-in for the game's server, its CDN and the Play Store page: a plain HTTP server on a loopback port (JDK com.sun.net.httpserver).
package com.solvavex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers every endpoint the app calls, in the shape the client parses, from what was posted to
 * it and from its data file ({@value #DATA}); serves CDN files from a folder (stubs/cdn by
 * default) and a Play Store page. start() sets the system property {@value #PROPERTY} (read by
 * UrlConfig) to its address, so every address class loaded afterwards points here (a restart
 * keeps the port). Purchases are never valid.
 */
public class GameServer {

    /** The system property that UrlConfig.SERVER_PROPERTY names. */
    public static final String PROPERTY = "solvavex.server";

    private static HttpServer server;
    /** The port: the one a preset property names (the test run's setting), else the first free one, kept across restarts. */
    private static int port = System.getProperty(PROPERTY) == null ? 0 : java.net.URI.create(System.getProperty(PROPERTY)).getPort();
    /**
     * The server's own data (relative to the working directory), read on each request: the
     * store's published version, the invitations accepted per Facebook id and the magic-down switch.
     */
    static final String DATA = "stubs/data/game_server.json";

    private static File cdnRoot;
    /** Every POST, by path: the form fields it carried. */
    private static final Map<String, List<Map<String, String>>> posted = new HashMap<>();
    /** api-sync: Facebook id to server user id. */
    private static final Map<String, String> userIds = new HashMap<>();
    /** MobileStats POSTs, by user key (Facebook id, else session id). */
    private static final Map<String, List<StatsPost>> stats = new LinkedHashMap<>();
    private static final Map<String, String> names = new HashMap<>();
    /** MobileSync data, by user key (Facebook id, else device id). */
    private static final Map<String, JsonObject> syncData = new HashMap<>();
    /** Accepted invitations already answered, by Facebook id: each is answered once. */
    private static final Map<String, Set<String>> invitationsAnswered = new HashMap<>();

    private static class StatsPost {
        final long time = System.currentTimeMillis();
        JsonObject results;
    }

    /** Starts on the loopback port, serving CDN files from stubs/cdn; returns the base address. */
    public static String start() throws IOException {
        return start(new File("stubs/cdn"));
    }

    public static synchronized String start(File cdnFolder) throws IOException {
        if (server == null) {
            cdnRoot = cdnFolder.getAbsoluteFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            port = server.getAddress().getPort();
            server.createContext("/", GameServer::handle);
            server.start();
        }
        System.setProperty(PROPERTY, getBaseAddress());
        return getBaseAddress();
    }

    /** Stops outside the lock: the JDK server waits for a request in flight, which may need it. */
    public static void stop() {
        HttpServer stopping;
        synchronized (GameServer.class) {
            stopping = server;
            server = null;
        }
        if (stopping != null) stopping.stop(0);
    }

    public static synchronized String getBaseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The form fields of every POST to this path so far (e.g. "/api/v1/MobileFeedback"). */
    public static synchronized List<Map<String, String>> getPosted(String path) {
        List<Map<String, String>> list = posted.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    /** Forgets everything posted. */
    public static synchronized void clear() {
        posted.clear();
        userIds.clear();
        stats.clear();
        names.clear();
        syncData.clear();
        invitationsAnswered.clear();
    }

    /** The data file's object; empty when it is missing or unreadable, so every default stands. */
    private static JsonObject data() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseBody(exchange);
                synchronized (GameServer.class) {
                    List<Map<String, String>> list = posted.get(path);
                    if (list == null) {
                        posted.put(path, list = new ArrayList<>());
                    }
                    list.add(form);
                    reply(exchange, 200, "application/json", post(path, form));
                }
            } else if (path.startsWith("/api-leaderboard")) {
                reply(exchange, 200, "application/json", leaderboard(query));
            } else if (path.equals("/api/v1/MobileStats")) {
                reply(exchange, 200, "application/json", statsGet(query));
            } else if (path.equals("/store/apps/details")) {
                reply(exchange, 200, "text/html", "<html><body><div itemprop=\"softwareVersion\"> " + storeVersion() + " </div></body></html>");
            } else {
                serveFile(exchange, path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static String post(String path, Map<String, String> form) {
        switch (path) {
            case "/api-sync":
                return apiSync(form);
            case "/api-googleplaypurchase":
                return "{\"success\":false}";
            case "/api/v1/MobileStats":
                return statsPost(form);
            case "/api/v1/MobileSync":
                return mobileSync(form);
            default: // api-result, MobileFeedback: stored only
                return "{}";
        }
    }

    private static String apiSync(Map<String, String> form) {
        String fbId = form.get("facebook_id");
        if (fbId == null || fbId.isEmpty()) {
            return "{\"error\":true}";
        }
        String userId = userIds.get(fbId);
        if (userId == null) {
            userIds.put(fbId, userId = String.valueOf(1001 + userIds.size()));
        }
        return "{\"error\":false,\"user_id\":\"" + userId + "\",\"invitation_accepted\":" + invitationsAccepted(fbId) + "}";
    }

    /** The store's published version (1.0, the manifest's, unless the data file says otherwise). */
    private static synchronized String storeVersion() {
        String version = str(data(), "store_version");
        return version == null ? "1.0" : version;
    }

    /** The data file's invitations accepted from this Facebook id's invites not answered yet. */
    private static JsonArray invitationsAccepted(String fbId) {
        JsonArray fresh = new JsonArray();
        JsonObject all = data().getAsJsonObject("invitation_accepted");
        Set<String> answered = invitationsAnswered.computeIfAbsent(fbId, k -> new HashSet<>());
        if (all != null && all.has(fbId)) {
            for (JsonElement friend : all.getAsJsonArray(fbId)) {
                if (answered.add(friend.getAsString())) {
                    fresh.add(friend);
                }
            }
        }
        return fresh;
    }

    private static String statsPost(Map<String, String> form) {
        JsonObject data = JsonParser.parseString(form.get("data")).getAsJsonObject();
        String key = userKey(str(data, "facebook_id"), str(data, "session_id"));
        StatsPost post = new StatsPost();
        post.results = data.has("game_results") ? data.getAsJsonObject("game_results") : new JsonObject();
        List<StatsPost> list = stats.get(key);
        if (list == null) {
            stats.put(key, list = new ArrayList<>());
        }
        list.add(post);
        names.put(key, str(data, "display_name"));
        return "{}";
    }

    private static synchronized String statsGet(Map<String, String> query) {
        return new Gson().toJson(totals(userKey(query.get("fbID"), query.get("client_session"))));
    }

    /** Sums a user's posted results by StatsKey name; the _month_0/_week_0 keys count this month and week. */
    private static Map<String, Integer> totals(String key) {
        Map<String, Integer> t = new LinkedHashMap<>();
        for (String k : new String[]{"games_played", "games_won", "games_won_4k", "tourneys_played", "tourneys_won",
                "tourneys_played_month_0", "tourneys_won_month_0", "tourneys_played_week_0", "tourneys_won_week_0"}) {
            t.put(k, 0);
        }
        long month = startOf(false), week = startOf(true);
        List<StatsPost> list = stats.get(key);
        for (StatsPost p : list == null ? Collections.<StatsPost>emptyList() : list) {
            for (String k : new String[]{"games_played", "games_won", "games_won_4k", "tourneys_played", "tourneys_won"}) {
                int v = p.results.has(k) ? p.results.get(k).getAsInt() : 0;
                t.put(k, t.get(k) + v);
                if (k.startsWith("tourneys") && p.time >= month) {
                    t.put(k + "_month_0", t.get(k + "_month_0") + v);
                }
                if (k.startsWith("tourneys") && p.time >= week) {
                    t.put(k + "_week_0", t.get(k + "_week_0") + v);
                }
            }
        }
        return t;
    }

    /** The start of this week or month, local time. */
    private static long startOf(boolean week) {
        Calendar c = Calendar.getInstance();
        if (week) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Ranks every user who posted stats by tourneys won this week: {"leaderboard":[{"id","name",
     * "wins","rank"}…],"user":{"rank","wins"}} (rank 0 when the asker has posted no stats). The id
     * is the Facebook id, or the session id of a user without one.
     */
    private static synchronized String leaderboard(Map<String, String> query) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String key : stats.keySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", key);
            row.put("name", names.get(key));
            row.put("wins", totals(key).get("tourneys_won_week_0"));
            rows.add(row);
        }
        rows.sort((a, b) -> (Integer) b.get("wins") - (Integer) a.get("wins"));
        String me = userKey(query.get("fbID"), query.get("sessionID"));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("rank", 0);
        user.put("wins", 0);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", i + 1);
            if (rows.get(i).get("id").equals(me)) {
                user.put("rank", i + 1);
                user.put("wins", rows.get(i).get("wins"));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("leaderboard", rows);
        body.put("user", user);
        return new Gson().toJson(body);
    }

    /**
     * queryOnly answers whether the user has data. A first upload is stored as it comes; later ones
     * carry pending events, so games, wins and magic add up, paying status and install age only
     * rise, the first install version only falls and the AI level is replaced.
     */
    private static String mobileSync(Map<String, String> form) {
        JsonObject sent = JsonParser.parseString(form.get("data")).getAsJsonObject();
        String key = userKey(form.get("fbID"), str(sent, "device_id"));
        JsonObject stored = syncData.get(key);
        if ("true".equals(form.get("queryOnly"))) {
            return "{\"data\":{\"has_data\":" + (stored != null) + "}}";
        }
        if (stored == null) {
            syncData.put(key, stored = sent);
        } else {
            for (String k : new String[]{"magic_free", "magic_purchased", "games_played", "tourney_wins"}) {
                stored.addProperty(k, num(stored, k) + num(sent, k));
            }
            stored.addProperty("paying_status", Math.max(num(stored, "paying_status"), num(sent, "paying_status")));
            stored.addProperty("time_since_install", Math.max(num(stored, "time_since_install"), num(sent, "time_since_install")));
            stored.addProperty("first_install_version", Math.min(num(stored, "first_install_version"), num(sent, "first_install_version")));
            stored.addProperty("ai_level", num(sent, "ai_level"));
        }
        JsonObject device = new JsonObject(), global = new JsonObject(), data = new JsonObject(), body = new JsonObject();
        for (String k : new String[]{"magic_free", "magic_purchased", "time_since_install"}) {
            device.addProperty(k, num(stored, k));
        }
        for (String k : new String[]{"paying_status", "first_install_version", "games_played", "tourney_wins", "ai_level"}) {
            global.addProperty(k, num(stored, k));
        }
        data.add("device", device);
        data.add("global", global);
        JsonObject own = data();
        data.addProperty("magic_down_enabled", own.has("magic_down_enabled") && own.get("magic_down_enabled").getAsBoolean());
        body.add("data", data);
        return body.toString();
    }

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(cdnRoot, path).getCanonicalFile();
        if (!file.getPath().startsWith(cdnRoot.getCanonicalPath()) || !file.isFile()) {
            reply(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html"
                : name.endsWith(".png") ? "image/png" : "text/plain";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A form-urlencoded body, or a JSON object body taken field by field. */
    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!body.trim().startsWith("{")) {
            return parseForm(body);
        }
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return form;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    /** The Facebook id when there is one, else the fallback (session or device id). */
    private static String userKey(String fbId, String fallback) {
        return fbId == null || fbId.isEmpty() || "0".equals(fbId) ? String.valueOf(fallback) : fbId;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static long num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }
}
