/*
 * Searches organizations by name on a server and lists the matches. Tapping the search icon with
 * non-empty text reveals the result area and saves the typed name under the "set_orgname" prefs
 * key for the create screen. It then starts MyTask and a separate worker thread. MyTask posts
 * memberNo and orgName through RequestData, turns the reply into maps with JSONAnalysis, and binds
 * them to ManageSeekAdapter on the UI thread. Tapping a row opens Manage_InfoActivity with that
 * row's orgId and orgName, and the create button opens Manage_SetOrgActivity, which reads the
 * saved name.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.ManageSeekAdapter;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 这个类是管理，网络模糊搜索
 * */
public class Manage_Seek_Activity extends Activity {
	/* 搜索的Url URL */
	private static final String Seek_Url = "http://server.example:9000/manage/org/search";
	TextView editText1;// 输入搜索内容
	ImageView ivDeleteText;
	TextView org_choice;// 选择机构显示
	LinearLayout manage_back;// 返回箭头
	LinearLayout manage_hunt;// 搜索图标
	LinearLayout set_org;// 创建机构按钮
	TextView set_com;//创建空机构
	LinearLayout hide;//隐藏区域
	TextView set_orgname;

	ListView Manage_listvew;
	/**
	 * Latest parsed search results. The list starts empty and only JSONAnalysis replaces it, on a
	 * "2000" reply, so a failed search keeps the earlier results.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Filled by the worker thread from its own orgList reply; no view in this class reads it.
	 */
	private List<Map<String, Object>> data;
	ManageSeekAdapter manageseek;
	LayoutInflater myInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 一开始就不弹出软键盘
		setContentView(R.layout.activity_manage_seek);
		CheckHttpUtil.checkhttp(this);// 网络检测

		/* 获取存放机构框 */
		org_choice = (TextView) findViewById(R.id.org_choice);

		/* 返回----点击事件 */
		manage_back = (LinearLayout) findViewById(R.id.manage_back);
		manage_back.setOnClickListener(new MyOnClickListener());

		/* 搜索----按钮，点击事件 */
		manage_hunt = (LinearLayout) findViewById(R.id.manage_hunt);
		manage_hunt.setOnClickListener(new MyOnClickListener());

		/* ListView 列表 Manage_listvew */
		Manage_listvew = (ListView) findViewById(R.id.Manage_listvew);
		// Row taps go to onclickcistener1, which casts each adapter item to HashMap, so the
		// adapter must hold the maps built by JSONAnalysis.
		Manage_listvew.setOnItemClickListener(onclickcistener1);

		/* 删除----字符，点击事件 */
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new MyOnClickListener());

		// 创建机构-----按钮点击事件
		set_org = (LinearLayout) findViewById(R.id.set_org);
		set_org.setOnClickListener(new MyOnClickListener());
		//创建空机构
		set_com = (TextView) findViewById(R.id.set_com);
		//创建空机构（带名字）
		set_orgname=(TextView) findViewById(R.id.set_orgname);
		//隐藏区域
		hide=(LinearLayout) findViewById(R.id.hide);
		
		/* 搜索框--edittext控件 */
		editText1 = (TextView) findViewById(R.id.editText1);
		/* 对editText1添加内容改变事件 */
		editText1.addTextChangedListener(new TextWatcher() {
			// 文本变化之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
			// 文本变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
			// 文本变化后
			@Override
			public void afterTextChanged(Editable s) {
				// 输入框为空时，隐藏清除按钮，反之显示
				if (s.length() == 0) {
					// 隐藏清除按钮
					ivDeleteText.setVisibility(View.GONE);
					// 隐藏机构选择
					org_choice.setVisibility(View.GONE);
					// 隐藏区域
					hide.setVisibility(View.GONE);
				} else {
					// Any text shows the clear icon, but the result area stays as it is until the
					// next search or until the text is emptied.
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 定义一个ListView监听器
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// 获取position
			Object obj = Manage_listvew.getAdapter().getItem(position);
			// The casts need orgId and orgName to be JSON strings in the reply, because
			// JSONObject.get returns a Number for numeric values and the String cast would throw.
			HashMap<String, Object> map = (HashMap) obj;
			String orgid = (String) map.get("orgId");
			String orgname = (String) map.get("orgName");

			// Only case 0 acts, so a map with at least one key starts the detail screen exactly
			// once, and an empty map starts nothing.
			for (int i = 0; i < map.size(); i++) {
				switch (i) {
// 打开机构详情
					case 0:
						Intent intent = new Intent(Manage_Seek_Activity.this,
								Manage_InfoActivity.class);
						//传值
						intent.putExtra("orgId",orgid);
						intent.putExtra("orgName",orgname);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * 获取当前触摸屏幕事件 关闭键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach here. The keyboard of the focused view is
		// hidden, then the event is passed on for default handling.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/* 搜索的方法（返回） */
	private String RequestData() {
		// Runs on MyTask's background thread. The body is {memberNo, orgName}, with memberNo 0
		// when it was never stored. It returns the raw reply, and MyTask treats a null reply as a
		// failed request.
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("orgName", editText1.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient.executePost(Seek_Url,jsonobj.toString());
	}

	/* 按钮点击事件 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.manage_back:
// 隐藏虚拟键盘
					InputMethodManager inputMethodManager = (InputMethodManager) Manage_Seek_Activity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the decor view's window token, then closes this
					// screen.
					inputMethodManager.hideSoftInputFromWindow(Manage_Seek_Activity.this
							.getWindow().getDecorView().getWindowToken(), 0);
					Manage_Seek_Activity.this.finish();
					break;
// 点击搜索
				case R.id.manage_hunt:
// 隐藏虚拟键盘
					InputMethodManager inputManager = (InputMethodManager) Manage_Seek_Activity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(Manage_Seek_Activity.this
							.getWindow().getDecorView().getWindowToken(), 0);

					// 功能实现
					if (editText1.getText().toString().length() != 0) {
// 显示（存放）机构
						org_choice.setVisibility(View.VISIBLE);
						//隐藏区域
						hide.setVisibility(View.VISIBLE);

						//显示空机构设置
						set_orgname.setText("创建“ "+editText1.getText().toString()+" ”");
						//创建空机构，将创建机构的名字存储到本地，待使用
						SharedPreferences.Editor SetOrgName = getSharedPreferences("set_orgname", Context.MODE_PRIVATE).edit();
						// Saves the exact search text, which Manage_SetOrgActivity shows and later
						// sends as orgName. commit writes synchronously, so the value is stored
						// before either request starts.
						SetOrgName.putString("set_orgname",editText1.getText().toString());
						SetOrgName.commit();


						/* 开始异步加载 */
						// MyTask fills the list. The thread below sends a separate request with an
						// empty JSON body and stores its orgList in prefs.
						new MyTask().execute(Seek_Url);
						new Thread() {
							public void run() {
								// Looper.prepare lets Toast run on this worker thread. The looper is
								// quit before Looper.loop after a toast, so loop returns at once and
								// the thread ends.
								Looper.prepare();
								HttpClientUtil httpclient = new HttpClientUtil();
								JSONObject jsonobj = new JSONObject();
								String res = httpclient.executePost(Seek_Url,
										jsonobj.toString());
								JSONObject jsonObject;
								try {
									if (res != null) {
										jsonObject = new JSONObject(res);
										// On "2000" the reply's orgList is copied into data and
										// saved as JSON text under the "orgList" prefs key. Any
										// other code leaves both unchanged.
										if (jsonObject.getString("bizCode").equals(
												"2000")) {
											JSONArray jsonArray = new JSONObject(res)
													.getJSONArray("orgList");
											data = new ArrayList<Map<String, Object>>();
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonObject2 = jsonArray
														.getJSONObject(i);
												Map map = new HashMap<String, Object>();
												Iterator<String> iterator = jsonObject2
														.keys();
												while (iterator.hasNext()) {
													String key = iterator.next();
													Object value = jsonObject2
															.get(key);
													map.put(key, value);
												}
												data.add(map);
											}
// 存储数据
											// 存储机构列表
											SharedPreferences.Editor Manageorg_list = getSharedPreferences("orgList", Context.MODE_PRIVATE).edit();
											// The array is stored as its JSON string, so a reader
											// must parse it back. Each successful reply overwrites
											// the previous value.
											Manageorg_list.putString("orgList",jsonArray.toString());
											Manageorg_list.commit();
										}
										/*
										 * 请求失败
										 */
										if (jsonObject.getString("bizCode").equals(
												"4001")) {
											Toast.makeText(
													getApplicationContext(),
													"飞起来了", Toast.LENGTH_LONG).show();
											Looper.myLooper().quit();
											Looper.loop();
										}
										/* 异常 */
										if (jsonObject.getString("bizCode").equals(
												"3000")) {
											Toast.makeText(
													getApplicationContext(),
													"异常", Toast.LENGTH_LONG).show();
											Looper.myLooper().quit();
											Looper.loop();
										}
									}
								} catch (Exception e) {
									// A missing bizCode or malformed JSON lands here and is only
									// logged, so this thread shows the user no message.
									e.printStackTrace();
								}
							};
						}.start();
					} else {
						// Empty input sends no request and only shows a prompt.
						Toast.makeText(Manage_Seek_Activity.this, "请输入关键字",3000)
								.show();
					}
					break;
// 点击删除字符
				case R.id.ivDeleteText:
					// Clearing the text triggers afterTextChanged, which hides the clear icon, the
					// org choice and the result area.
					editText1.setText("");
					break;
				case R.id.set_org:
					// The next screen reads the name saved by the last search tap, so text typed
					// after that tap is not used.
					Intent intent = new Intent(Manage_Seek_Activity.this,Manage_SetOrgActivity.class);
					startActivity(intent);
					break;

			}
		}
	}

	/* 服务器数据交换类 */
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// The URL passed to execute is ignored; RequestData always posts to Seek_Url.
			return RequestData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply shows a failure toast and keeps the current adapter. A non-null reply
			// always rebuilds the adapter, even when JSONAnalysis returned the old list unchanged.
			if (result != null) {
				list = JSONAnalysis(result);

				manageseek = new ManageSeekAdapter(Manage_Seek_Activity.this, list);
				Manage_listvew.setAdapter(manageseek);
				manageseek.notifyDataSetChanged();

			} else if (result == null) {
				Toast.makeText(Manage_Seek_Activity.this, "请求数据失败...",Toast.LENGTH_LONG).show();

			}
		}

	}

	/* 分析器 */
	public List<Map<String, Object>> JSONAnalysis(String result) {
		// Only bizCode "2000" replaces the list, with one HashMap per orgList entry. Any other
		// code or a parse error returns the previous list, which is empty before the first "2000"
		// reply.
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {
					JSONArray jsonArray = new JSONObject(result).getJSONArray("orgList");
					list = new ArrayList<Map<String, Object>>();
					//遍历
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Map map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();

						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject2.get(key);
							map.put(key, value);
						}
						list.add(map);
					}
				}
				// This toast runs on the UI thread because JSONAnalysis is called from
				// onPostExecute.
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(Manage_Seek_Activity.this,"好像出了点问题哦",Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
