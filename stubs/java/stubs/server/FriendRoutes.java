/*
 * Part of the stand-in gang server (see GangServer): the friend services of InnerGangFriendsManager and the game list
 * of InnerGangGameManager. Tables: "friend" (one record per direction: _userid, friendid, notename), "blacklist"
 * (_userid, targetid), "friendmessage" (XLGangFriendChatMessageBean keys; _read by the receiver, _deletedby users),
 * "friendtop" (_userid, friendid), "game" (XLGameInfoBean keys, a small fixed list; every user plays game 1).
 * Friend messagetype 1 text, 2 voice (soundurl, soundtime), 3 invite (content = XLMessageSpecialBean JSON).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class FriendRoutes {
    private FriendRoutes() {
    }

    static void register(GangServer s) {
        game(s, "Demo Game");
        game(s, "Demo Game 2");
        s.route("QueryGameListService", r -> {
            r.user();
            return s.table("game");
        });

        s.route("QueryFriendListService", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : s.findAll("friend", "_userid", r.userid())) {
                list.add(friendBean(s, user(s, f.get("friendid").getAsInt()), f));
            }
            return list;
        });
        // 按昵称（包含）或 gameuserid（相等）搜索自己以外的用户
        s.route("SearchFriendService", r -> {
            int me = r.userid();
            String keyword = r.string("keyword");
            if (keyword == null || keyword.trim().isEmpty()) {
                throw new GangServer.Fail("keyword is empty");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : s.table("user")) {
                int id = u.get("userid").getAsInt();
                if (id != me && (text(u, "nickname").contains(keyword) || text(u, "gameuserid").equals(keyword))) {
                    list.add(friendBean(s, u, friend(s, me, id)));
                }
            }
            return list;
        });
        // 加好友：双方互为好友
        s.route("AddFriendService", r -> addFriend(s, r.userid(), user(s, r.integer("friendid"))));
        s.route("AddFriendByGameUserIdService", r -> {
            JsonObject target = r.string("gameuserid") == null ? null : s.find("user", "gameuserid", r.string("gameuserid"));
            if (target == null) {
                throw new GangServer.Fail("user not found");
            }
            return addFriend(s, r.userid(), target);
        });
        s.route("DeleteFriendService", r -> {
            int me = r.userid();
            int friendid = mustFriend(s, me, r.integer("friendid")).get("friendid").getAsInt();
            unfriend(s, me, friendid);
            return null;
        });
        s.route("UpdateFriendNoteNameService", r -> {
            JsonObject f = mustFriend(s, r.userid(), r.integer("friendid"));
            f.addProperty("notename", r.string("notename"));
            return friendBean(s, user(s, f.get("friendid").getAsInt()), f);
        });

        // 黑名单：拉黑即解除好友；被拉黑的一方不能再加好友或发消息
        s.route("AddFriendBlackListService", r -> {
            int me = r.userid();
            int target = user(s, r.integer("targetid")).get("userid").getAsInt();
            if (target == me || blacklist(s, me, target) != null) {
                throw new GangServer.Fail(target == me ? "cannot blacklist yourself" : "already in blacklist");
            }
            unfriend(s, me, target);
            JsonObject b = new JsonObject();
            b.addProperty("_userid", me);
            b.addProperty("targetid", target);
            s.table("blacklist").add(b);
            return null;
        });
        s.route("QueryFriendBlackListService", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : s.findAll("blacklist", "_userid", r.userid())) {
                JsonObject u = user(s, b.get("targetid").getAsInt());
                JsonObject bean = new JsonObject();
                bean.add("targetid", u.get("userid"));
                bean.add("nickname", u.get("nickname"));
                bean.add("iconurl", u.get("iconurl"));
                list.add(bean);
            }
            return list;
        });
        s.route("RemoveFriendBlackListService", r -> {
            JsonObject b = blacklist(s, r.userid(), r.integer("targetid"));
            if (b == null) {
                throw new GangServer.Fail("not in blacklist");
            }
            s.table("blacklist").remove(b);
            return null;
        });

        // 消息列表：每个有消息的好友一项（最后一条、未读数、置顶），置顶在前，其余按最后时间倒序
        s.route("QueryFriendMessageListService", r -> {
            int me = r.userid();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : s.findAll("friend", "_userid", me)) {
                int friendid = f.get("friendid").getAsInt();
                List<JsonObject> messages = conversation(s, me, friendid);
                if (messages.isEmpty()) {
                    continue;
                }
                JsonObject last = messages.get(messages.size() - 1);
                int unread = 0;
                for (JsonObject m : messages) {
                    if (m.get("senderid").getAsInt() == friendid && !m.get("_read").getAsBoolean()) {
                        unread++;
                    }
                }
                JsonObject u = user(s, friendid);
                JsonObject bean = new JsonObject();
                bean.addProperty("friendid", friendid);
                bean.add("nickname", u.get("nickname"));
                bean.add("iconurl", u.get("iconurl"));
                bean.addProperty("lastcontent", last.get("messagetype").getAsInt() == 2 ? "[voice]" : text(last, "content"));
                bean.addProperty("unreadnum", unread);
                bean.addProperty("istop", top(s, me, friendid) != null ? 1 : 0);
                bean.add("lasttime", last.get("createtime"));
                list.add(bean);
            }
            list.sort(Comparator.<JsonObject>comparingInt(b -> -b.get("istop").getAsInt())
                    .thenComparing(b -> -Long.parseLong(b.get("lasttime").getAsString())));
            return list;
        });
        s.route("SetFriendMessageTopService", r -> {
            int me = r.userid();
            int friendid = mustFriend(s, me, r.integer("friendid")).get("friendid").getAsInt();
            JsonObject top = top(s, me, friendid);
            if (r.integer("istop") == 1 && top == null) {
                top = new JsonObject();
                top.addProperty("_userid", me);
                top.addProperty("friendid", friendid);
                s.table("friendtop").add(top);
            } else if (r.integer("istop") != 1 && top != null) {
                s.table("friendtop").remove(top);
            }
            return null;
        });
        // 删除消息：只对自己隐藏与该好友的全部消息
        s.route("DeleteFriendMessageService", r -> {
            int me = r.userid();
            int friendid = mustFriend(s, me, r.integer("friendid")).get("friendid").getAsInt();
            for (JsonObject m : conversation(s, me, friendid)) {
                m.getAsJsonArray("_deletedby").add(me);
            }
            s.table("friendtop").remove(top(s, me, friendid));
            return null;
        });

        // 聊天记录：endtime 之前最新的 size 条，旧的在前；读过即把好友发来的消息记为已读
        s.route("QueryFriendChatMessageService", r -> {
            int me = r.userid();
            int friendid = mustFriend(s, me, r.integer("friendid")).get("friendid").getAsInt();
            List<JsonObject> messages = conversation(s, me, friendid);
            for (JsonObject m : messages) {
                if (m.get("senderid").getAsInt() == friendid) {
                    m.addProperty("_read", true);
                }
            }
            List<JsonObject> page = DynamicRoutes.page(messages, r, m -> true, false);
            Collections.reverse(page);
            return page;
        });
        // 发消息给一个或多个好友（receivers 逗号分隔），每个接收者一条记录并推送 onFriendMessage；回答第一条
        s.route("SendFriendMessageService", r -> {
            JsonObject user = r.user();
            int me = user.get("userid").getAsInt();
            int messagetype = r.integer("messagetype");
            String receivers = r.string("receivers");
            List<Integer> ids = new ArrayList<>();
            for (String id : receivers == null ? new String[0] : receivers.split(",")) {
                try {
                    ids.add(mustFriend(s, me, Integer.parseInt(id.trim())).get("friendid").getAsInt());
                } catch (NumberFormatException e) {
                    throw new GangServer.Fail("bad receivers");
                }
            }
            if (ids.isEmpty()) {
                throw new GangServer.Fail("no receivers");
            }
            if (messagetype == 2 ? r.string("soundurl") == null
                    : messagetype < 1 || messagetype > 3 || r.string("content") == null || r.string("content").trim().isEmpty()) {
                throw new GangServer.Fail(messagetype == 2 ? "missing soundurl" : "bad messagetype or empty content");
            }
            JsonObject first = null;
            for (int receiver : ids) {
                JsonObject m = new JsonObject();
                m.addProperty("messageid", s.nextId("friendmessage"));
                m.addProperty("senderid", me);
                m.addProperty("receiverid", receiver);
                m.add("nickname", user.get("nickname"));
                m.addProperty("messagetype", messagetype);
                if (messagetype == 2) {
                    m.addProperty("soundurl", r.string("soundurl"));
                    m.addProperty("soundtime", r.has("soundtime") ? r.integer("soundtime") : 0);
                } else {
                    m.addProperty("content", r.string("content"));
                }
                m.addProperty("createtime", DynamicRoutes.now());
                m.addProperty("_read", false);
                m.add("_deletedby", new JsonArray());
                s.table("friendmessage").add(m);
                s.push(receiver, "onFriendMessage", DynamicRoutes.view(m), false);
                if (first == null) {
                    first = DynamicRoutes.view(m);
                }
            }
            return first;
        });
    }

    private static void game(GangServer s, String name) {
        JsonObject g = new JsonObject();
        g.addProperty("gameid", s.nextId("game"));
        g.addProperty("gamename", name);
        g.addProperty("iconurl", "");
        s.table("game").add(g);
    }

    private static JsonObject user(GangServer s, int userid) {
        JsonObject u = s.find("user", "userid", userid);
        if (u == null) {
            throw new GangServer.Fail("user not found");
        }
        return u;
    }

    private static String text(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }

    private static JsonObject friend(GangServer s, int me, int friendid) {
        for (JsonObject f : s.findAll("friend", "_userid", me)) {
            if (f.get("friendid").getAsInt() == friendid) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject mustFriend(GangServer s, int me, int friendid) {
        JsonObject f = friend(s, me, friendid);
        if (f == null) {
            throw new GangServer.Fail("friend not found");
        }
        return f;
    }

    private static JsonObject blacklist(GangServer s, int me, int target) {
        for (JsonObject b : s.findAll("blacklist", "_userid", me)) {
            if (b.get("targetid").getAsInt() == target) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject top(GangServer s, int me, int friendid) {
        for (JsonObject t : s.findAll("friendtop", "_userid", me)) {
            if (t.get("friendid").getAsInt() == friendid) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject addFriend(GangServer s, int me, JsonObject target) {
        int id = target.get("userid").getAsInt();
        if (id == me) {
            throw new GangServer.Fail("cannot add yourself");
        }
        if (friend(s, me, id) != null) {
            throw new GangServer.Fail("already friends");
        }
        if (blacklist(s, id, me) != null || blacklist(s, me, id) != null) {
            throw new GangServer.Fail("in blacklist");
        }
        JsonObject mine = link(s, me, id);
        link(s, id, me);
        return friendBean(s, target, mine);
    }

    private static JsonObject link(GangServer s, int from, int to) {
        JsonObject f = new JsonObject();
        f.addProperty("_userid", from);
        f.addProperty("friendid", to);
        s.table("friend").add(f);
        return f;
    }

    private static void unfriend(GangServer s, int a, int b) {
        s.table("friend").remove(friend(s, a, b));
        s.table("friend").remove(friend(s, b, a));
    }

    /** The messages between the two users that "me" has not deleted, oldest first. */
    private static List<JsonObject> conversation(GangServer s, int me, int friendid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.table("friendmessage")) {
            int from = m.get("senderid").getAsInt();
            int to = m.get("receiverid").getAsInt();
            boolean between = (from == me && to == friendid) || (from == friendid && to == me);
            if (between && !m.getAsJsonArray("_deletedby").contains(new JsonPrimitive(me))) {
                list.add(m);
            }
        }
        return list;
    }

    private static JsonObject friendBean(GangServer s, JsonObject u, JsonObject friend) {
        JsonObject game = s.table("game").get(0);
        JsonObject bean = new JsonObject();
        bean.add("friendid", u.get("userid"));
        bean.add("gameuserid", u.get("gameuserid"));
        bean.add("nickname", u.get("nickname"));
        bean.add("iconurl", u.get("iconurl"));
        if (friend != null && friend.has("notename")) {
            bean.add("notename", friend.get("notename"));
        }
        bean.add("gameid", game.get("gameid"));
        bean.add("gamename", game.get("gamename"));
        return bean;
    }
}
