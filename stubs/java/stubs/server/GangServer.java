/*
 * Stand-in for the game's gang server (not part of the SDK): an in-process, in-memory server on 127.0.0.1 that
 * answers the SDK's HTTP services (JDK HttpServer) and pushes over pomelo (PomeloServer). Every answer is computed
 * from what was sent and what is stored. call(...) lets an example or a test act as a second player through the
 * same route code.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GangServer {
    /** A route: computes the result from the request, or throws Fail for a status 0 answer. */
    public interface Route {
        Object handle(Request request);
    }

    /** Ends a route with status 0 and this message. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    static final Gson GSON = new Gson();
    private final String apiKey;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Stored records by table name ("user", "gang", "message", ...), each a JSON object with the entity's keys. */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private HttpServer http;
    private PomeloServer pomelo;
    private String host;

    private GangServer(String apiKey) {
        this.apiKey = apiKey;
        UserRoutes.register(this);
        GroupRoutes.register(this);
        MemberRoutes.register(this);
        DynamicRoutes.register(this);
        ChatRoutes.register(this);
        FriendRoutes.register(this);
    }

    /** Starts both servers on free ports and points the SDK's settings at them. */
    public static GangServer start(String apiKey) {
        GangServer server = new GangServer(apiKey);
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.start();
        server.pomelo = new PomeloServer();
        server.pomelo.start();
        server.host = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        System.setProperty("gangsdk.host", server.host);
        System.setProperty("gangsdk.pomelo", "ws://127.0.0.1:" + server.pomelo.port());
        return server;
    }

    /** The push server (e.g. to wait until a player's session is connected). */
    public PomeloServer pomelo() {
        return pomelo;
    }

    public void stop() {
        http.stop(0);
        pomelo.stop();
    }

    public void route(String service, Route route) {
        routes.put(service, route);
    }

    /** Runs a service as the given user, as a second player would: the answer the SDK would get. */
    public synchronized JsonObject call(String service, Integer userid, Map<String, ?> params) {
        JsonObject body = GSON.toJsonTree(params == null ? new HashMap<>() : params).getAsJsonObject();
        if (userid != null) {
            body.addProperty("userid", userid);
        }
        return answer(service, body);
    }

    private synchronized JsonObject answer(String service, JsonObject body) {
        Route route = routes.get(service);
        if (route == null) {
            return status(0, "unknown route: " + service, null);
        }
        try {
            return status(1, "success", GSON.toJsonTree(route.handle(new Request(this, body))));
        } catch (Fail f) {
            return status(0, f.getMessage(), null);
        }
    }

    private static JsonObject status(int status, String message, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.add("result", result);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] bytes = readAll(exchange.getRequestBody());
        byte[] out;
        if ("GET".equals(exchange.getRequestMethod())) {
            out = files.get(path);
            if (out == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } else {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonObject answer;
            if (type.startsWith("multipart/form-data")) {
                answer = upload(path, type, bytes);
            } else {
                answer = request(path, type, new String(bytes, StandardCharsets.UTF_8));
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject request(String service, String type, String text) {
        JsonObject body;
        try {
            if (type.startsWith(XLHttpEncryptedClient.CONTENT_TYPE)) {
                text = XLHttpEncryptedClient.decrypt(apiKey, text);
            }
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return status(0, "apikey error", null);
        }
        if (!body.has("apikey") || !apiKey.equals(body.get("apikey").getAsString())) {
            return status(0, "apikey error", null);
        }
        return answer(service, body);
    }

    /** multipart/form-data: form fields apikey and userid, then one or more parts named "file". */
    private synchronized JsonObject upload(String service, String type, byte[] bytes) {
        if (!routes.containsKey(service) && !"UploadFileService".equals(service)) {
            return status(0, "unknown route: " + service, null);
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> fields = new HashMap<>();
        JsonArray urls = new JsonArray();
        for (byte[] part : split(bytes, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
            int end = part.length;
            if (end >= 2 && part[end - 2] == '\r' && part[end - 1] == '\n') {
                end -= 2;
            }
            byte[] content = java.util.Arrays.copyOfRange(part, headerEnd + 4, end);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String stored = "files/" + nextId("file") + "/" + filename;
                files.put(stored, content);
                JsonObject url = new JsonObject();
                url.addProperty("url", host + stored);
                urls.add(url);
            }
        }
        if (!apiKey.equals(fields.get("apikey"))) {
            return status(0, "apikey error", null);
        }
        if (urls.size() == 0) {
            return status(0, "no file", null);
        }
        return status(1, "success", urls);
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        return i < 0 ? null : headers.substring(i + key.length(), headers.indexOf('"', i + key.length()));
    }

    private static List<byte[]> split(byte[] bytes, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(bytes, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length + 2;
            int next = indexOf(bytes, boundary, from);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(bytes, from, next));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] bytes, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (bytes[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- state shared by the route classes ----

    /** The stored records of a table (live list). */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized int nextId(String table) {
        int id = ids.getOrDefault(table, 0) + 1;
        ids.put(table, id);
        return id;
    }

    /** The first record of the table whose key has this value, or null. */
    public synchronized JsonObject find(String table, String key, Object value) {
        for (JsonObject record : table(table)) {
            if (record.has(key) && !record.get(key).isJsonNull() && record.get(key).getAsString().equals(String.valueOf(value))) {
                return record;
            }
        }
        return null;
    }

    /** Every record of the table whose key has this value. */
    public synchronized List<JsonObject> findAll(String table, String key, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : table(table)) {
            if (record.has(key) && !record.get(key).isJsonNull() && record.get(key).getAsString().equals(String.valueOf(value))) {
                found.add(record);
            }
        }
        return found;
    }

    /** Pushes to every session of the user. */
    public void push(int userid, String route, Object body, boolean gangChannel) {
        pomelo.push(userid, route, GSON.toJson(body), gangChannel);
    }

    /** Pushes on the gang channel to every member of the gang except one user (null: all). */
    public void pushToGang(int consortiaid, String route, Object body, Integer except) {
        for (JsonObject user : findAll("user", "consortiaid", consortiaid)) {
            int userid = user.get("userid").getAsInt();
            if (except == null || except != userid) {
                push(userid, route, body, true);
            }
        }
    }
}
