/*
 * Builds a four-tab personal account screen. Each tab is filled from its own HTTP POST, keyed by
 * the memberNo stored in SharedPreferences. The request runs in an AsyncTask's doInBackground, and
 * on the UI thread onPostExecute parses the JSON into lists of maps, builds a fresh adapter and
 * attaches it. Two of the lists support swipe-to-dismiss: the row leaves the list at once while a
 * background thread posts the change to the server. All four requests run in onCreate and again in
 * onStart, so the screen also reloads when the user returns to it.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.R;
import cn.callatec.app.adapter.MyDarenItemAdapter;
import cn.callatec.app.adapter.MyFavShopAdapter;
import cn.callatec.app.adapter.MyRebateAdapter;
import cn.callatec.app.adapter.OrderListAdapter;
import cn.callatec.app.dialog.DarenDismissDialog;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.SwipeDismissListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TabActivity whose tab contents are layouts that already exist in activity_welife_personal_info.
 * Each data list is a field that one task replaces and one adapter reads.
 */
@SuppressWarnings("deprecation")
public class WelifePersonalInfoActivity extends TabActivity {

	private TextView myNickname;
	private LinearLayout withdraw;
	private TextView unbalanceCount;
	private ImageView myPhoto;
	private ExpandableListView payView;
	
	private AlertProgress progressbar;
	/**
	 * Group rows of the expandable order list. JSONAnalypaysis replaces this list only when the
	 * response's bizCode is "2000". Otherwise the previous list is kept and shown again.
	 */
	private List<Map<String, Object>> payList = new ArrayList<Map<String, Object>>();
	private OrderListAdapter payAdapter;
	/**
	 * Maps each order's orderId to the parsed entries of its commList. OrderListAdapter pairs
	 * these with the rows in payList.
	 */
	private Map<String, List<Map<String, Object>>> childList;
	
	private Bitmap content = null;
	private Bitmap defDaren = null;
	/**
	 * Both handlers are created on the UI thread, so runnables posted to them run there. Only
	 * handler is used, and only to set the title.
	 */
	private Handler defaultHandler,handler;
	TabHost perTab;
	private ListView rebateView;
	private LinearLayout tabwiget;
	private TextView todayRebate,thismonthRebate,countMoney,rebatenumber;
	private List<Map<String, Object>> favouriteList = new ArrayList<Map<String, Object>>();
	private MyDarenItemAdapter favAdapter;
	SwipeDismissListView favourite;
	/**
	 * Rows of the shop list. MyFavShopTask replaces it, and a confirmed swipe in that list removes
	 * a row from it.
	 */
	private List<Map<String, Object>>  favWeshopList = new ArrayList<Map<String, Object>>();
	private MyFavShopAdapter favShopAdapter;
	SwipeDismissListView favWeshop;
	/**
	 * Rows of the rebate list, filled from the "rebateList" array of the rebate response.
	 */
	private List<Map<String, Object>> rebateList = new ArrayList<Map<String, Object>>();
	private MyRebateAdapter rebateAdapter;
	private LinearLayout back;
	private TextView titleName;
	/**
	 * Set by the shop swipe handler. The background thread that posts the agency change reads it
	 * later.
	 */
	private String shopId;
	private Integer status;//0为取关
	/**
	 * Stays null until a rebate response with bizCode "2000" is parsed. Until then the withdraw
	 * screen receives null for "frozenMoney".
	 */
	private String frozeMoney;
	//分页加载
	Integer startNum = 1;
	private Integer count;
	/**
	 * Holds the memberNo of the last swiped favourite row. The unfollow thread reads this field,
	 * not a local copy, so a second swipe before the thread runs would change the number that
	 * thread sends.
	 */
	Integer tagMemberNo;
	private static final String favUrl = "http://api.example:9000/favourite/superMember/list";
	private static final String favShopUrl = "http://api.example:9000/favourite/shop/list";
	private static final String rebateUrl = "http://api.example:9000/share/superMember/rebate";
	private static final String payUrl = "http://api.example:9000/share/superMember/pay";
	private static final String agencyUrl = "http://api.example:9000/share/shop/status";
	private static final String attentUrl = "http://api.example:9000/user/attent";
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Only the last dialog created is kept here, and its positive listener dismisses whatever this
	 * field holds when it runs.
	 */
	private DarenDismissDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife_personal_info);
		CheckHttpUtil.checkhttp(this);
		perTab = getTabHost();
		
		perTab.addTab(perTab.newTabSpec("收入")
				.setIndicator(createTabView("收入"))
				.setContent(R.id.ll_tab1));
		perTab.addTab(perTab.newTabSpec("消费")
				.setIndicator(createTabView("消费"))
				.setContent(R.id.ll_tab2));
		perTab.addTab(perTab.newTabSpec("店铺")
				.setIndicator(createTabView("店铺"))
				.setContent(R.id.ll_tab3));
		perTab.addTab(perTab.newTabSpec("达人")
				.setIndicator(createTabView("达人"))
				.setContent(R.id.ll_tab4));
		// Index 3 is the fourth tab added above, so the screen opens on the ll_tab4 content, the
		// favourite member list.
		perTab.setCurrentTab(3);
		back = (LinearLayout)findViewById(R.id.personal_back);
		back.setOnClickListener(new MyOnClickListener());
		
		withdraw = (LinearLayout)findViewById(R.id.withdraw);
		withdraw.setOnClickListener(new MyOnClickListener());
		
		rebatenumber = (TextView)findViewById(R.id.person_rebate_number);
		titleName = (TextView)findViewById(R.id.personal_name);
		todayRebate = (TextView)findViewById(R.id.today_rebate);
		thismonthRebate = (TextView)findViewById(R.id.thismonth_rebate);
		countMoney =(TextView)findViewById(R.id.count_money);
		//全部福利达人
		favourite = (SwipeDismissListView) findViewById(R.id.favourite_supermember);
		favourite.setOnItemClickListener(favonclick);
		// On a swipe, the row's map is read from the adapter at the swiped position. memberNo must
		// be an Integer, or the cast throws.
		favourite.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback(){
			@Override
			public void onDismiss(int dismissPosition) {
				Object item = favourite.getAdapter().getItem(dismissPosition);
				HashMap<String, Object> items = (HashMap<String, Object>) item;
				tagMemberNo = (Integer) items.get("memberNo");
				// Swipes on the row with memberNo 60088 do nothing. JSONAnalysis always places
				// that row at position 0, so it cannot be removed this way.
				if(!tagMemberNo.equals(60088)){
				//调用自定义提示框
				dialog = new DarenDismissDialog(WelifePersonalInfoActivity.this);
				//为自定义提示框设置确定按钮的点击事件
				dialog.setOnPositiveListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Sends memberNo, targetMemberNo and status to the attent endpoint. status
						// goes as the string "0". The response's bizCode is read but does not
						// affect the UI, so a failed request still leaves the row removed locally.
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpClientUtil httpclient = new HttpClientUtil();
								JSONObject jsonobj = new JSONObject();
								Integer status = 0;
								try {
									jsonobj.put("memberNo",WelifePersonalInfoActivity.this.getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
									jsonobj.put("targetMemberNo",tagMemberNo);
									jsonobj.put("status",status.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								final String res = httpclient.executePost(attentUrl, jsonobj.toString());
								if (res != null) {
									try {
										JSONObject jsonobject = new JSONObject(res);
										jsonobject.getString("bizCode");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
									
							}
						}).start();
						// Runs on the UI thread right after starting the thread, so the row
						// disappears before the server answers. dismissPosition is the position
						// captured when the swipe happened.
						favouriteList.remove(dismissPosition);  
						favAdapter.notifyDataSetChanged();  
						dialog.dismiss();
					}
				});
				//为自定义提示框设置取消按钮的点击事件
				dialog.setOnNegativeListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Sizes the dialog from the display. For example, on a 1080x1920 screen p.width =
				// (int)(1080*0.7) = 756 and p.height = (int)(1920*0.3) = 576. These must be set
				// before show so the dialog opens at that size.
				Window dialogWindow = dialog.getWindow();
				WindowManager m = getWindowManager();
				Display d = m.getDefaultDisplay();  //  获取手机屏幕的分辨率
				WindowManager.LayoutParams p = dialogWindow.getAttributes();  //  获取dialog的当前属性
				p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
				p.width = (int) (d.getWidth() * 0.7);  //  宽度设置为屏幕的0.7
				dialogWindow.setAttributes(p);
				//调用dialog的show方法
				dialog.show();
				}
			}
			
		});
		favWeshop =(SwipeDismissListView) findViewById(R.id.favourite_weshop);
		favWeshop.setOnItemClickListener(weshopOnclick);
		favWeshop.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback(){
			@Override
			public void onDismiss(int dismissPosition) {
				Object item = favWeshop.getAdapter().getItem(dismissPosition);
				HashMap<String, Object> items = (HashMap<String, Object>) item;
				// The value is stored with toString, so a numeric or a string shopId from the JSON
				// both work here.
				shopId = items.get("shopId").toString();
				status = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(WelifePersonalInfoActivity.this);
				builder.setMessage("确定取消代理？");
				builder.setTitle("取消代理商城");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same pattern as the unfollow call, but the status is put as the
								// Integer 0, not a string, and the target is shopId.
								new Thread(new Runnable() {
									@Override
									public void run() {
										HttpClientUtil httpclient = new HttpClientUtil();
										JSONObject jsonobj = new JSONObject();
										Integer status = 0;
										try {
											jsonobj.put("memberNo",WelifePersonalInfoActivity.this.getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
											jsonobj.put("shopId",shopId.toString());
											jsonobj.put("status",status);
										} catch (Exception e) {
											e.printStackTrace();
										}
										final String res = httpclient.executePost(agencyUrl, jsonobj.toString());
										if (res != null) {
											try {
												JSONObject jsonobject = new JSONObject(res);
												jsonobject.getString("bizCode");
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
											
									}
								}).start();
								// The row is removed on the UI thread without waiting for the
								// agency request. If the adapter still holds this same list,
								// notifyDataSetChanged redraws without the row.
								favWeshopList.remove(dismissPosition);  
								favShopAdapter.notifyDataSetChanged();  
							}
						});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
			}
		});
		rebateView = (ListView) findViewById(R.id.rebate_list);
		payView = (ExpandableListView) findViewById(R.id.orderList);
		
		// One progress dialog is shared by all four tasks. The first task whose onPostExecute gets
		// a non-null result dismisses it. MyTask also dismisses it on a null result, and later
		// dismiss calls have nothing left to hide.
		progressbar = new AlertProgress(this, R.style.dialog);
		Window win = progressbar.getWindow();
		// A fresh LayoutParams with x and y at 0 replaces the window's attributes, placing the
		// dialog at the window's origin offset.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);
		progressbar.show();
		// The four tasks start in this order. Each one writes only its own list, adapter and
		// views, so the order in which they finish does not matter.
		new MyTask().execute(favUrl);
		new MyFavShopTask().execute(favShopUrl);
		new MyRebateTask().execute(rebateUrl);
		new MypayTask().execute(payUrl);
		
		defaultHandler = new Handler();
		handler = new Handler();
		// The thread only posts runnableTitle back to the UI-thread handler, so the title is set
		// on the UI thread after onCreate returns.
		new Thread() {
			public void run() {
				handler.post(runnableTitle);
			}
		}.start();
	}
	@Override
	protected void onStart() {
		// onStart also runs right after onCreate. On first launch every request is therefore sent
		// twice, and whichever result arrives last is the one shown.
		new MyTask().execute(favUrl);
		new MyFavShopTask().execute(favShopUrl);
		new MyRebateTask().execute(rebateUrl);
		new MypayTask().execute(payUrl);
		super.onStart();
	}
	@SuppressLint("InflateParams")
	private View createTabView(String text) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tabwiget_personal, null);
		TextView tv = (TextView) view.findViewById(R.id.tabwiget_text);
		tv.setText(text);
		return view;
	}
	/**
	 * Sets the title from the "realName" entry of the "name" preferences. A missing entry gives
	 * "", so the title ends up blank.
	 */
	Runnable runnableTitle = new Runnable() {
		public void run() {
			
			SharedPreferences perName = getSharedPreferences("name", Context.MODE_PRIVATE);
			String name = perName.getString("realName", "");
			if(name.equals("")){
				titleName.setText(name);
			}else{
				titleName.setText(name);
			}
			
		}
	};
	/**
	 * Blocking POST for the favourite member list, called from MyTask.doInBackground. memberNo is
	 * 0 when no value has been stored. A failed put is rethrown as NullPointerException, which
	 * ends the background call.
	 */
	public String RequestData() {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo",getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
		} catch (Exception e) {

			throw new NullPointerException();
		}
		return httpclient.executePost(favUrl, jsonobj.toString());
	}

	/**
	 * Returns the favouriteList field. A null result, a bizCode other than "2000" or a parse error
	 * returns the previous list unchanged. The toast for "3000" is safe because the caller runs
	 * this in onPostExecute on the UI thread.
	 */
	public List<Map<String, Object>> JSONAnalysis(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				String code = jsonObject.getString("bizCode");
				if (code.equals("2000")) {

					JSONObject jsonObject2 = new JSONObject(result);
					JSONArray jsonArray = jsonObject2
							.getJSONArray("superMemberList");
					favouriteList = new ArrayList<Map<String, Object>>();
					// The pinned row is built locally with fixed values and added before any
					// server rows, so it is always at index 0 of a freshly parsed list.
					Map<String, Object> WDdaren =new HashMap<String, Object>();
					String wdUrl = "http://cdn.example/pass/60088/head/60088.png";
					WDdaren.put("memberLvl", 3);
					WDdaren.put("nickname", "官方达人");
					WDdaren.put("photoUrl", wdUrl);
					WDdaren.put("memberNo", 60088);
					WDdaren.put("comms", "");
					favouriteList.add(WDdaren);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Copies every key of the JSON item into a flat map. Nested objects or
						// arrays are kept as JSONObject or JSONArray values.
						Iterator<String> iterator = jsonObject3.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject3.get(key);
							map.put(key, value);
						}
						// Server rows with memberNo 60088 are dropped so they do not repeat the
						// pinned row. A row without memberNo makes get return null, and calling
						// equals on it throws into the catch below.
						if (!(map.get("memberNo")).equals(60088)) {
							favouriteList.add(map);
						}
					}
				}
				if (code.equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return favouriteList;
	}

	// 代理的店铺
	public String RequestFavShopData() {
		// Blocking POST for the shop list, called from MyFavShopTask. Unlike RequestData, a failed
		// put is only printed, and the request is still sent.
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo",getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient.executePost(favShopUrl, jsonobj.toString());
	}

	/**
	 * Same contract as JSONAnalysis, but there is no pinned row and no filtering. Every item in
	 * "shopList" becomes one row.
	 */
	public List<Map<String, Object>> JSONAnalyFavShopsis(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				String code = jsonObject.getString("bizCode");
				if (code.equals("2000")) {
					JSONObject jsonObject2 = new JSONObject(result);
					JSONArray jsonArray = jsonObject2.getJSONArray("shopList");
					favWeshopList = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject3.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject3.get(key);
							map.put(key, value);
						}
						favWeshopList.add(map);
					}
				}
				if (code.equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return favWeshopList;
	}
	/**
	 * Handles the back and withdraw views. The withdraw screen receives the balance exactly as
	 * shown in countMoney, including the "元" suffix added by JSONAnalyRebatesis.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.withdraw:
				Intent intent = new Intent(WelifePersonalInfoActivity.this,WeLife_Personal_WithDrawActivity.class);
				String balance = countMoney.getText().toString();
				intent.putExtra("balance", balance);
				intent.putExtra("frozenMoney", frozeMoney);
				startActivity(intent);
				break;
			case R.id.personal_back:
				finish();
			break;
				
			default:
				break;
			}
		}
	}
	/**
	 * Loads the shop tab. A null result only shows a toast and leaves the existing adapter in
	 * place.
	 */
	class MyFavShopTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestFavShopData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				favWeshopList = JSONAnalyFavShopsis(result);
				// A new adapter is built over the returned list, so the swipe handler later
				// removes rows from the same list object that this adapter shows.
				favShopAdapter = new MyFavShopAdapter(
						getApplicationContext(), favWeshopList);
				favWeshop.setAdapter(favShopAdapter);
				favShopAdapter.notifyDataSetChanged();
				progressbar.dismiss();
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Opens the member detail screen for the tapped row, passing its memberNo as "DarenmemberNo".
	 */
	private AdapterView.OnItemClickListener favonclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = favourite.getAdapter().getItem(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> items = (HashMap<String, Object>) item;
			Integer memberNo = (Integer) items.get("memberNo");
			// The loop acts only when i is 0. One activity starts per tap as long as the row map
			// has at least one entry, and none starts for an empty map.
			for (int i = 0; i < items.size(); i++) {
				switch (i) {
				case 0:

					Intent intent = new Intent(
							WelifePersonalInfoActivity.this,
							Welife_DarenActivity.class);
					intent.putExtra("DarenmemberNo", memberNo);
					startActivity(intent);
					break;

				default:
					break;

				}
			}
		}
	};
	/**
	 * Opens the shop screen for the tapped row. shopId and shopName must be stored as Strings in
	 * the row map, or the casts throw.
	 */
	private AdapterView.OnItemClickListener weshopOnclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = favWeshop.getAdapter().getItem(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> items = (HashMap<String, Object>) item;
			String shopId = (String) items.get("shopId");
			String shopName = (String)items.get("shopName");
			for (int i = 0; i < items.size(); i++) {
				switch (i) {
				case 0:
					Intent intent = new Intent(WelifePersonalInfoActivity.this,Welife_WeshopActivity.class);
					intent.putExtra("shopId", shopId);
					intent.putExtra("shopName", shopName);
					startActivity(intent);
					break;

				default:
					break;

				}
			}
		}
	};

	
	/**
	 * Loads the rebate tab. The summary fields are written to the views during parsing, inside
	 * onPostExecute.
	 */
	class MyRebateTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestRebateData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				rebateList = JSONAnalyRebatesis(result);
				rebateAdapter = new MyRebateAdapter(
						getApplicationContext(), rebateList);
				rebateView.setAdapter(rebateAdapter);
				rebateAdapter.notifyDataSetChanged();
				progressbar.dismiss();
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 返佣明细
	public String RequestRebateData() {
		// Sends memberNo and startNum. Nothing in this class changes startNum, so the request
		// always asks for the page that starts at 1.
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		
		try {
			jsonobj.put("memberNo",getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("startNum", startNum);
			
		} catch (Exception e) {

			throw new NullPointerException();
		}
		return httpclient.executePost(rebateUrl, jsonobj.toString());
	}

	/**
	 * Parses the rebate summary and list. todayRebate shows monthRebate, thismonthRebate shows
	 * unRebate, and countMoney shows money. Every view update happens only when bizCode is "2000".
	 */
	public List<Map<String, Object>> JSONAnalyRebatesis(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				String code = jsonObject.getString("bizCode");
				if (code.equals("2000")) {
					rebatenumber.setText("共" + jsonObject.getString("count").toString() +"条信息");
					// A value starting with "." gets a leading zero: ".5" shows as "0.5元", "0"
					// shows as "0元", and "12.3" shows as "12.3元". An empty string makes substring
					// throw, which ends parsing in the catch with rebateList unchanged.
					if(jsonObject.getString("monthRebate").toString().equals("0")){
						todayRebate.setText(jsonObject.getString("monthRebate").toString()+"元");
					}else{
					if(jsonObject.getString("monthRebate").toString().substring(0, 1).equals(".")){
						todayRebate.setText("0"+jsonObject.getString("monthRebate").toString()+"元");
					}else{
						todayRebate.setText(jsonObject.getString("monthRebate").toString()+"元");
						}
					}
					if(jsonObject.getString("unRebate").toString().equals("0")){
						thismonthRebate.setText(jsonObject.getString("unRebate").toString()+"元");
					}else{
					if(jsonObject.getString("unRebate").toString().substring(0, 1).equals(".")){
						thismonthRebate.setText("0"+jsonObject.getString("unRebate").toString()+"元");
					}else{
						thismonthRebate.setText(jsonObject.getString("unRebate").toString()+"元");
						}
					}
					countMoney.setText(jsonObject.getString("money").toString()+"元");
					// Kept as the raw string so the withdraw click can pass it on to the withdraw
					// screen.
					frozeMoney = jsonObject.getString("frozenMoney").toString();
					JSONObject jsonObject2 = new JSONObject(result);
					JSONArray jsonArray = jsonObject2.getJSONArray("rebateList");
					rebateList = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject3.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject3.get(key);
							map.put(key, value);
						}
						rebateList.add(map);
					}
				}
				
				if (code.equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rebateList;
	}
	
	/**
	 * Loads the order tab into an ExpandableListView. It builds the child map from the "commList"
	 * array kept inside each group row.
	 */
	class MypayTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestpayData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				payList = JSONAnalypaysis(result);
				// Rebuilt from scratch on every successful response. If two orders share an
				// orderId, the later one's children replace the earlier one's under that key.
				childList = new HashMap<String, List<Map<String, Object>>>();
				for (int i = 0; i < payList.size(); i++) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> parent = (HashMap<String, Object>) payList
							.get(i);
					// The cast works because JSONAnalypaysis keeps nested arrays as JSONArray. A
					// row without commList gives null, and the length call then throws.
					JSONArray childTypeList = (JSONArray) parent.get("commList");
					List<Map<String, Object>> cTypeList = new ArrayList<Map<String, Object>>();
					for (int j = 0; j < childTypeList.length(); j++) {
						try {
							JSONObject jsonObject2 = childTypeList
									.getJSONObject(j);
							Map<String, Object> map = new HashMap<String, Object>();
							Iterator<String> iterator = jsonObject2.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								Object value = jsonObject2.get(key);
								map.put(key, value);
							}
							cTypeList.add(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String groupKey = (String) parent.get("orderId");
					childList.put(groupKey, cTypeList);
				}
				payAdapter = new OrderListAdapter(
						getApplicationContext(), payList, childList);
				payView.setAdapter(payAdapter);
				// For an ExpandableListView, getCount counts visible rows, which here equals the
				// number of groups because a new adapter starts with every group collapsed.
				// Expanding each group therefore shows every child without a tap.
				int groupCount = payView.getCount();
				for (int i = 0; i < groupCount; i++) {
					payView.expandGroup(i);
				}
				payAdapter.notifyDataSetChanged();
				progressbar.dismiss();
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * Blocking POST for the order list, with the same memberNo and startNum as the rebate request.
	 */
	public String RequestpayData() {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo",getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			 jsonobj.put("startNum", startNum);
			 
		} catch (Exception e) {

			throw new NullPointerException();
		}
		return httpclient.executePost(payUrl, jsonobj.toString());
	}

	/**
	 * Returns the payList field. Only a "2000" response replaces it, and each order keeps its
	 * nested commList as the JSONArray value that MypayTask reads.
	 */
	public List<Map<String, Object>> JSONAnalypaysis(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				String code = jsonObject.getString("bizCode");
				if (code.equals("2000")) {
					JSONObject jsonObject2 = new JSONObject(result);
					JSONArray jsonArray = jsonObject2.getJSONArray("orderList");
					payList = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject3.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject3.get(key);
							map.put(key, value);
						}
						payList.add(map);

					}
				}
				if (code.equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return payList;
	}


	/**
	 * Loads the favourite member tab through RequestData and JSONAnalysis. It is the only task
	 * that also dismisses the progress dialog on a null result.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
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
				// The adapter wraps whatever list JSONAnalysis returns. When the response is
				// rejected, that is the old list, so the screen keeps its earlier rows.
				favouriteList = JSONAnalysis(result);
				favAdapter = new MyDarenItemAdapter(
						getApplicationContext(), favouriteList);
				favourite.setAdapter(favAdapter);
				favAdapter.notifyDataSetChanged();
				progressbar.dismiss();
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "请求数据失败...",
						Toast.LENGTH_LONG).show();
				progressbar.dismiss();
			}

		}
	}

}
