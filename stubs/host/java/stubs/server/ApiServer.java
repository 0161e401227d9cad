/*
 * Stand-in for the app's three servers, which can't be had here: the company API (api/...), its
 * push-token endpoint (Firebase) and the vehicle tracker (ajax.html). One small HTTP server on
 * 127.0.0.1 that keeps its own state: reference data loaded from server-data.json (keyed by the GET
 * endpoint that serves it), changed by the POSTs; the POSTs it accepts are kept for reading back
 * (posts). Tests and the start command run it in-process (start/stop); alone: main(port).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class ApiServer {
    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, List<JsonObject>> posts = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final List<String> sessions = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        System.out.println("listening on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    /** Starts afresh from the data file on the port (0: any free one); returns the bound port. */
    public static int start(int port) throws IOException {
        stop();
        synchronized (ApiServer.class) {
            try (InputStreamReader in = new InputStreamReader(
                    ApiServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(in).getAsJsonObject();
            }
            posts.clear();
            tokens.clear();
            sessions.clear();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
            return server.getAddress().getPort();
        }
    }

    /** Stops outside the lock: stopping waits for a request in flight, whose handler takes it. */
    public static void stop() {
        HttpServer running;
        synchronized (ApiServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** The accepted bodies posted to an endpoint (e.g. "Swat_ControlPointMarks"), oldest first. */
    public static synchronized List<JsonObject> posts(String endpoint) {
        return new ArrayList<>(posts.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** The rows a GET of the endpoint serves now (e.g. "GetEmployees"). */
    public static synchronized JsonArray rows(String endpoint) {
        return data.getAsJsonArray(endpoint).deepCopy();
    }

    /** The push token last recorded for the device, or null. */
    public static synchronized String token(String deviceId) {
        return tokens.get(deviceId);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String device = ex.getRequestHeaders().getFirst("DeviceID");
            if (device == null) device = query.get("dev_ID");
            if (name.equals("ajax.html")) answer = tracker(form(body));
            else if (ex.getRequestMethod().equals("GET")) answer = get(name, query, device);
            else answer = post(name, JsonParser.parseString(body).getAsJsonObject());
            if (answer == null) {
                code = 404;
                answer = "no endpoint " + path;
            }
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e);
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object get(String name, Map<String, String> query, String device) throws Exception {
        JsonObject settings = data.getAsJsonObject("settings");
        switch (name) {
            case "DeviceReg":
                return settings.get("pin").getAsString().equals(query.get("pass"));
            case "GetDeviceInfo": {
                JsonElement admin = data.getAsJsonObject("devices").get(String.valueOf(device));
                return admin != null ? admin : new JsonObject();
            }
            case "GetWialonToken": {
                byte[] key = device.getBytes(StandardCharsets.UTF_8);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE,
                        SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                        new IvParameterSpec(key, 0, 8));
                JsonObject token = new JsonObject();
                token.addProperty("Token", Base64.getEncoder().encodeToString(
                        cipher.doFinal(settings.get("wialonToken").getAsString().getBytes(StandardCharsets.UTF_8))));
                return token;
            }
            case "GetWareHouses": {
                JsonArray rows = new JsonArray();
                for (JsonElement row : data.getAsJsonArray(name)) {
                    String type = query.get("whType");
                    if (type == null || type.equals(row.getAsJsonObject().get("wh_Type").getAsString())) rows.add(row);
                }
                return rows;
            }
            default:
                return data.has(name) && data.get(name).isJsonArray() ? data.get(name) : null;
        }
    }

    private static Object post(String name, JsonObject body) {
        boolean ok;
        switch (name) {
            case "Swat_BindEmployeeNFC":
                ok = bind(data.getAsJsonArray("GetEmployees"), body, "emp_ID", null);
                break;
            case "LinkNFCToWarehouse":
                ok = bind(data.getAsJsonArray("GetWareHouses"), body, "wh_ID", null);
                break;
            case "Swat_BindTransportNFC":
                ok = bind(data.getAsJsonArray("Swat_Transports"), body, "Tran_ID=Object_ID", "TranType=ObjectType");
                break;
            case "Swat_BindPointToObject":
                ok = bind(nested("Points"), body, "point_ID", null);
                break;
            case "Swat_BindControlPointNFC":
                ok = bind(nested("ControlPoints"), body, "cp_ID", null);
                break;
            case "Swat_ChangeObjectState":
                ok = put("Swat_GetObjectsState", body, new String[]{"point_ID"}, "point_ID", "PointCard_ID",
                        "StampNo", "DeviceID", "DateR", "ManagerCard_ID", "Manager_ID", "dev_ID");
                break;
            case "Swat_TransportState":
                ok = put("Swat_TransportState", body, new String[]{"Object_ID", "ObjectType"}, "Driver_ID",
                        "Object_ID", "ObjectType", "StampNo", "DeviceID", "DateR", "Lon", "Latt", "Transport_Tag");
                break;
            case "Firebase":
                tokens.put(body.get("DeviceID").getAsString(), body.get("Token").getAsString());
                ok = true;
                break;
            case "AppDeviceInfo": case "Swat_CheckObjects": case "Swat_ControlPointMarks": case "Swat_CheckObjectPhotos":
            case "Swat_TranInOut": case "Swat_TranInOutFoto": case "Swat_BindTransportImages": case "Swat_TaskReceived":
                ok = true;
                break;
            default:
                return null;
        }
        if (ok) posts.computeIfAbsent(name, k -> new ArrayList<>()).add(body);
        return ok;
    }

    /** Every row nested under the observation objects' list of that name. */
    private static JsonArray nested(String list) {
        JsonArray rows = new JsonArray();
        for (JsonElement object : data.getAsJsonArray("ObservationObjects")) rows.addAll(object.getAsJsonObject().getAsJsonArray(list));
        return rows;
    }

    /** Records the posted card against the row whose keys ("rowKey=bodyKey" or one name) match. */
    private static boolean bind(JsonArray rows, JsonObject body, String key, String key2) {
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (matches(row, body, key) && (key2 == null || matches(row, body, key2))) {
                row.add("card_ID", body.get("card_ID"));
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject row, JsonObject body, String key) {
        String[] k = key.split("=");
        JsonElement a = row.get(k[0]), b = body.get(k[k.length - 1]);
        return a != null && b != null && a.getAsString().equals(b.getAsString());
    }

    /** Updates (or adds) the state row matching the body on keys; State 1 reads as set. */
    private static boolean put(String endpoint, JsonObject body, String[] keys, String... fields) {
        JsonArray rows = data.getAsJsonArray(endpoint);
        JsonObject row = null;
        for (JsonElement e : rows) {
            boolean all = true;
            for (String k : keys) all &= matches(e.getAsJsonObject(), body, k);
            if (all) row = e.getAsJsonObject();
        }
        if (row == null) rows.add(row = new JsonObject());
        for (String f : fields) if (body.has(f)) row.add(f, body.get(f));
        row.addProperty("State", body.get("State").getAsInt() == 1);
        return true;
    }

    /** The tracker's ajax.html: svc token/login, messages/load_last, core/logout. */
    private static Object tracker(Map<String, String> form) {
        JsonObject params = JsonParser.parseString(form.getOrDefault("params", "{}")).getAsJsonObject();
        JsonObject answer = new JsonObject();
        switch (String.valueOf(form.get("svc"))) {
            case "token/login":
                if (!data.getAsJsonObject("settings").get("wialonToken").getAsString().equals(
                        params.has("token") ? params.get("token").getAsString() : null)) break;
                String eid = UUID.randomUUID().toString().replace("-", "");
                sessions.add(eid);
                answer.addProperty("eid", eid);
                return answer;
            case "messages/load_last": {
                if (!sessions.contains(form.get("sid"))) break;
                JsonElement last = data.getAsJsonObject("units").get(params.get("itemId").getAsString());
                JsonArray messages = new JsonArray();
                if (last != null) {
                    JsonObject m = new JsonObject(), pos = new JsonObject();
                    m.add("t", last.getAsJsonObject().get("t"));
                    m.addProperty("f", "0");
                    m.addProperty("tp", "ud");
                    pos.add("x", last.getAsJsonObject().get("x"));
                    pos.add("y", last.getAsJsonObject().get("y"));
                    m.add("pos", pos);
                    messages.add(m);
                }
                answer.addProperty("count", messages.size());
                answer.add("messages", messages);
                return answer;
            }
            case "core/logout":
                if (!sessions.remove(form.get("sid"))) break;
                answer.addProperty("error", 0);
                return answer;
            default:
        }
        answer.addProperty("error", 1);
        return answer;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
