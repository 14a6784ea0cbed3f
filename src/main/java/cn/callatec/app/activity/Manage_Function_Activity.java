/*
 * Shows the selected job's apps as a grid. The header is filled from the "name", "job" and
 * "company" preferences. MyitemTask posts the saved memberNo, jobId and companyId to the app-list
 * endpoint, parses the "appList" array into maps for FunItemAdapter and caches the raw array in
 * the "appList" preferences. The request runs in onCreate and again in every onResume, so the
 * first start sends it twice. The control button opens Manage_FunctionGL_Activity for the same
 * job.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manage_Function_Activity extends Activity implements View.OnClickListener {
	private List<Map<String, Object>> list;
	private FunItemAdapter adapter;
	private GridView darenGrid;
	LinearLayout ManageF_back;
	TextView name1;
	LinearLayout control;
	TextView company_name;
	TextView job1;
	private boolean hidden;
	private PullToRefreshGridView mPullRefreshGridView;
	
    private static final String appUrl = "http://app.example:9000/manage/app/list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_function);
		CheckHttpUtil.checkhttp(this);
		//获取通过用户点击时的姓名
		String orgname = getSharedPreferences("name", Context.MODE_PRIVATE).getString("realName", "");
		name1 = (TextView)findViewById(R.id.name1);
		name1.setText(orgname);
		//获取通过用户点击时的工作岗位
		String orgjob = getSharedPreferences("job", Context.MODE_PRIVATE).getString("job", "");
		job1 = (TextView)findViewById(R.id.job1);
		job1.setText("("+orgjob+")");
		//获取通过用户点击时的工作组织
		String orgcompany = getSharedPreferences("company", Context.MODE_PRIVATE).getString("company", "");
		company_name = (TextView)findViewById(R.id.company_name);
		company_name.setText(orgcompany);
		
		ManageF_back = (LinearLayout)findViewById(R.id.ManageF_back);
		ManageF_back.setOnClickListener(this);
		
		
		control = (LinearLayout)findViewById(R.id.control);
		control.setOnClickListener(this);

		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.item_gridview);   
		darenGrid = mPullRefreshGridView.getRefreshableView();  
		
		
		// onResume runs right after this, so on first start two tasks run, and the later
		// onPostExecute sets the final adapter.
		new MyitemTask().execute(appUrl);
	}

	/**
	 * On the first resume, adapter is still null because no task has finished. runOnUiThread runs
	 * the action at once when called on the UI thread, so the resulting exception is caught and
	 * printed here.
	 */
	public void refresh() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// hidden is never assigned, so it stays false and refresh runs on every resume.
		new MyitemTask().execute(appUrl);
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Unlike the FunctionGL screen, the defaults here are "", so all three keys are always sent.
	 * With nothing saved, the body is {"memberNo":0,"jobId":"","companyId":""}.
	 */
	private String RequestitemData() {

		HttpClientUtil httpclient = new HttpClientUtil();

		JSONObject jsonobj = new JSONObject();

		try {

			 SharedPreferences memberNo = getSharedPreferences("memberNo", Context.MODE_PRIVATE);
			 jsonobj.put("memberNo",memberNo.getInt("memberNo", 0)) ;
			 System.out.println(memberNo.getInt("memberNo", 0));
			 
			 String jobId = getSharedPreferences("jobId", Context.MODE_PRIVATE).getString("jobId", "").toString();
			 jsonobj.put("jobId", jobId) ;
			 
			 String companyId = getSharedPreferences("companyId", Context.MODE_PRIVATE).getString("companyId", "").toString();
			 jsonobj.put("companyId", companyId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String Gridres = httpclient.executePost(appUrl, jsonobj.toString());
		// String.valueOf logs "null" when the post returned nothing.
		Log.i("Gridres", String.valueOf(Gridres));
		return Gridres;
	}

	/**
	 * On bizCode "2000", the list field is replaced by one map per appList object, and the raw
	 * array is saved with commit. For any other code, or on JSONException, the field is returned
	 * unchanged, which is null before the first success.
	 */
	public List<Map<String, Object>> JSONAnalysisitem(String Gridres) {
		try {
			JSONObject gridobj = new JSONObject(Gridres);
			if (gridobj.getString("bizCode").equals("2000")) {
				JSONArray jsonArray = new JSONObject(Gridres)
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

					
					SharedPreferences.Editor ListMap1 = getSharedPreferences("appList",Context.MODE_PRIVATE).edit();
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ManageF_back:
				finish();
			break;
		// Manage_FunctionGL_Activity reads the same memberNo, jobId and companyId preferences.
		case R.id.control:
			Intent i1 = new Intent(Manage_Function_Activity.this,Manage_FunctionGL_Activity.class);        	
        	startActivity(i1);
			break;
			
		default:
			break;
		}
	}
	
	
	public class MyitemTask extends AsyncTask<String, Void, String> {
	    
	    @Override
	    protected void onPreExecute() {   
			// Closes any pull-to-refresh indicator as soon as a request starts.
			mPullRefreshGridView.onRefreshComplete();
	        super.onPreExecute();   
	    }  
	    @Override  
	    protected String doInBackground(String... params) {

	        return RequestitemData();  
	    }   
	    @Override  
	    protected void onPostExecute(String result) {   
	        super.onPostExecute(result);  
	        
	        // A new adapter is built for each successful response. A null response only shows a
	        // Toast and keeps the grid's previous adapter.
	        if(result != null){
		        list = JSONAnalysisitem(result); 
	        	adapter = new FunItemAdapter(Manage_Function_Activity.this, list);
				darenGrid.setAdapter(adapter);
	        }else if(result == null){
	        	Toast.makeText(Manage_Function_Activity.this, "请求数据失败...", Toast.LENGTH_LONG).show();
	        }
	    }  
	    
	}
	
}
