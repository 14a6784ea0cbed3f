/*
 * Exercises the settings screens of a logged-in member against the test backend: password reset,
 * email binding, feedback, and the about, notification and invite screens. Each test builds the
 * screen with Robolectric, fills fields by view id, clicks, and then checks the toast and what was
 * stored, both in the app's SharedPreferences and in the member record returned by loggedIn(). The
 * static click helper is shared with the other account tests.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.type;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.text;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.callatec.app.utils.Base64Util;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-11 of the account issue: the screens the settings rows open. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Clicks the view with that id in A; if the layout has no such view, findViewById returns null
     * and the call throws a NullPointerException.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void resetPasswordStoresTheNewOne() {
        JsonObject m = loggedIn();
        String phone = m.get("phone").getAsString();
        Activity a = Robolectric.buildActivity(Setting_ResetpwdActivity.class).setup().get();
        type(a, R.id.setting_phonenum, phone);
        click(a, R.id.bt_send_safecode);
        toast("请等待系统发送验证码");
        // The code the backend issued for this phone is read back through the server helper and
        // typed in.
        type(a, R.id.setting_safecode, server().code(phone));
        type(a, R.id.et_setting_pwd, "654321");
        click(a, R.id.bt_submit_edit);
        toast("修改成功");
        // The pwd prefs keep the new password as typed, while the member record holds Base64Util's
        // encrypted form of it.
        assertEquals("654321", a.getSharedPreferences("pwd", 0).getString("pwd", null));
        assertEquals(Base64Util.getEncryptString("654321"), m.get("pwd").getAsString());
        noThreadLeftIn(Setting_ResetpwdActivity.class);
    }

    @Test
    public void bindEmail() {
        JsonObject m = loggedIn();
        String email = "u" + m.get("phone").getAsString() + "@mail.example.cn";
        Activity a = Robolectric.buildActivity(SettingBindSaveEmailActivity.class).setup().get();
        // An address with no @ is refused with the enter-a-valid-address toast, read straight from
        // ShadowToast.
        type(a, R.id.bindemail_address, "not-an-address");
        click(a, R.id.get_bindemail_safecode);
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(a, R.id.bindemail_address, email);
        click(a, R.id.get_bindemail_safecode);
        toast("验证码邮件已发送至您的邮箱");
        type(a, R.id.bindemail_safecode, server().code(email));
        click(a, R.id.bt_submit_bindemail);
        toast("保存成功");
        // Saving writes the address into the member record on the backend.
        assertEquals(email, m.get("email").getAsString());
        noThreadLeftIn(SettingBindSaveEmailActivity.class);
    }

    @Test
    public void feedback() {
        loggedIn();
        Activity a = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        // An empty feedback box is refused with the nothing-entered toast.
        click(a, R.id.ll_send_feedback);
        assertEquals("还没有输入任何内容哦~", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_feedback, "希望增加夜间模式");
        click(a, R.id.ll_send_feedback);
        toast("感谢您的宝贵意见~");
        noThreadLeftIn(SettingFeedbackActivity.class);
    }

    @Test
    public void aboutNotificationsAndInvite() {
        Activity about = Robolectric.buildActivity(Setting_AboutActivity.class).setup().get();
        assertEquals("Callatec", text(about, R.id.tv_about_name));
        assertEquals("版本号 V 1.0", text(about, R.id.tv_about_version));

        Activity noti = Robolectric.buildActivity(Setting_MsgnotifyActivity.class).setup().get();
        // Each click flips msgNotify between 0 and 1; the first read defaults to 1 and the second
        // to 0, so a missing key can pass neither check.
        click(noti, R.id.msgnotify_switch);
        assertEquals(0, noti.getSharedPreferences("msgNotify", 0).getInt("msgNotify", 1));
        click(noti, R.id.msgnotify_switch);
        assertEquals(1, noti.getSharedPreferences("msgNotify", 0).getInt("msgNotify", 0));

        Activity share = Robolectric.buildActivity(Setting_ShareActivity.class).setup().get();
        assertTrue(text(share, R.id.tv_share_content).contains("邀请你一起来"));
        // Invite starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND carrying share text
        // with the download link.
        click(share, R.id.bt_share_invite);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("app_beta.apk"));
    }
}
