// Stand-in for the app's backend server (not the real one): configuration, email codes, login,
// registration, password, third-party binding, user profile, help and upload parameters.
package com.lorvitix.stub.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.regex.Pattern;

import static com.lorvitix.stub.server.State.*;
import static com.lorvitix.stub.server.StubServer.err;

final class AccountApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static void register(StubServer srv) {
        State st = srv.state;
        JsonObject texts = st.seed.getAsJsonObject("texts");
        srv.on("api/globalConfig/getSpecifications", r -> obj("content", s(texts, "specifications")));
        srv.on("api/globalConfig/getAgreement", r -> obj("content", s(texts, "agreement")));
        srv.on("api/function/list", r -> st.seed.get("functions"));
        srv.on("api/function/getBackground", r -> st.seed.get("homeBackground"));
        srv.on("api/bubble/list", r -> st.seed.get("bubbles"));
        srv.on("api/help/list", r -> st.seed.get("help"));
        srv.on("api/upload/getParam", r -> {
            JsonObject p = st.seed.getAsJsonObject("upload").deepCopy();
            p.addProperty("endpoint", st.base + "s3");
            return p;
        });

        srv.on("api/captcha/sendEmailCode", r -> {
            String email = email(r);
            int purpose = r.num("purpose", 0);
            JsonObject u = st.userByEmail(email);
            if (purpose == 1 && u == null) throw err(1001, "No account is registered with this email.");
            if (purpose == 2 && u != null) throw err(1004, "This email is already registered.");
            if (purpose < 1 || purpose > 3) throw err(400, "Unknown purpose of the code.");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            st.codes.put(email + "|" + purpose, code);
            System.out.println("[stub-server] email code for " + email + ": " + code);
            return "A verification code has been sent to " + email + ".";
        });

        srv.on("api/login/loginWithEmail", r -> {
            JsonObject u = st.userByEmail(email(r));
            if (u == null || !r.need("password", "Password").equals(s(u, "password"))) throw err(1002, "Incorrect email or password.");
            r.newToken = st.issueToken(s(u, "id"));
            return userView(u);
        });

        srv.on("api/login/registerByEmail", r -> {
            String email = email(r);
            if (st.userByEmail(email) != null) throw err(1004, "This email is already registered.");
            String pwd = password(r, "pwd");
            checkCode(st, email, 2, r);
            JsonObject u = newUser(st, email, pwd);
            r.newToken = st.issueToken(s(u, "id"));
            return userView(u);
        });

        srv.on("api/login/modifyPwd", r -> {
            String email = email(r);
            JsonObject u = st.userByEmail(email);
            if (u == null) throw err(1001, "No account is registered with this email.");
            String pwd = password(r, "newPassword");
            checkCode(st, email, 1, r);
            u.addProperty("password", pwd);
            st.sessions.values().removeIf(s(u, "id")::equals);
            return "Your password has been changed. Please log in again.";
        });

        srv.on("api/login/facebookLogin", r -> thirdParty(st, r, "facebook"));
        srv.on("api/login/twitterLogin", r -> thirdParty(st, r, "twitter"));

        srv.on("api/login/bindingEmailAfterThirdPartLogin", r -> {
            String pending = r.token == null ? null : st.sessions.get(r.token);
            if (pending == null || !pending.contains(":")) throw err(506, "Please sign in with Facebook or Twitter first.");
            String provider = pending.substring(0, pending.indexOf(':')), id = pending.substring(pending.indexOf(':') + 1);
            String email = email(r);
            String pwd = password(r, "pwd");
            JsonObject u = st.userByEmail(email);
            if (u != null && !pwd.equals(s(u, "password"))) throw err(1002, "Incorrect email or password.");
            if (u != null && !s(u, provider + "Id").isEmpty()) throw err(1007, "This email is already linked to another " + provider + " account.");
            checkCode(st, email, 3, r);
            if (u == null) u = newUser(st, email, pwd);
            u.addProperty(provider + "Id", id);
            st.sessions.put(r.token, s(u, "id"));
            r.newToken = r.token;
            return obj("ifBindingSuccessful", true, "loginRsp", userView(u));
        });

        srv.on("api/login/logout", r -> {
            r.user();
            st.sessions.remove(r.token);
            return "You have logged out.";
        });

        srv.on("api/user/detail", r -> userView(r.user()));

        srv.on("api/user/update", r -> {
            JsonObject u = r.user();
            String nick = r.str("nickName");
            if (nick != null) {
                nick = nick.trim();
                if (nick.length() < 2 || nick.length() > 10) throw err(1101, "The nickname must be 2 to 10 characters.");
                u.addProperty("nickName", nick);
            }
            if (r.str("sex") != null) {
                int sex = r.num("sex", 0);
                if (sex < 0 || sex > 2) throw err(1102, "Unknown gender.");
                u.addProperty("sex", sex);
            }
            if (r.str("birthday") != null) {
                long b = Long.parseLong(r.need("birthday", "Birthday"));
                if (b > now()) throw err(1103, "The birthday cannot be in the future.");
                u.addProperty("birthday", String.valueOf(b));
            }
            if (r.str("headImgUrl") != null) u.addProperty("headImgUrl", r.str("headImgUrl"));
            if (r.str("location") != null) {
                u.addProperty("location", r.str("location"));
                String[] region = {"stateAreaId", "provinceId", "cityId"};
                // An address-only save (no region ids) keeps the saved region.
                if (Arrays.stream(region).anyMatch(k -> r.str(k) != null && !r.str(k).isEmpty())) {
                    for (String k : region) {
                        String v = r.str(k);
                        if (v == null || v.isEmpty()) u.remove(k);
                        else u.addProperty(k, Integer.parseInt(v));
                    }
                }
            }
            return "Your information has been saved.";
        });

        srv.on("api/user/updatePhone", r -> {
            JsonObject u = r.user();
            String phone = r.need("phone", "Phone number").replaceAll("[\\s-]", "");
            if (!phone.matches("\\d{7,15}")) throw err(1104, "Please enter a valid phone number.");
            u.addProperty("phone", r.num("nationCode", 1) + "-" + phone);
            return "Your phone number has been saved.";
        });

        srv.on("api/user/getBirthday", r -> {
            JsonObject u = r.userOrNull();
            if (u == null) return obj("ifTodayBirthday", false, "qrCodeUrl", "");
            String b = s(u, "birthday");
            LocalDate today = LocalDate.now(ZONE);
            LocalDate d = b.isEmpty() || b.equals("0") ? null : day(Long.parseLong(b));
            boolean is = d != null && d.getMonth() == today.getMonth() && d.getDayOfMonth() == today.getDayOfMonth();
            return obj("ifTodayBirthday", is, "qrCodeUrl", st.img("qr-birthday-" + s(u, "id") + "-" + today.getYear()));
        });

        srv.on("api/user/deleteAccount", r -> {
            JsonObject u = r.user();
            if (r.list("reasons").isEmpty() && r.str("other") == null) throw err(1105, "Please choose a reason.");
            st.users.remove(u);
            st.sessions.values().removeIf(s(u, "id")::equals);
            st.reports.add(obj("deletedUser", s(u, "id"), "reasons", r.list("reasons"), "other", r.str("other")));
            return "Your account has been deleted.";
        });
    }

    private static Object thirdParty(State st, StubServer.Req r, String provider) {
        String id = r.str("code");
        if (id == null || id.trim().isEmpty()) throw err(1006, "Signing in with " + provider + " failed. Please try again.");
        JsonObject u = find(st.users, provider + "Id", id);
        if (u == null) {
            r.newToken = st.issueToken(provider + ":" + id);
            return obj("ifBindingAccount", false);
        }
        r.newToken = st.issueToken(s(u, "id"));
        return obj("ifBindingAccount", true, "loginRsp", userView(u));
    }

    private static String email(StubServer.Req r) {
        String email = r.need("email", "Email").toLowerCase();
        if (!EMAIL.matcher(email).matches()) throw err(1003, "Please enter a valid email address.");
        return email;
    }

    private static String password(StubServer.Req r, String name) {
        String pwd = r.need(name, "Password");
        if (pwd.length() < 6 || pwd.length() > 20) throw err(1008, "The password must be 6 to 20 characters.");
        return pwd;
    }

    private static void checkCode(State st, String email, int purpose, StubServer.Req r) {
        String code = r.need("code", "Verification code");
        if (!code.equals(st.codes.get(email + "|" + purpose))) throw err(1005, "The verification code is incorrect or has expired.");
        st.codes.remove(email + "|" + purpose);
    }

    private static JsonObject newUser(State st, String email, String pwd) {
        String nick = email.substring(0, email.indexOf('@'));
        if (nick.length() > 10) nick = nick.substring(0, 10);
        if (nick.length() < 2) nick = nick + "_1";
        String id = st.nextId();
        JsonObject u = obj("id", id, "vipId", "VIP" + id, "email", email, "password", pwd, "nickName", nick, "headImgUrl", "", "sex", 0,
                "birthday", "", "location", "", "phone", "", "createdAt", String.valueOf(now()));
        st.users.add(u);
        return u;
    }
}
