/*
 * Shows the member's job list and lets the user pick one. MyTask posts the member number from the
 * "memberNo" preferences to the list endpoint, turns the "memberList" array into maps and binds
 * them to the list view through ManageFrag_Adapter; a pull-to-refresh runs the same task again. A
 * separate thread posts an empty body to the same URL and caches the raw array in the "memberList"
 * preferences. Tapping a row saves that row's company, job, companyId and jobId into preference
 * files that Manage_Function_Activity and Manage_FunctionGL_Activity read later, then opens the
 * job screen or the wait screen.
 */
package cn.callatec.app.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.ManageFrag_Adapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.HttpClientUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Manage_Fragment extends Fragment {
	/**
	 * Rows currently shown. JSONAnalysis replaces this list only on bizCode "2000" and otherwise
	 * returns it unchanged, so a failed response keeps the previous rows, or an empty list on
	 * first load.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data1;
	/**
	 * Filled only by the background thread started in onCreateView.
	 */
	private List<Map<String, Object>> data;
	private ManageFrag_Adapter adapter;
	private Context context;
	private  ListView managelist; 
	/**
	 * Both the AsyncTask path and the raw thread post to this same endpoint.
	 */
	private static final String url = "http://app.example:9000/manage/memberJob/list"; 
	View view;
	LinearLayout manage_add;
	
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;
	ImageView mlogo;
	TextView mlogo_name;
	TextView muser_job;
	TextView muser_name; 
	TextView muser_org;
	ImageView muser_Type;
	private ProgressDialog dialog;
	private AlertProgress progressbar;
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    PushAgent.getInstance(getActivity()).onAppStart();
	view = inflater.inflate(R.layout.activity_manage, container, false);
	managelist=(ListView)view.findViewById(R.id.manage_listvew);
	// Row taps go to onclickcistener1, which reads the tapped item as a HashMap of the row's JSON
	// fields.
	managelist.setOnItemClickListener(onclickcistener1);
	
	manage_add = (LinearLayout)view.findViewById(R.id.manage_add);
	manage_add.setOnClickListener(new MyOnClickListener());
		
		muser_Type = (ImageView)view.findViewById(R.id.user_Type);//用户头像
		mlogo = (ImageView)view.findViewById(R.id.logo);// 组织logo
		mlogo_name = (TextView)view.findViewById(R.id.loge_name);// 组织名
		muser_job = (TextView)view.findViewById(R.id.user_job);
		muser_org = (TextView)view.findViewById(R.id.user_org);
		
		// 下拉刷新后刷新界面
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		// Each pull runs a fresh MyTask; its onPreExecute calls onRefreshComplete at once, so the
		// pull indicator closes before the request finishes.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new MyTask().execute(url);
			}
		});		
		mScrollView = mPullRefreshScrollView.getRefreshableView();


		// The dialog is placed at x=0, y=0 with otherwise default window parameters, and can be
		// cancelled by touching outside it. MyTask.onPostExecute dismisses it on both success and
		// failure.
		progressbar  = new AlertProgress(getActivity(),R.style.dialog);
		Window win = progressbar.getWindow();
        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        WindowManager m = getActivity().getWindowManager(); 
        m.getDefaultDisplay();
        params.x=0;
        params.y=0;
        win.setAttributes(params);
        progressbar.setCanceledOnTouchOutside(true);
		progressbar.show();
	    
	    // First load of the list; it runs in parallel with the thread below.
	    new MyTask().execute(url);
	    
		// Posts "{}" with no memberNo to the same URL. Looper.prepare gives this thread a looper
		// so Toast can be created on it.
		new Thread() {
			public void run() {
				Looper.prepare();
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					String res = httpclient.executePost(url, jsonobj
							.toString());
					try {
						if (res != null) {
							JSONObject jsonObject = new JSONObject(res);

							// On bizCode "2000", each memberList object is copied key by key into
							// a map in data, and the raw array string is saved with commit, which
							// writes synchronously.
							if (jsonObject.getString("bizCode").equals("2000")) {
							
								JSONArray jsonArray = new JSONObject(res)
										.getJSONArray("memberList");// 将json对象中的json数组取出
								data = new ArrayList<Map<String, Object>>();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);// 获取数组中的json对象
									Map<String, Object> map = new HashMap<String, Object>();
									Iterator<String> iterator = jsonObject2
											.keys();
									while (iterator.hasNext()) {
										String key = iterator.next();
										Object value = jsonObject2.get(key);// 给key赋值
										map.put(key, value);
									}
									data.add(map);
								}

								SharedPreferences.Editor Managejob_list = getActivity()
										.getSharedPreferences("memberList",
												Context.MODE_PRIVATE).edit();
								Managejob_list.putString("memberList",
										jsonArray.toString());
								Managejob_list.commit();
							}
							if (jsonObject.getString("bizCode").equals("4001")) {
								Toast.makeText(getActivity().getApplicationContext(),
										"飞起来了", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();

							}
							if (jsonObject.getString("bizCode").equals("3000")) {
								Toast.makeText(getActivity().getApplicationContext(), 
										"异常", Toast.LENGTH_LONG).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		return view;
	 } 
	
	/**
	 * Runs on the MyTask worker thread. It sends {"memberNo": n}, where n is the saved int, or 0
	 * if none was saved. It returns whatever executePost returns, and MyTask treats null as a
	 * failed request.
	 */
	public String RequestData() {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			SharedPreferences memberNo = getActivity().getSharedPreferences(
					"memberNo", Context.MODE_PRIVATE);
			jsonobj.put("memberNo", memberNo.getInt("memberNo", 0));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return httpclient.executePost(url, jsonobj
				.toString());
	}

	/**
	 * Called from onPostExecute, so on the UI thread, which lets the "3000" branch show a Toast.
	 * Each value keeps the type org.json gives it. For example
	 * {"bizCode":"2000","memberList":[{"company":"A","status":1}]} gives one map {company=A,
	 * status=1} with status as an Integer.
	 */
	public List<Map<String, Object>> JSONAnalysis(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {
					JSONArray jsonArray = new JSONObject(result)
							.getJSONArray("memberList");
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
				}
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(getActivity(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// A parse error or a missing bizCode is printed, and the previous list is
				// returned.
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Each of the four fields is cast to String and saved into its own preference file, named
	 * after the key. An absent key stores null, and a numeric JSON value fails the cast with
	 * ClassCastException.
	 */
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {  
        
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            Object obj = managelist.getAdapter().getItem(position);  
            @SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String,Object>)obj;  
            
            String company = (String)map.get("company");
            SharedPreferences.Editor orgcompany = getActivity().getSharedPreferences(
				 	"company",Context.MODE_PRIVATE).edit();
            orgcompany.putString("company",company);//所在组织
            orgcompany.commit();
            
            
            String pname = (String)map.get("job");
            SharedPreferences.Editor orgjob1 = getActivity().getSharedPreferences(
				 	"job",Context.MODE_PRIVATE).edit();
            orgjob1.putString("job",pname);//所在组织的岗位
            orgjob1.commit();
            
            
            String companyId = (String)map.get("companyId"); 
            SharedPreferences.Editor companyId1 = getActivity().getSharedPreferences(
				 	"companyId",Context.MODE_PRIVATE).edit();
            companyId1.putString("companyId",companyId);//所在组织id
            companyId1.commit();
            
            
            
            String jobId = (String)map.get("jobId"); 
            SharedPreferences.Editor jobId1 = getActivity().getSharedPreferences(
				 	"jobId",Context.MODE_PRIVATE).edit();
            jobId1.putString("jobId",jobId);// 所在组织的岗位ID
            jobId1.commit();
            
             // Only iteration 0 does anything, so exactly one activity starts when the map has
             // entries and none starts when it is empty.
             for (int i = 0; i < map.size(); i++) {
				 switch (i) {
				case 0:
					
					// 机构已同意（status 1）进入工作台，未同意的进入等待页
					Intent intent = new Intent(getActivity(),Integer.valueOf(1).equals(map.get("status")) ? Manage_Job_Activity.class : Manage_WaitActivity.class);
		        	startActivity(intent);
					break;
				default:
					break;
				}
			 }
        }  
    };  
	     /**
	      * The URL passed to execute is ignored; doInBackground always calls RequestData.
	      */
	     class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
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
			// A new adapter is built from the parsed list on every successful response, replacing
			// the old one.
			if(result != null){
			    list = JSONAnalysis(result);
				adapter = new ManageFrag_Adapter(getActivity(),list);
			    managelist.setAdapter(adapter);
			    adapter.notifyDataSetChanged();
				 progressbar.dismiss();
				 
			}else if(result == null){
				// On a null response the list view keeps its previous adapter and rows.
				Toast.makeText(getActivity(), "请求数据失败...", Toast.LENGTH_LONG).show();
				progressbar.dismiss();
			}
			
		}
		}
	
	/**
	 * Handles only the add button, which opens Manage_Seek_Activity.
	 */
	private class MyOnClickListener implements  View.OnClickListener {
		  
	      public void onClick(View v) {  
	          switch (v.getId()) {
	          case R.id.manage_add:
	       			Intent intent1 = new Intent(
	       					 getActivity(),
	       					 Manage_Seek_Activity.class);
	       			getActivity().startActivity(intent1);
	       			break;
	      }
	}
	}



	}
