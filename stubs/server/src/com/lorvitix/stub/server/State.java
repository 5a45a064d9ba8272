// Stand-in for the app's backend server (not the real one): its in-memory state, seeded from
// seed.json at start. Picture names "img:x" become <base>/img/x.png, "file:x" <base>/files/x and
// "web:x" <base>/web/x.
package com.lorvitix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

final class State {
    static final ZoneId ZONE = ZoneId.of("America/New_York");
    static final SecureRandom RANDOM = new SecureRandom();

    final String base;
    final JsonObject seed;
    /** token -> user id, or "facebook:ID"/"twitter:ID" for a third-party login not bound yet */
    final Map<String, String> sessions = new HashMap<>();
    /** email|purpose -> the code last sent */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<JsonObject> users, news, comments, replies, messages, orders, inventory, moodCards, reports;
    private long nextId = 1000;

    State(String base) {
        this.base = base;
        try (Reader in = new InputStreamReader(Objects.requireNonNull(StubServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8)) {
            seed = resolve(JsonParser.parseReader(in)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        users = list("users");
        news = list("news");
        comments = list("comments");
        replies = list("replies");
        messages = list("messages");
        orders = list("scoreOrders");
        inventory = list("inventory");
        moodCards = list("moodCards");
        reports = new ArrayList<>();
        LocalDate today = LocalDate.now(ZONE);
        for (JsonObject u : users) {
            String b = s(u, "birthday");
            LocalDate d = b.equals("today") ? today.withYear(1995) : LocalDate.parse(b);
            if (!b.equals("today") && d.getMonth() == today.getMonth() && d.getDayOfMonth() == today.getDayOfMonth()) d = d.plusDays(1);
            u.addProperty("birthday", String.valueOf(d.atTime(LocalTime.NOON).atZone(ZONE).toInstant().toEpochMilli()));
        }
        for (JsonObject t : list("themes")) {
            // Skin packages the build makes from stubs/server/skins/<id>.
            String name = "theme-" + s(t, "id") + ".skin";
            try (java.io.InputStream in = StubServer.class.getResourceAsStream("skins/" + name)) {
                if (in != null) files.put(name, in.readAllBytes());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolve(m.getValue()));
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("img:")) return new JsonPrimitive(img(s.substring(4)));
            if (s.startsWith("file:")) return new JsonPrimitive(base + "files/" + s.substring(5));
            if (s.startsWith("web:")) return new JsonPrimitive(base + "web/" + s.substring(4));
        }
        return e;
    }

    String img(String name) {
        return base + "img/" + name + ".png";
    }

    /** The seed array of that name as a live, changeable list. */
    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    String nextId() {
        return String.valueOf(++nextId);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    String issueToken(String sessionValue) {
        String t = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(t, sessionValue);
        return t;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value != null) for (JsonObject o : list) if (value.equals(s(o, key))) return o;
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    JsonObject userById(String id) {
        return find(users, "id", id);
    }

    JsonObject userByEmail(String email) {
        return find(users, "email", email);
    }

    String nickName(String userId) {
        JsonObject u = userById(userId);
        return u == null ? "Former member" : s(u, "nickName");
    }

    String headImg(String userId) {
        JsonObject u = userById(userId);
        return u == null ? "" : s(u, "headImgUrl");
    }

    /** The user object the app keeps (LoginRsp). */
    static JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "nickName", "headImgUrl", "sex", "birthday", "stateAreaId", "provinceId", "cityId", "location", "email", "phone", "vipId", "createdAt"}) {
            if (u.has(k)) v.add(k, u.get(k));
            else if (k.equals("stateAreaId") || k.equals("provinceId") || k.equals("cityId")) v.addProperty(k, 0); // never chosen
        }
        return v;
    }

    /** Points = the sum of the user's score orders (prizes do not use them up; grades are reached). */
    int points(String userId) {
        int sum = 0;
        for (JsonObject o : orders) if (userId.equals(s(o, "userId"))) sum += i(o, "integral");
        return sum;
    }

    void addMessage(String userId, int type, int subtype, String title, String content, JsonObject extra) {
        JsonObject m = obj("id", nextId(), "userId", userId, "type", type, "subtype", subtype, "title", title, "content", content,
                "createdAt", now(), "ifRead", false, "correlationId", "0", "commentId", 0);
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) m.add(e.getKey(), e.getValue());
        messages.add(m);
    }

    // JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v != null) o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : StubServer.GSON.toJsonTree(v));
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The array member, created empty when missing. */
    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static boolean holds(JsonObject o, String k, String value) {
        return arr(o, k).contains(new JsonPrimitive(value));
    }

    /** Adds or removes value in the array member; true when that changed it. */
    static boolean mark(JsonObject o, String k, String value, boolean on) {
        JsonPrimitive p = new JsonPrimitive(value);
        JsonArray a = arr(o, k);
        if (a.contains(p) == on) return false;
        if (on) a.add(p);
        else a.remove(p);
        return true;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
