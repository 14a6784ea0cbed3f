/*
 * Checks that the main menu's workspace tile opens JobMainActivity and logs the chat helper in on
 * the first tap, and that a second tap starts JobMainActivity at once while still logged in. Chat
 * login state lives in DemoHXSDKHelper and is shared across tests, so the test logs out at both
 * ends.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.next;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.callatec.app.activity.job.DemoApplication;
import cn.callatec.app.activity.job.DemoHXSDKHelper;
import cn.callatec.app.activity.job.activity.JobMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1 of the workspace issue: entering the workspace from the main menu logs in to chat. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceEnterTest {

    @Test
    public void enterLogsInToChatOnceThenGoesStraightIn() {
        DemoApplication.getInstance().logout(null);
        loggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // Drops any screens MainActivity started during setup, so the click below gives the next
        // started activity.
        shadow.clearNextStartedActivities();
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());

        main.findViewById(R.id.fl_workspace).performClick();
        next(main, JobMainActivity.class);
        assertTrue(DemoHXSDKHelper.getInstance().isLogined());
        // the contacts were saved to the local table
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("hx_contacts.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The query is closed unread. It only has to run: SQLite throws if the table "uers" is
        // missing.
        db.rawQuery("SELECT username FROM uers", null).close();
        db.close();

        // Now that chat is logged in, the intent is read at once without waiting, so this tap must
        // start JobMainActivity on the calling thread.
        main.findViewById(R.id.fl_workspace).performClick();
        Intent straight = shadow.getNextStartedActivity();
        assertEquals(JobMainActivity.class.getName(), straight.getComponent().getClassName());

        // Leaves the shared chat session logged out for later tests.
        DemoApplication.getInstance().logout(null);
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
    }
}
