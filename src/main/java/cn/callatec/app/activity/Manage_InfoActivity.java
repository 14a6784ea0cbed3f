/*
 * Shows one organization's jobs as a single-choice list and sends a request to join the
 * organization in the chosen job. onCreate reads orgId and orgName from the launching intent and
 * starts a worker thread. That thread posts memberNo and orgId, uses Gson to parse the returned
 * "jobList" into list, and then hands the adapter to the UI thread through handler. checkedIndex
 * is the shared selection state: the row-click listener and each row's radio listener write it,
 * getView reads it to restore check marks, and the job_add request uses it to pick the jobId from
 * list. list must be filled before the adapter is attached, because getCount and getView read it
 * directly.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.ManageJobItem;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Manage_InfoActivity extends Activity implements View.OnClickListener{
	LinearLayout org_back;
	TextView org_name;
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> data1;
	/**
	 * Position of the selected job row, or -1 while nothing has been chosen. It doubles as the
	 * view id of that row's RadioButton, because getView sets each button's id to its row
	 * position.
	 */
	private int checkedIndex = -1;
	/**
	 * orgid and orgname are replaced in onCreate by the "orgId" and "orgName" intent extras; orgid
	 * is sent in both requests.
	 */
	private String orgid = "";
	private String orgname = "";
	MyListViewAdapter adapter;
	AllViewHolder holder;
	private Bitmap content = null;
	private Handler handler = null;
	ManageJobItem managejob;
	TextView job_add;
	TextView info_job;
	TextView info_org;
	ListView job_listview;
	/**
	 * Filled only by praseFromJosn when the server answers bizCode "2000"; it stays null until
	 * then, and every adapter method and the join request read it.
	 */
	ArrayList<ManageJobItem> list;
	LayoutInflater myInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_info);
		CheckHttpUtil.checkhttp(this);//判断网络状态;
		org_back = (LinearLayout)findViewById(R.id.org_back);
		org_back.setOnClickListener(this);
		
		info_job = (TextView)findViewById(R.id.info_job);
		info_org = (TextView)findViewById(R.id.info_org);
		job_listview = (ListView)findViewById(R.id.job_listview1);
		job_add = (TextView)findViewById(R.id.job_add);
		job_add.setOnClickListener(this);
		
		Intent intent = this.getIntent();
		orgid = intent.getStringExtra("orgId");
	    orgname = intent.getStringExtra("orgName");
		org_name = (TextView)findViewById(R.id.org_name);
		org_name.setText(orgname);
		
		// Created on the UI thread in onCreate, so anything posted to it runs on the main looper;
		// this is how the worker thread gets setAdapter onto the UI thread.
		handler = new Handler();
		new Thread() {
			public void run() {			
				HttpClientUtil httpclient = new HttpClientUtil();
				JSONObject jsonobj = new JSONObject();
				String httpUrl = "http://api.example:9000/manage/org/info";//http地址
				httpclient.executePost(httpUrl,jsonobj.toString());			
				try {
					// memberNo comes from the "memberNo" preferences file and falls back to 0 if
					// it was never stored.
					SharedPreferences no = Manage_InfoActivity.this.getSharedPreferences("memberNo", Context.MODE_PRIVATE);
					int memberNo = no.getInt("memberNo", 0);
					jsonobj.put("memberNo", memberNo);
					jsonobj.put("orgId", orgid.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String res = httpclient.executePost(httpUrl, jsonobj.toString());
				try {
					JSONObject jsonObject = new JSONObject(res);
					// Only bizCode "2000" fills list and attaches the adapter; "3000" shows a
					// toast, and any other code leaves the list view empty with no message.
					if(jsonObject.getString("bizCode").equals("2000")){
						String jsonArray = (new JSONObject(res)).getString("jobList");
						praseFromJosn(jsonArray);//初始化list
						
						job_listview = (ListView) findViewById(R.id.job_listview1);
						adapter = new MyListViewAdapter(Manage_InfoActivity.this);
						// setAdapter must run on the UI thread, so it is posted as runableJoblist
						// rather than called from this worker thread.
						handler.post(runableJoblist);//调用handler	
					}
					
					if(jsonObject.getString("bizCode").equals("3000")){
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
						Looper.myLooper().quit();
						Looper.loop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// On a row tap, the old selection is unchecked and the new one checked. childId turns the
		// absolute position into an index among visible children. For example, checkedIndex 5 with
		// first visible position 3 gives child 2. If the old row has scrolled off above, or
		// checkedIndex is -1, childId is negative and nothing is cleared; getView later unchecks
		// the row through position == checkedIndex.
		job_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				ListView lv = (ListView) parent;
				if (checkedIndex != position) {
					int childId = checkedIndex - lv.getFirstVisiblePosition();

					if (childId >= 0) {
						View item = lv.getChildAt(childId);
						if (item != null) {
							RadioButton rb = (RadioButton) item.findViewById(checkedIndex);
							if (rb != null) {
								rb.setChecked(false);
							}
						}
					}

					RadioButton rb = (RadioButton) view.findViewById(position);
					if (rb != null) {
						rb.setChecked(true);
					}

					checkedIndex = position;
				}
			}
		});
	}
	/**
	 * Posted from the worker thread through handler; it assumes adapter was already built from a
	 * non-null list.
	 */
	Runnable runableJoblist = new Runnable(){
		public void run(){
			job_listview.setAdapter(adapter);
			}
		};
		/**
		 * Reads the outer list directly; the constructor only sets the activity's shared
		 * myInflater.
		 */
		class MyListViewAdapter extends BaseAdapter{

			public MyListViewAdapter(Context context){
				myInflater = LayoutInflater.from(context);		
			}
			
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// managejob is an activity field overwritten on every call, so it only holds the
				// row being bound right now.
				managejob = list.get(position);				
				// Only newly inflated rows write this row's job id to "jobId1", so the stored
				// value is the id from the last freshly created row, not from the selected one.
				if( convertView == null){
					convertView = myInflater.inflate(R.layout.activity_manage_infoitem, null);
					holder=new AllViewHolder();
					holder.infoJob = (TextView)convertView.findViewById(R.id.info_job);
					holder.infoOrg = (TextView)convertView.findViewById(R.id.info_org);
					holder.viewBtn = (RadioButton)convertView.findViewById(R.id.CheckBoxID);
					SharedPreferences no = Manage_InfoActivity.this.getSharedPreferences("jobId1", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = no.edit();//获取编辑器
	  		  	    editor.putString("jobId1", managejob.getJobId());
	  		  	    editor.commit();//提交修改
					convertView.setTag(holder);//把一个ViewHolder对象关联到view对象
					
				}else{
					holder = (AllViewHolder)convertView.getTag();//取出关联的ViewHolder对象
				}
				holder.infoJob.setText(managejob.getJob());
				holder.infoOrg.setText("["+managejob.getOrg()+"]");	
			
				holder.viewBtn.setFocusable(false);  
				// Recycled buttons get a new id each bind, so findViewById(checkedIndex) in the
				// listeners always finds the button of that position.
				holder.viewBtn.setId(position);  
				// Recycled rows keep their old check state, so it is recomputed from checkedIndex
				// on every bind.
				holder.viewBtn.setChecked(position == checkedIndex);
				holder.viewBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                        // When a button is checked, the previously checked visible button is
                        // cleared and checkedIndex takes this button's id, which is its row
                        // position.
                        if (isChecked) {  
                            //如果从未有一个被选过,checkedIndex为-1  
                            if (checkedIndex != -1) {  
                                int childId = checkedIndex - job_listview.getFirstVisiblePosition();  
                                if (childId >= 0) {  
                                    View item = job_listview.getChildAt(childId);  
                                    if (item != null) {  
                                        RadioButton rb = (RadioButton) item.findViewById(checkedIndex);  
                                        if (rb != null) {  
                                            rb.setChecked(false);  
                                      }  
                              }  
                           }  
                          }  
                            checkedIndex = buttonView.getId();  
                    }  
           }  
                }); 
				
				return convertView;
			}
			
		}
		/**
		 * Caches the child views of one inflated row; getView stores it as the row's tag.
		 */
		class AllViewHolder{
			TextView infoJob,infoOrg,infoJobId;
			RadioButton viewBtn;
		}	
		//解析Josn
		public List<ManageJobItem> praseFromJosn(String jsonString){
			// TypeToken keeps the generic element type, so Gson builds ManageJobItem objects
			// instead of maps; the result also replaces the list field.
			Type ListType=new TypeToken<ArrayList<ManageJobItem>>(){}.getType();
			Gson gson=new Gson();
			list=gson.fromJson(jsonString, ListType);
			return list;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.org_back:
				finish();
				break;
			case R.id.job_add:
				// The join request sends memberNo, orgId and the jobId of list.get(checkedIndex).
				// If no row was chosen (-1) or list is null, that lookup throws and is caught
				// below, so the request goes out without jobId.
				new Thread() {
					public void run() {			
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String httpUrl = "http://api.example:9000/manage/org/join";//http地址
						httpclient.executePost(httpUrl,jsonobj.toString());			
						try {
							SharedPreferences no = Manage_InfoActivity.this.getSharedPreferences("memberNo", Context.MODE_PRIVATE);
							int memberNo = no.getInt("memberNo", 0);
							jsonobj.put("memberNo", memberNo);
							jsonobj.put("orgId", orgid.toString());	
							jsonobj.put("jobId", list.get(checkedIndex).getJobId());//用户选中的岗位
						} catch (Exception e1) {
							e1.printStackTrace();
						}
		                 
						String res = httpclient.executePost(httpUrl, jsonobj.toString());
						Log.i("list", String.valueOf(res));
						try {
							JSONObject jsonObject = new JSONObject(res);
							// On "2000" a success toast is shown and the activity finishes; "3000"
							// only shows a toast.
							if(jsonObject.getString("bizCode").equals("2000")){
								Looper.prepare();
				                Toast.makeText(getApplicationContext(), "申请入职成功", Toast.LENGTH_LONG).show();
	                		    Manage_InfoActivity.this.finish();//结束活动
				                Looper.myLooper().quit();
				                Looper.loop();
							}
							
							if(jsonObject.getString("bizCode").equals("3000")){
								 Looper.prepare();
		                         Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
		                         Looper.myLooper().quit();
		                         Looper.loop();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}
		
}
