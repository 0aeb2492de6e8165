// Stand-in for the vendor's HTTP API (app/bundle upgrades, gift bag, live rooms, location posts), served from stubs/backend/data.json.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
    private static final Path DATA = Paths.get("stubs/backend/data.json"), WWW = Paths.get("stubs/backend/www"),
            FILES = Paths.get("stubs/backend/files");
    private static BackendServer server;
    private JsonObject state;

    private static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Starts the one server on 127.0.0.1:8006 (once) and returns it. */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8006), 0);
                BackendServer s = new BackendServer();
                s.state = load();
                http.createContext("/", s);
                http.start();
                server = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** Reloads the state from the data file. */
    public static BackendServer reset() {
        BackendServer s = start();
        synchronized (s) {
            s.state = load();
        }
        return s;
    }

    /** The live state, in the data file's shape. */
    public static JsonObject state() {
        return start().state;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend on http://127.0.0.1:8006 (data " + DATA.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private static JsonObject load() {
        try {
            return JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:8006");
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        host, ex.getRequestHeaders().getFirst("token"), new String(body, UTF_8));
            }
        } catch (Fail f) {
            status = f.status;
            answer = one("msg", new JsonPrimitive(f.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            answer = one("msg", new JsonPrimitive("bad request: " + e));
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = Objects.toString(URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath()),
                    "application/octet-stream");
        } else {
            out = answer.toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String method, String path, String query, String host, String token, String body)
            throws IOException {
        JsonObject apps = state.getAsJsonObject("apps");
        String[] p = path.split("/");
        if (path.equals("/Version/NativeUpgrade") || path.equals("/Version/IncrementUpgrade")) {
            Map<String, String> form = form(Objects.toString(query, "") + "&" + body);
            String appId = need(form, "appId");
            JsonObject app = apps.getAsJsonObject(appId), d = new JsonObject();
            if (app == null) {
                JsonObject out = one("msg", new JsonPrimitive("未知应用 " + appId));
                out.addProperty("success", false);
                return out;
            }
            if (p[2].equals("NativeUpgrade")) {
                d.addProperty("update", newer(app.get("newVersion").getAsString(), need(form, "version")));
                d.addProperty("downloadUrl", "http://" + host + "/download/" + appId + ".apk");
                for (String k : new String[] {"versionCode", "newVersion", "updateLog", "size", "force"}) {
                    d.add(k, app.get(k));
                }
            } else {
                JsonObject bundle = app.getAsJsonObject("bundle");
                String have = form.getOrDefault("uuid", "");
                String uuid = bundle == null ? have : bundle.get("uuid").getAsString();
                d.addProperty("update", bundle != null && !uuid.equals(have));
                d.addProperty("uuid", uuid);
                d.addProperty("downloadUrl", "http://" + host + "/bundle/" + uuid + ".zip");
            }
            JsonObject out = one("data", d);
            out.addProperty("success", true);
            return out;
        }
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            String appId = path.substring(10, path.length() - 4);
            JsonObject app = apps.getAsJsonObject(appId);
            if (app == null) {
                throw new Fail(404, "no app " + appId);
            }
            String text = "package=" + appId + "\nversionName=" + app.get("newVersion").getAsString() + "\n";
            return zip(Map.of("AndroidManifest.txt", text.getBytes(UTF_8)));
        }
        if (path.startsWith("/bundle/") && path.endsWith(".zip")) {
            String uuid = path.substring(8, path.length() - 4);
            boolean known = apps.entrySet().stream().map(e -> e.getValue().getAsJsonObject().getAsJsonObject("bundle"))
                    .anyMatch(b -> b != null && uuid.equals(b.get("uuid").getAsString()));
            if (!known) {
                throw new Fail(404, "no bundle " + uuid);
            }
            Map<String, byte[]> entries = new HashMap<>();
            try (Stream<Path> walk = Files.walk(WWW)) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    entries.put(WWW.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                }
            }
            return zip(entries);
        }
        if (path.startsWith("/files/")) {
            Path f = FILES.resolve(path.substring(7)).normalize(); // nothing outside files/
            if (!f.startsWith(FILES) || !Files.isRegularFile(f)) {
                throw new Fail(404, "no file " + path);
            }
            return Files.readAllBytes(f);
        }
        if (path.startsWith("/api/")) {
            JsonObject user = token == null ? null : state.getAsJsonObject("users").getAsJsonObject(token);
            if (user == null) {
                throw new Fail(401, "token 无效");
            }
            String uid = user.get("id").getAsString();
            if (path.equals("/api/mybag") && method.equals("GET")) {
                JsonObject d = new JsonObject();
                d.add("item", user.get("bag"));
                d.add("bonusPoint", user.get("bonusPoint"));
                return one("data", d);
            }
            if (path.equals("/api/present")) {
                JsonObject b = obj(body);
                JsonObject gift = gift(user, b.get("id").getAsInt());
                int count = count(b), left = gift.get("count").getAsInt();
                if (left < count) {
                    throw new Fail(409, "礼物数量不足");
                }
                gift.addProperty("count", left - count);
                return one("data", gift);
            }
            if (p.length == 5 && p[2].equals("live")) {
                JsonObject room = state.getAsJsonObject("rooms").getAsJsonObject(p[4]);
                if (room == null) {
                    throw new Fail(404, "no room " + p[4]);
                }
                JsonArray viewers = room.getAsJsonArray("viewers");
                switch (p[3]) {
                    case "sendgift": {
                        JsonObject b = obj(body);
                        gift(user, b.get("gift_id").getAsInt());
                        add(room, "gift_count", count(b));
                        break;
                    }
                    case "sendlike":
                        add(room, "like_count", 1);
                        break;
                    case "sendcomment":
                        room.getAsJsonArray("comments").add(obj(body).get("text").getAsString());
                        add(room, "comment_count", 1);
                        break;
                    case "updateonline":
                        room.addProperty("audience_count", obj(body).get("count").getAsLong());
                        break;
                    case "play":
                        if (!viewers.contains(new JsonPrimitive(uid))) {
                            viewers.add(uid);
                        }
                        break;
                    case "stopplay":
                        viewers.remove(new JsonPrimitive(uid));
                        break;
                    case "publish": {
                        room.addProperty("status", 1);
                        JsonObject r = room.deepCopy();
                        r.add("url", room.get("push_url"));
                        return one("data", r);
                    }
                    case "stoppublish":
                        room.addProperty("status", 2);
                        break;
                    default:
                        throw new Fail(404, "no such call " + path);
                }
                return one("data", room);
            }
        }
        if (method.equals("POST")) {
            JsonElement point = JsonParser.parseString(body);
            if (!point.isJsonObject() && !point.isJsonArray()) {
                throw new Fail(400, "JSON body expected");
            }
            JsonObject loc = new JsonObject();
            loc.addProperty("token", token);
            loc.add("point", point);
            state.getAsJsonArray("locations").add(loc);
            return one("success", new JsonPrimitive(true));
        }
        throw new Fail(404, "no such call " + path);
    }

    /** The gift with this id in the user's bag. */
    private static JsonObject gift(JsonObject user, int id) {
        for (JsonElement g : user.getAsJsonArray("bag")) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) {
                return g.getAsJsonObject();
            }
        }
        throw new Fail(404, "no gift " + id);
    }

    private static JsonObject obj(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void add(JsonObject o, String key, long n) {
        o.addProperty(key, o.get(key).getAsLong() + n);
    }

    private static int count(JsonObject b) {
        int count = b.get("count").getAsInt();
        if (count < 1) {
            throw new Fail(400, "count must be at least 1");
        }
        return count;
    }

    /** True when dotted version a is newer than b, compared numerically part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    private static String need(Map<String, String> form, String key) {
        String v = form.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, "missing " + key);
        }
        return v;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
