/*
 * Part of the stand-in gang server (see GangServer): the gang services of InnerGangGroupManager, the helpers the
 * user and member routes share, and the game operator's side (publishTask). Gangs are records of table "gang"
 * (XLGangInfoBean keys; "_roles" holds the roles, "_contribution" the gang's total); members are "user" records
 * with consortiaid, roleid, contribution and speakendtime (milliseconds while muted); tables "application",
 * "task", "tips" and "log" hold the rest. Keys starting with "_" are the server's own and never sent.
 * Roles: 1 owner, 2 manager, 3 member.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class GroupRoutes {
    static final int OWNER = 1;
    static final int MANAGER = 2;
    static final int MEMBER = 3;

    private GroupRoutes() {
    }

    static void register(GangServer s) {
        s.route("QueryGameConfigService", r -> JsonParser.parseString("{\"gameconfig\":{\"speak_task_num\":3}}"));
        // sorttype 1: by level; otherwise by member count
        s.route("QueryConsortiaSortedService", r -> {
            r.user();
            Comparator<JsonObject> level = Comparator.comparingInt(g -> -g.get("level").getAsInt());
            Comparator<JsonObject> members = Comparator.comparingInt(g -> -g.get("membernum").getAsInt());
            boolean byLevel = r.has("sorttype") && r.integer("sorttype") == 1;
            return slice(infos(s, null), r, byLevel ? level.thenComparing(members) : members.thenComparing(level));
        });
        // 推荐：不是自己的帮会，免审核的在前，人多的在前，最多 10 个
        s.route("QueryConsortiaRecommendService", r -> {
            JsonElement own = r.user().get("consortiaid");
            List<JsonObject> gangs = infos(s, null);
            gangs.removeIf(g -> g.get("consortiaid").equals(own));
            gangs.sort(Comparator.<JsonObject>comparingInt(g -> g.get("isneedapprove").getAsInt())
                    .thenComparingInt(g -> -g.get("membernum").getAsInt()));
            return gangs.subList(0, Math.min(10, gangs.size()));
        });
        s.route("QueryConsortiaInfoByIdOrNameService", r -> {
            r.user();
            String key = text(r, "key").toLowerCase();
            return slice(infos(s, g -> g.get("consortiaid").getAsString().equals(key)
                    || g.get("consortianame").getAsString().toLowerCase().contains(key)), r, null);
        });
        s.route("QueryConsortiaInfoByIdService", r -> {
            r.user();
            return info(s, gang(s, r.integer("consortiaid")));
        });
        s.route("QueryConsortiaApplicationService", r -> {
            int gangid = role(r, MANAGER).get("consortiaid").getAsInt();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : s.findAll("application", "consortiaid", gangid)) {
                if (a.get("status").getAsInt() == 0) {
                    list.add(pick(a, "applicationid", "userid", "nickname", "iconurl", "note", "status"));
                }
            }
            return list;
        });
        // sorttype 3 answers {memberlist, total} (ranking by contribution); 1 by role; others by contribution
        s.route("QueryUserSortedService", r -> {
            int sort = r.has("sorttype") ? r.integer("sorttype") : 3;
            Comparator<JsonObject> byRole = Comparator.comparingInt(m -> m.get("roleid").getAsInt());
            Comparator<JsonObject> byGift = Comparator.comparingInt(m -> -m.get("contribution").getAsInt());
            List<JsonObject> members = members(s, r.gangid(), null);
            List<JsonObject> page = slice(members, r, sort == 1 ? byRole.thenComparing(byGift) : byGift.thenComparing(byRole));
            if (sort != 3) {
                return page;
            }
            JsonObject bean = new JsonObject();
            bean.add("memberlist", GangServer.GSON.toJsonTree(page));
            bean.addProperty("total", members.size());
            return bean;
        });
        s.route("QueryUserByNicknameService", r -> {
            String key = text(r, "nickname").toLowerCase();
            return slice(members(s, r.gangid(), m -> m.get("nickname").getAsString().toLowerCase().contains(key)), r, null);
        });
        // 禁言列表：禁言到期时间晚的在前；endtime（毫秒）之前的一页
        s.route("QueryUserSpeakBlacklistService", r -> {
            String endtime = r.string("endtime");
            long end = endtime != null && endtime.matches("\\d+") ? Long.parseLong(endtime) : Long.MAX_VALUE;
            List<JsonObject> muted = members(s, r.gangid(), m -> muted(m) && Long.parseLong(m.get("speakendtime").getAsString()) < end);
            muted.sort(Comparator.comparingLong(m -> -Long.parseLong(m.get("speakendtime").getAsString())));
            int size = r.has("size") && r.integer("size") > 0 ? r.integer("size") : 20;
            return muted.subList(0, Math.min(size, muted.size()));
        });
        s.route("QueryTaskService", r -> {
            JsonElement userid = r.user().get("userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : s.findAll("task", "_consortiaid", r.gangid())) {
                JsonObject task = pick(t, "taskid", "tasktype", "taskname");
                task.addProperty("status", t.getAsJsonArray("_done").contains(userid) ? 1 : 0);
                list.add(task);
            }
            return list;
        });
        s.route("QueryConsortiaActionService", r -> {
            int gangid = r.gangid();
            return DynamicRoutes.page(s.table("log"), r, l -> l.get("_consortiaid").getAsInt() == gangid, false);
        });
        s.route("QueryConsortiaPositionInfoService", r -> {
            JsonObject bean = new JsonObject();
            bean.add("rolelist", r.gang().get("_roles"));
            return bean;
        });
        s.route("CreateConsortiaService", r -> {
            JsonObject user = r.user();
            if (inGang(user)) {
                throw new GangServer.Fail("already in a gang");
            }
            JsonObject gang = new JsonObject();
            gang.addProperty("consortiaid", s.nextId("gang"));
            gang.addProperty("consortianame", newName(r));
            gang.addProperty("iconurl", r.string("iconurl"));
            gang.addProperty("declaration", r.string("declaration"));
            gang.addProperty("level", 1);
            gang.add("creatorid", user.get("userid"));
            gang.addProperty("isneedapprove", 0);
            gang.addProperty("_contribution", 0);
            gang.add("_roles", JsonParser.parseString("[{\"roleid\":1,\"rolename\":\"owner\",\"accesslist\":\"all\"},"
                    + "{\"roleid\":2,\"rolename\":\"manager\",\"accesslist\":\"invite,approve,kick,mute,tips,edit\"},"
                    + "{\"roleid\":3,\"rolename\":\"member\",\"accesslist\":\"\"}]"));
            s.table("gang").add(gang);
            join(s, user, gang, OWNER);
            return info(s, gang);
        });
        s.route("ModifyConsortiaNameService", r -> {
            JsonObject gang = gang(s, role(r, MANAGER).get("consortiaid").getAsInt());
            gang.addProperty("consortianame", newName(r));
            log(r, "renamed the gang to " + gang.get("consortianame").getAsString());
            return info(s, gang);
        });
        s.route("ModifyConsortiaIconService", r -> {
            JsonObject gang = gang(s, role(r, MANAGER).get("consortiaid").getAsInt());
            gang.addProperty("iconurl", text(r, "iconurl"));
            log(r, "changed the gang icon");
            return pick(gang, "iconurl");
        });
        s.route("ModifyConsortiaDeclarationService", r -> {
            JsonObject gang = gang(s, role(r, MANAGER).get("consortiaid").getAsInt());
            gang.addProperty("declaration", r.string("content"));
            log(r, "changed the declaration");
            return info(s, gang);
        });
        s.route("ModifyConsortiaPositionNameService", r -> {
            JsonObject role = roleOf(gang(s, role(r, OWNER).get("consortiaid").getAsInt()), r.integer("roleid"));
            role.addProperty("rolename", text(r, "rolename"));
            log(r, "renamed role " + role.get("roleid") + " to " + role.get("rolename").getAsString());
            return role;
        });
        // accesslist: JSON text of a list of {roleid, accesslist} (the rolelist's shape)
        s.route("ModifyConsortiaPositionAccessService", r -> {
            JsonObject gang = gang(s, role(r, OWNER).get("consortiaid").getAsInt());
            JsonArray changes;
            try {
                changes = JsonParser.parseString(text(r, "accesslist")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new GangServer.Fail("bad accesslist");
            }
            for (JsonElement change : changes) {
                JsonObject c = change.getAsJsonObject();
                roleOf(gang, c.get("roleid").getAsInt()).add("accesslist", c.get("accesslist"));
            }
            log(r, "changed the role access");
            return gang.get("_roles");
        });
        s.route("PublishAnnouncementService", r -> {
            int gangid = role(r, MANAGER).get("consortiaid").getAsInt();
            JsonObject tips = new JsonObject();
            tips.addProperty("content", text(r, "content"));
            tips.addProperty("createtime", DynamicRoutes.now());
            JsonObject stored = tips.deepCopy();
            stored.addProperty("_consortiaid", gangid);
            s.table("tips").add(stored);
            s.pushToGang(gangid, "onTips", tips, null);
            return tips;
        });
        s.route("ContributeService", r -> {
            JsonObject user = r.user();
            JsonObject gang = r.gang();
            int num;
            try {
                num = Integer.parseInt(text(r, "contributenum"));
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (num <= 0) {
                throw new GangServer.Fail("bad contributenum");
            }
            user.addProperty("contribution", user.get("contribution").getAsInt() + num);
            gang.addProperty("_contribution", gang.get("_contribution").getAsInt() + num);
            log(r, "donated " + num);
            return member(s, user);
        });
        s.route("ConsortiaUpLevelService", r -> {
            JsonObject gang = gang(s, role(r, MANAGER).get("consortiaid").getAsInt());
            gang.addProperty("level", gang.get("level").getAsInt() + 1);
            log(r, "raised the gang to level " + gang.get("level"));
            return info(s, gang);
        });
        s.route("SetJoinConsortiaIsNeedApproveService", r -> {
            JsonObject gang = gang(s, role(r, MANAGER).get("consortiaid").getAsInt());
            gang.addProperty("isneedapprove", r.integer("isneedapprove") == 1 ? 1 : 0);
            log(r, gang.get("isneedapprove").getAsInt() == 1 ? "turned approval on" : "turned approval off");
            return info(s, gang);
        });
        // status 1 accepts (the applicant joins and gets onApprove), anything else refuses
        s.route("ConsortiaApplicationApproveService", r -> {
            JsonObject gang = gang(s, role(r, MANAGER).get("consortiaid").getAsInt());
            JsonObject application = s.find("application", "applicationid", r.integer("applicationid"));
            if (application == null || !application.get("consortiaid").equals(gang.get("consortiaid"))
                    || application.get("status").getAsInt() != 0) {
                throw new GangServer.Fail("application not found");
            }
            boolean accept = r.integer("status") == 1;
            if (accept) {
                JsonObject applicant = s.find("user", "userid", application.get("userid").getAsInt());
                if (inGang(applicant)) {
                    throw new GangServer.Fail("already in a gang");
                }
                join(s, applicant, gang, MEMBER);
                s.push(applicant.get("userid").getAsInt(), "onApprove", info(s, gang), false);
            }
            application.addProperty("status", accept ? 1 : 2);
            return null;
        });
        s.route("ProcessTaskService", r -> {
            JsonElement userid = r.user().get("userid");
            JsonObject task = s.find("task", "taskid", r.integer("taskid"));
            if (task == null || task.get("_consortiaid").getAsInt() != r.gangid()) {
                throw new GangServer.Fail("task not found");
            }
            JsonArray done = task.getAsJsonArray("_done");
            if (done.contains(userid)) {
                throw new GangServer.Fail("task already done");
            }
            done.add(userid);
            log(r, "finished task " + task.get("taskname").getAsString());
            return null;
        });
        // 解散：其他成员收到 onDissolve，所有成员离开帮会
        s.route("DissolvedConsortiaService", r -> {
            JsonObject owner = role(r, OWNER);
            int gangid = owner.get("consortiaid").getAsInt();
            s.pushToGang(gangid, "onDissolve", new JsonObject(), owner.get("userid").getAsInt());
            for (JsonObject m : s.findAll("user", "consortiaid", gangid)) {
                leave(m);
            }
            s.table("gang").remove(gang(s, gangid));
            return null;
        });
    }

    /**
     * The game operator's side, not an SDK route: the game publishes a task to a gang, pushed to its members as
     * onNewTask (tasktype 1) or onAccidentTask (tasktype 2, open for one hour). Returns the task id; throws
     * GangServer.Fail for an unknown gang.
     */
    public static int publishTask(GangServer s, int consortiaid, String taskname, boolean accident) {
        synchronized (s) {
            gang(s, consortiaid);
            JsonObject task = new JsonObject();
            task.addProperty("taskid", s.nextId("task"));
            task.addProperty("tasktype", accident ? 2 : 1);
            task.addProperty("taskname", taskname);
            task.addProperty("content", taskname);
            task.addProperty("endtime", String.valueOf(System.currentTimeMillis() + 3600000L));
            task.addProperty("_consortiaid", consortiaid);
            task.add("_done", new JsonArray());
            s.table("task").add(task);
            if (accident) {
                s.pushToGang(consortiaid, "onAccidentTask", pick(task, "taskid", "taskname", "content", "endtime"), null);
            } else {
                s.pushToGang(consortiaid, "onNewTask", pick(task, "taskid", "tasktype", "taskname"), null);
            }
            return task.get("taskid").getAsInt();
        }
    }

    // ---- shared with UserRoutes and MemberRoutes ----

    static JsonObject gang(GangServer s, int consortiaid) {
        JsonObject gang = s.find("gang", "consortiaid", consortiaid);
        if (gang == null) {
            throw new GangServer.Fail("gang not found");
        }
        return gang;
    }

    /** The XLGangInfoBean of a gang, its member count taken from the members. */
    static JsonObject info(GangServer s, JsonObject gang) {
        JsonObject info = pick(gang, "consortiaid", "consortianame", "iconurl", "declaration", "level", "creatorid", "isneedapprove");
        info.addProperty("membernum", s.findAll("user", "consortiaid", gang.get("consortiaid").getAsInt()).size());
        return info;
    }

    private static List<JsonObject> infos(GangServer s, java.util.function.Predicate<JsonObject> match) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : s.table("gang")) {
            if (match == null || match.test(g)) {
                list.add(info(s, g));
            }
        }
        return list;
    }

    /** The XLGangMemberInfoBean of a member. */
    static JsonObject member(GangServer s, JsonObject user) {
        JsonObject m = pick(user, "userid", "gameuserid", "nickname", "iconurl", "roleid", "contribution", "speakendtime");
        m.add("rolename", roleOf(gang(s, user.get("consortiaid").getAsInt()), user.get("roleid").getAsInt()).get("rolename"));
        return m;
    }

    private static List<JsonObject> members(GangServer s, int gangid, java.util.function.Predicate<JsonObject> match) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : s.findAll("user", "consortiaid", gangid)) {
            if (match == null || match.test(u)) {
                list.add(member(s, u));
            }
        }
        return list;
    }

    static void join(GangServer s, JsonObject user, JsonObject gang, int roleid) {
        user.add("consortiaid", gang.get("consortiaid"));
        user.addProperty("roleid", roleid);
        user.addProperty("contribution", 0);
        user.remove("speakendtime");
        log(s, gang.get("consortiaid").getAsInt(), user.get("nickname").getAsString() + (roleid == OWNER ? " created the gang" : " joined the gang"));
    }

    static void leave(JsonObject user) {
        user.remove("consortiaid");
        user.remove("roleid");
        user.remove("contribution");
        user.remove("speakendtime");
    }

    static boolean inGang(JsonObject user) {
        return user.has("consortiaid") && !user.get("consortiaid").isJsonNull();
    }

    static boolean muted(JsonObject user) {
        return user.has("speakendtime") && Long.parseLong(user.get("speakendtime").getAsString()) > System.currentTimeMillis();
    }

    /** The acting user, when a member of a gang with this role or a higher one (owner 1 is highest). */
    static JsonObject role(Request r, int lowest) {
        JsonObject user = r.user();
        r.gang();
        if (user.get("roleid").getAsInt() > lowest) {
            throw new GangServer.Fail("no permission");
        }
        return user;
    }

    private static JsonObject roleOf(JsonObject gang, int roleid) {
        for (JsonElement role : gang.getAsJsonArray("_roles")) {
            if (role.getAsJsonObject().get("roleid").getAsInt() == roleid) {
                return role.getAsJsonObject();
            }
        }
        throw new GangServer.Fail("role not found");
    }

    /** Records a gang action of the acting user into the log. */
    static void log(Request r, String action) {
        log(r.server, r.gangid(), r.user().get("nickname").getAsString() + " " + action);
    }

    static void log(GangServer s, int gangid, String content) {
        JsonObject log = new JsonObject();
        log.addProperty("logid", s.nextId("log"));
        log.addProperty("content", content);
        log.addProperty("createtime", DynamicRoutes.now());
        log.addProperty("_consortiaid", gangid);
        s.table("log").add(log);
    }

    /** A parameter that must not be empty. */
    static String text(Request r, String key) {
        String value = r.string(key);
        if (value == null || value.trim().isEmpty()) {
            throw new GangServer.Fail(key + " is empty");
        }
        return value.trim();
    }

    private static String newName(Request r) {
        String name = text(r, "consortianame");
        JsonObject other = r.server.find("gang", "consortianame", name);
        if (other != null) {
            throw new GangServer.Fail("gang name taken");
        }
        return name;
    }

    /** One page (page from 1, default size 20), sorted first when an order is given. */
    static List<JsonObject> slice(List<JsonObject> list, Request r, Comparator<JsonObject> order) {
        if (order != null) {
            list.sort(order);
        }
        int size = r.has("size") && r.integer("size") > 0 ? r.integer("size") : 20;
        int from = Math.min(list.size(), Math.max(0, (r.has("page") ? r.integer("page") : 1) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A copy of the record with only these keys (those it has). */
    static JsonObject pick(JsonObject record, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (record.has(key)) {
                copy.add(key, record.get(key));
            }
        }
        return copy;
    }
}
