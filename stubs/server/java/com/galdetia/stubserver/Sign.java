package com.galdetia.stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stub backend (see StubServer): recomputes the "sign" that commonlib's SLMd5Utils adds to every
 * request (values plus api_key, "a[b]" keys folded into one JSON value, sorted by key, joined, MD5 in hex)
 * and refuses a request whose sign is missing or differs.
 */
final class Sign {
    static final String API_KEY = "YOUR_API_KEY";

    private Sign() {}

    static void check(Map<String, String> params, String sign) {
        if (sign == null || !sign.equals(compute(params))) throw new ApiError(400, "签名错误");
    }

    static String compute(Map<String, String> params) {
        List<String[]> list = new ArrayList<>();
        params.forEach((k, v) -> list.add(new String[]{k, v}));
        list.add(new String[]{"api_key", API_KEY});
        List<String[]> folded = fold(list);
        folded.sort(Comparator.comparing(p -> p[0]));
        StringBuilder sb = new StringBuilder();
        for (String[] p : folded) sb.append(p[1]);
        return md5(sb.toString());
    }

    /** Folds keys such as a[x], a[y] into a={"x":"..","y":".."}, as SLMd5Utils.exchangeParams does. */
    private static List<String[]> fold(List<String[]> list) {
        List<String> nested = new ArrayList<>();
        for (String[] p : list) {
            if (p[0].contains("[")) {
                String head = p[0].split("\\[")[0];
                if (!nested.contains(head)) nested.add(head);
            }
        }
        if (nested.isEmpty()) return list;
        Map<String, String> json = new LinkedHashMap<>();
        for (String key : nested) json.put(key, "{");
        List<String[]> out = new ArrayList<>();
        for (String[] p : list) {
            boolean skip = false;
            for (String key : nested) {
                if (!p[0].startsWith(key + "[")) continue;
                skip = true;
                String detail = p[0].substring(key.length()).replace("[", "").replace("]", "");
                String j = json.get(key);
                json.put(key, j + (j.endsWith("{") || j.endsWith(",") ? "" : ",") + "\"" + detail + "\":\"" + p[1] + "\"");
            }
            if (!skip) out.add(p);
        }
        json.forEach((k, v) -> out.add(new String[]{k, v + "}"}));
        return out;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
