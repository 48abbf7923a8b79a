/*
 * Part of the stand-in gang server (see GangServer): the gang dynamics (posts) services of InnerGangDynamicManager.
 * Dynamics are records of table "action" (XLDynamicBean keys), comments of table "comment" (XLDynamicCommentBean
 * keys). Keys starting with "_" are the server's own and never sent.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class DynamicRoutes {
    private static long lastTime;

    private DynamicRoutes() {
    }

    static void register(GangServer s) {
        s.route("QueryUserActionListService", r -> {
            r.user();
            int target = r.integer("targetuserid");
            if (s.find("user", "userid", target) == null) {
                throw new GangServer.Fail("user not found");
            }
            return page(s.table("action"), r, a -> a.get("userid").getAsInt() == target && !flag(a, "_hidden"), false);
        });
        s.route("QueryConsortiaActionListService", r -> {
            int gangid = r.gangid();
            return page(s.table("action"), r, a -> isIn(a, gangid) && !flag(a, "_hidden"), true);
        });
        s.route("QueryActionCommentListService", r -> {
            r.user();
            int actionid = action(r).get("actionid").getAsInt();
            return page(s.table("comment"), r, c -> c.get("actionid").getAsInt() == actionid, false);
        });
        s.route("CommentActionService", r -> {
            JsonObject user = r.user();
            JsonObject action = action(r);
            String text = r.string("comment");
            if (text == null || text.trim().isEmpty()) {
                throw new GangServer.Fail("comment is empty");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentid", s.nextId("comment"));
            comment.add("actionid", action.get("actionid"));
            comment.add("userid", user.get("userid"));
            comment.add("nickname", user.get("nickname"));
            comment.addProperty("comment", text);
            if (r.has("refuserid") && r.integer("refuserid") != 0) {
                comment.addProperty("refuserid", r.integer("refuserid"));
            }
            comment.addProperty("createtime", now());
            s.table("comment").add(comment);
            add(action, "commentnum", 1);
            return comment;
        });
        s.route("DeleteCommentService", r -> {
            int userid = r.userid();
            JsonObject comment = s.find("comment", "commentid", r.integer("commentid"));
            if (comment == null) {
                throw new GangServer.Fail("comment not found");
            }
            if (comment.get("userid").getAsInt() != userid) {
                throw new GangServer.Fail("not your comment");
            }
            s.table("comment").remove(comment);
            JsonObject action = s.find("action", "actionid", comment.get("actionid").getAsInt());
            if (action != null) {
                add(action, "commentnum", -1);
            }
            return null;
        });
        s.route("PublishActionService", r -> {
            JsonObject user = r.user();
            int gangid = r.gangid();
            if (empty(r.string("content")) && empty(r.string("soundurl")) && empty(r.string("picurl"))) {
                throw new GangServer.Fail("dynamic is empty");
            }
            JsonObject action = new JsonObject();
            action.addProperty("actionid", s.nextId("action"));
            action.add("userid", user.get("userid"));
            action.add("nickname", user.get("nickname"));
            action.add("iconurl", user.get("iconurl"));
            action.addProperty("content", r.string("content"));
            action.addProperty("soundurl", r.string("soundurl"));
            action.addProperty("soundtime", r.has("soundtime") ? r.integer("soundtime") : 0);
            action.addProperty("picurl", r.string("picurl"));
            action.addProperty("supportnum", 0);
            action.addProperty("commentnum", 0);
            action.addProperty("istop", 0);
            action.addProperty("createtime", now());
            action.addProperty("_consortiaid", gangid);
            action.add("_supporters", new JsonArray());
            s.table("action").add(action);
            return view(action);
        });
        s.route("DeleteActionService", r -> {
            int userid = r.userid();
            JsonObject action = action(r);
            if (action.get("userid").getAsInt() != userid) {
                throw new GangServer.Fail("not your dynamic");
            }
            s.table("action").remove(action);
            s.table("comment").removeIf(c -> c.get("actionid").equals(action.get("actionid")));
            return null;
        });
        s.route("SupportActionService", r -> {
            JsonElement userid = r.user().get("userid");
            JsonObject action = action(r);
            JsonArray supporters = action.getAsJsonArray("_supporters");
            boolean support = r.integer("issupport") == 1;
            if (support == supporters.contains(userid)) {
                throw new GangServer.Fail(support ? "already supported" : "not supported");
            }
            if (support) {
                supporters.add(userid);
            } else {
                supporters.remove(userid);
            }
            add(action, "supportnum", support ? 1 : -1);
            return view(action);
        });
        // 置顶与隐藏：只有动态所在帮会的管理者（会长、管理员）可以操作；置顶再调一次即取消
        s.route("UpActionTopService", r -> {
            JsonObject action = gangAction(r);
            action.addProperty("istop", action.get("istop").getAsInt() == 1 ? 0 : 1);
            return view(action);
        });
        s.route("HideActionService", r -> {
            gangAction(r).addProperty("_hidden", true);
            return null;
        });
        // 举报：每人对同一动态只能举报一次
        s.route("WarnActionService", r -> {
            JsonElement userid = r.user().get("userid");
            JsonObject action = action(r);
            if (!action.has("_reporters")) {
                action.add("_reporters", new JsonArray());
            }
            JsonArray reporters = action.getAsJsonArray("_reporters");
            if (reporters.contains(userid)) {
                throw new GangServer.Fail("already reported");
            }
            reporters.add(userid);
            return null;
        });
    }

    private static JsonObject action(Request r) {
        JsonObject action = r.server.find("action", "actionid", r.integer("actionid"));
        if (action == null) {
            throw new GangServer.Fail("dynamic not found");
        }
        return action;
    }

    /** The dynamic, when the acting user manages (owner or manager) its gang. */
    private static JsonObject gangAction(Request r) {
        GroupRoutes.role(r, GroupRoutes.MANAGER);
        int gangid = r.gangid();
        JsonObject action = action(r);
        if (!isIn(action, gangid)) {
            throw new GangServer.Fail("not a gang member");
        }
        return action;
    }

    private static boolean isIn(JsonObject action, int gangid) {
        return action.get("_consortiaid").getAsInt() == gangid;
    }

    private static boolean flag(JsonObject record, String key) {
        return record.has(key) && record.get(key).getAsBoolean();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void add(JsonObject record, String key, int n) {
        record.addProperty(key, Math.max(0, record.get(key).getAsInt() + n));
    }

    // ---- shared with ChatRoutes and FriendRoutes ----

    /** Server time in milliseconds as text, strictly rising so that endtime paging never skips a record. */
    static synchronized String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return String.valueOf(lastTime);
    }

    /**
     * One page, newest first: the matching records created before "endtime" (milliseconds; anything else, or none,
     * means now), page "page" (from 1) of "size" of them (default 20). With topFirst, records with istop 1 come first.
     */
    static List<JsonObject> page(List<JsonObject> table, Request r, Predicate<JsonObject> match, boolean topFirst) {
        long end = Long.MAX_VALUE;
        String endtime = r.string("endtime");
        if (endtime != null && endtime.matches("\\d+")) {
            end = Long.parseLong(endtime);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : table) {
            if (match.test(record) && Long.parseLong(record.get("createtime").getAsString()) < end) {
                found.add(record);
            }
        }
        Comparator<JsonObject> order = Comparator.comparingLong(o -> -Long.parseLong(o.get("createtime").getAsString()));
        if (topFirst) {
            order = Comparator.<JsonObject>comparingInt(o -> -o.get("istop").getAsInt()).thenComparing(order);
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject record : GroupRoutes.slice(found, r, order)) {
            page.add(view(record));
        }
        return page;
    }

    /** A copy of the record without the server's own ("_") keys. */
    static JsonObject view(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }
}
