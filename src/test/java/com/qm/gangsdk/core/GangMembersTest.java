/*
 * Exercises GangMembersManager end to end, with the SDK logged in as the owner "m-a" while
 * ServerTestBase helpers act as the other players and read stored rows. One gang is created, and
 * then role change, mute, unmute, kick, invite and owner transfer run in that order on the same
 * members. Each step relies on the state the step before it left behind: c must be muted before
 * the mute list is checked, and kicked out before it can be invited again.
 */
package com.qm.gangsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // The SDK's createGang answers with the gang bean, and its consortiaid is the id that
        // every later server call uses to join the gang.
        int gang = ((XLGangInfoBean) ok(cb -> groups.createGang("Hawks", null, null, cb))).getConsortiaid();
        int b = player("m-b");
        int c = player("m-c");
        // b and c join through ConsortiaApplicationService, which gives the gang three members;
        // the asserts below show that a new joiner gets role id 3, named "member".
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
        // 几个 id 中有一个不是成员：谁也不解除
        assertEquals("not a member of this gang", fail(cb -> members.cancelMuteMember(c + ",999", cb)));
        // speakendtime is still set on c's server row, so the failed batch unmuted nobody, not
        // even the valid id c.
        assertNotNull(server("user", "userid", c).get("speakendtime"));
        ok(cb -> members.cancelMuteMember(String.valueOf(c), cb));
        assertTrue(((List<?>) ok(cb -> groups.getGangMuteMembersList("", 10, cb))).isEmpty());

        ok(cb -> members.kickOutMember(c, "bye", cb));
        // After the kick, c's user row drops consortiaid entirely rather than holding null, and
        // member info for c fails from then on.
        assertTrue(!server("user", "userid", c).has("consortiaid"));
        assertEquals("not a member of this gang", fail(cb -> members.getGangMemberInfo(c, cb)));
        // 按用户 id 邀请，逗号分隔；有一个找不到时谁也不邀请
        int d = player("m-d");
        assertEquals("user not found", fail(cb -> members.inviteMember(c + ",nobody", cb)));
        // No visit row exists for c, which confirms that the invite with one unknown id sent
        // nothing to anyone.
        assertNull(server("visit", "_userid", c));
        ok(cb -> members.inviteMember(c + "," + d, cb));
        assertEquals(gang, server("visit", "_userid", c).get("consortiaid").getAsInt());
        assertEquals(gang, server("visit", "_userid", d).get("consortiaid").getAsInt());

        // 转让帮主后自己成为普通成员，不能再踢人
        ok(cb -> members.transferGangOwner(b, cb));
        // After the transfer, b's row holds role id 1, and the SDK user, now an ordinary member,
        // gets "no permission" when trying to kick b.
        assertEquals(1, server("user", "userid", b).get("roleid").getAsInt());
        assertEquals("no permission", fail(cb -> members.kickOutMember(b, "x", cb)));
    }
}
