package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): the paths of the teacher jobs (marking, weak points, statistics, composing a paper). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-teach.json. A teacher works through the
 * teaching-platform account bound to the app account (users.binds -> edu_teachers), which gives its schools,
 * classes and subjects; its students are those of its classes; weak points are the marked answers' scores per check point.
 */
final class TeachApi {
    private static final List<Integer> DONE = List.of(4, 104, 105, 106), MARKABLE = List.of(1, 101, 102, 103, 107), HELD = List.of(2, 16);
    private final State state;

    TeachApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
        s.route("GET", "/api/v1/grade", USER, this::grades);
        s.route("GET", "/api/v1/paper/subject/teacher", USER, r -> listOf(subjects(teacher(r))));
        s.route("GET", "/api/v1/paper/subject", USER, this::subjectsAndStatuses);
        s.route("GET", "/api/v1/school/list", USER, this::schools);
        s.route("GET", "/api/v1/graduated", USER, r -> keyed(state.items("graduated"), "graduated_id"));
        s.route("GET", "/api/v1/grade_user_type", USER, r -> with(new JsonObject(), "user_types", array(state.items("user_types"))));
        s.route("GET", "/api/v1/correct/list", USER, this::correctList);
        s.route("POST", "/api/v1/correct/unchecked", USER, this::resetStatus);
        s.route("GET", "/api/v1/correct", USER, this::paperToMark);
        s.route("POST", "/api/v1/correct", USER, this::saveMarks);
        s.route("GET", "/api/v1/correct/evaluate", USER, r -> with(new JsonObject(), "paper_comment", paper(r.str("userPaperId", null)).get("paper_comment")));
        s.route("POST", "/api/v1/correct/evaluate", USER, this::setComment);
        s.route("GET", "/api/v1/correct/sheet/list", USER, this::sheets);
        s.route("GET", "/api/v1/correct/sheet", USER, this::sheetQuestion);
        s.route("GET", "/api/v1/correct/my/list", USER, this::myMarked);
        s.route("GET", "/api/v1/correct/my", USER, r -> paperDetails(paper(r.str("user_paper_id", null))));
        s.route("GET", "/api/v1/correct/my/question", USER, this::markedQuestion);
        s.route("GET", "/api/v1/student_report/weak/list", USER, this::weakList);
        s.route("GET", "/api/v1/student_report/weak", USER, this::weakPoint);
        s.route("GET", "/api/v1/student_report/weak/student/list", USER, this::studentList);
        s.route("GET", "/api/v1/student_report/weak/student/info", USER, this::studentWeak);
        s.route("GET", "/api/v1/student_report/statistics", USER, r -> listOf(page(statistics(r), r)));
        s.route("GET", "/api/v1/student_report/export", USER, this::export);
        s.route("GET", "/api/v1/student_report/weak/student/subject", USER, this::studentSubjects);
        s.route("GET", "/api/v1/student_report/weak/student/paper", USER, this::studentPapers);
        s.route("GET", "/api/v1/paper/region", USER, r -> listOf(state.items("districts")));
        s.route("GET", "/api/v1/paper/difficulty", USER, r -> array(state.items("difficulties")));
        s.route("GET", "/api/v1/paper/type", USER, r -> keyed(state.items("paper_types"), "paper_type_id"));
        s.route("GET", "/api/v1/paper/select", USER, this::selectOptions);
        s.route("GET", "/api/v1/paper/second_point", USER, r -> points(p -> str(p, "check_point_pid").equals(r.need("checkpoints", "请选择考点"))));
        s.route("POST", "/api/v1/paper/checkpoint/create", USER, this::composePaper);
    }

    // ---- the teacher, its classes and students ----

    /** The teaching-platform record of the account bound to the user. */
    private JsonObject teacher(Req r) {
        for (JsonElement id : r.user.getAsJsonArray("binds")) {
            JsonObject t = state.find("edu_teachers", "user_id", id.getAsInt());
            if (t != null) return t;
        }
        throw ApiError.fail("请先绑定教师账号");
    }

    private static String eduId(JsonObject teacher) {
        return str(teacher, "user_id");
    }

    private List<JsonObject> classes(JsonObject teacher) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : teacher.getAsJsonArray("class_ids")) out.add(state.find("edu_classes", "edu_class_id", id.getAsInt()));
        return out;
    }

    /** The students of the teacher's classes, in class order. */
    private List<JsonObject> students(JsonObject teacher) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : classes(teacher)) {
            for (JsonObject s : state.items("edu_students")) if (str(s, "edu_class_id").equals(str(c, "edu_class_id"))) out.add(s);
        }
        return out;
    }

    private JsonObject student(JsonObject teacher, String userId) {
        for (JsonObject s : students(teacher)) if (str(s, "user_id").equals(userId)) return s;
        throw ApiError.fail("学员不存在");
    }

    /** A student as TeachStuInfo (and StatisticSubjectDetailStuInfo). */
    private JsonObject studentInfo(JsonObject s) {
        JsonObject u = state.user(s.get("user_id").getAsInt()), c = state.find("edu_classes", "edu_class_id", s.get("edu_class_id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("id", str(s, "user_id"));
        for (String f : new String[]{"truename", "nickname", "sex", "school_name"}) o.add(f, u.get(f));
        o.add("verifiedMobile", u.get("mobile"));
        for (String f : new String[]{"student_no", "user_type_id", "paper_district_id", "wenli", "user_points", "end_time", "edu_class_id"}) o.add(f, s.get(f));
        o.add("edu_school_id", c.get("school_id"));
        o.add("school_id", c.get("school_id"));
        o.add("edu_grade_id", c.get("grade_id"));
        o.addProperty("grade_name", name("grades", "grade_id", str(c, "grade_id"), "grade_name"));
        o.addProperty("graduate_year", state.find("graduated", "graduated_id", str(c, "graduated_id")).get("year").getAsInt());
        o.addProperty("paper_district_name", name("districts", "paper_district_id", str(s, "paper_district_id"), "paper_district_name"));
        o.addProperty("user_type_name", name("user_types", "user_type_id", str(s, "user_type_id"), "user_type_name"));
        return o;
    }

    private JsonObject classOf(JsonObject student) {
        return state.find("edu_classes", "edu_class_id", student.get("edu_class_id").getAsInt());
    }

    private List<JsonObject> subjects(JsonObject teacher) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : teacher.getAsJsonArray("subject_ids")) out.add(state.find("subjects", "subject_id", id.getAsInt()));
        return out;
    }

    /** URL_TEACH_GRADE: the grades of the teacher's classes. */
    private Object grades(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : classes(teacher(r))) {
            JsonObject g = state.find("grades", "grade_id", c.get("grade_id").getAsInt());
            if (!out.contains(g)) out.add(g);
        }
        return listOf(out);
    }

    /** URL_PAPER_SUBJECT: every subject and the paper statuses to filter by. */
    private Object subjectsAndStatuses(Req r) {
        JsonObject out = with(new JsonObject(), "subject", array(state.items("subjects")));
        return with(out, "paperStatus", array(state.items("paper_statuses")));
    }

    /** URL_PAPER_SCHOOL_LIST: {list: {name: school}} of the teacher's schools. */
    private Object schools(Req r) {
        JsonObject list = new JsonObject();
        for (JsonElement id : teacher(r).getAsJsonArray("school_ids")) {
            JsonObject school = state.find("edu_schools", "school_id", id.getAsString());
            list.add(str(school, "school_name"), school);
        }
        return with(new JsonObject(), "list", list);
    }

    // ---- papers and marking ----

    private JsonObject paper(String id) {
        JsonObject p = id == null ? null : state.find("teach_user_papers", "user_paper_id", id);
        if (p == null) throw ApiError.fail("试卷不存在");
        return p;
    }

    private List<JsonObject> details(JsonObject paper) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : state.items("user_paper_details")) if (str(d, "user_paper_id").equals(str(paper, "user_paper_id"))) out.add(d);
        return out;
    }

    private JsonObject question(JsonObject detail) {
        return state.find("edu_questions", "question_id", str(detail, "question_id"));
    }

    private static boolean marked(JsonObject d) {
        return !d.get("user_score").isJsonNull();
    }

    private static boolean ignored(JsonObject d) {
        return "1".equals(str(d, "is_ignored"));
    }

    /** A paper as a row of the marking, my-marked and statistics lists. */
    private JsonObject paperRow(JsonObject p) {
        JsonObject u = state.user(p.get("user_id").getAsInt()), s = state.find("edu_students", "user_id", p.get("user_id").getAsInt()), c = classOf(s);
        JsonObject o = new JsonObject();
        for (String f : new String[]{"user_paper_id", "user_id", "subject_id", "template_id", "paper_time", "judge_status", "assist_id", "judge_end_time", "paper_comment"}) o.add(f, p.get(f));
        for (String f : new String[]{"truename", "nickname", "mobile"}) o.add(f, u.get(f));
        o.add("edu_user_name", u.get("truename"));
        o.add("edu_user_mobile", u.get("mobile"));
        o.add("edu_class_id", c.get("edu_class_id"));
        o.add("edu_grade_id", c.get("grade_id"));
        o.add("edu_school_id", c.get("school_id"));
        o.addProperty("edu_school_name", name("edu_schools", "school_id", str(c, "school_id"), "school_name"));
        o.add("user_type_id", s.get("user_type_id"));
        o.addProperty("subject_name", name("subjects", "subject_id", str(p, "subject_id"), "subject_name"));
        JsonObject template = p.get("template_id").isJsonNull() ? null : state.find("paper_templates", "template_id", str(p, "template_id"));
        JsonObject sheet = p.get("test_paper_id").isJsonNull() ? null : state.find("answer_sheets", "test_paper_id", str(p, "test_paper_id"));
        o.addProperty("template_name", template != null ? str(template, "template_name") : sheet != null ? str(sheet, "test_name") : kindName(str(p, "kind")));
        o.addProperty("template_abstract", template == null ? "" : str(template, "template_abstract"));
        o.addProperty("other_answer", StubServer.GSON.toJson(p.get("other_answer")));
        double[] total = totals(p);
        o.addProperty("paper_score", fmt(total[0]));
        o.addProperty("user_score", DONE.contains(p.get("judge_status").getAsInt()) ? fmt(total[1]) : "-1");
        return o;
    }

    private static String kindName(String kind) {
        switch (kind) {
            case "checkpoint": return "考点组卷";
            case "lecture": return "讲义练习";
            case "free": return "自由练习";
            default: return "教师布置";
        }
    }

    /** {paper score, the student's score}: ignored questions count in neither. */
    private double[] totals(JsonObject paper) {
        double full = 0, got = 0;
        for (JsonObject d : details(paper)) {
            if (ignored(d)) continue;
            full += num(question(d), "question_score");
            if (marked(d)) got += num(d, "user_score");
        }
        return new double[]{full, got};
    }

    /** A question of a paper as TeachCorrectPaperDetailBean. */
    private JsonObject detailBean(JsonObject d) {
        JsonObject o = question(d).deepCopy();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) o.add(e.getKey(), e.getValue());
        o.add("question_category_id", question(d).get("question_category_id"));
        return o;
    }

    /** {list: the paper's questions, images}: URL_CORRECT (GET) and URL_CORRECT_MY. */
    private JsonObject paperDetails(JsonObject paper) {
        JsonArray list = new JsonArray();
        for (JsonObject d : details(paper)) list.add(detailBean(d));
        JsonObject out = with(new JsonObject(), "list", list);
        return with(out, "images", paper.get("other_answer"));
    }

    /** URL_CORRECT_LIST: the subject's papers of the teacher's students, with who is asking and whether an admin. */
    private Object correctList(Req r) {
        JsonObject t = teacher(r);
        String subject = r.need("subject_id", "科目不存在!"), keyword = r.str("user_id", ""), me = eduId(t);
        boolean onlyMarkable = "on".equals(r.str("ShowOnlyCanBeChecked", ""));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : papersOf(students(t))) {
            if (!str(p, "subject_id").equals(subject)) continue;
            JsonObject row = paperRow(p);
            if (!keyword.isEmpty() && !str(row, "truename").contains(keyword) && !str(row, "user_id").equals(keyword)
                    && !str(student(t, str(p, "user_id")), "student_no").equals(keyword)) continue;
            int status = p.get("judge_status").getAsInt();
            boolean markable = MARKABLE.contains(status) && p.getAsJsonArray("other_answer").size() > 0 || HELD.contains(status) && me.equals(str(p, "assist_id"));
            if (!onlyMarkable || markable) rows.add(row);
        }
        JsonObject out = listOf(page(rows, r));
        out.addProperty("edu_user_id", me);
        out.addProperty("isEduAdmin", t.get("is_admin").getAsInt() == 1);
        return out;
    }

    private List<JsonObject> papersOf(List<JsonObject> students) {
        List<String> ids = new ArrayList<>();
        for (JsonObject s : students) ids.add(str(s, "user_id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : state.items("teach_user_papers")) if (ids.contains(str(p, "user_id"))) out.add(p);
        return out;
    }

    /** URL_PAPERS_EDIT_PAPER_STATUS: an admin hands a paper held by a marker back to "not marked". */
    private Object resetStatus(Req r) {
        if (teacher(r).get("is_admin").getAsInt() != 1) throw ApiError.fail("没有权限修改试卷状态");
        JsonObject p = paper(r.str("user_paper_id", null));
        if (!HELD.contains(p.get("judge_status").getAsInt())) throw ApiError.fail("试卷不在批改中");
        p.addProperty("judge_status", 1);
        p.add("assist_id", null);
        return null;
    }

    /** URL_CORRECT (GET): the paper to mark; an unmarked paper is now held by this marker. */
    private Object paperToMark(Req r) {
        String me = eduId(teacher(r));
        JsonObject p = paper(r.str("user_paper_id", null));
        int status = p.get("judge_status").getAsInt();
        if (HELD.contains(status) && !me.equals(str(p, "assist_id"))) throw ApiError.fail("试卷正在被其他老师批改");
        if (status == 0) throw ApiError.fail("试卷未提交");
        if (MARKABLE.contains(status)) {
            p.addProperty("judge_status", 16);
            p.addProperty("assist_id", me);
        }
        return paperDetails(p);
    }

    /**
     * URL_CORRECT (POST): submit "" (mark again), "single", "ignore" or "done" with correct_detail [{user_paper_detail_id,
     * user_score, comment_to_user, is_ignored}]; a score lies between 0 and the question's score. "done", or the last
     * question marked, finishes the paper: status 4, its marker, end time and total.
     */
    private Object saveMarks(Req r) {
        String me = eduId(teacher(r)), submit = r.str("submit", "");
        JsonObject p = paper(r.str("user_paper_id", null));
        if (HELD.contains(p.get("judge_status").getAsInt()) && !me.equals(str(p, "assist_id"))) throw ApiError.fail("试卷正在被其他老师批改");
        for (JsonElement e : com.google.gson.JsonParser.parseString(r.str("correct_detail", "[]")).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), d = state.find("user_paper_details", "user_paper_detail_id", str(in, "user_paper_detail_id"));
            if (d == null || !str(d, "user_paper_id").equals(str(p, "user_paper_id"))) throw ApiError.fail("题目不存在");
            double score = num(in, "user_score"), max = num(question(d), "question_score");
            if (score < 0 || score > max) throw ApiError.fail("得分应在0到" + fmt(max) + "分之间");
            d.addProperty("user_score", fmt(score));
            d.addProperty("comment_to_user", str(in, "comment_to_user"));
            d.addProperty("is_ignored", "ignore".equals(submit) ? "1" : "".equals(submit) ? "0" : String.valueOf(in.get("is_ignored").getAsInt()));
            d.addProperty("check_time", now());
            d.addProperty("check_id", me);
        }
        boolean all = details(p).stream().allMatch(d -> marked(d) || ignored(d));
        if ("done".equals(submit) || all) {
            p.addProperty("judge_status", 4);
            p.addProperty("assist_id", me);
            p.addProperty("judge_end_time", now());
        } else if (!HELD.contains(p.get("judge_status").getAsInt())) {
            p.addProperty("judge_status", 102);
        }
        return null;
    }

    private Object setComment(Req r) {
        JsonObject p = paper(r.str("user_paper_id", null));
        p.addProperty("paper_comment", r.need("paper_comment", "请输入评语"));
        return null;
    }

    // ---- answer sheets: one question at a time ----

    private List<JsonObject> sheetQuestions(JsonObject teacher, String testPaperId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : papersOf(students(teacher))) {
            if (!testPaperId.equals(str(p, "test_paper_id")) || p.get("judge_status").getAsInt() == 0) continue;
            for (JsonObject d : details(p)) if (!marked(d) && !ignored(d) && "0".equals(str(d, "auto_judge"))) out.add(d);
        }
        return out;
    }

    /** URL_CORRECT_SHEET_LIST: the subject's answer sheets with how many questions wait for marking. */
    private Object sheets(Req r) {
        JsonObject t = teacher(r);
        String subject = r.need("subject_id", "科目不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sheet : state.items("answer_sheets")) {
            if (!str(sheet, "subject_id").equals(subject) || !t.getAsJsonArray("school_ids").contains(sheet.get("school_id"))) continue;
            JsonObject o = sheet.deepCopy();
            o.addProperty("question_num", String.valueOf(sheetQuestions(t, str(sheet, "test_paper_id")).size()));
            long students = papersOf(students(t)).stream().filter(p -> str(sheet, "test_paper_id").equals(str(p, "test_paper_id"))).count();
            o.addProperty("think_count", String.valueOf(students));
            rows.add(o);
        }
        return listOf(page(rows, r));
    }

    /** URL_CORRECT_SHEET: the sheet's next question waiting for marking, with that student's answer images. */
    private Object sheetQuestion(Req r) {
        List<JsonObject> waiting = sheetQuestions(teacher(r), r.need("test_paper_id", "考试ID不能为空"));
        if (waiting.isEmpty()) throw ApiError.fail("该答题卡已全部批改");
        JsonObject d = waiting.get(0);
        JsonObject out = with(new JsonObject(), "list", detailBean(d));
        out.addProperty("image_data", StubServer.GSON.toJson(paper(str(d, "user_paper_id")).get("other_answer")));
        return out;
    }

    /** URL_CORRECT_MY_LIST: the papers this marker finished, newest first, between timeBegin and timeEnd. */
    private Object myMarked(Req r) {
        String me = eduId(teacher(r));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : state.items("teach_user_papers")) {
            if (!me.equals(str(p, "assist_id")) || !DONE.contains(p.get("judge_status").getAsInt())) continue;
            if (within(str(p, "judge_end_time"), r.str("timeBegin", ""), r.str("timeEnd", ""))) rows.add(paperRow(p));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "judge_end_time")).reversed());
        return listOf(page(rows, r));
    }

    /** URL_CORRECT_MY_QUESTION: one marked question with its paper's images. */
    private Object markedQuestion(Req r) {
        JsonObject d = state.find("user_paper_details", "user_paper_detail_id", r.need("user_paper_detail_id", "试卷ID不存在!"));
        if (d == null) throw ApiError.fail("试卷ID不存在!");
        JsonObject o = detailBean(d);
        o.add("images", paper(str(d, "user_paper_id")).get("other_answer"));
        return with(new JsonObject(), "list", o);
    }

    // ---- weak points: scores of marked answers per check point ----

    /** The marked answers of the given students' submitted papers of a subject in the time range. */
    private List<JsonObject> answers(List<JsonObject> students, String subject, String begin, String end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : papersOf(students)) {
            if (p.get("judge_status").getAsInt() == 0 || !str(p, "subject_id").equals(subject) || !within(str(p, "paper_time"), begin, end)) continue;
            for (JsonObject d : details(p)) if (marked(d) && !ignored(d)) out.add(d);
        }
        return out;
    }

    /** The class's students chosen by school, grade and (optionally) graduation year. */
    private List<JsonObject> classStudents(Req r) {
        String school = r.need("edu_school_id", "请选择学校"), grade = r.need("grade_id", "请选择年级"), graduated = r.str("graduated_id", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : students(teacher(r))) {
            JsonObject c = classOf(s);
            if (str(c, "school_id").equals(school) && str(c, "grade_id").equals(grade) && (graduated.isEmpty() || str(c, "graduated_id").equals(graduated))) out.add(s);
        }
        return out;
    }

    /** Sums answers by a key: {key: [count, question score, user score]} plus the distinct students per key. */
    private Map<String, double[]> sums(List<JsonObject> answers, java.util.function.Function<JsonObject, String> key, Map<String, List<String>> who) {
        Map<String, double[]> out = new LinkedHashMap<>();
        for (JsonObject d : answers) {
            String k = key.apply(d);
            double[] s = out.computeIfAbsent(k, x -> new double[3]);
            s[0]++;
            s[1] += num(question(d), "question_score");
            s[2] += num(d, "user_score");
            String student = str(paper(str(d, "user_paper_id")), "user_id");
            List<String> students = who.computeIfAbsent(k, x -> new ArrayList<>());
            if (!students.contains(student)) students.add(student);
        }
        return out;
    }

    private static int rate(double[] s) {
        return s[1] == 0 ? 0 : (int) Math.round(s[2] * 100 / s[1]);
    }

    /** URL_STUDENT_REPORT_WEAK_LIST: the class's check points, weakest (lowest score rate) first. */
    private Object weakList(Req r) {
        String subject = r.need("subject_id", "请选择科目");
        Map<String, List<String>> who = new LinkedHashMap<>();
        Map<String, double[]> sums = sums(answers(classStudents(r), subject, r.str("begin_time", ""), r.str("end_time", "")), d -> str(question(d), "check_point_id"), who);
        List<JsonObject> rows = new ArrayList<>();
        sums.forEach((id, s) -> {
            JsonObject cp = state.find("teach_check_points", "check_point_id", id), o = new JsonObject();
            o.addProperty("knowledge_id", id);
            o.add("knowledge_desc", cp.get("check_point_desc"));
            o.addProperty("count", (int) s[0]);
            o.addProperty("think_count", who.get(id).size());
            o.addProperty("question_score", fmt(s[1]));
            o.addProperty("user_score", fmt(s[2]));
            o.addProperty("score", rate(s) + "%");
            rows.add(o);
        });
        rows.sort(Comparator.comparingInt(o -> Integer.parseInt(str(o, "score").replace("%", ""))));
        return listOf(rows);
    }

    /** URL_STUDENT_REPORT_WEAK: one check point and each student's answers on it. */
    private Object weakPoint(Req r) {
        String subject = r.need("subject_id", "请选择科目"), id = r.need("knowledge_id", "考点不存在");
        JsonObject cp = state.find("teach_check_points", "check_point_id", id);
        if (cp == null) throw ApiError.fail("考点不存在");
        List<JsonObject> answers = answers(classStudents(r), subject, r.str("begin_time", ""), r.str("end_time", ""));
        answers.removeIf(d -> !str(question(d), "check_point_id").equals(id));
        Map<String, List<String>> who = new LinkedHashMap<>();
        JsonArray list = new JsonArray();
        sums(answers, d -> str(paper(str(d, "user_paper_id")), "user_id"), who).forEach((user, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", user);
            o.add("truename", state.user(Integer.parseInt(user)).get("truename"));
            o.addProperty("count", (int) s[0]);
            o.addProperty("think_count", 1);
            o.addProperty("question_score", fmt(s[1]));
            o.addProperty("user_score", fmt(s[2]));
            o.addProperty("score", rate(s) + "%");
            list.add(o);
        });
        JsonObject knowledge = cp.deepCopy();
        knowledge.addProperty("subject_name", name("subjects", "subject_id", subject, "subject_name"));
        JsonObject out = with(new JsonObject(), "knowledge_data", knowledge);
        return with(out, "user_data", with(new JsonObject(), "list", list));
    }

    /** URL_STUDENT_LIST: the teacher's students. */
    private Object studentList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : students(teacher(r))) out.add(studentInfo(s));
        return listOf(out);
    }

    /** URL_WEAK_INFO: one student's check points in a subject, weakest first, as {list: {data: {user_weak}}}. */
    private Object studentWeak(Req r) {
        JsonObject s = student(teacher(r), r.need("student_id", "请选择要查询的学员!"));
        String subject = r.need("subject_id", "请选择要查询的科目!");
        List<JsonObject> answers = answers(List.of(s), subject, "", "");
        Map<String, String> last = new LinkedHashMap<>();
        for (JsonObject d : answers) last.merge(str(question(d), "check_point_id"), str(paper(str(d, "user_paper_id")), "paper_time"), (a, b) -> a.compareTo(b) > 0 ? a : b);
        List<JsonObject> rows = new ArrayList<>();
        sums(answers, d -> str(question(d), "check_point_id"), new LinkedHashMap<>()).forEach((id, sum) -> {
            JsonObject o = new JsonObject();
            o.addProperty("check_point_id", id);
            o.add("check_point_desc", state.find("teach_check_points", "check_point_id", id).get("check_point_desc"));
            o.addProperty("check_point_star", Math.max(1, 5 - rate(sum) / 20));
            o.addProperty("last_do_time", last.get(id));
            o.addProperty("question_score", (int) sum[1]);
            o.addProperty("user_score", (int) Math.round(sum[2]));
            o.addProperty("question_times", (int) sum[0]);
            o.addProperty("score_rate", rate(sum));
            o.addProperty("subject_id", subject);
            o.addProperty("subject_name", name("subjects", "subject_id", subject, "subject_name"));
            o.add("user_id", s.get("user_id"));
            rows.add(o);
        });
        rows.sort(Comparator.comparingInt(o -> o.get("score_rate").getAsInt()));
        JsonObject data = with(new JsonObject(), "user_weak", array(rows));
        return with(new JsonObject(), "list", with(new JsonObject(), "data", data));
    }

    // ---- usage statistics ----

    /** Counts of a student's papers (optionally of one subject) in the time range, as StatisticStuInfoBean / StatisticSubjectDetailBean. */
    private JsonObject usage(JsonObject s, String subject, String begin, String end) {
        int all = 0, checked = 0, template = 0, edu = 0, free = 0, lecture = 0, checkpoint = 0, images = 0;
        double full = 0, got = 0;
        for (JsonObject p : papersOf(List.of(s))) {
            if (p.get("judge_status").getAsInt() == 0 || subject != null && !str(p, "subject_id").equals(subject) || !within(str(p, "paper_time"), begin, end)) continue;
            all++;
            String kind = str(p, "kind");
            template += kind.equals("template") ? 1 : 0;
            edu += kind.equals("edu") ? 1 : 0;
            free += kind.equals("free") ? 1 : 0;
            lecture += kind.equals("lecture") ? 1 : 0;
            checkpoint += kind.equals("checkpoint") ? 1 : 0;
            images += p.getAsJsonArray("other_answer").size() > 0 ? 1 : 0;
            if (DONE.contains(p.get("judge_status").getAsInt())) {
                checked++;
                double[] t = totals(p);
                full += t[0];
                got += t[1];
            }
        }
        JsonObject o = new JsonObject();
        int[] counts = {all, checked, template, edu, free, lecture, checkpoint, images};
        String[] names = {"count_all", "count_checked", "count_template", "count_edu", "count_free", "count_lecture", "count_checkpoint", "count_submitted_with_image"};
        for (int i = 0; i < names.length; i++) o.addProperty(names[i], String.valueOf(counts[i]));
        o.addProperty("totalPaperScore", fmt(full));
        o.addProperty("totalUserScore", fmt(got));
        o.addProperty("userScoreRate", rate(new double[]{0, full, got}) + "%");
        o.addProperty("ave", checked == 0 ? "0" : fmt(Math.round(got * 10 / checked) / 10.0));
        o.addProperty("ave_rate", o.get("userScoreRate").getAsString());
        o.addProperty("zhengjuan_count", String.valueOf(template));
        o.addProperty("knowledge_count", String.valueOf(checkpoint));
        o.addProperty("chapter_count", String.valueOf(lecture));
        return o;
    }

    /** URL_STUDENT_REPORT_STATISTICS rows: the teacher's students filtered by name or mobile, user type, year and grade. */
    private List<JsonObject> statistics(Req r) {
        String key = r.str("name_or_mobile", ""), type = r.str("user_type", ""), graduated = r.str("graduated_id", ""), grade = r.str("grade_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : students(teacher(r))) {
            JsonObject info = studentInfo(s), c = classOf(s);
            if (!key.isEmpty() && !str(info, "truename").contains(key) && !str(info, "nickname").contains(key) && !str(info, "verifiedMobile").contains(key)) continue;
            if (!type.isEmpty() && !type.equals(str(s, "user_type_id")) || !graduated.isEmpty() && !graduated.equals(str(c, "graduated_id")) || !grade.isEmpty() && !grade.equals(str(c, "grade_id"))) continue;
            JsonObject o = usage(s, null, r.str("timeBegin", ""), r.str("timeEnd", ""));
            for (String f : new String[]{"id", "nickname", "school_name", "grade_name", "verifiedMobile", "edu_class_id", "user_type_id"}) o.add(f, info.get(f));
            o.addProperty("graduate_year", str(info, "graduate_year"));
            o.addProperty("grade_id", str(c, "grade_id"));
            o.addProperty("correct_type", str(s, "user_type_id"));
            o.addProperty("correct_str", str(info, "user_type_name"));
            o.addProperty("teacher_count", String.valueOf(state.items("edu_teachers").stream().filter(t -> t.getAsJsonArray("class_ids").contains(c.get("edu_class_id"))).count()));
            o.addProperty("think_count", o.get("count_checked").getAsString());
            rows.add(o);
        }
        return rows;
    }

    /** URL_STUDENT_REPORT_EXPORT: the usage statistics in the time range as an .xlsx workbook (raw bytes, not JSON). */
    private Object export(Req r) {
        String[] heads = {"学员", "学校", "届", "年级", "手机号", "提交试卷", "整卷", "已批改", "总分", "得分", "得分率"};
        String[] fields = {"nickname", "school_name", "graduate_year", "grade_name", "verifiedMobile", "count_all", "zhengjuan_count", "count_checked", "totalPaperScore", "totalUserScore", "userScoreRate"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Workbook book = new Workbook(out, "dracarys-stub", "1.0");
            Worksheet sheet = book.newWorksheet("使用情况统计");
            for (int c = 0; c < heads.length; c++) sheet.value(0, c, heads[c]);
            List<JsonObject> rows = statistics(r);
            for (int i = 0; i < rows.size(); i++) {
                for (int c = 0; c < fields.length; c++) sheet.value(i + 1, c, str(rows.get(i), fields[c]));
            }
            book.finish();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** URL_STUDENT_REPORT_WEAK_STUDENT_SUBJECT: a student and their usage per subject. */
    private Object studentSubjects(Req r) {
        JsonObject s = student(teacher(r), r.need("user_id", "用户ID不能为空!"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject subject : state.items("subjects")) {
            JsonObject o = usage(s, str(subject, "subject_id"), "", "");
            if (o.get("count_all").getAsString().equals("0")) continue;
            o.add("subject_id", subject.get("subject_id"));
            o.add("subject_name", subject.get("subject_name"));
            rows.add(o);
        }
        return with(listOf(rows), "user_info", studentInfo(s));
    }

    /** URL_STUDENT_REPORT_WEAK_STUDENT_PAPER: a student's papers, newest first, by subject and status. */
    private Object studentPapers(Req r) {
        JsonObject s = student(teacher(r), r.need("user_id", "用户ID不能为空!"));
        String subject = r.str("subject_id", ""), status = r.str("paper_status", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : papersOf(List.of(s))) {
            if ((subject.isEmpty() || subject.equals(str(p, "subject_id"))) && (status.isEmpty() || status.equals(str(p, "judge_status")))) rows.add(paperRow(p));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "paper_time")).reversed());
        return with(listOf(page(rows, r)), "user_info", studentInfo(s));
    }

    // ---- composing a paper ----

    private JsonArray points(Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonObject p : state.items("teach_check_points")) {
            if (!which.test(p)) continue;
            JsonObject o = new JsonObject();
            o.add("id", p.get("check_point_id"));
            o.add("text", p.get("check_point_desc"));
            out.add(o);
        }
        return out;
    }

    /** URL_PAPER_SELECT: a district's sources (paper templates), question types and categories, and first-level check points. */
    private Object selectOptions(Req r) {
        String district = r.need("district_id", "试卷地区ID不能为空！");
        JsonArray sources = new JsonArray();
        for (JsonObject t : state.items("paper_templates")) if (str(t, "paper_district_id").equals(district)) sources.add(t);
        JsonObject options = with(new JsonObject(), "types", array(state.items("question_types")));
        with(options, "categories", array(state.items("question_categories")));
        with(options, "resultCheckpoints", points(p -> p.get("level").getAsInt() == 1 && List.of(str(p, "paper_district").split(",")).contains(district)));
        return with(with(new JsonObject(), "sourceList", sources), "pointLIst", options);
    }

    /**
     * URL_PAPER_CHECKPOINT_CREATE: composes a paper of the bank's questions that match the form (subject and check
     * point required; the second-level point, type, category, difficulty, source and year range narrow it).
     */
    private Object composePaper(Req r) {
        String subject = r.need("subject_id", "请选择科目"), point = r.need("checkpoints", "请选择考点"), second = r.str("second_point", "");
        Map<String, String> exact = new LinkedHashMap<>();
        exact.put("question_type_id", r.str("question_type_id", ""));
        exact.put("question_category_id", r.str("question_category_id", ""));
        exact.put("question_difficulty", r.str("difficulty", ""));
        exact.put("source_id", r.str("template_id", ""));
        JsonArray chosen = new JsonArray();
        for (JsonObject q : state.items("edu_questions")) {
            JsonObject cp = state.find("teach_check_points", "check_point_id", str(q, "check_point_id"));
            boolean inPoint = second.isEmpty() ? point.equals(str(cp, "check_point_id")) || point.equals(str(cp, "check_point_pid")) : second.equals(str(cp, "check_point_id"));
            boolean matches = str(q, "subject_id").equals(subject) && inPoint && exact.entrySet().stream().allMatch(e -> e.getValue().isEmpty() || e.getValue().equals(str(q, e.getKey())))
                    && str(q, "question_year").compareTo(r.str("start_year", "0000")) >= 0 && str(q, "question_year").compareTo(r.str("end_year", "9999")) <= 0;
            if (matches) chosen.add(q.get("question_id"));
        }
        if (chosen.size() == 0) throw ApiError.fail("没有符合条件的试题");
        JsonObject paper = new JsonObject();
        paper.addProperty("paper_id", state.list("composed_papers").size() + 1);
        paper.addProperty("teacher_id", eduId(teacher(r)));
        r.params.forEach(paper::addProperty);
        paper.add("question_ids", chosen);
        paper.addProperty("add_time", now());
        state.list("composed_papers").add(paper);
        return with(new JsonObject(), "paper_id", paper.get("paper_id"));
    }

    // ---- shared pieces ----

    private String name(String list, String field, String value, String nameField) {
        JsonObject o = state.find(list, field, value);
        return o == null ? "" : str(o, nameField);
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String field) {
        String s = str(o, field);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ApiError.fail("参数错误: " + field);
        }
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time lies in [begin, end]; either bound may be empty or a bare date (a whole day). */
    private static boolean within(String time, String begin, String end) {
        if (!begin.isEmpty() && time.compareTo(begin.length() == 10 ? begin + " 00:00:00" : begin) < 0) return false;
        return end.isEmpty() || time.compareTo(end.length() == 10 ? end + " 23:59:59" : end) <= 0;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static JsonObject listOf(List<JsonObject> items) {
        return with(new JsonObject(), "list", array(items));
    }

    /** {key: item} in list order, for the answers the app walks key by key. */
    private static JsonObject keyed(List<JsonObject> items, String key) {
        JsonObject out = new JsonObject();
        for (JsonObject o : items) out.add(str(o, key), o);
        return out;
    }

    /** One page (page from 1, limit 10 unless given). */
    private static <T> List<T> page(List<T> all, Req r) {
        int limit = Math.max(1, r.num("limit", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }
}
