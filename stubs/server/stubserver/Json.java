// JSON and date helpers for the stand-in web service (see StubServer).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Small static helpers over Gson trees. Keys starting with a lower-case letter are the server's own and never sent. */
final class Json {
    static final DateTimeFormatter RFC = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() { }

    /** A copy without the server's own lower-case keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!Character.isLowerCase(e.getKey().charAt(0))) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static JsonArray pubAll(JsonArray a) { JsonArray c = new JsonArray(); for (JsonElement e : a) c.add(pub(e.getAsJsonObject())); return c; }

    static JsonArray active(JsonArray a) {
        JsonArray c = new JsonArray();
        for (JsonElement e : a) if (bool(e.getAsJsonObject(), "IsActive")) c.add(e);
        return sorted(c, "DisplayOrder", false);
    }

    /** Public copies sorted by a date or number key. */
    static JsonArray sorted(JsonArray a, String key, boolean descending) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(pub(e.getAsJsonObject()));
        Comparator<JsonObject> by = Comparator.comparingDouble(o -> o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsJsonPrimitive().isString() && !o.get(key).getAsString().matches("-?\\d+")
                ? epoch(o, key) : intOr(o, key, 0));
        l.sort(descending ? by.reversed() : by);
        JsonArray out = new JsonArray();
        l.forEach(out::add);
        return out;
    }

    static JsonObject find(JsonArray a, int id) {
        for (JsonElement e : a) if (e.getAsJsonObject().has("ID") && e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** An object sent either as an object or as a JSON string of one. */
    static JsonObject obj(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonObject()) return e.getAsJsonObject();
        JsonElement p = JsonParser.parseString(e.getAsString());
        return p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    /** An ID list sent as a JSON array or as a string such as "[4, 9]"; null elements are skipped. */
    static Set<Integer> ids(JsonElement e) {
        Set<Integer> out = new HashSet<>();
        if (e == null || e.isJsonNull()) return out;
        JsonElement a = e.isJsonArray() ? e : JsonParser.parseString(e.getAsString());
        if (a.isJsonArray()) for (JsonElement x : a.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsInt());
        return out;
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }
    static String pick(String a, String b) { return a != null && !a.trim().isEmpty() && !a.equals("null") ? a : b == null ? "" : b; }
    static boolean bool(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }
    static int intOr(JsonObject o, String k, int d) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : d; } catch (NumberFormatException e) { return d; }
    }
    static Instant date(JsonObject o, String k) { String s = str(o, k); return s == null ? null : Instant.from(RFC.parse(s)); }

    static double epoch(JsonObject p, String key) { Instant t = date(p, key); return t == null ? -1e12 : t.getEpochSecond(); }

    static boolean anyIn(JsonArray a, Set<String> values) {
        for (JsonElement e : a) if (values.contains(e.getAsString())) return true;
        return false;
    }
}
