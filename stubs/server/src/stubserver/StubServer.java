package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on com.sun.net.httpserver.
 * Its state is seeded from stubs/server/data/data.json and kept in memory, so what one call writes the next
 * reads. Replies are {"code":200,"msg":..,"data":..}; errors carry another code and a msg (501 when a
 * logged-in path gets a missing or unknown token). Paths match case-insensitively, ignoring a trailing "/"
 * and ".html", with repeated slashes merged as web servers commonly do. SMS codes cannot be sent, so they are
 * printed to stdout.
 */
public class StubServer {

    /** A path's handler. */
    interface Route {
        Call.Reply handle(Call call) throws IOException;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File dataDir;
    final File uploadDir;
    JsonObject state;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    private StubServer(int port) throws IOException {
        dataDir = findDataDir();
        uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String seed = new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8);
        // Seeded links that must be absolute name the server as {base}.
        state = JsonParser.parseString(seed.replace("{base}", baseUrl())).getAsJsonObject();
        UserApi.register(this);
        NewsApi.register(this);
        CoreApi.register(this);
        VideoApi.register(this);
        BurstApi.register(this);
        // each module's API registers here and seeds its keys with seed("<module>.json")
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on the port; 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] uploads = uploadDir.listFiles();
        if (uploads != null) for (File f : uploads) f.delete();
        uploadDir.delete();
    }

    /** For tests: the last SMS code sent to the mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /**
     * For tests: the live state (the keys of data.json plus "tokens"). Change it inside
     * {@code synchronized (server)}, since requests run on other threads.
     */
    public JsonObject state() {
        return state;
    }

    /** For tests: a fresh token for the member, as a login would give. */
    public synchronized String issueToken(String memberCode) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        state.getAsJsonObject("tokens").addProperty(token, memberCode);
        return token;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.baseUrl() + " (data " + server.dataDir + ")");
    }

    /** Adds the top-level keys of a module's seed file beside data.json to the state. */
    void seed(String file) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
        JsonObject more = JsonParser.parseString(text.replace("{base}", baseUrl())).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : more.entrySet()) state.add(e.getKey(), e.getValue());
    }

    // ---------------------------------------------------------------- routing

    void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** Lower case, one leading "/", no trailing "/" or ".html". */
    static String normalize(String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/+", "/");
        while (true) {
            if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            else if (p.endsWith(".html")) p = p.substring(0, p.length() - 5);
            else break;
        }
        return p.startsWith("/") ? p : "/" + p;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Call.Reply reply;
        try {
            // the whole request path: a URI would take "//img/a.png" for a host "img" and a path "/a.png"
            String rawPath = ex.getRequestURI().toString().replaceFirst("\\?.*", "");
            String path = normalize(URLDecoder.decode(rawPath, "UTF-8"));
            JsonObject params = new JsonObject();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            Call call = new Call(this, ex.getRequestMethod(), path, params, ex.getRequestHeaders().getFirst("token"));
            call.raw = raw;
            call.type = type;
            Route route = routes.get(path);
            if (route == null) {
                reply = file(call);
            } else {
                synchronized (this) {
                    reply = route.handle(call);
                }
            }
        } catch (Call.Fail f) {
            reply = envelope(f.code, f.getMessage(), null);
        } catch (JsonParseException e) {
            reply = envelope(400, "请求参数错误", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(400, "请求参数错误", null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** GET /img/NAME (data/img) and /uploads/NAME (stored avatars); anything else is 404. */
    private Call.Reply file(Call call) throws IOException {
        File dir = call.path.startsWith("/img/") ? new File(dataDir, "img")
                : call.path.startsWith("/uploads/") ? uploadDir : null;
        String name = call.path.substring(call.path.indexOf('/', 1) + 1);
        File f = dir == null || name.contains("/") ? null : new File(dir, name);
        if (f == null || !f.isFile()) {
            return new Call.Reply(404, "application/json; charset=utf-8",
                    json(404, "接口不存在", null).getBytes(StandardCharsets.UTF_8));
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return new Call.Reply(200, "image/" + ("jpg".equals(ext) ? "jpeg" : ext), Files.readAllBytes(f.toPath()));
    }

    private static void parseForm(String raw, JsonObject into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static File findDataDir() {
        String property = System.getProperty("stubserver.data");
        if (property != null) return new File(property);
        File here = new File("stubs/server/data");
        if (here.isDirectory()) return here;
        try {
            File d = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParentFile()) {
                if (new File(d, "stubs/server/data").isDirectory()) return new File(d, "stubs/server/data");
            }
        } catch (Exception ignored) {
            // fall through
        }
        throw new IllegalStateException("stubs/server/data not found; run from the project root");
    }

    // ---------------------------------------------------------------- replies and state helpers

    static String json(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return GSON.toJson(o);
    }

    static Call.Reply envelope(int code, String msg, JsonElement data) {
        return new Call.Reply(200, "application/json; charset=utf-8",
                json(code, msg, data).getBytes(StandardCharsets.UTF_8));
    }

    static Call.Reply ok(String msg, JsonElement data) {
        return envelope(200, msg, data);
    }

    static Call.Reply raw(String type, byte[] body) {
        return new Call.Reply(200, type, body);
    }

    JsonArray list(String key) {
        if (!state.has(key)) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }

    JsonObject findUser(String key, String value) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(key) && value.equals(u.get(key).getAsString())) return u;
        }
        return null;
    }

    JsonObject findById(String listKey, int id) {
        for (JsonElement e : list(listKey)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static int nextId(JsonArray items, String key) {
        int max = 0;
        for (JsonElement e : items) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    /**
     * An entry of the members' star list (type 1 article, 2 video) that the user centre shows, made by another
     * module's star: its extend's androidInfo tells the list to open src with paramStr.
     */
    static JsonObject starOf(JsonObject user, int type, int sourceId, String title, JsonElement pic, boolean isNative,
                             String src, String paramStr, int id) {
        JsonObject star = new JsonObject();
        star.addProperty("id", id);
        star.add("member_code", user.get("member_code"));
        star.addProperty("type", type);
        star.addProperty("source_id", sourceId);
        star.addProperty("title", title);
        star.addProperty("intro", title);
        star.add("pic", pic);
        JsonObject info = new JsonObject();
        info.addProperty("native", isNative);
        info.addProperty("src", src);
        info.addProperty("paramStr", paramStr);
        info.addProperty("wwwFolder", "");
        JsonObject extend = new JsonObject();
        extend.add("androidInfo", info);
        star.add("extend", extend);
        star.addProperty("create_time", now());
        return star;
    }

    synchronized String newCode(String mobile) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        return code;
    }

    /** Uses up the last code sent to the mobile when it matches. */
    synchronized boolean takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    synchronized boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    /** Seconds since the epoch, from the real clock. */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    /** "yyyy-MM-dd" of a time in seconds, in this machine's time zone. */
    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(seconds * 1000));
    }

    static String dateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }

    /**
     * Cuts page {@code page} (from 1) of {@code pagerows} rows from the items:
     * {pagesKey: number of pages, list, page, pagerows, total}.
     */
    static JsonObject page(List<JsonObject> items, Call call, String pagesKey) {
        int page = Math.max(1, call.num("page", 1));
        int rows = call.num("pagerows", 20);
        if (rows <= 0) rows = 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(items.size(), page * rows); i++) list.add(items.get(i));
        JsonObject data = new JsonObject();
        data.addProperty(pagesKey, (items.size() + rows - 1) / rows);
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pagerows", rows);
        data.addProperty("total", items.size());
        return data;
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }
}
