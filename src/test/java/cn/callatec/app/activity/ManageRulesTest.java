package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.loggedIn;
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

/** Rules the manage jobs rest on: a search needs a keyword; an organisation name is taken once, and a create is not sent twice in a second. */
@RunWith(RobolectricTestRunner.class)
public class ManageRulesTest {

    @Test
    public void anEmptyKeywordSearchesNothing() {
        loggedIn();
        Activity seek = search("");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, seek.findViewById(R.id.hide).getVisibility());
        assertNull(((ListView) seek.findViewById(R.id.Manage_listvew)).getAdapter());
    }

    @Test
    public void aTakenNameIsRefusedAndAQuickSecondPressIsNotSent() {
        String name = createOrg(loggedIn());
        loggedIn();
        Activity seek = search(name);
        seek.findViewById(R.id.set_org).performClick();
        Activity set = ManageJobsTest.open(seek, Manage_SetOrgActivity.class);
        set.findViewById(R.id.succeed_org).performClick();
        set.findViewById(R.id.succeed_org).performClick();
        assertTrue(ShadowToast.showedToast("心急吃不了热豆腐"));
        waitFor(() -> ShadowToast.showedToast("机构名称已被使用"));
        assertFalse(set.isFinishing());
        ManageJobsTest.myJobs(Robolectric.buildActivity(Activity.class).setup().get(), 0);
    }
}
