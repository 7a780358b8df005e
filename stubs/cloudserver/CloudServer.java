// Stand-in for the vendor's cloud account/device/push/billing server and the app-update host,
// served on loopback and reached through the JVM's HTTP proxy properties. State is in memory.
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {
    static final List<String> API_HOSTS = Arrays.asList("push-api.camera-cloud.example",
            "api.asia.camera-cloud.example", "api.europe.camera-cloud.example",
            "api.africa.camera-cloud.example", "api.australia.camera-cloud.example",
            "api.america.camera-cloud.example", "push-api-test.camera-cloud.example",
            "push-api-test.cloud.example");
    static final String UPDATE_HOST = "updates.example";
    static final String UPDATE_PATH = "/download/loadstr/app_updater/app/update.json";
    static final long CODE_INTERVAL_MS = 60000;
    // goods: id, recording type (1 alarm, 2 all day), days kept, months, price in cents
    static final int[][] GOODS = {{1, 1, 7, 1, 600}, {2, 1, 7, 12, 6000}, {3, 2, 7, 1, 1500}, {4, 2, 30, 12, 30000}};

    static class Account {
        String passport;
        String password;
        int uid;
        String token;
        int pushStatus = 1;
        JSONObject pushToken;
        final LinkedHashMap<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    }

    static class Code {
        String code;
        long time;
        boolean register;
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, List<JSONObject>> reports = new HashMap<String, List<JSONObject>>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private JSONObject updateJson = new JSONObject();
    private int nextUid = 10000;
    private long nextReportId = 1;
    private long nextOrderId = 1;

    private CloudServer(HttpServer server) {
        this.server = server;
        try {
            updateJson.put("ver", "1.0.0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CloudServer start(int port) throws IOException {
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final CloudServer cs = new CloudServer(hs);
        hs.createContext("/", ex -> cs.handle(ex));
        hs.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String codeFor(String account) {
        Code c = codes.get(account);
        return c == null ? null : c.code;
    }

    /** The push registration the account's app sent (/passport/deviceToken), or null. */
    public synchronized JSONObject pushTokenOf(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.pushToken;
    }

    public synchronized void setUpdateJson(JSONObject json) {
        updateJson = json;
    }

    private void addAlarmReport(String did, JSONObject r) {
        try {
            long now = System.currentTimeMillis();
            long created = r.optLong("createTime", now);
            Date d = new Date(created);
            r.put("id", nextReportId++);
            r.put("did", did);
            r.put("createTime", created);
            if (!r.has("date")) r.put("date", new SimpleDateFormat("yyyyMMdd").format(d));
            if (!r.has("time")) r.put("time", new SimpleDateFormat("HH:mm:ss").format(d));
            for (String k : new String[]{"dataSeq", "msgType", "picRes", "recRes", "url"}) {
                if (!r.has(k)) r.put(k, "");
            }
            List<JSONObject> list = reports.get(did);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                reports.put(did, list);
            }
            list.add(r);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
            }
            host = host == null ? "" : host.toLowerCase();
            String method = ex.getRequestMethod();
            String path = uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String out;
            if (host.equals(UPDATE_HOST) && path.equals(UPDATE_PATH) && method.equals("GET")) {
                synchronized (this) {
                    out = updateJson.toString();
                }
            } else if (API_HOSTS.contains(host)) {
                out = api(method, path, query(uri.getRawQuery()),
                        new String(body, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Authorization"));
            } else {
                out = null;
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // Returns the reply JSON text, or null for an unknown endpoint (404).
    private synchronized String api(String method, String path, Map<String, String> q, String body, String auth) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            Object data;
            try {
                data = route(method, path, q, in, auth);
                if (data == null) return null;
                reply.put("code", 200);
                reply.put("message", "success");
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("message", f.getMessage());
                data = new JSONObject();
            }
            reply.put("data", data);
        } catch (JSONException e) {
            try {
                reply.put("code", 500);
                reply.put("message", "invalid.request");
                reply.put("data", new JSONObject());
            } catch (JSONException ignored) {
            }
        }
        return reply.toString();
    }

    private Object route(String method, String path, Map<String, String> q, JSONObject in, String auth)
            throws JSONException, Fail {
        boolean post = method.equals("POST");
        boolean get = method.equals("GET");
        if (post && path.equals("/passport/login")) return login(in);
        if (post && path.equals("/passport/registerCode")) return sendCode(in, true);
        if (post && path.equals("/passport/resetCode")) return sendCode(in, false);
        if (post && path.equals("/passport/register")) return register(in);
        if (post && path.equals("/passport/resetPassword")) return resetPassword(in);
        if (post && path.equals("/device/report")) return report(in);
        boolean known = (post && Arrays.asList("/passport/updatePassword", "/passport/logoff",
                "/passport/deviceToken", "/push/switch", "/device/bind", "/device/modify", "/device/unbind",
                "/wallet/order", "/wallet/order/acquire").contains(path))
                || (get && Arrays.asList("/passport/push", "/push/status", "/device/list", "/device/info",
                "/device/report/descList", "/device/data/video/list", "/wallet/good/cloudStorage/goodList",
                "/wallet/order/cloudStorage/detailList").contains(path));
        if (!known) return null;
        Account a = user(auth);
        JSONObject empty = new JSONObject();
        switch (path) {
            case "/passport/updatePassword":
                checkPassword(a, in.optString("oldPassword"));
                a.password = requirePassword(in.optString("newPassword"));
                return empty;
            case "/passport/logoff":
                checkPassword(a, in.optString("password"));
                accounts.remove(a.passport);
                sessions.remove(a.token);
                codes.remove(a.passport);
                return empty;
            case "/passport/deviceToken":
                a.pushToken = in;
                return empty;
            case "/passport/push":
                JSONObject push = new JSONObject();
                push.put("title", q.get("title"));
                push.put("content", q.get("content"));
                push.put("extra", q.get("extra"));
                push.put("deviceToken", a.pushToken == null ? JSONObject.NULL : a.pushToken.opt("deviceToken"));
                push.put("sent", a.pushStatus == 1 && a.pushToken != null);
                push.put("time", System.currentTimeMillis());
                System.out.println("[cloud] test push for " + a.passport + ": " + push);
                return empty;
            case "/push/status":
                return new JSONObject().put("status", a.pushStatus);
            case "/push/switch":
                int st = in.optInt("status", -1);
                if (st != 0 && st != 1) throw new Fail(400, "invalid.status");
                a.pushStatus = st;
                return empty;
            case "/device/list":
                return deviceList(a, q);
            case "/device/bind":
                return bind(a, in);
            case "/device/modify":
                return modify(a, in);
            case "/device/unbind":
                if (a.devices.remove(in.optString("did")) == null) throw new Fail(400, "unbind.repeat");
                return empty;
            case "/device/info":
                return new JSONObject(device(a, q.get("did")).toString());
            case "/device/report/descList":
                return reportList(a, q);
            case "/device/data/video/list":
                device(a, q.get("did"));
                return new JSONArray(); // cloud recording needs a paid plan; none is ever paid
            case "/wallet/good/cloudStorage/goodList":
                return goods(q.get("type"));
            case "/wallet/order":
                return createOrder(a, in);
            case "/wallet/order/acquire":
                return findOrder(a, in.optString("appOrderId"));
            default:
                return orderList(a, q);
        }
    }

    private Account user(String auth) throws Fail {
        String token = null;
        if (auth != null) {
            try {
                JSONObject j = new JSONObject(new String(Base64.getDecoder().decode(auth.trim()), StandardCharsets.UTF_8));
                token = j.optString("token", null);
            } catch (IllegalArgumentException | JSONException e) {
                token = null;
            }
        }
        Account a = token == null ? null : sessions.get(token);
        if (a == null) throw new Fail(401, "token.invalid");
        return a;
    }

    private static String passportOf(JSONObject in) throws Fail {
        String p = in.optString("passport", "").trim();
        if (p.isEmpty()) p = in.optString("mapValue", "").trim();
        if (p.isEmpty()) throw new Fail(400, "passport.is.empty");
        return p;
    }

    private static String requirePassword(String md5) throws Fail {
        if (md5 == null || md5.isEmpty()) throw new Fail(400, "password.is.empty");
        return md5.toLowerCase();
    }

    private static void checkPassword(Account a, String md5) throws Fail {
        if (md5 == null || !a.password.equals(md5.toLowerCase())) throw new Fail(400, "incorrect.username.or.password");
    }

    private static String registeredMessage(JSONObject in) {
        return in.optInt("passportType") == 2 ? "email.has.been.registered" : "account.has.been.registered";
    }

    private JSONObject login(JSONObject in) throws JSONException, Fail {
        String p = passportOf(in);
        Account a = accounts.get(p);
        if (a == null) throw new Fail(400, "account.has.not.been.registered");
        checkPassword(a, in.optString("password"));
        if (a.token != null) sessions.remove(a.token);
        a.token = newToken();
        sessions.put(a.token, a);
        JSONObject d = new JSONObject();
        d.put("token", a.token);
        d.put("uid", a.uid);
        d.put("issueTime", System.currentTimeMillis());
        return d;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private JSONObject sendCode(JSONObject in, boolean register) throws Fail {
        String p = passportOf(in);
        boolean exists = accounts.containsKey(p);
        if (register && exists) throw new Fail(400, registeredMessage(in));
        if (!register && !exists) throw new Fail(400, "account.has.not.been.registered");
        long now = System.currentTimeMillis();
        Code old = codes.get(p);
        if (old != null && now - old.time < CODE_INTERVAL_MS) throw new Fail(400, "please.get.the.verification.code.later");
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.time = now;
        c.register = register;
        codes.put(p, c);
        System.out.println("[cloud] verification code for " + p + ": " + c.code);
        return new JSONObject();
    }

    private void useCode(String p, String code, boolean register) throws Fail {
        Code c = codes.get(p);
        if (c == null || c.register != register) throw new Fail(400, "please.get.the.verification.code.first");
        if (!c.code.equals(code == null ? "" : code.trim())) throw new Fail(400, "verification.code.error");
        codes.remove(p);
    }

    private JSONObject register(JSONObject in) throws Fail {
        String p = passportOf(in);
        if (accounts.containsKey(p)) throw new Fail(400, registeredMessage(in));
        String pwd = requirePassword(in.optString("password"));
        useCode(p, in.optString("code"), true);
        Account a = new Account();
        a.passport = p;
        a.password = pwd;
        a.uid = nextUid++;
        accounts.put(p, a);
        return new JSONObject();
    }

    private JSONObject resetPassword(JSONObject in) throws Fail {
        String p = passportOf(in);
        Account a = accounts.get(p);
        if (a == null) throw new Fail(400, "account.has.not.been.registered");
        String pwd = requirePassword(in.optString("newPassword"));
        useCode(p, in.optString("code"), false);
        a.password = pwd;
        if (a.token != null) sessions.remove(a.token);
        a.token = null;
        return new JSONObject();
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JSONArray page(List<JSONObject> items, int page, int pageSize) {
        JSONArray arr = new JSONArray();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < items.size() && i < from + pageSize; i++) arr.put(items.get(i));
        return arr;
    }

    private JSONArray deviceList(Account a, Map<String, String> q) {
        return page(new ArrayList<JSONObject>(a.devices.values()), intParam(q, "page", 1), intParam(q, "pageSize", 20));
    }

    private JSONObject device(Account a, String did) throws Fail {
        JSONObject d = did == null ? null : a.devices.get(did);
        if (d == null) throw new Fail(400, "device.not.bound");
        return d;
    }

    private JSONObject bind(Account a, JSONObject in) throws JSONException, Fail {
        String did = in.optString("did", "").trim();
        if (did.isEmpty()) throw new Fail(400, "did.is.empty");
        if (a.devices.containsKey(did)) throw new Fail(400, "bind.repeat");
        JSONObject d = new JSONObject();
        d.put("did", did);
        d.put("name", in.optString("name", did));
        d.put("password", in.optString("password", ""));
        d.put("userCustomJson", new JSONObject());
        d.put("bindTime", System.currentTimeMillis());
        a.devices.put(did, d);
        return new JSONObject();
    }

    private JSONObject modify(Account a, JSONObject in) throws JSONException, Fail {
        JSONObject d = device(a, in.optString("did"));
        if (in.has("password")) d.put("password", in.getString("password"));
        if (in.has("name")) d.put("name", in.getString("name"));
        Object custom = in.opt("userCustomJson");
        if (custom instanceof JSONObject) {
            d.put("userCustomJson", custom);
        } else if (custom instanceof String) {
            String s = ((String) custom).trim();
            d.put("userCustomJson", s.isEmpty() ? new JSONObject() : new JSONObject(s));
        }
        return new JSONObject();
    }

    // a camera reports its own alarm; it is kept for its did whether or not an account has bound it
    private JSONObject report(JSONObject in) throws Fail {
        String did = in.optString("did", "").trim();
        if (did.isEmpty()) throw new Fail(400, "did.is.empty");
        addAlarmReport(did, in);
        return new JSONObject();
    }

    private JSONArray reportList(Account a, Map<String, String> q) throws Fail {
        String did = q.get("did");
        device(a, did);
        JSONArray arr = new JSONArray();
        List<JSONObject> list = reports.get(did);
        int pageSize = intParam(q, "pageSize", 20);
        long below = q.containsKey("id") ? intParam(q, "id", Integer.MAX_VALUE) : Long.MAX_VALUE;
        for (int i = list == null ? -1 : list.size() - 1; i >= 0 && arr.length() < pageSize; i--) {
            if (list.get(i).optLong("id") < below) arr.put(list.get(i));
        }
        return arr;
    }

    private static JSONObject good(int[] g) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", g[0]);
        o.put("type", g[1]);
        o.put("days", g[2]);
        o.put("months", g[3]);
        o.put("price", g[4] / 100.0);
        o.put("currency", "USD");
        o.put("name", (g[1] == 1 ? "Alarm" : "All-day") + " recording, " + g[2] + " days kept, " + g[3] + " month(s)");
        return o;
    }

    private static int[] findGood(int id) {
        for (int[] g : GOODS) {
            if (g[0] == id) return g;
        }
        return null;
    }

    private JSONArray goods(String type) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int[] g : GOODS) {
            if (type == null || type.equals(String.valueOf(g[1]))) arr.put(good(g));
        }
        return arr;
    }

    private JSONObject createOrder(Account a, JSONObject in) throws JSONException, Fail {
        String did = in.optString("did");
        device(a, did);
        int[] g = findGood(in.optInt("goodId", -1));
        if (g == null) throw new Fail(400, "good.not.exist");
        JSONObject o = new JSONObject();
        o.put("appOrderId", String.format("AO%d%06d", a.uid, nextOrderId++));
        o.put("uid", a.uid);
        o.put("did", did);
        o.put("goodId", g[0]);
        o.put("good", good(g));
        o.put("amount", g[4] / 100.0);
        o.put("currency", in.optString("currency", "USD"));
        o.put("payChannel", in.opt("payChannel"));
        o.put("payChannel2", in.optString("payChannel2"));
        o.put("createTime", System.currentTimeMillis());
        o.put("status", "unpaid");
        o.put("paid", false);
        orders.add(o);
        return new JSONObject().put("appOrderId", o.getString("appOrderId")).put("status", "unpaid");
    }

    private JSONObject findOrder(Account a, String appOrderId) throws Fail {
        for (JSONObject o : orders) {
            if (o.optInt("uid") == a.uid && o.optString("appOrderId").equals(appOrderId)) return o;
        }
        throw new Fail(400, "order.not.exist");
    }

    private JSONArray orderList(Account a, Map<String, String> q) {
        String did = q.get("did");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (o.optInt("uid") == a.uid && (did == null || did.equals(o.optString("did")))) mine.add(o);
        }
        return page(mine, intParam(q, "page", 1), intParam(q, "pageSize", 100));
    }
}
