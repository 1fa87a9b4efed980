/*
 * Every HTTP request passes through the synchronized dispatch, which upgrades /socket/realtimebbt
 * to a websocket, serves /page/ paths as HTML or a placeholder apk, and otherwise parses the form
 * body and hands it to handle, whose switch on the path reads and changes the in-memory maps. A
 * failed check becomes code 1 with its message, an unknown path a 404, and any other runtime error
 * a 500. Users, babies, alarms, devices and readings last only as long as the process runs.
 * Readings, from uploads or from socket messages with methodType 1, share one map per bid keyed by
 * the minute as yyyyMMddHHmm. The articles come from a JSON file that is read once, by a path
 * relative to the working directory.
 */
package com.tellalix.thermometer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's server, which can't be had: a MockWebServer on 127.0.0.1 answering every
 * call of api.ApiRequests (form posts to /PATH, replies {"code": 0 or 1, "msg", "data"}) and the
 * realtime websocket /socket/realtimebbt, over state kept in memory. Verification codes go to
 * its log (standing in for the SMS) and can be read with {@link #codeFor}.
 */
public class ServerStandIn extends Dispatcher {

    private static final String ARTICLES = "stubs/server/articles.json";
    private static ServerStandIn shared;

    public final MockWebServer server = new MockWebServer();
    /** The version offered by apk/version: the stand-in's own setting. */
    public volatile String apkVersion = System.getProperty("standin.apkVersion", "1.0");

    private static class User {
        String uid, phone, pwd, bid;
        JsonObject device;
    }

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> babies = new HashMap<>();
    private final Map<String, JsonObject> alarms = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /** bid to readings by minute (yyyyMMddHHmm); a later reading in the same minute replaces one. */
    private final Map<String, TreeMap<Long, Float>> records = new HashMap<>();
    private final Map<String, Set<WebSocket>> sockets = new HashMap<>();
    private final Random random = new Random();
    private long lastId = System.currentTimeMillis();
    private JsonArray articles;

    /** Starts a stand-in on 127.0.0.1 at the port (0: a free one). */
    public static ServerStandIn start(int port) throws IOException {
        ServerStandIn standIn = new ServerStandIn();
        standIn.server.setDispatcher(standIn);
        standIn.server.start(InetAddress.getByName("127.0.0.1"), port);
        log("listening on " + standIn.address());
        return standIn;
    }

    /** One stand-in for the whole run (the app's websocket keeps the address it first read). */
    public static synchronized ServerStandIn shared() {
        try {
            return shared != null ? shared : (shared = start(0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Thread.currentThread().join();
    }

    /** host:port, the value for AppConfig.serverAddress (system property thermometer.server). */
    public String address() {
        return "127.0.0.1:" + server.getPort();
    }

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private static void log(String text) {
        System.out.println("[server stand-in] " + text);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals("/socket/realtimebbt")) {
            return new MockResponse().withWebSocketUpgrade(socketListener);
        }
        JsonObject reply = new JsonObject();
        try {
            if (path.startsWith("/page/")) {
                return page(path.substring(6));
            }
            JsonElement data = handle(path.substring(1), form(request.getBody().readUtf8()));
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
        } catch (IllegalArgumentException e) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", e.getMessage());
        } catch (UnsupportedOperationException e) {
            return new MockResponse().setResponseCode(404);
        } catch (RuntimeException e) {
            log(path + " failed: " + e);
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    private JsonElement handle(String path, Map<String, String> p) {
        User user = usersByUid.get(p.get("uid"));
        switch (path) {
            case "user/sendRegisterCode":
                check(!usersByPhone.containsKey(phone(p)), "This phone number is already registered");
                return sendCode(phone(p));
            case "user/register": {
                check(!usersByPhone.containsKey(phone(p)), "This phone number is already registered");
                useCode(p);
                check(p.getOrDefault("pass_word", "").length() >= 6, "The password needs at least 6 characters");
                user = new User();
                user.uid = "u" + newId();
                user.phone = phone(p);
                user.pwd = p.get("pass_word");
                usersByPhone.put(user.phone, user);
                usersByUid.put(user.uid, user);
                return ids(user);
            }
            case "user/login":
                user = usersByPhone.get(phone(p));
                check(user != null, "This phone number is not registered");
                check(user.pwd.equals(p.get("pass_word")), "Wrong password");
                return ids(user);
            case "user/updatePassword":
                check(user(user).pwd.equals(p.get("old_pass_word")), "The old password is wrong");
                user.pwd = p.get("new_pass_word");
                return ok();
            case "user/sendFindPwdCode":
                check(usersByPhone.containsKey(phone(p)), "This phone number is not registered");
                return sendCode(phone(p));
            case "user/checkFindPwdCode":
                useCode(p);
                return ids(user(usersByPhone.get(phone(p))));
            case "user/setPassword":
                user(user).pwd = p.get("pass_word");
                return ok();
            case "baby/add": {
                user(user).bid = "" + newId();
                p.put("bid", user.bid);
                p.remove("uid");
                babies.put(user.bid, json(p));
                return ids(user);
            }
            case "baby/get":
                return baby(p);
            case "baby/update":
                p.remove("uid");
                for (Map.Entry<String, JsonElement> e : json(p).entrySet()) {
                    baby(p).add(e.getKey(), e.getValue());
                }
                return ok();
            case "alarm/get":
                return alarms.get(baby(p).get("bid").getAsString());
            case "alarm/upload":
                alarms.put(baby(p).get("bid").getAsString(), json(p));
                return ok();
            case "device/get":
                return user(user).device;
            case "device/bind":
                p.remove("uid");
                p.put("device_name", "hibaby");
                user(user).device = json(p);
                return ok();
            case "device/delete":
                user(user).device = null;
                return ok();
            case "feedback/upload":
                check(!p.getOrDefault("content", "").isEmpty(), "The feedback is empty");
                feedback.add(json(p));
                log("feedback: " + p);
                return ok();
            case "apk/version": {
                JsonObject apk = new JsonObject();
                apk.addProperty("version_name", apkVersion);
                apk.addProperty("version_info", "Version " + apkVersion + " of the app.");
                apk.addProperty("version_url", base() + "/page/thermometer.apk");
                return apk;
            }
            case "knowledge/list": {
                JsonArray all = articles(), page = new JsonArray();
                int from = (Integer.parseInt(p.get("page")) - 1) * 10;
                for (int i = Math.max(from, 0); i < Math.min(from + 10, all.size()); i++) {
                    JsonObject article = new JsonObject();
                    article.addProperty("title", text(all.get(i).getAsJsonObject(), "title"));
                    article.addProperty("create_time", text(all.get(i).getAsJsonObject(), "create_time"));
                    article.addProperty("view_url", base() + "/page/article/" + i);
                    page.add(article);
                }
                return page;
            }
            case "temperature/history":
            case "temperature/interval": {
                NavigableMap<Long, Float> range = readings(user).subMap(Long.parseLong(p.get("start_time")), true,
                        Long.parseLong(p.get("end_time")), true);
                if (path.endsWith("interval")) {
                    range = highestPerTenMinutes(range);
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, Float> e : range.descendingMap().entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("create_time", e.getKey());
                    item.addProperty("temperature", e.getValue());
                    list.add(item);
                }
                return list;
            }
            case "temperature/statistics":
                return statistics(readings(user).tailMap(minute(System.currentTimeMillis() - 24 * 3600 * 1000L), true));
            case "temperature/upload":
                for (JsonElement row : new JsonParser().parse(p.get("data")).getAsJsonArray()) {
                    String time = row.getAsJsonObject().get("createTime").getAsString();
                    if (time.length() == 12) {
                        readings(user).put(Long.parseLong(time), row.getAsJsonObject().get("temperature").getAsFloat());
                    }
                }
                return ok();
            case "doctor/look": {
                JsonObject doctor = new JsonObject();
                doctor.addProperty("doctor_url", base() + "/page/doctor");
                return doctor;
            }
            default:
                throw new UnsupportedOperationException(path);
        }
    }

    /** Lowest, highest, minutes at 37.5 or above, and a fever word the app tells apart. */
    private static JsonObject statistics(NavigableMap<Long, Float> day) {
        JsonObject s = new JsonObject();
        if (day.isEmpty()) {
            return s;
        }
        float low = Float.MAX_VALUE, high = 0;
        int feverMinutes = 0;
        for (float t : day.values()) {
            low = Math.min(low, t);
            high = Math.max(high, t);
            feverMinutes += t >= 37.5f ? 1 : 0;
        }
        s.addProperty("lowbbt", String.format("%.1f", low));
        s.addProperty("highbbt", String.format("%.1f", high));
        s.addProperty("longtime", "" + feverMinutes);
        s.addProperty("fever", high >= 38.5f ? "高烧" : high >= 37.5f ? "低烧" : "正常");
        if (feverMinutes > 0) {
            s.addProperty("results", String.format("The baby's temperature was 37.5℃ or above for %d minutes "
                    + "in the last 24 hours, up to %.1f℃. Keep the baby cool, give fluids, and see a doctor "
                    + "if the fever goes on.", feverMinutes, high));
        }
        return s;
    }

    private static NavigableMap<Long, Float> highestPerTenMinutes(NavigableMap<Long, Float> range) {
        Map<Long, Long> best = new HashMap<>();
        for (long minute : range.keySet()) {
            best.merge(minute / 10, minute, (a, b) -> range.get(a) >= range.get(b) ? a : b);
        }
        TreeMap<Long, Float> slots = new TreeMap<>();
        for (long minute : best.values()) {
            slots.put(minute, range.get(minute));
        }
        return slots;
    }

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            onSocketMessage(socket, text);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            drop(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            drop(socket);
        }
    };

    /**
     * {"methodType": 1 (a reading) or 2 (device offline), "data": {"bid", "device", "bbt", "battery",
     * "version"}}: the socket joins the bid's sockets; a reading is kept and relayed to the bid's
     * other sockets as {"bid", "device", "bbt", "battery", "version", "time": yyyyMMddHHmmss}.
     */
    private synchronized void onSocketMessage(WebSocket socket, String text) {
        try {
            JsonObject message = new JsonParser().parse(text).getAsJsonObject();
            JsonObject data = message.getAsJsonObject("data");
            String bid = text(data, "bid");
            if (bid.isEmpty()) {
                return;
            }
            sockets.computeIfAbsent(bid, k -> new HashSet<>()).add(socket);
            if (!"1".equals(text(message, "methodType"))) {
                return;
            }
            long now = System.currentTimeMillis();
            records.computeIfAbsent(bid, k -> new TreeMap<>()).put(minute(now), Float.parseFloat(text(data, "bbt")));
            JsonObject relay = new JsonObject();
            for (String key : new String[]{"bid", "device", "bbt", "battery", "version"}) {
                relay.addProperty(key, text(data, key));
            }
            relay.addProperty("time", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now))));
            for (WebSocket other : sockets.get(bid)) {
                if (other != socket) {
                    other.send(relay.toString());
                }
            }
        } catch (RuntimeException e) {
            log("bad socket message " + text + ": " + e);
        }
    }

    private synchronized void drop(WebSocket socket) {
        for (Set<WebSocket> set : sockets.values()) {
            set.remove(socket);
        }
    }

    private MockResponse page(String name) {
        String body;
        if (name.equals("doctor")) {
            body = "<h1>Find a doctor</h1><p>A paediatrician near you (stand-in page).</p>";
        } else if (name.startsWith("article/")) {
            JsonObject article = articles().get(Integer.parseInt(name.substring(8))).getAsJsonObject();
            body = "<h1>" + text(article, "title") + "</h1><p>" + text(article, "text") + "</p>";
        } else if (name.equals("thermometer.apk")) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody("stand-in apk");
        } else {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body>" + body + "</body></html>");
    }

    private JsonArray articles() {
        if (articles == null) {
            try {
                String json = new String(Files.readAllBytes(Paths.get(ARTICLES)), StandardCharsets.UTF_8);
                articles = new JsonParser().parse(json).getAsJsonArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return articles;
    }

    private JsonElement sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        log("SMS to " + phone + ": your verification code is " + code);
        return ok();
    }

    private void useCode(Map<String, String> p) {
        String code = p.get("verify_code");
        check(code != null && code.equals(codes.get(phone(p))), "Wrong verification code");
        codes.remove(phone(p));
    }

    private JsonObject baby(Map<String, String> p) {
        JsonObject baby = babies.get(p.get("bid"));
        check(baby != null, "No such baby");
        return baby;
    }

    private static User user(User user) {
        check(user != null, "No such user, please sign in again");
        return user;
    }

    private TreeMap<Long, Float> readings(User user) {
        return user(user).bid == null ? new TreeMap<>() : records.computeIfAbsent(user.bid, k -> new TreeMap<>());
    }

    private static JsonObject ids(User user) {
        JsonObject ids = new JsonObject();
        ids.addProperty("uid", user.uid);
        ids.addProperty("bid", user.bid);
        return ids;
    }

    private static String phone(Map<String, String> p) {
        String phone = p.get("mobile_number");
        check(phone != null && phone.matches("\\d{11}"), "Please enter a valid phone number");
        return phone;
    }

    private static JsonElement ok() {
        return new JsonPrimitive("ok");
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private long newId() {
        return lastId = Math.max(lastId + 1, System.currentTimeMillis());
    }

    private String base() {
        return "http://" + address();
    }

    private static long minute(long millis) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis)));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject json(Map<String, String> fields) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            object.addProperty(e.getKey(), e.getValue());
        }
        return object;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    /** The feedback received so far, each as its form fields. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }
}
