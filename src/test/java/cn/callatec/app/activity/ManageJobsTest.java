/*
 * Tests the manage screens: the My jobs list, opening a job, searching organisations and joining
 * one of their jobs, creating an organisation, and the job workspace with its tabs and apps.
 * Robolectric runs them with the four ManageTabShadows shadows installed. Memberships and
 * organisations are set up directly on the backend through post, which uses the app's
 * HttpClientUtil, and the screens are then checked by their views. Screens are followed with open,
 * which builds the next started Activity from its Intent. Lists are passed through layout before
 * rows are read or tapped, because a ListView holds no row views until it has been measured and
 * laid out.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.text;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.no;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.picture;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import cn.callatec.app.adapter.FunGlAdapter;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MySwitchButton;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1-6 of the manage issue: my jobs, opening a job, search and join, create, the workspace and its apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ManageTabShadows.Host.class, ManageTabShadows.Spec.class, ManageTabShadows.Tabs.class, ManageTabShadows.Local.class})
public class ManageJobsTest {

    /** Posts to the replacement server the way the app does (through the proxy). */
    static JSONObject post(String path, String json) {
        // Any failure, including an answer that is not JSON, becomes an AssertionError, so callers
        // need not declare checked exceptions; callers treat bizCode 2000 as success.
        try {
            return new JSONObject(new HttpClientUtil().executePost("http://app.example:9000" + path, json));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Consumes FROM's next started Intent, checks its target class and builds that Activity
        // from it, so the new screen gets the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lays a list out so it holds its row views, as the screen does. */
    static void layout(View v) {
        // EXACTLY specs fix the size at 480 by 1600 whatever the layout params say, so the list
        // creates child views for the rows that fit.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    static void tap(AdapterView<?> list, int i) {
        layout(list);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position; with the list at the top, position 1 is child 1. The position is also
        // passed as the row id.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
    }

    /** Shows My jobs (Manage_Fragment, as MainActivity does) and waits for ROWS rows. */
    static ListView myJobs(Activity host, int rows) {
        // The fragment is added only the first time, so a later call on the same host just waits
        // on the list already shown, as after a pull refresh; executePendingTransactions makes its
        // view exist before findViewById runs.
        if (host.getFragmentManager().findFragmentById(android.R.id.content) == null) {
            host.getFragmentManager().beginTransaction().add(android.R.id.content, new Manage_Fragment()).commit();
            host.getFragmentManager().executePendingTransactions();
        }
        ListView lv = (ListView) host.findViewById(R.id.manage_listvew);
        // Waits for exactly ROWS rows, so a call after a refresh keeps waiting until the reload
        // has brought the new count.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        // The whole root is laid out, not only the list, so the list inside the pull-refresh
        // scroll view gets its row children.
        layout(lv.getRootView());
        return lv;
    }

    static Activity host() {
        // A plain Activity starts nothing itself, so the next Intent started on it comes from the
        // fragment's row taps.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Activity search(String keyword) {
        Activity seek = Robolectric.buildActivity(Manage_Seek_Activity.class).setup().get();
        EditText box = (EditText) seek.findViewById(R.id.editText1);
        shadowOf(seek).setCurrentFocus(box);
        box.setText(keyword);
        seek.findViewById(R.id.manage_hunt).performClick();
        return seek;
    }

    static String createOrg(JsonObject m) {
        String name = "机构" + m.get("phone").getAsString();
        // The name carries the member's phone so it differs between tests; the creator's row for
        // it later shows the person-in-charge job.
        assertEquals("2000", post("/manage/org/create", "{\"memberNo\":" + no(m) + ",\"orgName\":\"" + name + "\",\"location\":\"30,120\"}").optString("bizCode"));
        return name;
    }

    static void join(JsonObject m, String orgId, String jobId) {
        // Joins a fixture job by organisation and job id; the ids are strings in the body while
        // memberNo is a bare number.
        assertEquals("2000", post("/manage/org/join", "{\"memberNo\":" + no(m) + ",\"orgId\":\"" + orgId + "\",\"jobId\":\"" + jobId + "\"}").optString("bizCode"));
    }

    static void drag(View v, float fromY, float toY) {
        // All events share one timestamp. The gesture goes down at FROMY, moves in 40-pixel steps
        // and lifts at TOY; from 10 to 600 that is moves at 50, 90 and on up to 570, then the up
        // at 600.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y = fromY + 40; y <= toY; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void myJobsListsMembershipsAndPullRefreshReloads() {
        JsonObject m = loggedIn();
        // A fixture job is joined before the list loads; its row must carry the part-time mark
        // picture.
        join(m, "301", "3013");
        Activity host = host();
        ListView lv = myJobs(host, 1);
        View row = lv.getChildAt(0);
        assertEquals("卡拉科技有限公司", text(row, R.id.loge_name));
        assertEquals("销售顾问", text(row, R.id.user_job));
        assertEquals("市场部", text(row, R.id.user_org));
        ImageView mark = (ImageView) row.findViewById(R.id.user_Type);
        assertTrue(picture(mark).contains("state_partwork"));

        // The second join happens after the list has loaded, so it has to come in through the pull
        // refresh dragged down on the scroll view.
        join(m, "302", "3021");
        drag(host.findViewById(R.id.pull_refresh_scrollview), 10, 600);
        lv = myJobs(host, 2);
        assertEquals(2, lv.getChildCount()); // every row shows
        assertEquals("店长", text(lv.getChildAt(1), R.id.user_job));
        mark = (ImageView) lv.getChildAt(1).findViewById(R.id.user_Type);
        assertTrue(picture(mark).contains("state_fullwork"));
    }

    @Test
    public void openingAJobGoesToTheWaitPageOrTheWorkspace() {
        JsonObject m = loggedIn();
        join(m, "302", "3022");
        // One joined fixture job plus one created organisation give two rows; here row 0 is the
        // joined job and row 1 the created one.
        String org = createOrg(m);
        Activity host = host();
        ListView lv = myJobs(host, 2);

        // Tapping the joined job leads to the wait page and stores its job and company ids in
        // prefs.
        tap(lv, 0);
        Activity wait = open(host, Manage_WaitActivity.class);
        assertEquals("卡拉贸易商行", text(wait, R.id.company_name));
        assertEquals("(导购)", text(wait, R.id.job1));
        assertEquals("3022", host.getSharedPreferences("jobId", 0).getString("jobId", null));
        assertEquals("302", host.getSharedPreferences("companyId", 0).getString("companyId", null));

        // The member's own organisation opens the workspace instead and stores its name and the
        // person-in-charge job.
        tap(lv, 1);
        open(host, Manage_Job_Activity.class);
        assertEquals(org, host.getSharedPreferences("company", 0).getString("company", null));
        assertEquals("负责人", host.getSharedPreferences("job", 0).getString("job", null));
    }

    @Test
    public void searchAndJoinTheChosenJob() {
        JsonObject m = loggedIn();
        Activity seek = search("卡拉");
        ListView results = (ListView) seek.findViewById(R.id.Manage_listvew);
        // The keyword matches at least two organisations, so the wanted one is found by orgName in
        // the adapter's map rows rather than at a fixed position.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 2);
        int i = 0;
        while (!"卡拉科技有限公司".equals(((Map<?, ?>) results.getAdapter().getItem(i)).get("orgName"))) i++;
        tap(results, i);

        Manage_InfoActivity info = open(seek, Manage_InfoActivity.class);
        assertEquals("卡拉科技有限公司", text(info, R.id.org_name));
        ListView jobs = (ListView) info.findViewById(R.id.job_listview1);
        waitFor(() -> jobs.getAdapter() != null);
        // Tapping the second job row picks that job for the join button.
        tap(jobs, 1);
        assertEquals("软件工程师", text(jobs.getChildAt(1), R.id.info_job));
        info.findViewById(R.id.job_add).performClick();
        toast("申请入职成功");
        noThreadLeftIn(Manage_InfoActivity.class);
        // After the success toast the info screen finishes, and the test waits for it.
        waitFor(info::isFinishing);

        // A new host reloads My jobs, which must now hold only the picked job with its department.
        ListView lv = myJobs(host(), 1);
        assertEquals("软件工程师", text(lv.getChildAt(0), R.id.user_job));
        assertEquals("研发部", text(lv.getChildAt(0), R.id.user_org));
    }

    @Test
    public void createAnOrganisationWithPictureAndPosition() throws Exception {
        JsonObject m = loggedIn();
        String name = "新建机构" + m.get("phone").getAsString();
        Activity seek = search(name);
        // A name that matches nothing makes the search screen offer to create it, quoting the
        // name.
        assertEquals("创建“ " + name + " ”", text(seek, R.id.set_orgname));
        seek.findViewById(R.id.set_org).performClick();
        Activity set = open(seek, Manage_SetOrgActivity.class);
        assertEquals(name, text(set, R.id.set_orgname1));

        set.findViewById(R.id.set_orgImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Manage_OrgImgActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picture chooser is started for result with request code 3. Results are handed back
        // by hand with receiveResult, first from the album to the chooser, then from the chooser
        // to the setup screen.
        assertEquals(3, pick.requestCode);
        Activity chooser = Robolectric.buildActivity(Manage_OrgImgActivity.class, pick.intent).setup().get();
        chooser.findViewById(R.id.select_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(chooser).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the decoded bytes for this Uri, so the chooser can read the
        // picked photo.
        shadowOf(chooser.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(
                java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")));
        shadowOf(chooser).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(chooser.isFinishing());
        // The chooser's result code and Intent are passed on; the setup screen finishes and starts
        // a new setup screen with them, which is why the next screen is opened from it.
        shadowOf(set).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(set.isFinishing());
        set = open(set, Manage_SetOrgActivity.class);

        set.findViewById(R.id.set_orgPosition).performClick();
        // The position button opens the map screen, whose back button only finishes it.
        Activity map = open(set, Manage_SetOrgMap.class);
        map.findViewById(R.id.orgMap_back).performClick();
        assertTrue(map.isFinishing());

        set.findViewById(R.id.succeed_org).performClick();
        waitFor(set::isFinishing);
        // The created organisation is read back through the backend search: its location and an
        // icon URL on the image service.
        JSONObject org = post("/manage/org/search", "{\"orgName\":\"" + name + "\"}").getJSONArray("orgList").getJSONObject(0);
        assertEquals("30,120", org.getString("location"));
        assertTrue(org.getString("icon").startsWith("http://img.service.example:9000/images/"));

        join(m, "301", "3013");
        // Created before the join, the new organisation is row 0 and the joined fixture job row 1.
        ListView lv = myJobs(host(), 2);
        assertEquals(name, text(lv.getChildAt(0), R.id.loge_name));
        assertEquals("负责人", text(lv.getChildAt(0), R.id.user_job));
        // A row view is built outside the list so the same view can be rebound for row 1 below.
        View row = lv.getAdapter().getView(0, null, lv);
        ImageView logo = (ImageView) row.findViewById(R.id.logo);
        waitFor(() -> !picture(logo).contains("default_img")); // the organisation's picture
        lv.getAdapter().getView(1, row, lv); // the row reused for 卡拉科技有限公司, which has none
        // Rebinding must reset the logo to the default picture; otherwise the first organisation's
        // picture would stay on the reused view.
        assertTrue(picture(logo).contains("default_img"));
    }

    static List<String> apps(Activity fn) {
        // Reads each cell's label through the grid's adapter and skips empty ones; a cell for a
        // switched-off app has an empty label, as the reused-cell check below shows.
        AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) fn.findViewById(R.id.item_gridview)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String s = text(grid.getAdapter().getView(i, null, grid), R.id.daren_gridview_item1);
            if (!s.isEmpty()) names.add(s);
        }
        return names;
    }

    static int status(JsonObject m, String companyId, String jobId, String appId) throws Exception {
        // Asks the backend for the job's app list and returns APPID's status, 1 or 0 in these
        // tests, or -1 when the list lacks it.
        JSONArray apps = post("/manage/app/list", "{\"memberNo\":" + no(m) + ",\"companyId\":\"" + companyId + "\",\"jobId\":\"" + jobId + "\"}").getJSONArray("appList");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("appId").equals(appId)) return apps.getJSONObject(i).getInt("status");
        }
        return -1;
    }

    @Test
    public void workspaceTabsAndSwitchingApps() throws Exception {
        JsonObject m = loggedIn();
        String org = createOrg(m);
        Context c = RuntimeEnvironment.getApplication();
        // realName is stored in the name prefs file, and the to-do tab shows it as the member's
        // name.
        c.getSharedPreferences("name", 0).edit().putString("realName", "王经理").commit();
        Activity host = host();
        // Only the created organisation is in My jobs, so row 0 opens its workspace.
        tap(myJobs(host, 1), 0);
        Manage_Job_Activity job = open(host, Manage_Job_Activity.class);
        TabHost tabs = job.getTabHost();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            labels.add(text(tabs.getTabWidget().getChildTabViewAt(i), android.R.id.title));
        }
        assertEquals(Arrays.asList("待办", "关系", "报表", "应用"), labels);
        // Tab activities are found by their tag in the workspace's LocalActivityManager.
        Activity todo = job.getLocalActivityManager().getActivity("待办");
        assertEquals("王经理", text(todo, R.id.name1));
        assertEquals("(负责人)", text(todo, R.id.job1));
        assertEquals(org, text(todo, R.id.company_name));

        tabs.setCurrentTab(3);
        Activity fn = job.getLocalActivityManager().getActivity("应用");
        // The apps tab first shows the two apps that are on for a new organisation: attendance and
        // approval.
        waitFor(() -> apps(fn).equals(Arrays.asList("考勤", "审批")));
        AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) fn.findViewById(R.id.item_gridview)).getRefreshableView();
        View cell = grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid); // 日报 (off) in 考勤's reused cell
        // A cell rebound for an app that is off clears both label and picture.
        assertEquals("", text(cell, R.id.daren_gridview_item1));
        assertNull(((ImageView) cell.findViewById(R.id.iv_grid_img1)).getDrawable());
        fn.findViewById(R.id.control).performClick();
        Activity gl = open(fn, Manage_FunctionGL_Activity.class);
        ListView rows = (ListView) gl.findViewById(R.id.function_gl);
        waitFor(() -> rows.getAdapter() != null);
        layout(rows);
        // The management list shows every app, on or off; row 2 is the daily report that the grid
        // hid.
        assertEquals("日报", text(rows.getChildAt(2), R.id.daren_gl_item));
        // The ids stored when the job was opened pick the job whose app list status reads.
        String companyId = c.getSharedPreferences("companyId", 0).getString("companyId", null);
        String jobId = c.getSharedPreferences("jobId", 0).getString("jobId", null);
        rows.getChildAt(2).findViewById(R.id.funglbutton).performClick();
        // Switching row 2 on must reach the backend as status 1 for app 3; the backend is polled
        // because the update may land after the click returns.
        waitFor(() -> check(() -> status(m, companyId, jobId, "3") == 1));
        ((MySwitchButton) rows.getChildAt(0).findViewById(R.id.funglbutton)).performClick();
        // Switching row 0 off gives app 1 status 0, and app 5 must still read 0.
        waitFor(() -> check(() -> status(m, companyId, jobId, "1") == 0));
        assertEquals(0, status(m, companyId, jobId, "5"));
        c.getSharedPreferences("memberNo", 0).edit().putInt("memberNo", 0).commit(); // a member the server does not know
        ((MySwitchButton) rows.getChildAt(1).findViewById(R.id.funglbutton)).performClick();
        // With memberNo 0 the switch on row 1 is refused with the opening-failed toast; the real
        // number is put back afterwards so the tab can reload.
        toast("开通失败");
        noThreadLeftIn(FunGlAdapter.class);
        c.getSharedPreferences("memberNo", 0).edit().putInt("memberNo", no(m)).commit();
        gl.findViewById(R.id.FunctionGL_back).performClick();

        // Leaving the apps tab and coming back reloads the grid, which must now list exactly the
        // apps that are on: approval and daily report.
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(3);
        waitFor(() -> apps(fn).equals(Arrays.asList("审批", "日报")));
    }

    // Lets a poll condition throw checked exceptions; check turns them into an AssertionError so
    // the condition can be written as a plain boolean lambda.
    interface Check { boolean ok() throws Exception; }

    static boolean check(Check c) {
        try {
            return c.ok();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void consultantPageShowsMemberJobAndCompany() {
        Context c = RuntimeEnvironment.getApplication();
        // The nickname is read from the nc_name prefs file and the job and company from their own
        // files, and the page shows the job in brackets.
        c.getSharedPreferences("nc_name", 0).edit().putString("nickname", "小顾").commit();
        c.getSharedPreferences("job", 0).edit().putString("job", "销售顾问").commit();
        c.getSharedPreferences("company", 0).edit().putString("company", "卡拉科技有限公司").commit();
        Activity cons = Robolectric.buildActivity(Manage_Cons_Activity.class).setup().get();
        assertEquals("小顾", text(cons, R.id.name1));
        assertEquals("(销售顾问)", text(cons, R.id.job1));
        assertEquals("卡拉科技有限公司", text(cons, R.id.company_name));
        // The back button finishes the page.
        cons.findViewById(R.id.ManageF_back).performClick();
        assertTrue(cons.isFinishing());
    }
}
