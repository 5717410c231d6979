package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): the paths of the home and content jobs (news detail, likes, collections, courses, watch history, course orders). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-content.json.
 */
final class ContentApi {
    private final State state;
    private final Api news;

    ContentApi(State state) {
        this.state = state;
        this.news = new Api(state);
    }

    void register(StubServer s) {
        s.route("GET", "/api/v1/news/detail", USER, this::newsDetail);
        s.route("POST", "/api/v1/news/thumbs", USER, r -> toggleNews(r, "news_thumbs", "thumbs_id", "thumbs_num"));
        s.route("POST", "/api/v1/news/col", USER, r -> toggleNews(r, "news_cols", "col_id", "col_num"));
        s.route("GET", "/api/v1/user/col_news", USER, this::collectedNews);
        s.route("GET", "/api/v1/course/category", USER, this::courseCategories);
        s.route("GET", "/api/v1/course/lst", USER, this::courseList);
        s.route("GET", "/api/v1/course/other", USER, this::otherCourses);
        s.route("GET", "/api/v1/course/detail", USER, this::courseDetail);
        s.route("POST", "/api/v1/course/col", USER, this::collectCourse);
        s.route("POST", "/api/v1/course/order", USER, this::orderCourse);
        s.route("GET", "/api/v1/user/col_course", USER, this::collectedCourses);
        s.route("POST", "/api/v1/course/record", USER, this::recordLesson);
        s.route("GET", "/api/v1/course/watch", USER, this::watchHistory);
        s.route("POST", "/api/v1/course/del_watch", USER, this::deleteWatch);
    }

    // ---- news ----

    /** URL_NEWS_DETAIL: new_id -> the article (NewsInfoBean); each read counts a browse. */
    private Object newsDetail(Req r) {
        JsonObject a = liveNews(r.num("new_id", -1));
        a.addProperty("browse_num", a.get("browse_num").getAsInt() + 1);
        return news.news(a, r.user);
    }

    /** URL_THUMBS / URL_COLLECTION: adds the user's row for the article, or removes it when there is one. */
    private Object toggleNews(Req r, String list, String idField, String countField) {
        int newId = liveNews(r.num("new_id", -1)).get("new_id").getAsInt();
        JsonObject mine = null;
        for (JsonObject row : state.items(list)) if (row.get("new_id").getAsInt() == newId && isMine(row, "user_id", r)) mine = row;
        if (mine != null) state.list(list).remove(mine);
        else state.list(list).add(row(list, idField, "new_id", newId, r));
        JsonObject now = news.news(state.find("news", "new_id", newId), r.user);
        JsonObject out = new JsonObject();
        out.add(idField, now.get(idField));
        out.add(countField, now.get(countField));
        return out;
    }

    /** URL_COL_NEWS: the user's collected articles (NewsInfoBean), last collected first. */
    private Object collectedNews(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject row : reversed(state.items("news_cols"))) {
            JsonObject a = state.find("news", "new_id", row.get("new_id").getAsInt());
            if (isMine(row, "user_id", r) && a != null && a.get("is_del").getAsInt() == 0) out.add(news.news(a, r.user));
        }
        return out;
    }

    private JsonObject liveNews(int id) {
        JsonObject a = state.find("news", "new_id", id);
        if (a == null || a.get("is_del").getAsInt() != 0 || a.get("status").getAsInt() != 1) throw ApiError.fail("资讯不存在");
        return a;
    }

    // ---- courses ----

    /** URL_COURSE_CATEGORY: the categories (CourseCategoryBean) by sort, as a bare array. */
    private Object courseCategories(Req r) {
        List<JsonObject> cats = state.items("course_categories");
        cats.sort(Comparator.comparingInt(c -> c.get("sort").getAsInt()));
        JsonArray out = new JsonArray();
        cats.forEach(out::add);
        return out;
    }

    /** URL_COURSE_LIST: course_category, title (search), page, limit -> {list} of CourseBean by sort. */
    private Object courseList(Req r) {
        String title = r.str("title", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : courses(r.num("course_category", 0))) if (c.get("title").getAsString().contains(title)) found.add(course(c, r));
        return Api.listOf(Api.page(found, r));
    }

    /** URL_COURSE_OTHER: course_category -> {list} of the category's courses (CourseBean). */
    private Object otherCourses(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : courses(r.num("course_category", 0))) found.add(course(c, r));
        return Api.listOf(found);
    }

    /** URL_COURSE_DETAIL: id -> CourseDetailBean with its catalog, the user's collection (col) and purchase (is_buy). */
    private Object courseDetail(Req r) {
        JsonObject c = liveCourse(r.num("id", -1));
        JsonObject o = course(c, r);
        int id = c.get("id").getAsInt();
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject l : state.items("course_lessons")) if (l.get("course_id").getAsInt() == id) lessons.add(l);
        lessons.sort(Comparator.comparingInt(l -> l.get("sort").getAsInt()));
        JsonArray catalog = new JsonArray();
        lessons.forEach(catalog::add);
        o.add("catalog", catalog);
        o.addProperty("col", courseCol(id, r) != null);
        o.addProperty("is_buy", paidOrder(id, r) != null);
        return o;
    }

    /** URL_COLLECTION_COURSE: id -> collects the course, or drops the collection; {col_id} (null once dropped). */
    private Object collectCourse(Req r) {
        int id = liveCourse(r.num("id", -1)).get("id").getAsInt();
        JsonObject mine = courseCol(id, r);
        if (mine != null) state.list("course_cols").remove(mine);
        else state.list("course_cols").add(mine = row("course_cols", "col_id", "course_id", id, r));
        JsonObject out = new JsonObject();
        out.add("col_id", courseCol(id, r) == null ? null : mine.get("col_id"));
        return out;
    }

    /**
     * URL_COURSE_ORDER: course_id -> the user's order for the course. A free course is paid at once; a priced one
     * waits unpaid (no payment service here), and its detail keeps is_buy false.
     */
    private Object orderCourse(Req r) {
        JsonObject c = liveCourse(r.num("course_id", -1));
        int id = c.get("id").getAsInt();
        if (paidOrder(id, r) != null) throw ApiError.fail("已购买该课程");
        String price = c.get("discount_price").getAsString();
        JsonObject order = row("course_orders", "order_id", "course_id", id, r);
        order.addProperty("price", price);
        order.addProperty("status", Double.parseDouble(price) == 0 ? 1 : 0);
        order.addProperty("created_time", now());
        state.list("course_orders").add(order);
        return order;
    }

    /** URL_COL_COURSE: the user's collected courses (CourseBean), last collected first, as a bare array. */
    private Object collectedCourses(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject row : reversed(state.items("course_cols"))) {
            JsonObject c = state.find("courses", "id", row.get("course_id").getAsInt());
            if (isMine(row, "user_id", r) && c != null && c.get("is_del").getAsInt() == 0) out.add(course(c, r));
        }
        return out;
    }

    /** URL_STATISTIC_COURSE_RECORD: id of the lesson played -> its course joins (or moves up) the user's watch history. */
    private Object recordLesson(Req r) {
        JsonObject lesson = state.find("course_lessons", "id", r.num("id", -1));
        if (lesson == null) throw ApiError.fail("课节不存在");
        int courseId = lesson.get("course_id").getAsInt();
        JsonObject seen = null;
        for (JsonObject w : state.items("course_watch")) if (w.get("course_id").getAsInt() == courseId && isMine(w, "uid", r)) seen = w;
        if (seen == null) {
            seen = row("course_watch", "id", "course_id", courseId, r);
            seen.add("uid", seen.remove("user_id"));
            seen.addProperty("created_time", now());
            state.list("course_watch").add(seen);
        }
        seen.addProperty("watch_time", now());
        return seen;
    }

    /** URL_COURSE_HISTORY: {list} of the user's HistoryCourseBean, last watched first. */
    private Object watchHistory(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : state.items("course_watch")) {
            JsonObject c = state.find("courses", "id", w.get("course_id").getAsInt());
            if (!isMine(w, "uid", r) || c == null) continue;
            JsonObject o = w.deepCopy();
            o.add("course", course(c, r));
            found.add(o);
        }
        found.sort(Comparator.comparing((JsonObject w) -> w.get("watch_time").getAsString()).reversed());
        return Api.listOf(found);
    }

    /** URL_DELETE_COURSE_HISTORY: id = [history ids] -> removes those rows of the user's history. */
    private Object deleteWatch(Req r) {
        List<Integer> chosen = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.need("id", "请选择要删除的记录")).getAsJsonArray()) chosen.add(e.getAsInt());
        int removed = 0;
        for (JsonObject w : state.items("course_watch")) {
            if (isMine(w, "uid", r) && chosen.contains(w.get("id").getAsInt())) {
                state.list("course_watch").remove(w);
                removed++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", removed);
        return out;
    }

    /** A course as CourseBean (and the base of CourseDetailBean): subject, days left and buyers computed. */
    private JsonObject course(JsonObject c, Req r) {
        JsonObject o = c.deepCopy();
        JsonObject subject = state.find("subjects", "subject_id", c.get("subject_id").getAsInt());
        o.add("subject", subject == null ? null : subject.deepCopy());
        o.addProperty("subject_name", subject == null ? "" : subject.get("subject_name").getAsString());
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(c.get("close_time").getAsString()));
        o.addProperty("exp_day", Math.max(0, days));
        int buyers = c.get("fictitious_buy").getAsInt();
        for (JsonObject order : state.items("course_orders")) {
            if (order.get("course_id").getAsInt() == c.get("id").getAsInt() && order.get("status").getAsInt() == 1) buyers++;
        }
        o.addProperty("allow_buy", buyers);
        return o;
    }

    private List<JsonObject> courses(int category) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : state.items("courses")) {
            if (c.get("course_category").getAsInt() == category && c.get("is_del").getAsInt() == 0 && c.get("status").getAsInt() == 1) out.add(c);
        }
        out.sort(Comparator.comparingInt(c -> c.get("sort").getAsInt()));
        return out;
    }

    private JsonObject liveCourse(int id) {
        JsonObject c = state.find("courses", "id", id);
        if (c == null || c.get("is_del").getAsInt() != 0) throw ApiError.fail("课程不存在");
        return c;
    }

    private JsonObject courseCol(int courseId, Req r) {
        for (JsonObject row : state.items("course_cols")) if (row.get("course_id").getAsInt() == courseId && isMine(row, "user_id", r)) return row;
        return null;
    }

    private JsonObject paidOrder(int courseId, Req r) {
        for (JsonObject o : state.items("course_orders")) {
            if (o.get("course_id").getAsInt() == courseId && isMine(o, "user_id", r) && o.get("status").getAsInt() == 1) return o;
        }
        return null;
    }

    // ---- shared pieces ----

    private static List<JsonObject> reversed(List<JsonObject> rows) {
        java.util.Collections.reverse(rows);
        return rows;
    }

    private static boolean isMine(JsonObject row, String userField, Req r) {
        return row.get(userField).getAsInt() == r.user.get("id").getAsInt();
    }

    /** A new row of the user for a list: the next id, the item it points at and user_id. */
    private JsonObject row(String list, String idField, String refField, int ref, Req r) {
        int next = 1;
        for (JsonObject o : state.items(list)) next = Math.max(next, o.get(idField).getAsInt() + 1);
        JsonObject o = new JsonObject();
        o.addProperty(idField, next);
        o.addProperty(refField, ref);
        o.addProperty("user_id", r.user.get("id").getAsInt());
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
