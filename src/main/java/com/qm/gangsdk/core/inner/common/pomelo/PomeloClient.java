/*
 * Speaks pomelo over a binary WebSocket. Each request is wrapped as a PomeloMessage inside a
 * PomeloPacket, and each incoming frame is split into packets and dispatched by packet type.
 * Sending waits for the handshake: onOpen sends the client handshake, then onHandshake sends the
 * ack, flushes what request() queued while not ready and starts the heartbeat timer. The shared
 * lock orders request() against that flush, and onClose clears the ready flag and stops the
 * heartbeat. Responses find their callback by request id, and pushes go to the listener registered
 * for the route.
 */
package com.qm.gangsdk.core.inner.common.pomelo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qm.gangsdk.core.outer.common.utils.logger.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 描述：pomelo 客户端。连上后先握手，收到服务器握手回复后发送握手确认并按其间隔发心跳；
 * 握手完成前发出的请求先排队。响应按请求 id 回调，推送按路由交给监听者，都在 socket 线程回调。
 */
public class PomeloClient extends WebSocketClient {
    /**
     * Client handshake body sent on open. The server's reply decides whether the connection
     * becomes ready.
     */
    private static final String HANDSHAKE = "{\"sys\":{\"type\":\"java\",\"version\":\"1.0\"},\"user\":{}}";

    /**
     * 响应或推送的消息体（JSON 文本）
     */
    public interface Listener {
        void onData(String body);
    }

    private final Object lock = new Object();
    /**
     * Response callbacks keyed by request id. Each entry is removed when its response arrives, so
     * a callback runs at most once.
     */
    private final Map<Integer, Listener> callbacks = new ConcurrentHashMap<>();
    /**
     * One listener per route. Registering the same route again replaces the earlier listener.
     */
    private final Map<String, Listener> pushListeners = new ConcurrentHashMap<>();
    /**
     * Encoded request packets waiting for the handshake, guarded by lock.
     */
    private final List<byte[]> pending = new ArrayList<>();
    private boolean ready;
    /**
     * Last id handed out. Because of the pre-increment, the first request gets id 1.
     */
    private int requestId;
    private ScheduledExecutorService heartbeat;

    public PomeloClient(URI uri) {
        super(uri);
    }

    public void on(String route, Listener listener) {
        pushListeners.put(route, listener);
    }

    public void request(String route, String body, Listener callback) {
        synchronized (lock) {
            int id = ++requestId;
            // A null callback still uses up an id, and its response is then dropped in onData.
            if (callback != null) {
                callbacks.put(id, callback);
            }
            byte[] data = new PomeloPacket(PomeloPacket.TYPE_DATA,
                    new PomeloMessage(PomeloMessage.TYPE_REQUEST, id, route, body).encode()).encode();
            // The ready check and the send or queue happen under the lock that onHandshake holds
            // while flushing. A request made during the flush therefore cannot overtake the queued
            // ones.
            if (ready) {
                send(data);
            } else {
                pending.add(data);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        send(new PomeloPacket(PomeloPacket.TYPE_HANDSHAKE, HANDSHAKE.getBytes(StandardCharsets.UTF_8)).encode());
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        for (PomeloPacket packet : PomeloPacket.decode(data)) {
            if (packet.type == PomeloPacket.TYPE_HANDSHAKE) {
                onHandshake(new String(packet.body, StandardCharsets.UTF_8));
            } else if (packet.type == PomeloPacket.TYPE_DATA) {
                onData(PomeloMessage.decode(packet.body));
            } else if (packet.type == PomeloPacket.TYPE_KICK) {
                Logger.w("pomelo kicked: " + new String(packet.body, StandardCharsets.UTF_8));
                // The server's reason is logged, and close() leads to onClose, which stops the
                // heartbeat.
                close();
            }
            // 服务器的心跳只表示连接还在，无需处理
        }
    }

    private void onHandshake(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        // A missing code or any code other than 200 closes the connection. ready stays false, and
        // queued requests are never sent.
        if (!json.has("code") || json.get("code").getAsInt() != 200) {
            Logger.e("pomelo handshake failed: " + body);
            close();
            return;
        }
        // A missing heartbeat value, or one of 0 or less, means no heartbeat timer.
        int seconds = 0;
        JsonObject sys = json.getAsJsonObject("sys");
        if (sys != null && sys.has("heartbeat")) {
            seconds = sys.get("heartbeat").getAsInt();
        }
        synchronized (lock) {
            send(new PomeloPacket(PomeloPacket.TYPE_HANDSHAKE_ACK, null).encode());
            ready = true;
            for (byte[] data : pending) {
                send(data);
            }
            pending.clear();
            if (seconds > 0) {
                heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "pomelo-heartbeat");
                    t.setDaemon(true);
                    return t;
                });
                final byte[] beat = new PomeloPacket(PomeloPacket.TYPE_HEARTBEAT, null).encode();
                // The first beat comes after one interval, so heartbeat 30 gives beats at 30 s, 60
                // s and so on. The isOpen check skips beats while the socket is not open.
                heartbeat.scheduleAtFixedRate(() -> {
                    if (isOpen()) {
                        send(beat);
                    }
                }, seconds, seconds, TimeUnit.SECONDS);
            }
        }
    }

    private void onData(PomeloMessage message) {
        Listener listener = null;
        if (message.type == PomeloMessage.TYPE_RESPONSE) {
            // Only the first response for an id finds a callback. Unknown or repeated ids are
            // ignored.
            listener = callbacks.remove(message.id);
        } else if (message.type == PomeloMessage.TYPE_PUSH) {
            listener = pushListeners.get(message.route);
        }
        if (listener != null) {
            try {
                listener.onData(message.body);
            } catch (RuntimeException e) {
                // 一条坏消息不应断开连接
                Logger.e(e, "pomelo message " + message.route);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // pomelo 只用二进制帧
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        synchronized (lock) {
            ready = false;
            if (heartbeat != null) {
                heartbeat.shutdownNow();
                heartbeat = null;
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        Logger.e("pomelo error: " + ex);
    }
}
