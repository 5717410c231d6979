package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): the paths of the volunteer report, orders, evaluations and chat history. Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-report.json. Payment is a billing service: this
 * stand-in makes WeChat prepay ids but never marks an order paid, so URL_AMBITION_ORDER_QUERY answers unpaid.
 * Order status: 0 unpaid, 1 paid, 2 finished, -2 cancelled (an unpaid order is cancelled once its expire_at passes).
 */
final class ReportApi {
    static final int ORDER_TTL = 15 * 60; // s an unpaid order waits for payment
    private final State state;

    ReportApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
        s.route("GET", "/api/v1/ambition/province", USER, this::provinces);
        s.route("GET", "/api/v1/ambition/consultant", USER, this::consultants);
        s.route("GET", "/api/v1/ambition/consultant/{id}", USER, r -> consultant(consultantOf(r.pathId)));
        s.route("POST", "/api/v1/ambition/form_before", USER, this::formBefore);
        s.route("POST", "/api/v1/ambition/form", USER, this::submitForm);
        s.route("POST", "/api/v1/ambition/pay_info", USER, this::payInfo);
        s.route("POST", "/api/v1/pay/am_pay", USER, this::prepay);
        s.route("POST", "/api/v1/pay/query", USER, this::payQuery);
        s.route("GET", "/api/v1/gm/gm", USER, r -> state.list("gms").deepCopy());
        s.route("GET", "/api/v1/user/order", USER, this::orders);
        s.route("GET", "/api/v1/user/order/{id}", USER, r -> orderDetail(myOrder(r, "id", r.pathId)));
        s.route("PUT", "/api/v1/user/order/cancel/{id}", USER, this::cancel);
        s.route("DELETE", "/api/v1/user/order/{id}", USER, this::delete);
        s.route("GET", "/api/v1/user/evaluate/{id}", USER, this::evaluations);
        s.route("POST", "/api/v1/user/evaluate", USER, this::evaluate);
        s.route("GET", "/api/v1/gm/chats", USER, r -> history(r, "gm", r.need("gm_id", "客服不存在"), null));
        s.route("GET", "/api/v1/ambition/chats", USER, r -> history(r, "consultant", r.need("consultant_id", "咨询师不存在"), r.need("order_id", "订单不存在")));
    }

    /** URL_AMBITION_PROVINCE: the provinces (with their cities) of the shared city list, as CityBean. */
    private Object provinces(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement c : state.list("cities")) if (c.getAsJsonObject().get("level").getAsInt() == 1) out.add(c.deepCopy());
        return out;
    }

    /** URL_AMBITION_CONSULTANT: city_id (province) and truename (part of the name) filter -> {list} of ConsultantBean. */
    private Object consultants(Req r) {
        String city = r.str("city_id", null), name = r.str("truename", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("consultants")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("status").getAsInt() != 1 || (city != null && !c.get("city_id").getAsString().equals(city))) continue;
            if (c.get("truename").getAsString().contains(name)) list.add(consultant(c));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonObject consultantOf(Object id) {
        JsonObject c = state.find("consultants", "consultant_id", id);
        if (c == null || c.get("status").getAsInt() != 1) throw ApiError.fail("咨询师不存在");
        return c;
    }

    /** A consultant as ConsultantBean: the services offered, each with its price in pivot. */
    private JsonObject consultant(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonArray serve = new JsonArray(), serveJson = new JsonArray();
        for (JsonElement e : o.remove("services").getAsJsonArray()) {
            JsonObject offer = e.getAsJsonObject(), s = state.find("services", "service_id", offer.get("service_id").getAsInt()).deepCopy();
            JsonObject pivot = offer.deepCopy();
            pivot.addProperty("id", c.get("consultant_id").getAsInt() * 100 + offer.get("service_id").getAsInt());
            pivot.add("consultant_id", c.get("consultant_id"));
            s.add("pivot", pivot);
            serve.add(s);
            JsonObject brief = new JsonObject();
            brief.add("id", s.get("service_id"));
            brief.add("name", s.get("service_name"));
            serveJson.add(brief);
        }
        o.add("serve", serve);
        o.add("serve_json", serveJson);
        o.addProperty("serve_num", serve.size());
        return o;
    }

    /** The consultant's offer of a service ({service_id, price, add_time}), or a refusal. */
    private JsonObject offer(JsonObject consultant, String serviceId) {
        for (JsonElement e : consultant.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("service_id").getAsString().equals(serviceId)) return e.getAsJsonObject();
        }
        throw ApiError.fail("服务信息不存在");
    }

    /** URL_AMBITION_CHECK_ORDERSTATU: the user's unpaid order for this consultant and service, {oid_no} (null when none). */
    private Object formBefore(Req r) {
        JsonObject c = consultantOf(r.need("consultant_id", "咨询师信息不能为空"));
        String service = r.need("service_id", "服务信息不能为空");
        offer(c, service);
        JsonObject out = new JsonObject();
        out.add("oid_no", JsonNull.INSTANCE);
        for (JsonObject o : myOrders(r)) {
            if (o.get("status").getAsInt() == 0 && o.get("consultant_id").equals(c.get("consultant_id")) && o.get("service_id").getAsString().equals(service)) out.add("oid_no", o.get("oid_no"));
        }
        return out;
    }

    /** URL_AMBITION_SUBMIT_FORM: checks the form and opens an unpaid order -> {oid_no, order_id}. */
    private Object submitForm(Req r) {
        JsonObject c = consultantOf(r.need("consultant_id", "咨询师信息不能为空"));
        JsonObject offer = offer(c, r.need("service_id", "服务信息不能为空"));
        JsonObject province = state.find("cities", "city_id", r.str("city_id", "-1"));
        if (province == null || province.get("level").getAsInt() != 1) throw ApiError.fail("请选择地区");
        String name = r.str("truename", "").trim(), mobile = r.str("mobile", "").trim(), school = r.str("school_name", "").trim();
        if (name.isEmpty()) throw ApiError.fail("请填写学生姓名");
        if (!mobile.matches("1[3-9]\\d{9}")) throw ApiError.fail("手机号码格式不正确");
        if (school.isEmpty()) throw ApiError.fail("请填写学校名称");
        long now = System.currentTimeMillis() / 1000;
        int id = nextId("orders", "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("oid_no", "AM" + new SimpleDateFormat("yyyyMMddHH").format(new Date(now * 1000)) + String.format("%08d", id));
        o.add("uid", r.user.get("id"));
        o.add("consultant_id", c.get("consultant_id"));
        o.add("service_id", offer.get("service_id"));
        o.add("price", offer.get("price"));
        o.addProperty("status", 0);
        o.addProperty("paid", 0);
        o.addProperty("id_del", 0);
        o.add("city_id", province.get("city_id"));
        o.add("city_name", province.get("name"));
        o.addProperty("real_name", name);
        o.addProperty("mobile", mobile);
        o.addProperty("school_name", school);
        o.addProperty("wechat", r.str("wechat", ""));
        o.addProperty("add_time", time(now));
        o.addProperty("expire_at", now + ORDER_TTL);
        for (String f : new String[]{"pay_type", "pay_price", "pay_time", "prepay_id", "evaluate", "stars"}) o.add(f, JsonNull.INSTANCE);
        state.list("orders").add(o);
        JsonObject out = new JsonObject();
        out.add("oid_no", o.get("oid_no"));
        out.addProperty("order_id", id);
        return out;
    }

    /** An unpaid, unexpired order of the user by oid_no, or the reason it cannot be paid. */
    private JsonObject unpaid(Req r) {
        JsonObject o = myOrder(r, "oid_no", r.need("oid_no", "订单不存在"));
        if (o.get("status").getAsInt() == -2) throw ApiError.fail("订单已关闭");
        if (o.get("status").getAsInt() != 0) throw ApiError.fail("订单已支付");
        return o;
    }

    /** URL_AMBITION_PAY_INFO: {oid_no, order_id, price, exp (s left to pay)}. */
    private Object payInfo(Req r) {
        JsonObject o = unpaid(r), out = new JsonObject();
        out.add("oid_no", o.get("oid_no"));
        out.add("order_id", o.get("id"));
        out.add("price", o.get("price"));
        out.addProperty("exp", o.get("expire_at").getAsLong() - System.currentTimeMillis() / 1000);
        return out;
    }

    /** URL_AMBITION_AM_PAY: type wechat -> {prepay_id} for WeChat pay; the stand-in takes no other way to pay. */
    private Object prepay(Req r) {
        JsonObject o = unpaid(r);
        if (!"wechat".equals(r.str("type", ""))) throw ApiError.fail("暂不支持该支付方式");
        String prepay = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        o.addProperty("prepay_id", prepay);
        o.addProperty("pay_type", "wechat");
        JsonObject out = new JsonObject();
        out.addProperty("prepay_id", prepay);
        return out;
    }

    /** URL_AMBITION_ORDER_QUERY: {oid_no, paid} of a paid order; "not paid" otherwise (this stand-in never marks one paid). */
    private Object payQuery(Req r) {
        JsonObject o = myOrder(r, "oid_no", r.need("oid_no", "订单不存在"));
        if (o.get("paid").getAsInt() != 1) throw ApiError.fail("订单未支付");
        JsonObject out = new JsonObject();
        out.add("oid_no", o.get("oid_no"));
        out.add("paid", o.get("paid"));
        return out;
    }

    /** URL_AMBITION_ORDER_LIST: status, keyword (order number, service or consultant), page, limit -> {list} of OrderBean, newest first. */
    private Object orders(Req r) {
        String status = r.str("status", null), keyword = r.str("keyword", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : myOrders(r)) {
            if (status != null && !o.get("status").getAsString().equals(status)) continue;
            JsonObject row = orderRow(o);
            if ((row.get("oid_no").getAsString() + row.get("service_name").getAsString() + row.get("truename").getAsString()).contains(keyword)) found.add(row);
        }
        found.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        int limit = Math.max(1, r.num("limit", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) list.add(found.get(i));
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private static final String[] STATUS_TXT = {"已取消", "", "待付款", "已付款", "已完成"};

    /** An order as OrderBean: the stored fields, the service's and the consultant's names. */
    private JsonObject orderRow(JsonObject o) {
        JsonObject row = o.deepCopy();
        row.add("service_name", state.find("services", "service_id", o.get("service_id").getAsInt()).get("service_name"));
        row.add("truename", state.find("consultants", "consultant_id", o.get("consultant_id").getAsInt()).get("truename"));
        row.addProperty("status_txt", STATUS_TXT[o.get("status").getAsInt() + 2]);
        row.addProperty("discount_price", "0.00");
        return row;
    }

    /** URL_AMBITION_ORDER_DETAIL: OrderDetailBean, with the consultant, the service and exp (s left to pay). */
    private JsonObject orderDetail(JsonObject o) {
        JsonObject d = orderRow(o), c = consultantOf(o.get("consultant_id").getAsInt());
        d.add("consultant", c.deepCopy());
        d.getAsJsonObject("consultant").remove("services");
        for (JsonElement s : consultant(c).getAsJsonArray("serve")) {
            if (s.getAsJsonObject().get("service_id").equals(o.get("service_id"))) d.add("serve", s);
        }
        d.addProperty("exp", Math.max(0, o.get("expire_at").getAsLong() - System.currentTimeMillis() / 1000));
        d.addProperty("pay_platform", o.get("paid").getAsInt() == 1 ? "微信支付" : "");
        return d;
    }

    /** URL_AMBITION_ORDER_CANCEL: only an unpaid order can be cancelled. */
    private Object cancel(Req r) {
        JsonObject o = myOrder(r, "id", r.pathId);
        if (o.get("status").getAsInt() != 0) throw ApiError.fail("只能取消待付款的订单");
        o.addProperty("status", -2);
        return null;
    }

    /** URL_AMBITION_ORDER_DELETE: only a cancelled order can be deleted (it leaves the user's lists). */
    private Object delete(Req r) {
        JsonObject o = myOrder(r, "id", r.pathId);
        if (o.get("status").getAsInt() != -2) throw ApiError.fail("只能删除已取消的订单");
        o.addProperty("id_del", 1);
        return null;
    }

    /** URL_AMBITION_EVALUATE_List/{0|1}: the user's finished orders not yet evaluated (0) or evaluated (1) -> {list} of CommentBean. */
    private Object evaluations(Req r) {
        boolean done = "1".equals(r.pathId);
        JsonArray list = new JsonArray();
        for (JsonObject o : myOrders(r)) {
            if (o.get("status").getAsInt() != 2 || o.get("stars").isJsonNull() == done) continue;
            JsonObject row = orderRow(o), c = new JsonObject();
            for (String f : new String[]{"id", "truename", "service_name", "pay_price", "add_time", "evaluate", "stars"}) c.add(f, row.get(f));
            list.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    /** URL_AMBITION_EVALUATE_SUBMIT: id (order), stars -2..2, evaluate (text, up to 100) for a finished order, once. */
    private Object evaluate(Req r) {
        JsonObject o = myOrder(r, "id", r.need("id", "订单不存在"));
        if (o.get("status").getAsInt() != 2) throw ApiError.fail("订单完成后才能评价");
        if (!o.get("stars").isJsonNull()) throw ApiError.fail("该订单已评价");
        int stars = r.num("stars", 99);
        if (stars < -2 || stars > 2) throw ApiError.fail("请选择满意程度");
        String text = r.str("evaluate", "").trim();
        if (text.isEmpty() || text.length() > 100) throw ApiError.fail("请填写100字以内的评价内容");
        o.addProperty("stars", stars);
        o.addProperty("evaluate", text);
        o.addProperty("evaluate_time", time(System.currentTimeMillis() / 1000));
        return null;
    }

    /** URL_AMBITION_GM_CHATS / URL_AMBITION_CONSULTANT_CHATS: the limit messages before last_id of the conversation, oldest first. */
    private Object history(Req r, String with, String withId, String orderId) {
        if (orderId != null) myOrder(r, "id", orderId);
        List<JsonObject> page = ChatServer.conversation(state, r.user.get("id").getAsInt(), with, Integer.parseInt(withId),
                orderId == null ? null : Integer.valueOf(orderId), r.num("last_id", Integer.MAX_VALUE), Math.max(1, r.num("limit", 20)));
        JsonArray out = new JsonArray();
        page.forEach(out::add);
        return out;
    }

    // ---- shared pieces ----

    /** The user's orders not deleted, each unpaid one past its expiry cancelled first. */
    private List<JsonObject> myOrders(Req r) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : state.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("uid").equals(r.user.get("id")) || o.get("id_del").getAsInt() != 0) continue;
            if (o.get("status").getAsInt() == 0 && o.get("expire_at").getAsLong() <= now) o.addProperty("status", -2);
            out.add(o);
        }
        return out;
    }

    private JsonObject myOrder(Req r, String field, String value) {
        for (JsonObject o : myOrders(r)) if (o.get(field).getAsString().equals(value)) return o;
        throw ApiError.fail("订单不存在");
    }

    private int nextId(String list, String field) {
        int max = 0;
        for (JsonElement e : state.list(list)) max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        return max + 1;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
