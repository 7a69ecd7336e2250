// The page methods of the stand-in web service (see StubServer): one dispatch on the method name, rules computed from the data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static stubserver.Json.*;

/** Answers one page method for one caller; every reply is computed from the data and the request. */
class Methods {
    /** Methods answered without a session. */
    static final Set<String> OPEN = Set.of("AuthenticateUser", "LogOut", "LogError", "LogAnalytic", "GeneratePasswordRecovery");

    /** One call: method name, the session's user and token (null when none), and the outcome for the log. */
    static class Ctx { String name, user, token, outcome = "ok"; }

    private final JsonObject data;
    private final String base;

    Methods(JsonObject data, String base) { this.data = data; this.base = base; }

    JsonObject call(Ctx c, JsonObject q) {
        if (c.user == null && !OPEN.contains(c.name)) return noSession(c);
        JsonObject u = c.user == null ? null : user(c.user);
        switch (c.name) {
            case "AuthenticateUser": {
                String who = str(q, "emailAddress"), pw = str(q, "password");
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject x = e.getAsJsonObject();
                    if (who != null && (who.equalsIgnoreCase(str(x, "Username")) || who.equalsIgnoreCase(str(x, "EmailAddress"))) && str(x, "password").equals(pw)) {
                        c.user = str(x, "Username");
                        c.token = UUID.randomUUID().toString().replace("-", "");
                        data.getAsJsonObject("sessions").addProperty(c.token, c.user);
                        return ok(userOut(x));
                    }
                }
                c.token = null;
                c.outcome = "failed (bad credentials)";
                return result(false);
            }
            case "CheckAuthToken": return ok(userOut(u));
            case "LogOut":
                if (c.token != null) data.getAsJsonObject("sessions").remove(c.token);
                c.outcome = c.token != null ? "ok (session ended)" : "no session";
                c.token = null;
                return result(true);
            case "GeneratePasswordRecovery": {
                String who = str(q, "emailAddress");
                boolean found = false;
                for (JsonElement e : data.getAsJsonArray("users"))
                    found |= who != null && (who.equalsIgnoreCase(str(e.getAsJsonObject(), "EmailAddress")) || who.equalsIgnoreCase(str(e.getAsJsonObject(), "Username")));
                c.outcome = found ? "ok" : "unknown address";
                return result(found);
            }
            case "LogError":
            case "LogAnalytic": {
                JsonObject rec = q.deepCopy();
                rec.addProperty("user", c.user);
                rec.addProperty("at", RFC.format(Instant.now()));
                arr(data, c.name.equals("LogError") ? "errors" : "analytics").add(rec);
                c.outcome = "recorded: " + (c.name.equals("LogError") ? str(q, "msg") : str(q, "logTypeCode"));
                return result(c.user != null);
            }
            case "UpdateDeviceRegistrationID": {
                String id = str(q, "deviceRegistrationID");
                if (id == null || id.isEmpty()) { c.outcome = "failed (no id)"; return result(false); }
                JsonArray devices = arr(u, "devices");
                for (int i = devices.size() - 1; i >= 0; i--) if (id.equals(str(devices.get(i).getAsJsonObject(), "deviceRegistrationID"))) devices.remove(i);
                JsonObject d = new JsonObject();
                d.addProperty("deviceTypeCode", str(q, "deviceTypeCode"));
                d.addProperty("deviceRegistrationID", id);
                d.addProperty("at", RFC.format(Instant.now()));
                devices.add(d);
                c.outcome = "ok stored " + id;
                return result(true);
            }
            case "GetCompanyNewsUnviewedCount": {
                Set<Integer> seen = ids(u.get("viewedNews"));
                int n = 0;
                for (JsonElement e : data.getAsJsonArray("news")) if (!seen.contains(e.getAsJsonObject().get("ID").getAsInt())) n++;
                c.outcome = "ok " + n;
                JsonObject r = result(true);
                r.addProperty("unviewed_count", n);
                return r;
            }
            case "SetCompanyNewsViewed": {
                JsonArray seen = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("news")) seen.add(e.getAsJsonObject().get("ID"));
                u.add("viewedNews", seen);
                return result(true);
            }
            case "GetCompanyNews": return list(c, sorted(data.getAsJsonArray("news"), "CreateDate", true));
            case "GetBanners": return list(c, active(data.getAsJsonArray("banners")));
            case "GetSites": return list(c, active(data.getAsJsonArray("sites")));
            case "GetVideos": return list(c, videos(u, v -> true));
            case "GetVideosByTags": {
                JsonElement t = q.get("tagJson");
                JsonArray tags = t == null || t.isJsonNull() ? new JsonArray() : t.isJsonArray() ? t.getAsJsonArray() : JsonParser.parseString(t.getAsString()).getAsJsonArray();
                Set<String> codes = new HashSet<>();
                for (JsonElement e : tags) codes.add(e.isJsonObject() ? str(e.getAsJsonObject(), "tag_code") : e.getAsString());
                Set<Integer> fav = ids(u.get("favoriteVideos"));
                return list(c, videos(u, v -> codes.isEmpty() || (codes.contains("favorites") && fav.contains(v.get("ID").getAsInt()))
                        || anyIn(arr(v, "tags"), codes)));
            }
            case "SetVideoFavorite": {
                int id = q.get("videoID").getAsInt();
                boolean on = q.has("isFavorite") && q.get("isFavorite").getAsBoolean();
                if (find(data.getAsJsonArray("videos"), id) == null) { c.outcome = "failed (no video " + id + ")"; return result(false); }
                Set<Integer> fav = new java.util.TreeSet<>(ids(u.get("favoriteVideos")));
                if (on) fav.add(id); else fav.remove(id);
                u.add("favoriteVideos", GSON.toJsonTree(fav));
                c.outcome = "ok video " + id + (on ? " favourite" : " not favourite");
                return result(true);
            }
            case "GetVideoTagTypes": return list(c, pubAll(data.getAsJsonArray("videoTags")));
            case "GetTraining": {
                JsonObject r = result(true);
                r.add("categories", sorted(data.getAsJsonArray("trainingCategories"), "DisplayOrder", false));
                r.add("items", sorted(data.getAsJsonArray("trainingItems"), "DisplayOrder", false));
                c.outcome = "ok " + r.getAsJsonArray("categories").size() + " categories, " + r.getAsJsonArray("items").size() + " items";
                return r;
            }
            case "GetLeadCount": {
                int n = 0;
                for (JsonElement e : arr(u, "leads")) if (!bool(e.getAsJsonObject(), "IsHidden") && !bool(e.getAsJsonObject(), "IsPending")) n++;
                c.outcome = "ok " + n;
                JsonObject r = result(true);
                r.addProperty("count", n);
                return r;
            }
            case "SearchLeads": return list(c, searchLeads(u, obj(q.get("search")), ids(q.get("excludedIDs"))));
            case "HideLeads":
            case "UnhideLeads": {
                Set<Integer> which = ids(q.get("leadIDs"));
                int n = 0;
                for (JsonElement e : arr(u, "leads")) {
                    JsonObject l = e.getAsJsonObject();
                    if (which.contains(l.get("ID").getAsInt())) {
                        l.addProperty("IsHidden", c.name.equals("HideLeads"));
                        l.addProperty("UpdateDate", RFC.format(Instant.now()));
                        n++;
                    }
                }
                c.outcome = "ok " + n + " of " + which;
                return result(true);
            }
            case "GetLeadActivity": {
                JsonObject l = q.has("leadID") && !q.get("leadID").isJsonNull() ? find(arr(u, "leads"), q.get("leadID").getAsInt()) : null;
                if (l != null) l.addProperty("HasBeenViewed", true);
                return list(c, l == null ? new JsonArray() : tracking(l));
            }
            case "GetUserNotificationTypes": {
                Set<String> subs = new HashSet<>();
                for (JsonElement e : arr(u, "subscriptions")) subs.add(e.getAsString());
                JsonArray out = new JsonArray();
                for (JsonElement e : sorted(data.getAsJsonArray("notificationTypes"), "DisplayOrder", false)) {
                    JsonObject t = e.getAsJsonObject();
                    t.addProperty("Subscribed", subs.contains(str(t, "NotificationTypeCode")));
                    t.add("UserID", u.get("id"));
                    out.add(t);
                }
                return list(c, out);
            }
            case "SaveUserNotificationTypes": {
                JsonElement t = q.get("types");
                JsonArray types = t.isJsonArray() ? t.getAsJsonArray() : JsonParser.parseString(t.getAsString()).getAsJsonArray();
                Set<String> subs = new java.util.LinkedHashSet<>();
                for (JsonElement e : arr(u, "subscriptions")) subs.add(e.getAsString());
                for (JsonElement e : types) {
                    JsonObject x = e.getAsJsonObject();
                    if (bool(x, "Subscribed")) subs.add(str(x, "NotificationTypeCode")); else subs.remove(str(x, "NotificationTypeCode"));
                }
                u.add("subscriptions", GSON.toJsonTree(subs));
                c.outcome = "ok subscribed to " + subs;
                return result(true);
            }
            case "GetUserDashboard": {
                JsonObject d = new JsonObject();
                d.add("StatsToday", stats(u, 0));
                d.add("StatsLast7Days", stats(u, 6));
                d.add("StatsLast30Days", stats(u, 29));
                return ok(d);
            }
            case "GetCalendarEntries": {
                JsonArray out = sorted(data.getAsJsonArray("calendar"), "StartDate", false);
                for (JsonElement e : out) if (!e.getAsJsonObject().has("Attributes")) e.getAsJsonObject().add("Attributes", new JsonObject());
                return list(c, out);
            }
            case "GetCalendarEntry": {
                JsonObject e = find(data.getAsJsonArray("calendar"), q.get("id").getAsInt());
                if (e == null) { c.outcome = "not found: " + q.get("id"); return result(false); }
                e = pub(e);
                if (!e.has("Attributes")) e.add("Attributes", new JsonObject());
                return ok(e);
            }
            case "GetUserPersonalUserByID": {
                JsonObject p = find(arr(u, "people"), q.get("id").getAsInt());
                if (p == null) { c.outcome = "not found: " + q.get("id"); return result(false); }
                return ok(personOut(p, u));
            }
            case "GetUserPersonalUsers": return list(c, people(u, p -> true, "id", false, null, ids(q.get("excludedIDs"))));
            case "GetUserPersonalReps": {
                String view = q.has("viewType") ? str(q, "viewType") : "team_all";
                String ach = achievementFor(view);
                return asked(c, q, list(c, people(u, repView(view), q.has("sortColumn") ? str(q, "sortColumn") : "activity_date",
                        !q.has("sortDescending") || q.get("sortDescending").getAsBoolean(), ach, ids(q.get("excludedIDs")))));
            }
            case "GetUserPersonalITAs": {
                boolean active = !q.has("isActive") || q.get("isActive").getAsBoolean();
                String col = q.has("sortColumn") ? str(q, "sortColumn") : "activity_date";
                return asked(c, q, list(c, people(u, p -> bool(p, "IsITA") && bool(p, "IsActiveITA") == active, col.equals("activity_date") ? "ita_activity_date" : col,
                        !q.has("sortDescending") || q.get("sortDescending").getAsBoolean(), null, ids(q.get("excludedIDs")))));
            }
            case "GetPersonalRepActivity":
            case "GetPersonalITAActivity": {
                JsonObject p = find(arr(u, "people"), q.get("userPersonalUserID").getAsInt());
                return list(c, p == null ? new JsonArray() : activities(p, c.name.equals("GetPersonalRepActivity") ? "repActivities" : "itaActivities"));
            }
            case "GetUserRecentDownlineSales": return list(c, sorted(arr(u, "recentSales"), "SignupDate", true));
            case "GetUserRanks": return list(c, sorted(data.getAsJsonArray("ranks"), "Rank", false));
            case "GetAchievements":
            case "GetAchievementsUnacknowledged": {
                boolean onlyNew = c.name.equals("GetAchievementsUnacknowledged");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement e : arr(u, "achievements")) if (!onlyNew || !bool(e.getAsJsonObject(), "acknowledged")) mine.add(e.getAsJsonObject());
                JsonArray out = new JsonArray();
                for (JsonObject a : mine) {
                    out.add(achievement(a, u, false));
                    if (onlyNew) a.addProperty("acknowledged", true);
                }
                return list(c, sorted(out, "CreateDate", true));
            }
            case "CreateShare": return createShare(c, u, q);
            default:
                c.outcome = "unknown method";
                return result(false);
        }
    }

    /** No or unknown token: success false, and still the key a reply shape without success needs. */
    private static JsonObject noSession(Ctx c) {
        c.outcome = "no token";
        c.token = null;
        JsonObject r = result(false);
        if (c.name.equals("GetLeadCount")) r.addProperty("count", 0);
        if (c.name.equals("GetCompanyNewsUnviewedCount")) r.addProperty("unviewed_count", 0);
        if (c.name.startsWith("GetAchievements") || c.name.equals("GetVideoTagTypes")) r.add("data", new JsonArray());
        return r;
    }

    private static JsonObject result(boolean success) { JsonObject r = new JsonObject(); r.addProperty("success", success); return r; }
    private static JsonObject ok(JsonElement d) { JsonObject r = result(true); r.add("data", d); return r; }
    private static JsonObject list(Ctx c, JsonArray a) { c.outcome = "ok " + a.size() + " items"; return ok(a); }

    /** Adds what a list call asked for to its log line: the request without excludedIDs, then how many ids it excluded. */
    private static JsonObject asked(Ctx c, JsonObject q, JsonObject reply) {
        JsonObject shown = q.deepCopy();
        shown.remove("excludedIDs");
        c.outcome += " for " + shown + " excluding " + ids(q.get("excludedIDs")).size();
        return reply;
    }

    // ---------------------------------------------------------------- leads and tracking

    private JsonArray searchLeads(JsonObject u, JsonObject s, Set<Integer> excluded) {
        Instant from = s.has("DateRangeDays") && !s.get("DateRangeDays").isJsonNull()
                ? LocalDate.now().minusDays(s.get("DateRangeDays").getAsInt()).atStartOfDay(ZoneId.systemDefault()).toInstant() : null;
        String text = pick(str(s, "SearchString"), "").trim().toLowerCase(Locale.US);
        Integer video = str(s, "VideoWatchedID") == null ? null : intOr(s, "VideoWatchedID", -1), site = str(s, "SiteVisitedID") == null ? null : intOr(s, "SiteVisitedID", -1);
        double pct = str(s, "VideoWatchedPercentage") == null ? 0 : s.get("VideoWatchedPercentage").getAsDouble();
        double minPct = pct > 1 ? pct / 100 : pct;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(u, "leads")) {
            JsonObject l = e.getAsJsonObject();
            String hay = (pick(str(l, "FirstName"), "") + " " + pick(str(l, "LastName"), "") + " " + pick(str(l, "EmailAddress"), "") + " " + pick(str(l, "PhoneNumber"), "")).toLowerCase(Locale.US);
            boolean keep = bool(l, "IsHidden") == bool(s, "ShowHiddenOnly") && bool(l, "IsPending") == bool(s, "ShowPendingLeads")
                    && !excluded.contains(l.get("ID").getAsInt())
                    && (from == null || !lastActivity(l).isBefore(from))
                    && (text.isEmpty() || hay.contains(text) || (!text.replaceAll("\\D", "").isEmpty() && hay.replaceAll("\\D", "").contains(text.replaceAll("\\D", ""))))
                    && (!(bool(s, "VideoWatched") || video != null) || hasEvent(l, "VideoWatched", from,
                            t -> (video == null || video.equals(intOr(t, "video_id", -1))) && Double.parseDouble(str(t, "percentage")) >= minPct))
                    && (!(bool(s, "SiteVisited") || site != null) || hasEvent(l, "SiteVisited", from, t -> site == null || site.equals(intOr(t, "site_id", -1))))
                    && (!bool(s, "BusinessCardsViewed") || hasEvent(l, "BusinessCardViewed", from, t -> true))
                    && (!bool(s, "HasOptedIn") || hasEvent(l, "OptIn", from, t -> true));
            if (keep) hits.add(l);
        }
        hits.sort(Comparator.comparing(this::lastActivity).reversed().thenComparing(l -> l.get("ID").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject l : hits.subList(0, Math.min(10, hits.size()))) out.add(leadOut(l, u));
        return out;
    }

    private Instant lastActivity(JsonObject l) {
        Instant last = date(l, "CreateDate");
        for (JsonElement t : arr(l, "tracking")) { Instant at = date(t.getAsJsonObject(), "at"); if (last == null || at.isAfter(last)) last = at; }
        return last == null ? Instant.EPOCH : last;
    }

    private boolean hasEvent(JsonObject l, String type, Instant from, Predicate<JsonObject> p) {
        for (JsonElement e : arr(l, "tracking")) {
            JsonObject t = e.getAsJsonObject();
            if (type.equals(str(t, "type")) && (from == null || !date(t, "at").isBefore(from)) && p.test(t)) return true;
        }
        return false;
    }

    private JsonObject leadOut(JsonObject l, JsonObject u) {
        JsonObject o = pub(l);
        JsonArray tr = tracking(l);
        JsonElement last = tr.size() > 0 ? tr.get(0) : JsonNull.INSTANCE;
        o.add("UserID", u.get("id"));
        o.add("LastActivity", last);
        o.add("LastActivityDate", last.isJsonNull() ? JsonNull.INSTANCE : last.getAsJsonObject().get("CreateDate"));
        o.add("LastTrackingID", last.isJsonNull() ? JsonNull.INSTANCE : last.getAsJsonObject().get("ID"));
        return o;
    }

    /** The lead's tracking events as Tracking objects, newest first; IDs are lead ID * 100 + position. */
    private JsonArray tracking(JsonObject l) {
        JsonArray out = new JsonArray();
        JsonArray events = arr(l, "tracking");
        for (int i = 0; i < events.size(); i++) {
            JsonObject t = events.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            int id = l.get("ID").getAsInt() * 100 + i + 1;
            o.addProperty("ID", id);
            o.add("LeadID", l.get("ID"));
            o.addProperty("TrackingTypeCode", str(t, "type"));
            o.addProperty("CreateDate", str(t, "at"));
            o.add("ShareID", t.has("share_id") ? t.get("share_id") : JsonNull.INSTANCE);
            o.add("Share", JsonNull.INSTANCE);
            o.addProperty("Message", trackingMessage(t));
            JsonArray attrs = new JsonArray();
            for (Map.Entry<String, JsonElement> a : t.entrySet()) {
                if (a.getKey().equals("type") || a.getKey().equals("at")) continue;
                JsonObject x = new JsonObject();
                x.addProperty("ID", id * 10 + attrs.size() + 1);
                x.addProperty("Name", a.getKey());
                x.addProperty("Value", a.getValue().getAsString());
                attrs.add(x);
            }
            o.add("Attributes", attrs);
            out.add(o);
        }
        return sorted(out, "CreateDate", true);
    }

    private String trackingMessage(JsonObject t) {
        switch (str(t, "type")) {
            case "VideoWatched":
                JsonObject v = find(data.getAsJsonArray("videos"), intOr(t, "video_id", -1));
                return "Watched " + Math.round(Double.parseDouble(str(t, "percentage")) * 100) + "% of \"" + (v == null ? "a video" : str(v, "Title")) + "\"";
            case "SiteVisited":
                JsonObject s = find(data.getAsJsonArray("sites"), intOr(t, "site_id", -1));
                return "Visited \"" + (s == null ? "a site" : str(s, "Title")) + "\"";
            case "BusinessCardViewed": return "Viewed your business card";
            case "OptIn": return "Opted in to hear from you";
            default: return str(t, "type");
        }
    }

    /** Dashboard stats for events since the start of the day `days` days back (0 = today). */
    private JsonObject stats(JsonObject u, int days) {
        Instant from = LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant();
        Map<String, Integer> count = new HashMap<>(), leads = new HashMap<>();
        for (JsonElement e : arr(u, "leads")) {
            JsonObject l = e.getAsJsonObject();
            if (bool(l, "IsHidden") || bool(l, "IsPending")) continue;
            Set<String> seen = new HashSet<>();
            for (JsonElement x : arr(l, "tracking")) {
                JsonObject t = x.getAsJsonObject();
                if (date(t, "at").isBefore(from)) continue;
                count.merge(str(t, "type"), 1, Integer::sum);
                if (seen.add(str(t, "type"))) leads.merge(str(t, "type"), 1, Integer::sum);
            }
        }
        int sales = 0, signups = 0;
        for (JsonElement e : arr(u, "people")) {
            JsonObject p = e.getAsJsonObject();
            boolean recent = p.has("RepSignupDate") && !date(p, "RepSignupDate").isBefore(from);
            if (recent && bool(p, "IsITA")) sales++;
            if (recent && bool(p, "IsRep")) signups++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("OptInCount", count.getOrDefault("OptIn", 0));
        o.addProperty("VideoWatchedCount", count.getOrDefault("VideoWatched", 0));
        o.addProperty("SiteVisitCount", count.getOrDefault("SiteVisited", 0));
        o.addProperty("VideoWatchedLeadCount", leads.getOrDefault("VideoWatched", 0));
        o.addProperty("SiteVisitLeadCount", leads.getOrDefault("SiteVisited", 0));
        o.addProperty("BusinessCardsViewedCount", count.getOrDefault("BusinessCardViewed", 0));
        o.addProperty("BusinessCardsViewedLeadCount", leads.getOrDefault("BusinessCardViewed", 0));
        o.addProperty("PersonalSaleCount", sales);
        o.addProperty("PersonalRepSignupCount", signups);
        return o;
    }

    // ---------------------------------------------------------------- people (reps and ITAs)

    private static Predicate<JsonObject> repView(String view) {
        Instant monthAgo = Instant.now().minus(Duration.ofDays(30));
        String level = view.startsWith("level_") ? view.substring(6) : null;
        String below = Map.of("progress_bronze", "rep", "progress_silver", "bronze", "progress_gold", "silver").get(view);
        return p -> {
            if (!bool(p, "IsRep")) return false;
            switch (view) {
                case "team_new": return date(p, "RepSignupDate") != null && date(p, "RepSignupDate").isAfter(monthAgo);
                case "team_sales_activity": return intOr(p, "SalesLast30Days", 0) > 0;
                case "app_activity": return intOr(p, "SharesLast30Days", 0) > 0;
                case "app_whoneeds": return intOr(p, "SharesLast30Days", 0) == 0;
                default:
                    if (level != null) return level.equalsIgnoreCase(str(p, "CalculatedLevel"));
                    if (below != null) return below.equalsIgnoreCase(str(p, "CalculatedLevel")) && intOr(p, "NextLevelProgress", 0) > 0;
                    String ach = achievementFor(view);
                    return ach == null || achievementDate(p, ach) != null;
            }
        };
    }

    /** The achievement type a view is about (level_* and achievement_* views), else null. */
    static String achievementFor(String view) {
        return Map.of("level_bronze", "AchMadeBronzeBuilder", "level_silver", "AchMadeSilverBuilder", "level_gold", "AchMadeGoldBuilder",
                "level_goldplus", "AchMadeGoldPlus", "level_director", "AchMadeDirector", "achievement_firstita", "AchSoldFirstITA",
                "achievement_firstrep", "AchSponsoredFirstRep", "achievement_2020", "AchMade2020").get(view);
    }

    /** Epoch seconds of the person's achievement of that type (or of the newest one for null); null if none. */
    static Long achievementDate(JsonObject p, String type) {
        Long best = null;
        for (JsonElement e : arr(p, "Achievements")) {
            JsonObject a = e.getAsJsonObject();
            if (type != null && !type.equals(str(a, "Type"))) continue;
            long t = date(a, "CreateDate").getEpochSecond();
            if (best == null || t > best) best = t;
        }
        return best;
    }

    /** Filter, sort and page (10) the user's people, as UserPersonalUser objects. */
    private JsonArray people(JsonObject u, Predicate<JsonObject> keep, String column, boolean descending, String ach, Set<Integer> excluded) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(u, "people")) {
            JsonObject p = personOut(e.getAsJsonObject(), u);
            if (keep.test(p) && !excluded.contains(p.get("ID").getAsInt())) hits.add(p);
        }
        Comparator<JsonObject> by = Comparator.comparingDouble(p -> sortKey(p, column, ach));
        hits.sort((descending ? by.reversed() : by).thenComparing(p -> p.get("ID").getAsInt()));
        JsonArray out = new JsonArray();
        hits.stream().limit(10).forEach(out::add);
        return out;
    }

    static double sortKey(JsonObject p, String column, String ach) {
        switch (column) {
            case "activity_date": return epoch(p, "LastRepActivityDate");
            case "ita_activity_date": return epoch(p, "LastITAActivityDate");
            case "signup_date": return epoch(p, "RepSignupDate");
            case "achievement_date": { Long t = achievementDate(p, ach); return t == null ? -1e12 : t; }
            case "progress_count": return intOr(p, "NextLevelProgress", 0);
            case "most_sales_last_30_days": return intOr(p, "SalesLast30Days", 0);
            case "most_sales_last_7_days": return intOr(p, "SalesLast7Days", 0);
            case "most_sales_last_1_day": return intOr(p, "SalesLast1Day", 0);
            case "most_shares_last_30_days": return intOr(p, "SharesLast30Days", 0);
            case "most_shares_last_7_days": return intOr(p, "SharesLast7Days", 0);
            case "most_shares_last_1_day": return intOr(p, "SharesLast1Day", 0);
            default: return p.get("ID").getAsInt();
        }
    }

    private JsonObject personOut(JsonObject p, JsonObject u) {
        JsonObject o = pub(p);
        for (String k : new String[] {"IsRep", "IsITA", "IsActiveITA"}) if (!o.has(k)) o.addProperty(k, false);
        o.add("SponsorID", u.get("id"));
        if (!o.has("ProfileImageURL")) o.addProperty("ProfileImageURL", base + "/images/person_" + str(p, "ID") + ".png");
        for (String kind : new String[] {"Rep", "ITA"}) {
            JsonArray acts = activities(p, kind.equals("Rep") ? "repActivities" : "itaActivities");
            JsonObject last = acts.size() > 0 ? acts.get(0).getAsJsonObject() : null;
            o.add("Last" + kind + "ActivityID", last == null ? JsonNull.INSTANCE : last.get("ID"));
            o.add("Last" + kind + "ActivityMessage", last == null ? JsonNull.INSTANCE : last.get("Message"));
            o.add("Last" + kind + "ActivityDate", last == null ? JsonNull.INSTANCE : last.get("CreateDate"));
            o.addProperty("Last" + kind + "ActivityIsShareable", last != null && bool(last, "IsShareable"));
        }
        for (String kind : new String[] {"Sales", "Shares"}) {
            JsonArray dates = arr(p, kind.equals("Sales") ? "saleDates" : "shareDates");
            for (int days : new int[] {1, 7, 30}) {
                Instant from = Instant.now().minus(Duration.ofDays(days));
                int n = 0;
                for (JsonElement d : dates) if (!Instant.from(RFC.parse(d.getAsString())).isBefore(from)) n++;
                o.addProperty(kind + "Last" + days + (days == 1 ? "Day" : "Days"), n);
            }
        }
        JsonArray achs = new JsonArray();
        for (JsonElement e : arr(p, "achievements")) achs.add(achievement(e.getAsJsonObject(), p, true));
        o.add("Achievements", sorted(achs, "CreateDate", true));
        return o;
    }

    private JsonArray activities(JsonObject p, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(p, key)) {
            JsonObject a = pub(e.getAsJsonObject());
            a.add("UserPersonalUserID", p.get("ID"));
            if (!a.has("IsShareable")) a.addProperty("IsShareable", false);
            out.add(a);
        }
        return sorted(out, "CreateDate", true);
    }

    /** An Achievement object; texts come from the type and the person ("IsSponsor" = someone on the user's team). */
    private JsonObject achievement(JsonObject a, JsonObject who, boolean sponsor) {
        String type = str(a, "Type");
        String what = Map.of("AchMade2020", "made the 20/20 club", "AchMadeBronzeBuilder", "became a Bronze Builder",
                "AchMadeSilverBuilder", "became a Silver Builder", "AchMadeGoldBuilder", "became a Gold Builder", "AchMadeGoldPlus", "reached Gold Plus",
                "AchMadeDirectorInTraining", "became a Director in Training", "AchMadeDirector", "became a Director",
                "AchSoldFirstITA", "sold a first ITA", "AchSponsoredFirstRep", "sponsored a first rep").getOrDefault(type, "earned an achievement");
        String name = str(who, "FirstName") + " " + str(who, "LastName");
        JsonObject o = pub(a);
        o.addProperty("Message", sponsor ? name + " " + what + "!" : "You " + what + "!");
        o.addProperty("AlertMessage", sponsor ? "Someone on your team " + what + "." : "Congratulations, " + str(who, "FirstName") + "! You " + what + ".");
        o.addProperty("IsSponsor", sponsor);
        o.addProperty("ShareMessage", "I " + what + "!");
        o.addProperty("SponsorShareMessage", "Proud of " + name + ", who " + what + "!");
        o.addProperty("ShareURL", base + "/pages/achievement-" + str(a, "ID"));
        o.addProperty("FirstName", str(who, "FirstName"));
        o.addProperty("LastName", str(who, "LastName"));
        o.addProperty("ProfileImageURL", who.has("ProfileImageURL") ? str(who, "ProfileImageURL") : base + "/images/person_" + str(who, "ID") + ".png");
        return o;
    }

    // ---------------------------------------------------------------- user, videos, shares

    private JsonObject userOut(JsonObject u) {
        JsonObject o = pub(u);
        int itas = 0, reps = 0;
        for (JsonElement e : arr(u, "people")) {
            JsonObject p = e.getAsJsonObject();
            if (bool(p, "IsITA") && bool(p, "IsActiveITA")) itas++;
            if (bool(p, "IsRep")) reps++;
        }
        o.addProperty("PersonalActiveITACount", itas);
        o.addProperty("PersonalActiveRepCount", reps);
        return o;
    }

    private JsonArray videos(JsonObject u, Predicate<JsonObject> keep) {
        Set<Integer> fav = ids(u.get("favoriteVideos"));
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!bool(v, "IsActive") || !keep.test(v)) continue;
            JsonObject o = pub(v);
            o.addProperty("IsFavorited", fav.contains(v.get("ID").getAsInt()));
            out.add(o);
        }
        return sorted(out, "DisplayOrder", false);
    }

    private JsonObject createShare(Ctx c, JsonObject u, JsonObject q) {
        JsonObject attrs = obj(q.get("attributes"));
        String type = str(q, "shareTypeCode");
        JsonObject lead = q.has("leadID") && !q.get("leadID").isJsonNull() ? find(arr(u, "leads"), q.get("leadID").getAsInt()) : null;
        String first = pick(str(attrs, "first_name"), lead == null ? null : str(lead, "FirstName"));
        String email = pick(str(attrs, "email"), lead == null ? null : str(lead, "EmailAddress"));
        String phone = pick(str(attrs, "phone"), lead == null ? null : str(lead, "PhoneNumber"));
        JsonArray shares = data.getAsJsonArray("shares");
        int id = shares.size() + 1;
        String url = base + "/s/" + id, sender = str(u, "FirstName") + " " + str(u, "LastName");
        String subject, intro;
        if ("Video".equals(type) || "Site".equals(type)) {
            JsonObject item = find(data.getAsJsonArray(type.equals("Video") ? "videos" : "sites"), intOr(attrs, type.equals("Video") ? "video_id" : "site_id", -1));
            String title = item == null ? "something" : str(item, "Title");
            subject = sender + " shared a " + type.toLowerCase(Locale.US) + " with you: " + title;
            intro = type.equals("Video") ? "I thought you would like this video, \"" + title + "\"." : "Have a look at this site, \"" + title + "\".";
        } else if ("PersonalUserActivity".equals(type)) {
            String what = "an update";
            for (JsonElement e : arr(u, "people"))
                for (String k : new String[] {"repActivities", "itaActivities"})
                    for (JsonElement a : arr(e.getAsJsonObject(), k))
                        if (str(a.getAsJsonObject(), "ID").equals(str(attrs, "activity_id")))
                            what = str(e.getAsJsonObject(), "FirstName") + " " + str(e.getAsJsonObject(), "LastName") + ": " + str(a.getAsJsonObject(), "Message");
            subject = "News from " + sender + "'s team";
            intro = what + ".";
        } else {
            subject = sender + "'s business card";
            intro = "Here is my business card: " + sender + ", " + str(u, "CellNumber") + ", " + str(u, "EmailAddress") + ".";
        }
        String hi = first.isEmpty() ? "Hi," : "Hi " + first + ",";
        JsonObject s = new JsonObject();
        s.addProperty("ID", id);
        s.add("LeadID", lead == null ? JsonNull.INSTANCE : lead.get("ID"));
        s.addProperty("ShareTypeCode", type);
        JsonObject outAttrs = new JsonObject();
        for (Map.Entry<String, JsonElement> a : attrs.entrySet()) if (!a.getValue().isJsonNull()) outAttrs.addProperty(a.getKey(), a.getValue().getAsString());
        outAttrs.addProperty("phone", phone);
        outAttrs.addProperty("email", email);
        s.add("Attributes", outAttrs);
        s.addProperty("Subject", subject);
        s.addProperty("EmailBody", hi + "<br><br>" + intro + " <a href=\"" + url + "\">" + url + "</a><br><br>" + sender);
        s.addProperty("SMSBody", intro + " " + url + " - " + str(u, "FirstName"));
        s.addProperty("PublicBody", intro + " " + url);
        s.addProperty("ShareURL", url);
        JsonObject rec = s.deepCopy();
        rec.addProperty("user", c.user);
        rec.addProperty("at", RFC.format(Instant.now()));
        shares.add(rec);
        c.outcome = "ok share " + id + " " + type + " (" + str(attrs, "share_type") + ")";
        return ok(s);
    }

    JsonObject user(String name) {
        for (JsonElement e : data.getAsJsonArray("users")) if (name.equals(str(e.getAsJsonObject(), "Username"))) return e.getAsJsonObject();
        throw new IllegalStateException("no user " + name);
    }
}
