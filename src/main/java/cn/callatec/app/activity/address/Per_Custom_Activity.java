/*
 * Shows the member's delivery addresses. onCreate shows a progress dialog, wires the back and add
 * buttons, then starts two requests for the same list. MyTask posts the member number through
 * RequestData, parses the reply with JSONAnalysis into list, binds it to the ListView through a
 * new MyPurAdapter, and dismisses the dialog. A separate thread repeats the request and stores the
 * raw customAddrs array in the "customAddrs" preferences. Tapping a row saves its id and opens
 * Per_CusXGActivity with that row's fields, closing this screen.
 */
package cn.callatec.app.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class Per_Custom_Activity extends Activity {
	/**
	 * Endpoint that both MyTask and the worker thread post to through RequestData.
	 */
	private static final String url = "http://shop.example:9000/user/get";
	/**
	 * Set only when a reply has bizCode "2000", so any other reply makes JSONAnalysis return the
	 * previous list, which is null before the first such reply.
	 */
	private List<Map<String, Object>> list;
	private MyPurAdapter adapter;
	private LinearLayout shdz_back;
	/**
	 * Replaced in onCreate by Per_CusDB.queryAddress(); a null result there makes the dizhi layout
	 * visible.
	 */
	private List<Per_Cusitem> address = new ArrayList<Per_Cusitem>();
	private LinearLayout add_button;
	private RelativeLayout dizhi;
	private Per_CusDB addressDB;
	private ListView listView;
	// 声明集合，存放数据
	private List<Map<String, Object>> data;
	// 定义进度条，用来等待页面
	private AlertProgress progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载给页面进行初始化
		progressbar = new AlertProgress(this, R.style.dialog);
		// The dialog window gets fresh layout params with x and y at 0, replacing its previous
		// attributes.
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);
		// Shown before the content view is set, and dismissed only in onPostExecute, on either
		// outcome, or by a touch outside the dialog.
		progressbar.show();
		setContentView(R.layout.activity_custom);
		CheckHttpUtil.checkhttp(Per_Custom_Activity.this);
		// 获取控件对象
		listView = (ListView) findViewById(R.id.myset_address_listView1);
		listView.setOnItemClickListener(onclickcistener1);
		dizhi = (RelativeLayout) findViewById(R.id.dizhi);
		// If the local query returns null, dizhi is shown; otherwise its visibility stays as the
		// layout defines it.
		addressDB = Per_CusDB.getInstance(getBaseContext());
		address = addressDB.queryAddress();
		if (address == null) {
			dizhi.setVisibility(View.VISIBLE);
		}

		// adapter is still unset at this point; the adapter with data is attached in
		// MyTask.onPostExecute.
		listView.setAdapter(adapter);
		shdz_back = (LinearLayout) findViewById(R.id.shdz_back);
		shdz_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加地址按钮
		add_button = (LinearLayout) findViewById(R.id.myset_address_linear);
		add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Per_Custom_Activity.this,
						Per_Cusadd_Activity.class);
				startActivity(intent);
				// This list is finished, so it is not left on the back stack under the add screen.
				finish();
			}
		});
		// The task and the thread below send the same request; only the task updates the list.
		new MyTask().execute(url);
		new Thread() {

			public void run() {
				// Preparing a Looper lets Toast.makeText be called from this worker thread.
				Looper.prepare();
				HttpClientUtil httpclient = new HttpClientUtil();
				JSONObject jsonobj = new JSONObject();
				String result = RequestData();
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("bizCode").equals("2000")) {
							JSONObject jsonObject1 = new JSONObject(result);
							JSONArray jsonArray;
							jsonArray = jsonObject1.getJSONArray("customAddrs");
							data = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								@SuppressWarnings("unchecked")
								Iterator<String> iterator = jsonObject2.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									Object value = jsonObject2.get(key);
									map.put(key, value);
								}
								data.add(map);
							}
							JSONObject jsobj = new JSONObject();
							jsobj.put("customAddrs", data.toString());
							SharedPreferences.Editor customAddrslist = getSharedPreferences(
									"customAddrs", MODE_PRIVATE).edit();
							// The raw array text, not data, is persisted, replacing any earlier
							// copy under the same key.
							customAddrslist.putString("customAddrs",
									jsonArray.toString());
							customAddrslist.commit();
						}
						// 此线程已在开头准备了Looper
						if (jsonObject.getString("bizCode").equals("4001")) {
							Toast.makeText(getApplicationContext(), "飞起来了",
									Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();
						}
						if (jsonObject.getString("bizCode").equals("3000")) {
							Toast.makeText(getApplicationContext(), "异常",
									Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public String RequestData() {
		HttpClientUtil httpclient = new HttpClientUtil();
		// 链接Service获取默认地址信息
		JSONObject jsonobj = new JSONObject();
		try {
			// memberNo falls back to 0 when never saved, giving a request body of {"memberNo":0}.
			int number = getSharedPreferences("memberNo", MODE_PRIVATE).getInt("memberNo",
					0);
			jsonobj.put("memberNo", number);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Blocking POST, so it is called only from doInBackground and the worker thread; both
		// callers treat a null result as failure.
		return httpclient.executePost(url, jsonobj.toString());
	}

	/**
	 * Turns each object in customAddrs into a map of its keys to raw JSON values, so
	 * {"customAddrs":[{"customAddrId":"7"}]} gives one map holding customAddrId "7". It runs on
	 * the main thread from onPostExecute, so its Toast needs no extra Looper.
	 */
	public List<Map<String, Object>> JSONAnalysis(String result) {
		try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {
					JSONObject jsonObject1 = new JSONObject(result);
					JSONArray jsonArray;
					jsonArray = jsonObject1.getJSONArray("customAddrs");
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						@SuppressWarnings("unchecked")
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
					Toast.makeText(this, "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Runs RequestData off the main thread and hands the reply to onPostExecute on the main
	 * thread.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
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
				list = JSONAnalysis(result);
				// A new adapter for each reply; list may be null here when bizCode was not "2000".
				adapter = new MyPurAdapter(Per_Custom_Activity.this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressbar.dismiss();
			} else if (result == null) {
				Toast.makeText(Per_Custom_Activity.this, "请求数据失败...", Toast.LENGTH_LONG).show();
				progressbar.dismiss();
			}
		}

	}

	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The cast expects the adapter item to be one of the HashMaps built by JSONAnalysis.
			HashMap<String, Object> map = (HashMap<String, Object>) listView.getAdapter().getItem(position);
			// Each field is cast to String, so the reply must carry these values as JSON strings.
			String name = (String) map.get("customAddrUser");
			String phone = (String) map.get("customAddrPhone");
			String pname = (String) map.get("customAddrSheng");
			String cname = (String) map.get("customAddrShi");
			String dname = (String) map.get("customAddrQu");
			String street = (String) map.get("customAddrDes");
			String yb = (String) map.get("customAddrZipcode");
			String cusid = (String) map.get("customAddrId");
			// 保存地址id
			SharedPreferences.Editor addrId = getSharedPreferences(
					"customAddrId", MODE_PRIVATE).edit();
			// commit writes synchronously, so the id is stored before this screen finishes.
			addrId.putString("customAddrId", cusid);
			addrId.commit();
			// The address type is cast to Integer, so the reply must carry it as a JSON number.
			Integer Type = (Integer) map.get("customAddrType");
			// Only i == 0 matches the case, so a non-empty map starts Per_CusXGActivity exactly
			// once, and finish closes this list.
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0:
					Intent intent = new Intent(Per_Custom_Activity.this,
							Per_CusXGActivity.class);
					intent.putExtra("customAddrUser", name);
					intent.putExtra("customAddrPhone", phone);
					intent.putExtra("customAddrSheng", pname);
					intent.putExtra("customAddrShi", cname);
					intent.putExtra("customAddrQu", dname);
					intent.putExtra("customAddrDes", street);
					intent.putExtra("customAddrZipcode", yb);
					intent.putExtra("customAddrId", cusid);
					intent.putExtra("customAddrType", Type);
					startActivity(intent);
					finish();

				}
			}
		}

	};
}
