// Stands in for the app's back-end (the maker's POS services, order handler and cashless servers),
// which cannot be had: one HTTP server per port on 127.0.0.1 (POS 8947, order handler 8948,
// cashless 8949), state loaded from seed.json beside this file, every answer computed from that
// state and the request. Also serves the help webhook and the support document on the POS port.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.keyczar.Crypter;
import org.keyczar.KeyczarFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tests: {@code new StandInServer().start()} from the project root (or {@code StandInServer(root)}),
 * read the recorded state through the accessors, flip the switches, {@code stop()} at the end.
 * Keys starting with "_" in the state are server-only and never sent to the app.
 */
public class StandInServer {

    public enum Server {
        POS(8947, "api_authentication"),
        ORDER_HANDLER(8948, "order_server_authentication"),
        CASHLESS(8949, "api_cashless_authentication");

        public final int port;
        final String authName;

        Server(int port, String authName) {
            this.port = port;
            this.authName = authName;
        }
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final Server server;
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(Server server, String method, String path, boolean open, Handler handler) {
            this.server = server;
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: method, path groups, decoded query parameters, headers and the parsed body. */
    static final class Req {
        Server server;
        String method;
        String path;
        Matcher m;
        Map<String, String> query;
        Headers headers;
        String raw;
        JsonElement body;

        /** A path part, percent-decoded (the match runs on the raw path). */
        String p(int group) {
            return URLDecoder.decode(m.group(group).replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        long pl(int group) {
            return Long.parseLong(m.group(group));
        }

        String q(String name) {
            return query.get(name);
        }

        long ql(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? 0 : Long.parseLong(v);
        }

        /** The body as an object; the "" body some calls send counts as none. */
        JsonObject obj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Path root;
    final JsonObject state;
    private final Map<String, String> auth = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final Map<Server, HttpServer> running = new EnumMap<>(Server.class);
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private Crypter crypter;
    /** Cognito and S3 on 443 (HTTPS), for the app's update download. */
    public final StorageRoutes storage = new StorageRoutes(this);
    private long nextId = 100000;

    // Recorded traffic (read by tests through the accessors below).
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> openOrders = new LinkedHashMap<>();
    final Map<Long, JsonObject> tabs = new LinkedHashMap<>();
    final List<JsonObject> voids = new ArrayList<>();
    final List<JsonObject> emails = new ArrayList<>();
    final List<JsonObject> statusReports = new ArrayList<>();
    final List<JsonObject> logs = new ArrayList<>();
    final List<JsonObject> helpRequests = new ArrayList<>();
    final List<String> webhookMessages = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();

    // Switches for tests.
    volatile boolean finalizeRefused;
    volatile int apkVersion;
    volatile String apkFileName;
    volatile int minApkVersion;
    volatile String walkerFirmwareVersion;
    volatile String walkerConfigVersion;
    volatile int logBatchLimit = Integer.MAX_VALUE;

    /** Uses the working directory as the project root (Maven runs tests from /work/main). */
    public StandInServer() throws IOException {
        this(Paths.get(System.getProperty("standin.root", ".")));
    }

    public StandInServer(Path projectRoot) throws IOException {
        root = projectRoot;
        state = JsonParser.parseString(Files.readString(root.resolve("stubs/server/standin/seed.json"))).getAsJsonObject();
        JsonObject apk = state.getAsJsonObject("apk");
        apkVersion = apk.get("apkVersion").getAsInt();
        apkFileName = apk.get("apkFileName").getAsString();
        minApkVersion = apk.get("minApkVersion").getAsInt();
        JsonObject walker = state.getAsJsonObject("walker");
        walkerFirmwareVersion = str(walker, "firmwareVersion");
        walkerConfigVersion = str(walker, "configVersion");
        readAuthStrings();
        new PosRoutes(this);
        new OrderRoutes(this);
        new TabRoutes(this);
        new CashlessRoutes(this);
    }

    private void readAuthStrings() throws IOException {
        String xml = Files.readString(root.resolve("src/main/res/values/strings.xml"));
        for (Server s : Server.values()) {
            Matcher m = Pattern.compile("<string name=\"" + s.authName + "\"[^>]*>([^<]*)</string>").matcher(xml);
            if (!m.find()) {
                throw new IllegalStateException("strings.xml has no " + s.authName);
            }
            auth.put(s.authName, m.group(1).replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("\\'", "'").replace("\\\"", "\"").trim());
        }
    }

    void route(Server server, String method, String path, Handler handler) {
        routes.add(new Route(server, method, path, false, handler));
    }

    void openRoute(Server server, String method, String path, Handler handler) {
        routes.add(new Route(server, method, path, true, handler));
    }

    // ---------------------------------------------------------------- lifecycle

    public void start() throws IOException {
        for (Server s : Server.values()) {
            start(s);
        }
        storage.start();
    }

    public void stop() {
        for (Server s : Server.values()) {
            stop(s);
        }
        storage.stop();
    }

    /** Starts one of the three servers (heartbeat turns green for it). */
    public synchronized void start(Server s) throws IOException {
        if (running.containsKey(s)) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", s.port), 50);
        http.createContext("/", exchange -> serve(s, exchange));
        http.setExecutor(executor);
        http.start();
        running.put(s, http);
    }

    /** Stops one of the three servers: its port refuses connections (heartbeat turns red). */
    public synchronized void stop(Server s) {
        HttpServer http = running.remove(s);
        if (http != null) {
            http.stop(0);
        }
    }

    public synchronized boolean isRunning(Server s) {
        return running.containsKey(s);
    }

    /** The start command: runs all three servers until the process is killed. Optional arg: project root. */
    public static void main(String[] args) throws Exception {
        StandInServer server = args.length > 0 ? new StandInServer(Paths.get(args[0])) : new StandInServer();
        server.start();
        System.out.println("Stand-in server on 127.0.0.1: POS 8947, order handler 8948, cashless 8949");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Server s, HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        try {
            String raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (path.equals("/management/health")) {
                reply = new Reply(200, "application/json; charset=utf-8", "{\"status\":\"UP\"}");
            } else {
                reply = dispatch(s, method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), raw);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, "ERROR", "Stand-in server failure: " + e, null);
        }
        synchronized (this) {
            requestLog.add(s + " " + method + " " + ex.getRequestURI() + " -> " + reply.status);
            System.out.println("stand-in server: " + s + " " + method + " " + path + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Server s, String method, String path, String rawQuery, Headers headers, String raw) throws Exception {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.server != s || !route.method.equals(method) || !m.matches()) {
                continue;
            }
            if (!route.open && !auth.get(s.authName).equals(headers.getFirst("Authorization"))) {
                return envelope(401, "ERROR", "Unauthorized", null);
            }
            Req req = new Req();
            req.server = s;
            req.method = method;
            req.path = path;
            req.m = m;
            req.query = parseQuery(rawQuery);
            req.headers = headers;
            req.raw = raw;
            req.body = raw.isBlank() ? null : JsonParser.parseString(raw);
            synchronized (this) {
                return route.handler.handle(req);
            }
        }
        return envelope(404, "NOT_FOUND", "No endpoint " + method + " " + path, null);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // ---------------------------------------------------------------- envelope (FCSResponse)

    Reply ok(JsonElement content) {
        return envelope(200, "OK", "", content);
    }

    /** A business refusal: HTTP 200 with code ERROR or NOT_FOUND and a message. */
    Reply fail(String code, String message) {
        return envelope(200, code, message, null);
    }

    /** A validation rejection: HTTP 400, which the upload queues treat as permanent. */
    Reply reject(String message) {
        return envelope(400, "ERROR", message, null);
    }

    Reply envelope(int status, String code, String message, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        o.add("content", content == null ? JsonNull.INSTANCE : wire(content));
        o.addProperty("apkFileName", apkFileName);
        o.addProperty("apkVersion", apkVersion);
        o.addProperty("minApkFileName", apkFileName);
        o.addProperty("minApkVersion", minApkVersion);
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o));
    }

    /** A deep copy without the server-only keys (those starting with "_"). */
    static JsonElement wire(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    out.add(entry.getKey(), wire(entry.getValue()));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(wire(item));
            }
            return out;
        }
        return e;
    }

    // ---------------------------------------------------------------- keys and ids

    synchronized String decrypt(String ciphertext) throws Exception {
        return crypter().decrypt(ciphertext);
    }

    synchronized String encrypt(String plaintext) throws Exception {
        return crypter().encrypt(plaintext);
    }

    private Crypter crypter() throws Exception {
        if (crypter == null) {
            crypter = new Crypter(new KeyczarFileReader(root.resolve("src/main/assets/keys").toString()));
        }
        return crypter;
    }

    synchronized long newId() {
        return ++nextId;
    }

    // ---------------------------------------------------------------- JSON helpers

    JsonArray list(String name) {
        return state.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray items, String key, long value) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsLong() == value) {
                return o;
            }
        }
        return null;
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static long lng(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static BigDecimal dec(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static boolean contains(JsonArray items, long value) {
        return items.contains(new JsonPrimitive(value));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<JsonObject> copies(Iterable<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ---------------------------------------------------------------- accessors for tests

    /** Every order received (O2, finalize, cloud-tab payment): {orderId, status, order, results, ...}. */
    public synchronized List<JsonObject> orders() {
        return copies(orders.values());
    }

    public synchronized JsonObject order(String orderId) {
        JsonObject o = orders.get(orderId);
        return o == null ? null : o.deepCopy();
    }

    public synchronized List<JsonObject> openOrders() {
        return copies(openOrders.values());
    }

    public synchronized List<JsonObject> tablets() {
        return copies(asObjects(list("tablets")));
    }

    public synchronized List<JsonObject> voids() {
        return copies(voids);
    }

    public synchronized List<JsonObject> emails() {
        return copies(emails);
    }

    public synchronized List<JsonObject> statusReports() {
        return copies(statusReports);
    }

    /** Uploaded log rows. */
    public synchronized List<JsonObject> logs() {
        return copies(logs);
    }

    public synchronized List<JsonObject> helpRequests() {
        return copies(helpRequests);
    }

    /** The "text" of every message posted to the help webhook. */
    public synchronized List<String> webhookMessages() {
        return new ArrayList<>(webhookMessages);
    }

    public synchronized List<JsonObject> tabs() {
        return copies(tabs.values());
    }

    public synchronized List<JsonObject> stations() {
        return copies(asObjects(list("exoStations")));
    }

    public synchronized List<JsonObject> users() {
        return copies(asObjects(list("users")));
    }

    /** The wristband (server shape, plain PIN, balances, logs) with this UID, or null. */
    public synchronized JsonObject wristband(String uid) {
        JsonObject tag = find(list("cashlessTags"), "uid", uid);
        return tag == null ? null : tag.deepCopy();
    }

    /** "SERVER METHOD URI -> status" for every request answered. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    private static List<JsonObject> asObjects(JsonArray items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    // ---------------------------------------------------------------- switches for tests

    /** While set, every finalize (O3) answers each payment with ERROR (the app marks it FINALIZE_REFUSED). */
    public void setFinalizeRefused(boolean refused) {
        finalizeRefused = refused;
    }

    /** The version that the app status check and every envelope announce; above 542 the app offers an update. */
    public void setApkVersion(int version, String fileName) {
        apkVersion = version;
        apkFileName = fileName;
    }

    /** Above 542 the app blocks login and start-up with the update-required dialog. */
    public void setMinApkVersion(int version) {
        minApkVersion = version;
    }

    /** Reader firmware / config versions announced in the status report answer (null = none). */
    public void setWalkerVersions(String firmwareVersion, String configVersion) {
        walkerFirmwareVersion = firmwareVersion;
        walkerConfigVersion = configVersion;
    }

    /** Log uploads of more rows than this are refused (code ERROR); 0 refuses every log. */
    public void setLogBatchLimit(int limit) {
        logBatchLimit = limit;
    }

    /** Takes a product off a menu, as the back office does: orders still holding it are then rejected. */
    public synchronized void removeProduct(long menuId, long productId) {
        JsonArray products = arr(find(list("menus"), "id", menuId), "products");
        products.remove(find(products, "id", productId));
    }

    /** Raises the menu's update checkpoint at a location; the next status report makes the app re-sync. */
    public synchronized void bumpMenuCheckpoint(long menuId, long locationId, boolean force) {
        for (JsonElement e : list("menuLocationOptions")) {
            JsonObject mlo = e.getAsJsonObject();
            if (lng(mlo, "menuId") == menuId && lng(mlo, "locationId") == locationId) {
                JsonObject tenders = mlo.getAsJsonObject("tenderTypes");
                tenders.addProperty("updateCheckpoint", lng(tenders, "updateCheckpoint") + 1);
                mlo.addProperty("_forceUpdate", force);
            }
        }
    }

    /** Turns card payments (chip and swipe) of the menu at a location on or off; the next menu sync brings it. */
    public synchronized void setCreditEnabled(long menuId, long locationId, boolean enabled) {
        for (JsonElement e : list("menuLocationOptions")) {
            JsonObject mlo = e.getAsJsonObject();
            if (lng(mlo, "menuId") == menuId && lng(mlo, "locationId") == locationId) {
                JsonObject credit = mlo.getAsJsonObject("tenderTypes").getAsJsonObject("credit");
                credit.getAsJsonObject("chip").addProperty("enabled", enabled);
                credit.getAsJsonObject("swipe").addProperty("enabled", enabled);
            }
        }
    }

    public synchronized void setLocationGroupActive(long locationGroupId, boolean active) {
        find(list("locationGroups"), "id", locationGroupId).addProperty("active", active);
    }

    /** Deletes a clerk: the next user sync lists the id under deletedUsers. */
    public synchronized void removeUser(String username) {
        JsonObject user = find(list("users"), "username", username);
        list("users").remove(user);
        JsonObject deleted = new JsonObject();
        deleted.addProperty("id", lng(user, "id"));
        deleted.add("_locationIds", arr(user, "_locationIds"));
        deleted.addProperty("_changed", System.currentTimeMillis());
        list("deletedUsers").add(deleted);
    }

    /** Voids an open (split) order as the server's automatic expiry does; finalize then answers NOT_FOUND. */
    public synchronized void expireOpenOrder(String orderId) {
        OrderRoutes.voidOpenOrder(this, openOrders.get(orderId));
    }
}
