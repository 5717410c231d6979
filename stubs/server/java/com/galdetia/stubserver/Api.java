package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.galdetia.stubserver.StubServer.Access.OPEN;
import static com.galdetia.stubserver.StubServer.Access.UNSIGNED;
import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): one handler method a path of commonlib's HttpUrl, each computing its
 * answer's data from the {@link State} and the request. A new path is one method here and one line in register.
 */
final class Api {
    private final State state;

    Api(State state) {
        this.state = state;
    }

    void register(StubServer s) {
        s.route("GET", "/api/v1/app_version", OPEN, this::appVersion);
        s.route("POST", "/api/v1/login", OPEN, this::login);
        s.route("POST", "/api/v1/refresh_token", UNSIGNED, this::refreshToken);
        s.route("GET", "/api/v1/user/bind", USER, this::boundUsers);
        s.route("GET", "/api/v1/news/category", USER, this::newsCategory);
        s.route("GET", "/api/v1/news/lst", USER, this::newsList);
    }

    /** URL_APP_VERSION: the newest released version (UpdateInfo). */
    private Object appVersion(Req r) {
        JsonObject newest = null;
        for (JsonObject v : state.items("app_versions")) {
            if (v.get("status").getAsInt() == 1 && (newest == null || v.get("version_code").getAsInt() > newest.get("version_code").getAsInt())) newest = v;
        }
        if (newest == null) throw ApiError.fail("暂无版本信息");
        JsonObject out = newest.deepCopy();
        String url = out.get("update_url").getAsString();
        if (url.startsWith("/")) out.addProperty("update_url", r.base() + url);
        return out;
    }

    /** URL_ACCOUNT_LOGIN: mobile + password + type (0 student, 1 parent, 2 teacher) -> session and user. */
    private Object login(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        String password = r.need("password", "密码不能为空");
        JsonObject user = state.find("users", "mobile", mobile);
        if (user == null || !user.get("type").getAsString().equals(r.str("type", ""))) throw ApiError.fail("账号不存在");
        if (!user.get("password").getAsString().equals(password)) throw ApiError.fail("账号或密码错误");
        JsonObject out = state.login(user);
        out.add("user", publicUser(user));
        return out;
    }

    /** URL_LOGIN_REFRESH: sent by TokenInteceptor as a form with refresh_token and no sign. */
    private Object refreshToken(Req r) {
        return state.refresh(r.str("refresh_token", null));
    }

    /** URL_LOGIN_BIND_STU (GET): the accounts bound to the user, as StudentInfoBean. */
    private Object boundUsers(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement id : r.user.getAsJsonArray("binds")) {
            JsonObject u = state.user(id.getAsInt());
            JsonObject o = new JsonObject();
            for (String f : new String[]{"avatar", "id", "mobile", "nickname", "platform", "school_id", "sex", "truename"}) o.add(f, u.get(f));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("bind_user", list);
        return out;
    }

    /** URL_NEWS_CATEGORY: {list} of NewsCategoryBean by sort. */
    private Object newsCategory(Req r) {
        List<JsonObject> cats = state.items("news_categories");
        cats.sort(Comparator.comparingInt(c -> c.get("sort").getAsInt()));
        return listOf(cats);
    }

    /** URL_NEWS_LIST: category_id, title (search), page, limit -> {list} of NewsInfoBean, newest first. */
    private Object newsList(Req r) {
        String category = r.str("category_id", null), title = r.str("title", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : state.items("news")) {
            if (a.get("is_del").getAsInt() != 0 || a.get("status").getAsInt() != 1) continue;
            if (category != null && !a.get("category_id").getAsString().equals(category)) continue;
            if (a.get("title").getAsString().contains(title)) found.add(news(a, r.user));
        }
        found.sort(Comparator.comparing((JsonObject a) -> a.get("add_time").getAsString()).reversed());
        return listOf(page(found, r));
    }

    // ---- shared pieces ----

    /** {list: items}, the answer shape of every list. */
    static JsonObject listOf(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        JsonObject out = new JsonObject();
        out.add("list", a);
        return out;
    }

    /** One page (page from 1, limit 10 unless given). */
    static <T> List<T> page(List<T> all, Req r) {
        int limit = Math.max(1, r.num("limit", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }

    /** The user as the app stores it (UserBean): the seeded fields without password and binds, plus names. */
    JsonObject publicUser(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("binds");
        // UserBean: sex is the index in the profile's list (默认, 男, 女), sex_cn its text; real_name the true name
        o.addProperty("sex", Math.max(0, java.util.List.of("默认", "男", "女").indexOf(user.get("sex").getAsString())));
        o.add("sex_cn", user.get("sex"));
        o.add("real_name", user.get("truename"));
        JsonObject grade = state.find("grades", "grade_id", o.get("grade_id").getAsInt());
        o.addProperty("grade_name", grade == null ? "" : grade.get("grade_name").getAsString());
        return o;
    }

    /** An article as NewsInfoBean, with its category, tags and the user's like and collection. */
    JsonObject news(JsonObject a, JsonObject user) {
        JsonObject o = a.deepCopy();
        int id = a.get("new_id").getAsInt();
        JsonObject cat = state.find("news_categories", "category_id", a.get("category_id").getAsInt());
        o.addProperty("category_title", cat.get("category_title").getAsString());
        o.add("category", cat.deepCopy());
        JsonArray tags = new JsonArray();
        for (JsonElement tagId : o.remove("tag_ids").getAsJsonArray()) {
            JsonObject tag = state.find("news_tags", "tag_id", tagId.getAsInt()).deepCopy();
            JsonObject pivot = new JsonObject();
            pivot.addProperty("id", id * 1000 + tagId.getAsInt());
            pivot.addProperty("new_id", id);
            pivot.addProperty("tag_id", tagId.getAsInt());
            tag.add("pivot", pivot);
            tags.add(tag);
        }
        o.add("tags", tags);
        mark(o, "news_thumbs", "thumbs_num", "thumbs_id", id, user);
        mark(o, "news_cols", "col_num", "col_id", id, user);
        return o;
    }

    /** Counts an article's rows in a list (likes or collections) and gives the user's own row id, or null. */
    private void mark(JsonObject o, String list, String countField, String idField, int newId, JsonObject user) {
        int count = 0;
        Integer mine = null;
        for (JsonObject row : state.items(list)) {
            if (row.get("new_id").getAsInt() != newId) continue;
            count++;
            if (row.get("user_id").getAsInt() == user.get("id").getAsInt()) mine = row.get(idField).getAsInt();
        }
        o.addProperty(countField, count);
        o.addProperty(idField, mine);
    }
}
