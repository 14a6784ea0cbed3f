/*
 * Tests the member's address screens: the server-loaded list, the add form with its region picker,
 * the edit form and the local Per_CusDB copy. Each screen is reached by taking the intent the
 * previous one started and building that activity from it, so the extras each screen passes travel
 * along the chain. The first test adds, edits and deletes one address and ends with the list empty
 * again. It opens on an empty list, so a leftover address would break the next run. The second
 * test checks the validation toasts of both forms and what they leave behind.
 */
package cn.callatec.app.activity.address;

import static cn.callatec.app.ServerTestSupport.type;
import static cn.callatec.app.ServerTestSupport.text;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.pick;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.callatec.app.activity.Per_Cus_ListVadd_Activity;
import cn.callatec.app.activity.R;
import cn.callatec.app.ServerTestSupport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6 of the personal issue: the member's addresses (list, add with the region picker, edit, delete) and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAddressTest {

    /** The next screen FROM starts (possibly from its worker thread), built. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Builds from the intent FROM actually started, so the new screen receives whatever extras
        // FROM put in it.
        return Robolectric.buildActivity(cls, ServerTestSupport.next(from, cls)).setup().get();
    }

    /** The address list once loaded from the server, with COUNT rows. */
    static ListView rows(Activity list, int count) {
        ListView lv = (ListView) list.findViewById(R.id.myset_address_listView1);
        // Both checks are needed: a list with no adapter yet would otherwise pass or crash the
        // count check, and count 0 must mean loaded and empty.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    /** Opens the add form from an empty list and picks 江苏省苏州市姑苏区. */
    static Per_Cusadd_Activity addForm() {
        Activity list = Robolectric.buildActivity(Per_Custom_Activity.class).setup().get();
        // Requires the member to have no addresses yet, so this helper fails if an earlier run
        // left one behind.
        rows(list, 0);
        list.findViewById(R.id.myset_address_linear).performClick();
        Per_Cusadd_Activity add = next(list, Per_Cusadd_Activity.class);
        add.findViewById(R.id.text_add).performClick();
        // The picker's intent is kept because it must be passed back with the result below.
        Intent toRegion = shadowOf(add).getNextStartedActivity();
        Activity region = Robolectric.buildActivity(Per_Cus_ListVadd_Activity.class, toRegion).setup().get();
        pick((ListView) region.findViewById(R.id.list_province), "江苏省");
        pick((ListView) region.findViewById(R.id.list_city), "苏州市");
        pick((ListView) region.findViewById(R.id.list_district), "姑苏区");
        // Robolectric does not return results between activities built separately, so the picker's
        // result code and intent are handed back to the add form by hand.
        shadowOf(add).receiveResult(toRegion, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        return add;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job6AddEditAndDeleteAnAddress() {
        loggedIn();
        Per_Cusadd_Activity add = addForm();
        assertEquals("江苏省苏州市姑苏区", text(add, R.id.text_pname));
        type(add, R.id.Ext_name, "王小明");
        type(add, R.id.xxdz, "人民路100号");
        type(add, R.id.Ext_YB, "215000");
        ((CheckBox) add.findViewById(R.id.address_checkbox)).setChecked(true);
        add.findViewById(R.id.shdz_ok).performClick();
        assertEquals("添加收货地址成功", ShadowToast.getTextOfLatestToast());
        // Besides the server call, saving also writes the address to the local table, and it is
        // the first row there.
        assertEquals("人民路100号", Per_CusDB.getInstance(add).queryAddress().get(0).getStreet());

        Activity list = next(add, Per_Custom_Activity.class);
        waitFor(add::isFinishing);
        ListView lv = rows(list, 1);
        // The list also stores what it loads in the "customAddrs" preferences under the same key,
        // and this happens after the adapter appears, so the test waits for it separately.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("customAddrs", 0).contains("customAddrs"));
        Map<String, Object> row = (Map<String, Object>) lv.getAdapter().getItem(0);
        assertEquals("王小明", row.get("customAddrUser"));
        // The region chosen by name in the picker is stored as codes: province 320000 and district
        // 320508 here.
        assertEquals("320000", row.get("customAddrSheng"));
        assertEquals("320508", row.get("customAddrQu"));
        assertEquals("215000", row.get("customAddrZipcode"));
        // The ticked default box comes back as the Integer 1; a String or Long would fail
        // assertEquals.
        assertEquals(1, row.get("customAddrType"));

        // Tapping a row opens the edit form filled in from that row.
        shadowOf(lv).performItemClick(0);
        Activity edit = next(list, Per_CusXGActivity.class);
        assertEquals("江苏省苏州市姑苏区", text(edit, R.id.text_pname));
        assertEquals("人民路100号", text(edit, R.id.xxdz));
        assertTrue(((CheckBox) edit.findViewById(R.id.address_checkbox)).isChecked());
        type(edit, R.id.xxdz, "人民路200号");
        edit.findViewById(R.id.shdz_ok).performClick();
        list = next(edit, Per_Custom_Activity.class);
        waitFor(edit::isFinishing);
        lv = rows(list, 1);
        assertEquals("人民路200号", ((Map<String, Object>) lv.getAdapter().getItem(0)).get("customAddrDes"));
        // The edit keeps the default flag because the box opened ticked and was not changed.
        assertEquals(1, ((Map<String, Object>) lv.getAdapter().getItem(0)).get("customAddrType"));

        shadowOf(lv).performItemClick(0);
        edit = next(list, Per_CusXGActivity.class);
        edit.findViewById(R.id.address_remove).performClick();
        // After removal the list must load empty again, so the next run can start from an empty
        // list.
        rows(next(edit, Per_Custom_Activity.class), 0);
    }

    @Test
    public void formRulesPhoneAndCompleteness() {
        loggedIn();
        // Built directly, with no region picked and no postcode.
        Activity add = Robolectric.buildActivity(Per_Cusadd_Activity.class).setup().get();
        type(add, R.id.Ext_name, "王小明");
        type(add, R.id.xxdz, "人民路100号");
        // A ten-digit number fails the phone rule, and that message comes before the completeness
        // one.
        type(add, R.id.Ext_phone, "1380013800");
        add.findViewById(R.id.shdz_ok).performClick();
        assertEquals("请输入正确的手机格式", ShadowToast.getTextOfLatestToast());
        type(add, R.id.Ext_phone, "17612345678");
        add.findViewById(R.id.shdz_ok).performClick();
        // A valid 11-digit phone moves on to the completeness check, which still fails.
        assertEquals("请完整填写收货人资料", ShadowToast.getTextOfLatestToast());
        add.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.findViewById(R.id.shdzadd_back).performClick();
        assertTrue(add.isFinishing());
        // The rejected attempts saved nothing locally: the query returns null, not an empty list.
        assertNull(Per_CusDB.getInstance(RuntimeEnvironment.getApplication()).queryAddress());

        // Opens the edit form with the extras the list would pass, for address id "1", which the
        // member does not own.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Per_CusXGActivity.class)
                .putExtra("customAddrUser", "王小明").putExtra("customAddrPhone", "13800138000")
                .putExtra("customAddrDes", "人民路100号").putExtra("customAddrSheng", "110000")
                .putExtra("customAddrShi", "110100").putExtra("customAddrQu", "110108").putExtra("customAddrId", "1");
        Activity edit = Robolectric.buildActivity(Per_CusXGActivity.class, i).setup().get();
        // The edit form turns the three region codes back into names.
        assertEquals("北京市北京市海淀区", text(edit, R.id.text_pname));
        // Eleven digits are still rejected, so the phone rule checks more than length.
        type(edit, R.id.Ext_phone, "12800138000");
        edit.findViewById(R.id.shdz_ok).performClick();
        assertEquals("请输入正确的手机格式", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.Ext_phone, "18112345678");
        type(edit, R.id.Ext_name, "");
        // Unlike the add form, the edit form reports each empty field separately, name first, then
        // detailed address.
        edit.findViewById(R.id.shdz_ok).performClick();
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.Ext_name, "王小明");
        type(edit, R.id.xxdz, "");
        edit.findViewById(R.id.shdz_ok).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        edit.findViewById(R.id.shdzadd_back).performClick();
        assertTrue(edit.isFinishing());
        // The views still accept input after the form has finished.
        type(edit, R.id.Ext_name, "王"); // shorter than the name the form opened with
        edit.findViewById(R.id.Ext_name).requestFocus();
        edit.findViewById(R.id.ivDeleterealName1).performClick(); // clears the phone
        edit.findViewById(R.id.Ext_phone).requestFocus();
        assertTrue(edit.findViewById(R.id.Ext_phone).isFocused());
        edit.findViewById(R.id.address_remove).performClick(); // address 1 is not the member's
        // The server refuses to delete an address the member does not own, and the screen shows an
        // error toast.
        toast("异常");
        // Whatever threads the edit screen started have all ended before the test finishes.
        noThreadLeftIn(Per_CusXGActivity.class);
    }
}
