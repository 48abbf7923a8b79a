package com.qm.gangsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangLogBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberSortBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangRecommendBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTaskListBean;
import com.qm.gangsdk.core.outer.common.entity.XLManageRoleAccessBean;
import com.qm.gangsdk.core.outer.common.entity.XLMemberApplyListBean;
import com.qm.gangsdk.core.outer.manager.GangGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.GroupRoutes;

@RunWith(RobolectricTestRunner.class)
public class GangGroupTest extends ServerTestBase {
    private final GangGroupManager groups = GangSDKCore.getInstance().groupManager();

    @Test
    public void createManageAndLog() throws Exception {
        login("g-a");
        XLGangInfoBean gang = ok(cb -> groups.createGang("Wolves", "http://icon", "hi", cb));
        assertEquals(gang.getConsortiaid(), me().getConsortiaid());
        assertEquals(1, gang.getMembernum());
        assertEquals("gang name taken", fail(cb -> groups.updateGangName("Wolves", cb)));
        ok(cb -> groups.updateGangName("Wolves2", cb));
        ok(cb -> groups.updateGangDeclaration("we hunt", cb));
        String png = pngFile();
        ok(cb -> groups.updateGangIcon(png, cb));
        ok(cb -> groups.updateGangRoleName(2, "elder", cb));
        ok(cb -> groups.updateGangAccess("[{\"roleid\":2,\"accesslist\":\"kick\"}]", cb));
        XLManageRoleAccessBean roles = ok(cb -> groups.getGangRoleAndAccess(cb));
        assertEquals("elder", roles.getRolelist().get(1).getRolename());
        assertEquals("kick", roles.getRolelist().get(1).getAccesslist());
        ok(cb -> groups.publishGangTips("meet at dawn", cb));
        TestSupport.await(() -> !groups.getTipsEntityList().isEmpty()); // onTips
        assertEquals("meet at dawn", groups.getTipsEntityList().get(0).getContent());
        ok(cb -> groups.donateToGang("50", cb));
        assertEquals("bad contributenum", fail(cb -> groups.donateToGang("x", cb)));
        ok(cb -> groups.improveGangLevel(cb));
        ok(cb -> groups.changeGangApproveSwitch(1, cb));
        XLGangInfoBean info = ok(cb -> groups.getGangInfo(gang.getConsortiaid(), cb));
        assertEquals("Wolves2", info.getConsortianame());
        assertEquals("we hunt", info.getDeclaration());
        assertTrue(info.getIconurl().endsWith("android.png"));
        assertEquals(2, info.getLevel());
        assertEquals(1, info.getIsneedapprove());
        List<XLGangLogBean> logs = ok(cb -> groups.getGangLogList(3, "", cb));
        assertEquals(3, logs.size());
        assertEquals("g-a-nick turned approval on", logs.get(0).getContent());
        assertEquals("g-a-nick donated 50", logs.get(2).getContent());
    }

    @Test
    public void listsApplicationsAndTasks() {
        int owner = player("g-owner");
        int gang = as(owner, "CreateConsortiaService", "consortianame", "Bears").get("consortiaid").getAsInt();
        as(owner, "ContributeService", "contributenum", "10");
        as(owner, "SetJoinConsortiaIsNeedApproveService", "isneedapprove", 1);
        login("g-b");
        ok(cb -> GangSDKCore.getInstance().userManager().applyJoinGang(gang, "hi", cb));
        assertEquals("not a gang member", fail(cb -> groups.getMemberApplicationList(cb)));
        as(owner, "SetJoinConsortiaIsNeedApproveService", "isneedapprove", 0);
        List<XLGangListBean> found = ok(cb -> groups.searchGang("bear", 1, 10, cb));
        assertEquals("Bears", found.get(0).getConsortianame());
        found = ok(cb -> groups.searchGang(String.valueOf(gang), 1, 10, cb));
        assertEquals(1, found.size());
        assertTrue(((List<?>) ok(cb -> groups.getGangList(1, 1, 100, cb))).size() >= 1);
        // 第二个成员：g-c 直接加入
        int c = player("g-c");
        as(c, "ConsortiaApplicationService", "consortiaid", gang);
        List<XLGangRecommendBean> recommend = ok(cb -> groups.getGangRecommendList(cb));
        assertTrue(recommend.stream().anyMatch(g -> g.getConsortiaid() == gang));
        login("g-owner");
        List<XLMemberApplyListBean> applications = ok(cb -> groups.getMemberApplicationList(cb));
        assertEquals("g-b-nick", applications.get(0).getNickname());
        ok(cb -> groups.acceptAppilcationOfUser(applications.get(0).getApplicationid(), 1, cb));
        assertEquals(gang, server("user", "gameuserid", "g-b").get("consortiaid").getAsInt());
        XLGangMemberSortBean ranking = ok(cb -> groups.getGangMembers(1, 2, cb));
        assertEquals(3, ranking.getTotal());
        assertEquals("g-owner-nick", ranking.getMemberlist().get(0).getNickname());
        assertEquals(2, ranking.getMemberlist().size());
        // (members_status, page, row)：按职位，第 1 页，每页 10 个
        List<XLGangMemberInfoBean> members = ok(cb -> groups.getMemberList(1, 1, 10, cb));
        assertEquals(3, members.size());
        assertEquals("g-owner-nick", members.get(0).getNickname());
        members = ok(cb -> groups.searchGangMember("g-c", 1, 10, cb));
        assertEquals(c, members.get(0).getUserid().intValue());

        GroupRoutes.publishTask(s, gang, "hunt", false);
        int task = GroupRoutes.publishTask(s, gang, "storm", true);
        TestSupport.await(() -> !GangSDKCore.getInstance().taskManager().getAccidentTaskList().isEmpty()); // onAccidentTask
        List<XLGangTaskListBean> tasks = ok(cb -> groups.getGangTaskList(cb));
        assertEquals(2, tasks.size());
        assertEquals(0, tasks.get(1).getStatus());
        // (taskId, status)：只有这一个任务记为完成
        ok(cb -> groups.dealTask(task, 1, cb));
        assertEquals("task already done", fail(cb -> groups.dealTask(task, 1, cb)));
        tasks = ok(cb -> groups.getGangTaskList(cb));
        assertEquals(0, tasks.get(0).getStatus());
        assertEquals(1, tasks.get(1).getStatus());
    }

    @Test
    public void dissolve() {
        login("g-d");
        int gang = ((XLGangInfoBean) ok(cb -> groups.createGang("Foxes", null, null, cb))).getConsortiaid();
        int other = player("g-e");
        as(other, "ConsortiaApplicationService", "consortiaid", gang);
        assertEquals("no permission", s.call("DissolvedConsortiaService", other, null).get("message").getAsString());
        ok(cb -> groups.dissolveGang(cb));
        assertNull(me().getConsortiaid());
        assertTrue(!server("user", "userid", other).has("consortiaid"));
        assertNull(server("gang", "consortiaid", gang));
        assertEquals("not a gang member", fail(cb -> groups.getGangLogList(10, "", cb)));
    }
}
