/*
 * Stands in for the face-recognition device (an FR server on the LAN) that the app manages and
 * that these machines lack. It plays one device on 127.0.0.1 and keeps real state in memory:
 * - POST /cgibin/ApiProxy.cgi: the device API of tw.com.quarotor.gvfaceapi.FaceHttpApiClient and of
 *   com.ralleria.facegate's managers (form fields apibody, username, password, modulename, charset;
 *   longpolling / longpollingtime for the live poll). A wrong account or password gets 403 with a
 *   plain-text body.
 * - POST /api/mobile/register.php and unregister.php: the phones' push tokens.
 * - GET /: the device's web page (the app's dashboard).
 * - UDP on the same port number: answers the SSDP M-SEARCH of tw.com.quarotor.android.MyGeoUtilityLib
 *   with its address, web port, model id, host name and MAC.
 * - POST /standin/camera?uuid=<UUID>&cam=<index>&score=<0..100> with a JPEG body: its camera sees a
 *   face (the registered user with that UUID, or an unknown face when uuid is absent), and the
 *   matcher records the event. makeEvent does the same in-process.
 * - GET /standin/snapshot?timestamp=<ms>: the JPEG snapshot of the event with that timestamp, the
 *   snapshot_url a device puts in the push it sends for an event (no login, as the app fetches it).
 * Run: java -cp target/classes:<gson jar> tw.com.quarotor.devicestandin.FaceDeviceStandIn port account password [role]
 *   (role: 0 standalone, the default; 1 master; 2 slave)
 */
package tw.com.quarotor.devicestandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

public class FaceDeviceStandIn {

    private static final String MODULE_NAME = "com.ralleria.enrollservice";
    private static final String NAME = "FaceDevice-StandIn";
    private static final String MODEL_ID = "615";
    private static final String DEVICE_TYPE = "FR Server";
    private static final String VERSION = "1.0";
    /** Database role reported by get_device_info: 0 standalone, 1 master, 2 slave. */
    private static final int DB_TYPE_STANDALONE = 0;
    private final int dbType;
    private static final int MAX_PICTURES = 20;
    private static final int UNKNOWN_GROUP_ID = 10000;
    private static final String UNKNOWN_NAME = "Unknown";
    /** A long poll is answered this long before the client's hold time runs out. */
    private static final long POLL_MARGIN_MS = 2000;
    /** A live client that has not polled for this long starts again from new events only. */
    private static final long POLL_CURSOR_EXPIRY_MS = 60_000;

    private static final String SUCCESS = "SUCCESS";
    private static final String FAIL = "fail";
    private static final String FAIL_UUID_NOT_EXIST = "fail_uuid_not_exist";
    private static final String FAIL_CARDNO_DUPLICATE = "fail_cardno_duplicate";
    private static final String FAIL_PIC_UNQUALIFIED = "fail_pic_unqualified";
    private static final String FAIL_PIC_OVERAMOUNT = "fail_pic_overamount";
    /** Per-picture codes: 0 enrolled, -1 not a JPEG that decodes, 100 over the picture limit. */
    private static final int QUALIFIED_OK = 0;
    private static final int QUALIFIED_NOT = -1;
    private static final int QUALIFIED_LIMIT = 100;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final String account;
    private final String password;
    private final String deviceId = UUID.randomUUID().toString();
    private final String mac;
    private final int timezoneRaw = TimeZone.getDefault().getRawOffset();

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();
    private final TreeMap<Integer, String> groups = new TreeMap<>();
    private final LinkedHashMap<String, User> users = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final LinkedHashMap<String, String> pushTokens = new LinkedHashMap<>();
    private final Map<String, long[]> pollCursors = new HashMap<>();
    private boolean recognitionEnabled = true;
    private int confidence = 55;
    private long lastSeq;
    private long lastTimestamp;
    private int heldPolls;
    private boolean stopped;

    private HttpServer server;
    private ExecutorService executor;
    private DatagramSocket searchSocket;
    private ScheduledExecutorService searchReplies;
    private int port;

    private static class User {
        String uuid;
        JsonObject info = new JsonObject();
        JsonObject customInfo = new JsonObject();
        List<String> pictures = new ArrayList<>();
    }

    private static class Event {
        long seq;
        long timestamp;
        int camIdx;
        String snapshot;
        int width;
        int height;
        String uuid;
        String name;
        int groupId;
        String groupName;
        String enrollPic;
        JsonObject customInfo;
        String candidateUuid;
        String candidateName;
        int score;
    }

    private FaceDeviceStandIn(String account, String password, int dbType) {
        this.account = account;
        this.password = password;
        this.dbType = dbType;
        // A locally administered MAC made from the device id.
        long bits = UUID.fromString(deviceId).getMostSignificantBits();
        this.mac = String.format(Locale.ROOT, "02:%02X:%02X:%02X:%02X:%02X", (bits >>> 32) & 0xff,
                (bits >>> 24) & 0xff, (bits >>> 16) & 0xff, (bits >>> 8) & 0xff, bits & 0xff);
        groups.put(0, "normal");
        groups.put(1, "white");
        groups.put(2, "black");
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3 && args.length != 4) {
            System.err.println("usage: FaceDeviceStandIn <port> <account> <password> [role: 0 standalone, 1 master, 2 slave]");
            System.exit(2);
        }
        int dbType = args.length == 4 ? Integer.parseInt(args[3]) : DB_TYPE_STANDALONE;
        FaceDeviceStandIn device = start(Integer.parseInt(args[0]), args[1], args[2], dbType);
        System.out.println("Face device stand-in " + device.getDeviceId() + " on http://127.0.0.1:" + device.getPort()
                + " (LAN search answered on udp 127.0.0.1:" + device.getPort() + ")");
        System.out.println("Make an event: curl --data-binary @face.jpg 'http://127.0.0.1:" + device.getPort()
                + "/standin/camera?uuid=<UUID>&cam=0'   (no uuid: an unknown face)");
        Thread.currentThread().join();
    }

    /**
     * Starts a device on 127.0.0.1; port 0 picks a free port (see getPort). The LAN search is
     * answered on UDP at the same port number.
     */
    public static FaceDeviceStandIn start(int port, String account, String password) throws IOException {
        return start(port, account, password, DB_TYPE_STANDALONE);
    }

    /** As start(port, account, password), for a device whose database role is dbType. */
    public static FaceDeviceStandIn start(int port, String account, String password, int dbType) throws IOException {
        FaceDeviceStandIn device = new FaceDeviceStandIn(account, password, dbType);
        device.open(port);
        return device;
    }

    public int getPort() {
        return port;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The push tokens the phones registered, oldest first. */
    public List<String> getPushTokens() {
        lock.lock();
        try {
            return new ArrayList<>(pushTokens.keySet());
        } finally {
            lock.unlock();
        }
    }

    /** The camera sees the user with this UUID (null: an unknown face) on camera 0, a sure match. */
    public long makeEvent(String uuid, byte[] snapshotJpeg) {
        return makeEvent(uuid, 100, 0, snapshotJpeg);
    }

    /**
     * The camera camIdx sees a face in snapshotJpeg: the user with this UUID matched with this score
     * (0..100), or an unknown face when uuid is null. A score below the confidence setting is
     * recorded as an unknown face with that user as best candidate. Returns the event's timestamp.
     * Throws IllegalStateException when recognition is off, IllegalArgumentException for an unknown
     * UUID or a snapshot that is no JPEG.
     */
    public long makeEvent(String uuid, int score, int camIdx, byte[] snapshotJpeg) {
        BufferedImage image = decodeJpeg(snapshotJpeg);
        if (image == null) {
            throw new IllegalArgumentException("snapshot is not a JPEG");
        }
        lock.lock();
        try {
            if (!recognitionEnabled) {
                throw new IllegalStateException("face recognition is off");
            }
            User user = null;
            if (uuid != null) {
                user = users.get(uuid);
                if (user == null) {
                    throw new IllegalArgumentException("no user " + uuid);
                }
            }
            Event event = new Event();
            event.seq = ++lastSeq;
            event.timestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
            lastTimestamp = event.timestamp;
            event.camIdx = camIdx;
            event.snapshot = Base64.getEncoder().encodeToString(snapshotJpeg);
            event.width = image.getWidth();
            event.height = image.getHeight();
            event.score = user == null ? 0 : score;
            event.candidateUuid = user == null ? "" : user.uuid;
            event.candidateName = user == null ? "" : str(user.info, "name");
            if (user != null && score >= confidence) {
                event.uuid = user.uuid;
                event.name = str(user.info, "name");
                event.groupId = groupIdOf(user);
                event.groupName = groups.containsKey(event.groupId) ? groups.get(event.groupId) : "";
                event.enrollPic = user.pictures.isEmpty() ? "" : user.pictures.get(0);
                event.customInfo = user.customInfo.deepCopy();
            } else {
                event.uuid = "";
                event.name = UNKNOWN_NAME;
                event.groupId = UNKNOWN_GROUP_ID;
                event.groupName = "";
                event.enrollPic = "";
                event.customInfo = new JsonObject();
            }
            events.add(event);
            changed.signalAll();
            return event.timestamp;
        } finally {
            lock.unlock();
        }
    }

    /** Waits until a live client's long poll is held here; false when none came in time. */
    public boolean awaitLongPoll(long timeoutMs) throws InterruptedException {
        long left = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        lock.lock();
        try {
            while (heldPolls == 0 && left > 0 && !stopped) {
                left = changed.awaitNanos(left);
            }
            return heldPolls > 0;
        } finally {
            lock.unlock();
        }
    }

    public void stop() {
        lock.lock();
        try {
            stopped = true;
            changed.signalAll();
        } finally {
            lock.unlock();
        }
        searchSocket.close();
        searchReplies.shutdownNow();
        server.stop(0);
        executor.shutdownNow();
    }

    private void open(int wantedPort) throws IOException {
        ImageIO.setUseCache(false);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, wantedPort), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "face-device-standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        try {
            searchSocket = new DatagramSocket(new InetSocketAddress(loopback, port));
        } catch (IOException e) {
            server.stop(0);
            executor.shutdownNow();
            throw e;
        }
        searchReplies = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "face-device-standin-search");
            t.setDaemon(true);
            return t;
        });
        Thread searchThread = new Thread(this::answerSearches, "face-device-standin-udp");
        searchThread.setDaemon(true);
        searchThread.start();
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply extends Exception {
        final int code;

        Reply(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            try {
                if ("GET".equals(method) && "/".equals(path)) {
                    send(exchange, 200, "text/html; charset=utf-8", page());
                } else if ("POST".equals(method) && "/cgibin/ApiProxy.cgi".equals(path)) {
                    Map<String, List<String>> form = parseForm(new String(body, StandardCharsets.ISO_8859_1));
                    checkLogin(form);
                    if (!MODULE_NAME.equals(last(form, "modulename"))) {
                        throw new Reply(404, "Service or API not found");
                    }
                    JsonObject apibody;
                    try {
                        JsonElement parsed = new JsonParser().parse(last(form, "apibody") == null ? "" : last(form, "apibody"));
                        if (!parsed.isJsonObject()) {
                            throw new Reply(400, "Bad request");
                        }
                        apibody = parsed.getAsJsonObject();
                    } catch (JsonParseException e) {
                        throw new Reply(400, "Bad request");
                    }
                    String client = last(form, "username") + "@" + exchange.getRemoteAddress().getAddress().getHostAddress();
                    sendJson(exchange, command(apibody, form, client));
                } else if ("POST".equals(method) && "/api/mobile/register.php".equals(path)) {
                    Map<String, List<String>> form = parseForm(new String(body, StandardCharsets.ISO_8859_1));
                    checkLogin(form);
                    sendJson(exchange, registerPush(form));
                } else if ("POST".equals(method) && "/api/mobile/unregister.php".equals(path)) {
                    Map<String, List<String>> form = parseForm(new String(body, StandardCharsets.ISO_8859_1));
                    checkLogin(form);
                    sendJson(exchange, unregisterPush(form));
                } else if ("POST".equals(method) && "/standin/camera".equals(path)) {
                    sendJson(exchange, camera(exchange, body));
                } else if ("GET".equals(method) && "/standin/snapshot".equals(path)) {
                    byte[] jpeg = snapshot(exchange);
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                    exchange.sendResponseHeaders(200, jpeg.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(jpeg);
                    }
                } else {
                    throw new Reply(404, "Service or API not found");
                }
            } catch (Reply reply) {
                send(exchange, reply.code, "text/plain; charset=utf-8", reply.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain; charset=utf-8", "Service internal error");
            }
        } finally {
            exchange.close();
        }
    }

    private void checkLogin(Map<String, List<String>> form) throws Reply {
        // As on a PHP device, a field sent twice counts with its last value.
        if (!account.equals(last(form, "username")) || !password.equals(last(form, "password"))) {
            throw new Reply(403, "Authorization Failed");
        }
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json));
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded; a '%' not followed by two hex digits stays as it is. */
    private static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c < 256) {
                // The body is read as ISO-8859-1, so each char is one byte.
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String last(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    // ---------------------------------------------------------------- device API

    private JsonObject command(JsonObject apibody, Map<String, List<String>> form, String client)
            throws Reply {
        String command = str(apibody, "command");
        if ("face_recognition_event".equals(command) && "1".equals(last(form, "longpolling"))) {
            return longPoll(form, client);
        }
        lock.lock();
        try {
            JsonObject reply;
            switch (command) {
                case "get_device_info":
                    reply = ok();
                    reply.addProperty("device_id", deviceId);
                    reply.addProperty("device_name", NAME);
                    reply.addProperty("device_type", DEVICE_TYPE);
                    reply.addProperty("device_version", VERSION);
                    reply.add("group_list", groupList());
                    reply.addProperty("db_type", dbType);
                    break;
                case "get_server_type":
                    reply = ok();
                    break;
                case "get_event_filter":
                    reply = ok();
                    reply.addProperty("camera_id", NAME);
                    reply.addProperty("filter_tag", false);
                    break;
                case "group_list":
                    reply = ok();
                    reply.add("group_list", groupList());
                    break;
                case "get_timestamp_and_timezone":
                    reply = ok();
                    reply.addProperty("timestamp", System.currentTimeMillis());
                    reply.addProperty("timezone_raw", timezoneRaw);
                    break;
                case "namelist":
                    reply = nameList();
                    break;
                case "face_images":
                    reply = faceImages(apibody);
                    break;
                case "register_user":
                    reply = registerUser(apibody);
                    break;
                case "register_user_batch":
                    reply = batch(apibody, true);
                    break;
                case "update_user":
                    reply = updateUser(apibody);
                    break;
                case "remove_user":
                    reply = removeUser(apibody);
                    break;
                case "remove_user_batch":
                    reply = batch(apibody, false);
                    break;
                case "clear_all_user":
                    users.clear();
                    reply = ok();
                    break;
                case "clear_all_event":
                    events.clear();
                    reply = ok();
                    break;
                case "face_recognition_status":
                    reply = ok();
                    reply.addProperty("enable", recognitionEnabled);
                    break;
                case "face_recognition_enable":
                    if (!apibody.has("enable")) {
                        throw new Reply(400, "Bad request");
                    }
                    recognitionEnabled = bool(apibody, "enable", false);
                    reply = ok();
                    break;
                case "get_confidence":
                    reply = ok();
                    reply.addProperty("confidence", confidence);
                    break;
                case "set_confidence":
                    int level = integer(apibody, "confidence", -1);
                    if (level < 0 || level > 100) {
                        reply = status(FAIL);
                    } else {
                        confidence = level;
                        reply = ok();
                    }
                    break;
                case "face_recognition_event":
                case "face_recognition_event_with_face_snapshot":
                    reply = queryEvents(apibody);
                    break;
                default:
                    throw new Reply(404, "Service or API not found");
            }
            reply.addProperty("command", command);
            return reply;
        } finally {
            lock.unlock();
        }
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject ok() {
        return status(SUCCESS);
    }

    private JsonObject groupList() {
        JsonObject list = new JsonObject();
        for (Map.Entry<Integer, String> group : groups.entrySet()) {
            list.addProperty(String.valueOf(group.getKey()), group.getValue());
        }
        return list;
    }

    private JsonObject nameList() {
        JsonArray list = new JsonArray();
        for (User user : users.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("UUID", user.uuid);
            JsonObject info = user.info.deepCopy();
            for (String key : new String[]{"name", "organization"}) {
                if (!info.has(key)) {
                    info.addProperty(key, "");
                }
            }
            if (!info.has("adv_group")) {
                info.addProperty("adv_group", "0");
            }
            item.add("info", info);
            item.add("custom_info", user.customInfo.deepCopy());
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("namelist", list);
        return reply;
    }

    private JsonObject faceImages(JsonObject apibody) {
        String uuid = str(apibody, "UUID");
        User user = users.get(uuid);
        JsonObject reply = status(user == null ? FAIL_UUID_NOT_EXIST : SUCCESS);
        reply.addProperty("UUID", uuid);
        JsonArray pictures = new JsonArray();
        if (user != null) {
            int limit = apibody.has("limit") ? integer(apibody, "limit", 0) : Integer.MAX_VALUE;
            for (int i = 0; i < user.pictures.size() && i < limit; i++) {
                pictures.add(user.pictures.get(i));
            }
        }
        reply.add("pictures", pictures);
        return reply;
    }

    /**
     * register_user: a new UUID makes a user; an existing one gets its info updated and its pictures
     * replaced ("append":false) or added to (otherwise). Each picture must be a JPEG that decodes.
     */
    private JsonObject registerUser(JsonObject user) {
        String uuid = str(user, "UUID");
        JsonObject reply = status(SUCCESS);
        reply.addProperty("UUID", uuid);
        if (uuid.isEmpty()) {
            reply.addProperty("status", FAIL);
            return reply;
        }
        JsonObject customInfo = obj(user, "custom_info");
        if (cardTaken(customInfo, uuid)) {
            reply.addProperty("status", FAIL_CARDNO_DUPLICATE);
            return reply;
        }
        User existing = users.get(uuid);
        boolean append = !user.has("append") || bool(user, "append", true);
        List<String> kept = existing != null && append ? existing.pictures : new ArrayList<>();
        List<String> accepted = new ArrayList<>();
        String failed = checkPictures(user, kept.size(), accepted, reply);
        if (failed != null) {
            reply.addProperty("status", failed);
            return reply;
        }
        User target = existing != null ? existing : new User();
        target.uuid = uuid;
        merge(target.info, obj(user, "info"));
        merge(target.customInfo, customInfo);
        if (existing == null || !append) {
            target.pictures = new ArrayList<>(accepted);
        } else {
            target.pictures.addAll(accepted);
        }
        users.put(uuid, target);
        return reply;
    }

    /** update_user: new info for an existing user; pictures, when sent, are added. */
    private JsonObject updateUser(JsonObject user) {
        String uuid = str(user, "UUID");
        User existing = users.get(uuid);
        JsonObject reply = status(SUCCESS);
        reply.addProperty("UUID", uuid);
        if (existing == null) {
            reply.addProperty("status", FAIL_UUID_NOT_EXIST);
            return reply;
        }
        JsonObject customInfo = obj(user, "custom_info");
        if (cardTaken(customInfo, uuid)) {
            reply.addProperty("status", FAIL_CARDNO_DUPLICATE);
            return reply;
        }
        List<String> accepted = new ArrayList<>();
        String failed = user.has("pictures") ? checkPictures(user, existing.pictures.size(), accepted, reply) : null;
        merge(existing.info, obj(user, "info"));
        merge(existing.customInfo, customInfo);
        existing.pictures.addAll(accepted);
        if (failed != null) {
            reply.addProperty("status", failed);
        }
        return reply;
    }

    /**
     * Checks the request's pictures in order and puts "qualified" (one code a picture), "pic_number"
     * (indexes of refused pictures) and "camera_id" into the reply. Returns the failure status when
     * pictures were sent and none was taken, else null.
     */
    private String checkPictures(JsonObject user, int alreadyStored, List<String> accepted, JsonObject reply) {
        JsonArray pictures = user.has("pictures") && user.get("pictures").isJsonArray()
                ? user.getAsJsonArray("pictures") : new JsonArray();
        JsonArray qualified = new JsonArray();
        StringBuilder refused = new StringBuilder();
        boolean overLimit = false;
        for (int i = 0; i < pictures.size(); i++) {
            JsonElement picture = pictures.get(i);
            String base64 = picture.isJsonPrimitive() ? picture.getAsString() : "";
            int code;
            if (decodeJpeg(decodeBase64(base64)) == null) {
                code = QUALIFIED_NOT;
            } else if (alreadyStored + accepted.size() >= MAX_PICTURES) {
                code = QUALIFIED_LIMIT;
                overLimit = true;
            } else {
                code = QUALIFIED_OK;
                accepted.add(Base64.getEncoder().encodeToString(decodeBase64(base64)));
            }
            qualified.add(code);
            if (code != QUALIFIED_OK) {
                refused.append(refused.length() == 0 ? "" : ",").append(i);
            }
        }
        reply.add("qualified", qualified);
        reply.addProperty("pic_number", refused.toString());
        reply.addProperty("camera_id", NAME);
        if (pictures.size() > 0 && accepted.isEmpty()) {
            return overLimit ? FAIL_PIC_OVERAMOUNT : FAIL_PIC_UNQUALIFIED;
        }
        return null;
    }

    private boolean cardTaken(JsonObject customInfo, String uuid) {
        String card = str(customInfo, "wiegand_card_no");
        if (card.isEmpty()) {
            return false;
        }
        for (User other : users.values()) {
            if (!other.uuid.equals(uuid) && card.equals(str(other.customInfo, "wiegand_card_no"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject removeUser(JsonObject user) {
        String uuid = str(user, "UUID");
        JsonObject reply = status(users.remove(uuid) != null ? SUCCESS : FAIL_UUID_NOT_EXIST);
        reply.addProperty("UUID", uuid);
        return reply;
    }

    /** register_user_batch / remove_user_batch: one status_detail entry per user, in order. */
    private JsonObject batch(JsonObject apibody, boolean register) {
        JsonArray details = new JsonArray();
        boolean allDone = true;
        JsonArray list = apibody.has("users") && apibody.get("users").isJsonArray()
                ? apibody.getAsJsonArray("users") : new JsonArray();
        for (JsonElement element : list) {
            JsonObject user = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            JsonObject detail = register ? registerUser(user) : removeUser(user);
            allDone &= SUCCESS.equals(str(detail, "status"));
            details.add(detail);
        }
        JsonObject reply = status(allDone ? SUCCESS : FAIL);
        reply.add("status_detail", details);
        return reply;
    }

    /**
     * Event query (face_recognition_event with a time slot, or
     * face_recognition_event_with_face_snapshot): events in [timeslot_start, timeslot_end], of
     * cam_idx when given, that pass the filter; oldest first, one page.
     */
    private JsonObject queryEvents(JsonObject apibody) {
        long start = apibody.has("timeslot_start") ? apibody.get("timeslot_start").getAsLong() : 0;
        long end = apibody.has("timeslot_end") ? apibody.get("timeslot_end").getAsLong() : Long.MAX_VALUE;
        int cam = apibody.has("cam_idx") ? integer(apibody, "cam_idx", -1) : -1;
        JsonObject filter = obj(apibody, "filter");
        boolean withoutSnapshot = bool(filter, "without_snapshot", false);
        List<Event> found = new ArrayList<>();
        for (Event event : events) {
            if (event.timestamp >= start && event.timestamp <= end && (cam < 0 || event.camIdx == cam)
                    && passes(event, filter)) {
                found.add(event);
            }
        }
        JsonObject page = obj(apibody, "page");
        int offset = Math.max(0, integer(page, "offset", 0));
        int limit = page.has("limit") ? Math.max(0, integer(page, "limit", 0)) : found.size();
        JsonArray timeslot = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            timeslot.add(eventJson(found.get(i), withoutSnapshot));
        }
        JsonObject reply = ok();
        reply.add("timeslot_start", apibody.has("timeslot_start") ? apibody.get("timeslot_start") : new JsonPrimitive(start));
        reply.add("timeslot_end", apibody.has("timeslot_end") ? apibody.get("timeslot_end") : new JsonPrimitive(end));
        JsonObject pageReply = new JsonObject();
        pageReply.addProperty("offset", offset);
        pageReply.addProperty("limit", limit);
        pageReply.addProperty("total_count", found.size());
        reply.add("page", pageReply);
        reply.add("timeslot", timeslot);
        return reply;
    }

    private boolean passes(Event event, JsonObject filter) {
        String name = str(filter, "name");
        if (!name.isEmpty() && !event.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
            return false;
        }
        if (filter.has("adv_group") && !str(filter, "adv_group").equals(String.valueOf(event.groupId))) {
            return false;
        }
        if (filter.has("group") && !str(filter, "group").equals(event.groupName)) {
            return false;
        }
        for (String key : new String[]{"id", "id2", "wiegand_card_no"}) {
            String wanted = str(filter, key);
            if (!wanted.isEmpty() && !str(event.customInfo, key).contains(wanted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Live view: holds the request until events newer than this client's last poll exist, or until
     * shortly before longpollingtime runs out, and answers with those events.
     */
    private JsonObject longPoll(Map<String, List<String>> form, String client) {
        long holdMs = 15_000;
        try {
            holdMs = Long.parseLong(last(form, "longpollingtime").trim()) * 1000;
        } catch (RuntimeException e) {
            // longpollingtime missing or not a number: the usual 15 s.
        }
        long left = TimeUnit.MILLISECONDS.toNanos(Math.max(0, holdMs - POLL_MARGIN_MS));
        lock.lock();
        try {
            long now = System.nanoTime();
            long[] cursor = pollCursors.get(client);
            if (cursor == null || now - cursor[1] > TimeUnit.MILLISECONDS.toNanos(POLL_CURSOR_EXPIRY_MS)) {
                cursor = new long[]{lastSeq, now};
                pollCursors.put(client, cursor);
            }
            heldPolls++;
            changed.signalAll();
            try {
                while (lastSeq <= cursor[0] && left > 0 && !stopped) {
                    left = changed.awaitNanos(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                heldPolls--;
            }
            JsonArray timeslot = new JsonArray();
            for (Event event : events) {
                if (event.seq > cursor[0]) {
                    timeslot.add(eventJson(event, false));
                }
            }
            cursor[0] = Math.max(cursor[0], lastSeq);
            cursor[1] = System.nanoTime();
            JsonObject reply = ok();
            reply.addProperty("command", "face_recognition_event");
            reply.add("timeslot", timeslot);
            return reply;
        } finally {
            lock.unlock();
        }
    }

    private JsonObject eventJson(Event event, boolean withoutSnapshot) {
        JsonObject face = new JsonObject();
        face.addProperty("UUID", event.uuid);
        face.addProperty("name", event.name);
        face.addProperty("cam_name", "Camera " + (event.camIdx + 1));
        face.addProperty("enroll_pic", event.enrollPic);
        int side = Math.min(event.width, event.height) / 2;
        JsonObject rect = new JsonObject();
        rect.addProperty("left", (event.width - side) / 2);
        rect.addProperty("top", (event.height - side) / 2);
        rect.addProperty("right", (event.width - side) / 2 + side);
        rect.addProperty("bottom", (event.height - side) / 2 + side);
        face.add("rect", rect);
        JsonObject customInfo = event.customInfo.deepCopy();
        customInfo.addProperty("group_id", event.groupId);
        customInfo.addProperty("group_name", event.groupName);
        face.add("custom_info", customInfo);
        JsonObject candidate = new JsonObject();
        candidate.addProperty("UUID", event.candidateUuid);
        candidate.addProperty("name", event.candidateName);
        candidate.addProperty("score", event.score);
        JsonArray confidenceLevel = new JsonArray();
        confidenceLevel.add(candidate);
        face.add("confidence_level", confidenceLevel);
        JsonArray faces = new JsonArray();
        faces.add(face);
        JsonObject slot = new JsonObject();
        slot.addProperty("timestamp", event.timestamp);
        slot.addProperty("cam_idx", event.camIdx);
        slot.addProperty("snapshot", withoutSnapshot ? "" : event.snapshot);
        slot.add("faces", faces);
        return slot;
    }

    // ---------------------------------------------------------------- push tokens, camera, page

    private JsonObject registerPush(Map<String, List<String>> form) {
        String token = last(form, "mobile_message_token");
        if (token == null || token.isEmpty()) {
            return status(FAIL);
        }
        lock.lock();
        try {
            pushTokens.remove(token);
            pushTokens.put(token, last(form, "mobile_name") + " " + last(form, "mobile_platform") + " "
                    + last(form, "mobile_os_version") + " app " + last(form, "mobile_app_version") + " " + last(form, "mobile_i18n"));
            return ok();
        } finally {
            lock.unlock();
        }
    }

    private JsonObject unregisterPush(Map<String, List<String>> form) {
        lock.lock();
        try {
            return status(pushTokens.remove(last(form, "mobile_message_token")) != null ? SUCCESS : FAIL);
        } finally {
            lock.unlock();
        }
    }

    private byte[] snapshot(HttpExchange exchange) throws Reply {
        String timestamp = last(parseForm(exchange.getRequestURI().getRawQuery()), "timestamp");
        lock.lock();
        try {
            for (Event event : events) {
                if (String.valueOf(event.timestamp).equals(timestamp)) {
                    return Base64.getDecoder().decode(event.snapshot);
                }
            }
        } finally {
            lock.unlock();
        }
        throw new Reply(404, "No such snapshot");
    }

    private JsonObject camera(HttpExchange exchange, byte[] jpeg) throws Reply {
        Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
        String uuid = last(query, "uuid");
        try {
            int cam = query.containsKey("cam") ? Integer.parseInt(last(query, "cam")) : 0;
            int score = query.containsKey("score") ? Integer.parseInt(last(query, "score")) : 100;
            JsonObject reply = ok();
            reply.addProperty("timestamp", makeEvent(uuid == null || uuid.isEmpty() ? null : uuid, score, cam, jpeg));
            return reply;
        } catch (NumberFormatException e) {
            throw new Reply(400, "Bad request");
        } catch (IllegalArgumentException e) {
            throw new Reply(400, e.getMessage());
        } catch (IllegalStateException e) {
            throw new Reply(409, e.getMessage());
        }
    }

    private String page() {
        lock.lock();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(NAME)).append("</title></head><body><h1>").append(escape(NAME)).append("</h1><ul>")
                    .append("<li>Model ").append(MODEL_ID).append(", ").append(DEVICE_TYPE).append(" ").append(VERSION).append("</li>")
                    .append("<li>Device id ").append(deviceId).append("</li>")
                    .append("<li>Face recognition ").append(recognitionEnabled ? "on" : "off")
                    .append(", confidence ").append(confidence).append("</li>")
                    .append("<li>").append(users.size()).append(" registered faces, ")
                    .append(events.size()).append(" events</li></ul><h2>Latest events</h2><ol>");
            for (int i = events.size() - 1; i >= 0 && i >= events.size() - 10; i--) {
                Event event = events.get(i);
                html.append("<li>").append(format.format(new Date(event.timestamp))).append(" Camera ")
                        .append(event.camIdx + 1).append(": ").append(escape(event.name)).append("</li>");
            }
            return html.append("</ol></body></html>").toString();
        } finally {
            lock.unlock();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- LAN search

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!searchSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                searchSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String request = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
            String[] lines = request.split("\r?\n");
            if (!lines[0].startsWith("M-SEARCH ")) {
                continue;
            }
            String man = "", st = "";
            int mx = 1;
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toUpperCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (name.equals("MAN")) {
                    man = value;
                } else if (name.equals("ST")) {
                    st = value;
                } else if (name.equals("MX")) {
                    try {
                        mx = Math.max(1, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        mx = 1;
                    }
                }
            }
            // Only ssdp:all and upnp:rootdevice searches get an answer, and each gets one
            // response. A UPnP device also answers a search for its own uuid or its device or
            // service type, and answers ssdp:all with one response per device and service.
            if (!man.equals("\"ssdp:discover\"") || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice"))) {
                continue;
            }
            // LOCATION names the HTML page served at "/". Under UPnP, LOCATION gives the URL of
            // the device's XML description.
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: http://127.0.0.1:" + port + "/\r\n"
                    + "SERVER: Linux UPnP/1.0 " + NAME + "/" + VERSION + "\r\n"
                    + "ST: upnp:rootdevice\r\n"
                    + "USN: uuid:" + deviceId + "::upnp:rootdevice\r\n"
                    + "X-MODEL-ID: " + MODEL_ID + "\r\n"
                    + "X-HOSTNAME: " + NAME + "\r\n"
                    + "X-MAC: " + mac + "\r\n\r\n";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            InetSocketAddress asker = new InetSocketAddress(packet.getAddress(), packet.getPort());
            // Like an SSDP device, answer after a random wait within MX.
            long waitMs = 100 + ThreadLocalRandom.current().nextLong(Math.min(400, mx * 500L));
            try {
                searchReplies.schedule(() -> {
                    try {
                        searchSocket.send(new DatagramPacket(bytes, bytes.length, asker));
                    } catch (IOException e) {
                        // The asker's socket is gone or the device stopped.
                    }
                }, waitMs, TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private int groupIdOf(User user) {
        try {
            return Integer.parseInt(str(user.info, "adv_group").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    private static JsonObject obj(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int integer(JsonObject json, String key, int otherwise) {
        try {
            return json.get(key).getAsInt();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean bool(JsonObject json, String key, boolean otherwise) {
        try {
            JsonPrimitive value = json.getAsJsonPrimitive(key);
            return value.isBoolean() ? value.getAsBoolean() : Boolean.parseBoolean(value.getAsString());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static byte[] decodeBase64(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** The picture when the bytes are a JPEG that decodes, else null. */
    private static BufferedImage decodeJpeg(byte[] bytes) {
        if (bytes == null || bytes.length < 4 || (bytes[0] & 0xff) != 0xFF || (bytes[1] & 0xff) != 0xD8) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
