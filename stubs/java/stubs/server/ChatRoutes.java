/*
 * Part of the stand-in gang server (see GangServer): the chat services of InnerGangChatManager. Messages are records
 * of table "message" (XLMessageBody keys; "_consortiaid" marks a gang message's gang). chattype 1 gang, 2 recruit,
 * 3 single; messagetype 1 text, 2 voice (soundurl, soundtime), 3 special (content = XLMessageSpecialBean JSON).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(GangServer s) {
        s.route("SendMessageService", r -> send(s, r, r.integer("chattype")));
        s.route("SendSingleMessageService", r -> send(s, r, 3));
        // 历史：该聊天中 endtime 之前最新的第 page 页（每页 size 条），按时间先后排列（旧的在前）
        s.route("QueryMessageHistoryService", r -> {
            int userid = r.userid();
            int chattype = r.integer("chattype");
            List<JsonObject> page;
            if (chattype == 1) {
                int gangid = r.gangid();
                page = DynamicRoutes.page(s.table("message"), r, m -> type(m) == 1 && m.get("_consortiaid").getAsInt() == gangid, false);
            } else if (chattype == 2) {
                page = DynamicRoutes.page(s.table("message"), r, m -> type(m) == 2, false);
            } else if (chattype == 3) {
                page = DynamicRoutes.page(s.table("message"), r, m -> type(m) == 3
                        && (m.get("userid").getAsInt() == userid || m.get("targetid").getAsInt() == userid), false);
            } else {
                throw new GangServer.Fail("bad chattype");
            }
            Collections.reverse(page);
            return page;
        });
    }

    /** Stores the message and pushes it to its receivers (never back to the sender). */
    private static JsonObject send(GangServer s, Request r, int chattype) {
        JsonObject user = r.user();
        int userid = user.get("userid").getAsInt();
        int messagetype = r.integer("messagetype");
        JsonObject message = new JsonObject();
        if (chattype == 1) {
            message.addProperty("_consortiaid", r.gangid());
            if (GroupRoutes.muted(user)) {
                throw new GangServer.Fail("muted");
            }
        } else if (chattype == 3) {
            int target = r.integer("targetid");
            if (target == userid || s.find("user", "userid", target) == null) {
                throw new GangServer.Fail("target user not found");
            }
            message.addProperty("targetid", target);
        } else if (chattype != 2) {
            throw new GangServer.Fail("bad chattype");
        }
        if (messagetype == 2) {
            if (r.string("soundurl") == null) {
                throw new GangServer.Fail("missing soundurl");
            }
            message.addProperty("soundurl", r.string("soundurl"));
            message.addProperty("soundtime", r.has("soundtime") ? r.integer("soundtime") : 0);
        } else if (messagetype == 1 || messagetype == 3) {
            String content = r.string("content");
            if (content == null || content.trim().isEmpty()) {
                throw new GangServer.Fail("content is empty");
            }
            message.addProperty("content", content);
        } else {
            throw new GangServer.Fail("bad messagetype");
        }
        message.addProperty("messageid", s.nextId("message"));
        message.addProperty("chattype", chattype);
        message.addProperty("messagetype", messagetype);
        message.add("userid", user.get("userid"));
        message.add("nickname", user.get("nickname"));
        message.add("iconurl", user.get("iconurl"));
        message.addProperty("createtime", DynamicRoutes.now());
        s.table("message").add(message);

        JsonObject body = DynamicRoutes.view(message);
        if (chattype == 1) {
            s.pushToGang(message.get("_consortiaid").getAsInt(), "onGangMessage", body, userid);
        } else if (chattype == 2) {
            for (JsonObject other : s.table("user")) {
                if (other.get("userid").getAsInt() != userid) {
                    s.push(other.get("userid").getAsInt(), "onRecruitMessage", body, false);
                }
            }
        } else {
            s.push(message.get("targetid").getAsInt(), "onSingleMessage", body, false);
        }
        return body;
    }

    private static int type(JsonObject message) {
        return message.get("chattype").getAsInt();
    }
}
