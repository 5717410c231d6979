package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): the paths of the forum jobs (categories, posts, likes, comments, replies, subscriptions). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-forum.json.
 * Posts, comments and replies are all rows of "forum_discuss": a post has forum_discuss_parent_id 0, a comment
 * the post's id, a reply the comment's id. Likes are rows of "forum_praises" (user_id, forum_discuss_id),
 * subscriptions rows of "forum_subscribes" (user_id follows be_subscribe).
 */
final class ForumApi {
    private final State state;

    ForumApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
        s.route("GET", "/api/v1/forum/category", USER, this::categories);
        s.route("GET", "/api/v1/forum/discuss_list", USER, this::list);
        s.route("GET", "/api/v1/forum/discuss_detail", USER, this::detail);
        s.route("POST", "/api/v1/forum/praise", USER, this::praise);
        s.route("POST", "/api/v1/forum/new_post", USER, this::newPost);
        s.route("POST", "/api/v1/forum/subscribe", USER, this::subscribe);
        s.route("GET", "/api/v1/forum/subscribe", USER, this::subscriptions);
    }

    /** URL_FORUM_CATEGORYD: {list} of the shown ForumCategoryBean. */
    private Object categories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : state.items("forum_categories")) {
            if (c.get("is_del").getAsInt() == 0 && c.get("status").getAsInt() == 1) out.add(c);
        }
        return listOf(out);
    }

    /** URL_FORUM_LIST: posts (top first, then newest) by forum_category_id, keyword, user_id; page, limit. */
    private Object list(Req r) {
        String category = r.str("forum_category_id", null), keyword = r.str("keyword", ""), poster = r.str("user_id", null);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : state.items("forum_discuss")) {
            if (d.get("forum_discuss_parent_id").getAsInt() != 0) continue;
            if (category != null && !d.get("forum_category_id").getAsString().equals(category)) continue;
            if (poster != null && !d.get("user_id").getAsString().equals(poster)) continue;
            if (d.get("content").getAsString().replaceAll("<[^>]*>", "").contains(keyword)) found.add(d);
        }
        found.sort(Comparator.comparingInt((JsonObject d) -> d.get("is_top").getAsInt())
                .thenComparing(d -> d.get("create_time").getAsString()).reversed());
        int limit = Math.max(1, r.num("limit", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) {
            JsonObject d = found.get(i), o = discuss(d, r);
            o.addProperty("category_name", state.find("forum_categories", "forum_category_id", d.get("forum_category_id").getAsInt()).get("category_name").getAsString());
            o.addProperty("comments", children(d).size());
            o.addProperty("is_praise", o.remove("has_praise").getAsInt());
            o.addProperty("subscribe", subscribes(r.user, d.get("user_id").getAsInt()) ? "1" : "0");
            out.add(o);
        }
        return listOf(out);
    }

    /** URL_FORUM_DETAIL: the post (ForumDetailBean) with its comments, each with its replies as child. */
    private Object detail(Req r) {
        JsonObject post = post(r.need("forum_discuss_id", "帖子不存在"));
        JsonObject out = discuss(post, r);
        out.addProperty("is_subscrib", subscribes(r.user, post.get("user_id").getAsInt()) ? 1 : 0);
        JsonArray comments = new JsonArray();
        for (JsonObject c : children(post)) {
            JsonObject comment = discuss(c, r);
            JsonArray replies = new JsonArray();
            for (JsonObject reply : children(c)) replies.add(discuss(reply, r));
            comment.add("child", replies);
            comments.add(comment);
        }
        out.add("comment", comments);
        return out;
    }

    /** URL_FORUM_LIKES: likes a post or comment, or takes the user's like back. */
    private Object praise(Req r) {
        JsonObject d = post(r.need("forum_discuss_id", "帖子不存在"));
        JsonArray likes = state.list("forum_praises");
        JsonObject mine = null;
        for (JsonObject p : state.items("forum_praises")) {
            if (p.get("forum_discuss_id").getAsInt() == id(d) && p.get("user_id").getAsInt() == id(r.user)) mine = p;
        }
        if (mine != null) likes.remove(mine);
        else {
            JsonObject p = new JsonObject();
            p.addProperty("forum_discuss_id", id(d));
            p.addProperty("user_id", id(r.user));
            likes.add(p);
        }
        JsonObject out = discuss(d, r);
        out.remove("child");
        return out;
    }

    /** URL_FORUM_POST: a post (forum_category_id, content and/or images) or a comment or reply (forum_discuss_parent_id, content). */
    private Object newPost(Req r) {
        String parentId = r.str("forum_discuss_parent_id", null), content = r.str("content", "");
        JsonArray images = JsonParser.parseString(r.str("images", "[]")).getAsJsonArray();
        JsonObject row = new JsonObject();
        if (parentId != null) {
            JsonObject parent = post(parentId);
            if (content.trim().isEmpty()) throw ApiError.fail("请填写要发表的评论!");
            row.add("forum_category_id", parent.get("forum_category_id"));
        } else {
            int category = r.num("forum_category_id", 0);
            if (state.find("forum_categories", "forum_category_id", category) == null) throw ApiError.fail("请选择板块");
            if (content.trim().isEmpty() && images.isEmpty()) throw ApiError.fail("请填写要发表的内容！");
            row.addProperty("forum_category_id", category);
        }
        int next = 1;
        for (JsonObject d : state.items("forum_discuss")) next = Math.max(next, id(d) + 1);
        row.addProperty("forum_discuss_id", next);
        row.addProperty("forum_discuss_parent_id", parentId == null ? 0 : Integer.parseInt(parentId));
        row.addProperty("user_id", id(r.user));
        row.addProperty("content", content);
        row.add("images", images);
        row.addProperty("is_top", 0);
        row.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        state.list("forum_discuss").add(row);
        JsonObject out = new JsonObject();
        out.addProperty("forum_discuss_id", next);
        return out;
    }

    /** URL_FORUM_SUBSCRIBE (POST): follows be_subscribe, or stops following; {subscribe: "1" or "0"} after it. */
    private Object subscribe(Req r) {
        JsonObject poster = state.user(r.num("be_subscribe", 0));
        if (poster == null) throw ApiError.fail("用户不存在");
        if (id(poster) == id(r.user)) throw ApiError.fail("不能关注自己");
        JsonArray rows = state.list("forum_subscribes");
        boolean now = !subscribes(r.user, id(poster));
        if (now) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", id(r.user));
            row.addProperty("be_subscribe", id(poster));
            rows.add(row);
        } else {
            for (JsonObject row : state.items("forum_subscribes")) {
                if (row.get("user_id").getAsInt() == id(r.user) && row.get("be_subscribe").getAsInt() == id(poster)) rows.remove(row);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("subscribe", now ? "1" : "0");
        return out;
    }

    /** URL_FORUM_SUBSCRIBE (GET): {list} of SubscribeBean, the users the user follows with the likes they got. */
    private Object subscriptions(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject row : state.items("forum_subscribes")) {
            if (row.get("user_id").getAsInt() != id(r.user)) continue;
            JsonObject u = state.user(row.get("be_subscribe").getAsInt()), o = new JsonObject();
            o.add("nickname", u.get("nickname"));
            o.add("avatar", u.get("avatar"));
            o.addProperty("be_subscribe", id(u));
            int praise = 0;
            for (JsonObject d : state.items("forum_discuss")) {
                if (d.get("user_id").getAsInt() == id(u)) praise += likes(d);
            }
            o.addProperty("praise", praise);
            out.add(o);
        }
        return listOf(out);
    }

    // ---- shared pieces ----

    /** A row as the beans read it: the poster's names and avatar, its likes, the user's like, full image links. */
    private JsonObject discuss(JsonObject d, Req r) {
        JsonObject o = d.deepCopy();
        JsonObject poster = state.user(d.get("user_id").getAsInt());
        o.addProperty("id", id(d));
        o.add("nickname", poster.get("nickname"));
        o.add("real_name", poster.get("truename"));
        o.add("avatar", poster.get("avatar"));
        o.addProperty("praise", likes(d));
        int mine = 0;
        for (JsonObject p : state.items("forum_praises")) {
            if (p.get("forum_discuss_id").getAsInt() == id(d) && p.get("user_id").getAsInt() == id(r.user)) mine = 1;
        }
        o.addProperty("has_praise", mine);
        JsonArray images = new JsonArray();
        for (JsonElement i : d.getAsJsonArray("images")) images.add(i.getAsString().startsWith("/") ? r.base() + i.getAsString() : i.getAsString());
        o.add("images", images);
        return o;
    }

    private JsonObject post(String id) {
        JsonObject d = state.find("forum_discuss", "forum_discuss_id", id);
        if (d == null) throw ApiError.fail("帖子不存在");
        return d;
    }

    private List<JsonObject> children(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : state.items("forum_discuss")) {
            if (c.get("forum_discuss_parent_id").getAsInt() == id(d)) out.add(c);
        }
        return out;
    }

    private int likes(JsonObject d) {
        int n = 0;
        for (JsonObject p : state.items("forum_praises")) {
            if (p.get("forum_discuss_id").getAsInt() == id(d)) n++;
        }
        return n;
    }

    private boolean subscribes(JsonObject user, int poster) {
        for (JsonObject row : state.items("forum_subscribes")) {
            if (row.get("user_id").getAsInt() == id(user) && row.get("be_subscribe").getAsInt() == poster) return true;
        }
        return false;
    }

    private static int id(JsonObject o) {
        return (o.has("forum_discuss_id") ? o.get("forum_discuss_id") : o.get("id")).getAsInt();
    }

    private static JsonObject listOf(JsonArray items) {
        JsonObject out = new JsonObject();
        out.add("list", items);
        return out;
    }
}
