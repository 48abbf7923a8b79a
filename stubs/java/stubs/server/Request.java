/*
 * Part of the stand-in gang server (see GangServer): one request's parameters and the acting user.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Request {
    public final GangServer server;
    public final JsonObject params;

    Request(GangServer server, JsonObject params) {
        this.server = server;
        this.params = params;
    }

    public boolean has(String key) {
        return params.has(key) && !params.get(key).isJsonNull();
    }

    public String string(String key) {
        return has(key) ? params.get(key).getAsString() : null;
    }

    public int integer(String key) {
        if (!has(key)) {
            throw new GangServer.Fail("missing " + key);
        }
        try {
            return params.get(key).getAsInt();
        } catch (NumberFormatException e) {
            throw new GangServer.Fail("bad " + key);
        }
    }

    public JsonElement get(String key) {
        return params.get(key);
    }

    /** The acting user's record; fails when the request names no known user. */
    public JsonObject user() {
        JsonObject user = has("userid") ? server.find("user", "userid", params.get("userid").getAsInt()) : null;
        if (user == null) {
            throw new GangServer.Fail("user not found");
        }
        return user;
    }

    public int userid() {
        return user().get("userid").getAsInt();
    }

    /** The acting user's gang; fails when the user is in none. */
    public JsonObject gang() {
        JsonObject user = user();
        JsonObject gang = user.has("consortiaid") && !user.get("consortiaid").isJsonNull()
                ? server.find("gang", "consortiaid", user.get("consortiaid").getAsInt()) : null;
        if (gang == null) {
            throw new GangServer.Fail("not a gang member");
        }
        return gang;
    }

    public int gangid() {
        return gang().get("consortiaid").getAsInt();
    }
}
