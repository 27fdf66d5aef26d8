/*
 * Stand-in for the merchant server that the app calls through com.yz.jdd.network.ApiService.
 * Plain com.sun.net.httpserver + Gson on 127.0.0.1, state in memory, seeded from
 * stubs/server/seed.json (one merchant account, its shops, devices, QR codes, app version, menu).
 * Every endpoint answers a Response_Base JSON {code, msg, success, resultObject} computed from the
 * state and the request. Logins hand out a session; any other path needs a known `sessionId`
 * header, else code "302"; a path it does not serve answers HTTP 404. Every request is recorded
 * for tests (requests(), last(path)).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One request as the server received it; header names are matched without case. */
    public static class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Recorded(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body as a JSON object (empty when the body is not one). */
        public JsonObject json() {
            if (body == null || !body.trim().startsWith("{")) {
                return new JsonObject();
            }
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** A logged-in client: the account is null for a device that nobody has logged in on. */
    static class Session {
        final String id = newId();
        final String rc = newId();
        final JsonObject account;
        final JsonObject device;

        Session(JsonObject account, JsonObject device) {
            this.account = account;
            this.device = device;
        }
    }

    /** Thrown by a handler for an answer with success false (and a resultObject when one is given). */
    static class Fail extends RuntimeException {
        final String code;
        final Object result;

        Fail(String code, String msg) {
            this(code, msg, null);
        }

        Fail(String code, String msg, Object result) {
            super(msg);
            this.code = code;
            this.result = result;
        }
    }

    /** A successful answer with its own message instead of "成功". */
    static class Answer {
        final String msg;
        final Object result;

        Answer(String msg, Object result) {
            this.msg = msg;
            this.result = result;
        }
    }

    /** Computes the resultObject of one path; the session is null only on the open paths. */
    interface Handler {
        Object handle(Recorded request, Session session);
    }

    private final Gson gson = new Gson();
    final JsonObject data;
    final Map<String, Handler> handlers = new HashMap<>();
    final Set<String> open = new HashSet<>(Arrays.asList("app/device/login.do", "app/user/login.do"));
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new ArrayList<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private HttpServer http;

    StubServer(JsonObject data) {
        this.data = data;
        handlers.put("app/device/login.do", this::deviceLogin);
        handlers.put("app/user/login.do", this::userLogin);
        handlers.put("app/device/update.do", (request, session) -> {
            if (session.device != null) {
                session.device.addProperty("getuiPushId", str(request.json(), "getuiPushId"));
            }
            return null;
        });
        Home.register(this);
        Launch.register(this);
        Web.register(this);
        Account.register(this);
        Settings.register(this);
        Upgrade.register(this);
        Orders.register(this);
        Pay.register(this);
        Photos.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(loadSeed());
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests received so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The latest request to the path (as in ApiService, without a leading slash), or null. */
    public Recorded last(String path) {
        List<Recorded> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Records a payment as the stand-in takes it (state key "payments", created when absent). */
    public synchronized void addPayment(JsonObject payment) {
        Orders.payments(this).add(payment);
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private Object deviceLogin(Recorded request, Session old) {
        JsonObject body = request.json();
        String guid = str(body, "guid");
        String imei = str(body, "imei");
        JsonObject device = null;
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (!guid.isEmpty() && guid.equals(str(d, "guid")) || !imei.isEmpty() && imei.equals(str(d, "imei"))) {
                device = d;
            }
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("guid", guid.isEmpty() ? newId() : guid);
            device.addProperty("imei", imei);
            data.getAsJsonArray("devices").add(device);
        }
        device.addProperty("getuiPushId", str(body, "getuiPushId"));
        // A device belongs to the account once it has a shop: from the seed, or by a password login on it.
        Session session = newSession(device.has("shopId") ? data.getAsJsonObject("account") : null, device);
        JsonObject result = new JsonObject();
        result.addProperty("autoLogin", String.valueOf(session.account != null));
        result.addProperty("guid", str(device, "guid"));
        result.addProperty("sessionId", session.id);
        if (session.account != null) {
            result.add("user", user(session, str(device, "shopId")));
            result.add("menuInfo", data.get("menuInfo"));
            if (device.has("machineToolType")) {
                result.addProperty("machineToolType", device.get("machineToolType").getAsString());
            }
        }
        JsonObject newest = data.getAsJsonObject("appVersion");
        if (compareVersions(str(newest, "version"), str(body, "appVersion")) > 0) {
            JsonObject appVersion = newest.deepCopy();
            appVersion.addProperty("address", url() + str(newest, "address"));
            result.add("appVersion", appVersion);
        }
        JsonObject known = body.has("h5Module") && body.get("h5Module").isJsonObject() ? body.getAsJsonObject("h5Module") : new JsonObject();
        JsonArray h5 = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("h5Modules")) {
            JsonObject m = e.getAsJsonObject();
            if (compareVersions(str(m, "version"), str(known, str(m, "name"))) > 0) {
                h5.add(m);
            }
        }
        result.add("h5Module", h5);
        return result;
    }

    private Object userLogin(Recorded request, Session old) {
        JsonObject body = request.json();
        JsonObject account = data.getAsJsonObject("account");
        String name = str(body, "account").isEmpty() ? str(body, "mobile") : str(body, "account");
        boolean known = name.equals(str(account, "loginName")) || name.equals(str(account, "mobile"));
        if (name.isEmpty() || !known || !str(body, "password").equals(str(account, "password"))) {
            throw new Fail("0", "用户名或密码错误");
        }
        JsonObject device = old == null ? null : old.device;
        if (old != null) {
            sessions.remove(old.id);
            if (device != null && !device.has("shopId")) {
                device.addProperty("shopId", str(account, "shopId"));
            }
        }
        Session session = newSession(account, device);
        return user(session, device != null ? str(device, "shopId") : str(account, "shopId"));
    }

    /** The Response_UserLogin of a session, working in the given shop. */
    JsonObject user(Session session, String shopId) {
        JsonObject u = new JsonObject();
        for (String key : new String[]{"userId", "userName", "mobile", "roleName", "supplierCode", "routerCode"}) {
            u.addProperty(key, str(session.account, key));
        }
        u.addProperty("sessionId", session.id);
        u.addProperty("rc", session.rc);
        JsonObject shop = shop(shopId);
        u.addProperty("shopId", str(shop, "shopId"));
        u.addProperty("shopName", str(shop, "shopName"));
        u.addProperty("regionId", str(shop, "regionId"));
        u.addProperty("regionName", str(shop, "city"));
        u.add("shopList", data.get("shops"));
        u.add("menuInfo", data.get("menuInfo"));
        return u;
    }

    JsonObject shop(String shopId) {
        for (JsonElement e : data.getAsJsonArray("shops")) {
            if (shopId.equals(str(e.getAsJsonObject(), "shopId"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    Session newSession(JsonObject account, JsonObject device) {
        Session session = new Session(account, device);
        sessions.put(session.id, session);
        return session;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        Recorded request = new Recorded(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                headers, read(exchange.getRequestBody()));
        synchronized (requests) {
            requests.add(request);
            if (requests.size() > 500) {
                requests.remove(0);
            }
        }
        JsonObject answer = new JsonObject();
        byte[] file = null; // a handler's byte[] is served as it is (a download)
        int status = 200;
        Handler handler = handlers.get(path);
        Session session = sessions.get(String.valueOf(request.header("sessionId")));
        try {
            if (handler == null) {
                status = 404;
                throw new Fail("404", "没有这个接口: " + path);
            }
            if (session == null && !open.contains(path)) {
                throw new Fail("302", "请重新登录");
            }
            Object result;
            synchronized (this) {
                result = handler.handle(request, session);
            }
            if (result instanceof byte[]) {
                file = (byte[]) result;
            }
            answer.addProperty("code", "1");
            answer.addProperty("msg", result instanceof Answer ? ((Answer) result).msg : "成功");
            result = result instanceof Answer ? ((Answer) result).result : result;
            answer.addProperty("success", true);
            answer.add("resultObject", gson.toJsonTree(result));
        } catch (Fail f) {
            answer.addProperty("code", f.code);
            answer.addProperty("msg", f.getMessage());
            answer.addProperty("success", false);
            if (f.result != null) {
                answer.add("resultObject", gson.toJsonTree(f.result));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer.addProperty("code", "500");
            answer.addProperty("msg", String.valueOf(e));
            answer.addProperty("success", false);
        }
        byte[] bytes = file != null ? file : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject loadSeed() throws IOException {
        Path file = Paths.get("stubs/server/seed.json");
        InputStream in = Files.exists(file) ? Files.newInputStream(file) : StubServer.class.getResourceAsStream("seed.json");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Compares dotted versions number by number; an empty version is the oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
