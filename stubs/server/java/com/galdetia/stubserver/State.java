package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stub backend (see StubServer): its whole state, held in memory. The lists come from the plain data
 * file stub/seed.json (one JSON array a list) and change as requests change them; the sessions (access and
 * refresh tokens with their expiry) are made by logins and refreshes.
 */
public final class State {
    private static final class Session {
        final int userId;
        final String token, refreshToken;
        long tokenExp, refreshExp; // ms

        Session(int userId, long tokenExp, long refreshExp) {
            this.userId = userId;
            this.token = newToken();
            this.refreshToken = newToken();
            this.tokenExp = tokenExp;
            this.refreshExp = refreshExp;
        }
    }

    private final JsonObject db;
    private final Map<String, Session> byToken = new HashMap<>(), byRefresh = new HashMap<>();

    private State(JsonObject db) {
        this.db = db;
    }

    static State load() {
        JsonObject db = read("/stub/seed.json");
        if (db == null) throw new IllegalStateException("stub/seed.json is not on the class path");
        // each area of the app may seed its own lists in stub/seed-<area>.json
        for (String area : new String[]{"account", "content", "paper", "forum", "report", "teach"}) {
            JsonObject more = read("/stub/seed-" + area + ".json");
            if (more == null) continue;
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                if (db.has(e.getKey()) && db.get(e.getKey()).isJsonArray()) db.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                else db.add(e.getKey(), e.getValue());
            }
        }
        return new State(db);
    }

    private static JsonObject read(String resource) {
        try (InputStream in = State.class.getResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The named list (created empty when the seed has none). */
    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The named list's items as objects. */
    public List<JsonObject> items(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first item of a list whose field equals value, or null. */
    public JsonObject find(String list, String field, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public JsonObject user(int id) {
        return find("users", "id", id);
    }

    private int setting(String name) {
        return db.getAsJsonObject("settings").get(name).getAsInt();
    }

    /** Opens a session for the user: {token, refresh_token, exp (s), timer (token lifetime, s)}. */
    public JsonObject login(JsonObject user) {
        long now = System.currentTimeMillis();
        Session s = new Session(user.get("id").getAsInt(), now + setting("token_ttl") * 1000L, now + setting("refresh_ttl") * 1000L);
        byToken.put(s.token, s);
        byRefresh.put(s.refreshToken, s);
        JsonObject out = new JsonObject();
        out.addProperty("token", s.token);
        out.addProperty("refresh_token", s.refreshToken);
        out.addProperty("exp", s.tokenExp / 1000);
        out.addProperty("timer", setting("token_ttl"));
        return out;
    }

    /** Replaces the session of a live refresh token with a new one; 410002 (log in again) otherwise. */
    public JsonObject refresh(String refreshToken) {
        Session s = refreshToken == null ? null : byRefresh.remove(refreshToken);
        if (s == null || s.refreshExp < System.currentTimeMillis()) throw new ApiError(410002, "登录已失效,请重新登录");
        s.tokenExp = 0; // a late request with the old token hears 410001 and retries with the new one
        return login(user(s.userId));
    }

    /** The user of a live access token: 410000 without a known token, 410001 once it has expired. */
    public JsonObject userOfToken(String token) {
        Session s = token == null ? null : byToken.get(token);
        if (s == null || user(s.userId) == null) throw new ApiError(410000, "请先登录");
        if (s.tokenExp < System.currentTimeMillis()) throw new ApiError(410001, "token已过期");
        return user(s.userId);
    }

    /** Ends the session of an access token (log out): later requests with it hear 410000. */
    public synchronized void logout(String token) {
        Session s = token == null ? null : byToken.remove(token);
        if (s != null) byRefresh.remove(s.refreshToken);
    }

    /** Lets every access token run out now (their refresh tokens stay valid). */
    public synchronized void expireTokens() {
        byToken.values().forEach(s -> s.tokenExp = System.currentTimeMillis() - 1);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
