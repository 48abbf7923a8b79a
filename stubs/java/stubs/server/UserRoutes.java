/*
 * Part of the stand-in gang server (see GangServer): login (InnerGangCoreManager) and the user's own services
 * (InnerGangUserManager), and the game operator's side (notify). Users are records of table "user" (XLUserBean keys,
 * plus the member keys GroupRoutes keeps); join applications of table "application", invitations of table "visit"
 * (XLGangInviteListBean keys, nickname the inviter's; "_userid" the invitee), notifications of table "notification" ("_userid" the receiver, "_isshow").
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class UserRoutes {
    private UserRoutes() {
    }

    static void register(GangServer s) {
        // 按 gameuserid 找用户，没有就新建；昵称、头像有值时更新
        s.route("LoginService", r -> {
            String gameuserid = GroupRoutes.text(r, "gameuserid");
            JsonObject user = s.find("user", "gameuserid", gameuserid);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("userid", s.nextId("user"));
                user.addProperty("gameuserid", gameuserid);
                user.addProperty("nickname", "player" + user.get("userid"));
                s.table("user").add(user);
            }
            if (!empty(r.string("nickname"))) {
                user.addProperty("nickname", r.string("nickname"));
            }
            if (!empty(r.string("iconurl"))) {
                user.addProperty("iconurl", r.string("iconurl"));
            }
            return bean(user);
        });
        s.route("QueryUserInfoByGameUserIdService", r -> {
            r.user();
            JsonObject user = s.find("user", "gameuserid", r.string("gameuserid"));
            if (user == null) {
                throw new GangServer.Fail("user not found");
            }
            JsonObject info = bean(user);
            if (GroupRoutes.inGang(user)) {
                info.add("consortianame", GroupRoutes.gang(s, user.get("consortiaid").getAsInt()).get("consortianame"));
            }
            return info;
        });
        s.route("QueryUserApplicationService", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : newest(s.findAll("application", "userid", r.userid()), "applicationid")) {
                list.add(GroupRoutes.pick(a, "applicationid", "consortiaid", "consortianame", "note", "status"));
            }
            return list;
        });
        s.route("QueryConsortiaVisitService", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : newest(s.findAll("visit", "_userid", r.userid()), "visitid")) {
                list.add(DynamicRoutes.view(v));
            }
            return list;
        });
        s.route("QueryUserMessageService", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : newest(s.findAll("notification", "_userid", r.userid()), "messageid")) {
                if (n.get("_isshow").getAsInt() == 1) {
                    list.add(DynamicRoutes.view(n));
                }
            }
            return list;
        });
        s.route("UpdateNicknameService", r -> {
            JsonObject user = r.user();
            user.addProperty("nickname", GroupRoutes.text(r, "nickname"));
            return bean(user);
        });
        s.route("UpdateIconService", r -> {
            JsonObject user = r.user();
            user.addProperty("iconurl", GroupRoutes.text(r, "iconurl"));
            return GroupRoutes.pick(user, "iconurl");
        });
        // isread 1 marks read, isshow 0 deletes
        s.route("UpdateUserMessageService", r -> {
            JsonObject n = s.find("notification", "messageid", r.integer("messageid"));
            if (n == null || n.get("_userid").getAsInt() != r.userid() || n.get("_isshow").getAsInt() == 0) {
                throw new GangServer.Fail("message not found");
            }
            if (r.has("isread")) {
                n.addProperty("isread", r.integer("isread"));
            }
            if (r.has("isshow")) {
                n.addProperty("_isshow", r.integer("isshow"));
            }
            return null;
        });
        // 免审核的帮会直接加入并返回帮会；需审核的存下申请，result 为 null
        s.route("ConsortiaApplicationService", r -> {
            JsonObject user = outsider(r);
            JsonObject gang = GroupRoutes.gang(s, r.integer("consortiaid"));
            if (gang.get("isneedapprove").getAsInt() == 0) {
                GroupRoutes.join(s, user, gang, GroupRoutes.MEMBER);
                return GroupRoutes.info(s, gang);
            }
            for (JsonObject a : s.findAll("application", "userid", user.get("userid").getAsInt())) {
                if (a.get("consortiaid").equals(gang.get("consortiaid")) && a.get("status").getAsInt() == 0) {
                    throw new GangServer.Fail("already applied");
                }
            }
            JsonObject a = GroupRoutes.pick(user, "userid", "nickname", "iconurl");
            a.addProperty("applicationid", s.nextId("application"));
            a.add("consortiaid", gang.get("consortiaid"));
            a.add("consortianame", gang.get("consortianame"));
            a.addProperty("note", r.string("note"));
            a.addProperty("status", 0);
            s.table("application").add(a);
            return null;
        });
        s.route("CancelConsortiaApplicationService", r -> {
            JsonObject a = s.find("application", "applicationid", r.integer("applicationid"));
            if (a == null || a.get("userid").getAsInt() != r.userid() || a.get("status").getAsInt() != 0) {
                throw new GangServer.Fail("application not found");
            }
            s.table("application").remove(a);
            return null;
        });
        // status 1 joins and returns the gang; anything else refuses (result null)
        s.route("ConsortiaVisitApproveService", r -> {
            JsonObject v = s.find("visit", "visitid", r.integer("visitid"));
            if (v == null || v.get("_userid").getAsInt() != r.userid() || v.get("status").getAsInt() != 0) {
                throw new GangServer.Fail("invitation not found");
            }
            boolean accept = r.integer("status") == 1;
            JsonObject gang = null;
            if (accept) {
                JsonObject user = outsider(r);
                gang = GroupRoutes.gang(s, v.get("consortiaid").getAsInt());
                GroupRoutes.join(s, user, gang, GroupRoutes.MEMBER);
            }
            v.addProperty("status", accept ? 1 : 2);
            JsonObject n = s.find("notification", "messageid", v.get("messageid").getAsInt());
            if (n != null) {
                n.addProperty("isread", 1);
            }
            return accept ? GroupRoutes.info(s, gang) : null;
        });
        s.route("LeftConsortiaService", r -> {
            JsonObject user = r.user();
            int gangid = r.gangid();
            if (user.get("roleid").getAsInt() == GroupRoutes.OWNER) {
                throw new GangServer.Fail("the owner must transfer or dissolve the gang");
            }
            GroupRoutes.log(r, "left the gang");
            GroupRoutes.leave(user);
            return null;
        });
    }

    /**
     * The game operator's side, not an SDK route: the game sends a user a notification (stored for the message list,
     * pushed as onNotify). Returns the message id; throws GangServer.Fail for an unknown user.
     */
    public static int notify(GangServer s, int userid, String content) {
        synchronized (s) {
            if (s.find("user", "userid", userid) == null) {
                throw new GangServer.Fail("user not found");
            }
            JsonObject n = notification(s, userid, content);
            s.push(userid, "onNotify", DynamicRoutes.view(n), false);
            return n.get("messageid").getAsInt();
        }
    }

    /** Stores an unread notification for the user. */
    static JsonObject notification(GangServer s, int userid, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("messageid", s.nextId("notification"));
        n.addProperty("content", content);
        n.addProperty("isread", 0);
        n.addProperty("createtime", DynamicRoutes.now());
        n.addProperty("_userid", userid);
        n.addProperty("_isshow", 1);
        s.table("notification").add(n);
        return n;
    }

    /** The XLUserBean of a user. */
    static JsonObject bean(JsonObject user) {
        return GroupRoutes.pick(user, "userid", "gameuserid", "nickname", "iconurl", "consortiaid");
    }

    /** The acting user, when in no gang. */
    private static JsonObject outsider(Request r) {
        JsonObject user = r.user();
        if (GroupRoutes.inGang(user)) {
            throw new GangServer.Fail("already in a gang");
        }
        return user;
    }

    private static List<JsonObject> newest(List<JsonObject> list, String idKey) {
        list.sort(Comparator.comparingInt(o -> -o.get(idKey).getAsInt()));
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
