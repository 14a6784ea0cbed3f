/*
 * Stand-in: the replacement for the app's backend (hosts *.example:9000 in the code), a server that
 * can't be had here. Plain JDK com.sun.net.httpserver on 127.0.0.1:9000, routed by request path only;
 * the app reaches it through the JDK proxy setting http.proxyHost=127.0.0.1, http.proxyPort=9000.
 * State is kept in memory; starting data comes from the *.json files beside this file.
 * Each area of the app registers its paths in its own *Routes class.
 */
package cn.callatec.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    /** Answers one JSON request; req is an empty object for a null or empty body. */
    public interface Route { JsonObject handle(JsonObject req) throws Exception; }
    /** Answers a GET with an HTML page; rest is the path after the page's prefix. */
    public interface Page { String html(String rest) throws Exception; }

    public static final String HOST = "http://img.service.example:9000";
    private static final Gson GSON = new Gson();
    private static BackendServer instance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final SecureRandom random = new SecureRandom();
    /** Members by memberNo: the JSON fields /user/get and /user/login answer with. */
    public final Map<Integer, JsonObject> members = new ConcurrentHashMap<>();

    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                BackendServer s = new BackendServer();
                AccountRoutes.register(s);
                PersonalRoutes.register(s);
                ManageRoutes.register(s);
                WelifeRoutes.register(s);
                SinfoRoutes.register(s);
                WorkspaceRoutes.register(s);
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 9000)), 0);
                http.createContext("/", s::serve);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend listening on 127.0.0.1:" + Integer.getInteger("http.proxyPort", 9000));
    }

    public void on(String path, Route route) { routes.put(path, route); }

    /** The handler of PATH, or null: tests wrap it to watch or hold the app's requests, and put it back. */
    public Route route(String path) { return routes.get(path); }

    public void page(String prefix, Page page) { pages.put(prefix, page); }

    public int nextId() { return ids.incrementAndGet(); }

    /** Starting data of one area: the file NAME.json beside this class. */
    public static JsonObject seed(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/server/" + name + ".json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject ok() { return fail("2000"); }

    public static JsonObject fail(String bizCode) {
        JsonObject o = new JsonObject();
        o.addProperty("bizCode", bizCode);
        return o;
    }

    /** A field sent as a JSON string or number, as a string; null when absent. */
    public static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A field sent as a JSON int or a string of digits; 0 when absent or empty. */
    public static int num(JsonObject req, String key) {
        String s = str(req, key);
        return s == null || s.trim().isEmpty() ? 0 : (int) Double.parseDouble(s.trim());
    }

    /** The member the request's memberNo names, or null. */
    public JsonObject member(JsonObject req) { return members.get(num(req, "memberNo")); }

    public JsonObject memberByPhone(String phone) {
        for (JsonObject m : members.values()) {
            if (phone != null && phone.equals(str(m, "phone"))) return m;
        }
        return null;
    }

    /** Registers an active member with the given phone and password text; returns it. */
    public JsonObject register(String phone, String pwd) {
        int no = nextId();
        JsonObject m = new JsonObject();
        m.addProperty("memberNo", no);
        m.addProperty("phone", phone);
        m.addProperty("pwd", pwd);
        m.addProperty("username", "hx" + no);
        m.addProperty("password", "hx" + Integer.toHexString(random.nextInt()));
        m.addProperty("openStatus", 0);
        m.addProperty("memberBg", "");
        for (String f : new String[] {"realName", "nickname", "signature", "photoUrl", "province", "city", "regions"}) {
            m.addProperty(f, "");
        }
        m.addProperty("sex", "0");
        members.put(no, m);
        return m;
    }

    /** Makes a new random code for KEY (a phone or an e-mail), "sends" it to the log, returns it. */
    public String sendCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("[backend] code for " + key + ": " + code);
        return code;
    }

    /** The last code sent to KEY, or null. */
    public String code(String key) { return codes.get(key); }

    public boolean checkCode(String key, String given) {
        return given != null && given.equals(codes.get(key));
    }

    /** Keeps an uploaded image (Base64 text) and returns the URL that serves it back. */
    public String saveImage(String base64, String fileName) {
        String name = nextId() + "-" + (fileName == null ? "img.jpg" : fileName.replaceAll("[^A-Za-z0-9._-]", ""));
        images.put(name, Base64.getMimeDecoder().decode(base64));
        return HOST + "/images/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            Route route = routes.get(path);
            if (route != null) {
                JsonElement parsed = body.isEmpty() ? null : JsonParser.parseString(body);
                JsonObject req = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                JsonObject res;
                try {
                    res = route.handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = fail("3000");
                }
                if (!res.has("bizCode")) res.addProperty("bizCode", "2000");
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                int at = name.indexOf('@');
                byte[] img = images.get(at < 0 ? name : name.substring(0, at));
                status = img == null ? 404 : 200;
                out = img == null ? new byte[0] : img;
                type = "image/jpeg";
            } else {
                Page page = null;
                String prefix = "";
                for (Map.Entry<String, Page> e : pages.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > prefix.length()) {
                        prefix = e.getKey();
                        page = e.getValue();
                    }
                }
                if (page == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = page.html(path.substring(prefix.length())).getBytes(StandardCharsets.UTF_8);
                    type = "text/html;charset=UTF-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
