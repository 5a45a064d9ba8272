// Stand-in for the app's backend server (not the real one): points (score orders and grades),
// prizes and their styles, mileage badges, the prize inventory, and the user's messages.
package com.lorvitix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.lorvitix.stub.server.State.*;
import static com.lorvitix.stub.server.StubServer.err;

final class PointsApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);

    static void register(StubServer srv) {
        State st = srv.state;
        JsonObject points = st.seed.getAsJsonObject("points");
        List<JsonObject> grades = st.list("grades"), prizes = st.list("prizes"), badges = st.list("mileages");

        srv.on("api/score/showScore", r -> {
            JsonObject u = r.user();
            String uid = s(u, "id");
            JsonArray gradeList = new JsonArray();
            for (JsonObject g : grades) gradeList.add(obj("hasApply", holds(u, "appliedGrades", s(g, "id")), "id", s(g, "id"), "score", i(g, "score")));
            JsonObject badge = find(badges, "id", s(u, "mileageUsed"));
            return obj("gradeList", gradeList, "maxGrade", i(points, "maxGrade"), "scoreOrderList", array(scoreOrders(st, uid)),
                    "mileageId", badge == null ? 0 : i(badge, "id"), "mileageImg", badge == null ? "" : s(badge, "mileageImg"),
                    "mileageName", badge == null ? "" : s(badge, "name"), "mileageScore", st.points(uid), "userIntegral", st.points(uid));
        });

        srv.on("api/score/scoreDetail", r -> {
            String uid = s(r.user(), "id");
            List<JsonObject> list = scoreOrders(st, uid);
            list.sort(Comparator.comparingLong((JsonObject o) -> l(o, "createdAtLong")).reversed());
            return obj("pagerRsp", r.page(list), "userIntegral", st.points(uid));
        });

        srv.on("api/prize/listPrize", r -> {
            String grade = r.str("id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : prizes) if (grade == null || grade.isEmpty() || grade.equals(s(p, "gradeId"))) out.add(prizeView(p));
            return array(out);
        });
        srv.on("api/prize/getPrize", r -> prizeView(prize(prizes, r.need("id", "Prize"))));
        srv.on("api/prize/getPrizeStyle", r -> {
            JsonArray list = new JsonArray();
            for (var e : styles(prize(prizes, r.need("id", "Prize")))) {
                JsonObject style = e.getAsJsonObject();
                list.add(obj("id", s(style, "id"), "styleName", s(style, "styleName"), "styleImg", s(style, "styleImg"), "inventory", i(style, "inventory")));
            }
            return obj("prizeStyleDetailList", list);
        });
        srv.on("api/prize/prizeStyleInventory", r -> i(style(prizes, r.str("id") != null ? r.str("id") : r.need("styleId", "Style"))[1], "inventory"));

        srv.on("api/prize/applyPrize", r -> {
            JsonObject u = r.user();
            JsonObject[] ps = style(prizes, r.need("prizeStyleId", "Style"));
            String gradeId = r.str("integralGradeId");
            if (gradeId == null || gradeId.isEmpty()) gradeId = s(ps[0], "gradeId");
            JsonObject grade = find(grades, "id", gradeId);
            if (grade == null || !gradeId.equals(s(ps[0], "gradeId"))) throw err(2004, "This prize does not belong to that level.");
            if (st.points(s(u, "id")) < i(grade, "score")) throw err(2001, "You do not have enough points for this prize yet.");
            if (holds(u, "appliedGrades", gradeId)) throw err(2002, "You have already applied for a prize at this level.");
            if (i(ps[1], "inventory") <= 0) throw err(2003, "This style is out of stock.");
            ps[1].addProperty("inventory", i(ps[1], "inventory") - 1);
            mark(u, "appliedGrades", gradeId, true);
            st.inventory.add(obj("id", st.nextId(), "userId", s(u, "id"), "prizeName", s(ps[0], "prizeName"), "styleName", s(ps[1], "styleName"),
                    "styleImg", s(ps[1], "styleImg"), "status", 4, "createdAtLong", now(), "matchingTimeLong", 0));
            st.addMessage(s(u, "id"), 1, 1, "Prize application received", "You applied for " + s(ps[0], "prizeName") + " (" + s(ps[1], "styleName") + ").",
                    obj("messagePrizeInfo", obj("prizeName", s(ps[0], "prizeName"), "prizeImg", s(ps[1], "styleImg"))));
            return "Your application has been submitted.";
        });

        srv.on("api/mileage/list", r -> {
            JsonObject u = r.user();
            int score = st.points(s(u, "id")), reached = 0;
            JsonArray list = new JsonArray();
            for (JsonObject m : badges) {
                boolean reach = score >= i(m, "score");
                if (reach) reached++;
                list.add(obj("id", s(m, "id"), "name", s(m, "name"), "condition", s(m, "condition"), "mileageImg", s(m, "mileageImg"),
                        "ifReach", reach, "ifReceive", holds(u, "mileageReceived", s(m, "id")), "used", s(m, "id").equals(s(u, "mileageUsed"))));
            }
            return obj("mileageList", list, "mileageScore", score, "reachNum", reached, "total", badges.size());
        });
        srv.on("api/mileage/detail", r -> {
            JsonObject u = r.user();
            JsonObject m = badge(badges, r.need("id", "Badge"));
            int score = st.points(s(u, "id"));
            return obj("mileageImg", s(m, "mileageImg"), "name", s(m, "name"), "condition", s(m, "condition"),
                    "finishStr", Math.min(score, i(m, "score")) + "/" + i(m, "score"), "score", i(m, "score"),
                    "ifReceive", holds(u, "mileageReceived", s(m, "id")), "ifReach", score >= i(m, "score"));
        });
        srv.on("api/mileage/achieve", r -> {
            JsonObject u = r.user();
            JsonObject m = badge(badges, r.need("id", "Badge"));
            if (st.points(s(u, "id")) < i(m, "score")) throw err(3001, "You have not reached this badge yet.");
            if (!mark(u, "mileageReceived", s(m, "id"), true)) throw err(3002, "You have already received this badge.");
            return s(m, "id");
        });
        srv.on("api/mileage/replaceModel", r -> {
            JsonObject u = r.user();
            JsonObject m = badge(badges, r.need("id", "Badge"));
            if (!holds(u, "mileageReceived", s(m, "id"))) throw err(3003, "Receive this badge before wearing it.");
            u.addProperty("mileageUsed", s(m, "id"));
            return "Your badge has been changed.";
        });

        srv.on("api/storehouse/paginate", r -> {
            String uid = s(r.user(), "id");
            int status = r.num("status", 0);
            List<JsonObject> list = filter(st.inventory, o -> uid.equals(s(o, "userId"))
                    && (status == 0 || i(o, "status") == status || (status == 3 && i(o, "status") == 2)));
            list.sort(Comparator.comparingLong((JsonObject o) -> l(o, "createdAtLong")).reversed());
            return r.page(list);
        });

        srv.on("api/message/pager", r -> {
            String uid = s(r.user(), "id");
            int type = r.num("type", 1);
            List<JsonObject> list = filter(st.messages, m -> uid.equals(s(m, "userId")) && i(m, "type") == type);
            list.sort(Comparator.comparingLong((JsonObject m) -> l(m, "createdAt")).reversed());
            return r.page(list);
        });
        srv.on("api/message/delete", r -> {
            JsonObject m = message(st, r);
            st.messages.remove(m);
            return "The message has been deleted.";
        });
        srv.on("api/message/setRead", r -> {
            String uid = s(r.user(), "id");
            if (r.bool("ifAll")) {
                for (JsonObject m : st.messages) if (uid.equals(s(m, "userId"))) m.addProperty("ifRead", true);
            } else {
                message(st, r).addProperty("ifRead", true);
            }
            return "Marked as read.";
        });
        srv.on("api/message/getNotReadMessageNum", r -> {
            String uid = s(r.user(), "id");
            int system = 0, comment = 0;
            for (JsonObject m : st.messages) {
                if (!uid.equals(s(m, "userId")) || b(m, "ifRead")) continue;
                if (i(m, "type") == 2) comment++;
                else system++;
            }
            return obj("messageTotal", system + comment, "systemMessageTotal", system, "commentMessageTotal", comment);
        });
    }

    /** The user's score orders, oldest first, each with the points it started from (originalIntegral). */
    private static List<JsonObject> scoreOrders(State st, String uid) {
        List<JsonObject> own = filter(st.orders, o -> uid.equals(s(o, "userId")));
        own.sort(Comparator.comparingLong(o -> l(o, "createdAtLong")));
        List<JsonObject> out = new ArrayList<>();
        int before = 0;
        for (JsonObject o : own) {
            out.add(obj("createdAt", TIME.format(Instant.ofEpochMilli(l(o, "createdAtLong"))), "createdAtLong", l(o, "createdAtLong"),
                    "orderCreatedAtLong", l(o, "orderCreatedAtLong"), "id", s(o, "id"), "integral", i(o, "integral"), "orderCode", s(o, "orderCode"),
                    "originalIntegral", before, "scoreOrigin", i(o, "scoreOrigin"), "settlementIntegral", i(o, "integral"), "userId", Long.parseLong(uid)));
            before += i(o, "integral");
        }
        return out;
    }

    private static JsonArray styles(JsonObject prize) {
        return prize.getAsJsonArray("styles");
    }

    private static JsonObject prize(List<JsonObject> prizes, String id) {
        JsonObject p = find(prizes, "id", id);
        if (p == null) throw err(50013, "This prize is no longer available.");
        return p;
    }

    /** {prize, style} for a style id. */
    private static JsonObject[] style(List<JsonObject> prizes, String styleId) {
        for (JsonObject p : prizes) for (var e : styles(p)) if (styleId.equals(s(e.getAsJsonObject(), "id"))) return new JsonObject[]{p, e.getAsJsonObject()};
        throw err(50013, "This style is no longer available.");
    }

    private static JsonObject prizeView(JsonObject p) {
        int total = 0;
        for (var e : styles(p)) total += i(e.getAsJsonObject(), "inventory");
        return obj("id", s(p, "id"), "prizeImgList", p.get("prizeImgList"), "prizeName", s(p, "prizeName"), "introduction", s(p, "introduction"),
                "particulars", s(p, "particulars"), "totalInventory", total);
    }

    private static JsonObject badge(List<JsonObject> badges, String id) {
        JsonObject m = find(badges, "id", id);
        if (m == null) throw err(50013, "This badge does not exist.");
        return m;
    }

    private static JsonObject message(State st, StubServer.Req r) {
        String uid = s(r.user(), "id");
        JsonObject m = find(st.messages, "id", r.need("id", "Message"));
        if (m == null || !uid.equals(s(m, "userId"))) throw err(50013, "This message no longer exists.");
        return m;
    }
}
