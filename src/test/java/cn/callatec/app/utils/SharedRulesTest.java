/*
 * Checks the app-wide helpers that the screens rely on, run under Robolectric: phone and email
 * validation, Base64 encoding of the password, the fast double-click guard, the two HTTP post
 * helpers, chat logout and the clearing of stored preferences. The first test only feeds inputs
 * and checks answers. The second posts to the test server from ServerTestSupport, where a handler
 * on /shared/echo answers each request with the request itself. The chat login finishes on the
 * stub's worker thread, so the test waits for it before logging out and cleaning.
 */
package cn.callatec.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.callatec.app.ServerTestSupport;
import cn.callatec.app.activity.job.DemoApplication;
import cn.callatec.app.activity.job.DemoHXSDKHelper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared rules the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void phoneEmailPasswordAndDoubleClickRules() {
        // Accepted numbers are eleven digits starting 138, 139, 150, 159, 180, 185 or 189; each
        // assert's message is the number itself, so a failure names the value that broke.
        for (String ok : new String[] {"13800138000", "13912345678", "15012345678", "15912345678", "18012345678", "18512345678", "18912345678"}) {
            assertTrue(ok, isMoblie.isMobileNO(ok));
        }
        // The rejected cases are prefixes 154, 181, 184, 170 and 120, ten or twelve digits, a
        // letter, the empty string and a leading space, so the check must match the whole string
        // with no trimming.
        for (String bad : new String[] {"15412345678", "18112345678", "18412345678", "17012345678", "12012345678",
                "1380013800", "138001380001", "1380013800a", "", " 13800138000"}) {
            assertFalse(bad, isMoblie.isMobileNO(bad));
        }
        // Dots and underscores are allowed in the name part, and the domain needs at least one dot
        // with text after it.
        assertTrue(isMoblie.isEmailAddress("user.name@mail.example.cn"));
        assertTrue(isMoblie.isEmailAddress("a_1@b.com"));
        // Each of these fails one rule: no @, no dot in the domain, an empty name, a space, a
        // trailing dot, or empty input.
        for (String bad : new String[] {"abc", "a@b", "@b.com", "a b@c.com", "a@b.", ""}) {
            assertFalse(bad, isMoblie.isEmailAddress(bad));
        }

        // the password travels as its Base64 text: one line, the same every time
        assertEquals("MTIzNDU2", Base64Util.getEncryptString("123456"));
        // Non-ASCII input must encode as well; this is the same static method, reached through an
        // instance.
        assertEquals("5a+G56CBYWJj", new Base64Util().getEncryptString("密码abc"));

        // The first call's answer is ignored because it only starts the guard; a second call made
        // right after it must count as a fast double click.
        CommonUtils.isFastDoubleClick();
        assertTrue(CommonUtils.isFastDoubleClick());
    }

    @Test
    public void networkAnswersAndLogoutCleaning() throws Exception {
        // The handler returns the request as its answer, so whatever the helpers post comes back
        // to be checked.
        ServerTestSupport.server().on("/shared/echo", req -> req);

        // a refused connection (127.0.0.1 bypasses the proxy) and an unknown path give null
        assertNull(new HttpClientUtil().executePost("http://127.0.0.1:1/user/login", "{}"));
        assertNull(new HttpClientUtil().executePost("http://app.example:9000/no/such/path", "{}"));

        // the body reaches the server as UTF-8 JSON and the answer comes back whole
        JSONObject sent = new JSONObject().put("nickname", "小明").put("memberNo", 12);
        // The reply is parsed as JSON, so a null or non-JSON answer fails here before any field is
        // compared; the Chinese nickname must come back unchanged.
        JSONObject got = new JSONObject(new HttpClientUtil().executePost("http://app.example:9000/shared/echo", sent.toString()));
        assertEquals("小明", got.getString("nickname"));
        assertEquals(12, got.getInt("memberNo"));
        // bizCode "2000" was never sent, so the test expects the server's answer to carry it on
        // top of the echoed fields.
        assertEquals("2000", got.getString("bizCode"));
        // A null body is accepted, and the answer then holds only bizCode, so the helper adds no
        // fields of its own to the request.
        assertEquals("{\"bizCode\":\"2000\"}", new HttpGetUtil().executePost("http://app.example:9000/shared/echo", null));

        // logout: the chat login ends, and after cleaning no stored login is read back
        EMChatManager.getInstance().login("shared-user", "pwd", new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String message) {}
            public void onProgress(int progress, String status) {}
        });
        // login returns before the worker thread records the user, so the test polls until the
        // helper reports a login; checking at once could see no login yet.
        ServerTestSupport.waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
        // logout takes a null callback here and must end the chat login before it returns, because
        // the next line checks with no wait.
        DemoApplication.getInstance().logout(null);
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
        Context c = RuntimeEnvironment.getApplication();
        // commit writes each value before returning, so the cleaning below sees both files filled.
        c.getSharedPreferences("memberNo", 0).edit().putInt("memberNo", 5).commit();
        c.getSharedPreferences("phone", 0).edit().putString("phone", "13800138000").commit();
        DataCleanManager.cleanSharedPreference(c);
        // Each key is read with its default, so 0 and null mean the stored entries are gone, not
        // merely changed.
        assertEquals(0, c.getSharedPreferences("memberNo", 0).getInt("memberNo", 0));
        assertNull(c.getSharedPreferences("phone", 0).getString("phone", null));
    }
}
