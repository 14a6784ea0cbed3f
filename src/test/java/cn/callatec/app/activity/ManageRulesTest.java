/*
 * Drives the organisation search screen, the set-organisation screen and the jobs list under
 * Robolectric against the test backend, checking their guard rules rather than their successful
 * paths. Each test logs a member in first. The third test replaces the server's handlers for two
 * routes and puts the saved routes back in its finally block, so later tests see the normal
 * server.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static cn.callatec.app.activity.ManageJobsTest.createOrg;
import static cn.callatec.app.activity.ManageJobsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.callatec.server.BackendServer;

/** Rules the manage jobs rest on: a search needs a keyword; an organisation name is taken once, and a create is not sent twice in a second; failed requests show their toasts and an empty list, and end their threads. */
@RunWith(RobolectricTestRunner.class)
public class ManageRulesTest {

    @Test
    public void anEmptyKeywordSearchesNothing() {
        loggedIn();
        // An empty keyword is stopped before any request is sent: the toast appears, the hide view
        // stays GONE and the list never gets an adapter, so a null adapter shows that no search
        // ran.
        Activity seek = search("");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, seek.findViewById(R.id.hide).getVisibility());
        assertNull(((ListView) seek.findViewById(R.id.Manage_listvew)).getAdapter());
        Activity untouched = Robolectric.buildActivity(Manage_Seek_Activity.class).setup().get(); // nothing has the focus
        // Pressing hunt on a screen nobody typed into must not throw; only the effect of the back
        // button, finishing, is asserted.
        untouched.findViewById(R.id.manage_hunt).performClick();
        untouched.findViewById(R.id.manage_back).performClick();
        assertTrue(untouched.isFinishing());
    }

    @Test
    public void aTakenNameIsRefusedAndAQuickSecondPressIsNotSent() {
        // createOrg registers an organisation and returns its name. After logging in again, the
        // test searches that same name, so the set screen is offered a name that is already in
        // use.
        String name = createOrg(loggedIn());
        loggedIn();
        Activity seek = search(name);
        seek.findViewById(R.id.set_org).performClick();
        Activity set = ManageJobsTest.open(seek, Manage_SetOrgActivity.class);
        // Two presses in a row: the second comes within the same second, so it gets the hurry
        // toast at once, while the refusal of the first press arrives later from the server.
        set.findViewById(R.id.succeed_org).performClick();
        set.findViewById(R.id.succeed_org).performClick();
        assertTrue(ShadowToast.showedToast("心急吃不了热豆腐"));
        waitFor(() -> ShadowToast.showedToast("机构名称已被使用"));
        // A refused name leaves the set screen open.
        assertFalse(set.isFinishing());
        noThreadLeftIn(Manage_SetOrgActivity.class);
        // The refused create must leave this member's jobs list checked against 0.
        ManageJobsTest.myJobs(Robolectric.buildActivity(Activity.class).setup().get(), 0);
    }

    @Test
    public void failedRequestsShowTheirToastsAnEmptyListAndEndTheirThread() {
        loggedIn();
        // The current routes are kept so the finally block can restore them whatever the test's
        // outcome.
        BackendServer.Route search = server().route("/manage/org/search"), jobs = server().route("/manage/memberJob/list");
        // the server fails the screens' requests: 4001 to the empty-body one each sends beside its own, 3000 to its own
        server().on("/manage/org/search", req -> BackendServer.fail(req.size() == 0 ? "4001" : "3000"));
        server().on("/manage/memberJob/list", req -> BackendServer.fail(req.size() == 0 ? "4001" : "3000"));
        try {
            Activity seek = search("卡拉");
            // Both toasts are needed, one for each failing request.
            waitFor(() -> ShadowToast.showedToast("飞起来了") && ShadowToast.showedToast("好像出了点问题哦"));
            // After a failure the list still gets an adapter, an empty one, unlike the
            // empty-keyword case where none is ever set.
            waitFor(() -> ((ListView) seek.findViewById(R.id.Manage_listvew)).getAdapter().getCount() == 0);
            noThreadLeftIn(Manage_Seek_Activity.class);
            // Reset so the earlier toasts from the search screen cannot satisfy the jobs screen's
            // check.
            ShadowToast.reset();
            ManageJobsTest.myJobs(Robolectric.buildActivity(Activity.class).setup().get(), 0);
            waitFor(() -> ShadowToast.showedToast("飞起来了") && ShadowToast.showedToast("好像出了点问题哦"));
            noThreadLeftIn(Manage_Fragment.class);
        } finally {
            // Restores the saved handlers even if an assertion above failed.
            server().on("/manage/org/search", search);
            server().on("/manage/memberJob/list", jobs);
        }
    }
}
