package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.type;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.text;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.newPhone;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static cn.callatec.app.activity.AccountSettingsTest.click;
import static cn.callatec.app.activity.AccountStartTest.launch;
import static cn.callatec.app.activity.AccountStartTest.open;
import static cn.callatec.app.activity.AccountStartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.callatec.server.AccountRoutes;

import com.google.gson.JsonObject;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7 and 12 of the account issue: the main screen, settings, WeChat binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountMainTest {

    static Fragment content(Activity a, int menuItem) {
        if (menuItem != 0) click(a, menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Waits for the default content, We_LifeFragment, to show its list, as a user sees it before using the drawer. */
    static void welifeLoaded(Activity a) {
        waitFor(() -> ((AdapterView<?>) content(a, 0).getView().findViewById(R.id.daren_list)).getAdapter() != null);
    }

    /** Waits for Per_Fragment to show the avatar it loads, as a user sees it before leaving the page. */
    static void avatarShown(Fragment per) {
        ImageView avatar = (ImageView) per.getView().findViewById(R.id.photoUrl);
        Bitmap placeholder = ((BitmapDrawable) per.getResources().getDrawable(R.drawable.avatar_2x, null)).getBitmap();
        waitFor(() -> !(avatar.getDrawable() instanceof BitmapDrawable)
                || ((BitmapDrawable) avatar.getDrawable()).getBitmap() != placeholder);
    }

    static String pref(Activity a, String file, String key) {
        return a.getSharedPreferences(file, 0).getString(key, null);
    }

    static boolean back(Activity a) {
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainScreenLoadsTheMemberAndSwitchesContent() {
        JsonObject m = loggedIn();
        m.addProperty("realName", "赵六");
        m.addProperty("nickname", "小赵");
        m.addProperty("photoUrl", server().saveImage("iVBORw0KGgo=", "me.png"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        waitFor(() -> "女".equals(pref(a, "sex", "sex"))); // the last field /user/get stores
        noThreadLeftIn(MainActivity.class);
        assertEquals("小赵", pref(a, "nc_name", "nickname"));
        assertEquals(m.get("phone").getAsString(), pref(a, "phone", "phone"));
        assertEquals(m.get("photoUrl").getAsString(), pref(a, "Per_photoUrl", "Per_photoUrl"));
        assertEquals("你没有添加账户", pref(a, "accountId", "accountId"));
        c.pause().resume();
        assertEquals("赵六", text(a, R.id.tv_user_name));

        assertTrue(content(a, 0) instanceof We_LifeFragment);
        welifeLoaded(a);
        Fragment per = content(a, R.id.iv_port);
        assertTrue(per instanceof Per_Fragment);
        avatarShown(per);
        assertTrue(content(a, R.id.fl_sinfo) instanceof cn.callatec.app.activity.sinfo.SinfoMainFragment);
        assertTrue(content(a, R.id.fl_manager) instanceof Manage_Fragment);
        Fragment mall = content(a, R.id.my_weshop);
        assertTrue(mall instanceof MyShopMallWebFragment);
        assertEquals("http://app-server.example:9000/shopmall/" + m.get("memberNo").getAsInt(),
                shadowOf((WebView) mall.getView().findViewById(R.id.wv_my_shop_mall)).getLastLoadedUrl());
        assertTrue(content(a, R.id.fl_livespace) instanceof We_LifeFragment);
        click(a, R.id.my_personalinfo);
        started(a, WelifePersonalInfoActivity.class);

        back(a);
        toast("再按一次退出程序");
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            back(a);
            fail("the second Back should leave the app");
        } catch (SecurityException e) {
            assertTrue(a.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void mainScreenStoresABankAccountWithACommaInIt() {
        JsonObject acc = new JsonObject();
        acc.addProperty("accountId", "6222020200112233445");
        acc.addProperty("bankCode", "中国工商银行,北京分行");
        acc.addProperty("accountType", 0);
        loggedIn().add("memberAccount", acc);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "女".equals(pref(a, "sex", "sex")));
        assertEquals("中国工商银行,北京分行", pref(a, "bankCode", "bankCode"));
        assertEquals("6222020200112233445", pref(a, "accountId", "accountId"));
    }

    @Test
    public void settings() {
        JsonObject m = loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        welifeLoaded(main);
        Fragment per = content(main, R.id.iv_port);
        avatarShown(per);
        per.getView().findViewById(R.id.set_up).performClick();
        Intent in = started(main, SettingsActivity.class);
        Activity s = open(SettingsActivity.class, in);
        waitFor(() -> "版本号 V 1.0".equals(text(s, R.id.tv_setVersion)));
        click(s, R.id.ll_version);
        toast("当前已经是最新版本");
        noThreadLeftIn(SettingsActivity.class);
        int[] rows = {R.id.ll_reset_pwd, R.id.ll_message_noti, R.id.ll_feedback, R.id.ll_about, R.id.ll_invite_friends, R.id.ll_bind_save_email};
        Class<?>[] screens = {Setting_ResetpwdActivity.class, Setting_MsgnotifyActivity.class, SettingFeedbackActivity.class,
                Setting_AboutActivity.class, Setting_ShareActivity.class, SettingBindSaveEmailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            started(s, screens[i]);
        }
        click(s, R.id.switchbutton);
        assertEquals(1, s.getSharedPreferences("openStatus", 0).getInt("openStatus", 0));
        back(s);
        assertTrue(s.isFinishing());
        waitFor(() -> m.get("openStatus").getAsInt() == 1);

        Activity s2 = open(SettingsActivity.class, in);
        click(s2, R.id.ll_login_out);
        started(s2, LoginActivity.class);
        waitFor(main::isFinishing);
        assertNull(pref(s2, "phone", "phone"));
        assertEquals(0, s2.getSharedPreferences("memberNo", 0).getInt("memberNo", 0));
        started(launch(), WelcomePageActivity.class);
    }

    @Test
    public void settingsFragmentComparesTheInstalledVersion() {
        server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("版本号 V1.0", text(versionChecked(host).getView(), R.id.tv_setVersion));
        toast("当前已经是最新版本");
        noThreadLeftIn(Setting_Fragment.class);
        AccountRoutes.version = "9.9";
        try {
            for (int visit = 0; visit < 2; visit++) {
                ShadowToast.reset();
                versionChecked(host);
                toast("最新版本为:9.9");
                Intent[] in = new Intent[1];
                waitFor(() -> (in[0] = shadowOf(host).getNextStartedActivity()) != null);
                assertEquals("http://download.example/download/app/app_beta.apk", in[0].getDataString());
            }
            assertEquals("1.0", host.getSharedPreferences("version", 0).getString("version", null));
        } finally {
            AccountRoutes.version = "1.0";
        }
    }

    /** Shows Setting_Fragment in HOST as a new visit and taps its version row. */
    static Fragment versionChecked(Activity host) {
        Fragment f = new Setting_Fragment();
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        f.getView().findViewById(R.id.ll_version).performClick();
        return f;
    }

    @Test
    public void weChatBinding() {
        String phone = newPhone();
        String openid = "wx-" + phone;
        Activity a = open(WXloginBindActivity.class, new Intent().putExtra("openid", openid).putExtra("nickname", "微信用户"));
        type(a, R.id.wxbind_phone, phone);
        click(a, R.id.wxbind_sendcode);
        toast("请等待系统发送验证码");
        type(a, R.id.wxbind_code, server().code(phone));
        click(a, R.id.bind_wxaccount);
        started(a, MainActivity.class);
        JsonObject m = server().memberByPhone(phone);
        assertEquals(openid, m.get("openId").getAsString());
        assertEquals("微信用户", m.get("nickname").getAsString());
    }
}
