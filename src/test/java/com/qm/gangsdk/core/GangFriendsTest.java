package com.qm.gangsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.inner.manager.InnerGangFriendsManager;
import com.qm.gangsdk.core.outer.common.entity.XLGameInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendBlackListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.manager.GangFriendsManager;
import com.qm.gangsdk.core.outer.manager.GangGameManager;
import com.qm.gangsdk.ui.GangSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GangFriendsTest extends ServerTestBase {
    private final GangFriendsManager friends = GangSDK.getInstance().friendsManager();

    // 好友、黑名单、备注名；游戏列表
    @Test
    public void friendsBlacklistAndGames() {
        int me = login("f-a").getUserid();
        int b = player("f-b"), c = player("f-c");
        List<XLGangFriendListBean> found = ok(cb -> friends.searchFriend("f-b-ni", cb));
        assertEquals(b, (int) found.get(0).getFriendid());
        ok(cb -> friends.addFriend(b, cb));
        assertEquals("already friends", fail(cb -> friends.addFriend(b, cb)));
        assertEquals("user not found", fail(cb -> friends.addFriend(9999, cb)));
        ok(cb -> friends.addFriendWithGameFriendId("f-c", cb));
        ok(cb -> InnerGangFriendsManager.getInstance().updateFriendNoteName(b, "bee", cb));
        List<XLGangFriendListBean> list = ok(cb -> friends.getFriendList(cb));
        assertEquals(2, list.size());
        assertEquals("bee", list.get(0).getNotename());
        assertEquals("f-c", list.get(1).getGameuserid());
        ok(cb -> friends.deleteFriend(b, cb));
        assertEquals("friend not found", fail(cb -> friends.deleteFriend(b, cb)));

        // 拉黑即解除好友，对方不能再加
        ok(cb -> friends.addFriendBlackList(c, cb));
        assertTrue(((List<?>) ok(cb -> friends.getFriendList(cb))).isEmpty());
        List<XLGangFriendBlackListBean> black = ok(cb -> friends.getFriendBlackList(cb));
        assertEquals(c, (int) black.get(0).getTargetid());
        assertEquals("in blacklist", s.call("AddFriendService", c, Map.of("friendid", me)).get("message").getAsString());
        ok(cb -> friends.removeBlackList(c, cb));
        assertEquals("not in blacklist", fail(cb -> friends.removeBlackList(c, cb)));

        List<XLGameInfoBean> games = ok(cb -> new GangGameManager().getGameList(cb));
        assertEquals(2, games.size());
        assertEquals(games.get(0).getGamename(), found.get(0).getGamename());
    }

    // 好友消息：存下并推给接收者；消息列表（最后一条、未读、置顶）；语音先上传；邀请发给多个好友
    @Test
    public void friendMessages() throws Exception {
        int me = login("f-m").getUserid();
        int b = player("f-n"), c = player("f-o");
        ok(cb -> friends.addFriend(b, cb));
        GangChatTest.online(me);
        String invite = "{\"title\":\"join my gang\"}";
        as(b, "SendFriendMessageService", "receivers", String.valueOf(me), "messagetype", 3, "content", invite);
        as(b, "SendFriendMessageService", "receivers", String.valueOf(me), "messagetype", 1, "content", "hey");
        TestSupport.await(() -> friends.getFriendChatMessagesCache().stream()
                .anyMatch(m -> "hey".equals(((XLGangFriendChatMessageBean) m).getContent())));

        ok(cb -> friends.setFriendMessageTop(b, true, cb));
        XLGangFriendMessageBean item = ((List<XLGangFriendMessageBean>) ok(cb -> friends.getFriendMessageList(cb))).get(0);
        assertEquals("hey", item.getLastcontent());
        assertEquals(2, item.getUnreadnum());
        assertEquals(1, item.getIstop());
        List<XLGangFriendChatMessageBean> chat = ok(cb -> friends.getFriendChatMessageList(b, 10, null, cb));
        assertEquals(3, chat.get(0).getMessagetype());
        assertEquals("hey", chat.get(1).getContent());
        assertEquals(0, ((List<XLGangFriendMessageBean>) ok(cb -> friends.getFriendMessageList(cb))).get(0).getUnreadnum());

        XLGangFriendChatMessageBean text = ok(cb -> friends.sendFriendTextMessage(b, "yo", cb));
        assertEquals(b, (int) text.getReceiverid());
        assertEquals("friend not found", fail(cb -> friends.sendFriendTextMessage(c, "yo", cb)));
        assertTrue(fail(cb -> friends.sendFriendVoiceMessage(b, "/no/such.amr", 2, cb)).contains("/no/such.amr"));
        String file = pngFile();
        XLGangFriendChatMessageBean voice = ok(cb -> friends.sendFriendVoiceMessage(b, file, 2, cb));
        GangDynamicTest.assertServes(file, voice.getSoundurl());

        XLMessageSpecialBean bean = new Gson().fromJson(invite, XLMessageSpecialBean.class);
        int stored = s.table("friendmessage").size();
        assertEquals("friend not found", fail(cb -> friends.sendFriendInviteMessage(Arrays.asList(b, c), bean, cb)));
        assertEquals(stored, s.table("friendmessage").size());
        ok(cb -> friends.addFriend(c, cb));
        XLGangFriendChatMessageBean sent = ok(cb -> friends.sendFriendInviteMessage(Arrays.asList(b, c), bean, cb));
        assertEquals(3, sent.getMessagetype());
        assertEquals("join my gang", new Gson().fromJson(sent.getContent(), XLMessageSpecialBean.class).getTitle());
        assertEquals(stored + 2, s.table("friendmessage").size());

        ok(cb -> friends.deleteFriendMessage(b, cb));
        List<XLGangFriendMessageBean> left = ok(cb -> friends.getFriendMessageList(cb));
        assertEquals(1, left.size());
        assertEquals(c, (int) left.get(0).getFriendid());
    }
}
