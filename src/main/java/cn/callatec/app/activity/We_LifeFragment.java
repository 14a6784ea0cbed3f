/*
 * Shows a paged list of shops fetched by POST requests, and caches a separate category list.
 * Pulling down resets the offset to 1 and reloads, and pulling up advances it by 20 to fetch the
 * next page. MyTask runs RequestData off the main thread, then JSONAnalysis appends the parsed
 * rows to mList and the list view is rebound to it. startNum, list (the last page) and mList (all
 * pages so far) are shared between the refresh listener, loadMore and MyTask. A separate thread
 * fetches the category list and stores its JSON array in SharedPreferences.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.MyDarenInfoAdapter;
import cn.callatec.app.adapter.MyItemAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页/微生活/发现/达人/商家
 */
@SuppressLint("CommitPrefEdits")
   public class We_LifeFragment extends Fragment{
  
	/**
	 * Used directly by RequestData, so the URL passed to MyTask.execute is not what decides the
	 * endpoint.
	 */
	private static final String darenUrl = "http://api.example:9000/share/shop/list";
	/**
	 * Holds only the most recently parsed page, and loadMore uses its size to decide whether
	 * another page may exist.
	 */
	private List<Map<String , Object>> list;
	private List<String> groups;

	private ListView lv_group;
	private MyDarenInfoAdapter adapter;

	private List<Map<String, Object>> typeList;
	private View view;
	private AlertProgress progressbar;
	private LinearLayout welife_daren;
	private MyListView darenView;
	private MyItemAdapter adapter1;
	private MyItemAdapter adapter2;
	/**
	 * The casts expect each row to be the HashMap built in JSONAnalysis, with String ids and names
	 * and Integer agency flags.
	 */
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = darenView.getAdapter().getItem(position);
			HashMap<String, Object> map = (HashMap<String, Object>) item;
			String shopId = (String)map.get("shopId");
			String icon = (String)map.get("icon");
			String shopName = (String)map.get("shopName");
			Integer agency = (Integer)map.get("agency");
			Integer isAgency = (Integer)map.get("isAgency");
			// Only index 0 starts the activity, so a row with at least one entry opens the shop
			// screen exactly once, and an empty row opens nothing.
			for(int i = 0;i < map.size();i++){
				switch(i){
				case 0:
					Intent intent = new Intent(getActivity(), Welife_Shop2SuperMemberActivity.class);
					intent.putExtra("shopId", shopId);
					intent.putExtra("icon", icon);
					intent.putExtra("agency", agency);
					intent.putExtra("isAgency", isAgency);
					intent.putExtra("shopName", shopName);
					getActivity().startActivity(intent);
					break;
				}
			}
		}
	};
	ScrollView mScrollView;
	/**
	 * One-based offset sent as startNum; it goes 1, 21, 41 as pages are loaded.
	 */
	private Integer startNum;
	PullToRefreshScrollView mPullRefreshScrollView;	
	private TextView search;
	/**
	 * Accumulates every loaded page; replaced with an empty list on pull-down so that the next
	 * parse starts fresh.
	 */
	private List<Map<String, Object>> mList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Logs disk and network access on the main thread; the VM policy below kills the process
		// when a leaked SQLite or closable object is detected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()  
				.penaltyLog()
				.build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects()
				.penaltyLog()
				.penaltyDeath()
				.build();
		StrictMode.setVmPolicy(vmpolicy);
		view = inflater.inflate(R.layout.activity_we_life, container,
				false);
		CheckHttpUtil.checkhttp(getActivity());
		welife_daren = (LinearLayout)view.findViewById(R.id.welife_friend);
		welife_daren.setOnClickListener(new MyOnClickListener());
		view.findViewById(R.id.welife_open_menu).setOnClickListener(new MyOnClickListener());
		darenView = (MyListView)view.findViewById(R.id.daren_list);
		darenView.setOnItemClickListener(onclickcistener1);
		// Must be set before the first MyTask runs, because RequestData sends it.
		startNum = 1;
		mList = new ArrayList<Map<String , Object>>();
//		第三方下拉刷新
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Header shown means a pull-down refresh: restart at offset 1 with an empty
				// accumulator.
				if(mPullRefreshScrollView.isHeaderShown()){
					startNum = 1;
					mList = new ArrayList<Map<String, Object>>();
					new MyTask().execute(darenUrl);
				}
				// Footer shown means a pull-up, which requests the next page.
				if(mPullRefreshScrollView.isFooterShown()){
					loadMore();
				}
			}
		});
		// 实际的mScrollView
		mScrollView = mPullRefreshScrollView.getRefreshableView();
//数据加载等待
		progressbar = new AlertProgress(getActivity(), R.style.dialog);
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		WindowManager windowManager = getActivity().getWindowManager();
		windowManager.getDefaultDisplay();
		// Places the progress dialog window at a zero x and y offset.
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);
		// Dismissed in onPostExecute on both the success and the failure path.
		progressbar.show();
		new MyTask().execute(darenUrl);
		// Category request runs on its own thread so the network call stays off the main thread.
		new Thread() {
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				// 发送post请求
				String url = "http://api.example:9000/comm/type/list";
				String res = httpclient.executePost(url, null);
				JSONObject gridobj;// type热点区对象
				try {
					if(res != null){
						gridobj = new JSONObject(res);
						// Only bizCode "2000" stores data; any other code leaves the saved
						// preferences unchanged.
						if(gridobj.getString("bizCode").equals("2000")){
							JSONObject jsonObject1 = new JSONObject(res);
							JSONArray jsonArray = jsonObject1.getJSONArray("typeList");
							typeList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								Iterator<String> iterator = jsonObject2.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									Object value = jsonObject2.get(key);
									map.put(key, value);
								}
									typeList.add(map);
							}
									JSONObject jsobj = new JSONObject();
									jsobj.put("typeList", typeList.toString());
									SharedPreferences.Editor ListMap = getActivity().getSharedPreferences("typeList", Context.MODE_PRIVATE).edit();
									// Saves the raw JSON array text under key "typeList" in the
									// "typeList" preferences file.
									ListMap.putString("typeList", jsonArray.toString());
									ListMap.commit();
									}
						if(gridobj.getString("bizCode").equals("3000")){	
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		return view;
	}
	protected void loadMore() {
		// Advances even when no request follows, so a page of 20 starting at 1 moves the offset to
		// 21.
		startNum = startNum + 20;
		// A page with fewer than 20 rows is taken as the last one: no request is made and only the
		// refresh spinner is stopped.
		if(list != null && list.size() >= 20){
			new MyTask().execute(darenUrl);
		}else{
			if(mPullRefreshScrollView.isRefreshing()){
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
	}
//	请求达人数据
	public String RequestData() {
		// Body holds memberNo from preferences (0 if absent), plus sort "4", startNum and network
		// "0" as strings; errors from building the JSON are ignored and the request is still sent.
		HttpClientUtil httpclient = new HttpClientUtil();
		Integer sort=4;
		Integer network=0;
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put(
					"memberNo",
					getActivity().getSharedPreferences("memberNo",
							Context.MODE_PRIVATE).getInt("memberNo", 0));
			//登陆你会员id
			jsonobj.put("sort", sort.toString());
			jsonobj.put("startNum", startNum.toString());
			jsonobj.put("network", network.toString());
		} catch (Exception e) {
		}
		return httpclient.executePost(darenUrl, jsonobj.toString());
	}
	/**
	 * Returns mList in every case, so a "3000" code, a parse error or a null result leaves the
	 * previous rows unchanged.
	 */
	public List<Map<String, Object>> JSONAnalysis(String result){
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {
					JSONObject jsonObject1 = new JSONObject(result);
					JSONArray jsonArray = jsonObject1.getJSONArray("shopList");
					// Rebuilt for each response so that list.size() reflects only this page.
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
					// Appends rather than replaces: two full pages give mList 40 rows.
					mList.addAll(list);
					}
				if (jsonObject.getString("bizCode").equals("3000")) {
					// Safe to show here because JSONAnalysis is called from onPostExecute on the
					// main thread.
					Toast.makeText(darenView.getContext(), "好像出了点问题哦", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return mList;
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; both listeners are attached in onCreateView.
			switch (v.getId()) {
			case R.id.welife_friend:// 微圈
				Intent intent = new Intent(getActivity(),WelifeGriditemAllActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.welife_open_menu:
				getActivity().startActivity(new Intent(getActivity(), Search_GridItem_DialogActivity.class));
				break;
			}
		}
	}
	
	/**
	 * Runs the request in the background and applies the result on the main thread.
	 */
	class MyTask  extends AsyncTask<String, Void , String>{
		/**
		 * Stops the pull-to-refresh animation before the request starts rather than after it
		 * finishes.
		 */
		protected void onPreExecute() {
			//刷新完成,关闭刷新动作
			mPullRefreshScrollView.onRefreshComplete();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Ignores params and relies on RequestData, which reads the current startNum.
			return RequestData();
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null response is treated as a failed request: the list is left as is and only the
			// dialog is closed.
			if (result == null) {
				Toast.makeText(darenView.getContext(), "请求数据失败...", Toast.LENGTH_SHORT)
						.show();
				progressbar.dismiss();
			} else {
				mList = JSONAnalysis(result);
				// A new adapter over the full accumulated mList is bound on each successful load.
				adapter = new MyDarenInfoAdapter(darenView.getContext(), mList);
				darenView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressbar.dismiss();
			}
		}
	}
}
