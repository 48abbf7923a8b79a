package com.qm.gangsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.manager.GangChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GangChatTest extends ServerTestBase {
    private final GangChatManager chat = GangSDKCore.getInstance().chatManager();

    /** Waits until the user's pomelo session has entered, so later pushes reach it. */
    static void online(int userid) {
        TestSupport.await(() -> s.pomelo().sessions(userid, false) > 0);
    }

    static boolean has(List<?> cache, String content) {
        return cache.stream().anyMatch(m -> content.equals(((XLMessageBody) m).getContent()));
    }

    // 帮会、招募、单聊：发出的消息存下并推给其他人；历史取 endtime 之前最新的 size 条，旧的在前
    @Test
    public void sendPushAndHistory() {
        int me = login("c-a").getUserid();
        int gang = as(me, "CreateConsortiaService", "consortianame", "Chat").get("consortiaid").getAsInt();
        int b = player("c-b"), outsider = player("c-c");
        as(b, "ConsortiaApplicationService", "consortiaid", gang);
        online(me);

        as(b, "SendMessageService", "chattype", 1, "messagetype", 1, "content", "hello gang");
        as(outsider, "SendMessageService", "chattype", 2, "messagetype", 1, "content", "join us");
        as(b, "SendSingleMessageService", "chattype", 3, "messagetype", 1, "targetid", me, "content", "psst");
        TestSupport.await(() -> has(chat.getMessagesGangCache(), "hello gang")
                && has(chat.getMessagesRecruitCache(), "join us") && has(chat.getMessagesChatSingleCache(), "psst"));
        assertEquals("not a gang member", s.call("SendMessageService", outsider,
                java.util.Map.of("chattype", 1, "messagetype", 1, "content", "x")).get("message").getAsString());

        ok(cb -> chat.sendTextMessage("hi all", 1, cb));
        XLMessageSpecialBean special = new Gson().fromJson("{\"title\":\"raid\",\"url\":\"game://raid\"}", XLMessageSpecialBean.class);
        XLMessageBody sent = ok(cb -> chat.sendSpecialMessage(special, 1, cb));
        assertEquals(3, sent.getMessagetype());
        assertEquals("raid", new Gson().fromJson(sent.getContent(), XLMessageSpecialBean.class).getTitle());
        assertTrue(has(chat.getMessagesGangCache(), "hi all"));
        XLMessageBody single = ok(cb -> chat.sendSingleChatTextMessage("back", b, cb));
        assertEquals(b, (int) single.getTargetid());
        assertEquals("target user not found", fail(cb -> chat.sendSingleChatTextMessage("x", 9999, cb)));
        assertEquals("content is empty", fail(cb -> chat.sendTextMessage("", 1, cb)));

        List<XLMessageBody> page = ok(cb -> chat.getChatHistory(1, 2, 1, null, cb));
        assertEquals("hi all", page.get(0).getContent());
        assertEquals(3, page.get(1).getMessagetype());
        List<XLMessageBody> older = ok(cb -> chat.getChatHistory(1, 2, 1, page.get(0).getCreatetime(), cb));
        assertEquals(1, older.size());
        assertEquals("hello gang", older.get(0).getContent());
        List<XLMessageBody> second = ok(cb -> chat.getChatHistory(1, 2, 2, null, cb)); // 第 2 页
        assertEquals(1, second.size());
        assertEquals("hello gang", second.get(0).getContent());
        List<XLMessageBody> singles = ok(cb -> chat.getChatHistory(3, 10, 1, null, cb));
        assertEquals(2, singles.size());
        assertEquals("back", singles.get(1).getContent());
    }

    // 语音：先上传，发送上传得到的地址；上传失败时什么也不发
    @Test
    public void voiceUploadsFirst() throws Exception {
        int me = login("c-v").getUserid();
        as(me, "CreateConsortiaService", "consortianame", "Voice");
        int stored = s.table("message").size();
        assertTrue(fail(cb -> chat.sendVoiceMessage("/no/such.amr", 3, 1, cb)).contains("/no/such.amr"));
        assertEquals(stored, s.table("message").size());
        String file = pngFile();
        XLMessageBody voice = ok(cb -> chat.sendVoiceMessage(file, 3, 1, cb));
        assertEquals(2, voice.getMessagetype());
        assertEquals(3, voice.getSoundtime());
        GangDynamicTest.assertServes(file, voice.getSoundurl());
    }
}
