/*
 * Shows the shops linked to one member whose number arrives in the intent, and lets the current
 * user follow or unfollow that member. In onCreate a progress dialog is shown and two things start
 * at once: a worker thread that reads the follow flag and posts attenUI to the main-thread
 * handler, and MyTask, which loads the shop list off the main thread and binds it in
 * onPostExecute. Worker threads write attent and list, and UI code reads them. The current user's
 * number always comes from the "memberNo" preferences file and defaults to 0.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.R;
import cn.callatec.app.adapter.ItemWeshopStatusAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.HttpClientUtil;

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

public class Welife_DarenActivity extends Activity {

	private LinearLayout daren_back;
	private LinearLayout focus;
	private ListView darenInfoView;
	private ItemWeshopStatusAdapter adapter;
	private TextView focusText;
	private List<Map<String, Object>> list;
	
	private Handler handler ;
	/**
	 * Set once in onCreate from the "DarenmemberNo" extra, which is 0 when absent, and sent as a
	 * string in every request.
	 */
	private Integer darenMemberNo = null;
	/**
	 * Server flag where 0 means not followed and 1 means followed; it stays null until the info
	 * request answers, and the click handler treats null like 0.
	 */
	private Integer attent;
	private AlertProgress progressbar;
	
	PullToRefreshScrollView  mPullRefreshScrollView;
	ScrollView mScrollView;
	
	private final static  String supMembInfo = "http://api.example:9000/share/superMember/info";
	private final static  String ListUrl = "http://api.example:9000/share/shareShop/list";
	private final static  String attentUrl = "http://api.example:9000/user/attent";
	
	/**
	 * Changes the label, so it must run on the main thread and is always posted through handler
	 * after attent has been assigned; 0 shows the follow text and any other value shows the
	 * unfollow text.
	 */
	Runnable attenUI = new Runnable() {  //关注或取消关注UI显示
		
		@Override
		public void run() {
			if(attent==0){
				focusText.setText("关注");
			}else{
				focusText.setText("取消关注");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife__daren);

		daren_back = (LinearLayout) findViewById(R.id.daren_back);
		focus = (LinearLayout) findViewById(R.id.focus_daren);
		focus.setOnClickListener(new MyOnClickListener());// 关注按钮监听
		focusText = (TextView) findViewById(R.id.focus_text);
		darenInfoView = (ListView) findViewById(R.id.daren_info_listview);
		darenInfoView.setOnItemClickListener(onclickcistener);// listView   item监听
		daren_back.setOnClickListener(new MyOnClickListener());// 返回按钮监听
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.daren_refresh_scrollview);
		//pulltorefresh方法
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// The URL argument is not used by MyTask, because RequestData always posts to
				// ListUrl.
				new MyTask().execute(ListUrl);
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		
		// The dialog is placed at x 0 and y 0 and shown before any request is made; only
		// MyTask.onPostExecute dismisses it, though touching outside also cancels it.
		progressbar = new AlertProgress(Welife_DarenActivity.this,R.style.dialog);
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);
		progressbar.show();
		
		// Created on the main thread, so runnables that worker threads post here run on the main
		// thread.
		handler = new Handler();
		darenMemberNo = getIntent().getIntExtra("DarenmemberNo", 0);   //接受memberNo
		// For member number 60088 no follow status is fetched, so attent stays null and the label
		// keeps its layout text.
		if(darenMemberNo.equals(60088)){       //该会员号不可关注
			focusText.setClickable(false);
		}else{
			// Network calls are not allowed on the main thread, so the info request runs here; a
			// null response or a missing attent field means nothing is posted.
			new Thread() {
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();	
					JSONObject jsonobj = new JSONObject(); 
					try {
						jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));					
						jsonobj.put("superMemberNo", darenMemberNo.toString());	
					} catch (Exception e1) {
						e1.printStackTrace();
					}	
					String res = httpclient.executePost(supMembInfo,jsonobj.toString());
					if(res!=null){
						try {
							JSONObject jsonobjatten = new JSONObject(res);
							// The cast needs an integer JSON value; a string throws
							// ClassCastException, which is caught below and leaves attent
							// unchanged.
							attent = (Integer) jsonobjatten.get("attent");  //当前会员是否已关注该达人
							handler.post(attenUI);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}	
				}
			}.start();
		}
		// Runs alongside the info thread, and either may finish first.
		new MyTask().execute(ListUrl);
	}
	

	/**
	 * 获取网络数据
	 * 
	 * @return 返回请求得到的String数据
	 */
	public String RequestData() {
		// Runs on MyTask's background thread with a fixed city "1" and sort "1" next to the two
		// member numbers; the body it returns may be null, and null results are not logged.
		String city = "1";  //城市
		Integer sort = 1;   //排序方式
		String result = null;
		HttpClientUtil httpclient = new HttpClientUtil();	
		JSONObject jsonobj = new JSONObject(); 
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("superMemberNo", darenMemberNo.toString());
			jsonobj.put("sort", sort.toString());
			jsonobj.put("city", city.toString());	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		result = httpclient.executePost(ListUrl,jsonobj.toString());
		if (result != null) {
			Log.i("darenInfo",result);
		}
		return result;
	}

	/**
	 * JSON数据解析
	 * 
	 * @param result
	 *            获取服务器返回信息
	 * @return 返回首页数据
	 */
	public List<Map<String, Object>> JSONAnalysis(String result) {
		// Called on the main thread from onPostExecute. Only bizCode "2000" rebuilds list: each
		// shopList element becomes a HashMap with all its keys copied, so
		// [{"shopId":"7","shopName":"A"}] gives one map with two entries. Any other code returns
		// the list from an earlier call, which is null on first load, and a parse error is printed
		// and returns that same list.
		if (result != null) {
			try {
				JSONObject jsonObject0 = new JSONObject(result);
				String bizCode = jsonObject0.getString("bizCode");
				
				if(bizCode.equals("2000")){
					JSONObject jsonObject = new JSONObject(result);  
					JSONArray jsonArray = jsonObject.getJSONArray("shopList");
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
					JSONObject jsobj = new JSONObject();
					jsobj.put("map", list.toString());
					// Overwrites key "map" in the "map" preferences file with the raw shopList
					// array, and commit writes it synchronously.
					SharedPreferences.Editor ListMap=getSharedPreferences("map", Context.MODE_PRIVATE).edit();
					ListMap.putString("map", jsonArray.toString());
					ListMap.commit();
				}if(bizCode.equals("3000")){
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;

	}
	
	/**
	 * listView Item监听
	 */
	private AdapterView.OnItemClickListener onclickcistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is one of the HashMaps built in JSONAnalysis; shopId and shopName must be
			// strings or the cast throws. In the loop only i == 0 starts the shop screen, so a
			// non-empty map opens it once and an empty map opens nothing.
			Object item =darenInfoView.getAdapter().getItem(position);
			HashMap hash = (HashMap) item;
			String shopId = (String) hash.get("shopId");   //db 铺号
			String name = (String) hash.get("shopName");  //铺名
			for (int i = 0; i < hash.size(); i++) {
				switch (i) {
				case 0:
					Intent intent = new Intent(Welife_DarenActivity.this,Welife_WeshopActivity.class);
					intent.putExtra("shopId", shopId);
					intent.putExtra("shopName", name);
					intent.putExtra("DarenmemberNo", darenMemberNo);   //传递membernNo  标志是daren进入的铺
					startActivity(intent);
				default:
					break;
				}
			}
		}
	};
	
	/**  监听事件
	 * 
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// One listener class serves both the back view and the follow view, dispatched by view
			// id.
			switch (v.getId()) {
			case R.id.daren_back:// 返回

				finish();
				break;
			case R.id.focus_daren:// 关注
				if(darenMemberNo.equals(60088)){
					focusText.setClickable(false);
				}else{
					Runnable attentionNet = new Runnable() {

						@Override
						public void run() {
							HttpClientUtil httpclient = new HttpClientUtil();	
							
							JSONObject jsonobj = new JSONObject();
							Integer status = 0;
							// The flag is flipped before the request is sent, so null or 0 becomes
							// 1 and sends status "1", and 1 becomes 0 and sends status "0"; the
							// local flag stays flipped whatever the response is.
							if(attent == null || attent == 0){
								attent = 1;   //点击之前状态未关注 status=1（关注）进行关注
								status =1;
							}else if(attent == 1){  //点击之前状态为关注 status=0（取消关注）进行取消关注
								attent=0;
								status =0;
							}
							try {
								jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
								jsonobj.put("targetMemberNo", darenMemberNo.toString());
								jsonobj.put("status", status.toString());
							} catch (Exception e) {
									e.printStackTrace();
							}
							String result = httpclient.executePost(attentUrl,jsonobj.toString());
								//向服务器请求并获取返回信息
							if (result != null) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										// Looper.prepare gives this worker thread the Looper that
										// Toast.makeText requires; the label itself is still
										// updated through the main-thread handler with attenUI.
										if (jsonObject.getString("bizCode")
												.equals("2000")) {
											if (attent==1) {
												Looper.prepare();
												Toast.makeText(getApplicationContext(), "关注成功!",
														Toast.LENGTH_SHORT).show();
												handler.post(attenUI);
												Looper.myLooper().quit();
												Looper.loop();
											} else {
												Looper.prepare();
												Toast.makeText(getApplicationContext(), "取消关注成功!",
														Toast.LENGTH_SHORT).show();
												handler.post(attenUI);
												Looper.myLooper().quit();
												Looper.loop();
											}
										}
										if (jsonObject.getString("bizCode")
												.equals("4000")) {
											Looper.prepare();
											Toast.makeText(getApplicationContext(), "操作失败!",
													Toast.LENGTH_SHORT).show();
											Looper.myLooper().quit();
											Looper.loop();
										}
										if (jsonObject.getString("bizCode")
												.equals("3000")) {
											Looper.prepare();
											Toast.makeText(getApplicationContext(), "出错了!",
													Toast.LENGTH_SHORT).show();
											Looper.myLooper().quit();
											Looper.loop();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
						}
					};
						// Each click starts its own thread, so quick repeated clicks each flip
						// attent and send a request.
						new Thread(attentionNet).start();
				}
				break;

			default:
				break;
			}

		}

	}

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Ends any pull-to-refresh indicator right away, before new data arrives.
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
			// Whenever a response arrives the dialog is dismissed, even if parsing gave no list; a
			// null response only shows a toast and leaves the dialog open.
			if (result != null) {		
				list = JSONAnalysis(result);
				if (list != null) {  //防止json解析出错
					// A new adapter is built on every load and replaces the old one, so a refresh
					// shows only the latest list.
					adapter = new ItemWeshopStatusAdapter(getApplicationContext(), list);// 设置一个适配器
					darenInfoView.setAdapter(adapter);  //listview  添加一个适配器
					adapter.notifyDataSetChanged();
				}
				progressbar.dismiss();   //进入activity页面  弹出加载框   在获取数据   解析完成后cancel掉
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_LONG).show();
			}

		}

	}

	
}
