/*
 * Stand-in for the game's pomelo push server (not part of the SDK): a Java-WebSocket server on 127.0.0.1 with pomelo's
 * packet and message framing. It answers the handshake and heartbeats, the requests connector.entryHandler.enter
 * {token} (binds the session to userid = token and joins the gang channel) and connector.entryHandler.leaveGang
 * (leaves the gang channel, keeps the connection), and pushes what GangServer hands it.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qm.gangsdk.core.inner.common.pomelo.PomeloMessage;
import com.qm.gangsdk.core.inner.common.pomelo.PomeloPacket;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PomeloServer extends WebSocketServer {
    private static final int HEARTBEAT_SECONDS = 30;

    /** A connection's state, kept as its attachment. */
    private static class Session {
        Integer userid;
        boolean inGang;
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    public PomeloServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts listening; returns once the port is bound. */
    @Override
    public void start() {
        super.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("pomelo server did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (startError != null) {
            throw new IllegalStateException(startError);
        }
    }

    public int port() {
        return getPort();
    }

    @Override
    public void stop() {
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends a push to every session of the user; a gang-channel push skips sessions that left the gang channel. */
    public synchronized void push(int userid, String route, String jsonBody, boolean gangChannel) {
        for (WebSocket conn : sessionsOf(userid)) {
            Session session = conn.getAttachment();
            if (!gangChannel || session.inGang) {
                sendMessage(conn, new PomeloMessage(PomeloMessage.TYPE_PUSH, 0, route, jsonBody));
            }
        }
    }

    /** Open sessions of the user (only those in the gang channel when gangChannel is true). */
    public synchronized int sessions(int userid, boolean gangChannel) {
        int count = 0;
        for (WebSocket conn : sessionsOf(userid)) {
            if (!gangChannel || ((Session) conn.getAttachment()).inGang) {
                count++;
            }
        }
        return count;
    }

    private List<WebSocket> sessionsOf(int userid) {
        List<WebSocket> list = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (conn.isOpen() && session != null && session.userid != null && session.userid == userid) {
                list.add(conn);
            }
        }
        return list;
    }

    private static void sendMessage(WebSocket conn, PomeloMessage message) {
        send(conn, PomeloPacket.TYPE_DATA, message.encode());
    }

    private static void send(WebSocket conn, int type, byte[] body) {
        if (conn.isOpen()) {
            conn.send(new PomeloPacket(type, body).encode());
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        for (PomeloPacket packet : PomeloPacket.decode(data)) {
            if (packet.type == PomeloPacket.TYPE_HANDSHAKE) {
                String answer = "{\"code\":200,\"sys\":{\"heartbeat\":" + HEARTBEAT_SECONDS + "}}";
                // The handshake is answered at once with only the heartbeat interval in sys, and
                // no dictionary or protos.
                send(conn, PomeloPacket.TYPE_HANDSHAKE, answer.getBytes(StandardCharsets.UTF_8));
            } else if (packet.type == PomeloPacket.TYPE_HEARTBEAT) {
                // A client heartbeat is echoed at once, and a silent client is never closed. A
                // pomelo server instead sends its heartbeat after the interval and drops a
                // connection whose heartbeats stop.
                send(conn, PomeloPacket.TYPE_HEARTBEAT, null);
            } else if (packet.type == PomeloPacket.TYPE_DATA) {
                PomeloMessage request = PomeloMessage.decode(packet.body);
                // Only requests are handled, and a notify message is dropped without reaching any
                // route. A pomelo server dispatches notifies to their handler and sends no
                // response.
                if (request.type == PomeloMessage.TYPE_REQUEST) {
                    String answer = handle(conn, request.route, request.body);
                    sendMessage(conn, new PomeloMessage(PomeloMessage.TYPE_RESPONSE, request.id, null, answer));
                }
            }
        }
    }

    private synchronized String handle(WebSocket conn, String route, String body) {
        Session session = conn.getAttachment();
        JsonObject json = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        if ("connector.entryHandler.enter".equals(route)) {
            int userid;
            try {
                userid = Integer.parseInt(json.get("token").getAsString());
            } catch (RuntimeException e) {
                return "{\"code\":500,\"message\":\"bad token\"}";
            }
            for (WebSocket other : sessionsOf(userid)) {
                if (other != conn) {
                    sendMessage(other, new PomeloMessage(PomeloMessage.TYPE_PUSH, 0, "onLoginOtherPlat", "{}"));
                }
            }
            session.userid = userid;
            session.inGang = true;
            return "{\"code\":200}";
        }
        if ("connector.entryHandler.leaveGang".equals(route)) {
            session.inGang = false;
            return "{\"code\":200}";
        }
        return "{\"code\":500,\"message\":\"unknown route\"}";
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // pomelo uses binary frames only
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
