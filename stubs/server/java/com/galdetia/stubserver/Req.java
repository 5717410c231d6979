package com.galdetia.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stub backend (see StubServer): one request's parameters (sign apart), its uploaded files, its bearer
 * token and, on USER routes, its user.
 */
public final class Req {
    /** A file part of a multipart body. */
    public static final class Upload {
        public final String name, fileName;
        public final byte[] data;

        Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    public final String method, path, host, sign;
    public final Map<String, String> params;
    public final List<Upload> files = new ArrayList<>();
    public String token;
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

    /** Reads a multipart/form-data body: text parts into params, file parts into files. */
    static void multipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, Math.max(head, 0));
            Matcher name = NAME.matcher(headers), fileName = FILE_NAME.matcher(headers);
            if (head < 0 || !name.find()) continue;
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1); // less the closing CRLF
            if (fileName.find()) files.add(new Upload(name.group(1), fileName.group(1), data));
            else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }
}
