package com.galdetia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server (JDK HttpServer + Gson) that
 * answers the app's paths with {status, msg, data}, checks the SLMd5Utils "sign" and the
 * "Authorization: Bearer" token, and computes every answer from the in-memory {@link State} seeded from
 * stub/seed.json. Handlers live in {@link Api}, one method a path ("/path/{id}" takes the last segment as
 * {@link Req#pathId}). Start in-process with {@code start(0)}, or stand-alone with {@code main [port]} (default 18080,
 * the chat websocket {@link ChatServer} on the next port); the app reaches them through -Ddracarys.api and -Ddracarys.ws.
 */
public final class StubServer {
    /** Who may call a route: OPEN needs a sign, USER a sign and a live token, UNSIGNED neither. */
    public enum Access { OPEN, USER, UNSIGNED }

    /** One path's work: returns the answer's data (a byte[] is sent as it is, a file), or throws {@link ApiError}. */
    public interface Handler { Object handle(Req req); }

    private static final class Route {
        final Access access; final Handler handler;
        Route(Access access, Handler handler) { this.access = access; this.handler = handler; }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Function<String, byte[]>> fileSources = new ArrayList<>();
    private final State state;
    private final HttpServer http;
    private final ChatServer chat;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer(int port) throws IOException {
        state = State.load();
        new Api(state).register(this);
        new AccountApi(state).register(this);
        new ContentApi(state).register(this);
        new PaperApi(state).register(this);
        new ForumApi(state).register(this);
        new ReportApi(state).register(this);
        new TeachApi(state).register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        chat = ChatServer.start(state, port == 0 ? 0 : port + 1);
    }

    /** Starts on the given port (0 picks a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stub server listening on " + s.url() + " (-Ddracarys.api=" + s.url() + " -Ddracarys.ws=" + s.wsUrl() + ")");
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public String wsUrl() { return chat.url(); }

    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            chat.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Serves files on GET (uploads, downloads): the source gives a path's bytes, or null when it has none. */
    public void files(Function<String, byte[]> source) {
        fileSources.add(source);
    }

    /** Registers a handler for "METHOD path". */
    public void route(String method, String path, Access access, Handler handler) {
        routes.put(method + " " + path, new Route(access, handler));
    }

    /** Whether a handler is registered for "METHOD path" (an area may then leave that path to its owner). */
    public boolean has(String method, String path) {
        return routes.containsKey(method + " " + path);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (Function<String, byte[]> source : fileSources) {
            byte[] file = ex.getRequestMethod().equals("GET") ? source.apply(path) : null;
            if (file == null) continue;
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Route route = routes.get(ex.getRequestMethod() + " " + path);
        int slash = path.lastIndexOf('/');
        if (route == null && slash > 0) route = routes.get(ex.getRequestMethod() + " " + path.substring(0, slash) + "/{id}");
        JsonObject answer = new JsonObject();
        int code = 200;
        byte[] file = null;
        try {
            if (route == null) {
                code = 404;
                throw new ApiError(404, "没有这个接口: " + ex.getRequestMethod() + " " + path);
            }
            List<Req.Upload> files = new ArrayList<>();
            Req req = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Host"), readParams(ex, files));
            req.files.addAll(files);
            req.token = bearer(ex);
            if (route.access != Access.UNSIGNED) Sign.check(req.params, req.sign);
            if (!routes.containsKey(ex.getRequestMethod() + " " + path)) req.pathId = path.substring(slash + 1);
            Object data;
            synchronized (state) {
                if (route.access == Access.USER) req.user = state.userOfToken(bearer(ex));
                data = route.handler.handle(req);
            }
            answer.addProperty("status", 200);
            answer.addProperty("msg", "ok");
            if (data instanceof byte[]) file = (byte[]) data;
            else answer.add("data", GSON.toJsonTree(data == null ? new JsonObject() : data));
        } catch (ApiError e) {
            answer.addProperty("status", e.status);
            answer.addProperty("msg", e.getMessage());
            answer.add("data", new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("status", 500);
            answer.addProperty("msg", "服务器错误: " + e);
            answer.add("data", new JsonObject());
        }
        byte[] body = file != null ? file : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    /** The query, then a form, JSON or multipart body, in the order sent (the order SLMd5Utils signed them in). */
    private static Map<String, String> readParams(HttpExchange ex, List<Req.Upload> files) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && !body.isBlank()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                // Maps and lists were signed as Gson JSON, everything else by toString().
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : new Gson().toJson(v));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        } else if (type.startsWith("multipart/form-data")) {
            Req.multipart(raw, type.substring(type.indexOf("boundary=") + 9), params, files);
        }
        return params;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
