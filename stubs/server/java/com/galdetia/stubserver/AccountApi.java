package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.galdetia.stubserver.StubServer.Access.OPEN;
import static com.galdetia.stubserver.StubServer.Access.USER;

/**
 * Part of the stub backend (see StubServer): the paths of the account jobs (SMS codes, register, WeChat login and
 * binding, bindings, cities and grades, profile, uploads, settings, security, crash log) and the files it serves
 * (uploads under /uploads/, update packages under /download/). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-account.json. The SMS gateway is an outside
 * service: a code is stored in the list sms_codes, printed on the console and checked where it is sent back.
 */
final class AccountApi {
    private static final long SMS_TTL = 5 * 60_000L;
    /** Login types by index (0 student, 1 parent, 2 teacher), as the app's "app" parameter names them. */
    private static final List<String> ROLES = List.of("student", "parent", "teacher");
    private final State state;
    private final Api api;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Random random = new Random();

    AccountApi(State state) {
        this.state = state;
        this.api = new Api(state);
    }

    void register(StubServer s) {
        s.route("POST", "/api/v1/verify", OPEN, this::sendCode);
        s.route("POST", "/api/v1/mobile", OPEN, this::loginByCode);
        s.route("POST", "/api/v1/register", OPEN, this::register);
        s.route("POST", "/api/v1/wx_login", OPEN, this::wxLogin);
        s.route("POST", "/api/v1/wx_bind", OPEN, this::wxBind);
        s.route("POST", "/api/v1/user/bind", USER, this::bind);
        s.route("GET", "/api/v1/public/city", OPEN, r -> state.list("cities"));
        s.route("GET", "/api/v1/public/edu_grade", OPEN, this::grades);
        s.route("GET", "/api/v1/user/info", USER, this::info);
        s.route("POST", "/api/v1/user/edit", USER, this::edit);
        s.route("POST", "/api/v1/user/avatar", USER, this::upload);
        s.route("POST", "/api/v1/test/upload", USER, this::upload);
        s.route("POST", "/api/v1/public/upload_log", OPEN, this::upload);
        s.route("POST", "/api/v1/logout", USER, this::logout);
        s.route("POST", "/api/v1/user/bind_mobile", USER, this::bindMobile);
        s.route("POST", "/api/v1/user/reset_pwd", USER, this::resetPwd);
        s.route("POST", "/api/v1/user/bind_wx", USER, this::bindWx);
        s.route("DELETE", "/api/v1/user", USER, this::deleteUser);
        s.files(this::file);
    }

    /** URL_SEND_CODE: mobile + type (login, register, bind, reset); the code is "sent" by printing it. */
    private Object sendCode(Req r) {
        String mobile = r.need("mobile", "手机号不能为空"), type = r.str("type", "");
        if (!mobile.matches("1\\d{10}")) throw ApiError.fail("手机号格式不正确");
        boolean known = state.find("users", "mobile", mobile) != null;
        if (!List.of("login", "register", "bind", "reset").contains(type)) throw ApiError.fail("验证码类型错误");
        if (type.equals("register") && known) throw ApiError.fail("该手机号已注册");
        if ((type.equals("login") || type.equals("reset")) && !known) throw ApiError.fail("该手机号未注册");
        state.list("sms_codes").remove(smsCode(mobile, type));
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        code.addProperty("type", type);
        code.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        code.addProperty("expires", System.currentTimeMillis() + SMS_TTL);
        state.list("sms_codes").add(code);
        System.out.println("[stub SMS] " + mobile + " " + type + " code: " + code.get("code").getAsString());
        return null;
    }

    /** URL_MOBILE_LOGIN: mobile + SMS code + type -> session and user, as the password login answers. */
    private Object loginByCode(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        JsonObject user = state.find("users", "mobile", mobile);
        if (user == null || !user.get("type").getAsString().equals(r.str("type", ""))) throw ApiError.fail("账号不存在");
        checkCode(mobile, "login", r.str("code", ""));
        return session(user);
    }

    /** URL_REGIST: mobile, code, password, confirm_pwd, app (role) -> a new account, logged in. */
    private Object register(Req r) {
        int type = ROLES.indexOf(r.str("app", ""));
        if (type < 0) throw ApiError.fail("请选择身份");
        String mobile = r.need("mobile", "手机号不能为空"), password = r.need("password", "密码不能为空");
        if (!password.equals(r.str("confirm_pwd", ""))) throw ApiError.fail("两次密码输入不一致");
        if (state.find("users", "mobile", mobile) != null) throw ApiError.fail("该手机号已注册");
        checkCode(mobile, "register", r.str("code", ""));
        JsonObject user = newUser(type, mobile, "用户" + mobile.substring(7));
        user.addProperty("password", password);
        return session(user);
    }

    /** URL_WX_LOGIN: the WeChat profile + type -> {is_bind} and, for an account bound to it, its session and user. */
    private Object wxLogin(Req r) {
        JsonObject profile = wxProfile(r);
        JsonObject user = state.find("users", "wx_unionid", profile.get("unionid").getAsString());
        if (user != null && !user.get("type").getAsString().equals(r.str("type", ""))) throw ApiError.fail("该微信已绑定其他身份的账号");
        JsonObject out = user == null ? new JsonObject() : session(user);
        out.addProperty("is_bind", user != null);
        return out;
    }

    /** URL_WX_LOGIN_BIND: unionid + mobile + SMS code + app -> the phone's account (made when new) bound to WeChat. */
    private Object wxBind(Req r) {
        JsonObject profile = state.find("wx_profiles", "unionid", r.need("unionid", "微信唯一标识不能为空"));
        int type = ROLES.indexOf(r.str("app", ""));
        String mobile = r.need("mobile", "手机号不能为空");
        if (profile == null) throw ApiError.fail("请先进行微信授权");
        if (type < 0) throw ApiError.fail("请选择身份");
        if (state.find("users", "wx_unionid", profile.get("unionid").getAsString()) != null) throw ApiError.fail("该微信已绑定账号");
        JsonObject user = state.find("users", "mobile", mobile);
        if (user != null && user.get("type").getAsInt() != type) throw ApiError.fail("该手机号已注册为其他身份");
        if (user != null && user.has("wx_unionid")) throw ApiError.fail("该手机号已绑定其他微信");
        checkCode(mobile, "bind", r.str("code", ""));
        if (user == null) {
            user = newUser(type, mobile, profile.get("nickname").getAsString());
            user.add("avatar", profile.get("headimgurl"));
        }
        linkWx(user, profile);
        return session(user);
    }

    /** URL_LOGIN_BIND_STU (POST): a parent binds a student of the chosen app (platform 0-2), a teacher (platform 3) a teacher's account. */
    private Object bind(Req r) {
        String mobile = r.need("mobile", "请填写手机号"), password = r.need("password", "请填写密码");
        int platform = r.num("platform", -1);
        if (platform < 0 || platform > 3) throw ApiError.fail("请选择绑定平台");
        JsonObject target = state.find("users", "mobile", mobile);
        if (target == null || target.get("platform").getAsInt() != platform || target.get("type").getAsInt() != (platform == 3 ? 2 : 0)) {
            throw ApiError.fail("账号不存在");
        }
        if (!target.get("password").getAsString().equals(password)) throw ApiError.fail("账号或密码错误");
        JsonArray binds = r.user.getAsJsonArray("binds");
        if (binds.contains(target.get("id"))) throw ApiError.fail("该账号已绑定");
        binds.add(target.get("id"));
        return null;
    }

    /** URL_GRADE_LIST: {list} of {grade_id, grade_name}. */
    private Object grades(Req r) {
        JsonObject out = new JsonObject();
        out.add("list", state.list("grades"));
        return out;
    }

    /** URL_GET_USER_INFO: the user, with the city's merger name and the bound WeChat's name (null when none). */
    private Object info(Req r) {
        JsonObject out = api.publicUser(r.user);
        out.remove("wx_unionid");
        out.add("wechat_name", r.user.has("wechat_name") ? r.user.get("wechat_name") : JsonNull.INSTANCE);
        JsonObject city = null;
        for (JsonElement province : state.list("cities")) {
            for (JsonElement c : province.getAsJsonObject().getAsJsonArray("child")) {
                if (c.getAsJsonObject().get("city_id").getAsInt() == r.user.get("city_id").getAsInt()) city = c.getAsJsonObject();
            }
        }
        out.add("city_merger", city == null ? JsonNull.INSTANCE : city.get("merger_name"));
        return out;
    }

    /** URL_EDIT_USER_INFO: the fields sent (real_name, nickname, sex, city, school, grade, avatar) replace the user's. */
    private Object edit(Req r) {
        JsonObject u = r.user;
        if (r.params.containsKey("grade_id") && state.find("grades", "grade_id", r.num("grade_id", 0)) == null) throw ApiError.fail("年级不存在");
        if (r.params.containsKey("real_name")) u.addProperty("truename", r.str("real_name", ""));
        if (r.params.containsKey("sex_cn")) u.addProperty("sex", r.str("sex_cn", "默认"));
        for (String f : new String[]{"nickname", "school_name", "city_cn", "avatar"}) {
            if (r.params.containsKey(f)) u.addProperty(f, r.str(f, ""));
        }
        for (String f : new String[]{"grade_id", "city_id"}) {
            if (r.params.containsKey(f)) u.addProperty(f, r.num(f, 0));
        }
        return api.publicUser(u);
    }

    /** URL_UPLOAD, URL_UPLOAD_HEADER, URL_UPLOAD_LOG: stores each file part, served back at its filePath. */
    private Object upload(Req r) {
        if (r.files.isEmpty()) throw ApiError.fail("请选择要上传的文件");
        JsonArray urls = new JsonArray();
        for (Req.Upload f : r.files) {
            String path = "/uploads/" + (state.list("uploads").size() + 1) + "/" + f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(path, f.data);
            JsonObject row = new JsonObject();
            row.addProperty("kind", r.path.substring(r.path.lastIndexOf('/') + 1));
            row.addProperty("user_id", r.user == null ? 0 : r.user.get("id").getAsInt());
            row.addProperty("name", f.fileName);
            row.addProperty("url", r.base() + path);
            state.list("uploads").add(row);
            urls.add(r.base() + path);
        }
        JsonObject out = new JsonObject();
        out.add("filePath", urls.get(0));
        out.add("list", urls);
        return out;
    }

    /** URL_LOGIN_OUT: ends this session. */
    private Object logout(Req r) {
        state.logout(r.token);
        return null;
    }

    /** URL_BIND_MOBILE: mobile + code (type bind) -> the user's phone. */
    private Object bindMobile(Req r) {
        String mobile = r.need("mobile", "手机号不能为空");
        JsonObject owner = state.find("users", "mobile", mobile);
        if (owner != null && owner != r.user) throw ApiError.fail("该手机号已被其他账号绑定");
        checkCode(mobile, "bind", r.str("code", ""));
        r.user.addProperty("mobile", mobile);
        return null;
    }

    /** URL_RESET_PWD: the user's own mobile + code (type reset) + password twice -> the new password. */
    private Object resetPwd(Req r) {
        String mobile = r.need("mobile", "手机号不能为空"), password = r.need("password", "密码不能为空");
        if (!mobile.equals(r.user.get("mobile").getAsString())) throw ApiError.fail("手机号与当前账号不符");
        if (!password.equals(r.str("confirm_pwd", ""))) throw ApiError.fail("两次密码输入不一致");
        checkCode(mobile, "reset", r.str("code", ""));
        r.user.addProperty("password", password);
        return null;
    }

    /** URL_BIND_WX: the WeChat profile -> bound to the user. */
    private Object bindWx(Req r) {
        JsonObject profile = wxProfile(r), owner = state.find("users", "wx_unionid", profile.get("unionid").getAsString());
        if (owner != null) throw ApiError.fail(owner == r.user ? "已绑定该微信" : "该微信已绑定其他账号");
        linkWx(r.user, profile);
        return null;
    }

    /** URL_DELETE_USER: removes the account and its bindings; its sessions then hear 410000. */
    private Object deleteUser(Req r) {
        state.list("users").remove(r.user);
        for (JsonElement u : state.list("users")) u.getAsJsonObject().getAsJsonArray("binds").remove(r.user.get("id"));
        return null;
    }

    // ---- shared pieces ----

    private JsonObject session(JsonObject user) {
        JsonObject out = state.login(user);
        out.add("user", api.publicUser(user));
        return out;
    }

    private JsonObject smsCode(String mobile, String type) {
        for (JsonElement e : state.list("sms_codes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("mobile").getAsString().equals(mobile) && c.get("type").getAsString().equals(type)) return c;
        }
        return null;
    }

    /** Accepts (and uses up) the code last sent to the mobile for this type; refuses a wrong or expired one. */
    private void checkCode(String mobile, String type, String code) {
        JsonObject sent = smsCode(mobile, type);
        if (sent == null || !sent.get("code").getAsString().equals(code)) throw ApiError.fail("验证码错误");
        if (sent.get("expires").getAsLong() < System.currentTimeMillis()) throw ApiError.fail("验证码已过期");
        state.list("sms_codes").remove(sent);
    }

    private JsonObject newUser(int type, String mobile, String nickname) {
        int id = 0;
        for (JsonElement e : state.list("users")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonObject u = new JsonObject();
        u.addProperty("id", id + 1);
        u.addProperty("type", type);
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("nickname", nickname);
        u.add("truename", JsonNull.INSTANCE);
        u.addProperty("sex", "默认");
        u.addProperty("avatar", "");
        u.addProperty("platform", 1);
        u.addProperty("school_id", 0);
        u.addProperty("school_name", "");
        u.addProperty("grade_id", 0);
        u.addProperty("city_id", 0);
        u.addProperty("city_cn", "");
        u.add("binds", new JsonArray());
        state.list("users").add(u);
        return u;
    }

    /** The WeChat profile a request carries, kept (by unionid) for a later wx_bind. */
    private JsonObject wxProfile(Req r) {
        JsonObject profile = new JsonObject();
        for (String f : new String[]{"unionid", "openid", "nickname", "headimgurl", "sex", "country", "province", "city"}) {
            profile.addProperty(f, r.str(f, ""));
        }
        if (profile.get("unionid").getAsString().isEmpty()) throw ApiError.fail("微信授权失败");
        state.list("wx_profiles").remove(state.find("wx_profiles", "unionid", profile.get("unionid").getAsString()));
        state.list("wx_profiles").add(profile);
        return profile;
    }

    private static void linkWx(JsonObject user, JsonObject profile) {
        user.add("wx_unionid", profile.get("unionid"));
        user.add("wechat_name", profile.get("nickname"));
    }

    /** An uploaded file, or the update package that an app version's update_url names. */
    private byte[] file(String path) {
        if (!path.startsWith("/download/")) return files.get(path);
        JsonObject version;
        synchronized (state) {
            version = state.find("app_versions", "update_url", path);
        }
        if (version == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((version.get("version_name").getAsString() + " (" + version.get("version_code").getAsInt() + ")\n"
                    + version.get("upgrade_info").getAsString()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
