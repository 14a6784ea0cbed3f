/*
 * Robolectric tests that drive the job screens (JobMainActivity, Uer_Datum, ChatActivity,
 * Job_MainTopRightDialog) against a live server, checking both what the views show and the follow
 * relation the server stores. The static helpers post raw JSON through HttpClientUtil: follow
 * writes a relation, follows reads it back from the friend list, and meAndFan builds a pair in
 * which the second member already follows the first. Each test builds an activity, reads rows
 * through their adapters, clicks views, then polls with waitFor until background requests show up
 * in the UI or on the server. Tests that start requests end with noThreadLeftIn for the class that
 * started them.
 */
package cn.callatec.app.activity.job.activity;

import static cn.callatec.app.ServerTestSupport.text;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.no;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.job.adapter.ContactAdapter;
import cn.callatec.app.utils.HttpClientUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-5 of the workspace issue: companies, contacts, member page, chat. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceJobsTest {

    /**
     * Prefixes the path with the fixed server base and returns the response body unparsed; callers
     * treat a body containing 2000 as success.
     */
    static String post(String path, String json) {
        return new HttpClientUtil().executePost("http://app.example:9000" + path, json);
    }

    static void follow(JsonObject who, JsonObject target, int status) {
        // The status goes to the server as given; the tests only pass 1. A refused request fails
        // the test here, at setup, instead of in a later UI assertion.
        assertTrue(post("/user/attent", "{\"memberNo\":" + no(who) + ",\"targetMemberNo\":" + no(target) + ",\"status\":" + status + "}").contains("2000"));
    }

    static boolean follows(JsonObject who, JsonObject target) throws Exception {
        // Reads who's friend list. Each row carries a memberNo and a relation type.
        JSONArray rows = new JSONObject(post("/friend/list", "{\"memberNo\":" + no(who) + "}")).getJSONArray("friendList");
        for (int i = 0; i < rows.length(); i++) {
            int type = rows.getJSONObject(i).getInt("type");
            // Only the first row for target counts: types 1 and 2 return true and any other type
            // returns false.
            if (rows.getJSONObject(i).getInt("memberNo") == no(target)) return type == 1 || type == 2;
        }
        // Target is not in the friend list at all.
        return false;
    }

    /** A contact who follows the logged-in member (made after it, so loggedIn() stays the current member). */
    static JsonObject[] meAndFan() {
        // The nickname gets the member number appended, so each run's fan row has its own name;
        // the signature and real name are checked by the tests.
        JsonObject other = loggedIn();
        other.addProperty("nickname", "小王" + no(other));
        other.addProperty("signature", "天天向上");
        other.addProperty("realName", "王五");
        JsonObject me = loggedIn();
        // Only other follows me, so me's contact list shows other as a fan who is not yet followed
        // back. Index 0 of the result is me and index 1 the fan.
        follow(other, me, 1);
        return new JsonObject[] {me, other};
    }

    /** The contact rows JobMainActivity shows, bound through its adapter. */
    static View contactRow(Activity a, int position) {
        ListView lv = (ListView) a.findViewById(R.id.job_contact_list);
        // The list fills asynchronously, so this waits until the adapter has a row at position.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
        // A null convertView makes a fresh view, so the result is a snapshot; tests call
        // contactRow again to see later state.
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void companiesShowTheirMembers() {
        JsonObject me = loggedIn();
        me.addProperty("realName", "李雷");
        String org = "上游公司" + no(me);
        // The server must accept the new company before the activity loads, or it would not appear
        // as a group.
        assertTrue(post("/manage/org/create", "{\"memberNo\":" + no(me) + ",\"orgName\":\"" + org + "\",\"location\":\"30,120\"}").contains("2000"));
        Activity a = Robolectric.buildActivity(JobMainActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.Item_list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The new company is the member's only group.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(org, text(adapter.getGroupView(0, true, null, list), R.id.itemgroup_text));
        // Child 0 of the group holds a GridView whose adapter lists the company's members.
        GridView grid = (GridView) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.GridView_toolbar);
        ListAdapter members = grid.getAdapter();
        assertEquals(1, members.getCount());
        assertEquals("李雷", text(members.getView(0, null, grid), R.id.name));
    }

    @Test
    public void contactFollowThenChat() throws Exception {
        JsonObject[] p = meAndFan();
        Activity a = Robolectric.buildActivity(JobMainActivity.class).setup().get();
        View row = contactRow(a, 0);
        assertEquals(p[1].get("nickname").getAsString(), text(row, R.id.address_name));
        assertEquals("天天向上", text(row, R.id.address_talk));
        // The fan is not followed back yet, so the row offers to follow.
        assertEquals("+ 关注", text(row, R.id.friend_type));
        row.findViewById(R.id.friend_type).performClick();
        // The tap's request runs in the background; this polls the server until the relation
        // exists.
        waitFor(() -> { try { return follows(p[0], p[1]); } catch (Exception e) { return false; } });
        // Once both follow each other the label is empty; contactRow rebuilds the row so the new
        // state is read.
        waitFor(() -> "".equals(text(contactRow(a, 0), R.id.friend_type)));
        noThreadLeftIn(ContactAdapter.class);

        // A fresh activity reloads from the server, so the empty label must come from the stored
        // relation and not from in-memory state.
        Activity again = Robolectric.buildActivity(JobMainActivity.class).setup().get();
        View mutual = contactRow(again, 0);
        assertEquals("", text(mutual, R.id.friend_type));
        // Measures at an exact width of 480 px with an unspecified height, so the empty label's
        // own width shows.
        mutual.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        assertTrue(mutual.findViewById(R.id.friend_type).getMeasuredWidth() > 0); // it can be tapped
        mutual.findViewById(R.id.friend_type).performClick();
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the fan's username in lower case.
        assertEquals(p[1].get("username").getAsString().toLowerCase(), chat.getStringExtra("username"));
    }

    @Test
    public void memberPageFollowUnfollowChatPicture() throws Exception {
        JsonObject[] p = meAndFan();
        p[1].addProperty("photoUrl", "http://img.service.example:9000/images/none.jpg");
        Activity list = Robolectric.buildActivity(JobMainActivity.class).setup().get();
        // Tapping the avatar starts Uer_Datum; that intent is then used to build the page.
        contactRow(list, 0).findViewById(R.id.address_photoUrl).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(Uer_Datum.class, open).setup().get();
        assertEquals("王五", ((TextView) page.findViewById(R.id.realname)).getText().toString());
        // The two do not follow each other yet, so the phone number is replaced by this notice.
        assertEquals("只有互相关注才能看到号码", ((TextView) page.findViewById(R.id.phone_uer)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.gz).getVisibility());

        page.findViewById(R.id.type).performClick();
        // ygz shows at once, before the server confirms, so the server is polled next.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ygz).getVisibility());
        waitFor(() -> { try { return follows(p[0], p[1]); } catch (Exception e) { return false; } });
        page.findViewById(R.id.type).performClick(); // now followed: a second tap asks before unfollowing
        Dialog unfollow = ShadowDialog.getLatestDialog();
        assertEquals("你确定你要取消关注吗", ((TextView) unfollow.findViewById(R.id.job_dialog_message)).getText().toString());
        // Cancelling must leave the relation in place.
        unfollow.findViewById(R.id.job_dialog_negative).performClick();

        page.findViewById(R.id.send_code).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(p[1].get("username").getAsString().toLowerCase(), chat.getStringExtra("username"));

        page.findViewById(R.id.job_datum_right).performClick();
        Intent picture = shadowOf(page).getNextStartedActivity();
        assertEquals(Job_MainTopRightDialog.class.getName(), picture.getComponent().getClassName());
        // Setting up the picture activity stores the fan's photo URL in the photourl preferences.
        Robolectric.buildActivity(Job_MainTopRightDialog.class, picture).setup();
        assertEquals(p[1].get("photoUrl").getAsString(), page.getSharedPreferences("photourl", 0).getString("photourl", null));

        // now mutual: the page asks before unfollowing
        Activity mutual = Robolectric.buildActivity(Uer_Datum.class, open.putExtra("type", 1)).setup().get();
        // With type 1 in the intent the page treats the pair as mutual and shows the phone.
        assertEquals(p[1].get("phone").getAsString(), ((TextView) mutual.findViewById(R.id.phone_uer)).getText().toString());
        mutual.findViewById(R.id.type).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("你确定你要取消关注吗", ((TextView) ask.findViewById(R.id.job_dialog_message)).getText().toString());
        ask.findViewById(R.id.job_dialog_negative).performClick();
        // Checked at once: the negative button sends no request.
        assertTrue(follows(p[0], p[1]));
        ask.findViewById(R.id.job_dialog_positive).performClick();
        waitFor(() -> { try { return !follows(p[0], p[1]); } catch (Exception e) { return false; } });
        // After a confirmed unfollow the page closes itself.
        assertTrue(mutual.isFinishing());
    }

    @Test
    public void chatShowsSentMessages() {
        // A unique username per run, so no earlier conversation makes the count start above 0.
        String user = "hxchat" + System.nanoTime();
        Intent intent = new Intent().putExtra("username", user);
        Activity a = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView messages = (ListView) a.findViewById(R.id.job_chat_list);
        EditText box = (EditText) a.findViewById(R.id.job_chat_input);
        // Whitespace only: nothing is sent and the list stays empty.
        box.setText("   ");
        a.findViewById(R.id.job_chat_send).performClick();
        assertEquals(0, messages.getAdapter().getCount());
        box.setText("你好");
        a.findViewById(R.id.job_chat_send).performClick();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("你好", messages.getAdapter().getItem(0));
        // A sent message clears the input box.
        assertEquals("", box.getText().toString());
        // the conversation keeps it: opening the chat again shows it
        Activity reopened = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("你好", ((ListView) reopened.findViewById(R.id.job_chat_list)).getAdapter().getItem(0));
    }

    @Test
    public void contactLabelsFollowTheRelation() {
        JsonObject followed = loggedIn();
        JsonObject me = loggedIn();
        // me follows followed but not the other way, so the row waits for a follow back.
        follow(me, followed, 1);
        Activity a = Robolectric.buildActivity(JobMainActivity.class).setup().get();
        View row = contactRow(a, 0);
        // no nickname or real name: the phone names the row
        assertEquals(followed.get("phone").getAsString(), text(row, R.id.address_name));
        assertEquals("等待关注", text(row, R.id.friend_type));

        // a follow of an unknown member is refused
        Intent page = new Intent(a, Uer_Datum.class).putExtra("type", 3).putExtra("targetmemberNo", 1).putExtra("username", "x");
        Robolectric.buildActivity(Uer_Datum.class, page).setup().get().findViewById(R.id.type).performClick();
        // The server's refusal reaches the user as a toast; the text, leading space included, must
        // match exactly.
        waitFor(() -> " 用户错误".equals(ShadowToast.getTextOfLatestToast()));
        noThreadLeftIn(Uer_Datum.class);
    }

    @Test
    public void leavingBeforeTheCompaniesLoad() {
        loggedIn();
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is collected into requests instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        // The activity is destroyed before any of its requests has run.
        Robolectric.buildActivity(JobMainActivity.class).setup().pause().stop().destroy();
        // Setting up the screen queues exactly two requests.
        assertEquals(2, requests.size());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the requests fail, after the user left
        try {
            // Runs the held requests only now, after destroy, with the proxy port set so that they
            // fail.
            requests.forEach(Runnable::run);
        } finally {
            // Restored even if a request throws, so later tests reach the server.
            System.setProperty("http.proxyPort", port);
        }
        // Delivers the failed results to the destroyed activity on the main looper; the test
        // passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
