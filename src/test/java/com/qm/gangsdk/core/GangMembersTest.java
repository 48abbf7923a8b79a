package com.qm.gangsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberInfoBean;
import com.qm.gangsdk.core.outer.manager.GangGroupManager;
import com.qm.gangsdk.core.outer.manager.GangMembersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GangMembersTest extends ServerTestBase {
    private final GangMembersManager members = new GangMembersManager();
    private final GangGroupManager groups = GangSDKCore.getInstance().groupManager();

    @Test
    public void manageMembers() {
        login("m-a");
        int gang = ((XLGangInfoBean) ok(cb -> groups.createGang("Hawks", null, null, cb))).getConsortiaid();
        int b = player("m-b");
        int c = player("m-c");
        as(b, "ConsortiaApplicationService", "consortiaid", gang);
        as(c, "ConsortiaApplicationService", "consortiaid", gang);
        XLGangMemberInfoBean info = ok(cb -> members.getGangMemberInfo(b, cb));
        assertEquals(3, info.getRoleid());
        assertEquals("member", info.getRolename());
        ok(cb -> members.modifyMemberRole(b, 2, cb));
        assertEquals(2, ((XLGangMemberInfoBean) ok(cb -> members.getGangMemberInfo(b, cb))).getRoleid());

        ok(cb -> members.muteMember(c, 3600, "spam", cb));
        List<XLGangMemberInfoBean> muted = ok(cb -> groups.getGangMuteMembersList("", 10, cb));
        assertEquals(c, muted.get(0).getUserid().intValue());
        assertNotNull(muted.get(0).getSpeakendtime());
        ok(cb -> members.cancelMuteMember(String.valueOf(c), cb));
        assertTrue(((List<?>) ok(cb -> groups.getGangMuteMembersList("", 10, cb))).isEmpty());

        ok(cb -> members.kickOutMember(c, "bye", cb));
        assertTrue(!server("user", "userid", c).has("consortiaid"));
        assertEquals("not a member of this gang", fail(cb -> members.getGangMemberInfo(c, cb)));
        ok(cb -> members.inviteMember("m-c-nick", cb));
        assertEquals(gang, server("visit", "_userid", c).get("consortiaid").getAsInt());
        assertEquals("user not found", fail(cb -> members.inviteMember("nobody", cb)));

        // 转让帮主后自己成为普通成员，不能再踢人
        ok(cb -> members.transferGangOwner(b, cb));
        assertEquals(1, server("user", "userid", b).get("roleid").getAsInt());
        assertEquals("no permission", fail(cb -> members.kickOutMember(b, "x", cb)));
    }
}
