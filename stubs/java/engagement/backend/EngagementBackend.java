/*
 * Stand-in for the engagement backend that the SDK talks to, which cannot be had here: a small
 * HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 with its data in stubs/backend (the apps
 * it accepts, activities, reward programs, journeys, rules, aggregate definitions, the engine
 * script, and the files activities name). It keeps each user's state in memory (events, profile,
 * opt state, push details, card counts, reward balances and history, earned badges) and computes
 * every answer from its data and that state.
 *
 * Run: mvn -B -q compile exec:java            (port 8091, data stubs/backend)
 */
package engagement.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class EngagementBackend {

    private final File dataDir;
    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();

    /** An answer: HTTP status and body. */
    static final class Answer {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8), "application/json");
        }

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private EngagementBackend(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v1/", this::handle);
    }

    public static EngagementBackend start(int port, File dataDir) throws IOException {
        EngagementBackend backend = new EngagementBackend(port, dataDir);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend");
        start(port, data);
        System.out.println("Engagement backend stand-in on http://127.0.0.1:" + port + " with data " + data.getAbsolutePath());
    }

    /** The state kept for a user id, or null. */
    public synchronized User user(String userId) {
        return users.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String userId = exchange.getRequestHeaders().getFirst("userId");
            synchronized (this) {
                answer = route(method, path, query, body.isEmpty() ? new JSONObject() : new JSONObject(body), userId);
            }
        } catch (JSONException e) {
            answer = new Answer(400, "Invalid JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            answer = new Answer(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(String method, String path, Map<String, String> query, JSONObject body, String userId)
            throws IOException, JSONException {
        if (method.equals("POST") && path.equals("/v1/auth")) {
            return authenticate(body);
        }
        if (method.equals("GET") && path.startsWith("/v1/files/")) {
            File file = new File(new File(dataDir, "files"), path.substring("/v1/files/".length()));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(dataDir, "files").getCanonicalPath())) {
                return new Answer(404, "No file " + file.getName());
            }
            return new Answer(200, Files.readAllBytes(file.toPath()), file.getName().endsWith(".html") ? "text/html" : "application/octet-stream");
        }
        User user = users.get(userId);
        if (user == null) {
            return new Answer(401, "Unknown user, authenticate first");
        }
        if (method.equals("POST") && path.equals("/v1/events")) {
            return user.takeEvents(body.optJSONArray("events"));
        }
        if (method.equals("POST") && path.equals("/v1/user")) {
            return user.update(body);
        }
        if (method.equals("POST") && path.equals("/v1/userstate")) {
            user.optOut = body.optBoolean("optOut");
            return new Answer(200, new JSONObject().put("optOut", user.optOut).toString());
        }
        if (method.equals("GET") && path.equals("/v1/activities")) {
            return new Answer(200, user.inbox(new JSONArray(text("activities.json"))).toString());
        }
        if (method.equals("POST") && path.equals("/v1/push")) {
            user.pushDetails.add(body);
            return new Answer(200, new JSONObject().put("stored", user.pushDetails.size()).toString());
        }
        if (path.startsWith("/v1/rewards")) {
            return rewards(method, path, query, body, user);
        }
        if (method.equals("GET") && path.equals("/v1/activity")) {
            JSONObject activity = findActivity(query);
            return activity == null ? new Answer(404, "No activity for " + query) : new Answer(200, activity.toString());
        }
        if (method.equals("GET") && path.equals("/v1/sectors")) {
            JSONObject activity = findActivity(query);
            if (activity == null) {
                return new Answer(404, "No activity for " + query);
            }
            JSONArray sectors = user.sectorsLeft(activity.getJSONObject("data"));
            return new Answer(200, new JSONObject().put("data", new JSONObject().put("sectors", sectors)).toString());
        }
        if (method.equals("POST") && path.equals("/v1/response")) {
            Map<String, String> byId = new HashMap<>();
            byId.put("id", body.optString("activityId"));
            JSONObject activity = findActivity(byId);
            return activity == null ? new Answer(404, "No activity " + body.optString("activityId"))
                    : user.takeResponse(activity.getJSONObject("data"), body);
        }
        return new Answer(404, "No endpoint " + method + " " + path);
    }

    /**
     * Accepts an app listed in apps.json with its owner; a known user id of that app is kept,
     * otherwise a new one is handed out.
     */
    private Answer authenticate(JSONObject body) throws IOException, JSONException {
        String appId = body.optString("appId");
        String ownerId = body.optString("ownerId");
        JSONArray apps = new JSONArray(text("apps.json"));
        boolean known = false;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            known |= app.optString("appId").equals(appId) && app.optString("ownerId").equals(ownerId);
        }
        if (!known) {
            return new Answer(401, "Unknown appId/ownerId: " + appId + "/" + ownerId);
        }
        User user = users.get(body.optString("userId"));
        if (user == null || !user.appId.equals(appId)) {
            user = new User("u" + (users.size() + 1), appId, body.optString("deviceId"));
            users.put(user.id, user);
        }
        String sessionId = body.optString("sessionId");
        if (sessionId.isEmpty() || !sessionId.equals(user.sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        user.sessionId = sessionId;
        user.sessions++;
        JSONObject answer = new JSONObject()
                .put("userId", user.id)
                .put("sessionId", sessionId)
                .put("engine", text("engine.js"))
                .put("rules", text("rules.json"))
                .put("aggregates", text("aggregates.json"))
                .put("journeys", new JSONArray(text("journeys.json")));
        return new Answer(200, answer.toString());
    }

    /**
     * Reward programs: GET /v1/rewards (each program with the user's balance),
     * GET /v1/rewards/<program> (its rules), GET /v1/rewards/<program>/history?page=N (three
     * entries a page, newest first), POST /v1/rewards/<program>/redeem ({"composite": points to
     * redeem, "point": hours the redemption stays valid, "extraData": what for}).
     */
    private Answer rewards(String method, String path, Map<String, String> query, JSONObject body, User user)
            throws IOException, JSONException {
        JSONArray programs = new JSONArray(text("rewards.json"));
        if (path.equals("/v1/rewards")) {
            JSONArray status = new JSONArray();
            for (int i = 0; i < programs.length(); i++) {
                JSONObject program = programs.getJSONObject(i);
                status.put(new JSONObject().put("programId", program.getString("programId")).put("name", program.optString("name"))
                        .put("balance", user.balance(program)));
            }
            return new Answer(200, new JSONObject().put("programs", status).toString());
        }
        String[] parts = path.split("/");
        JSONObject program = null;
        for (int i = 0; i < programs.length(); i++) {
            if (parts.length > 3 && programs.getJSONObject(i).getString("programId").equals(parts[3])) {
                program = programs.getJSONObject(i);
            }
        }
        if (program == null) {
            return new Answer(404, "No reward program " + (parts.length > 3 ? parts[3] : ""));
        }
        if (parts.length == 4 && method.equals("GET")) {
            return new Answer(200, new JSONObject().put("programId", parts[3]).put("name", program.optString("name"))
                    .put("rules", program.getJSONArray("rules")).toString());
        }
        if (parts.length == 5 && parts[4].equals("history") && method.equals("GET")) {
            return new Answer(200, user.history(program, Integer.parseInt(query.getOrDefault("page", "1")), 3).toString());
        }
        if (parts.length == 5 && parts[4].equals("redeem") && method.equals("POST")) {
            return user.redeem(program, body);
        }
        return new Answer(404, "No endpoint " + method + " " + path);
    }

    /**
     * By "id" (the activity id, or the id joined with the campaign id), or the first of the
     * "type" (0 for any) whose tags hold "tag" (an empty tag matches any).
     */
    JSONObject findActivity(Map<String, String> query) throws IOException, JSONException {
        JSONArray activities = new JSONArray(text("activities.json"));
        for (int i = 0; i < activities.length(); i++) {
            JSONObject activity = activities.getJSONObject(i);
            JSONObject data = activity.getJSONObject("data");
            if (query.containsKey("id")) {
                String id = query.get("id");
                if (id.equals(data.optString("id")) || id.equals(data.optString("id") + data.optString("campaignId"))) {
                    return activity;
                }
                continue;
            }
            int type = Integer.parseInt(query.getOrDefault("type", "0"));
            String tag = query.getOrDefault("tag", "");
            boolean typeMatches = type == 0 || type == activity.getInt("activityType");
            boolean tagMatches = tag.isEmpty() || data.optJSONArray("tag") != null && data.getJSONArray("tag").toString().contains("\"" + tag + "\"");
            if (typeMatches && tagMatches) {
                return activity;
            }
        }
        return null;
    }

    String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
