// A stand-in for the app's web service, for running and testing the app here (JDK HttpServer + Gson; data in stubs/server/data.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.*;

/**
 * Answers the page methods of UserMethods.aspx and ContentMethods.aspx, the photo upload and GETs for
 * images and links, as the project's server-api.md describes. The data file is read once; the
 * calls change it in memory only. In the data, keys starting with a lower-case letter are the server's
 * own bookkeeping and are never sent; PascalCase keys are sent as they are.
 */
public class StubServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    static final Pattern REL = Pattern.compile("([MD])?((?:[+-]\\d+[dhm])+)");
    static final Pattern TERM = Pattern.compile("([+-]\\d+)([dhm])");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Methods methods;
    private final String base;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();

    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stubserver.data", DEFAULT_DATA));
    }

    public static StubServer start(int port, String dataPath) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer s = new StubServer(h, dataPath);
        h.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("StubServer listening on " + s.base + " (point the app at it with -Dtelredor.server=" + s.base + ")");
    }

    private StubServer(HttpServer h, String dataPath) throws IOException {
        http = h;
        base = "http://127.0.0.1:" + h.getAddress().getPort();
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        expand(data, ZonedDateTime.now());
        data.add("sessions", new JsonObject());
        for (String k : new String[] {"shares", "errors", "analytics"}) arr(data, k);
        methods = new Methods(data, base);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }
    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }
    public JsonObject state() { return data; }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return base; }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Methods.Ctx c = new Methods.Ctx();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET")) { serveGet(ex, path); return; }
            String token = ex.getRequestHeaders().getFirst("Auth-Token");
            if (token != null && token.trim().isEmpty()) token = null;
            JsonObject inner;
            synchronized (this) {
                c.user = token == null || !data.getAsJsonObject("sessions").has(token) ? null : data.getAsJsonObject("sessions").get(token).getAsString();
                c.token = c.user == null ? null : token;
                if (path.endsWith("ProfileImageUpload.ashx")) {
                    c.name = "ProfileImageUpload";
                    inner = upload(c, body, ex.getRequestHeaders().getFirst("Content-Type"));
                    note(c);
                    send(ex, 200, "application/json; charset=utf-8", ascii(GSON.toJson(inner)).getBytes(StandardCharsets.US_ASCII), c.token);
                    return;
                }
                int i = path.indexOf(".aspx/");
                c.name = i < 0 ? path : path.substring(i + 6);
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                inner = methods.call(c, req.isJsonObject() ? req.getAsJsonObject() : new JsonObject());
                note(c);
            }
            JsonObject outer = new JsonObject();
            outer.addProperty("d", GSON.toJson(inner));
            send(ex, 200, "application/json; charset=utf-8", ascii(GSON.toJson(outer)).getBytes(StandardCharsets.US_ASCII), c.token);
        } catch (Exception e) {
            note(path + " " + (c.user == null ? "-" : c.user) + " error: " + e);
            JsonObject outer = new JsonObject();
            outer.addProperty("d", "{\"success\":false,\"error\":" + GSON.toJson(String.valueOf(e)) + "}");
            send(ex, 200, "application/json; charset=utf-8", ascii(GSON.toJson(outer)).getBytes(StandardCharsets.US_ASCII), c.token);
        }
    }

    private void note(Methods.Ctx c) { note(c.name + " " + (c.user == null ? "-" : c.user) + " " + c.outcome); }
    private void note(String line) { log.add(line); System.out.println("[stubserver] " + line); }

    private static void send(HttpExchange ex, int code, String type, byte[] b, String token) throws IOException {
        if (token != null) ex.getResponseHeaders().set("Auth-Token", token);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** Escapes every non-ASCII char as \\uXXXX (they only occur inside JSON strings). */
    static String ascii(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) sb.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        return sb.toString();
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile(".*/images/([^/]+)\\.png").matcher(path);
        if (m.matches()) {
            byte[] png;
            synchronized (pngs) { png = pngs.computeIfAbsent(m.group(1), StubServer::placeholder); }
            send(ex, 200, "image/png", png, null);
        } else if (path.startsWith("/uploads/") && upload(path.substring(9)) != null) {
            byte[] b = upload(path.substring(9));
            send(ex, 200, b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? "image/jpeg" : "image/png", b, null);
        } else {
            String title = "Stand-in page " + path;
            synchronized (this) {
                for (JsonElement s : data.getAsJsonArray("shares"))
                    if (path.equals("/s/" + s.getAsJsonObject().get("ID").getAsInt())) title = str(s.getAsJsonObject(), "Subject");
            }
            send(ex, 200, "text/html; charset=utf-8", ascii("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.US_ASCII), null);
        }
        note("GET " + path + " - 200");
    }

    private synchronized byte[] upload(String name) { return uploads.get(name); }

    /** A solid-colour PNG; the colour comes from the name, banners are wide. */
    static byte[] placeholder(String name) {
        int w = name.startsWith("banner") ? 640 : 120, h = name.startsWith("banner") ? 240 : 120;
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { raw.writeTo(d); }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(png, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(b);
        for (int s = 24; s >= 0; s -= 8) out.write(b.length >> s);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(b);
        for (int s = 24; s >= 0; s -= 8) out.write((int) (crc.getValue() >> s));
    }

    /** Multipart body with boundary ***** (parsed by hand; also accepts a bare image body). */
    private JsonObject upload(Methods.Ctx c, byte[] body, String contentType) {
        JsonObject r = new JsonObject();
        if (c.user == null) { c.outcome = "no token"; r.addProperty("success", false); return r; }
        String boundary = contentType != null && contentType.contains("boundary=") ? contentType.substring(contentType.indexOf("boundary=") + 9).trim() : "*****";
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = 0, end = body.length, b = indexOf(body, marker, 0);
        if (b >= 0) {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), b);
            start = head < 0 ? body.length : head + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            end = next < 0 ? body.length : next;
        }
        if (end <= start) { c.outcome = "failed (no image)"; r.addProperty("success", false); return r; }
        byte[] img = java.util.Arrays.copyOfRange(body, start, end);
        boolean jpeg = img.length > 2 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8;
        String name = c.user + "-" + (uploads.size() + 1) + (jpeg ? ".jpg" : ".png");
        uploads.put(name, img);
        String url = base + "/uploads/" + name;
        methods.user(c.user).addProperty("ProfileImageURL", url);
        c.outcome = "ok " + img.length + " bytes -> " + url;
        r.addProperty("success", true);
        r.addProperty("url", url);
        return r;
    }

    static int indexOf(byte[] a, byte[] m, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - m.length; i++) {
            for (int j = 0; j < m.length; j++) if (a[i + j] != m[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Turns relative dates into RFC-1123 dates and "{base}" into this server's root URL, everywhere
     * in the data. A relative date is one or more terms like -3d, +5h, -30m, counted from now, or
     * from the start of today ("D-1d+9h") or of the current month ("M+2d+18h"), in the local zone.
     */
    private void expand(JsonElement e, ZonedDateTime now) {
        if (e.isJsonObject()) {
            for (String k : new ArrayList<>(e.getAsJsonObject().keySet())) {
                JsonElement v = e.getAsJsonObject().get(k);
                if (isString(v)) e.getAsJsonObject().add(k, expandString(v.getAsString(), now)); else expand(v, now);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) if (isString(a.get(i))) a.set(i, expandString(a.get(i).getAsString(), now)); else expand(a.get(i), now);
        }
    }

    private static boolean isString(JsonElement v) { return v.isJsonPrimitive() && v.getAsJsonPrimitive().isString(); }

    private JsonPrimitive expandString(String s, ZonedDateTime now) {
        Matcher m = REL.matcher(s);
        if (!m.matches()) return new JsonPrimitive(s.replace("{base}", base));
        ZonedDateTime t = "M".equals(m.group(1)) ? now.toLocalDate().withDayOfMonth(1).atStartOfDay(now.getZone())
                : "D".equals(m.group(1)) ? now.toLocalDate().atStartOfDay(now.getZone()) : now;
        Matcher term = TERM.matcher(m.group(2));
        while (term.find()) {
            long n = Long.parseLong(term.group(1));
            t = term.group(2).equals("d") ? t.plusDays(n) : term.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
        }
        return new JsonPrimitive(RFC.format(t));
    }
}
