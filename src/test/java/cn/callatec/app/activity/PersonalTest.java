/*
 * Drives the profile fragment and the edit screens it opens under Robolectric, against the test
 * backend. The member record returned by loggedIn is read after each save to confirm what reached
 * the server. The fragment is hosted in a plain Activity held in ctl and host; reloaded and
 * backToProfile pause and resume that host so the fragment requests /user/get again, then wait for
 * the preferences that request stores. around wraps a server route for one test, and the @After
 * method puts every wrapped route back.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.type;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.newPhone;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.ServerTestSupport.pick;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import cn.callatec.server.BackendServer;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-5 and 7 of the personal issue, from the profile page (Per_Fragment), and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /**
     * Controller and activity of the current host. show sets them; shown, open, reloaded and
     * backToProfile use them.
     */
    private ActivityController<Activity> ctl;
    private Activity host;
    /**
     * The original route for each path, recorded once per test even if a path is wrapped twice, so
     * unwrap restores the server's own handler rather than an earlier wrapper.
     */
    private final Map<String, BackendServer.Route> wrapped = new HashMap<>();

    /** Puts a handler around the server's handler of PATH for this test. */
    private void around(String path, UnaryOperator<BackendServer.Route> wrapper) {
        wrapped.putIfAbsent(path, server().route(path));
        // Wraps whatever is installed now, so a second wrapper goes around the first.
        server().on(path, wrapper.apply(server().route(path)));
    }

    @After
    public void unwrap() {
        // Each recorded route is put back on its path; paths never wrapped are left alone.
        wrapped.forEach(server()::on);
    }

    /**
     * Returns the member record so the test can check server-side changes after each save.
     */
    private JsonObject showProfile() {
        JsonObject m = loggedIn();
        show();
        return m;
    }

    private void show() {
        ctl = Robolectric.buildActivity(Activity.class).setup();
        host = ctl.get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new Per_Fragment()).commit();
        // Runs the commit now so the fragment's views exist before the test looks them up.
        host.getFragmentManager().executePendingTransactions();
    }

    /** Leaves the profile and comes back until /user/get has stored VALUE in prefs FILE/KEY, then shows it. */
    private void backToProfile(String file, String key, String value) {
        reloaded(file, key, value);
        // A second pause and resume, made once the stored value is in place, so the fragment shows
        // the values of the completed reload.
        ctl.pause().resume();
    }

    /** Leaves the profile and comes back; returns once that reload has stored VALUE in FILE/KEY and finished. */
    private void reloaded(String file, String key, String value) {
        host.getSharedPreferences("sex", 0).edit().clear().commit(); // the last pref /user/get stores
        ctl.pause().resume();
        // Both conditions are needed: the wanted key may still hold VALUE from an earlier load,
        // and only the cleared sex pref coming back proves that this reload finished.
        waitFor(() -> value.equals(host.getSharedPreferences(file, 0).getString(key, null))
                && host.getSharedPreferences("sex", 0).contains("sex"));
    }

    private String shown(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int rowId, Class<T> cls) {
        host.findViewById(rowId).performClick();
        // The started intent is taken from the queue and its class checked before the activity is
        // built from it.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Types the digits key by key, as the card field's key listener expects. */
    static void keys(EditText e, String digits) {
        for (char c : digits.toCharArray()) {
            // Maps the characters '0' to '9' onto KEYCODE_0 to KEYCODE_9; for example '6' gives
            // KEYCODE_0 + 6. Only digits give a digit key code.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            // Each key is sent as a down and an up event, like a real key press.
            e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    @Test
    public void job1ProfileShowsTheMember() {
        // The fields are set on the server record before the fragment loads, so the first
        // /user/get returns them.
        JsonObject m = loggedIn();
        m.addProperty("realName", "王小明");
        m.addProperty("nickname", "小明");
        m.addProperty("signature", "天天向上");
        m.addProperty("sex", "1");
        m.addProperty("province", "330000");
        m.addProperty("city", "330100");
        show();
        backToProfile("nickname", "nickname", "小明");
        noThreadLeftIn(Per_Fragment.class);
        assertEquals("王小明", shown(R.id.realName));
        assertEquals("小明", shown(R.id.nickName));
        assertEquals("天天向上", shown(R.id.signature));
        assertEquals(m.get("phone").getAsString(), shown(R.id.phone));
        assertEquals("男", shown(R.id.sex));
        // The fragment turns the region codes 330000 and 330100 into the names shown.
        assertEquals("浙江省", shown(R.id.cus_pname));
        assertEquals("杭州市", shown(R.id.cus_cname));
        // With no memberAccount in the record, the bank card row shows the no-account text.
        assertEquals("你没有添加账户", shown(R.id.bankcard));
        JsonObject acc = new JsonObject();
        acc.addProperty("bankCode", "中国工商银行,北京分行");
        acc.addProperty("accountType", 0);
        // The account is added after the first display, so the next reload must pick it up.
        m.add("memberAccount", acc);
        reloaded("bankCode", "bankCode", "中国工商银行,北京分行");
        // The numeric accountType 0 is stored as the string "0".
        assertEquals("0", host.getSharedPreferences("accountType", 0).getString("accountType", null));
    }

    @Test
    public void job2EditNameNicknameSignatureSex() {
        JsonObject m = showProfile();
        Activity a = open(R.id.realName1, Per_Name_Activity.class);
        type(a, R.id.realName, "李四");
        a.findViewById(R.id.name_ok).performClick();
        // The save is confirmed on the server record first; the screen finishes after the answer
        // arrives.
        waitFor(() -> "李四".equals(m.get("realName").getAsString()));
        waitFor(a::isFinishing);
        a = open(R.id.nickName1, Per_NickNameActivity.class);
        type(a, R.id.nickName, "阿四");
        a.findViewById(R.id.nickname_ok).performClick();
        waitFor(() -> "阿四".equals(m.get("nickname").getAsString()));
        waitFor(a::isFinishing);
        a = open(R.id.signature1, Per_Qm_Activity.class);
        type(a, R.id.signature, "好好学习");
        a.findViewById(R.id.signature_ok).performClick();
        waitFor(() -> "好好学习".equals(m.get("signature").getAsString()));
        waitFor(a::isFinishing);
        a = open(R.id.sex1, Per_Sex_Activity.class);
        // Tapping the choice saves at once; the sex screen has no OK button.
        a.findViewById(R.id.sex_1).performClick();
        waitFor(() -> "1".equals(m.get("sex").getAsString()));
        // Waits on the signature pref, which the reload writes to the file signature_1.
        backToProfile("signature_1", "signature", "好好学习");
        assertEquals("李四", shown(R.id.realName));
        assertEquals("阿四", shown(R.id.nickName));
        assertEquals("好好学习", shown(R.id.signature));
        assertEquals("男", shown(R.id.sex));
    }

    @Test
    public void job3ChangePhone() {
        JsonObject m = showProfile();
        Activity a = open(R.id.phone1, Per_Phone_Activity.class);
        // A five-digit number fails the format check before any request, so the toast is already
        // the latest one when the assertion runs.
        type(a, R.id.register_phones, "12345");
        a.findViewById(R.id.button_code).performClick();
        assertEquals("请填写正确的手机格式！", ShadowToast.getTextOfLatestToast());
        // newPhone gives a number to move the member to, so the code is sent for it.
        String phone = newPhone();
        type(a, R.id.register_phones, phone);
        a.findViewById(R.id.button_code).performClick();
        toast("请等待系统发送验证码");
        // The code-sending thread must end before the code is read from the server.
        noThreadLeftIn(Per_Phone_Activity.class);
        type(a, R.id.edit_code, server().code(phone));
        a.findViewById(R.id.phone_ok).performClick();
        waitFor(() -> phone.equals(m.get("phone").getAsString()));
        waitFor(a::isFinishing);
        backToProfile("phone", "phone", phone);
        assertEquals(phone, shown(R.id.phone));
    }

    @Test
    public void job4BankCardAccount() {
        JsonObject m = showProfile();
        Per_Cardadd_Activity a = open(R.id.bankcard1, Per_Cardadd_Activity.class);
        a.findViewById(R.id.Ext_cardway).performClick();
        // way_0 in the way popup selects the bank card way, which enables the bank lookup below.
        a.wayWindow.getContentView().findViewById(R.id.way_0).performClick();
        // Typed key by key because the bank name is filled from the number's prefix by the field's
        // key listener.
        keys((EditText) a.findViewById(R.id.Ext_card), "6228480012345678");
        assertEquals("中国农业银行", ((TextView) a.findViewById(R.id.Ext_cardbank)).getText().toString());
        type(a, R.id.Ext_cardname, "王小明");
        a.findViewById(R.id.button_code).performClick();
        toast("请等待系统发送验证码");
        noThreadLeftIn(Per_Cardadd_Activity.class);
        type(a, R.id.edit_code, server().code(m.get("phone").getAsString()));
        a.findViewById(R.id.cardadd_ok).performClick();
        // The whole record is searched because the test does not depend on where the server keeps
        // the number.
        waitFor(() -> m.toString().contains("6228480012345678"));
        waitFor(a::isFinishing);
        // Waits until the reload has stored the new card number in the accountId pref.
        backToProfile("accountId", "accountId", "6228480012345678");
        assertEquals("6228480012345678", shown(R.id.bankcard));
        assertEquals("中国农业银行", shown(R.id.bankname));
    }

    @Test
    public void cardRulesUnknownPrefixWrongCodeAndAlipayNumber() throws Exception {
        JsonObject m = showProfile();
        Per_Cardadd_Activity a = open(R.id.bankcard1, Per_Cardadd_Activity.class);
        a.findViewById(R.id.Ext_cardway).performClick();
        a.wayWindow.getContentView().findViewById(R.id.way_0).performClick();
        // A prefix with no known bank leaves the bank name empty.
        keys((EditText) a.findViewById(R.id.Ext_card), "9999990000");
        assertEquals("", ((TextView) a.findViewById(R.id.Ext_cardbank)).getText().toString());
        // 支付宝: the number typed in Ext_ID is the one saved
        a.findViewById(R.id.Ext_cardway).performClick();
        a.wayWindow.getContentView().findViewById(R.id.way_1).performClick();
        type(a, R.id.Ext_ID, "pay" + m.get("phone").getAsString() + "@alipay.example.cn");
        type(a, R.id.Ext_cardname, "王小明");
        // A wrong code must be refused by the server and the card must not be saved.
        type(a, R.id.edit_code, "000000");
        a.findViewById(R.id.cardadd_ok).performClick();
        toast("验证码错误");
        noThreadLeftIn(Per_Cardadd_Activity.class);
        Thread.sleep(1000); // the code button ignores a second tap within a second (another test's)
        // Requests a real code, which the server records for the member's phone.
        a.findViewById(R.id.button_code).performClick();
        toast("请等待系统发送验证码");
        type(a, R.id.edit_code, server().code(m.get("phone").getAsString()));
        a.findViewById(R.id.cardadd_ok).performClick();
        String id = "pay" + m.get("phone").getAsString() + "@alipay.example.cn";
        waitFor(() -> m.toString().contains(id));
        reloaded("accountId", "accountId", id);
        // The Alipay way is stored as account type "1", where the card way stored 0.
        assertEquals("1", host.getSharedPreferences("accountType", 0).getString("accountType", null));
        // One more pause and resume, so the fragment shows the account stored by the completed
        // reload.
        ctl.pause().resume();
        assertEquals(id, shown(R.id.bankcard));
    }

    @Test
    public void job5RegionFromTheLists() {
        JsonObject m = showProfile();
        Per_Cus_ListV_Activity a = open(R.id.site1, Per_Cus_ListV_Activity.class);
        // pick chooses the row with that label; each choice fills the next list.
        pick((ListView) a.findViewById(R.id.list_province), "广东省");
        pick((ListView) a.findViewById(R.id.list_city), "深圳市");
        ListView districts = (ListView) a.findViewById(R.id.list_district);
        // The test data holds three districts for this city.
        assertEquals(3, districts.getAdapter().getCount());
        pick(districts, "南山区");
        // Picking a district finishes the picker at once, before the save is answered.
        assertTrue(a.isFinishing());
        // The server stores the district code in regions and the province code separately.
        waitFor(() -> "440305".equals(m.get("regions").getAsString()));
        assertEquals("440000", m.get("province").getAsString());
        backToProfile("Cname", "city", "440300");
        assertEquals("广东省", shown(R.id.cus_pname));
        assertEquals("深圳市", shown(R.id.cus_cname));
    }

    /** Saves for a member the server doesn't know: each screen shows the server's error and its thread ends. */
    @Test
    @SuppressWarnings("unchecked")
    public void failedSavesShowTheErrorAndEndTheirThreads() {
        server(); // no member logged in: memberNo 0
        // Pairs of a screen and the view whose click sends its save.
        Object[][] screens = {{Per_Name_Activity.class, R.id.name_ok}, {Per_NickNameActivity.class, R.id.nickname_ok},
                {Per_Qm_Activity.class, R.id.signature_ok}, {Per_Sex_Activity.class, R.id.sex_1}};
        for (Object[] s : screens) {
            // Reset so each toast check sees only this screen's toast.
            ShadowToast.reset();
            // Opened directly rather than from the profile, so the fields are empty and the member
            // unknown.
            Robolectric.buildActivity((Class<Activity>) s[0]).setup().get().findViewById((Integer) s[1]).performClick();
            toast("异常");
            noThreadLeftIn((Class<?>) s[0]);
        }
        ShadowToast.reset();
        Activity region = Robolectric.buildActivity(Per_Cus_ListV_Activity.class).setup().get();
        pick((ListView) region.findViewById(R.id.list_province), "广东省");
        pick((ListView) region.findViewById(R.id.list_city), "深圳市");
        pick((ListView) region.findViewById(R.id.list_district), "南山区");
        toast("异常");
        noThreadLeftIn(Per_Cus_ListV_Activity.class);
    }

    /** The member leaves the profile while /user/get is slow: the late answer must not crash the app. */
    @Test
    public void leavingBeforeTheProfileAnswers() {
        loggedIn();
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        // The wrapper counts each /user/get and holds it until answer is released, then lets the
        // real route answer.
        around("/user/get", r -> req -> {
            asked.incrementAndGet();
            answer.await();
            return r.handle(req);
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping any thread are collected here instead of being lost, so a late
        // answer that crashes shows up in the final assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            show();
            ImageView avatar = (ImageView) host.findViewById(R.id.photoUrl);
            Drawable first = avatar.getDrawable();
            waitFor(() -> avatar.getDrawable() != first && asked.get() == 2); // the avatar is shown, both requests wait
            // The fragment is removed while both requests are still held.
            host.getFragmentManager().beginTransaction().remove(host.getFragmentManager().findFragmentById(android.R.id.content)).commit();
            host.getFragmentManager().executePendingTransactions();
            // Releases the held requests, so their answers arrive after the fragment has gone.
            answer.countDown();
            // startsWith also matches the fragment's inner and anonymous classes, whose names
            // begin with the fragment's name.
            waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.stream(s)
                    .anyMatch(f -> f.getClassName().startsWith(Per_Fragment.class.getName()))));
        } finally {
            answer.countDown();
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        // Compared as a string so a failure lists the collected crashes.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void job7ChangeAvatarAndViewItLarge() throws Exception {
        JsonObject m = showProfile();
        host.findViewById(R.id.photoUrl1).performClick();
        // The intent is kept so the photo screen's result can later be delivered back as the
        // answer to it.
        Intent toPhoto = shadowOf(host).getNextStartedActivity();
        Per_PhotoUserActivity p = Robolectric.buildActivity(Per_PhotoUserActivity.class, toPhoto).setup().get();
        p.findViewById(R.id.select_album).performClick();
        Intent pickIntent = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The PNG bytes are written to the cache dir so the pick result can point at a real file.
        File f = new File(p.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        // Answers the album pick with the file's URI; the photo screen then finishes with
        // RESULT_OK.
        shadowOf(p).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Hands the photo screen's result to the host as the answer to toPhoto, which starts the
        // upload.
        shadowOf(host).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        // The upload is done once the record holds a non-empty photoUrl.
        waitFor(() -> !m.get("photoUrl").getAsString().isEmpty());
        String url = m.get("photoUrl").getAsString();
        backToProfile("Per_photoUrl", "Per_photoUrl", url);
        ImageView avatar = (ImageView) host.findViewById(R.id.photoUrl);
        // The tap is repeated because the avatar only gets its click listener after the picture
        // has loaded.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && tapAvatar(avatar));
        Intent big = shadowOf(host).getNextStartedActivity();
        ImageView image = (ImageView) Robolectric.buildActivity(Per_PhotoBigActivity.class, big).setup().get()
                .findViewById(R.id.imageBtn);
        assertNotNull(image.getDrawable());
    }

    /** Taps the avatar; true once the tap opened the large picture (the listener is set when the picture has loaded). */
    private boolean tapAvatar(ImageView avatar) {
        avatar.performClick();
        Intent i = shadowOf(host).peekNextStartedActivity();
        // peek leaves the intent queued, so getNextStartedActivity after the wait still finds it.
        return i != null && Per_PhotoBigActivity.class.getName().equals(i.getComponent().getClassName());
    }
}
