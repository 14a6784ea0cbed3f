/*
 * Covers the first account flows against the test backend: splash routing, the phone step of
 * login, the password step, registration and the forgotten-password path. The static helpers here
 * are shared with AccountRulesTest. member registers a fresh phone, savedLogin writes the prefs an
 * earlier start leaves, launch builds SplashActivity as the launcher would, open builds any screen
 * once the backend is running, and started waits for the next Activity and checks its class. A
 * typical test seeds the backend and prefs, builds a screen, then follows the started Intents from
 * screen to screen, building each with open so it gets the extras its caller passed.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.type;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.newPhone;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.activity.AccountSettingsTest.click;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.callatec.app.utils.Base64Util;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-5 of the account issue: start, login, registration, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {

    /** Waits (moving the clock on) until A starts an Activity; checks it is CLS and returns its Intent. */
    static Intent started(Activity a, Class<?> cls) {
        // Each poll moves the main looper's clock on 200 ms so posted and delayed work runs, then
        // only peeks, leaving the started Intent in place for the read below.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the Intent, so a second call of started on the same
        // Activity waits for the one after it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Builds the screen CLS from I, with the backend running. */
    static <T extends Activity> T open(Class<T> cls, Intent i) {
        // Called only for its side effect, so the backend is running before the screen's onCreate
        // makes any request; the returned value is ignored.
        server();
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * The Intent has the launcher's shape: MAIN action, LAUNCHER category and an explicit
     * SplashActivity component.
     */
    static Activity launch() {
        Context c = RuntimeEnvironment.getApplication();
        return open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(c, SplashActivity.class.getName()));
    }

    /** Prefs of an earlier start: not the first one, with a saved phone and password. */
    static void savedLogin(String phone, String pwd) {
        Context c = RuntimeEnvironment.getApplication();
        // ifFirst set to 1 marks an earlier start; with a null phone only this flag is written, so
        // the splash sees a later start with no saved login.
        c.getSharedPreferences("ifFirst", 0).edit().putString("ifFirst", "1").commit();
        if (phone != null) {
            c.getSharedPreferences("phone", 0).edit().putString("phone", phone).commit();
            c.getSharedPreferences("pwd", 0).edit().putString("pwd", pwd).commit();
        }
    }

    static JsonObject member(String pwd) {
        // Registers a fresh phone with the password in the Base64Util encrypted form the backend
        // stores, and returns that member's record.
        return server().register(newPhone(), Base64Util.getEncryptString(pwd));
    }

    @Test
    public void firstStartShowsWelcomeThenLogin() {
        Activity splash = launch();
        // Launching with fresh prefs leaves ifFirst at 1, the same flag savedLogin writes for a
        // later start.
        assertEquals("1", splash.getSharedPreferences("ifFirst", 0).getString("ifFirst", null));
        // The started Intent is reused to build the welcome screen, so it gets whatever the splash
        // put in it.
        Activity welcome = open(WelcomePageActivity.class, started(splash, WelcomePageActivity.class));
        click(welcome, R.id.bt_welcome_start);
        started(welcome, LoginActivity.class);
    }

    @Test
    public void laterStartLogsInWithTheSavedPasswordOrShowsLogin() {
        JsonObject m = member("123456");
        savedLogin(m.get("phone").getAsString(), "123456");
        started(launch(), MainActivity.class);

        // With the saved password cleared, the same launch must stop at the login screen instead
        // of the main one.
        RuntimeEnvironment.getApplication().getSharedPreferences("pwd", 0).edit().clear().commit();
        started(launch(), LoginActivity.class);
    }

    @Test
    public void phoneStep() {
        Activity login = open(LoginActivity.class, null);
        assertEquals(View.GONE, login.findViewById(R.id.wxbt_login).getVisibility());
        type(login, R.id.editText1, "12345");
        click(login, R.id.bt_login);
        // A five-digit number is refused with the enter-a-valid-number toast.
        toast("请输入正确的手机号码");

        JsonObject m = member("123456");
        // A nickname put on the member record must come back with the phone lookup and be saved in
        // the nickname prefs.
        m.addProperty("nickname", "老王");
        type(login, R.id.editText1, m.get("phone").getAsString());
        click(login, R.id.bt_login);
        // A known phone goes on to the password step and passes the phone as loginName.
        Intent i = started(login, LoginForgetpwdActivity.class);
        assertEquals(m.get("phone").getAsString(), i.getStringExtra("loginName"));
        assertEquals("老王", login.getSharedPreferences("nickname", 0).getString("nickname", null));

        // A fresh login screen is used; an unknown phone must go to registration with the phone in
        // the phone extra.
        login = open(LoginActivity.class, null);
        String unknown = newPhone();
        type(login, R.id.editText1, unknown);
        click(login, R.id.bt_login);
        assertEquals(unknown, started(login, RegisterActivity.class).getStringExtra("phone"));
    }

    @Test
    public void passwordStep() {
        JsonObject m = member("123456");
        m.addProperty("realName", "王五");
        String phone = m.get("phone").getAsString();
        Intent in = new Intent().putExtra("loginName", phone);
        Activity a = open(LoginForgetpwdActivity.class, in);
        type(a, R.id.login_passwords, "000000");
        click(a, R.id.login_fgtpwd);
        // A wrong password shows the wrong-password toast, and the latest dialog must be dismissed
        // afterwards.
        toast("密码错误");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        noThreadLeftIn(LoginForgetpwdActivity.class);
        type(a, R.id.login_passwords, "123456");
        click(a, R.id.login_fgtpwd);
        started(a, MainActivity.class);
        // A good answer is copied into separate prefs files: memberNo, username into HXusername,
        // password into HXpassword, openStatus, memberBg and realName. openStatus is read with
        // default -1 and the strings with null, so a missing key fails.
        assertEquals(m.get("memberNo").getAsInt(), a.getSharedPreferences("memberNo", 0).getInt("memberNo", 0));
        assertEquals(m.get("username").getAsString(), a.getSharedPreferences("HXusername", 0).getString("HXusername", null));
        assertEquals(m.get("password").getAsString(), a.getSharedPreferences("HXpassword", 0).getString("HXpassword", null));
        assertEquals(0, a.getSharedPreferences("openStatus", 0).getInt("openStatus", -1));
        assertEquals("", a.getSharedPreferences("memberBg", 0).getString("memberBg", null));
        assertEquals("王五", a.getSharedPreferences("realName", 0).getString("realName", null));
        m.remove("memberBg"); // an answer the screen cannot read
        Activity b = open(LoginForgetpwdActivity.class, in);
        type(b, R.id.login_passwords, "123456");
        click(b, R.id.login_fgtpwd);
        // Without memberBg in the answer, the same correct password ends in the login-error toast
        // instead of the main screen.
        toast("登陆异常");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        a = open(LoginForgetpwdActivity.class, in);
        // Forgot-password hands the phone on to ChangPwdActivity.
        click(a, R.id.ll_forget_pwd);
        assertEquals(phone, started(a, ChangPwdActivity.class).getStringExtra("phone"));
        a = open(LoginForgetpwdActivity.class, in);
        // Switching account goes back to login and clears the saved password, read here with
        // default null.
        click(a, R.id.changingAccount);
        started(a, LoginActivity.class);
        assertNull(a.getSharedPreferences("pwd", 0).getString("pwd", null));
    }

    @Test
    public void register() {
        String phone = newPhone();
        Activity a = open(RegisterActivity.class, new Intent().putExtra("phone", phone));
        click(a, R.id.send_code);
        toast("请等待系统发送验证码");
        noThreadLeftIn(RegisterActivity.class);
        // After the code is sent, the button shows a countdown that starts with the remaining-time
        // prefix.
        assertTrue(((TextView) a.findViewById(R.id.send_code)).getText().toString().startsWith("还剩"));
        type(a, R.id.edit_code, server().code(phone));
        type(a, R.id.register_passwords, "abc123");
        click(a, R.id.tv_edit_pswd_submit);
        // Submit creates the member and passes the phone on to the password step as loginName.
        assertEquals(phone, started(a, LoginForgetpwdActivity.class).getStringExtra("loginName"));
        JsonObject m = server().memberByPhone(phone);
        // The backend keeps Base64Util's encrypted form of the password and gives the member a
        // positive memberNo and a username.
        assertEquals(Base64Util.getEncryptString("abc123"), m.get("pwd").getAsString());
        assertTrue(m.get("memberNo").getAsInt() > 0);
        assertNotNull(m.get("username"));
    }

    @Test
    public void forgottenPassword() {
        String phone = member("123456").get("phone").getAsString();
        Activity a = open(ChangPwdActivity.class, new Intent().putExtra("phone", phone));
        click(a, R.id.bt_sec_code);
        toast("请等待系统发送验证码");
        noThreadLeftIn(ChangPwdActivity.class);
        // The issued code and a new password end back at login, and logging in with 888888 below
        // shows that the backend stored it.
        type(a, R.id.changing_edit_code, server().code(phone));
        type(a, R.id.changing_passwords, "888888");
        click(a, R.id.text_changing);
        started(a, LoginActivity.class);

        Activity login = open(LoginForgetpwdActivity.class, new Intent().putExtra("loginName", phone));
        type(login, R.id.login_passwords, "888888");
        click(login, R.id.login_fgtpwd);
        started(login, MainActivity.class);
    }
}
