/*
 * Shows the member's withdrawal records. A background task posts memberNo when the screen opens
 * and again on every pull-to-refresh. Its onPostExecute parses withdrawalList into maps and
 * attaches a new WithDrawListAdapter, and the back button closes the screen.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.callatec.app.adapter.WithDrawListAdapter;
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

public class WelifeWithDrawListActivity extends Activity implements View.OnClickListener{

	private static final String withdrawlist = "http://api.example:9000/user/withdrawal/list";
	private MyListView withdrawList;
	private WithDrawListAdapter adapter;
	private List<Map<String, Object>> list;
	private LinearLayout back;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife_with_draw_list);
		withdrawList 	= (MyListView)findViewById(R.id.withdraw_list);
		back 			= (LinearLayout) findViewById(R.id.withdraw_list_back);
		back.setOnClickListener(this);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.withdraw_pull2refresh);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
	   		  @Override
	   		  public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
	   			  // Each pull starts a new MyTask, which reloads the whole list.
	   			  new MyTask().execute(withdrawlist);
	   		  }
	   	 });
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		new MyTask().execute(withdrawlist);
	}
	
	/**
	 * Called from MyTask.doInBackground because executePost blocks. The body carries only
	 * memberNo, which defaults to 0, and an exception from put is ignored, so the body stays "{}".
	 */
	public String RequestData(){
		
		HttpClientUtil httpclient = new HttpClientUtil();
        JSONObject jsonobj = new JSONObject();
        try{
        	jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
        }catch(Exception e){
        }
        return httpclient.executePost(withdrawlist, jsonobj.toString());
	}
	/**
	 * 将提现记录解析为集合
	 * @param result  返回的数据 
	 */
	
	public List<Map<String, Object>> JSONAnalysis(String result){
		
		try{
			// An empty or null reply skips parsing and returns the current list field.
			if(result != null && !result.equals("")){			
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("bizCode").equals("2000")){
						// Each record becomes a HashMap of its fields; for example, [{"amount":5}]
						// becomes one map with amount=5.
						JSONArray jsonArray = new JSONObject(result).getJSONArray("withdrawalList");
						list = new ArrayList<Map<String, Object>>();
						for(int i=0 ;i<jsonArray.length();i++){
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();  
					        Iterator<String> iterator =jsonObject2.keys();  
					        String key=null;  
					        Object value=null;  
					          
					        while(iterator.hasNext()){  
					            key=iterator.next();  
					            value=jsonObject2.get(key);   
					            map.put(key, value);  
					        } 
					        list.add(map);
						}
					}
					// Safe to call from here because JSONAnalysis runs on the UI thread from
					// onPostExecute.
					if(jsonObject.getString("bizCode").equals("3000")){
						Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_SHORT).show();
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// On a parse failure or an unmatched bizCode, this still holds the previous results, or
		// null.
		return list;
	}

	class MyTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// The pull indicator is closed before the request starts, not after the data arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			return  RequestData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty string counts as a failed request, the same as null.
			if(result != null && !result.equals("")){
				list = JSONAnalysis(result);
		        adapter = new WithDrawListAdapter(WelifeWithDrawListActivity.this, list);
		        withdrawList.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
			}else if(result == null || result.equals("")){
				Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.withdraw_list_back:
			WelifeWithDrawListActivity.this.finish();
			break;
		}
	}
}
