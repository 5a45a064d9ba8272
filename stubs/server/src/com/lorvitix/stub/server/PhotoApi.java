// Stand-in for the app's backend server (not the real one): the photo album (doll categories,
// prefectures, series), mood cards, and themes (skins) with their downloadable files.
package com.lorvitix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.lorvitix.stub.server.State.*;
import static com.lorvitix.stub.server.StubServer.err;

final class PhotoApi {
    static void register(StubServer srv) {
        State st = srv.state;
        List<JsonObject> categories = st.list("dollCategories"), prefectures = st.list("prefectures"), series = st.list("series");
        List<JsonObject> themeCategories = st.list("themeCategories"), themes = st.list("themes");

        srv.on("api/photoAlbum/listDollCategory", r -> array(categories));
        srv.on("api/photoAlbum/pagerDollPrefecture", r -> {
            String cat = r.need("dollCategoryId", "Category");
            if (find(categories, "id", cat) == null) throw err(50013, "This category no longer exists.");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : filter(prefectures, p -> cat.equals(s(p, "dollCategoryId")))) {
                out.add(obj("id", s(p, "id"), "prefectureName", s(p, "prefectureName"), "prefectureImg", s(p, "prefectureImg")));
            }
            return r.page(out);
        });
        srv.on("api/photoAlbum/pagerDollSeries", r -> {
            String pre = r.need("prefectureId", "Area");
            if (find(prefectures, "id", pre) == null) throw err(50013, "This area no longer exists.");
            String uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject se : filter(series, x -> pre.equals(s(x, "prefectureId")))) {
                JsonArray dolls = new JsonArray();
                for (JsonElement e : se.getAsJsonArray("dolls")) {
                    JsonObject d = e.getAsJsonObject();
                    boolean card = card(st, uid, s(d, "id")) != null;
                    dolls.add(obj("id", s(d, "id"), "dollImg", s(d, "dollImg"), "dollConcealImg", s(d, "dollConcealImg"), "hasMoodCard", card,
                            "ifConceal", b(d, "ifConceal"), "ifUseConcealImg", b(d, "ifConceal") && !card));
                }
                out.add(obj("baseInfo", obj("id", s(se, "id"), "seriesName", s(se, "seriesName"), "seriesImg", s(se, "seriesImg")), "dollRspList", dolls));
            }
            return r.page(out);
        });

        srv.on("api/moodCard/getWhenLogin", r -> {
            JsonObject c = card(st, s(r.user(), "id"), r.need("dollId", "Doll"));
            if (c == null) throw err(50013, "You have not made a mood card for this doll yet.");
            return cardView(st, c);
        });
        srv.on("api/moodCard/get", r -> {
            JsonObject c = find(st.moodCards, "id", r.need("id", "Card"));
            if (c == null) throw err(50013, "This mood card no longer exists.");
            c.addProperty("viewNum", i(c, "viewNum") + 1);
            return cardView(st, c);
        });
        srv.on("api/moodCard/create", r -> {
            String uid = s(r.user(), "id");
            String doll = r.need("dollId", "Doll");
            if (doll(series, doll) == null) throw err(50013, "This doll no longer exists.");
            if (card(st, uid, doll) != null) throw err(6001, "You already have a mood card for this doll.");
            JsonObject c = obj("id", st.nextId(), "userId", uid, "dollId", doll, "viewNum", 0, "createdAt", String.valueOf(now()));
            fill(c, r);
            st.moodCards.add(c);
            return s(c, "id");
        });
        srv.on("api/moodCard/update", r -> {
            String uid = s(r.user(), "id");
            JsonObject c = find(st.moodCards, "id", r.need("id", "Card"));
            if (c == null || !uid.equals(s(c, "userId"))) throw err(50013, "This mood card no longer exists.");
            fill(c, r);
            return s(c, "id");
        });

        srv.on("api/theme/category", r -> array(themeCategories));
        srv.on("api/theme/list", r -> {
            String cat = r.str("themeCategoryId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : themes) {
                if (expired(t) || (cat != null && !cat.isEmpty() && !cat.equals("0") && !cat.equals(s(t, "categoryId")))) continue;
                out.add(obj("id", s(t, "id"), "name", s(t, "name"), "introduction", s(t, "introduction"), "coverImg", s(t, "coverImg")));
            }
            return r.page(out);
        });
        srv.onPrefix("api/theme/get/", r -> {
            JsonObject t = find(themes, "id", r.arg);
            if (t == null || expired(t)) throw err(50013, "This theme is no longer available.");
            String file = "theme-" + s(t, "id") + ".skin";
            byte[] bytes = st.files.get(file);
            if (bytes == null) throw err(50013, "This theme has no file to download.");
            double mb = Math.max(0.01, Math.round(bytes.length / 10485.76) / 100.0);
            return obj("id", s(t, "id"), "name", s(t, "name"), "introduction", s(t, "introduction"), "coverImg", s(t, "coverImg"),
                    "demoImgJson", t.get("demoImgJson"), "androidFile", st.base + "files/" + file, "androidFileSize", mb);
        });
        srv.on("api/theme/check", r -> {
            JsonArray gone = new JsonArray();
            for (String id : r.list("ids")) {
                JsonObject t = find(themes, "id", id);
                if ((t == null || expired(t)) && id.matches("\\d+")) gone.add(Long.parseLong(id));
            }
            return gone;
        });
    }

    /** A theme is offered until the end of its end date (New York time). */
    private static boolean expired(JsonObject theme) {
        return java.time.LocalDate.parse(s(theme, "endDate")).isBefore(java.time.LocalDate.now(ZONE));
    }

    private static void fill(JsonObject card, StubServer.Req r) {
        String text = r.str("moodText") == null ? "" : r.str("moodText").trim();
        List<String> pics = r.list("userPicList");
        if (text.isEmpty() && pics.isEmpty()) throw err(6002, "Write a few words or add a picture.");
        if (text.length() > 140) throw err(6003, "The mood text can have at most 140 characters.");
        if (pics.size() > 5) throw err(6004, "A mood card can have at most 5 pictures.");
        card.addProperty("moodText", text);
        card.add("userPicList", StubServer.GSON.toJsonTree(pics));
    }

    private static JsonObject card(State st, String uid, String dollId) {
        for (JsonObject c : st.moodCards) if (uid.equals(s(c, "userId")) && dollId.equals(s(c, "dollId"))) return c;
        return null;
    }

    private static JsonObject doll(List<JsonObject> series, String id) {
        for (JsonObject se : series) for (JsonElement e : se.getAsJsonArray("dolls")) if (id.equals(s(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject cardView(State st, JsonObject c) {
        return obj("id", s(c, "id"), "dollId", s(c, "dollId"), "moodText", s(c, "moodText"), "userPicList", arr(c, "userPicList"),
                "viewNum", i(c, "viewNum"), "createdAt", s(c, "createdAt"), "qrCodeUrl", st.img("qr-mood-" + s(c, "id")),
                "shareUrl", st.base + "web/share/mood?from=app");
    }
}
