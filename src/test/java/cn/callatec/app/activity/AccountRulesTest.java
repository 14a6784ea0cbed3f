/*
 * Drives the account screens through their refusal paths against the test backend, reusing the
 * launch, member and click helpers of AccountStartTest and AccountSettingsTest. Each test seeds
 * state (a registered member, saved login prefs or a logged-in member), opens a screen, types into
 * fields by view id and clicks, then checks the expected toast, dialog or next Activity. After a
 * refusal the tests call noThreadLeftIn on the screen's class and, where it matters, check the
 * backend was left unchanged, such as no member existing for a phone whose code was wrong. The one
 * test that changes the static AccountRoutes.version puts it back in a finally block, because
 * every later test shares it.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.type;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.newPhone;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static cn.callatec.app.activity.AccountSettingsTest.click;
import static cn.callatec.app.activity.AccountStartTest.launch;
import static cn.callatec.app.activity.AccountStartTest.member;
import static cn.callatec.app.activity.AccountStartTest.open;
import static cn.callatec.app.activity.AccountStartTest.savedLogin;
import static cn.callatec.app.activity.AccountStartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import cn.callatec.server.AccountRoutes;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void startRefusesAWrongSavedPasswordAndOffersANewVersion() {
        // The member is registered with 123456 but the saved prefs hold 999999, so the splash's
        // automatic login must fail with the wrong-password toast and fall back to the login
        // screen.
        JsonObject m = member("123456");
        savedLogin(m.get("phone").getAsString(), "999999");
        Activity splash = launch();
        toast("密码错误");
        started(splash, LoginActivity.class);
        noThreadLeftIn(SplashActivity.class);
        // An openid pref is added for a phone the backend has never seen, and a launch must still
        // end on LoginActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("openid", 0).edit().putString("openid", "wx-" + newPhone()).commit();
        started(launch(), LoginActivity.class);

        AccountRoutes.version = null; // an answer without the version
        try {
            // With no version in the answer the splash offers no update and goes straight on to
            // login.
            started(launch(), LoginActivity.class);
            // A version other than the default 1.0 makes the splash show an update dialog before
            // it moves on.
            AccountRoutes.version = "9.9";
            Activity again = launch();
            // The dialog may not exist yet right after launch, so the test polls for it before
            // reading it.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 9.9，是否下载更新？", shadowOf(d).getMessage().toString());
            assertEquals("下载", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // Declining the download lets the splash carry on to the login screen.
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            started(again, LoginActivity.class);
        } finally {
            // Restored even when an assertion fails, since the static value would otherwise leak
            // into every other test in the run.
            AccountRoutes.version = "1.0";
        }
    }

    @Test
    public void registrationRefusesMissingFieldsWrongCodesAndTakenPhones() {
        // A phone that already belongs to a member is handed to the registration screen, so asking
        // for a code must be refused with the already-registered toast.
        String taken = member("123456").get("phone").getAsString();
        Activity a = open(RegisterActivity.class, new Intent().putExtra("phone", taken));
        click(a, R.id.send_code);
        toast("号码已注册");
        String phone = newPhone();
        type(a, R.id.register_phones, phone);
        click(a, R.id.tv_edit_pswd_submit);
        // Submitting with code and password still empty fails with the fill-in-everything toast,
        // read straight from ShadowToast rather than through the toast helper.
        assertEquals("请保证信息完整", ShadowToast.getTextOfLatestToast());
        click(a, R.id.send_code);
        toast("请等待系统发送验证码");
        // Prefixing x to the code the backend issued for this phone gives a code that cannot match
        // it, so submit must answer wrong code.
        type(a, R.id.edit_code, "x" + server().code(phone));
        type(a, R.id.register_passwords, "abc123");
        click(a, R.id.tv_edit_pswd_submit);
        toast("验证码错误");
        // The latest dialog must be dismissed once the refusal arrives, before the thread check.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        noThreadLeftIn(RegisterActivity.class);
        // A refused registration must leave no member behind for the new phone.
        assertNull(server().memberByPhone(phone));
    }

    @Test
    public void codesMustMatchAndAddressesBelongToOneMember() {
        JsonObject m = loggedIn();
        String phone = m.get("phone").getAsString();
        Activity a = open(ChangPwdActivity.class, new Intent().putExtra("phone", phone));
        click(a, R.id.bt_sec_code);
        toast("请等待系统发送验证码");
        // 000 stands for a code that does not match the issued one, so each screen in this test
        // ends on the wrong-code toast.
        type(a, R.id.changing_edit_code, "000");
        type(a, R.id.changing_passwords, "888888");
        click(a, R.id.text_changing);
        toast("验证码错误");
        noThreadLeftIn(ChangPwdActivity.class);

        // Resetting from settings with a fresh phone, not the logged-in member's, is refused with
        // the wrong-phone toast.
        Activity r = open(Setting_ResetpwdActivity.class, null);
        type(r, R.id.setting_phonenum, newPhone());
        click(r, R.id.bt_send_safecode);
        toast("手机号码错误");

        // The address is put on m's record, then loggedIn() is called again with its result
        // ignored; the bind screen then has to refuse m's address as already bound.
        String email = "o" + phone + "@mail.example.cn";
        m.addProperty("email", email);
        loggedIn();
        Activity e = open(SettingBindSaveEmailActivity.class, null);
        type(e, R.id.bindemail_address, email);
        click(e, R.id.get_bindemail_safecode);
        toast("邮箱已经被绑定");
        // Prefixing n gives an address no member holds, so the code mail is sent and only the
        // wrong code is refused.
        type(e, R.id.bindemail_address, "n" + email);
        click(e, R.id.get_bindemail_safecode);
        toast("验证码邮件已发送至您的邮箱");
        type(e, R.id.bindemail_safecode, "000");
        click(e, R.id.bt_submit_bindemail);
        toast("验证码错误");

        // Binding this openid to m's phone first warns that the phone is already a member's and
        // that binding clears the temporary WeChat orders, and then the code check fails.
        Activity w = open(WXloginBindActivity.class, new Intent().putExtra("openid", "wx-" + phone));
        type(w, R.id.wxbind_phone, phone);
        click(w, R.id.wxbind_sendcode);
        toast("该手机为微聚会员，继续绑定将清除微信中临时订单信息，请确认后再绑定");
        type(w, R.id.wxbind_code, "000");
        click(w, R.id.bind_wxaccount);
        toast("验证码错误");
        noThreadLeftIn(WXloginBindActivity.class);
    }
}
