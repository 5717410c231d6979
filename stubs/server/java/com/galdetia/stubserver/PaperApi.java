package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galdetia.stubserver.StubServer.Access.OPEN;
import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): the paths of the paper jobs (districts, subjects, papers, answers, my papers, wrong and collected questions, analysis). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-paper.json: papers (question_ids in order),
 * questions (a parent lists its children), check_points, user_papers (answers and teacher marks by question_id,
 * images, judge_status 0 unsubmitted, 1 unmarked, 2 marking, 3 marked) and question_collections.
 * A paper's leaf questions are numbered 1.. in order, as the app numbers them; choice answers are scored against the key.
 */
final class PaperApi {
    private static final String[] JUDGE = {"未提交", "未批改", "正在批改", "已出成绩"};
    private final State state;

    PaperApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
        s.route("GET", "/api/v1/public/paper_district", OPEN, r -> Api.listOf(filter(state.items("districts"), d -> "1".equals(str(d, "if_show")))));
        s.route("GET", "/api/v1/public/paper_subject", OPEN, this::subjects);
        // URL_GRADE_LIST belongs to the account area; this is registered only where that area has none
        if (!s.has("GET", "/api/v1/public/edu_grade")) s.route("GET", "/api/v1/public/edu_grade", OPEN, r -> Api.listOf(state.items("grades")));
        s.route("GET", "/api/v1/test/paper_list", USER, this::paperList);
        s.route("GET", "/api/v1/test/do", USER, this::doPaper);
        s.route("POST", "/api/v1/test/submit", USER, this::submit);
        s.route("GET", "/api/v1/test/my", USER, this::myPapers);
        s.route("GET", "/api/v1/test/analysis", USER, this::analysis);
        s.route("POST", "/api/v1/test/collection", USER, this::collect);
        s.route("GET", "/api/v1/test/question_error_lst", USER, this::errorList);
        s.route("GET", "/api/v1/test/collection_lst", USER, this::collectionList);
        s.route("GET", "/api/v1/test/user_analysis", USER, this::userAnalysis);
    }

    /** URL_SUBJECT_LIST: {list} of PaperSubjectBean by serial_no. */
    private Object subjects(Req r) {
        List<JsonObject> list = state.items("subjects");
        list.sort(Comparator.comparingInt(o -> num(o, "serial_no")));
        return Api.listOf(list);
    }

    /** URL_PAPER_LIST: the papers of a district, grade and subject as PaperTypeBean; commnet tells the user's last state on it. */
    private Object paperList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : state.items("papers")) {
            if (!matches(r, p, "paper_district_id") || !matches(r, p, "grade_id") || !matches(r, p, "subject_id")) continue;
            JsonObject o = pick(p, "edu_paper_id", "paper_name", "paper_heading", "is_choose");
            JsonObject last = null;
            for (JsonObject up : myPapersOf(r.user)) if (num(up, "edu_paper_id") == num(p, "edu_paper_id")) last = up;
            o.addProperty("commnet", last == null ? "" : JUDGE[num(last, "judge_status")]);
            out.add(o);
        }
        return Api.listOf(out);
    }

    /** URL_PAPER_DETAIL: starts the paper (or goes on with the user's unsubmitted copy) as QuestBean, without keys. */
    private Object doPaper(Req r) {
        JsonObject paper = paper(r.num("edu_paper_id", -1));
        JsonObject up = null;
        for (JsonObject o : myPapersOf(r.user)) {
            if (num(o, "edu_paper_id") == num(paper, "edu_paper_id") && num(o, "judge_status") == 0) up = o;
        }
        if (up == null) {
            up = new JsonObject();
            int id = 0;
            for (JsonObject o : state.items("user_papers")) id = Math.max(id, num(o, "user_paper_id"));
            up.addProperty("user_paper_id", id + 1);
            up.addProperty("user_id", num(r.user, "id"));
            up.addProperty("edu_paper_id", num(paper, "edu_paper_id"));
            up.addProperty("judge_status", 0);
            up.addProperty("paper_time", now());
            up.add("answers", new JsonObject());
            up.add("marks", new JsonObject());
            up.add("images", new JsonArray());
            up.addProperty("paper_comment", "");
            state.list("user_papers").add(up);
        }
        JsonObject out = new JsonObject();
        out.addProperty("other_answer", "");
        out.addProperty("paper_comment", "");
        out.addProperty("paper_duration", num(paper, "paper_duration"));
        JsonArray data = new JsonArray();
        for (JsonElement id : paper.getAsJsonArray("question_ids")) data.add(questionData(question(id.getAsInt()), paper, up, r.user, false));
        out.add("question_data", data);
        out.addProperty("user_paper_id", num(up, "user_paper_id"));
        out.addProperty("is_choose", num(paper, "is_choose"));
        return out;
    }

    /**
     * URL_SUBMIT_ANSWER: user_paper_id, chs_answer (question number -> choice letters) and other_answer (the uploaded
     * images of the other questions). A choice-only paper is marked at once, any other waits for its teacher.
     */
    private Object submit(Req r) {
        JsonObject up = myPaper(r);
        if (num(up, "judge_status") != 0) throw ApiError.fail("试卷已提交");
        JsonObject paper = paper(num(up, "edu_paper_id"));
        List<JsonObject> leaves = leaves(paper);
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.str("chs_answer", "{}")).getAsJsonObject().entrySet()) {
            int index = Integer.parseInt(e.getKey());
            if (index < 1 || index > leaves.size() || !isChoice(leaves.get(index - 1))) throw ApiError.fail("答案序号错误: " + index);
            answers.add(str(leaves.get(index - 1), "question_id"), e.getValue());
        }
        up.add("answers", answers);
        up.add("images", JsonParser.parseString(r.str("other_answer", "[]")).getAsJsonArray());
        up.addProperty("judge_status", num(paper, "is_choose") == 1 ? 3 : 1);
        up.addProperty("paper_time", now());
        JsonObject out = new JsonObject();
        out.addProperty("user_paper_id", num(up, "user_paper_id"));
        out.addProperty("judge_status", num(up, "judge_status"));
        return out;
    }

    /** URL_MINE_PAPER: the user's papers as PaperResultBean, filtered by subject_id, grade_id, judge_status, by paper_time (sort asc|desc). */
    private Object myPapers(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject up : myPapersOf(r.user)) {
            JsonObject paper = paper(num(up, "edu_paper_id"));
            if (!matches(r, paper, "subject_id") || !matches(r, paper, "grade_id") || !matches(r, up, "judge_status")) continue;
            JsonObject o = pick(paper, "edu_paper_id", "grade_id", "paper_name", "subject_id");
            for (String f : new String[]{"user_paper_id", "judge_status", "paper_time", "paper_comment"}) o.add(f, up.get(f));
            o.addProperty("judge_status_str", JUDGE[num(up, "judge_status")]);
            double total = 0;
            for (JsonObject q : leaves(paper)) total += score(q, up);
            o.addProperty("user_score", fmt(total));
            out.add(o);
        }
        sortByTime(out, "paper_time", r);
        return Api.listOf(out);
    }

    /** URL_PAPER_ANALYSISL: a submitted paper's questions with keys, explanations, the user's answers and scores, and its images. */
    private Object analysis(Req r) {
        JsonObject up = myPaper(r);
        if (num(up, "judge_status") == 0) throw ApiError.fail("试卷还未提交");
        JsonObject paper = paper(num(up, "edu_paper_id"));
        JsonArray list = new JsonArray();
        for (JsonElement id : paper.getAsJsonArray("question_ids")) list.add(questionData(question(id.getAsInt()), paper, up, r.user, true));
        JsonArray images = new JsonArray();
        for (JsonElement i : up.getAsJsonArray("images")) images.add(i.getAsString().startsWith("/") ? r.base() + i.getAsString() : i.getAsString());
        JsonObject out = new JsonObject();
        out.add("images", images);
        out.add("list", list);
        return out;
    }

    /** URL_COLLECTION_QUESTION: collects a question, or drops it when collected; result tells whether it is collected now. */
    private Object collect(Req r) {
        int id = num(question(r.num("question_id", -1)), "question_id");
        JsonArray list = state.list("question_collections");
        JsonObject mine = collection(r.user, id);
        JsonObject out = new JsonObject();
        out.addProperty("result", mine == null);
        if (mine != null) {
            list.remove(mine);
            return out;
        }
        int next = 0;
        for (JsonObject o : state.items("question_collections")) next = Math.max(next, num(o, "id"));
        JsonObject row = new JsonObject();
        row.addProperty("id", next + 1);
        row.addProperty("user_id", num(r.user, "id"));
        row.addProperty("question_id", id);
        row.addProperty("create_time", now());
        list.add(row);
        return out;
    }

    /** URL_ERROR_LIST: the questions of the user's marked papers scored below full marks (latest try), to redo. */
    private Object errorList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject[] e : wrongQuestions(r.user).values()) {
            if (!matches(r, e[1], "subject_id") || !matches(r, e[1], "grade_id")) continue;
            JsonObject o = questionData(e[0], e[1], null, r.user, true);
            o.addProperty("create_time", str(e[2], "paper_time"));
            out.add(o);
        }
        sortByTime(out, "create_time", r);
        return Api.listOf(page(out, r));
    }

    /** URL_COLLECTIONS_LIST: the user's collected questions with keys and explanations. */
    private Object collectionList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : state.items("question_collections")) {
            if (num(c, "user_id") != num(r.user, "id")) continue;
            JsonObject q = question(num(c, "question_id")), paper = paperOf(num(q, "question_id"));
            if (!matches(r, paper, "subject_id") || !matches(r, paper, "grade_id")) continue;
            JsonObject o = questionData(q, paper, null, r.user, true);
            o.add("create_time", c.get("create_time"));
            out.add(o);
        }
        sortByTime(out, "create_time", r);
        return Api.listOf(page(out, r));
    }

    /**
     * URL_USER_ANALYSIS: the report of a marked paper (AnalysisReportBean): its score rate, rates by check point
     * and by question type (sore, 0-100), and the user's counters over all papers.
     */
    private Object userAnalysis(Req r) {
        JsonObject up = myPaper(r);
        if (num(up, "judge_status") != 3) throw ApiError.fail("试卷还未批改，暂无分析报告");
        JsonObject paper = paper(num(up, "edu_paper_id"));
        Map<Integer, double[]> points = new LinkedHashMap<>(), types = new LinkedHashMap<>();
        Map<Integer, String> typeNames = new LinkedHashMap<>();
        double full = 0, got = 0;
        for (JsonObject q : leaves(paper)) {
            double s = score(q, up), f = Double.parseDouble(str(q, "question_score"));
            full += f;
            got += s;
            add(points, num(q, "check_point_id"), f, s);
            add(types, num(q, "question_type_id"), f, s);
            typeNames.put(num(q, "question_type_id"), str(q, "question_type_name"));
        }
        JsonArray checks = new JsonArray();
        List<JsonObject> weak = new ArrayList<>();
        for (Map.Entry<Integer, double[]> e : points.entrySet()) {
            JsonObject o = rate(e.getValue());
            o.addProperty("check_point_id", String.valueOf(e.getKey()));
            o.addProperty("check_point_desc", str(state.find("check_points", "check_point_id", e.getKey()), "check_point_desc"));
            checks.add(o);
            weak.add(o);
        }
        JsonArray typeReport = new JsonArray();
        for (Map.Entry<Integer, double[]> e : types.entrySet()) {
            JsonObject o = rate(e.getValue());
            o.addProperty("question_type_id", e.getKey());
            o.addProperty("question_type_name", typeNames.get(e.getKey()));
            typeReport.add(o);
        }
        weak.sort(Comparator.comparingDouble(o -> Double.parseDouble(str(o, "sore"))));
        StringBuilder text2 = new StringBuilder("薄弱考点：");
        for (int i = 0; i < Math.min(2, weak.size()); i++) text2.append(i == 0 ? "" : "、").append(str(weak.get(i), "check_point_desc"));
        long score = percent(got, full);
        double allFull = 0, allGot = 0;
        int done = 0;
        for (JsonObject o : myPapersOf(r.user)) {
            if (num(o, "judge_status") >= 1) done++;
            if (num(o, "judge_status") != 3) continue;
            for (JsonObject q : leaves(paper(num(o, "edu_paper_id")))) {
                allFull += Double.parseDouble(str(q, "question_score"));
                allGot += score(q, o);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("all_done_paper", done);
        out.addProperty("all_score", String.valueOf(percent(allGot, allFull)));
        out.add("check_report", checks);
        out.addProperty("error_question", wrongQuestions(r.user).size());
        out.add("question_type_report", typeReport);
        out.addProperty("score", String.valueOf(score));
        out.addProperty("text1", score > 75 ? "成绩优秀，继续保持" : score > 50 ? "成绩良好，仍有提升空间" : score > 25 ? "基础一般，需查漏补缺" : "基础薄弱，需系统复习");
        out.addProperty("text2", text2.toString());
        return out;
    }

    // ---- shared pieces ----

    /** A question as QuestionData, with its children, the user's answer, score and collection, keys only when asked. */
    private JsonObject questionData(JsonObject q, JsonObject paper, JsonObject up, JsonObject user, boolean withKeys) {
        JsonObject o = q.deepCopy();
        o.remove("children");
        o.remove("check_point_id");
        if (!withKeys) {
            o.remove("question_answer");
            o.remove("question_explain");
        }
        o.addProperty("subject_id", num(paper, "subject_id"));
        o.addProperty("has_collection", collection(user, num(q, "question_id")) == null ? 0 : 1);
        if (up != null) {
            JsonElement answer = up.getAsJsonObject("answers").get(str(q, "question_id"));
            o.addProperty("user_answer", answer == null ? "" : answer.getAsString());
            if (withKeys) o.addProperty("user_score", fmt(score(q, up)));
        }
        if (q.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement id : q.getAsJsonArray("children")) children.add(questionData(question(id.getAsInt()), paper, up, user, withKeys));
            o.add("question_children", children);
        }
        return o;
    }

    /** The paper's answerable questions in the app's numbering: each question without children, else its children. */
    private List<JsonObject> leaves(JsonObject paper) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : paper.getAsJsonArray("question_ids")) {
            JsonObject q = question(id.getAsInt());
            if (!q.has("children")) out.add(q);
            else for (JsonElement c : q.getAsJsonArray("children")) out.add(question(c.getAsInt()));
        }
        return out;
    }

    private static boolean isChoice(JsonObject q) {
        int t = num(q, "topic");
        return t == 1 || t == 2 || t == 3 || t == 4 || t == 9;
    }

    /** A question's score in a user paper: choices against the key, other questions by the teacher's mark (0 until marked). */
    private static double score(JsonObject q, JsonObject up) {
        double full = Double.parseDouble(str(q, "question_score"));
        String id = str(q, "question_id");
        if (!isChoice(q)) return up.getAsJsonObject("marks").has(id) ? up.getAsJsonObject("marks").get(id).getAsDouble() : 0;
        JsonElement a = up.getAsJsonObject("answers").get(id);
        return choiceScore(num(q, "topic"), str(q, "question_answer"), a == null ? "" : a.getAsString(), full);
    }

    /**
     * Single choice: all or nothing. Seven-of-five: a share for each right option. Multiple, two-of and open choice:
     * full marks for exactly the key, half for some of it with nothing wrong, else none.
     */
    static double choiceScore(int topic, String key, String answer, double full) {
        if (answer.isEmpty()) return 0;
        if (topic == 1) return key.equals(answer) ? full : 0;
        int right = 0;
        for (char c : answer.toCharArray()) {
            if (key.indexOf(c) >= 0) right++;
            else if (topic != 9) return 0;
        }
        if (topic == 9) return full * right / key.length();
        return right == key.length() ? full : full / 2;
    }

    /** The user's marked papers' questions below full marks, by question id: {question, paper, user paper} of the latest try. */
    private Map<Integer, JsonObject[]> wrongQuestions(JsonObject user) {
        Map<Integer, JsonObject[]> out = new LinkedHashMap<>();
        for (JsonObject up : myPapersOf(user)) {
            if (num(up, "judge_status") != 3) continue;
            JsonObject paper = paper(num(up, "edu_paper_id"));
            for (JsonObject q : leaves(paper)) {
                if (score(q, up) < Double.parseDouble(str(q, "question_score"))) out.put(num(q, "question_id"), new JsonObject[]{q, paper, up});
                else out.remove(num(q, "question_id"));
            }
        }
        return out;
    }

    /** The user's papers, oldest first. */
    private List<JsonObject> myPapersOf(JsonObject user) {
        List<JsonObject> list = filter(state.items("user_papers"), up -> num(up, "user_id") == num(user, "id"));
        list.sort(Comparator.comparing(up -> str(up, "paper_time")));
        return list;
    }

    private JsonObject myPaper(Req r) {
        JsonObject up = state.find("user_papers", "user_paper_id", r.num("user_paper_id", -1));
        if (up == null || num(up, "user_id") != num(r.user, "id")) throw ApiError.fail("试卷不存在");
        return up;
    }

    private JsonObject paper(int id) {
        JsonObject p = state.find("papers", "edu_paper_id", id);
        if (p == null) throw ApiError.fail("试卷不存在");
        return p;
    }

    private JsonObject paperOf(int questionId) {
        for (JsonObject p : state.items("papers")) for (JsonObject q : leaves(p)) if (num(q, "question_id") == questionId) return p;
        throw ApiError.fail("试题不属于任何试卷");
    }

    private JsonObject question(int id) {
        JsonObject q = state.find("questions", "question_id", id);
        if (q == null) throw ApiError.fail("试题不存在");
        return q;
    }

    private JsonObject collection(JsonObject user, int questionId) {
        for (JsonObject c : state.items("question_collections")) {
            if (num(c, "user_id") == num(user, "id") && num(c, "question_id") == questionId) return c;
        }
        return null;
    }

    /** A filter the request may send: absent (or empty) passes everything. */
    private static boolean matches(Req r, JsonObject o, String field) {
        String v = r.str(field, null);
        return v == null || r.num(field, -1) == num(o, field);
    }

    private static void sortByTime(List<JsonObject> list, String field, Req r) {
        Comparator<JsonObject> byTime = Comparator.comparing(o -> str(o, field));
        list.sort("asc".equals(r.str("sort", "desc")) ? byTime : byTime.reversed());
    }

    private static void add(Map<Integer, double[]> sums, int key, double full, double got) {
        double[] s = sums.computeIfAbsent(key, k -> new double[2]);
        s[0] += full;
        s[1] += got;
    }

    private static JsonObject rate(double[] s) {
        JsonObject o = new JsonObject();
        o.addProperty("question_score", fmt(s[0]));
        o.addProperty("user_score", fmt(s[1]));
        o.addProperty("sore", String.valueOf(percent(s[1], s[0])));
        return o;
    }

    private static long percent(double got, double full) {
        return full == 0 ? 0 : Math.round(got * 100 / full);
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int num(JsonObject o, String f) {
        return o.get(f).getAsInt();
    }

    private static String str(JsonObject o, String f) {
        return o.get(f).getAsString();
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) o.add(f, from.get(f));
        return o;
    }

    private static List<JsonObject> filter(List<JsonObject> list, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (keep.test(o)) out.add(o);
        return out;
    }

    /** One page (page from 1, limit 10 unless given). */
    private static List<JsonObject> page(List<JsonObject> all, Req r) {
        int limit = Math.max(1, r.num("limit", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }
}
