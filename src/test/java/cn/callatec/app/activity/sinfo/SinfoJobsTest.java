/*
 * Robolectric tests for the sinfo screens: the feed inside MainActivity, posting with
 * SinfoSendActivity, comments, adopting, the picture dialog and pager, member pages in
 * SinfoPersonalInfoActivity, and the SinfoSearchLib quote library, all against server data that
 * already holds the posts RUN, TEA and WARMUP. Feed rows are Maps taken from list adapters, and
 * the helpers find a row by searching each item's string form for a text, so the tests do not
 * depend on row order. Navigation is checked by taking the next started intent and feeding it to
 * buildActivity, so one screen hands its extras to the next as the app would. Adapters are also
 * built directly on copies of real rows with fields removed, to check that a recycled view drops
 * content the new row does not have.
 */
package cn.callatec.app.activity.sinfo;

import static cn.callatec.app.ServerTestSupport.text;
import static cn.callatec.app.ServerTestSupport.loggedIn;
import static cn.callatec.app.ServerTestSupport.newPhone;
import static cn.callatec.app.ServerTestSupport.noThreadLeftIn;
import static cn.callatec.app.ServerTestSupport.server;
import static cn.callatec.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.callatec.app.activity.MainActivity;
import cn.callatec.app.activity.R;
import cn.callatec.app.activity.SinfoPersonalInfoActivity;
import cn.callatec.app.adapter.SinfoKnowAdapter;
import cn.callatec.app.adapter.SinfoMainListAdapter;
import cn.callatec.app.adapter.SinfoPersonalAdapter;
import cn.callatec.app.adapter.SinfoSearchCommAdapter;
import cn.callatec.app.adapter.SinfoSearchShopAdapter;
import cn.callatec.app.dialog.GetImgDialog;
import cn.callatec.app.dialog.SearchInputDialog;
import cn.callatec.app.dialog.SinfoOpen2AllDialog;
import cn.callatec.app.dialog.SinfoShopSendDialog;
import cn.callatec.app.utils.HttpClientUtil;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the sinfo issue: feed, posting, comments, adopting, pictures, a member's posts, the quote library. */
@RunWith(RobolectricTestRunner.class)
public class SinfoJobsTest {
    /**
     * Texts of posts the tests expect on the server. RUN is by 林小夏 and has three pictures and two
     * comments; TEA has one picture, a quote and a location.
     */
    static final String RUN = "晨跑十公里", TEA = "新到的铁观音", WARMUP = "跑步前记得热身";

    /** The feed as the logged-in member sees it (MainActivity, menu entry 服务), once loaded. */
    static Activity feed() {
        // MainActivity first loads daren_list; the switch to the feed is tapped only after that
        // list is ready.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(main, R.id.daren_list).getAdapter() != null);
        main.findViewById(R.id.fl_sinfo).performClick();
        // The feed list does not exist until the switch, hence the null check before reading its
        // adapter.
        waitFor(() -> list(main, R.id.sinfo_main_list) != null && list(main, R.id.sinfo_main_list).getAdapter() != null);
        return main;
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Index of the row whose post text (or shop/quote name) contains text, or -1. */
    static int row(ListView l, String text) {
        ListAdapter ad = l.getAdapter();
        // A null adapter skips the loop and yields -1.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Matches against the whole map's string form, so text can hit any field, such as a
            // comment or quote title; the first matching row wins.
            if (String.valueOf(ad.getItem(i)).contains(text)) return i;
        }
        return -1;
    }

    static Map<?, ?> item(ListView l, String text) {
        // Text must be present: for a missing text row returns -1, which is passed straight to
        // getItem.
        return (Map<?, ?>) l.getAdapter().getItem(row(l, text));
    }

    static View view(ListView l, String text) {
        // Binds with a null convertView, so every call returns a new view.
        return l.getAdapter().getView(row(l, text), null, l);
    }

    /** A copy of the row holding text, without the given fields. */
    @SuppressWarnings("unchecked")
    static HashMap<String, Object> without(ListView l, String text, String... fields) {
        // A shallow copy, so removing fields leaves the adapter's own row alone; nested values
        // such as JSONObjects are still shared. Fields the row lacks are skipped silently.
        HashMap<String, Object> m = new HashMap<>((Map<String, Object>) item(l, text));
        for (String f : fields) m.remove(f);
        return m;
    }

    /** Binds row 0 (with a picture) until its picture is loaded, then binds that view to row 1 (without one): the picture goes. */
    static void oldPictureGoes(ListAdapter ad, ListView parent, int icon) {
        View v = ad.getView(0, null, parent);
        ImageView img = (ImageView) v.findViewById(icon);
        // The placeholder's bitmap, used to tell a loaded picture from the default one.
        Bitmap placeholder = ((BitmapDrawable) v.getResources().getDrawable(R.drawable.default_img, null)).getBitmap();
        // Waits until the image holds a bitmap that is not the placeholder's, meaning the real
        // picture has arrived.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != placeholder);
        Drawable loaded = img.getDrawable();
        // Rebinds the same view, as a recycled row, to row 1, which has no picture.
        ad.getView(1, v, parent);
        // The loaded drawable must be gone, so row 1 does not show row 0's picture.
        assertNotSame(loaded, img.getDrawable());
    }

    /** Drags the pull-to-refresh view down far enough to refresh, then waits for the list to be rebuilt. */
    static void pull(Activity a, int refresh, int list) {
        // The refresh installs a new adapter, so a change of adapter instance marks the reload as
        // done.
        ListAdapter before = list(a, list).getAdapter();
        View v = a.findViewById(refresh);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 600 10 ms later, then up there: a 590 px drag, enough to
        // trigger the refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
        waitFor(() -> list(a, list).getAdapter() != before);
    }

    static Intent next(Activity a) {
        // Each call takes the next intent off the queue, so calls must follow the order in which
        // activities were started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Writes and publishes a post in SinfoSendActivity. */
    static void publish(Intent intent, String text, boolean friendsOnly) {
        Activity send = Robolectric.buildActivity(SinfoSendActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.sinfo_send_text)).setText(text);
        send.findViewById(R.id.sinfo_send_open).performClick();
        SinfoOpen2AllDialog open = (SinfoOpen2AllDialog) ShadowDialog.getLatestDialog();
        // Picks who can see the post: friends only, or everyone.
        open.findViewById(friendsOnly ? R.id.sinfo_open2friends : R.id.sinfo_open2all).performClick();
        send.findViewById(R.id.sinfo_send_publish).performClick();
        // The activity finishes only once the server has accepted the post; the success toast is
        // read after that.
        waitFor(send::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedShowsPostsAndRefreshes() throws Exception {
        loggedIn();
        Activity a = feed();
        ListView l = list(a, R.id.sinfo_main_list);
        View run = view(l, RUN);
        // RUN has several pictures, so the single-picture view stays hidden and the three show in
        // the grid.
        assertEquals(View.GONE, run.findViewById(R.id.sinfo_quete_msg_pic).getVisibility());
        assertEquals(3, ((GridView) run.findViewById(R.id.sinfo_pic_9)).getAdapter().getCount());
        assertEquals("林小夏", text(run, R.id.quoter_name));
        ListView comments = (ListView) run.findViewById(R.id.comment_list);
        // RUN's two comments are listed under it, the first being 厉害了.
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("厉害了", text(comments.getAdapter().getView(0, null, comments), R.id.comment_text));
        View tea = view(l, TEA);
        assertEquals(View.VISIBLE, tea.findViewById(R.id.sinfo_quete_msg).getVisibility());
        assertEquals("安溪铁观音", text(tea, R.id.quete_text));
        assertEquals("福州市鼓楼区", text(tea, R.id.sinfo_location));
        // a post without pictures or comment count, bound after one with them, shows neither
        ListAdapter ad = new SinfoMainListAdapter(a, Arrays.<Map<String, Object>>asList(without(l, TEA), without(l, WARMUP, "inforReleImgs", "discTimes")));
        ad.getView(0, null, l);
        // Bound after TEA, row 1 must hide both the picture and the comment count instead of
        // keeping TEA's.
        View bare = ad.getView(1, null, l);
        assertEquals(View.GONE, bare.findViewById(R.id.sinfo_quete_msg_pic).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.sinfo_quete_comment_num).getVisibility());
        // another member posts; a pull brings it in at the top
        JsonObject other = server().register(newPhone(), "x");
        // A second member posts through the API directly, bypassing the UI.
        String res = new HttpClientUtil().executePost("http://api.service.example:9000/sinfor/set",
                new JSONObject().put("memberNo", other.get("memberNo").getAsInt()).put("inforReleCont", "刷新后可见").toString());
        assertEquals("2000", new JSONObject(res).getString("bizCode"));
        // Not in the feed until it is refreshed.
        assertEquals(-1, row(l, "刷新后可见"));
        pull(a, R.id.sinfo_main_refresh, R.id.sinfo_main_list);
        // After the pull the new post is the first row.
        assertEquals(0, row(l, "刷新后可见"));
    }

    @Test
    public void postAppearsInFeed() {
        loggedIn();
        Activity a = feed();
        a.findViewById(R.id.sinfo_main_send).performClick();
        SinfoShopSendDialog menu = (SinfoShopSendDialog) ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.sendInfo_Note).performClick();
        // Picking an entry closes the menu dialog.
        assertFalse(menu.isShowing());
        Intent intent = next(a);
        assertEquals(SinfoSendActivity.class.getName(), intent.getComponent().getClassName());
        // nanoTime makes the text unique, so only this run's post matches.
        String text = "第一次发布 " + System.nanoTime();
        publish(intent, text, false);
        pull(a, R.id.sinfo_main_refresh, R.id.sinfo_main_list);
        assertEquals(0, row(list(a, R.id.sinfo_main_list), text));
    }

    @Test
    public void commentShowsUnderThePost() {
        // The nickname set here is expected as the comment's author name, followed by a colon.
        loggedIn().addProperty("nickname", "评论者");
        Activity a = feed();
        ListView l = list(a, R.id.sinfo_main_list);
        view(l, WARMUP).findViewById(R.id.sinfo_quete_comment).performClick();
        View bar = a.findViewById(R.id.sinfo_comment_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String text = "说得好 " + System.nanoTime();
        ((EditText) a.findViewById(R.id.sinfo_comment_input)).setText(text);
        a.findViewById(R.id.sinfo_comment_send).performClick();
        // Polls until the bar has closed and WARMUP's discInfo holds the new text; item is looked
        // up again on each poll because the adapter may be replaced.
        waitFor(() -> bar.getVisibility() == View.GONE && String.valueOf(item(l, WARMUP).get("discInfo")).contains(text));
        ListView comments = (ListView) view(l, WARMUP).findViewById(R.id.comment_list);
        // The newest comment is the last row of the comment list.
        View last = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
        assertEquals("评论者:", text(last, R.id.comment_name));
        assertEquals(text, text(last, R.id.comment_text));
    }

    @Test
    public void adoptRaisesTheCountOfTheTappedPost() {
        loggedIn().addProperty("shopId", "olWOjtLJ1TJR0USnvVA6XSqi7UJQ2fKn");
        Activity a = feed();
        // With a shopId set the feed sets the static ifIsShop flag to 1, which shows the adopt
        // buttons.
        assertEquals(Integer.valueOf(1), SinfoMainFragment.ifIsShop);
        ListView l = list(a, R.id.sinfo_main_list);
        // adoptTimes is stored as a String, so it is parsed; if it is 4 the wait below expects
        // "5".
        int before = Integer.parseInt((String) item(l, TEA).get("adoptTimes"));
        View tea = view(l, TEA);
        View last = l.getAdapter().getView(row(l, RUN), null, l);
        String lastCount = text(last, R.id.sinfo_quete_like_num);
        tea.findViewById(R.id.sinfo_quete_like).performClick();
        waitFor(() -> String.valueOf(before + 1).equals(item(l, TEA).get("adoptTimes")));
        // A freshly bound TEA row shows the raised count.
        assertEquals(String.valueOf(before + 1), text(view(l, TEA), R.id.sinfo_quete_like_num));
        assertEquals(lastCount, text(last, R.id.sinfo_quete_like_num));
        // the adoption goes to the post's author (here one without a shop)
        int run = Integer.parseInt((String) item(l, RUN).get("adoptTimes"));
        last.findViewById(R.id.sinfo_quete_like).performClick();
        // RUN's author has no shop, yet the adoption is still counted.
        waitFor(() -> String.valueOf(run + 1).equals(item(l, RUN).get("adoptTimes")));
    }

    @Test
    public void picturesAndQuoteOpen() throws Exception {
        loggedIn();
        Activity a = feed();
        ListView l = list(a, R.id.sinfo_main_list);
        // one picture: shown full size in a dialog that a tap closes
        view(l, TEA).findViewById(R.id.sinfo_quete_msg_pic).performClick();
        GetImgDialog one = (GetImgDialog) ShadowDialog.getLatestDialog();
        assertTrue(one.isShowing());
        one.findViewById(R.id.get_img_quit).performClick();
        assertFalse(one.isShowing());
        // several pictures: the pager with one dot per picture
        GridView grid = (GridView) view(l, RUN).findViewById(R.id.sinfo_pic_9);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.sinfo_img_item).performClick();
        Intent pics = next(a);
        // The pager intent carries all three of RUN's pictures.
        assertEquals(3, pics.getStringArrayListExtra("imgList").size());
        View cell = grid.getAdapter().getView(0, null, grid);
        // A cell made for picture 0 and rebound to picture 2 must report position 2, so the click
        // uses the position last bound and not the first.
        grid.getAdapter().getView(2, cell, grid).findViewById(R.id.sinfo_img_item).performClick();
        assertEquals(2, next(a).getIntExtra("VpPos", -1));
        // Built from the first intent, so the pager shows all three pictures with one dot each.
        Activity pager = Robolectric.buildActivity(ViewPageActivity.class, pics).setup().get();
        RadioGroup dots = (RadioGroup) pager.findViewById(R.id.dotGroupButton);
        assertEquals(3, dots.getChildCount());
        ((ViewPager) pager.findViewById(R.id.imgViewpage)).setCurrentItem(2);
        // Moving the pager to page 2 checks dot 2.
        assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());
        // a quote: its page
        view(l, TEA).findViewById(R.id.sinfo_quete_msg).performClick();
        Intent quote = next(a);
        String url = quote.getStringExtra("quoteUrl");
        Activity web = Robolectric.buildActivity(SinfoLibraryPostWebView.class, quote).setup().get();
        // The quote's address comes from the row's inforQuoteList JSONObject.
        assertEquals(((JSONObject) item(l, TEA).get("inforQuoteList")).getString("inforQuoteAddr"), url);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.libpost_webview)).getLastLoadedUrl());
    }

    @Test
    public void memberPagesListDeleteAndRecommend() {
        loggedIn();
        Activity a = feed();
        ListView l = list(a, R.id.sinfo_main_list);
        // another member's page from the avatar on a post: their posts only, none deletable
        view(l, RUN).findViewById(R.id.sinfo_queteman_icon).performClick();
        Intent theirs = next(a);
        // The avatar's intent carries circleInfo 1001 for RUN's author.
        assertEquals("1001", theirs.getStringExtra("circleInfo"));
        Activity p = Robolectric.buildActivity(SinfoPersonalInfoActivity.class, theirs).setup().get();
        ListView pl = list(p, R.id.sinfo_personal_list);
        waitFor(() -> pl.getAdapter() != null);
        assertEquals("林小夏", text(p.getWindow().getDecorView(), R.id.sinfo_personal_nickname));
        // Only that author's posts are listed: RUN is there and TEA is not.
        assertTrue(row(pl, RUN) >= 0);
        assertEquals(-1, row(pl, TEA));
        // On another member's page no post can be deleted.
        assertEquals(View.GONE, view(pl, RUN).findViewById(R.id.sinfo_delete).getVisibility());
        // my own page: a photo post from its camera shows there, deletable; after a refresh it is gone
        a.findViewById(R.id.sinfo_main_mine).performClick();
        Activity mine = Robolectric.buildActivity(SinfoPersonalInfoActivity.class, next(a)).setup().get();
        ListView ml = list(mine, R.id.sinfo_personal_list);
        waitFor(() -> ml.getAdapter() != null);
        mine.findViewById(R.id.open_camera).performClick();
        Intent camera = next(mine);
        // The camera entry passes "true" as a String, not a boolean.
        assertEquals("true", camera.getStringExtra("camera"));
        Activity send = Robolectric.buildActivity(SinfoSendActivity.class, camera).setup().get();
        // Opened with that extra, SinfoSendActivity starts the capture intent as soon as it is set
        // up.
        Intent capture = next(send);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Returns an 8 by 8 bitmap in the data extra, as the capture result, which makes the
        // preview visible.
        shadowOf(send).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, send.findViewById(R.id.sinfo_send_img).getVisibility());
        String text = "拍照发布 " + System.nanoTime();
        ((EditText) send.findViewById(R.id.sinfo_send_text)).setText(text);
        // Published without picking who can see it.
        send.findViewById(R.id.sinfo_send_publish).performClick();
        waitFor(send::isFinishing);
        pull(mine, R.id.sinfo_personal_refresh, R.id.sinfo_personal_list);
        // The uploaded picture is stored under a name containing sinfo.jpg.
        assertTrue(String.valueOf(item(ml, text).get("inforReleImgs")).contains("sinfo.jpg"));
        View row = view(ml, text);
        row.findViewById(R.id.sinfo_recommond).performClick();
        Intent lib = next(mine);
        assertEquals(SinfoSearchLib.class.getName(), lib.getComponent().getClassName());
        // Recommending opens the library in shop mode.
        assertEquals("shop", lib.getStringExtra("searchType"));
        row.findViewById(R.id.sinfo_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row leaves the list and the success toast follows.
        waitFor(() -> row(ml, text) == -1);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        noThreadLeftIn(SinfoPersonalAdapter.class);
        // Still gone after a reload, so the delete reached the server.
        pull(mine, R.id.sinfo_personal_refresh, R.id.sinfo_personal_list);
        assertEquals(-1, row(ml, text));
        // opened with another circle code: my own page, with my profile
        mine.getSharedPreferences("name", 0).edit().putString("realName", "我自己").commit();
        // With circleInfo 1002 the page shows the logged-in member, named from the preferences
        // written just above.
        Activity own = Robolectric.buildActivity(SinfoPersonalInfoActivity.class, new Intent().putExtra("circleInfo", "1002")).setup().get();
        waitFor(() -> "我自己".equals(text(own, R.id.sinfo_personal_nickname)));
    }

    @Test
    public void memberPageRowsShowTheirOwnPost() throws Exception {
        loggedIn();
        Activity a = feed();
        ListView l = list(a, R.id.sinfo_main_list);
        // RUN's copy loses its time and pictures and, next, its text, so it lacks text, date and
        // quote.
        List<Map<String, Object>> rows = Arrays.asList(without(l, TEA), without(l, WARMUP), without(l, RUN, "inforReleTime", "inforReleImgs"));
        rows.get(2).put("inforReleCont", "");
        ListAdapter ad = new SinfoPersonalAdapter(a, rows);
        // a view that showed a post without text, date or quote, then one with them, then one without again
        View v = ad.getView(2, null, l);
        assertEquals(View.GONE, v.findViewById(R.id.sinfo_per_text).getVisibility());
        ad.getView(0, v, l);
        for (int id : new int[] {R.id.sinfo_per_text, R.id.sinfo_per_day, R.id.sinfo_per_month, R.id.sinfo_per_quetemsg}) {
            assertEquals(View.VISIBLE, v.findViewById(id).getVisibility());
        }
        // Back on a post without a quote, the quote block must hide again.
        ad.getView(2, v, l);
        assertEquals(View.GONE, v.findViewById(R.id.sinfo_per_quetemsg).getVisibility());
        // a view made for one quoted post and reused for another opens the other's quote
        View w = ad.getView(0, null, l);
        // A view made for TEA and reused for WARMUP must open WARMUP's quote when tapped, not
        // TEA's.
        ad.getView(1, w, l).findViewById(R.id.sinfo_per_quetemsg).performClick();
        assertEquals(((JSONObject) rows.get(1).get("inforQuoteList")).getString("inforQuoteAddr"), next(a).getStringExtra("quoteUrl"));
    }

    @Test
    public void quoteLibraryOpensSendWithTheItem() {
        loggedIn();
        // shops by name
        Activity shops = Robolectric.buildActivity(SinfoSearchLib.class,
                new Intent().putExtra("searchType", "shop")).setup().get();
        // Tapping the search text opens an input dialog.
        shops.findViewById(R.id.sinfo_searchText).performClick();
        SearchInputDialog box = (SearchInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ((EditText) box.findViewById(R.id.search_input_text)).setText("茶");
        // Searching closes the dialog and copies the query into the search field.
        box.findViewById(R.id.search_input_do).performClick();
        assertFalse(box.isShowing());
        assertEquals("茶", text(shops, R.id.sinfo_searchText));
        ListView sl = list(shops, R.id.sinfoSearch_List);
        waitFor(() -> sl.getAdapter() != null);
        assertEquals(1, sl.getAdapter().getCount());
        // Taps row 0 with no item view; the intent carries the shop's title and picture.
        sl.performItemClick(null, 0, 0);
        Intent shop = next(shops);
        assertEquals("茶语轩", shop.getStringExtra("inforQuoteTitle"));
        assertNotNull(shop.getStringExtra("inforQuoteImg"));
        // Rows of the one shop, with and without its icon, check that a recycled view drops the
        // old icon.
        oldPictureGoes(new SinfoSearchShopAdapter(shops, Arrays.<Map<String, Object>>asList(without(sl, "茶语轩"), without(sl, "茶语轩", "shopIco"))),
                sl, R.id.sinfo_search_shopicon);
        // goods
        Activity goods = Robolectric.buildActivity(SinfoSearchLib.class,
                new Intent().putExtra("searchType", "comm")).setup().get();
        // Searches without typing a query; three goods are returned.
        goods.findViewById(R.id.sinfo_todoSearch).performClick();
        ListView gl = list(goods, R.id.sinfoCommSearch_List);
        waitFor(() -> gl.getAdapter() != null);
        assertEquals(3, gl.getAdapter().getCount());
        assertEquals("楼399", text(gl.getAdapter().getView(row(gl, "轻量跑鞋"), null, gl), R.id.sinfo_search_comm_price));
        gl.performItemClick(null, row(gl, "轻量跑鞋"), 0);
        // The row's price text is checked above, while the intent carries only the number 399.
        assertEquals("399", next(goods).getStringExtra("price"));
        oldPictureGoes(new SinfoSearchCommAdapter(goods, Arrays.<Map<String, Object>>asList(without(gl, "瑜伽垫"), without(gl, "瑜伽垫", "inforQuoteImg"))),
                gl, R.id.sinfo_search_comm_icon);
        // knowledge, quoted in a new post that shows the quote in the feed
        Activity know = Robolectric.buildActivity(SinfoSearchLib.class,
                new Intent().putExtra("searchType", "know")).setup().get();
        know.findViewById(R.id.sinfo_todoSearch).performClick();
        ListView kl = list(know, R.id.sinfoLibSearch_List);
        waitFor(() -> kl.getAdapter() != null);
        assertEquals(2, kl.getAdapter().getCount());
        // Same picture check for knowledge rows, using copies with and without inforQuoteImg.
        oldPictureGoes(new SinfoKnowAdapter(know, Arrays.<Map<String, Object>>asList(without(kl, "补水"), without(kl, "补水", "inforQuoteImg"))),
                kl, R.id.sinfo_search_know_icon);
        // Picking a knowledge item opens SinfoSendActivity with that item quoted.
        kl.performItemClick(null, row(kl, "夏季如何科学补水"), 0);
        Intent send = next(know);
        Activity s = Robolectric.buildActivity(SinfoSendActivity.class, send).setup().get();
        assertEquals("夏季如何科学补水", text(s.getWindow().getDecorView(), R.id.sinfo_send_quote_title));
        String text = "引用知识 " + System.nanoTime();
        // The same intent builds a second send activity, which publishes a post carrying the
        // quote.
        publish(send, text, false);
        Activity a = feed();
        // A fresh feed shows the quote's title in the new post's row.
        assertEquals("夏季如何科学补水", text(view(list(a, R.id.sinfo_main_list), text), R.id.quete_text));
    }

    @Test
    public void emptyPostAndCommentAreRefused() {
        loggedIn();
        Activity send = Robolectric.buildActivity(SinfoSendActivity.class).setup().get();
        // An empty post is refused with a toast, and the activity stays open.
        send.findViewById(R.id.sinfo_send_publish).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        String text = "只给好友看 " + System.nanoTime();
        publish(new Intent(), text, true);
        Activity a = feed();
        ListView l = list(a, R.id.sinfo_main_list);
        // A friends-only post is still shown first in its author's own feed.
        assertEquals(0, row(l, text));
        view(l, RUN).findViewById(R.id.sinfo_quete_comment).performClick();
        // Sending an empty comment is refused with its own toast.
        a.findViewById(R.id.sinfo_comment_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adoptNeedsAShop() {
        loggedIn();
        ListView l = list(feed(), R.id.sinfo_main_list);
        // Without a shopId the flag is 0 and the adopt button is hidden.
        assertEquals(Integer.valueOf(0), SinfoMainFragment.ifIsShop);
        assertEquals(View.GONE, view(l, WARMUP).findViewById(R.id.sinfo_quete_like).getVisibility());
    }
}
