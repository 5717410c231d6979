package com.galdetia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stub backend (see StubServer): the chat websocket (Java-WebSocket) that OnlineServiceActivity connects to
 * as ws://host:port/?uid=user_{id} (customer service as gm_{id}, consultants as consultant_{id}). It keeps each
 * conversation (a user with customer service; a user with a consultant about an order) in the state's "chats" list:
 * {@code init} answers the conversation's latest messages, {@code chat} stores a message and passes it on to the other
 * side when that side is connected, never back to the sender. Frames: {status, event, chats}.
 */
final class ChatServer extends WebSocketServer {
    static final int PAGE = 20;
    private final State state;
    private final Map<String, WebSocket> online = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private ChatServer(State state, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.state = state;
        setReuseAddr(true);
    }

    /** Starts on the given port (0 picks a free one) and waits until it listens. */
    static ChatServer start(State state, int port) {
        ChatServer s = new ChatServer(state, port);
        s.start();
        try {
            if (!s.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("chat server did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = handshake.getResourceDescriptor(), uid = null;
        for (String pair : query.substring(query.indexOf('?') + 1).split("&")) if (pair.startsWith("uid=")) uid = pair.substring(4);
        if (uid == null || !uid.matches("(user|gm|consultant)_\\d+")) {
            conn.close(1008, "uid required");
            return;
        }
        conn.setAttachment(uid);
        online.put(uid, conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) online.remove(conn.<String>getAttachment(), conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) ex.printStackTrace(); // the server itself failed
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject answer = new JsonObject();
        String event = "";
        try {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            event = m.get("event").getAsString();
            answer = handle(conn.getAttachment(), event, m);
        } catch (ApiError e) {
            answer.addProperty("status", e.status);
            answer.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("status", 400);
            answer.addProperty("msg", "消息格式错误");
        }
        answer.addProperty("event", event);
        if (answer.has("status")) conn.send(StubServer.GSON.toJson(answer));
    }

    /** The answer to the sender (init) or nothing to send back (chat); a chat goes on to the receiver when it is online. */
    private JsonObject handle(String uid, String event, JsonObject m) {
        String type = uid.substring(0, uid.indexOf('_')), to = m.get("to").getAsString();
        int me = Integer.parseInt(uid.substring(uid.indexOf('_') + 1)), toId = m.get("to_id").getAsInt();
        // the conversation: its user, and customer service or a consultant (with the order)
        boolean fromUser = type.equals("user");
        String with = fromUser ? to : type;
        if (!(with.equals("gm") || with.equals("consultant")) || fromUser == to.equals("user")) throw ApiError.fail("对话对象错误");
        int userId = fromUser ? me : toId, withId = fromUser ? toId : me;
        Integer orderId = with.equals("consultant") ? m.get("order_id").getAsInt() : null;
        JsonObject out = new JsonObject();
        synchronized (state) {
            check(userId, with, withId, orderId);
            if (event.equals("init")) {
                JsonArray chats = new JsonArray();
                conversation(state, userId, with, withId, orderId, Integer.MAX_VALUE, PAGE).forEach(chats::add);
                out.addProperty("status", 200);
                out.add("chats", chats);
                return out;
            }
            if (!event.equals("chat")) throw ApiError.fail("未知事件");
            String content = m.get("message").getAsString().trim();
            if (content.isEmpty()) throw ApiError.fail("消息不能为空");
            String receiver = fromUser ? with + "_" + withId : "user_" + userId;
            WebSocket other = online.get(receiver);
            JsonObject c = new JsonObject();
            int id = 0;
            for (JsonElement e : state.list("chats")) id = Math.max(id, e.getAsJsonObject().get("chats_id").getAsInt());
            c.addProperty("chats_id", id + 1);
            c.addProperty("user_id", userId);
            c.addProperty("gm_id", with.equals("gm") ? withId : null);
            c.addProperty("consultant_id", with.equals("consultant") ? withId : null);
            c.addProperty("order_id", orderId);
            c.addProperty("direction", fromUser ? "to_" + with : "to_user");
            c.addProperty("content", content);
            c.addProperty("state", other != null ? "read" : "unread");
            c.addProperty("create_time", ReportApi.time(System.currentTimeMillis() / 1000));
            state.list("chats").add(c);
            if (other != null) {
                JsonObject pass = new JsonObject();
                pass.addProperty("status", 200);
                pass.addProperty("event", "chat");
                pass.add("chats", c.deepCopy());
                other.send(StubServer.GSON.toJson(pass));
            }
            return out;
        }
    }

    /** The two sides exist; a consultant conversation belongs to a paid order of that user with that consultant. */
    private void check(int userId, String with, int withId, Integer orderId) {
        if (state.user(userId) == null) throw ApiError.fail("用户不存在");
        if (with.equals("gm") && state.find("gms", "gm_id", withId) == null) throw ApiError.fail("客服不存在");
        if (with.equals("consultant")) {
            JsonObject o = state.find("orders", "id", orderId);
            if (o == null || o.get("uid").getAsInt() != userId || o.get("consultant_id").getAsInt() != withId || o.get("paid").getAsInt() != 1) {
                throw ApiError.fail("订单不存在");
            }
        }
    }

    /** Up to limit messages of one conversation with chats_id below lastId, oldest first (call holding the state). */
    static List<JsonObject> conversation(State state, int userId, String with, int withId, Integer orderId, int lastId, int limit) {
        List<JsonObject> all = new ArrayList<>();
        String other = with.equals("gm") ? "gm_id" : "consultant_id";
        for (JsonElement e : state.list("chats")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsInt() != userId || c.get(other).isJsonNull() || c.get(other).getAsInt() != withId) continue;
            if (orderId != null && (c.get("order_id").isJsonNull() || c.get("order_id").getAsInt() != orderId)) continue;
            if (c.get("chats_id").getAsInt() < lastId) all.add(c.deepCopy());
        }
        all.sort((a, b) -> a.get("chats_id").getAsInt() - b.get("chats_id").getAsInt());
        return new ArrayList<>(all.subList(Math.max(0, all.size() - limit), all.size()));
    }
}
