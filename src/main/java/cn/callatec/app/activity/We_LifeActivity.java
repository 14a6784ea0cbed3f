/*
 * Loads three server lists when the screen opens: a member list shown in darenView by MyTask, a
 * tag list split over two grid pages of a MyViewPage by MyitemTask, and a type list cached in
 * SharedPreferences by a plain thread. Pulling the scroll view down runs the two tasks again. A
 * progress dialog is shown before the first requests and is dismissed by whichever task completes
 * with a result. Tapping a member opens Welife_DarenActivity with that member's number, nickname
 * and photo, and the header buttons open the search and personal-info screens.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.callatec.app.adapter.MyAdapter;
import cn.callatec.app.adapter.MyItemAdapter;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyGridView;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.MyViewPage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class We_LifeActivity extends Activity {
	private static final String darenUrl = "http://api.example:9000/share/superMember/list";
	private static final String itemUrl = "http://api.example:9000/share/tag/list";
	private LinearLayout welife_menu;
	private LinearLayout welife_daren;
	private ListView lv_group;
	private MyListView darenView;
	/**
	 * Shared between JSONAnalysis and MyTask; a response whose bizCode is not 2000 leaves the
	 * previous contents in place.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyAdapter adapter;
	/**
	 * Each page holds at most eight tags. tagPage2 is rebuilt alongside tagPage1 by
	 * JSONAnalysisitem, and both feed InitViewPager.
	 */
	private List<Map<String, Object>> tagPage1;
	private List<Map<String, Object>> tagPage2;
	private List<Map<String, Object>> typeList;
	private View view;
	private MyItemAdapter adapter1;
	private MyItemAdapter adapter2;
	private List<String> groups;
	private ProgressDialog dialog;
	private MyGridView darenGrid;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_we_life);
		// Network or disk access on the main thread is only logged, while the VM policy below
		// kills the process on a leaked SQLite or closable object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork() 
		.penaltyLog().build()); 
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
		.penaltyLog().penaltyDeath().build());
		welife_menu = (LinearLayout)findViewById(R.id.welife_open_menu);
		welife_menu.setOnClickListener(new MyOnClickListener());
		welife_daren = (LinearLayout)findViewById(R.id.welife_friend);
		welife_daren.setOnClickListener(new MyOnClickListener());;
		
		darenView = (MyListView)findViewById(R.id.daren_list);
		darenView.setOnItemClickListener(onclickcistener1);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// A refresh sends both requests again; the type list is fetched only once, in onCreate.
		mPullRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				new MyTask().execute(darenUrl);
				new MyitemTask().execute(itemUrl);
			}
		});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		// Made cancelable so the user can dismiss it if neither task returns.
		dialog = ProgressDialog.show(this, "", "更新中");
		dialog.setCancelable(true);
		new MyTask().execute(darenUrl);
		new MyitemTask().execute(itemUrl);
		
		
		// The type list goes straight to storage and is not shown on this screen, so a plain
		// thread is used instead of an AsyncTask.
		new Thread() {
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					String url = "http://api.example:9000/comm/type/list";
					String res = httpclient.executePost(url, null);

					try {
						if (res != null) {
							JSONObject gridobj = new JSONObject(res);
							if (gridobj.getString("bizCode").equals("2000")) {
								JSONObject jsonObject1 = new JSONObject(res);
								JSONArray jsonArray = jsonObject1
										.getJSONArray("typeList");
								typeList = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									Iterator<String> iterator = jsonObject2
											.keys();
									while (iterator.hasNext()) {
										String key = iterator.next();
										Object value = jsonObject2.get(key);
										map.put(key, value);
									}
									typeList.add(map);
								}
								JSONObject jsobj = new JSONObject();
								jsobj.put("typeList", typeList.toString());
								SharedPreferences.Editor ListMap = getSharedPreferences("typeList",
										Context.MODE_PRIVATE).edit();
								// The raw array text is stored rather than the copied maps, so the
								// stored value stays valid JSON.
								ListMap.putString("typeList", jsonArray.toString());
								// commit writes synchronously, which blocks only this background
								// thread.
								ListMap.commit();
								
								if (gridobj.getString("bizCode").equals("3000")) {
									
								  }
								
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		
		
	}

	/**
	 * Fetches the member list in doInBackground and binds it to darenView in onPostExecute, on the
	 * UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Closes the pull indicator as soon as the task starts, not when the data arrives.
			mPullRefreshScrollView.onRefreshComplete();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				list = JSONAnalysis(result);
				adapter = new MyAdapter(getApplicationContext(), list);
				darenView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// MyitemTask also dismisses this dialog, so whichever task finishes first closes
				// it.
				dialog.dismiss();

			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	}

	public String RequestData() {

		// Sort and city are fixed at 1 and sent as strings, while memberNo is sent as an int and
		// defaults to 0.
		Integer sort = 1;
		Integer city = 1;
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();

		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo",
					Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("sort", sort.toString());
			jsonobj.put("city", city.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return httpclient.executePost(darenUrl, jsonobj.toString());

	}

	/**
	 * Copies every key of each superMemberList entry into its own HashMap, so MyAdapter and the
	 * item listener can read fields by name. On any other bizCode, or on a parse failure, the
	 * existing list field is returned unchanged, and a 3000 code also shows a toast. The method is
	 * called from onPostExecute, so the toast runs on the UI thread.
	 */
	public List<Map<String, Object>> JSONAnalysis(String result) {

		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {
					JSONObject jsonObject1 = new JSONObject(result);
					JSONArray jsonArray = jsonObject1
							.getJSONArray("superMemberList");
					list = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject2.get(key);
							map.put(key, value);
						}
						list.add(map);

					}

				}
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return list;

	}

	/**
	 * Rebuilds both grid pages and their adapters on every call, then resets the pager to the
	 * first page. It needs tagPage1 and tagPage2 to be filled by JSONAnalysisitem first.
	 */
	private void InitViewPager() {
		try {
			MyViewPage viewPager = (MyViewPage) findViewById(R.id.vPager);
			ArrayList<View> views = new ArrayList<View>();
			LayoutInflater inflater = getLayoutInflater();

			View view1 = inflater.inflate(R.layout.item_grid_1, null);
			MyGridView gridView = (MyGridView) view1.findViewById(R.id.gridview1);
			adapter1 = new MyItemAdapter(this.getApplicationContext(), tagPage1);
			gridView.setAdapter(adapter1);

			View view2 = inflater.inflate(R.layout.item_grid_2, null);
			MyGridView gridView2 = (MyGridView) view2
					.findViewById(R.id.gridview2);
			adapter2 = new MyItemAdapter(this.getApplicationContext(), tagPage2);
			gridView2.setAdapter(adapter2);

			views.add(view1);
			views.add(view2);
			viewPager.setAdapter(new MyViewPagerAdapter(views));
			viewPager.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same flow as MyTask for the tag list, except that on success it rebuilds the
	 * pager, and on failure it shows a toast without dismissing the dialog.
	 */
	public class MyitemTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mPullRefreshScrollView.onRefreshComplete();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestitemData();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (result != null) {
				tagPage1 = JSONAnalysisitem(result);
				// Notifies the member list adapter only if MyTask has already created it.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				InitViewPager();
				dialog.dismiss();
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_LONG).show();

			}
		}
	}

	public String RequestitemData() {

		HttpClientUtil httpclient = new HttpClientUtil();

		// Sent with no body, unlike the member request.
		return httpclient.executePost(itemUrl, null);

	}

	/**
	 * Splits tagList into two pages: indexes 0 to 7 go to tagPage1 and indexes 8 to 14 go to
	 * tagPage2, which then gets an extra "全部" entry. With 20 tags, page one holds 8, page two
	 * holds 7 plus the extra entry, and tags 15 to 19 appear on neither. The full array is cached
	 * under "taglist". Only tagPage1 is returned, and tagPage2 is set as a side effect.
	 */
	public List<Map<String, Object>> JSONAnalysisitem(String Gridres) {
		try {
			JSONObject gridobj = new JSONObject(Gridres);
			if (gridobj.getString("bizCode").equals("2000")) {
				JSONObject jsonObject1 = new JSONObject(Gridres);
				JSONArray jsonArray = jsonObject1.getJSONArray("tagList");
				tagPage1 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < jsonArray.length() && i < 8; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = jsonObject2.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						Object value = jsonObject2.get(key);
						map.put(key, value);
					}
					tagPage1.add(map);
				}
				tagPage2 = new ArrayList<Map<String, Object>>();
				for (int i = 8; i < jsonArray.length() && i < 15; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = jsonObject2.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						Object value = jsonObject2.get(key);
						map.put(key, value);
					}
					tagPage2.add(map);
				}
				JSONObject jsobj = new JSONObject();
				jsobj.put("taglist", tagPage1.toString());
				SharedPreferences.Editor ListMap = getSharedPreferences("taglist",
						Context.MODE_PRIVATE).edit();
				ListMap.putString("taglist", jsonArray.toString());
				ListMap.commit();

				Map<String, Object> allTag = new HashMap<String, Object>();
				// This entry has only a tagName and no value; the tag click listener treats this
				// name as the way into the full list.
				allTag.put("tagName", "全部");
				tagPage2.add(allTag);

				if (gridobj.getString("bizCode").equals("3000")) {
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tagPage1;

	}

	/**
	 * 侧滑菜单的点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.welife_open_menu:
				startActivity(new Intent(We_LifeActivity.this, Search_GridItem_DialogActivity.class));
				break;
			case R.id.welife_friend:
				Intent intent = new Intent(We_LifeActivity.this,
						WelifePersonalInfoActivity.class);
				startActivity(intent);
				break;
			}

		}

	}

	private AdapterView.OnItemClickListener onclickcistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Object item = darenGrid.getAdapter().getItem(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) item;

			String tagName = (String) map.get("tagName");
			String tagId = (String) map.get("value");
			if (tagName.equals("全部")) {
				Intent all = new Intent(We_LifeActivity.this,
						WelifeGriditemAllActivity.class);
				startActivity(all);

			} else {
				for (int i = 0; i < 14; i++) {
					switch (i) {
					case 0:
						Intent intent = new Intent(We_LifeActivity.this,
								Welife_ItemActivity.class);
						intent.putExtra("tagName", tagName);
						intent.putExtra("value", tagId);
						startActivity(intent);
						break;
					
					}
				}
			}
	}
	};
	/**
	 * Reads the member map built by JSONAnalysis. memberNo is cast to Integer, which holds when
	 * org.json parsed a whole number that fits in an int.
	 */
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = darenView.getAdapter().getItem(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) item;

			Integer memberNo = (Integer) map.get("memberNo");
			String nickname = (String) map.get("nickname");
			String photourl = (String) map.get("photoUrl");
			// The loop starts the activity only at i == 0, so a member opens once, and only when
			// its map has at least one key.
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0:
					Intent intent = new Intent(We_LifeActivity.this,
							Welife_DarenActivity.class);
					intent.putExtra("DarenmemberNo", memberNo);
					intent.putExtra("nickname", nickname);
					intent.putExtra("photourl", photourl);
					startActivity(intent);
					break;
			}
			}
		}
	};

	/**
	 * The pages are the views passed in. instantiateItem returns the view itself as the key, which
	 * is why isViewFromObject can compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position from the same list used for adding, so positions must follow the
			// list order.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position));// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}
}
