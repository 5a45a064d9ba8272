// Stand-in for the app's backend server (not the real one): news ("information"), collecting,
// sharing, comments and replies with likes, deletion and reports.
package com.lorvitix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.lorvitix.stub.server.State.*;
import static com.lorvitix.stub.server.StubServer.err;

final class NewsApi {
    static void register(StubServer srv) {
        State st = srv.state;
        Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject o) -> l(o, "issueTime")).reversed();

        srv.on("api/information/pager", r -> {
            List<JsonObject> list = new ArrayList<>(st.news);
            list.sort(newest);
            return r.page(summaries(list));
        });
        srv.on("api/information/pagerCollect", r -> {
            String uid = s(r.user(), "id");
            List<JsonObject> list = filter(st.news, n -> holds(n, "collectors", uid));
            list.sort(newest);
            return r.page(summaries(list));
        });
        srv.on("api/information/get", r -> {
            JsonObject n = news(st, r.need("id", "News"));
            String uid = r.uid();
            return obj("id", s(n, "id"), "title", s(n, "title"), "introduction", s(n, "introduction"), "coverUrl", s(n, "coverUrl"),
                    "issueTime", l(n, "issueTime"), "content", s(n, "content"), "shareNum", i(n, "shareNum"),
                    "like", arr(n, "collectors").size(), "ifLike", holds(n, "collectors", uid),
                    "commentNum", filter(st.comments, c -> s(n, "id").equals(s(c, "informationId"))).size());
        });
        srv.on("api/information/collect", r -> {
            JsonObject u = r.user();
            if (!mark(news(st, r.need("id", "News")), "collectors", s(u, "id"), true)) throw err(5001, "You have already collected this news.");
            return "Collected.";
        });
        srv.on("api/information/cancelCollect", r -> {
            JsonObject u = r.user();
            if (!mark(news(st, r.need("id", "News")), "collectors", s(u, "id"), false)) throw err(5002, "This news is not in your favorites.");
            return "Removed from your favorites.";
        });
        srv.on("api/information/shareSucceed", r -> {
            JsonObject n = news(st, r.need("id", "News"));
            n.addProperty("shareNum", i(n, "shareNum") + 1);
            return st.base + "web/share/news?from=app";
        });

        srv.on("api/comment/pager", r -> {
            String newsId = r.need("informationId", "News");
            news(st, newsId);
            List<JsonObject> list = filter(st.comments, c -> newsId.equals(s(c, "informationId")));
            Comparator<JsonObject> latest = Comparator.comparingLong((JsonObject c) -> l(c, "createdAt")).reversed();
            list.sort(r.num("sort", 1) == 1 ? Comparator.comparingInt((JsonObject c) -> arr(c, "likers").size()).reversed().thenComparing(latest) : latest);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : list) out.add(commentView(st, c, r.uid()));
            return r.page(out);
        });
        srv.on("api/comment/get", r -> commentView(st, comment(st, r.need("id", "Comment")), r.uid()));
        srv.on("api/comment/pagerReply", r -> {
            String cid = s(comment(st, r.need("commentId", "Comment")), "id");
            List<JsonObject> list = filter(st.replies, x -> cid.equals(s(x, "commentId")));
            list.sort(Comparator.comparingLong(x -> l(x, "createdAt")));
            List<JsonObject> out = new ArrayList<>();
            String uid = r.uid();
            for (JsonObject x : list) {
                JsonObject target = find(st.replies, "id", s(x, "relevanceId"));
                out.add(obj("content", s(x, "content"), "createdAt", l(x, "createdAt"), "headImgUrl", st.headImg(s(x, "userId")), "id", l(x, "id"),
                        "ifLike", holds(x, "likers", uid), "ifOwn", uid.equals(s(x, "userId")), "like", arr(x, "likers").size(),
                        "nickName", st.nickName(s(x, "userId")), "byReplyNickName", target == null ? null : st.nickName(s(target, "userId")),
                        "userId", l(x, "userId")));
            }
            return r.page(out);
        });

        srv.on("api/comment/add", r -> {
            JsonObject u = r.user();
            String content = content(r);
            JsonObject n = news(st, r.need("informationId", "News"));
            st.comments.add(obj("id", st.nextId(), "informationId", s(n, "id"), "userId", s(u, "id"), "content", content, "createdAt", now()));
            return "Your comment has been posted.";
        });
        srv.on("api/comment/addReply", r -> {
            JsonObject u = r.user();
            String content = content(r);
            JsonObject c = comment(st, r.need("commentId", "Comment"));
            String rel = r.str("relevanceId") == null ? s(c, "id") : r.str("relevanceId");
            JsonObject target = rel.equals(s(c, "id")) ? c : find(st.replies, "id", rel);
            if (target == null || (target != c && !s(c, "id").equals(s(target, "commentId")))) throw err(50013, "The reply you answered has been deleted.");
            st.replies.add(obj("id", st.nextId(), "commentId", s(c, "id"), "relevanceId", rel, "userId", s(u, "id"), "content", content, "createdAt", now()));
            if (!s(target, "userId").equals(s(u, "id"))) {
                JsonObject n = find(st.news, "id", s(c, "informationId"));
                st.addMessage(s(target, "userId"), 2, 5, s(u, "nickName") + " replied to you", content, obj("correlationId", s(c, "id"),
                        "commentUserInfo", obj("nickName", s(u, "nickName"), "commentContent", content, "headImgUrl", s(u, "headImgUrl"),
                                "byReplyNickName", st.nickName(s(target, "userId")), "commentCreatedAt", now()),
                        "messageInformationInfo", n == null ? null : obj("title", s(n, "title"), "introduction", s(n, "introduction"), "coverUrl", s(n, "coverUrl"))));
            }
            return "Your reply has been posted.";
        });
        srv.on("api/comment/like", r -> {
            JsonObject u = r.user();
            mark(commentOrReply(st, r.need("id", "Comment")), "likers", s(u, "id"), true);
            return "Liked.";
        });
        srv.on("api/comment/cancelLike", r -> {
            JsonObject u = r.user();
            mark(commentOrReply(st, r.need("id", "Comment")), "likers", s(u, "id"), false);
            return "Like cancelled.";
        });
        srv.on("api/comment/delete", r -> {
            JsonObject u = r.user();
            JsonObject c = commentOrReply(st, r.need("id", "Comment"));
            if (!s(u, "id").equals(s(c, "userId"))) throw err(4003, "You can only delete your own comments.");
            if (!st.comments.remove(c)) st.replies.remove(c);
            st.replies.removeIf(x -> s(c, "id").equals(s(x, "commentId")));
            return "Deleted.";
        });
        srv.on("api/comment/report", r -> {
            JsonObject c = commentOrReply(st, r.need("id", "Comment"));
            st.reports.add(obj("commentId", s(c, "id"), "cause", r.need("cause", "Reason"), "informationId", r.str("informationId"), "by", r.uid()));
            return "Thank you, your report has been received.";
        });
    }

    private static List<JsonObject> summaries(List<JsonObject> news) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news) out.add(obj("id", s(n, "id"), "title", s(n, "title"), "introduction", s(n, "introduction"),
                "coverUrl", s(n, "coverUrl"), "issueTime", l(n, "issueTime")));
        return out;
    }

    private static JsonObject commentView(State st, JsonObject c, String uid) {
        List<JsonObject> rs = filter(st.replies, x -> s(c, "id").equals(s(x, "commentId")));
        rs.sort(Comparator.comparingLong(x -> l(x, "createdAt")));
        JsonArray names = new JsonArray();
        for (JsonObject x : rs.subList(0, Math.min(3, rs.size()))) names.add(st.nickName(s(x, "userId")));
        return obj("content", s(c, "content"), "createdAt", l(c, "createdAt"), "headImgUrl", st.headImg(s(c, "userId")), "id", l(c, "id"),
                "ifLike", holds(c, "likers", uid), "ifOwn", uid.equals(s(c, "userId")), "like", arr(c, "likers").size(),
                "nickName", st.nickName(s(c, "userId")), "replyNum", rs.size(), "replyUserName", names, "userId", l(c, "userId"));
    }

    private static String content(StubServer.Req r) {
        String content = r.need("content", "Content");
        if (content.length() > 500) throw err(4001, "A comment can have at most 500 characters.");
        return content;
    }

    private static JsonObject news(State st, String id) {
        JsonObject n = find(st.news, "id", id);
        if (n == null) throw err(50013, "This news item no longer exists.");
        return n;
    }

    private static JsonObject comment(State st, String id) {
        JsonObject c = find(st.comments, "id", id);
        if (c == null) throw err(50013, "This comment has been deleted.");
        return c;
    }

    private static JsonObject commentOrReply(State st, String id) {
        JsonObject c = find(st.comments, "id", id);
        if (c == null) c = find(st.replies, "id", id);
        if (c == null) throw err(50013, "This comment has been deleted.");
        return c;
    }
}
