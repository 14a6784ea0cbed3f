/*
 * Shows the app list for the job picked in Manage_Fragment. MyitemTaskGL posts the saved memberNo,
 * jobId and companyId to the app-list endpoint on a worker thread. It then parses the "appList"
 * array into maps, binds them to function_gl through FunGlAdapter and caches the raw array in the
 * "appList" preferences. A progress dialog shown in onCreate stays up until the task finishes, and
 * the back button closes the screen.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.FunGlAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manage_FunctionGL_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Null until the first bizCode "2000" response is parsed.
	 */
	private List<Map<String, Object>> list;
	LinearLayout FunctionGL_back;
	private ListView function_gl;
	private ListView function_gl_off;
	private FunGlAdapter adapter;
	private AlertProgress progressbar;
	TextView name1;
	TextView job1;
	private boolean hidden;

	private static final String appUrl = "http://app.example:9000/manage/app/list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_function_gl);
		CheckHttpUtil.checkhttp(this);


		FunctionGL_back = (LinearLayout) findViewById(R.id.FunctionGL_back);
		FunctionGL_back.setOnClickListener(this);

		function_gl = (ListView) findViewById(R.id.function_gl);
		function_gl_off = (ListView) findViewById(R.id.function_gl_off);


		// 实例化AlertProgress
		progressbar = new AlertProgress(Manage_FunctionGL_Activity.this, R.style.dialog);
		// Same dialog setup as in Manage_Fragment: placed at the window origin, cancellable by
		// touching outside it, and dismissed in onPostExecute.
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		params.x = 0;
		params.y = 0;
		win.setAttributes(params);
		progressbar.setCanceledOnTouchOutside(true);
		progressbar.show();
		
		// The request runs only once, on creation; unlike Manage_Function_Activity, it is not
		// repeated in onResume.
		new MyitemTaskGL().execute(appUrl);
	
	}

	public class MyitemTaskGL extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			return RequestitemData();

		}

		/**
		 * getString with a null default followed by toString throws NullPointerException when
		 * jobId or companyId was never saved. The catch then skips the remaining puts, so the body
		 * may hold only memberNo, or memberNo and jobId, yet it is still posted.
		 */
		private String RequestitemData() {
			HttpClientUtil httpclient = new HttpClientUtil();

			JSONObject jsonobj = new JSONObject();

			try {

				SharedPreferences memberNo = getSharedPreferences("memberNo",
						Context.MODE_PRIVATE);
				jsonobj.put("memberNo", memberNo.getInt("memberNo", 0));
				System.out.println(memberNo.getInt("memberNo", 0));

				String jobId = getSharedPreferences("jobId",
						Context.MODE_PRIVATE).getString("jobId", null)
						.toString();
				jsonobj.put("jobId", jobId);

				String companyId = getSharedPreferences("companyId",
						Context.MODE_PRIVATE).getString("companyId", null)
						.toString();
				jsonobj.put("companyId", companyId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return httpclient.executePost(appUrl, jsonobj.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both branches; on a null response the list keeps whatever
			// adapter it had.
			if (result != null) {
				list = JSONAnalysisitem(result);

				adapter = new FunGlAdapter(Manage_FunctionGL_Activity.this,
						list);
				function_gl.setAdapter(adapter);
				progressbar.dismiss();

			}else if(result == null){
				Toast.makeText(Manage_FunctionGL_Activity.this,
						"请求数据失败...", Toast.LENGTH_LONG).show();
				progressbar.dismiss();
			}

		}

		/**
		 * On bizCode "2000", each appList object becomes a HashMap holding all of its keys, and
		 * the raw array is saved with commit. For any other code the list field is returned as it
		 * stands, which is null before a successful parse.
		 */
		private List<Map<String, Object>> JSONAnalysisitem(String result1) {
			try {
				JSONObject gridobj = new JSONObject(result1);
				if (gridobj.getString("bizCode").equals("2000")) {
					JSONArray jsonArray = new JSONObject(result1)
							.getJSONArray("appList");// 将json对象中的json数组取出
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);// 获取数组中的json对象
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject2.get(key);// 给key赋值
							map.put(key, value);
						}
						list.add(map);
					}

					SharedPreferences.Editor ListMap1 = getSharedPreferences(
							"appList", Context.MODE_PRIVATE).edit();
					ListMap1.putString("appList", jsonArray.toString());
					ListMap1.commit();

				}
				if (gridobj.getString("bizCode").equals("3000")) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FunctionGL_back:
			finish();
			break;

		default:
			break;
		}
	}
}
