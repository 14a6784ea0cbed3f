/*
 * Searches one of three catalogues (shops, "comm" items, "know" items), picked by the "searchType"
 * extra of the launching intent, and lets the user open a result in SinfoSendActivity. Tapping the
 * search box opens a full-width input dialog at the top of the screen. That dialog's search button
 * copies its text back and clicks the search button, which shows a progress dialog and starts the
 * AsyncTask for the chosen type. Each task posts a JSON body holding the stored memberNo, parses a
 * bizCode 2000 reply into a list of maps and binds it to that type's list view. A row click passes
 * title, image and, for two types, price on as extras and closes this screen.
 */
package cn.callatec.app.activity.sinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.adapter.SinfoKnowAdapter;
import cn.callatec.app.adapter.SinfoSearchCommAdapter;
import cn.callatec.app.adapter.SinfoSearchShopAdapter;
import cn.callatec.app.dialog.SearchInputDialog;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinfoSearchLib extends Activity {
	private LinearLayout back;
	private TextView search;
	private TextView title;
	private EditText searchBody;
	private MyListView searchList;
	private MyListView commList;
	private MyListView libList;
	/**
	 * The three lists keep the last parsed result for as long as the activity lives. They are
	 * replaced only on a bizCode 2000 reply, so a failed later search returns and rebinds the
	 * previous list, or null before any success.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> commlist;
	private List<Map<String, Object>> liblist;
	private SinfoSearchShopAdapter shopAdapter;
	private SinfoSearchCommAdapter commAdapter;
	private SinfoKnowAdapter knowAdapter;
	/**
	 * Shown on every search click and dismissed only in a task's onPostExecute, and only when the
	 * result is not an empty string.
	 */
	private AlertProgress progressbar;
	private SearchInputDialog inputDialog;

	/**
	 * Each URL is passed to execute(), but doInBackground ignores its params; the request methods
	 * read these constants directly.
	 */
	private static final String quoteShopUrl = "http://api.sinfo.example:9000/sinfor/shop/sinflist/get";
	private static final String sinfoCommUrl = "http://api.sinfo.example:9000/sinfor/comm/list/get";
	private static final String sinfoKnowUrl = "http://api.sinfo.example:9000/sinfor/know/list/get";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinfo_search_lib);

		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.search_info_back);
		back.setOnClickListener(new MyOnClickListener());
		search = (TextView) findViewById(R.id.sinfo_todoSearch);
		search.setOnClickListener(new MyOnClickListener());
		searchBody = (EditText) findViewById(R.id.sinfo_searchText);
		// Clicking the edit text opens the dialog; a new SearchInputDialog is built on each click.
		searchBody.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputDialog = new SearchInputDialog(SinfoSearchLib.this);
				inputDialog.setOnSearchListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copying the text first matters because the shop request reads
						// searchBody; performClick then runs the same path as a tap on the search
						// button.
						searchBody.setText(((EditText) inputDialog.findViewById(R.id.search_input_text)).getText());
						search.performClick();
					}
				});
				Window dialogWindow = inputDialog.getWindow();
				dialogWindow.setGravity(Gravity.TOP);
				WindowManager m = getWindowManager();
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
				android.view.WindowManager.LayoutParams p = dialogWindow
						.getAttributes(); // 获取对话框当前的参数值
				// Full display width combined with TOP gravity makes the dialog span the top edge
				// of the screen.
				p.width = d.getWidth(); // 宽度设置为全屏
				dialogWindow.setAttributes(p);
				inputDialog.show();
			}
		});
		title = (TextView) findViewById(R.id.search_title);
		progressbar = new AlertProgress(this, R.style.dialog);
		Window win = progressbar.getWindow();

		// A fresh LayoutParams with x and y at 0 replaces the progress window's attributes
		// wholesale.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();

		params.x = 0;
		params.y = 0;

		win.setAttributes(params);
		// Lets the user dismiss the progress dialog by touching outside it while a request is
		// still running.
		progressbar.setCanceledOnTouchOutside(true);
		commList = (MyListView) findViewById(R.id.sinfoCommSearch_List);
		libList = (MyListView) findViewById(R.id.sinfoLibSearch_List);
		searchList = (MyListView) findViewById(R.id.sinfoSearch_List);
		// Each list has its own listener because the row maps use different keys per catalogue.
		searchList.setOnItemClickListener(listOnlistener);
		commList.setOnItemClickListener(commClickListener);
		libList.setOnItemClickListener(knowlistOnlistener);
	}

	private void startAsyTask() {
		// Read again on every search. A null or unrecognised value starts no task, so the progress
		// dialog shown by the click stays until it is cancelled.
		String searchType = getIntent().getStringExtra("searchType");
		if (searchType != null) {
			if (searchType.equals("shop")) {
				// Hidden lists are never made visible again, so only one list view is in use for
				// the life of this screen.
				commList.setVisibility(View.GONE);
				libList.setVisibility(View.GONE);
				new SinfoShopTask().execute(quoteShopUrl);
			} else if (searchType.equals("comm")) {
				searchList.setVisibility(View.GONE);
				libList.setVisibility(View.GONE);
				new SinfoCommTask().execute(sinfoCommUrl);
			} else if (searchType.equals("know")) {
				searchList.setVisibility(View.GONE);
				commList.setVisibility(View.GONE);
				new SinfoKnowTask().execute(sinfoKnowUrl);
			}
		}
	}

	/**
	 * Called from SinfoShopTask.doInBackground. It sends memberNo (an int from preferences, 0 when
	 * unset) and the search text as shopName, and returns the raw response string.
	 */
	public String RequestpayData() {//商家
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo",
					MODE_PRIVATE).getInt("memberNo", 0));
			// shopName is always added, as an empty string when the box is empty.
			if (searchBody.getText().toString() != null) {
				jsonobj.put("shopName", searchBody.getText().toString());
			}
		} catch (Exception e) {
		}
		String res = httpclient.executePost(quoteShopUrl, jsonobj.toString());
		Log.i("SinfoMainList", res);
		return res;
	}

	/**
	 * Runs in onPostExecute, on the UI thread, so it can show a Toast. Example:
	 * {"bizCode":"2000","shopList":[{"shopname":"A"}]} gives a one-map list. With "3000" a Toast
	 * appears and the old list is returned. Parse errors, missing keys and other codes are
	 * swallowed and also return the old list.
	 */
	public List<Map<String, Object>> JSONAnalypaysis(String result) {

		if (!(result == null)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {

					// The response string is parsed a second time here to fetch the array.
					JSONArray jsonArray = new JSONObject(result)
							.getJSONArray("shopList");
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							// Values keep their JSON types (String, Integer, nested objects,
							// JSONObject.NULL); the click listeners cast some of them to String.
							map.put(key, jsonObject2.get(key));
						}
						list.add(map);
					}
				}
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * Unlike the shop request, this body holds memberNo and a fixed shopId but no search text, so
	 * every query sends the same request.
	 */
	public String RequestCommData() {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		String shopId = "2e523b6ec97443f7b5fe708b5951e1f0";
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo",
					MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("shopId", shopId);
		} catch (Exception e) {
			// Any JSON error becomes a NullPointerException thrown from doInBackground.
			throw new NullPointerException();
		}
		String res = httpclient.executePost(sinfoCommUrl, jsonobj.toString());
		Log.i("SinfoMainList", res);
		return res;
	}

	/**
	 * Same steps as JSONAnalypaysis, but it reads "commList" and stores into commlist.
	 */
	public List<Map<String, Object>> JSONAnalyCommsis(String result) {
		if (!(result == null)) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {

					JSONArray jsonArray = new JSONObject(result)
							.getJSONArray("commList");
					commlist = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							map.put(key, jsonObject2.get(key));
						}
						commlist.add(map);
					}
				}
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
		return commlist;
	}

	/**
	 * Same shape as RequestCommData with a different fixed shopId. The response is not logged.
	 */
	public String RequestKnowData() {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		String shopId = "53t2kElJCvPUjQR7R1Zr9XXop6FGNmCF";
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo",
					MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("shopId", shopId);
		} catch (Exception e) {

			throw new NullPointerException();
		}
		String res = httpclient.executePost(sinfoKnowUrl, jsonobj.toString());

		return res;
	}

	/**
	 * Same steps as the other parsers, reading "knowList" into liblist. Unlike them, it logs
	 * caught exceptions under the tag "know".
	 */
	public List<Map<String, Object>> JSONAnalyKnowsis(String result) {
		if (!(result == null)) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {

					JSONArray jsonArray = new JSONObject(result)
							.getJSONArray("knowList");
					liblist = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							map.put(key, jsonObject2.get(key));
						}
						liblist.add(map);
					}
				}
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Log.e("know", "" + e);
			}
		}
		return liblist;
	}

	/**
	 * getItem must return a HashMap, which holds because the adapters are built from lists of
	 * HashMaps. The loop runs case 0 once for any non-empty map, so one SinfoSendActivity starts
	 * per click; an empty map starts nothing.
	 */
	private AdapterView.OnItemClickListener commClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> map = (HashMap<String, Object>) commList.getAdapter().getItem(position);
			String title = (String) map.get("inforQuoteTitle");
			String icon = (String) map.get("inforQuoteImg");
			String price = (String) map.get("price");
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0: {
					Intent intent = new Intent(SinfoSearchLib.this,
							SinfoSendActivity.class);
					intent.putExtra("inforQuoteTitle", title);
					intent.putExtra("inforQuoteImg", icon);
					intent.putExtra("price", price);
					startActivity(intent);
					// finish() removes this search screen, so going back from SinfoSendActivity
					// skips it.
					finish();
					break;
				}
				default:
					break;
				}
			}
		}
	};

	/**
	 * Shop rows use the keys shopname and shopIco, but they are sent under the same extra names as
	 * the other lists, so SinfoSendActivity reads one set of names.
	 */
	private AdapterView.OnItemClickListener listOnlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> map = (HashMap<String, Object>) searchList.getAdapter().getItem(position);
			String title = (String) map.get("shopname");
			String icon = (String) map.get("shopIco");
			String price = (String) map.get("price");
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0: {
					Intent intent = new Intent(SinfoSearchLib.this,
							SinfoSendActivity.class);
					intent.putExtra("inforQuoteTitle", title);
					intent.putExtra("inforQuoteImg", icon);
					intent.putExtra("price", price);
					startActivity(intent);
					finish();
					break;
				}
				default:
					break;
				}
			}

		}
	};
	/**
	 * Know rows carry no price, so only the title and image extras are sent.
	 */
	private AdapterView.OnItemClickListener knowlistOnlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> map = (HashMap<String, Object>) libList.getAdapter().getItem(position);
			String title = (String) map.get("inforQuoteTitle");
			String icon = (String) map.get("inforQuoteImg");
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0: {
					Intent intent = new Intent(SinfoSearchLib.this,
							SinfoSendActivity.class);
					intent.putExtra("inforQuoteTitle", title);
					intent.putExtra("inforQuoteImg", icon);
					startActivity(intent);
					finish();
					break;
				}
				default:
					break;
				}
			}
		}
	};

	/**
	 * The three tasks differ only in the request, parser, list, adapter and view they use.
	 */
	class SinfoShopTask extends AsyncTask<String, Void, String> {

		@Override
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
			// A null result also enters this branch, because "".equals(null) is false; the
			// parser's null check then returns the previous list. An empty string skips
			// everything, and the progress dialog stays showing.
			if (!"".equals(result)) {
				list = JSONAnalypaysis(result);
				if (list != null) {

					shopAdapter = new SinfoSearchShopAdapter(SinfoSearchLib.this,
							list);
					searchList.setAdapter(shopAdapter);
					// Called right after setAdapter on a newly built adapter for each result.
					shopAdapter.notifyDataSetChanged();
				}
				progressbar.dismiss();
			} else {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "请求数据失败...",
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	class SinfoCommTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestCommData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"".equals(result)) {
				commlist = JSONAnalyCommsis(result);
				if (commlist != null) {

					commAdapter = new SinfoSearchCommAdapter(SinfoSearchLib.this,
							commlist);
					commList.setAdapter(commAdapter);
					commAdapter.notifyDataSetChanged();
				}
				progressbar.dismiss();
			} else {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "请求数据失败...",
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	class SinfoKnowTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestKnowData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"".equals(result)) {

				liblist = JSONAnalyKnowsis(result);
				if (liblist != null) {

					// The know adapter gets the application context, while the other two get the
					// activity.
					knowAdapter = new SinfoKnowAdapter(
							getApplicationContext(), liblist);
					libList.setAdapter(knowAdapter);
					knowAdapter.notifyDataSetChanged();
				}
				progressbar.dismiss();

			} else {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "请求数据失败...",
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * Shared by the back and search buttons; a separate instance is created for each.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_info_back:
				finish();
				break;
			case R.id.sinfo_todoSearch:
				// The progress dialog is shown before the search type is checked.
				progressbar.show();
				startAsyTask();
				break;
			default:
				break;
			}
		}
	}
}
