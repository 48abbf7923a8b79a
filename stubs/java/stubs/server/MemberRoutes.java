/*
 * Part of the stand-in gang server (see GangServer): the member services of InnerGangMembersManager (member info,
 * invite, transfer owner, role, mute, kick). Members and roles are kept as GroupRoutes describes.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MemberRoutes {
    private MemberRoutes() {
    }

    static void register(GangServer s) {
        s.route("QueryUserInfoByIdService", r -> GroupRoutes.member(s, target(r, "targetuserid")));
        // 邀请：nickname 是一个或多个用户（id 或昵称），逗号分隔；全部检查通过后存下每个邀请（附一条通知），
        // 向被邀请人推送 onGangInvite
        s.route("ConsortiaVisitService", r -> {
            JsonObject operator = GroupRoutes.role(r, GroupRoutes.MANAGER);
            JsonObject gang = r.gang();
            List<JsonObject> invitees = new ArrayList<>();
            for (String name : GroupRoutes.text(r, "nickname").split(",")) {
                JsonObject invitee = s.find("user", "userid", name.trim());
                if (invitee == null) {
                    invitee = s.find("user", "nickname", name.trim());
                }
                if (invitee == null) {
                    throw new GangServer.Fail("user not found");
                }
                if (GroupRoutes.inGang(invitee)) {
                    throw new GangServer.Fail("already in a gang");
                }
                for (JsonObject v : s.findAll("visit", "_userid", invitee.get("userid").getAsInt())) {
                    if (v.get("consortiaid").equals(gang.get("consortiaid")) && v.get("status").getAsInt() == 0) {
                        throw new GangServer.Fail("already invited");
                    }
                }
                invitees.add(invitee);
            }
            String nickname = operator.get("nickname").getAsString();
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject invitee : invitees) {
                int inviteeid = invitee.get("userid").getAsInt();
                JsonObject v = new JsonObject();
                v.addProperty("visitid", s.nextId("visit"));
                v.add("consortiaid", gang.get("consortiaid"));
                v.add("consortianame", gang.get("consortianame"));
                v.add("operatorid", operator.get("userid"));
                v.addProperty("nickname", nickname);
                v.add("messageid", UserRoutes.notification(s, inviteeid,
                        nickname + " invites you to join " + gang.get("consortianame").getAsString()).get("messageid"));
                v.addProperty("status", 0);
                v.addProperty("_userid", inviteeid);
                s.table("visit").add(v);
                JsonObject bean = DynamicRoutes.view(v);
                s.push(inviteeid, "onGangInvite", bean, false);
                GroupRoutes.log(r, "invited " + invitee.get("nickname").getAsString());
                beans.add(bean);
            }
            return beans;
        });
        s.route("ChangeChairmanPositionService", r -> {
            JsonObject owner = GroupRoutes.role(r, GroupRoutes.OWNER);
            JsonObject target = target(r, "targetuserid");
            if (target == owner) {
                throw new GangServer.Fail("already the owner");
            }
            owner.addProperty("roleid", GroupRoutes.MEMBER);
            target.addProperty("roleid", GroupRoutes.OWNER);
            GroupRoutes.log(r, "made " + target.get("nickname").getAsString() + " the owner");
            return null;
        });
        // 只有帮主改职位；帮主职位只能转让
        s.route("ModifyUserPositionService", r -> {
            GroupRoutes.role(r, GroupRoutes.OWNER);
            JsonObject target = below(r, target(r, "targetuserid"));
            int roleid = r.integer("roleid");
            if (roleid != GroupRoutes.MANAGER && roleid != GroupRoutes.MEMBER) {
                throw new GangServer.Fail("bad roleid");
            }
            target.addProperty("roleid", roleid);
            GroupRoutes.log(r, "set the role of " + target.get("nickname").getAsString() + " to " + roleid);
            return GroupRoutes.member(s, target);
        });
        s.route("AddUserToSpeakBlacklistService", r -> {
            GroupRoutes.role(r, GroupRoutes.MANAGER);
            JsonObject target = below(r, target(r, "targetuserid"));
            int seconds = r.integer("keepseconds");
            if (seconds <= 0) {
                throw new GangServer.Fail("bad keepseconds");
            }
            target.addProperty("speakendtime", String.valueOf(System.currentTimeMillis() + seconds * 1000L));
            GroupRoutes.log(r, "muted " + target.get("nickname").getAsString());
            return GroupRoutes.member(s, target);
        });
        // targetuserid：一个或多个用户 id，逗号分隔；全部检查通过后才解除
        s.route("RemoveUserSpeakBlacklistService", r -> {
            GroupRoutes.role(r, GroupRoutes.MANAGER);
            List<JsonObject> targets = new ArrayList<>();
            for (String id : GroupRoutes.text(r, "targetuserid").split(",")) {
                targets.add(member(r, id.trim()));
            }
            for (JsonObject target : targets) {
                target.remove("speakendtime");
                GroupRoutes.log(r, "unmuted " + target.get("nickname").getAsString());
            }
            return null;
        });
        // 被踢的人收到 onKick
        s.route("KickConsortiaService", r -> {
            GroupRoutes.role(r, GroupRoutes.MANAGER);
            JsonObject target = below(r, target(r, "kickuserid"));
            GroupRoutes.log(r, "kicked " + target.get("nickname").getAsString());
            GroupRoutes.leave(target);
            s.push(target.get("userid").getAsInt(), "onKick", new JsonObject(), false);
            return null;
        });
    }

    /** The user named by this key, when a member of the acting user's gang. */
    private static JsonObject target(Request r, String key) {
        r.integer(key);
        return member(r, r.string(key));
    }

    private static JsonObject member(Request r, String userid) {
        int gangid = r.gangid();
        JsonObject target = r.server.find("user", "userid", userid);
        if (target == null || !GroupRoutes.inGang(target) || target.get("consortiaid").getAsInt() != gangid) {
            throw new GangServer.Fail("not a member of this gang");
        }
        return target;
    }

    /** The target, when its role is below the acting user's. */
    private static JsonObject below(Request r, JsonObject target) {
        if (target.get("roleid").getAsInt() <= r.user().get("roleid").getAsInt()) {
            throw new GangServer.Fail("no permission");
        }
        return target;
    }
}
