/*
 * Checks small core helpers under Robolectric: JsonUtil and StringUtils,
 * XLHttpAutoBean.fillFeilds, persistence of the Installation id, GameConfigEntityHelper save and
 * load, login info in SharedPreferences, and SystemUtil's wake lock. setUp inits GangSDKCore with
 * the Application before each test, so helpers that need a context have one.
 */
package com.qm.gangsdk.core.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import com.qm.gangsdk.TestSupport;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.helper.GameConfigEntityHelper;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpAutoBean;
import com.qm.gangsdk.core.inner.common.logininfo.InnerUserLoginInfoManager;
import com.qm.gangsdk.core.inner.common.logininfo.XLSaveLoginInfo;
import com.qm.gangsdk.core.inner.common.utils.Installation;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.inner.common.utils.SystemUtil;
import com.qm.gangsdk.core.outer.common.utils.StringUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Base and Bean give toJson and fillFeilds an inherited field, a primitive with a default
     * value and an array.
     */
    static class Base {
        Integer userid;
    }

    static class Bean extends Base {
        String nickname;
        long time = 7;
        int[] list;
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GangSDKCore.getInstance().init(context, TestSupport.API_KEY);
    }

    @Test
    public void jsonAndStrings() throws Exception {
        Bean bean = new Bean();
        bean.userid = 3;
        bean.nickname = "n";
        // The expected string has its keys in alphabetical order, includes the inherited userid
        // and leaves out the null list.
        assertEquals("{\"nickname\":\"n\",\"time\":7,\"userid\":3}", JsonUtil.toJson(bean));
        // Empty strings are kept as empty slots between the commas.
        assertEquals("a,,b", StringUtils.transSplitString(Arrays.asList("a", "", "b")));
        // isEmpty is true only for "" and null; a single space counts as not empty.
        assertTrue(StringUtils.isEmpty("") && StringUtils.isEmpty(null) && !StringUtils.isEmpty(" "));

        // 父类字段、数字类型转换、数组；缺少或为 null 的 key 不改字段
        Bean filled = new Bean();
        // The numeric 12 is stored in the String field as "12", time stays at 7 because its value
        // is null, and the key x, which matches no field, is ignored.
        XLHttpAutoBean.fillFeilds(filled, new JSONObject("{\"userid\":5,\"nickname\":12,\"time\":null,\"list\":[1,2],\"x\":1}"));
        assertEquals(Integer.valueOf(5), filled.userid);
        assertEquals("12", filled.nickname);
        assertEquals(7, filled.time);
        assertEquals(2, filled.list[1]);
    }

    @Test
    public void installationIdIsKeptInFile() {
        String id = Installation.getID(context);
        assertEquals(36, id.length());
        // The second call returns the same id, kept in the INSTALLATION file under the app's files
        // directory.
        assertEquals(id, Installation.getID(context));
        assertTrue(new File(context.getFilesDir(), "INSTALLATION").exists());
    }

    @Test
    public void gameConfigRoundTrip() {
        GameConfigEntityHelper.saveGameConfigEntity("{\"gameconfig\":{\"speak_task_num\":5}}");
        assertEquals(5, GameConfigEntityHelper.getGameConfigEntity().getGameconfig().getSpeak_task_num());
        GameConfigEntityHelper.saveGameConfigEntity("not json");
        // Invalid JSON makes the next get return null instead of the earlier config with 5.
        assertNull(GameConfigEntityHelper.getGameConfigEntity());
    }

    @Test
    public void loginInfoSavedAndCleared() throws Exception {
        InnerUserLoginInfoManager.getInstance().setXlLoginInfoBean(new XLSaveLoginInfo("g1", "nick"));
        // Reads the preference file directly to check that the saved value is JSON with the
        // gameuserid and nickname keys.
        String saved = context.getSharedPreferences("gangsdk_login_info", Context.MODE_PRIVATE).getString("login_info", null);
        assertEquals("g1", new JSONObject(saved).getString("gameuserid"));
        assertEquals("nick", new JSONObject(saved).getString("nickname"));
        InnerUserLoginInfoManager.getInstance().clearXlSaveLoginBean();
        assertFalse(context.getSharedPreferences("gangsdk_login_info", Context.MODE_PRIVATE).contains("login_info"));
    }

    @Test
    public void wakeLock() {
        // Release is called before any acquire and must not fail; the acquire after it creates the
        // lock that getLatestWakeLock returns.
        SystemUtil.getInstance().wakeLockWakeUpRelease();
        SystemUtil.getInstance().wakeLockWakeUpAcquire();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        SystemUtil.getInstance().wakeLockWakeUpRelease();
        assertFalse(lock.isHeld());
    }
}
