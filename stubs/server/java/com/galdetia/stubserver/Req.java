package com.galdetia.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** Part of the stub backend (see StubServer): one request's parameters (sign apart) and, on USER routes, its user. */
public final class Req {
    public final String method, path, host, sign;
    public final Map<String, String> params;
    public JsonObject user;
    /** The last path segment of a route registered as "METHOD /path/{id}". */
    public String pathId;

    Req(String method, String path, String host, Map<String, String> params) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.sign = params.remove("sign");
        this.params = params;
    }

    public String str(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public int num(String key, int def) {
        String v = str(key, null);
        try {
            return v == null ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.fail("参数错误: " + key);
        }
    }

    /** A parameter the path cannot do without. */
    public String need(String key, String msg) {
        String v = str(key, null);
        if (v == null) throw ApiError.fail(msg);
        return v;
    }

    /** This server's own address, for the links it hands out. */
    public String base() {
        return "http://" + (host == null ? "127.0.0.1" : host);
    }
}
