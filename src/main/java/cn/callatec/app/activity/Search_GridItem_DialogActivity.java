/*
 * Shows the tag list as a side panel. onCreate shrinks the window to three quarters of the screen
 * width at full height, anchored right, then shows a progress dialog and starts MyitemTask. The
 * task posts to the tag-list endpoint off the main thread. Back on the main thread,
 * JSONAnalysisitem turns the tagList array into one map per tag and appends a final "全部" entry,
 * and the maps feed a new MyItemAdapter. Pulling the grid reruns the same task; tapping a tag
 * opens either the all-tags screen or the item screen for that tag.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.adapter.MyItemAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索标签作为dialog的类界面
 */
public class Search_GridItem_DialogActivity extends Activity {
	/**
	 * tagList is shared state: JSONAnalysisitem fills it, onPostExecute reassigns it, and the grid
	 * adapter is built from it.
	 */
	private List<Map<String, Object>> list2 ,tagList;
	private MyItemAdapter Gridadapter;
	private GridView mGridView;
	private AlertProgress progressbar;
	private PullToRefreshGridView mPullRefreshGridView;
	private MyGridView itemgrid;
	private ImageView dosearch;
	private LinearLayout search;
	private int mMenuWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search__grid_item__dialog);

		final String itemUrl = "http://api.server.example:9000/share/tag/list";

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		CheckHttpUtil.checkhttp(this);
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes();
		// Example: on a 1080-pixel-wide display the panel is (int)(1080 * 0.75) = 810 pixels wide,
		// and gravity RIGHT below pins it to the right edge.
		p.width = (int) (d.getWidth() * 0.75);
		p.height = d.getHeight();
		// An empty BitmapDrawable replaces the window background, so only the layout's own content
		// is drawn.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.RIGHT);
		/**
		 * 添加监听搜索布局
		 */
		search = (LinearLayout) findViewById(R.id.search_commAndshop);
		search.setOnClickListener(new MyOnClickListener());
		/**
		 * 显示加载进度框
		 */
		progressbar = new AlertProgress(
				Search_GridItem_DialogActivity.this, R.style.dialog);
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0; // 设置x坐标
		params.y = 0; // 设置y坐标

		win.setAttributes(params);
		// Touching outside dismisses the progress dialog; otherwise it closes only after a
		// successful load in onPostExecute.
		progressbar.setCanceledOnTouchOutside(true);
		progressbar.show();
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.item_gridview);// 标签列表
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(onclickcistener2);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Each pull starts a fresh task because an AsyncTask instance can execute
						// only once.
						new MyitemTask().execute(itemUrl);
					}
				});
		/** 执行网络请求 */
		new MyitemTask().execute(itemUrl);
	}

	public String RequestitemData() {
		// 初始化请求连接
		final String itemUrl = "http://api.server.example:9000/share/tag/list";
		// 实例化 httpclient工具类
		HttpClientUtil httpclient = new HttpClientUtil();
		// Sends a POST with no body and returns the raw response text; onPostExecute treats a null
		// return as failure.
		return httpclient.executePost(itemUrl, null);
	}

	/**
	 * Returns the tagList field rather than a local, so when bizCode is not "2000" or parsing
	 * throws, the previous list comes back unchanged (null on the first load).
	 */
	public List<Map<String, Object>> JSONAnalysisitem(String Gridres) {
		try {
			JSONObject gridobj = new JSONObject(Gridres);
			if (gridobj.getString("bizCode").equals("2000")) {
				// 取出标签数组
				JSONArray jsonArray = new JSONObject(Gridres)
						.getJSONArray("tagList");
				// A new list is made for each successful response, so a refresh replaces the tags
				// instead of appending duplicates.
				tagList = new ArrayList<Map<String, Object>>();
				// 创建一个新的循环 循环的长度是 JSONArray jsonObjects的长度
				for (int i = 0; i < jsonArray.length(); i++) {

					// 取出JSONObject 中的第i个元素
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					// 定义一个新的 map 用来保存数据

					Map<String, Object> map = new HashMap<String, Object>();
					// 定义一个 迭代器 遍历出JSONObject 里面的key 和value
					Iterator<String> iterator = jsonObject2.keys();
					// Every key of the tag object is copied, so the grid and the click listener
					// can both read tagName and value from the same map.
					while (iterator.hasNext()) {

						// key 是每次循环的当前key
						String key = iterator.next();
						// value 是key对应的value
						Object value = jsonObject2.get(key);
						// 遍历循环 所有的JSONObject项， 将每个JSONObject 中的所有数据转换到map 中
						map.put(key, value);

					}
					// 将每个JSONObject 中的所有数据转换到map 中然后添加到list 中
					tagList.add(map);
				}
				JSONObject jsobj = new JSONObject();
				jsobj.put("taglist", tagList.toString());
				SharedPreferences.Editor ListMap = getApplicationContext()
						.getSharedPreferences("taglist", MODE_PRIVATE).edit();

				// The raw tag array is stored under "taglist", not the map list, and commit writes
				// it synchronously on the main thread.
				ListMap.putString("taglist", jsonArray.toString());

				ListMap.commit();
				Map<String, Object> allTag = new HashMap<String, Object>();
				allTag.put("tagName", "全部");
				// The "全部" entry is added last, after saving, so it shows as the final grid cell
				// but is never part of the stored array.
				tagList.add(allTag);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tagList;
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_commAndshop:
				Intent intent = new Intent(
						Search_GridItem_DialogActivity.this,
						WelifeSearchActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	/** 标签的监听器 */
	private AdapterView.OnItemClickListener onclickcistener2 = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String tagName;
			String tagId;
			Object item = mGridView.getAdapter().getItem(position);
			// The cast expects each grid item to be one of the HashMap entries built by
			// JSONAnalysisitem.
			HashMap<String, Object> map = (HashMap<String, Object>) item;
			 tagName = (String) map.get("tagName");
			 tagId = (String) map.get("value");
			
			// The "全部" entry carries no value, so it routes to the all-tags screen, and this panel
			// stays open.
			if (tagName.equals("全部")) {
				Intent all = new Intent(Search_GridItem_DialogActivity.this,
						WelifeGriditemAllActivity.class); // 点标签跳转页面
				startActivity(all);
			}else{
			// Only case 0 acts, so for any non-empty map the item screen starts exactly once with
			// the tag's name and value, and this panel then finishes.
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0:
					
					Intent intent = new Intent(Search_GridItem_DialogActivity.this,
	                        Welife_ItemActivity.class);
					intent.putExtra("tagName", tagName);
					intent.putExtra("value", tagId);
					startActivity(intent);  // 你点我就跳转
                    finish();
					break;

				default:
					break;
				}
			}
			
		}
		}
	};

	/** 启动线程 */
	public class MyitemTask extends AsyncTask<String, Void, String> {
		// onpreExecute方法用于在执行后台任务前做一些UI操作
		@Override
		protected void onPreExecute() {
			// Ends the pull-to-refresh indicator as soon as the new request starts, not when it
			// completes.
			mPullRefreshGridView.onRefreshComplete();
			super.onPreExecute();
		}

		// doInBackground子线程中执行 execute（params） 需要接受params参数
		@Override
		protected String doInBackground(String... params) {
			return RequestitemData();
		}

		// 在onPostExecute中更新UI
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On null, the toast appears, the progress dialog stays showing and the grid keeps its
			// previous adapter.
			if (result != null) {
				tagList = JSONAnalysisitem(result);
				Gridadapter = new MyItemAdapter(getApplicationContext(),
						tagList);
				mGridView.setAdapter(Gridadapter);
				Gridadapter.notifyDataSetChanged();
				progressbar.dismiss();
			} else if (result == null)
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_SHORT).show();

		}

	}

}
