/*
 * Stand-in for the ad network's server, used by tests and examples. It is not part of the SDK.
 *
 * A small HTTP server on 127.0.0.1 that answers the endpoints the SDK calls under the root /v2,
 * computed from each request and the test ads in a data file (system property adserver.data,
 * default stubs/adserver/ads.json). Every request is recorded so tests can read what the SDK sent.
 * Point the SDK at it with the system property tapsell.server.root = getRootUrl().
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServer {
    public static final String ROOT = "/v2";

    /** One request as the server saw it. path is the part below the root, e.g. "/suggestions/". */
    public static final class Recorded {
        public final String method, path, query, body;
        public final boolean validToken;
        public final int status;

        Recorded(String method, String path, String query, String body, boolean validToken, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.validToken = validToken;
            this.status = status;
        }

        /** The body as a JSON object, or null when it is none. */
        public JsonObject json() {
            return parseObject(body);
        }

        @Override
        public String toString() {
            return "[adserver] " + method + " " + path + (query == null ? "" : "?" + query)
                    + " token=" + (validToken ? "valid" : "none") + " -> " + status
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The suggestion ids this server issued from rewarded ads of the data file. */
    private final Set<String> rewardedIds = ConcurrentHashMap.newKeySet();
    private final List<Recorded> log = new CopyOnWriteArrayList<>();
    private volatile boolean printLog;
    private HttpServer server;
    private ExecutorService executor;

    /** Reads the data file named by the system property adserver.data. */
    public AdServer() {
        String file = System.getProperty("adserver.data", "stubs/adserver/ads.json");
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read ad data " + file, e);
        }
    }

    /** Starts on a free port. */
    public AdServer start() throws IOException {
        return start(0);
    }

    public AdServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:PORT/v2 */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + ROOT;
    }

    /** When on, each request is printed to stdout as one line. */
    public AdServer setPrintLog(boolean on) {
        printLog = on;
        return this;
    }

    /** Every request so far, oldest first. */
    public List<Recorded> requests() {
        return new ArrayList<>(log);
    }

    /** The requests whose path (below the root) starts with pathPrefix, e.g. "/suggestions/". */
    public List<Recorded> requests(String pathPrefix) {
        List<Recorded> found = new ArrayList<>();
        for (Recorded r : log)
            if (r.path.startsWith(pathPrefix))
                found.add(r);
        return found;
    }

    public void clearRequests() {
        log.clear();
    }

    /** Makes every issued token invalid, so the next request gets 401. */
    public void forgetTokens() {
        tokens.clear();
    }

    /**
     * The entries of the data file for one endpoint kind ("direct", "banner", "nativeBanner",
     * "nativeVideo") and zone, with {root} replaced by this server's root URL. None for an unknown
     * kind or zone.
     */
    public List<JsonObject> ads(String kind, String zoneId) {
        JsonObject byZone = data.getAsJsonObject(kind);
        JsonElement entries = byZone == null ? null : byZone.get(zoneId);
        if (entries == null || !entries.isJsonArray())
            return Collections.emptyList();
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : entries.getAsJsonArray())
            ads.add(JsonParser.parseString(e.toString().replace("{root}", getRootUrl())).getAsJsonObject());
        return ads;
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(JsonObject o) {
            return new Answer(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(int status, String s) {
            return new Answer(status, "text/plain", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String fullPath = ex.getRequestURI().getPath();
        boolean underRoot = fullPath.startsWith(ROOT + "/");
        String path = underRoot ? fullPath.substring(ROOT.length()) : fullPath;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("authorization");
        boolean validToken = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7)
                && tokens.contains(auth.substring(7).trim());

        Answer a = underRoot ? answer(path, body, validToken) : Answer.text(404, "not found");

        // Recorded before the answer goes out, so a test woken by the SDK's callback sees it.
        Recorded r = new Recorded(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body, validToken, a.status);
        log.add(r);
        if (printLog)
            System.out.println(r);

        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private Answer answer(String path, String body, boolean validToken) {
        if (path.equals("/token/")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            return Answer.json(o);
        }
        boolean exempt = path.startsWith("/videos/") || path.startsWith("/trackers/")
                || path.equals("/common/send-crash") || path.equals("/suggestions/validate-suggestion");
        if (!exempt && !validToken)
            return new Answer(401, "text/plain", new byte[0]);

        if (path.equals("/native/banner"))
            return zoneSuggestions("nativeBanner", body);
        if (path.equals("/native/video"))
            return zoneSuggestions("nativeVideo", body);
        if (path.equals("/suggestions/"))
            return directSuggestions(body);
        if (path.equals("/banners"))
            return zoneSuggestions("banner", body);
        if (path.startsWith("/trackers/") && path.endsWith(".png"))
            return new Answer(200, "image/png", picture(path));
        if (path.matches("/suggestions/[^/]+/status/") || path.equals("/suggestions/tracker/done/")
                || path.startsWith("/trackers/") || path.equals("/common/send-crash"))
            return Answer.text(200, "ok");
        if (path.startsWith("/suggestions/get-reward")) {
            // The reward of the suggestion named in the request: only one issued from a rewarded ad.
            JsonObject req = parseObject(body);
            JsonElement id = req == null ? null : req.get("suggestionId");
            JsonObject o = new JsonObject();
            o.add("suggestionId", id);
            o.addProperty("rewarded", id != null && id.isJsonPrimitive() && rewardedIds.contains(id.getAsString()));
            return Answer.json(o);
        }
        if (path.equals("/strategies/caching")) {
            JsonObject o = new JsonObject();
            o.addProperty("validityInMillis", 86400000L);
            o.addProperty("sendRequest", true);
            return Answer.json(o);
        }
        if (path.startsWith("/videos/") && path.length() > "/videos/".length())
            return new Answer(200, "video/mp4", video(path.substring("/videos/".length())));
        return Answer.text(404, "not found");
    }

    /**
     * POST /suggestions/: the zone picks the ads (no zone: the "default" ones); the cache type
     * asked for is echoed (1 if none).
     */
    private Answer directSuggestions(String body) {
        JsonObject req = parseObject(body);
        JsonElement zone = req == null ? null : req.get("zoneId");
        JsonElement cacheType = req == null ? null : req.get("clientRequestedCacheType");
        JsonObject o = suggestions("direct", zone == null || zone.isJsonNull() ? "default" : zone.getAsString());
        o.addProperty("serverSuggestedCacheType",
                cacheType == null || cacheType.isJsonNull() ? 1 : cacheType.getAsNumber().intValue());
        return Answer.json(o);
    }

    private static JsonObject parseObject(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A 16x8 PNG of one colour that depends only on the path. */
    private static byte[] picture(String path) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, path.hashCode() & 0xffffff);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A few KB of bytes that depend only on the file name. */
    private static byte[] video(String name) {
        byte[] bytes = new byte[4096];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /** POST of a zone's suggestions of one kind; an unknown or missing zone gets none. */
    private Answer zoneSuggestions(String kind, String body) {
        JsonObject req = parseObject(body);
        JsonElement zone = req == null ? null : req.get("zoneId");
        return Answer.json(suggestions(kind, zone == null || zone.isJsonNull() ? null : zone.getAsString()));
    }

    /** {"suggestions": each entry of the data file for the zone, with fresh ids}. */
    private JsonObject suggestions(String kind, String zoneId) {
        JsonArray suggestions = new JsonArray();
        if (zoneId != null) {
            for (JsonObject ad : ads(kind, zoneId)) {
                JsonObject s = new JsonObject();
                String id = UUID.randomUUID().toString();
                s.addProperty("suggestionId", id);
                JsonElement creative = ad.get("creative");
                JsonElement rewarded = creative != null && creative.isJsonObject() ? creative.getAsJsonObject().get("rewarded") : null;
                if (rewarded != null && rewarded.isJsonPrimitive() && rewarded.getAsBoolean())
                    rewardedIds.add(id);
                s.addProperty("callToActionId", UUID.randomUUID().toString());
                for (String key : ad.keySet())
                    s.add(key, ad.get(key));
                suggestions.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.add("suggestions", suggestions);
        return o;
    }

    /** Starts the server alone: java adserver.AdServer [port]. */
    public static void main(String[] args) throws Exception {
        AdServer s = new AdServer().setPrintLog(true).start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getRootUrl());
        Thread.currentThread().join();
    }
}
