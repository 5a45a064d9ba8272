// Stand-in for the app's backend server (not the real one): stores and their areas, online shops,
// and the store check-in that earns a point.
package com.lorvitix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.lorvitix.stub.server.State.*;
import static com.lorvitix.stub.server.StubServer.err;

final class StoreApi {
    static void register(StubServer srv) {
        State st = srv.state;
        List<JsonObject> shops = st.list("shops"), online = st.list("onlineShops");

        srv.on("api/shop/list", r -> {
            String area = r.str("areaId");
            String lon = r.str("longitude"), lat = r.str("latitude");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : shops) {
                if (area != null && !area.isEmpty() && !area.equals(s(p, "stateAreaId")) && !area.equals(s(p, "provinceId")) && !area.equals(s(p, "cityId"))) continue;
                JsonObject v = obj("id", s(p, "id"), "shopName", s(p, "shopName"), "address", s(p, "address"), "shopImg", s(p, "shopImg"),
                        "phone", s(p, "phone"), "latitude", p.get("latitude"), "longitude", p.get("longitude"));
                if (lon != null && lat != null && !lon.isEmpty() && !lat.isEmpty()) {
                    double km = km(Double.parseDouble(lat), Double.parseDouble(lon), p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                    v.addProperty("distance", Math.round(km * 10) / 10.0);
                }
                out.add(v);
            }
            if (lon != null && lat != null && !lon.isEmpty() && !lat.isEmpty()) out.sort(Comparator.comparingDouble(v -> v.get("distance").getAsDouble()));
            return r.page(out);
        });
        srv.on("api/onlineShop/pager", r -> r.page(online));

        srv.on("api/shop/get/firstAreaList", r -> counts(shops, null, null, "stateAreaId"));
        srv.onPrefix("api/shop/get/secondAreaList/", r -> counts(shops, "stateAreaId", r.arg, "provinceId"));
        srv.onPrefix("api/shop/get/thirdAreaList/", r -> counts(shops, "provinceId", r.arg, "cityId"));

        srv.onPrefix("api/shop/get/", r -> {
            JsonObject p = shop(shops, r.arg);
            return obj("id", s(p, "id"), "shopName", s(p, "shopName"), "ifPunchClock", b(p, "ifPunchClock"),
                    "todayPunchClock", punchedToday(st, r.uid(), s(p, "id")), "address", s(p, "address"), "phone", s(p, "phone"),
                    "shopImg", s(p, "shopImg"), "latitude", p.get("latitude"), "longitude", p.get("longitude"),
                    "introduction", s(p, "introduction"), "seriesList", p.get("seriesList"));
        });

        srv.onPrefix("api/punch/punch/", r -> {
            String uid = s(r.user(), "id");
            JsonObject p = shop(shops, r.arg);
            if (!b(p, "ifPunchClock")) throw err(7001, "This store does not offer check-in.");
            if (punchedToday(st, uid, s(p, "id"))) throw err(7002, "You have already checked in at this store today.");
            int points = i(p, "punchPoints");
            st.orders.add(obj("id", st.nextId(), "userId", uid, "integral", points, "scoreOrigin", 2, "orderCode", "",
                    "orderCreatedAtLong", 0, "createdAtLong", now(), "shopId", s(p, "id")));
            st.addMessage(uid, 1, 2, "Points earned", "You earned " + points + " point(s) by checking in at " + s(p, "shopName") + ".", null);
            return "Checked in. You earned " + points + " point(s).";
        });
    }

    private static JsonObject shop(List<JsonObject> shops, String id) {
        JsonObject p = find(shops, "id", id);
        if (p == null) throw err(50013, "This store no longer exists.");
        return p;
    }

    private static boolean punchedToday(State st, String uid, String shopId) {
        LocalDate today = LocalDate.now(ZONE);
        for (JsonObject o : st.orders) {
            if (uid.equals(s(o, "userId")) && shopId.equals(s(o, "shopId")) && day(l(o, "createdAtLong")).equals(today)) return true;
        }
        return false;
    }

    /** [{id, num}]: stores per area at one level, within the parent area when one is given. */
    private static JsonArray counts(List<JsonObject> shops, String parentKey, String parent, String key) {
        Map<Integer, Integer> n = new TreeMap<>();
        for (JsonObject p : shops) {
            if (parentKey != null && !s(p, parentKey).equals(parent)) continue;
            if (!s(p, key).isEmpty()) n.merge(i(p, key), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        n.forEach((id, num) -> out.add(obj("id", id, "num", num)));
        return out;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
