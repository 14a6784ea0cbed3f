/*
 * Exercises the WeLife screens under Robolectric against fixed server data (shops, tags, super
 * members and orders), checking list contents, the intents each screen starts and the server state
 * after each action. Static helpers carry the flow: open builds an activity for an explicit
 * intent, list waits for a ListView to reach a row count, settle drains the queued AsyncTasks, and
 * pull and swipe send synthetic touch gestures. post asks the server directly through the app's
 * HttpClientUtil to check effects the screens don't show. offline points the HTTP proxy at a local
 * server that answers 503 until a screen's first requests have failed.
 */
package cn.callatec.app.activity;

import static cn.callatec.app.ServerTestSupport.picture;
import static cn.callatec.app.ServerTestSupport.toast;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.next;
import static cn.callatec.app.ServerTestSupport.no;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.callatec.app.adapter.DarenGridAdapter;
import cn.callatec.app.adapter.MyCommsAdapter;
import cn.callatec.app.adapter.MyFavShopAdapter;
import cn.callatec.app.adapter.SearchShopItemAdapter;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.server.WelifeRoutes;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-11 of the WeLife issue (shops, categories, super members, my WeLife, withdrawals) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class WelifeJobsTest {

    /**
     * Sends JSON to the host the app uses and parses the answer, so server state can be checked
     * independently of the screens; an answer that is not a JSON object throws.
     */
    static JSONObject post(String path, String json) throws Exception {
        return new JSONObject(new HttpClientUtil().executePost("http://api.example:9000" + path, json));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Sets the component on the given intent itself, so any intent, including one taken from a
        // started activity, opens cls.
        return Robolectric.buildActivity(cls, intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName())).setup().get();
    }

    static ListView list(Activity a, int id, int count) {
        ListView v = (ListView) a.findViewById(id);
        // Settling first means the count is checked after the tasks queued so far have delivered;
        // otherwise a count left from an earlier load could match too early.
        settle();
        try {
            waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == count);
        } catch (AssertionError e) {
            // Rethrown with the actual row count so a failure shows what the list held.
            throw new AssertionError("rows: " + (v.getAdapter() == null ? "none" : v.getAdapter().getCount()), e);
        }
        return v;
    }

    static Object field(AdapterView<?> v, int pos, String key) {
        // The adapter's items must be Maps; any other item type throws ClassCastException.
        return ((Map<?, ?>) v.getAdapter().getItem(pos)).get(key);
    }

    /** Waits until the AsyncTasks started so far (they run one after another) have delivered their results. */
    static void settle() {
        // A one-element array so the anonymous task can set the flag.
        boolean[] done = {false};
        new android.os.AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }

            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        // done is set in onPostExecute, which runs on the main thread after the task's background
        // step.
        waitFor(() -> done[0]);
    }

    static void click(AdapterView<?> v, int pos) {
        // No row view is passed and the position doubles as the id, so only listeners that use the
        // position or id behave as with a real tap.
        v.performItemClick(null, pos, pos);
    }

    /** A drag of DY pixels (down > 0: from the top, up < 0: from the bottom) on a pull-to-refresh view. */
    static void pull(View v, float dy) {
        // v must be a PullToRefreshBase wrapping a ScrollView, or the cast fails.
        android.widget.ScrollView sv = ((PullToRefreshBase<android.widget.ScrollView>) v).getRefreshableView();
        // An upward drag needs the scroll view at its end and a downward drag needs it at the top,
        // or the view scrolls instead of pulling.
        sv.scrollTo(0, dy < 0 ? sv.getChildAt(0).getHeight() : 0);
        long t = SystemClock.uptimeMillis();
        // Start, midpoint and end of the drag; for example dy = -400 gives 300, 100 and -100.
        float[] ys = {300, 300 + dy / 2, 300 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All three events share down time t and x = 100; only their action and y differ.
        for (int i = 0; i < 3; i++) v.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
    }

    /** A swipe to the right across the last row of a list. */
    static void swipe(ListView v) {
        // The list is measured and laid out at 480x800 because its children have no positions
        // before a layout pass.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        // Five pixels below the top of the last child row, so the whole gesture stays on that row.
        int y = v.getChildAt(v.getChildCount() - 1).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // The gesture runs from x 10 to x 400 at a fixed y, so it reads as a horizontal swipe.
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, y, 0));
    }

    @Test
    public void job1ShopsHomePagesReloadsAndOpensShopsAndCategories() {
        loggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first page holds 20 shops.
        ListView shops = list(main, R.id.daren_list, 20);
        View ptr = main.findViewById(R.id.pull_refresh_scrollview);
        // An upward pull from the bottom appends the next page, 6 more rows, giving 26.
        pull(ptr, -400);
        list(main, R.id.daren_list, 26);
        // A downward pull reloads from the first page, back to 20 rows.
        pull(ptr, 400);
        shops = list(main, R.id.daren_list, 20);
        String shopId = (String) field(shops, 0, "shopId");
        click(shops, 0);
        Intent shop = next(main, Welife_Shop2SuperMemberActivity.class);
        assertEquals(shopId, shop.getStringExtra("shopId"));
        // The extra's default is 2, so reading 1 proves the screen set it.
        assertEquals(1, shop.getIntExtra("agency", 2));
        main.findViewById(R.id.welife_friend).performClick();
        next(main, WelifeGriditemAllActivity.class);
        main.findViewById(R.id.welife_open_menu).performClick();
        next(main, Search_GridItem_DialogActivity.class);
        // the categories were kept for the category page's type menu
        waitFor(() -> main.getSharedPreferences("typeList", 0).getString("typeList", "").contains("购物"));
        // leaving the shops page while its list still loads (held behind another task)
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the serial task queue for up to ten seconds, so the new page's list task cannot
        // deliver before the page is left.
        new android.os.AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        // Leaves the freshly built page while its list task is still queued behind the held one.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fl_sinfo).performClick();
        hold.countDown();
        // Releases the held task and lets the list task deliver after the page has been left; any
        // crash fails the test here.
        settle();
    }

    @Test
    public void job2CategoryMenuOpensTagsAllAndSearch() {
        loggedIn();
        Search_GridItem_DialogActivity menu = open(Search_GridItem_DialogActivity.class, new Intent());
        GridView tags = ((PullToRefreshGridView) menu.findViewById(R.id.item_gridview)).getRefreshableView();
        // Nine tags; the last one, index 8, is the entry that opens all categories.
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 9);
        assertEquals("火锅", field(tags, 1, "tagName"));
        assertEquals("全部", field(tags, 8, "tagName"));
        click(tags, 8);
        next(menu, WelifeGriditemAllActivity.class);
        menu.findViewById(R.id.search_commAndshop).performClick();
        next(menu, WelifeSearchActivity.class);
        // The grid still answers after the menu has started other screens.
        click(tags, 1);
        Intent item = next(menu, Welife_ItemActivity.class);
        // Tag 1 opens the category page with value "11".
        assertEquals("11", item.getStringExtra("value"));
        assertEquals("火锅", item.getStringExtra("tagName"));
    }

    @Test
    public void job3CategoryPageTabsTypeMenuSortPagingAndRows() {
        loggedIn();
        // The type menu reads the categories from the typeList pref, so they are seeded here.
        RuntimeEnvironment.getApplication().getSharedPreferences("typeList", 0).edit().putString("typeList",
                "[{\"typeId\":\"1\",\"typeName\":\"美食\"},{\"typeId\":\"2\",\"typeName\":\"购物\"}]").commit();
        Welife_ItemActivity page = open(Welife_ItemActivity.class, new Intent().putExtra("tagName", "美食").putExtra("value", "1"));
        assertEquals("美食", ((TextView) page.findViewById(R.id.tv_item_list_name)).getText().toString());
        // The page loads three lists, with 2, 4 and 20 rows.
        list(page, R.id.welife_item_listview, 2);
        list(page, R.id.welife_item_listview3, 4);
        list(page, R.id.welife_item_listview2, 20);
        // the type menu switches category
        page.findViewById(R.id.ll_item_list).performClick();
        // Row 1 of the type popup is the second seeded type.
        click(popup(R.id.daren_comm_list), 1);
        assertEquals("购物", ((TextView) page.findViewById(R.id.tv_item_list_name)).getText().toString());
        list(page, R.id.welife_item_listview2, 2);
        ListView people = list(page, R.id.welife_item_listview, 2);
        assertEquals("极客老李", field(people, 0, "nickname"));
        // the sort menu re-sorts in place (newest recommendation first)
        settle();
        page.findViewById(R.id.sort_by_distance).performClick();
        click(popup(R.id.daren_sortlist), 1);
        // The first row's change after sorting is what shows that the re-sorted list has arrived.
        waitFor(() -> people(page).getAdapter().getCount() > 0 && "时尚买手".equals(field(people(page), 0, "nickname")));
        assertEquals(2, people(page).getAdapter().getCount());
        assertEquals("推荐时间 近到远", ((TextView) page.findViewById(R.id.sort_by_dis_textview)).getText().toString());
        click(people(page), 0);
        // The row opens the member page for that row's member number, 60103.
        assertEquals(60103, next(page, Welife_DarenActivity.class).getIntExtra("DarenmemberNo", 0));
        // back to 美食 (once the sorted lists are in): a pull from the bottom appends its next page
        settle();
        page.findViewById(R.id.ll_item_list).performClick();
        click(popup(R.id.daren_comm_list), 0);
        list(page, R.id.welife_item_listview2, 20);
        // group_weshop switches the visible list to the shops.
        page.findViewById(R.id.group_weshop).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.welife_item_listview2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.welife_item_listview).getVisibility());
        // The pull appends the next page: 2 more rows, giving 22.
        pull(page.findViewById(R.id.item_refresh_scroll), -400);
        ListView shops = list(page, R.id.welife_item_listview2, 22);
        click(shops, 21);
        // The appended row 21 opens its own shop.
        assertEquals(field(shops, 21, "shopId"), next(page, Welife_Shop2SuperMemberActivity.class).getStringExtra("shopId"));
        // after paging, the sort menu and the type menu start again from the first page
        page.findViewById(R.id.sort_by_distance).performClick();
        click(popup(R.id.daren_sortlist), 0);
        list(page, R.id.welife_item_listview2, 20);
        pull(page.findViewById(R.id.item_refresh_scroll), -400);
        list(page, R.id.welife_item_listview2, 22);
        page.findViewById(R.id.ll_item_list).performClick();
        click(popup(R.id.daren_comm_list), 1);
        // The second type resets paging too, so it shows its 2 shops rather than a later page.
        list(page, R.id.welife_item_listview2, 2);
    }

    static ListView people(Activity page) {
        return (ListView) page.findViewById(R.id.welife_item_listview);
    }

    /** The list in the popup shown last. */
    static ListView popup(int id) {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void job4AllCategoriesOpenACategoryOrASubCategory() {
        loggedIn();
        WelifeGriditemAllActivity all = open(WelifeGriditemAllActivity.class, new Intent());
        ExpandableListView types = (ExpandableListView) all.findViewById(R.id.griditem_all_list);
        // The test data holds three category groups.
        waitFor(() -> types.getExpandableListAdapter() != null && types.getExpandableListAdapter().getGroupCount() == 3);
        // The group view is built directly from the adapter, so its inner click view can be tapped
        // without a layout.
        View group = types.getExpandableListAdapter().getGroupView(1, true, null, types);
        assertEquals("购物", ((TextView) group.findViewById(R.id.parent_item_name)).getText().toString());
        group.findViewById(R.id.group_item_click).performClick();
        Intent cat = next(all, Welife_ItemActivity.class);
        assertEquals("2", cat.getStringExtra("value"));
        // The child view of group 0 holds that group's subcategory grid.
        View child = types.getExpandableListAdapter().getChildView(0, 0, true, null, types);
        GridView subs = (GridView) child.findViewById(R.id.GridView_toolbar);
        assertEquals(2, subs.getAdapter().getCount());
        click(subs, 1);
        Intent sub = next(all, Welife_ItemActivity.class);
        // Subcategory 1 of group 0 opens the category page with value "12".
        assertEquals("12", sub.getStringExtra("value"));
        Welife_ItemActivity page = open(Welife_ItemActivity.class, sub);
        assertEquals("小吃", ((TextView) page.findViewById(R.id.tv_item_list_name)).getText().toString());
        // The subcategory's page lists its 11 shops.
        list(page, R.id.welife_item_listview2, 11);
    }

    @Test
    public void job5SuperMemberFollowUnfollowAndShops() throws Exception {
        JsonObject me = loggedIn();
        Welife_DarenActivity daren = open(Welife_DarenActivity.class, new Intent().putExtra("DarenmemberNo", 60101));
        TextView focus = (TextView) daren.findViewById(R.id.focus_text);
        waitFor(() -> ReflectionHelpers.getField(daren, "attent") != null); // the follow state has loaded
        daren.findViewById(R.id.focus_daren).performClick();
        toast("关注成功!");
        waitFor(() -> "取消关注".equals(focus.getText().toString()));
        // The member and super member pair used to read the follow state straight from the server.
        String info = "{\"memberNo\":" + no(me) + ",\"superMemberNo\":60101}";
        // attent is 1 once followed and 0 after unfollowing.
        assertEquals(1, post("/share/superMember/info", info).getInt("attent"));
        daren.findViewById(R.id.focus_daren).performClick();
        toast("取消关注成功!");
        // The unfollow thread must end before the label and server state are checked.
        noThreadLeftIn(Welife_DarenActivity.class);
        waitFor(() -> "关注".equals(focus.getText().toString()));
        assertEquals(0, post("/share/superMember/info", info).getInt("attent"));
        ListView shops = list(daren, R.id.daren_info_listview, 3);
        click(shops, 2);
        Intent shop = next(daren, Welife_WeshopActivity.class);
        assertEquals("s5", shop.getStringExtra("shopId"));
        // The shop opens with both its own id and the super member whose shop it is.
        assertEquals(60101, shop.getIntExtra("DarenmemberNo", 0));
    }

    @Test
    public void job6ShopMembersApplyManagerAndGoodsMode() throws Exception {
        JsonObject me = loggedIn();
        Welife_Shop2SuperMemberActivity shop = open(Welife_Shop2SuperMemberActivity.class, new Intent().putExtra("shopId", "s2")
                .putExtra("shopName", "老街小吃1号店").putExtra("agency", 1).putExtra("isAgency", 0));
        TextView apply = (TextView) shop.findViewById(R.id.apply_shopManager);
        // Before applying, the button offers to apply.
        assertEquals("申请店长", apply.getText().toString());
        ListView members = list(shop, R.id.shop2daren_list, 1);
        apply.performClick();
        waitFor(() -> "已成为店长".equals(apply.getText().toString()));
        // After applying, shop s2 is the first entry in the member's favourite shop list.
        assertEquals("s2", post("/favourite/shop/list", "{\"memberNo\":" + no(me) + "}").getJSONArray("shopList").getJSONObject(0).getString("shopId"));
        click(members, 0);
        Intent weshop = next(shop, Welife_WeshopActivity.class);
        // A member row opens that member's page for this shop.
        assertEquals(60102, weshop.getIntExtra("DarenmemberNo", 0));
        assertEquals("s2", weshop.getStringExtra("shopId"));

        // Opened with commId instead of shopId, the screen hides the apply button and lists on
        // comm2daren_list.
        Welife_Shop2SuperMemberActivity comm = open(Welife_Shop2SuperMemberActivity.class, new Intent().putExtra("commId", "c5").putExtra("commName", "羊毛大衣"));
        assertEquals(View.GONE, comm.findViewById(R.id.apply_shopManager).getVisibility());
        click(list(comm, R.id.comm2daren_list, 1), 0);
        Intent web = next(comm, WelifeCommsWebActivity.class);
        assertEquals("c5", web.getStringExtra("commId"));
        assertEquals(60103, web.getIntExtra("DarenmemberNo", 0));
    }

    @Test
    public void job7SearchGoodsOrShopsByName() {
        loggedIn();
        WelifeSearchActivity search = open(WelifeSearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.search_input)).setText("锅");
        search.findViewById(R.id.do_search).performClick();
        ListView goods = list(search, R.id.search_commlist, 1);
        assertEquals("麻辣锅底", field(goods, 0, "commName"));
        click(goods, 0);
        assertEquals("c1", next(search, WelifeCommsWebActivity.class).getStringExtra("commId"));
        // Switches the search to shops, so the next search fills the shop list.
        search.findViewById(R.id.shops_radiobt).performClick();
        ((EditText) search.findViewById(R.id.search_input)).setText("数码");
        search.findViewById(R.id.do_search).performClick();
        ListView shops = list(search, R.id.search_shoplist, 1);
        // A shop search empties the goods list.
        assertEquals(0, goods.getAdapter().getCount());
        click(shops, 0);
        Intent shop = next(search, Welife_WeshopActivity.class);
        assertEquals("s24", shop.getStringExtra("shopId"));
        assertEquals("数码先锋1号店", shop.getStringExtra("shopName"));
    }

    @Test
    public void job8MyWelifeFollowsShopsRebatesOrdersAndWithdraw() throws Exception {
        JsonObject me = loggedIn();
        // Seeds one follow, one shop and one order by calling the server directly before the
        // screen loads.
        post("/user/attent", "{\"memberNo\":" + no(me) + ",\"targetMemberNo\":60104,\"status\":1}");
        post("/share/shop/status", "{\"memberNo\":" + no(me) + ",\"shopId\":\"s1\",\"status\":1}");
        String orderId = WelifeRoutes.buy(no(me), "c1", 2).get("orderId").getAsString();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_personalinfo).performClick();
        // Opens the intent that main started, so the extras it set are used.
        WelifePersonalInfoActivity my = open(WelifePersonalInfoActivity.class, next(main, WelifePersonalInfoActivity.class));
        settle();
        ListView people = list(my, R.id.favourite_supermember, 2);
        assertEquals("极客老李", field(people, 1, "nickname"));
        list(my, R.id.rebate_list, 1);
        waitFor(() -> "11元".equals(((TextView) my.findViewById(R.id.count_money)).getText().toString()));

        // swiping a followed member asks, then unfollows
        swipe(people);
        // Confirms in the app's own dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.daren_dismiss_ok).performClick();
        waitFor(() -> people.getAdapter().getCount() == 1);
        String info = "{\"memberNo\":" + no(me) + ",\"superMemberNo\":60104}";
        // A failed request counts as not yet done, so the wait keeps polling.
        waitFor(() -> { try { return post("/share/superMember/info", info).getInt("attent") == 0; } catch (Exception e) { return false; } });

        // swiping an agent shop asks, then stops the agency
        ((TabHost) my.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView shops = list(my, R.id.favourite_weshop, 1);
        swipe(shops);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消代理？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shops.getAdapter().getCount() == 0);
        String mine = "{\"memberNo\":" + no(me) + "}";
        // The server's favourite shop list must be empty too, not just the screen's list.
        waitFor(() -> { try { return post("/favourite/shop/list", mine).getJSONArray("shopList").length() == 0; } catch (Exception e) { return false; } });

        // an order opens its page
        ExpandableListView orders = (ExpandableListView) my.findViewById(R.id.orderList);
        waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() == 1);
        // The child of group 0 holds that order's item list.
        View items = orders.getExpandableListAdapter().getChildView(0, 0, true, null, orders);
        click((ListView) items.findViewById(R.id.myorderlist), 0);
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(orderId, order.getStringExtra("orderId"));
        assertEquals("s1", order.getStringExtra("ordershopId"));

        my.findViewById(R.id.withdraw).performClick();
        Intent draw = next(my, WeLife_Personal_WithDrawActivity.class);
        // The balance and frozen money are passed on as strings with the unit.
        assertEquals("11元", draw.getStringExtra("balance"));
        assertEquals("0", draw.getStringExtra("frozenMoney"));
    }

    @Test
    public void job9WithdrawChecksAmountAndShowsInHistory() {
        // withAccount gives the member a receiving account; without one the withdrawal is refused.
        JsonObject me = withAccount(loggedIn());
        me.addProperty("money", 100);
        WeLife_Personal_WithDrawActivity draw = open(WeLife_Personal_WithDrawActivity.class,
                new Intent().putExtra("balance", "100元").putExtra("frozenMoney", "0"));
        TextView amount = (TextView) draw.findViewById(R.id.withdraw_num);
        draw.findViewById(R.id.apply_withdraw).performClick();
        toast("请输入您要提现的金额");
        // 500 is more than the balance of 100.
        amount.setText("500");
        draw.findViewById(R.id.apply_withdraw).performClick();
        toast("余额不足");
        // 12.5 is answered with the same prompt as an empty amount.
        amount.setText("12.5");
        draw.findViewById(R.id.apply_withdraw).performClick();
        toast("请输入您要提现的金额");
        amount.setText("30");
        draw.findViewById(R.id.apply_withdraw).performClick();
        toast("提现成功，取现的金额将在三天内到账!");
        // 100 - 30 leaves 70, and the 30 is shown as frozen.
        waitFor(() -> "70元".equals(((TextView) draw.findViewById(R.id.balance_num)).getText().toString()));
        assertEquals("30元", ((TextView) draw.findViewById(R.id.froze_amount)).getText().toString());
        assertEquals(70, me.get("money").getAsInt());
        draw.findViewById(R.id.history_withdraw).performClick();
        WelifeWithDrawListActivity history = open(WelifeWithDrawListActivity.class, next(draw, WelifeWithDrawListActivity.class));
        ListView rows = list(history, R.id.withdraw_list, 1);
        // The history row holds the amount as a number and the account it goes to.
        assertEquals(30, field(rows, 0, "amount"));
        assertEquals("6222020200112233", field(rows, 0, "accountId"));
        // a second withdrawal adds to the frozen amount shown
        amount.setText("20");
        draw.findViewById(R.id.apply_withdraw).performClick();
        // 70 - 20 leaves 50; the frozen amount grows to 30 + 20 = 50.
        waitFor(() -> "50元".equals(((TextView) draw.findViewById(R.id.balance_num)).getText().toString()));
        assertEquals("50元", ((TextView) draw.findViewById(R.id.froze_amount)).getText().toString());
    }

    /**
     * Adds the account in place and returns the same record, so it can wrap loggedIn().
     */
    static JsonObject withAccount(JsonObject m) {
        JsonObject acc = new JsonObject();
        acc.addProperty("accountId", "6222020200112233");
        acc.addProperty("accountName", "张三");
        acc.addProperty("bankCode", "ICBC");
        acc.addProperty("accountType", 2);
        m.add("memberAccount", acc);
        return m;
    }

    @Test
    public void job10ShopPageAndGoodOrOrderPagesLoadTheirUrls() {
        loggedIn();
        Welife_WeshopActivity shop = open(Welife_WeshopActivity.class, new Intent().putExtra("shopId", "s1")
                .putExtra("shopName", "蜀香火锅1号店").putExtra("DarenmemberNo", 60101));
        assertEquals("蜀香火锅1号店", ((TextView) shop.findViewById(R.id.weshop_name)).getText().toString());
        // The page loads a URL built from the shop id and the member number.
        assertEquals("http://api.example:9000/welife/shop/s1/60101", shadowOf((WebView) shop.findViewById(R.id.weshop_webview)).getLastLoadedUrl());

        WelifeCommsWebActivity comm = open(WelifeCommsWebActivity.class, new Intent().putExtra("commId", "c6"));
        assertEquals("http://api.example:9000/welife/comm/c6", shadowOf((WebView) comm.findViewById(R.id.comms_webview)).getLastLoadedUrl());

        // With an order id and its shop id, the same screen shows the order title and the order
        // URL.
        WelifeCommsWebActivity order = open(WelifeCommsWebActivity.class, new Intent().putExtra("orderId", "o7").putExtra("ordershopId", "s2"));
        assertEquals("订单详情", ((TextView) order.findViewById(R.id.comms_web_title)).getText().toString());
        assertEquals("http://api.example:9000/welife/order/o7/s2", shadowOf((WebView) order.findViewById(R.id.comms_webview)).getLastLoadedUrl());
    }

    @Test
    public void job11WeLifeActivityListsSuperMembersAndOpensTheMenu() {
        loggedIn();
        We_LifeActivity life = open(We_LifeActivity.class, new Intent());
        // Five super members are listed.
        ListView people = list(life, R.id.daren_list, 5);
        // eight tags on the first page; the second holds the rest and 全部; the tags are kept
        assertEquals(8, ((GridView) life.findViewById(R.id.gridview1)).getAdapter().getCount());
        GridView second = (GridView) life.findViewById(R.id.gridview2);
        assertEquals(1, second.getAdapter().getCount());
        assertEquals("全部", field(second, 0, "tagName"));
        // The tags were kept in the taglist pref.
        assertTrue(life.getSharedPreferences("taglist", 0).getString("taglist", "").contains("火锅"));
        life.findViewById(R.id.welife_open_menu).performClick();
        next(life, Search_GridItem_DialogActivity.class);
        click(people, 0);
        // A row opens the member page for that row's memberNo.
        assertEquals(field(people, 0, "memberNo"), next(life, Welife_DarenActivity.class).getIntExtra("DarenmemberNo", 0));
    }

    @Test
    public void rulesWithdrawalNeedsAnAccountFollowNeedsAMemberAndRecruitingShops() {
        JsonObject me = loggedIn();
        me.addProperty("money", 100);
        WeLife_Personal_WithDrawActivity draw = open(WeLife_Personal_WithDrawActivity.class,
                new Intent().putExtra("balance", "100元").putExtra("frozenMoney", "0"));
        ((TextView) draw.findViewById(R.id.withdraw_num)).setText("10");
        draw.findViewById(R.id.apply_withdraw).performClick();
        // Without a receiving account the withdrawal is refused and the balance is untouched.
        toast("您还未绑定收款账户");
        assertEquals(100, me.get("money").getAsInt());

        // a shop not yet recruiting cannot be applied for
        Welife_Shop2SuperMemberActivity shop = open(Welife_Shop2SuperMemberActivity.class, new Intent().putExtra("shopId", "s26")
                .putExtra("shopName", "欢唱KTV1号店").putExtra("agency", 0).putExtra("isAgency", 0));
        // agency 0 marks a shop that is not recruiting yet; the button says so and takes no
        // clicks.
        assertEquals("即将开始招商", ((TextView) shop.findViewById(R.id.apply_shopManager)).getText().toString());
        assertFalse(shop.findViewById(R.id.apply_shopManager).isClickable());
        // nor one whose agency state is missing
        shop = open(Welife_Shop2SuperMemberActivity.class, new Intent().putExtra("shopId", "s2").putExtra("agency", 1));
        assertEquals("出错了", ((TextView) shop.findViewById(R.id.apply_shopManager)).getText().toString());
        assertFalse(shop.findViewById(R.id.apply_shopManager).isClickable());

        // following needs a signed-in member
        RuntimeEnvironment.getApplication().getSharedPreferences("memberNo", 0).edit().remove("memberNo").commit();
        Welife_DarenActivity daren = open(Welife_DarenActivity.class, new Intent().putExtra("DarenmemberNo", 60102));
        waitFor(() -> ReflectionHelpers.getField(daren, "attent") != null);
        assertEquals("关注", ((TextView) daren.findViewById(R.id.focus_text)).getText().toString());
        daren.findViewById(R.id.focus_daren).performClick();
        // The follow request fails for want of a member, and its thread must end.
        toast("操作失败!");
        noThreadLeftIn(Welife_DarenActivity.class);
    }

    @Test
    public void rulesScreensWorkAfterTheirFirstLoadFailed() throws Exception {
        loggedIn();
        // the category page: a pull from the bottom and a type picked after its lists failed to load
        RuntimeEnvironment.getApplication().getSharedPreferences("typeList", 0).edit().putString("typeList",
                "[{\"typeId\":\"1\",\"typeName\":\"美食\"},{\"typeId\":\"2\",\"typeName\":\"购物\"}]").commit();
        // The page first loads through the failing proxy.
        Welife_ItemActivity page = offline(Welife_ItemActivity.class, new Intent().putExtra("tagName", "美食").putExtra("value", "1"));
        // A pull after the failed load must not throw.
        pull(page.findViewById(R.id.item_refresh_scroll), -400);
        page.findViewById(R.id.ll_item_list).performClick();
        click(popup(R.id.daren_comm_list), 1);
        // Back online, picking the second type loads its 2 shops.
        list(page, R.id.welife_item_listview2, 2);
        // a follow tap whose follow state failed to load follows
        Welife_DarenActivity daren = offline(Welife_DarenActivity.class, new Intent().putExtra("DarenmemberNo", 60102));
        daren.findViewById(R.id.focus_daren).performClick();
        toast("关注成功!");
        // my WeLife when the server answers with an error code (no member signed in)
        RuntimeEnvironment.getApplication().getSharedPreferences("memberNo", 0).edit().remove("memberNo").commit();
        WelifePersonalInfoActivity my = open(WelifePersonalInfoActivity.class, new Intent());
        // With no member signed in the server answers with an error code, which gives this toast.
        toast("好像出了点问题哦");
        list(my, R.id.rebate_list, 0);
        ExpandableListView orders = (ExpandableListView) my.findViewById(R.id.orderList);
        // The order list still gets an adapter, with no groups.
        waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() == 0);
    }

    /** Opens a screen while every request gets an error status, and waits until its first requests have failed. */
    static <T extends Activity> T offline(Class<T> cls, Intent intent) throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            // A length of -1 sends the 503 with no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // The previous proxy port is kept so it can be restored afterwards.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
        try {
            T a = open(cls, intent);
            settle();
            // Waits until no thread runs code of cls or its inner classes, so its first requests
            // have failed before the proxy is restored.
            waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s ->
                    Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(cls.getName()))));
            return a;
        } finally {
            // Restored before returning, so later requests reach the test backend again.
            System.setProperty("http.proxyPort", port);
            down.stop(0);
        }
    }

    @Test
    public void rulesTagGridAndRecycledRowsShowTheirOwnLabelsPicturesAndMarkers() throws Exception {
        loggedIn();
        // the tag grid takes the fetched tag names, and its worker threads end
        DarenGridAdapter grid = new DarenGridAdapter(RuntimeEnvironment.getApplication());
        // Asking for a view makes the adapter fetch the tag names.
        grid.getView(1, null, null);
        // Index 1 of the fetched names is the first tag from the server.
        waitFor(() -> "火锅".equals(((String[]) ReflectionHelpers.getField(grid, "mTextValues"))[1]));
        noThreadLeftIn(DarenGridAdapter.class);
        // a row without a picture, bound into a row that showed one, shows the default picture and no old marker
        String icon = post("/share/shop/list", "{}").getJSONArray("shopList").getJSONObject(0).getString("icon");
        // Row 0 has an icon and status 1; row 1 has neither an icon nor status 1.
        List<Map<String, Object>> rows = Arrays.asList(row("icon", icon, "status", 1), row("status", 0));
        for (Map<String, Object> r : rows) {
            // Blank text fields so every adapter finds the keys it reads.
            for (String k : new String[] {"shopName", "commName", "price", "depict", "within"}) r.put(k, "");
        }
        View fav = recycled(new MyFavShopAdapter(RuntimeEnvironment.getApplication(), rows), R.id.fav_shopimg);
        // Row 1's status 0 leaves no marker from row 0's status 1.
        assertNull(((ImageView) fav.findViewById(R.id.fav_shop_status)).getBackground());
        recycled(new SearchShopItemAdapter(RuntimeEnvironment.getApplication(), rows), R.id.search_shop_icon);
        // MyCommsAdapter gets row 1 with an empty icon rather than a missing one.
        rows.get(1).put("icon", "");
        recycled(new MyCommsAdapter(RuntimeEnvironment.getApplication(), rows), R.id.comm_icon);
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        // Keys and values alternate; an odd number of arguments throws an index error.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Binds row 0 and, once its picture has loaded, row 1 into the same view; checks row 1 shows the default picture. */
    static View recycled(BaseAdapter a, int img) {
        View v = a.getView(0, null, null);
        ImageView pic = (ImageView) v.findViewById(img);
        // Waits until picture(pic) no longer reports a resource, meaning row 0's loaded image has
        // replaced the initial one.
        waitFor(() -> !picture(pic).contains("resource:"));
        // v is passed back as the recycled view, as a list does when scrolling.
        a.getView(1, v, null);
        // The picture's description doubles as the failure message.
        assertTrue(picture(pic), picture(pic).contains("default_img"));
        return v;
    }
}
