package com.qm.gangsdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qm.gangsdk.core.outer.common.entity.XLDynamicBean;
import com.qm.gangsdk.core.outer.common.entity.XLDynamicCommentBean;
import com.qm.gangsdk.core.outer.manager.GangDynamicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GangDynamicTest extends ServerTestBase {
    private final GangDynamicManager dm = new GangDynamicManager();

    /** The upload answers a URL that serves the uploaded file's bytes. */
    static void assertServes(String path, String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(path)), in.readAllBytes());
        }
    }

    // 发布：先传图片，再传语音，最后发布；任何一步失败都不发布
    @Test
    public void publishUploadsThenPublishes() throws Exception {
        int me = login("d-a").getUserid();
        as(me, "CreateConsortiaService", "consortianame", "Dyn");
        List<String> none = new ArrayList<>();
        assertTrue(fail(cb -> dm.publishDynamic("x", null, 0, Arrays.asList("/no/such.png"), cb)).contains("/no/such.png"));
        assertEquals("语音上传失败", fail(cb -> dm.publishDynamic("x", "/no/such.mp3", 3, none, cb)));
        List<String> png = Arrays.asList(pngFile());
        assertEquals("语音上传失败", fail(cb -> dm.publishDynamic("x", "/no/such.mp3", 3, png, cb)));
        assertTrue(s.findAll("action", "userid", me).isEmpty());

        String p1 = pngFile(), p2 = pngFile(), sound = pngFile();
        // 无类型的结果：整数仍是整数
        java.util.Map<?, ?> published = ok(cb -> dm.publishDynamic("text only", null, 0, none, cb));
        assertEquals(Long.class, published.get("actionid").getClass());
        ok(cb -> dm.publishDynamic("pictures", null, 0, Arrays.asList(p1, p2), cb));
        ok(cb -> dm.publishDynamic("sound", sound, 5, none, cb));
        ok(cb -> dm.publishDynamic("both", sound, 6, Arrays.asList(p1), cb));
        List<XLDynamicBean> list = ok(cb -> dm.getGangDynamicList(10, null, cb));
        assertEquals(4, list.size());
        XLDynamicBean both = list.get(0), withSound = list.get(1), pics = list.get(2), text = list.get(3);
        assertEquals("text only", text.getContent());
        assertNull(text.getSoundurl());
        assertNull(text.getPicurl());
        String[] urls = pics.getPicurl().split(",");
        assertEquals(2, urls.length);
        assertServes(p1, urls[0]);
        assertServes(p2, urls[1]);
        assertNull(pics.getSoundurl());
        assertServes(sound, withSound.getSoundurl());
        assertEquals(5, withSound.getSoundtime());
        assertNull(withSound.getPicurl());
        assertServes(sound, both.getSoundurl());
        assertServes(p1, both.getPicurl());
        assertEquals(me, (int) both.getUserid());
        // 分页：endtime 之前最新的 size 条
        List<XLDynamicBean> older = ok(cb -> dm.getGangDynamicList(2, both.getCreatetime(), cb));
        assertEquals(Arrays.asList("sound", "pictures"), Arrays.asList(older.get(0).getContent(), older.get(1).getContent()));
    }

    @Test
    public void supportCommentManageAndReport() {
        int me = login("d-b").getUserid();
        int gang = as(me, "CreateConsortiaService", "consortianame", "Dyn2").get("consortiaid").getAsInt();
        int b = player("d-c");
        as(b, "ConsortiaApplicationService", "consortiaid", gang);
        int id = as(b, "PublishActionService", "content", "from b").get("actionid").getAsInt();

        ok(cb -> dm.supportDynamic(id, true, cb));
        assertEquals("already supported", fail(cb -> dm.supportDynamic(id, true, cb)));
        List<XLDynamicBean> mine = ok(cb -> dm.getUserDynamicList(b, 10, null, cb));
        assertEquals(1, mine.get(0).getSupportnum());
        ok(cb -> dm.supportDynamic(id, false, cb));
        assertEquals("not supported", fail(cb -> dm.supportDynamic(id, false, cb)));

        XLDynamicCommentBean c = ok(cb -> dm.commentDynamic(id, "nice", 0, cb));
        as(b, "CommentActionService", "actionid", id, "comment", "thanks", "refuserid", me);
        assertEquals("comment is empty", fail(cb -> dm.commentDynamic(id, "", 0, cb)));
        List<XLDynamicCommentBean> comments = ok(cb -> dm.getDynamicCommentList(id, 10, null, cb));
        assertEquals("thanks", comments.get(0).getComment());
        assertEquals(me, (int) comments.get(0).getRefuserid());
        assertEquals(0, s.call("DeleteCommentService", b, java.util.Map.of("commentid", c.getCommentid())).get("status").getAsInt());
        ok(cb -> dm.deleteComment(c.getCommentid(), cb));
        XLDynamicBean d = ((List<XLDynamicBean>) ok(cb -> dm.getGangDynamicList(10, null, cb))).get(0);
        assertEquals(0, d.getSupportnum());
        assertEquals(1, d.getCommentnum());

        // 置顶、隐藏只给管理者；举报每人一次；只能删自己的动态
        ok(cb -> dm.topDynamic(id, cb));
        assertEquals(0, s.call("HideActionService", b, java.util.Map.of("actionid", id)).get("status").getAsInt());
        ok(cb -> dm.reportDynamic(id, cb));
        assertEquals("already reported", fail(cb -> dm.reportDynamic(id, cb)));
        assertEquals("not your dynamic", fail(cb -> dm.deleteDynamic(id, cb)));
        assertEquals(1, ((List<XLDynamicBean>) ok(cb -> dm.getGangDynamicList(10, null, cb))).get(0).getIstop());
        ok(cb -> dm.hideDynamic(id, cb));
        assertTrue(((List<?>) ok(cb -> dm.getGangDynamicList(10, null, cb))).isEmpty());
        assertEquals("dynamic not found", fail(cb -> dm.commentDynamic(999, "x", 0, cb)));
        assertEquals("user not found", fail(cb -> dm.getUserDynamicList(9999, 10, null, cb)));
        int outsider = player("d-d");
        assertEquals("not a gang member", s.call("QueryConsortiaActionListService", outsider, null).get("message").getAsString());
    }
}
