// Stand-in for the camera's P2P native (JNI) library and the cameras behind it: simulates the cameras in
// cameras.json and their SD cards (in memory) and answers through BridgeService.mSelf callbacks from its own
// thread. Cameras in AP mode ("ap") join a network by the set-up packet on UDP 8600 or by sound waves (loopback only).
package fenzhi.nativecaller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.aldevex.p2pclient.BridgeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;

public class NativeCaller {
    private static final String TAG = "NativeCaller";
    private static final Object L = new Object();
    private static final Map<String, JSONObject> CAMS = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> FACTORY = new HashMap<String, String>();
    private static final Map<String, Integer> SESSION = new HashMap<String, Integer>();
    private static final Set<String> CONNECTED = new HashSet<String>();
    // request number -> settings group: a get is answered with the group, a set replaces its top-level keys
    private static final Map<Integer, String> GET = new HashMap<Integer, String>();
    private static final Map<Integer, String> SET = new HashMap<Integer, String>();
    // config group by n: get n -> n+1 {"<group>":{..}}; set n+2 {"<group>":{fields}} merges -> n+3 {"ret"}
    private static final Map<Integer, String> CFG = new HashMap<Integer, String>();
    private static final String[] NET = {"IP", "Netmask", "Gateway", "DNS1", "DNS2"};
    // did -> the camera's SD card: device path -> file bytes
    private static final Map<String, Map<String, byte[]>> SD = new HashMap<String, Map<String, byte[]>>();
    // did -> recordings on the card: "/mnt/sd0/record/<yyyyMM>/<dd>/<HHmmss>_<n|m|s>.mp4" -> end hhmmss
    private static final Map<String, TreeMap<String, Integer>> REC = new HashMap<String, TreeMap<String, Integer>>();
    private static final Map<String, Play> PLAY = new HashMap<String, Play>();
    private static final Map<String, Object> UPLOAD = new HashMap<String, Object>();
    private static final String BELL = "/rom/config/alarmbell.amr";
    private static final byte[] TONE = new byte[640], LIVE_PCM = new byte[1600];
    // did -> live stream session {end ms}; did -> PTZ motion {axis 0 pan|1 tilt, step, ends left (-1 manual)}
    private static final Map<String, long[]> LIVE = new HashMap<String, long[]>();
    private static final Map<String, int[]> MOVE = new HashMap<String, int[]>();
    private static final String REPORT_URL = "http://push-api.camera-cloud.example/device/report";
    private static final ScheduledExecutorService EXEC = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "p2p-native");
        t.setDaemon(true);
        return t;
    });
    private static boolean sInited;
    private static int sSearchGen;

    static {
        GET.put(1046, "mobile");
        GET.put(1068, "md");
        GET.put(1072, "record");
        GET.put(1094, "devinfo");
        GET.put(1256, "wifi");
        String[] cfg = {"Mail", "FTP", "SDCard", "SDCard", "Ethernet", "MobileNet", "OSD", "OSD", "Sensor", "LED", "Audio",
                "VideoEncode", "NetworkStrategy", "CamTrack"};
        for (int i = 0; i < cfg.length; i++) CFG.put(1200 + 4 * i, cfg[i]);
        CFG.put(1304, "Image");
        CFG.put(1312, "Night");
        CFG.put(1316, "PTZ");
        SET.put(1066, "md");
        SET.put(1070, "record");
        ByteBuffer tone = ByteBuffer.wrap(TONE).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 320; i++) tone.putShort((short) (600 * Math.sin(Math.PI * i / 8)));
        for (int i = 0; i < LIVE_PCM.length; i++) LIVE_PCM[i] = TONE[i % TONE.length];
        // Cameras, settings, recordings and card contents are rebuilt from cameras.json each time
        // the class loads, so changes made through commands last only for this process. A parse
        // failure keeps the cameras read before it and is only logged.
        try (InputStream in = NativeCaller.class.getResourceAsStream("cameras.json")) {
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray arr = all.getJSONArray("cameras"), days = all.getJSONObject("recordings").getJSONArray("days"),
                    per = all.getJSONObject("recordings").getJSONArray("periods");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject c = arr.getJSONObject(i);
                JSONObject d = new JSONObject(all.getJSONObject("defaults").toString());
                merge(d, c.getJSONObject("settings"));
                c.put("settings", d);
                JSONArray w = group(c, "wifi").getJSONArray("WifiList");
                for (int j = 0; j < w.length(); j++) addr(c, w.getJSONObject(j), w.getJSONObject(j).optBoolean("Connected"));
                CAMS.put(c.getString("did"), c);
                FACTORY.put(c.getString("did"), c.toString());
                for (int k = 0; k < days.length() && group(c, "record").optBoolean("Enable"); k++) {
                    Calendar cal = clock(c);
                    cal.add(Calendar.DAY_OF_MONTH, -days.getInt(k));
                    for (int j = 0; j < per.length(); j++) {
                        JSONObject p = per.getJSONObject(j);
                        addRec(c.getString("did"), ymd(cal), secs(p.getInt("start")), secs(p.getInt("end")), p.getInt("type"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load cameras.json", e);
        }
    }

    public static int P2PSetCallbackContext(Context context) {
        return 0;
    }

    public static int P2PInitialArea(String init, String area) {
        return 0;
    }

    public static int P2PInitialOther(String init) {
        return 0;
    }

    public static int Init() {
        synchronized (L) {
            if (!sInited) startProvisioning();
            sInited = true;
        }
        return 0;
    }

    // ---- LAN search ----

    public static int StartSearch() {
        final int gen;
        synchronized (L) {
            gen = ++sSearchGen;
        }
        // Results come from the camera table, not a network broadcast. Only cameras that are
        // online or in AP mode and have a non-empty ip are reported. A later StartSearch or
        // StopSearch raises sSearchGen, so the rest of this batch is dropped.
        post(() -> {
            List<Object[]> found = new ArrayList<Object[]>();
            synchronized (L) {
                for (JSONObject c : CAMS.values()) {
                    if (!c.optBoolean("online") && !c.optBoolean("ap") || c.optString("ip").length() == 0) continue;
                    found.add(new Object[] {c.optInt("type"), c.optString("name"), c.optString("model"),
                            c.optString("did"), c.optString("ip"), c.optInt("port")});
                }
            }
            for (Object[] f : found) {
                synchronized (L) {
                    if (gen != sSearchGen) return;
                }
                BridgeService bs = BridgeService.mSelf;
                if (bs != null) bs.SearchResult((Integer) f[0], (String) f[1], (String) f[2], (String) f[3], (String) f[4], (Integer) f[5], 0);
            }
        });
        return 0;
    }

    public static int StopSearch() {
        synchronized (L) {
            sSearchGen++;
        }
        return 0;
    }

    // ---- connection and login ----

    public static int StartP2P(final String did, String user, String pwd, int mode) {
        final int s;
        synchronized (L) {
            s = newSession(did);
        }
        // user, pwd and mode are ignored here, and the result depends only on the table. An
        // unknown did gives status 0/5, an offline one 0/6, and an online one 4/2 then 1/1. A
        // newer StartP2P or a StopP2P for the did raises its session first, so this task then does
        // nothing.
        post(() -> {
            boolean known, online;
            synchronized (L) {
                if (!Integer.valueOf(s).equals(SESSION.get(did))) return;
                JSONObject c = CAMS.get(did);
                known = c != null;
                online = known && c.optBoolean("online");
                if (online) CONNECTED.add(did);
            }
            if (!known) {
                status(did, 0, 5);
            } else if (!online) {
                status(did, 0, 6);
            } else {
                status(did, 4, 2);
                status(did, 1, 1);
            }
        });
        return 0;
    }

    public static int StopP2P(String did) {
        synchronized (L) {
            drop(did);
        }
        return 0;
    }

    // under L: the session ends; returns whether it was connected
    private static boolean drop(String did) {
        newSession(did);
        PLAY.remove(did);
        LIVE.remove(did);
        UPLOAD.remove(did);
        return CONNECTED.remove(did);
    }

    public static int LoginToIPC(final String did, String user, final String pwd, int tick) {
        post(() -> {
            String data;
            synchronized (L) {
                JSONObject c = CAMS.get(did);
                if (c == null || !CONNECTED.contains(did)) return;
                JSONObject r = new JSONObject();
                // Only the password is compared; user and tick are ignored. A wrong one is
                // answered as 4003 with ret 1, and the connection stays up.
                if (c.getString("password").equals(pwd)) {
                    JSONObject info = new JSONObject(c.getJSONObject("dev_info").toString());
                    info.put("p2p_uuid", did);
                    r.put("dev_info", info);
                } else {
                    r.put("ret", 1);
                }
                data = r.toString();
            }
            reply(did, 4003, data);
        });
        return 0;
    }

    // ---- JSON commands: request n answered by n+1 ----

    public static int sendJsonCmd(final String did, final int cmd, final String json) {
        post(() -> {
            String data;
            synchronized (L) {
                JSONObject c = CAMS.get(did);
                if (c == null || !CONNECTED.contains(did)) return;
                JSONObject body;
                try {
                    body = new JSONObject(json);
                } catch (Exception e) {
                    // Malformed JSON is not refused but run as an empty body, so gets still answer
                    // and config sets answer ret 1.
                    body = new JSONObject();
                }
                JSONObject r = command(c, cmd, body);
                if (r == null) return;
                data = r.toString();
            }
            // Only 1308 breaks the n+1 rule, answering 1305. A null from command means no reply
            // callback at all.
            reply(did, cmd == 1308 ? 1305 : cmd + 1, data);
        });
        return 0;
    }

    private static JSONObject command(JSONObject c, int cmd, JSONObject body) throws JSONException {
        // Config commands are the even ones whose number, with the low two bits cleared, is in
        // CFG: 1208 gets SDCard and 1210 sets it. 1318 is kept out, although 1318 & ~3 is 1316,
        // PTZ.
        String cfg = cmd % 2 == 0 && cmd != 1318 ? CFG.get(cmd & ~3) : null;
        if (cfg != null) {
            if (cmd % 4 == 0) return new JSONObject().put(cfg, group(c, cfg));
            JSONObject v = body.optJSONObject(cfg), g = group(c, cfg);
            if (v == null) return ret(1);
            merge(g, v);
            if ("SDCard".equals(cfg) && g.optBoolean("Format")) {
                g.put("Format", false).put("Free", g.optInt("Total"));
                SD.remove(c.getString("did"));
                REC.remove(c.getString("did"));
            }
            return ret(0);
        }
        if (GET.containsKey(cmd)) {
            JSONObject g = group(c, GET.get(cmd));
            if (cmd == 1094) fillClock(c, g.optJSONObject("Dev.Info"));
            return g;
        }
        if (SET.containsKey(cmd)) {
            merge(group(c, SET.get(cmd)), body);
            return ret(0);
        }
        String did = c.getString("did");
        Play p = PLAY.get(did);
        switch (cmd) {
            case 1074: {
                JSONArray ps = new JSONArray();
                for (Map.Entry<String, Integer> e : day(did, body.optInt("Date")).entrySet()) {
                    ps.put(new JSONObject().put("start", Integer.parseInt(e.getKey().substring(26, 32)))
                            .put("end", e.getValue()).put("type", "nms".indexOf(e.getKey().charAt(33))));
                }
                return new JSONObject().put("RecInfo", new JSONObject().put("vi", body.optInt("Vi")).put("date", body.optInt("Date")).put("period", ps));
            }
            case 1086: {
                final Play n = new Play();
                n.date = body.optInt("Date");
                n.t = secs(body.optInt("Time")) * 5;
                PLAY.put(did, n);
                EXEC.execute(() -> frame(did, n));
                return null;
            }
            case 1080:
                if (body.optInt("Op") == 6) PLAY.remove(did);
                if (body.optInt("Op") == 20 && p != null) p.paused = !p.paused;
                if (body.optInt("Op") == 14 && BELL.equals(body.optString("Path"))) card(did).remove(BELL);
                return null;
            case 1082:
                if (p == null || body.optInt("Op") != 2 && body.optInt("Op") != 4) return null;
                p.back = body.optInt("Op") == 2;
                p.speed = Math.max(0, Math.min(4, body.optInt("Speed")));
                p.paused = false;
                return null;
            case 1084: {
                int[] f = p == null ? null : file(did, p.date, p.t / 5, p.back);
                // Offset counts microseconds from the start of the current file. A file starting
                // at 3600 s with Offset 5000000 moves t to 3605 * 5 = 18025.
                if (f != null) p.t = (f[0] + body.optInt("Offset") / 1000000) * 5;
                return null;
            }
            case 1096: {
                JSONObject set = body.optJSONObject("Dev.Info");
                if (set == null) return null;
                Object d = set.remove("Date"), t = set.remove("Time");
                if (d != null || t != null) setClock(c, d != null ? (JSONObject) d : new JSONObject(), t != null ? (JSONObject) t : new JSONObject());
                JSONObject dev = group(c, "devinfo");
                if (!dev.has("Dev.Info")) dev.put("Dev.Info", new JSONObject());
                merge(dev.getJSONObject("Dev.Info"), set);
                if (set.has("WorkArea")) c.getJSONObject("dev_info").put("area", set.getString("WorkArea"));
                return null;
            }
            case 1022:
                if (!"Change".equals(body.optString("Op")) || body.optString("Passwd").length() == 0) return ret(1);
                c.put("password", body.getString("Passwd"));
                return ret(0);
            case 1547:
                return components(c, body);
            case 1308:
                c.getJSONObject("settings").put("Image", new JSONObject(FACTORY.get(did)).getJSONObject("settings").getJSONObject("Image"));
                return new JSONObject().put("Image", group(c, "Image"));
            case 1300:
            case 1302: {
                int d = body.optInt("Dir", -1);
                boolean start = cmd == 1302 || "Start".equals(body.optString("Op"));
                if (start && cmd == 1300 && (d < 0 || d > 6 || d % 2 != 0)) return null;
                // For 1300, only Dir 0, 2, 4 or 6 start a move: 0 and 2 tilt, 4 and 6 pan, with 0
                // and 6 stepping +1 and the others -1. 1302 cruises one axis, starting at -1 with
                // two ends left.
                final int[] m = cmd == 1302 ? new int[] {body.optBoolean("Vertical") ? 1 : 0, -1, 2} : new int[] {d < 4 ? 1 : 0, d == 0 || d == 6 ? 1 : -1, -1};
                group(c, "PTZ").put("Moving", start);
                if (!start) MOVE.remove(did);
                if (start) MOVE.put(did, m);
                if (start) post(() -> move(did, m), 100);
                return null;
            }
            case 1098:
                reboot(c.getString("did"));
                return null;
            case 1100:
                factoryReset(c.getString("did"));
                return null;
            case 1258: {
                JSONObject e = wifi(c, body.optString("SSID"), false);
                String op = body.optString("Op");
                // The network must already be listed. For Connect, a secured one only needs a
                // non-empty Pwd, which is never checked against anything.
                if (e == null || "Connect".equals(op) && !"NONE".equals(e.optString("Security")) && body.optString("Pwd").length() == 0) return ret(1);
                if ("Connect".equals(op)) {
                    addr(c, e, true);
                } else if ("Forget".equals(op)) {
                    addr(c, e.put("DHCP", true), false);
                } else if ("IP".equals(op)) {
                    for (String k : NET) if (body.has(k)) e.put(k, body.getString(k));
                    addr(c, e.put("DHCP", body.optBoolean("DHCP", e.optBoolean("DHCP"))), e.optBoolean("Connected"));
                } else {
                    return ret(1);
                }
                return ret(0);
            }
            default:
                return null;
        }
    }

    // 1547 ops: list_all -> {"list":[classes]}, list -> the asked classes, set -> update by name, reply changed classes
    private static JSONObject components(JSONObject c, JSONObject body) throws JSONException {
        if (!c.has("components")) c.put("components", new JSONObject());
        JSONObject comp = c.getJSONObject("components");
        String op = body.optString("op");
        JSONObject r = new JSONObject();
        if ("list_all".equals(op)) {
            JSONArray names = new JSONArray();
            for (Iterator<String> it = comp.keys(); it.hasNext(); ) {
                String k = it.next();
                if (comp.opt(k) instanceof JSONArray) names.put(k);
            }
            return r.put("list", names);
        }
        if (!"list".equals(op) && !"set".equals(op)) return null;
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray have = comp.optJSONArray(k);
            if ("set".equals(op) && "IndicaEnable".equals(k)) {
                comp.put(k, body.getBoolean(k));
            } else if (have != null && "list".equals(op)) {
                r.put(k, have);
            } else if (have != null && body.optJSONArray(k) != null) {
                JSONArray want = body.getJSONArray(k);
                for (int i = 0; i < want.length(); i++) {
                    JSONObject w = want.getJSONObject(i);
                    for (int j = 0; j < have.length(); j++) {
                        if (have.getJSONObject(j).optString("name").equals(w.optString("name"))) merge(have.getJSONObject(j), w);
                    }
                }
                r.put(k, have);
            }
        }
        if (comp.has("IndicaEnable")) r.put("IndicaEnable", comp.getBoolean("IndicaEnable"));
        return r;
    }

    private static JSONObject group(JSONObject c, String name) throws JSONException {
        if (!c.has("settings")) c.put("settings", new JSONObject());
        JSONObject s = c.getJSONObject("settings");
        if (!s.has(name)) s.put(name, new JSONObject());
        return s.getJSONObject(name);
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            into.put(k, from.get(k));
        }
    }

    // the camera's Wi-Fi network ssid, added when add and not seen yet
    private static JSONObject wifi(JSONObject c, String ssid, boolean add) throws JSONException {
        JSONArray w = group(c, "wifi").getJSONArray("WifiList");
        for (int i = 0; i < w.length(); i++) if (w.getJSONObject(i).optString("SSID").equals(ssid)) return w.getJSONObject(i);
        return add ? w.getJSONObject(w.put(new JSONObject().put("SSID", ssid).put("Security", "WPA2").put("Signal", 70)).length() - 1) : null;
    }

    // (dis)connects e, the only connected network; with DHCP it gets the LAN addresses when connected, none otherwise
    private static void addr(JSONObject c, JSONObject e, boolean on) throws JSONException {
        JSONArray w = group(c, "wifi").getJSONArray("WifiList");
        for (int i = 0; i < w.length(); i++) if (on && w.getJSONObject(i) != e && w.getJSONObject(i).optBoolean("Connected")) addr(c, w.getJSONObject(i), false);
        JSONArray comp = c.has("components") ? c.getJSONObject("components").optJSONArray("WiFi") : null;
        if (on && comp != null) comp.getJSONObject(0).put("mode", "STA").put("ssid", e.getString("SSID")).put("signal", e.optInt("Signal"));
        e.put("Connected", on);
        if (!e.optBoolean("DHCP", true)) return;
        String[] v = on ? new String[] {c.optString("ip"), "255.0.0.0", "127.0.0.1", "127.0.0.1", ""} : new String[] {"", "", "", "", ""};
        e.put("DHCP", true);
        for (int i = 0; i < NET.length; i++) e.put(NET[i], v[i]);
    }

    // the camera clock runs "clock" ms ahead of the real one; the app reads and sets it as Europe/London wall-clock time
    private static Calendar clock(JSONObject c) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        cal.setTimeInMillis(System.currentTimeMillis() + c.optLong("clock"));
        return cal;
    }

    private static void setClock(JSONObject c, JSONObject d, JSONObject t) throws JSONException {
        Calendar cal = clock(c);
        cal.set(d.optInt("Year", cal.get(Calendar.YEAR)), d.optInt("Mon", cal.get(Calendar.MONTH) + 1) - 1, d.optInt("Day", cal.get(Calendar.DAY_OF_MONTH)),
                t.optInt("Hour", cal.get(Calendar.HOUR_OF_DAY)), t.optInt("Min", cal.get(Calendar.MINUTE)), t.optInt("Sec", cal.get(Calendar.SECOND)));
        c.put("clock", cal.getTimeInMillis() - System.currentTimeMillis());
    }

    private static void fillClock(JSONObject c, JSONObject info) throws JSONException {
        if (info == null) return;
        Calendar cal = clock(c);
        info.put("Date", new JSONObject().put("Year", cal.get(Calendar.YEAR))
                .put("Mon", cal.get(Calendar.MONTH) + 1).put("Day", cal.get(Calendar.DAY_OF_MONTH)));
        info.put("Time", new JSONObject().put("Hour", cal.get(Calendar.HOUR_OF_DAY))
                .put("Min", cal.get(Calendar.MINUTE)).put("Sec", cal.get(Calendar.SECOND)));
    }

    private static JSONObject ret(int v) throws JSONException {
        return new JSONObject().put("ret", v);
    }

    // ---- snapshot ----

    public static int StartSnapshot(final String did) {
        post(() -> {
            String name, color;
            synchronized (L) {
                JSONObject c = CAMS.get(did);
                if (c == null || !CONNECTED.contains(did)) return;
                name = c.optString("name");
                color = c.optString("color", "#404040");
            }
            byte[] jpg = picture(name, color);
            BridgeService bs = BridgeService.mSelf;
            if (bs != null && isConnected(did)) bs.CallBack_Snapshot(did, 0, jpg, jpg.length, System.currentTimeMillis() * 1000L);
        });
        return 0;
    }

    static byte[] picture(String title, String color) {
        return picture(title, color, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    }

    static byte[] picture(String title, String color, String when) {
        return picture(title, Color.parseColor(color), when, 0, null);
    }

    // flip: 1 mirrored, 2 upside down; mark: {pan, tilt} drawn as a dot
    static byte[] picture(String title, int color, String when, int flip, int[] mark) {
        Bitmap bmp = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        cv.drawColor(color);
        cv.scale((flip & 1) != 0 ? -1 : 1, (flip & 2) != 0 ? -1 : 1, 80, 45);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(14);
        p.setShadowLayer(2, 1, 1, Color.BLACK);
        cv.drawText(title, 6, 20, p);
        cv.drawText(when, 6, 82, p);
        if (mark != null) cv.drawCircle(80 + mark[0] * 0.7f, 45 - mark[1] * 0.3f, 3, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bmp.recycle();
        return out.toByteArray();
    }

    // ---- motion alarm: the camera keeps a picture on its SD card and reports the event to the cloud ----

    public static void triggerMotion(final String did) {
        post(() -> {
            String name, color;
            synchronized (L) {
                JSONObject c = CAMS.get(did);
                // No connected app is needed. An online camera with md Alarm Enable set stores the
                // picture on its card, adds a 30 s recording when RecCfg Enable is set, and posts
                // the report itself; network errors are only logged by run.
                if (c == null || !c.optBoolean("online")) return;
                JSONObject alarm = group(c, "md").optJSONObject("Alarm");
                if (alarm == null || !alarm.optBoolean("Enable")) return;
                JSONObject op = alarm.optJSONObject("Operation"), rc = op == null ? null : op.optJSONObject("RecCfg");
                Calendar cal = clock(c);
                int sec = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
                if (rc != null && rc.optBoolean("Enable")) addRec(did, ymd(cal), sec, sec + 30, 1);
                name = c.optString("name");
                color = c.optString("color", "#404040");
            }
            long now = System.currentTimeMillis();
            byte[] jpg = picture(name, color);
            String path;
            synchronized (L) {
                Map<String, byte[]> card = card(did);
                long t = now / 1000;
                while (card.containsKey(path = "/mnt/sd0/alarmpic/" + t + "_0.jpg")) t++;
                card.put(path, jpg);
            }
            byte[] body = new JSONObject().put("did", did).put("msgType", "md").put("picRes", path)
                    .put("recRes", "").put("createTime", now).toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection con = (HttpURLConnection) new URL(REPORT_URL).openConnection();
            try {
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(body);
                }
                if (con.getResponseCode() != 200) Log.e(TAG, "alarm report for " + did + " refused: " + con.getResponseCode());
            } finally {
                con.disconnect();
            }
        });
    }

    // ---- Wi-Fi provisioning of cameras in AP mode, and the reset button ----

    private static void startProvisioning() {
        int[] freqs = new int[19];
        for (int i = 0; i < freqs.length; i++) freqs[i] = 4000 + 150 * i;
        new VoiceRecognizer(freqs, data -> {
            final String[] wifi = DataDecoder.decodeSSIDWiFi(data);
            if (wifi != null) post(() -> {
                for (String[] c : join(wifi[0], false)) {
                    JSONObject r = new JSONObject().put("SmLinkReport", new JSONObject().put("DID", c[0]).put("Status", "IpOk"));
                    send(r.toString().getBytes(StandardCharsets.UTF_8), new InetSocketAddress("127.0.0.1", 8601));
                }
            });
        }).start();
        Thread t = new Thread(NativeCaller::apSetup, "ap-setup");
        t.setDaemon(true);
        t.start();
    }

    // "DH" 0x11 0x01, ssid (64 bytes), pwd (64 bytes) -> "DH" 0x11 0x08, JSON length (int, little-endian), {"uuid","pwd"}
    private static void apSetup() {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.255.255.255", 8600))) {
            byte[] buf = new byte[1024];
            while (true) {
                final DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                if (p.getLength() < 132 || !p.getAddress().isLoopbackAddress()
                        || buf[0] != 'D' || buf[1] != 'H' || buf[2] != 0x11 || buf[3] != 0x01) continue;
                int n = 0;
                while (n < 64 && buf[4 + n] != 0) n++;
                final String ssid = new String(buf, 4, n, StandardCharsets.UTF_8);
                final SocketAddress from = p.getSocketAddress();
                post(() -> {
                    for (String[] c : join(ssid, true)) {
                        byte[] js = new JSONObject().put("uuid", c[0]).put("pwd", c[1]).toString().getBytes(StandardCharsets.UTF_8);
                        ByteBuffer b = ByteBuffer.allocate(8 + js.length).order(ByteOrder.LITTLE_ENDIAN);
                        b.put((byte) 'D').put((byte) 'H').put((byte) 0x11).put((byte) 0x08).putInt(js.length).put(js);
                        send(b.array(), from);
                    }
                });
            }
        } catch (IOException e) {
            Log.e(TAG, "AP set-up listener stopped", e);
        }
    }

    // cameras in AP mode (only the first when one) join the network ssid: online at their LAN ip; {did, password} each
    private static List<String[]> join(String ssid, boolean one) throws JSONException {
        List<String[]> joined = new ArrayList<String[]>();
        synchronized (L) {
            for (JSONObject c : CAMS.values()) {
                if (!c.optBoolean("ap") || one && !joined.isEmpty()) continue;
                c.put("ap", false).put("online", true).put("ip", c.getString("lan_ip"));
                addr(c, wifi(c, ssid, true), true);
                joined.add(new String[] {c.getString("did"), c.getString("password")});
            }
        }
        return joined;
    }

    private static void send(byte[] data, SocketAddress to) throws IOException {
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(data, data.length, to));
        }
    }

    // the camera's reset button (and the restore-factory command): back to its cameras.json state, disconnected
    public static void factoryReset(final String did) {
        boolean was;
        synchronized (L) {
            String f = FACTORY.get(did);
            if (f == null) return;
            try {
                CAMS.put(did, new JSONObject(f));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            was = drop(did);
            if (SD.containsKey(did)) SD.get(did).remove(BELL);
        }
        if (was) post(() -> status(did, 0, 6));
    }

    // reboot: the connection drops and the camera is back about 1 s later (the same session logs in again)
    private static void reboot(final String did) {
        final Integer s = SESSION.get(did);
        CONNECTED.remove(did);
        post(() -> status(did, 0, 6));
        post(() -> {
            synchronized (L) {
                JSONObject c = CAMS.get(did);
                if (c == null || !c.optBoolean("online") || !s.equals(SESSION.get(did))) return;
                CONNECTED.add(did);
            }
            status(did, 4, 2);
            status(did, 1, 1);
        }, 1000);
    }

    // ---- live stream ----

    // a live session: 10 frames a second (160x90 JPEG) with 100 ms of 8 kHz 16-bit mono sound each, for 5 minutes
    public static int StartP2PLivestream(final String did, int streamid, int substreamid) {
        // The session ends by itself after five minutes with no status callback. A second start
        // replaces the array, and the older loop ends on its identity check.
        final long[] s = {System.currentTimeMillis() + 300000};
        synchronized (L) {
            if (!CONNECTED.contains(did)) return -1;
            LIVE.put(did, s);
        }
        post(() -> live(did, s));
        return 0;
    }

    // ends the camera's live session: no more live frames or sound
    public static int StopP2PLivestream(String did) {
        synchronized (L) {
            LIVE.remove(did);
        }
        return 0;
    }

    private static void live(final String did, final long[] s) throws JSONException {
        String name, when;
        int color, flip;
        int[] mark;
        long t;
        synchronized (L) {
            JSONObject c = CAMS.get(did);
            if (LIVE.get(did) != s || !CONNECTED.contains(did) || System.currentTimeMillis() > s[0]) {
                LIVE.remove(did, s);
                return;
            }
            post(() -> live(did, s), 100);
            JSONObject im = group(c, "Image"), pt = group(c, "PTZ");
            float[] hsv = new float[3];
            Color.colorToHSV(Color.parseColor(c.optString("color", "#404040")), hsv);
            // Night Mode 1 turns the colour grey. Saturtion 50 and Brightness 50 leave the base
            // colour as it is; Brightness 100 scales its value by 1.5 and 0 by 0.5, capped at 1.
            hsv[1] = group(c, "Night").optInt("Mode") == 1 ? 0 : Math.min(1, hsv[1] * im.optInt("Saturtion", 50) / 50f);
            hsv[2] = Math.min(1, hsv[2] * (0.5f + im.optInt("Brightness", 50) / 100f));
            color = Color.HSVToColor(hsv);
            flip = (im.optBoolean("HFlip") ? 1 : 0) | (im.optBoolean("VFlip") ? 2 : 0);
            mark = new int[] {pt.optInt("Pan"), pt.optInt("Tilt")};
            Calendar cal = clock(c);
            t = cal.getTimeInMillis();
            when = String.format(Locale.US, "%tT P%d T%d", cal, mark[0], mark[1]);
            name = c.optString("name");
        }
        byte[] jpg = picture(name, color, when, flip, mark);
        BridgeService bs = BridgeService.mSelf;
        if (bs != null) bs.VideoData(did, jpg, 1, jpg.length, 160, 90, (int) (t / 1000), (short) (t % 1000), 0, 0, 0);
        if (bs != null) bs.AudioData(LIVE_PCM, LIVE_PCM.length);
    }

    // one PTZ step (every 100 ms) within +-100; a cruise turns at the first end and stops at the second
    private static void move(final String did, final int[] m) throws JSONException {
        synchronized (L) {
            if (MOVE.get(did) != m) return;
            JSONObject g = group(CAMS.get(did), "PTZ");
            if (!CONNECTED.contains(did) || m[2] == 0) {
                MOVE.remove(did);
                g.put("Moving", false);
                return;
            }
            String k = m[0] == 0 ? "Pan" : "Tilt";
            int v = Math.max(-100, Math.min(100, g.optInt(k) + m[1]));
            g.put(k, v);
            // v * m[1] is 100 only at the end being moved toward: panning +1 from 99 reaches 100,
            // the step flips to -1 and the ends left go from 2 to 1. At 0 ends left, the next tick
            // stops. Manual moves (-1) never turn or stop by themselves.
            if (m[2] > 0 && v * m[1] == 100) {
                m[1] = -m[1];
                m[2]--;
            }
            post(() -> move(did, m), 100);
        }
    }

    public static int SetSoftDecode(String did, int soft) {
        return 0;
    }

    public static int P2PStopAudio(String did) {
        synchronized (L) {
            if (PLAY.containsKey(did)) PLAY.get(did).audio = false;
        }
        return 0;
    }

    public static int StopPlayBack(String did) {
        synchronized (L) {
            PLAY.remove(did);
        }
        return 0;
    }

    // ---- recordings on the card and their playback ----

    // a playback session: position t in fifths of a second of the day, moving 2^speed per frame, 5 frames a second
    static final class Play {
        int date, t, speed;
        boolean back, paused, audio = true;
        long until = System.currentTimeMillis() + 300000;
    }

    private static void frame(final String did, final Play p) {
        JSONObject c;
        int sec, ms;
        boolean sound;
        synchronized (L) {
            int[] f = file(did, p.date, p.t / 5, p.back);
            if (PLAY.get(did) != p || f == null || !CONNECTED.contains(did) || System.currentTimeMillis() > p.until) {
                PLAY.remove(did, p);
                return;
            }
            post(() -> frame(did, p), 200);
            if (p.paused) return;
            // A position outside the file snaps to its start, or to its last fifth when going
            // back. ms is the time since the file's start: a start of 3600 s and t 18003 give 600
            // ms.
            if (p.t < f[0] * 5 || p.t >= f[1] * 5) p.t = p.back ? f[1] * 5 - 1 : f[0] * 5;
            sec = p.t / 5;
            ms = p.t * 200 - f[0] * 1000;
            p.t += p.back ? -(1 << p.speed) : 1 << p.speed;
            sound = p.audio && !p.back && p.speed == 0;
            c = CAMS.get(did);
        }
        byte[] jpg = picture(c.optString("name"), c.optString("color", "#404040"), stamp(p.date, sec));
        BridgeService bs = BridgeService.mSelf;
        if (bs != null) bs.CallBack_PlaybackVideoData(did, jpg, 1, jpg.length, 160, 90, sec, ms, 0, 0);
        for (int i = 0; bs != null && sound && i < 5; i++) bs.AudioData(TONE, TONE.length);
    }

    // the recording of date holding sec, else the next one (back: the one ending last before sec): {start, end} seconds
    private static int[] file(String did, int date, int sec, boolean back) {
        int[] r = null;
        for (Map.Entry<String, Integer> e : day(did, date).entrySet()) {
            int s = secs(Integer.parseInt(e.getKey().substring(26, 32))), en = secs(e.getValue());
            if (s <= sec && sec < en) return new int[] {s, en};
            if (back ? en <= sec && (r == null || en > r[1]) : s > sec && r == null) r = new int[] {s, en};
        }
        return r;
    }

    private static Map<String, Integer> day(String did, int date) {
        String d = String.format(Locale.US, "/mnt/sd0/record/%06d/%02d/", date / 100, date % 100);
        return REC.containsKey(did) ? REC.get(did).subMap(d, d + "~") : new TreeMap<String, Integer>();
    }

    private static void addRec(String did, int date, int start, int end, int type) {
        if (!REC.containsKey(did)) REC.put(did, new TreeMap<String, Integer>());
        REC.get(did).put(String.format(Locale.US, "/mnt/sd0/record/%06d/%02d/%06d_%c.mp4", date / 100, date % 100, hms(start), "nms".charAt(type)), hms(Math.min(end, 86399)));
    }

    // a recording file: "SREC", then per started 30 s a frame: second of day, JPEG length (ints, big-endian), JPEG
    private static byte[] recording(String did, String path) throws IOException {
        Integer end;
        JSONObject c;
        synchronized (L) {
            end = REC.containsKey(did) ? REC.get(did).get(path) : null;
            c = CAMS.get(did);
            if (end == null || !CONNECTED.contains(did)) return null;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeBytes("SREC");
        // One frame is made per started 30 s: a file from 120000 to 120100 (43200 to 43260 s) gets
        // frames at 43200 and 43230.
        for (int t = secs(Integer.parseInt(path.substring(26, 32))); t < secs(end); t += 30) {
            byte[] j = picture(c.optString("name"), c.optString("color", "#404040"), stamp(Integer.parseInt(path.substring(16, 22) + path.substring(23, 25)), t));
            out.writeInt(t);
            out.writeInt(j.length);
            out.write(j);
        }
        return bo.toByteArray();
    }

    private static String stamp(int date, int sec) {
        return String.format(Locale.US, "%d-%02d-%02d %02d:%02d:%02d", date / 10000, date / 100 % 100, date % 100, sec / 3600, sec / 60 % 60, sec % 60);
    }

    private static int secs(int hms) {
        return hms / 10000 * 3600 + hms / 100 % 100 * 60 + hms % 100;
    }

    private static int hms(int secs) {
        return secs / 3600 * 10000 + secs / 60 % 60 * 100 + secs % 60;
    }

    private static int ymd(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Map<String, byte[]> card(String did) {
        if (!SD.containsKey(did)) SD.put(did, new LinkedHashMap<String, byte[]>());
        return SD.get(did);
    }

    // remote: a device path, "*" matching any name part; local: a local path whose "*" becomes the file's extension.
    // A recording (exact path) goes in 16 KB chunks to CallBack_DownloadFileData, which the app appends to local.
    public static int StartDownloadFile(final String did, final String remote, final String local) {
        post(() -> {
            byte[] rec = recording(did, remote);
            for (int done = 0, n; rec != null && done < rec.length && isConnected(did) && BridgeService.mSelf != null; done += n) {
                n = Math.min(16384, rec.length - done);
                BridgeService.mSelf.CallBack_DownloadFileData(local, Arrays.copyOfRange(rec, done, done + n), n);
                BridgeService.mSelf.TransferFileProgressCallback(did, 1, rec.length, local, (int) (100L * (done + n) / rec.length), done + n);
            }
            if (rec != null) return;
            String path = null;
            byte[] data = null;
            synchronized (L) {
                Map<String, byte[]> card = SD.get(did);
                if (card == null || !CONNECTED.contains(did)) return;
                // Each * becomes [^/]*, and the rest is matched literally. When several files
                // match, the last one in card order is sent.
                String re = ("\\Q" + remote + "\\E").replace("*", "\\E[^/]*\\Q");
                for (Map.Entry<String, byte[]> e : card.entrySet()) {
                    if (e.getKey().matches(re)) {
                        path = e.getKey();
                        data = e.getValue();
                    }
                }
            }
            if (data == null) return;
            String lp = local.replace("*", path.substring(path.lastIndexOf('.') + 1));
            File f = new File(lp);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            int done = 0;
            try (FileOutputStream out = new FileOutputStream(f)) {
                for (int i = 1; i <= 4; i++) {
                    if (!isConnected(did)) {
                        out.close();
                        f.delete();
                        return;
                    }
                    int end = data.length * i / 4;
                    out.write(data, done, end - done);
                    done = end;
                    if (i == 4) out.close(); else out.flush();
                    BridgeService bs = BridgeService.mSelf;
                    if (bs != null) bs.TransferFileProgressCallback(did, 1, data.length, lp, (int) (100L * done / data.length), done);
                }
            }
        });
        return 0;
    }

    // uploads a local file (the alarm sound) to the card, 2 KB per 100 ms; it is kept at remote once complete
    public static int StartSendFile(final String did, final String local, final String remote) {
        final Object token = new Object();
        synchronized (L) {
            UPLOAD.put(did, token);
        }
        post(() -> upload(did, token, local, remote, new File(local).isFile() ? Files.readAllBytes(new File(local).toPath()) : null, 0));
        return 0;
    }

    // a missing local file is reported once as progress 0, result -1
    private static void upload(final String did, final Object token, final String local, final String remote, final byte[] data, int done) {
        int total = data == null ? 0 : data.length;
        synchronized (L) {
            if (UPLOAD.get(did) != token || !CONNECTED.contains(did)) return;
            // The upload moves 2048 bytes per tick: 5000 bytes report 2048, 4096, then 5000 and
            // are stored. An empty file completes on the first tick at 100 percent. A missing one
            // reports 0 and -1 and stores nothing.
            done = Math.min(total, done + 2048);
            if (done == total) UPLOAD.remove(did);
            if (data != null && done == total) card(did).put(remote, data);
        }
        BridgeService bs = BridgeService.mSelf;
        if (bs != null) bs.TransferFileProgressCallback(did, 0, total, local, total == 0 ? (data == null ? 0 : 100) : (int) (100L * done / total), data == null ? -1 : done);
        final int d = done;
        if (done < total) post(() -> upload(did, token, local, remote, data, d), 100);
    }

    public static int StopSendFile(String did, String local, String remote) {
        synchronized (L) {
            UPLOAD.remove(did);
        }
        return 0;
    }

    // the stand-in never sends H.264/H.265, so there is nothing to decode
    public static int DecodeH264Frame(byte[] in, int keyFrame, byte[] out, int len, int[] wh) {
        return 0;
    }

    public static int DecodeH265Frame(byte[] in, int keyFrame, byte[] out, int len, int[] wh) {
        return 0;
    }

    public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        return 0;
    }

    // ---- helpers ----

    interface Task {
        void run() throws Exception;
    }

    static void post(final Task t) {
        EXEC.execute(() -> run(t));
    }

    static void post(final Task t, long ms) {
        EXEC.schedule(() -> run(t), ms, TimeUnit.MILLISECONDS);
    }

    private static void run(Task t) {
        try {
            t.run();
        } catch (Exception e) {
            Log.e(TAG, "task failed", e);
        }
    }

    static boolean isConnected(String did) {
        synchronized (L) {
            return CONNECTED.contains(did);
        }
    }

    private static int newSession(String did) {
        Integer s = SESSION.get(did);
        int n = s == null ? 1 : s + 1;
        SESSION.put(did, n);
        return n;
    }

    private static void status(String did, int type, int param) {
        BridgeService bs = BridgeService.mSelf;
        if (bs != null) bs.StatusMsgNotify(did, type, param);
    }

    static void reply(String did, int cmd, String json) {
        BridgeService bs = BridgeService.mSelf;
        if (bs == null || !isConnected(did)) return;
        byte[] d = json.getBytes(StandardCharsets.UTF_8);
        bs.JavaCallBackProcessCommand(did, cmd, d, d.length, System.currentTimeMillis());
    }
}
