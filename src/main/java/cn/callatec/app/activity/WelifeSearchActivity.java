/*
 * Searches either communities or shops using the text in the input box, and shows the results in
 * one of two lists. The segmented control sets defaultCheck, and the search button reads it to
 * start either MyCommsTask or MyWeshopTask while emptying the other list. Each task posts a JSON
 * query from doInBackground through RequestCommsData or RequestWeshopData. Its onPostExecute then
 * parses the reply into a list of maps, builds a fresh adapter and dismisses the progress dialog.
 * Tapping a row opens a detail activity, passing the row's id as an extra.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.callatec.app.adapter.MyCommsAdapter;
import cn.callatec.app.adapter.SearchShopItemAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelifeSearchActivity extends Activity{
	 
	/**
	 * Both endpoints take the same request body, apart from the key that carries the search text.
	 */
	private static final String commUrl 	= "http://api.example:9000/share/comm/list";
	private static final String shopUrl     = "http://api.example:9000/share/shop/list";
	private LinearLayout back,dosearch;
	private SegmentedGroup mRadioGroup;
	private EditText searchInput;
	JSONArray commArray,shopArray;
	/**
	 * Hold the parsed rows for each list; a successful parse replaces them, and the search button
	 * clears the list that is not being searched.
	 */
	private List<Map<String, Object>> list ,shoplist;
	private MyListView commList,shopListView;
	private SearchShopItemAdapter shopadapter;
	private MyCommsAdapter  commsadapter;
	private AlertProgress  progressbar;
	/**
	 * Overwritten from the input box both when the segment changes and when each request is built.
	 */
	private String commName = null,shopName=null;
	/**
	 * 0 selects the community search and any other value selects shops; starting at 0 means a
	 * search made before touching the control looks up communities.
	 */
	private Integer defaultCheck = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.activity_welife_search);
		CheckHttpUtil.checkhttp(this);
		back = (LinearLayout) findViewById(R.id.search_back);
		back.setOnClickListener(new MyOnClickListener());
		searchInput = (EditText) findViewById(R.id.search_input);
		dosearch    = (LinearLayout) findViewById(R.id.do_search);
		dosearch.setOnClickListener(new MyOnClickListener());
		mRadioGroup = (SegmentedGroup) findViewById(R.id.search_sort_by_name);
		commList    = (MyListView) findViewById(R.id.search_commlist);
		commList.setOnItemClickListener(onclickcistener1);
		shopListView = (MyListView) findViewById(R.id.search_shoplist);
		shopListView.setOnItemClickListener(onclickcistener2);
		// Shown by the search button and dismissed only in a task's onPostExecute when the reply
		// is non-null; with a null reply only a toast appears, and tapping outside can close the
		// dialog.
		progressbar = new AlertProgress(WelifeSearchActivity.this,R.style.dialog);
		progressbar.setCanceledOnTouchOutside(true);
		mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}
	
	
	/**
	 * Runs on the background thread from MyCommsTask.doInBackground, because executePost blocks
	 * until the reply arrives. It returns the raw reply string, and callers treat null as a failed
	 * request.
	 */
	public String RequestCommsData(){

		Integer sort 	= Integer.valueOf(1);  //排序
		String city 	= "1";
		commName        = searchInput.getText().toString();
		Integer network = Integer.valueOf(1);
		HttpClientUtil httpclient = new HttpClientUtil();
        JSONObject jsonobj = new JSONObject();
        try{
        	// memberNo falls back to 0 when the preference has never been stored.
        	jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
        	// sort and city are sent as JSON strings ("1"), while network goes out as the number
        	// 1.
        	jsonobj.put("sort", sort.toString());
        	jsonobj.put("city", city.toString());
        	jsonobj.put("commName", commName.toString());
        	jsonobj.put("network", network);
        	
        }catch(Exception e1){
        	e1.printStackTrace();
        }		
        String res = httpclient.executePost(commUrl, jsonobj.toString());
        try {
			// commArray is assigned only when the reply parses and contains commList; on a
			// JSONException it keeps the value from the previous search.
			commArray    = new JSONObject(res).getJSONArray("commList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if(commArray != null && commArray.length() == 0){
        	new MyCommsTask().cancel(true);
        }

		return res;
	}
	
	/**
	 * Copies every object in commList into a HashMap keyed by its JSON field names, keeping the
	 * values as org.json returns them. For example, [{"commId":"7","name":"A"}] becomes one map
	 * with commId="7" and name="A". When bizCode is not "2000", or parsing throws, the existing
	 * list field is returned unchanged, so it may be null or hold the previous results.
	 */
	public List<Map<String, Object>> JSONAnalyCommsis(String result){
		
		
		if(result != null){			
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws if bizCode is absent; the catch below then leaves list as it
				// was.
				if(jsonObject.getString("bizCode").equals("2000")){
					JSONArray jsonArray = new JSONObject(result).getJSONArray("commList");
					// A new list is created only on success, so earlier results are replaced
					// rather than appended to.
					list = new ArrayList<Map<String, Object>>();
					for(int i=0 ;i<jsonArray.length();i++){
						JSONObject jsonObject2  = jsonArray.getJSONObject(i);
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
				// Showing a Toast here is allowed because this method is called from onPostExecute
				// on the UI thread.
				if(jsonObject.getString("bizCode").equals("3000")){
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return list;
	}

	/**
	 * Same request as RequestCommsData, but the search text goes under shopName and the reply is
	 * read from shopList.
	 */
	public String RequestWeshopData(){

		Integer sort 	= Integer.valueOf(1);  //排序
		String city 	= "1";
		shopName        = searchInput.getText().toString();
		Integer network = Integer.valueOf(1);
		HttpClientUtil httpclient = new HttpClientUtil();
        JSONObject jsonobj = new JSONObject();
        try{
        	jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
        	jsonobj.put("sort", sort.toString());
        	jsonobj.put("city", city.toString());
        	jsonobj.put("shopName", shopName.toString());
        	jsonobj.put("network", network);
        	
        }catch(Exception e1){
        	e1.printStackTrace();
        }		
        String res = httpclient.executePost(shopUrl, jsonobj.toString());
        try {
			shopArray    = new JSONObject(res).getJSONArray("shopList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if(shopArray != null && shopArray.length() == 0){
        	new MyWeshopTask().cancel(true);
        }

		return res;
	}
	
	/**
	 * Same parsing as JSONAnalyCommsis, applied to the shopList array and stored in shoplist.
	 */
	public List<Map<String, Object>> JSONAnalyWeshopsis(String result){
		
		
		if(result != null){			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("bizCode").equals("2000")){
					JSONArray jsonArray = new JSONObject(result).getJSONArray("shopList");
					shoplist = new ArrayList<Map<String, Object>>();
					for(int i=0 ;i<jsonArray.length();i++){
						JSONObject jsonObject2  = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();  
				        Iterator<String> iterator =jsonObject2.keys();  
				        String key=null;  
				        Object value=null;  
				          
				        while(iterator.hasNext()){  
				            key=iterator.next();  
				            value=jsonObject2.get(key);   
				            map.put(key, value);  
				        } 
				        shoplist.add(map);
					}
				}
				if(jsonObject.getString("bizCode").equals("3000")){
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return shoplist;
	}
	

	/**
	 * Expects the adapter's item to be a row map built by JSONAnalyCommsis, whose commId is a JSON
	 * string; a numeric commId would fail the String cast.
	 */
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener(){

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = commList.getAdapter().getItem(position);
			HashMap<String, Object>  hash = (HashMap<String, Object>) item;
			
			String commId = (String) hash.get("commId");
			// Only i == 0 acts, so the detail screen starts exactly once for any row with at least
			// one key and never for an empty map.
			for(int i= 0;i<hash.size();i++){
				
				switch(i){
				case 0:
					Intent intent1 = new Intent(WelifeSearchActivity.this,WelifeCommsWebActivity.class);
					intent1.putExtra("commId", commId);
					startActivity(intent1);
					break;
				}
			}
		}
		
	};

	private AdapterView.OnItemClickListener onclickcistener2 = new AdapterView.OnItemClickListener(){

		
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = shopListView.getAdapter().getItem(position);
			HashMap<String, Object>  hash = (HashMap<String, Object>) item;
			// Both shopId and shopName must be JSON strings for these casts to succeed.
			String shopId = (String) hash.get("shopId");
			String shopName = (String) hash.get("shopName");
			for(int i= 0;i<hash.size();i++){
				
				switch(i){
				case 0:
					Intent intent1 = new Intent(WelifeSearchActivity.this,Welife_WeshopActivity.class);
					intent1.putExtra("shopId", shopId);
					intent1.putExtra("shopName", shopName);
					startActivity(intent1);
					break;
				}
			}
		}
		
	};
	/**
	 * The URL passed to execute is ignored; doInBackground always posts to shopUrl through
	 * RequestWeshopData.
	 */
	class	MyWeshopTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return RequestWeshopData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fresh adapter is built around the newly parsed shoplist on every successful reply.
			if(result!=null){
				shoplist = JSONAnalyWeshopsis(result);
				shopadapter = new SearchShopItemAdapter(getApplicationContext(), shoplist);
				shopListView.setAdapter(shopadapter);
				shopadapter.notifyDataSetChanged();
				progressbar.dismiss();
			}else if(result == null){
				Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	

	/**
	 * Mirrors MyWeshopTask for communities; here too the execute argument is ignored.
	 */
	class 	MyCommsTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return RequestCommsData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				list = JSONAnalyCommsis(result);
				commsadapter = new MyCommsAdapter(getApplicationContext(), list);
				commList.setAdapter(commsadapter);
				commsadapter.notifyDataSetChanged();
				progressbar.dismiss();
			}else if(result == null){
				Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	/**
	 * Handles both the back and the search buttons, telling them apart by view id.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.do_search:
				progressbar.show();
				if(defaultCheck == 0){
					new MyCommsTask().execute(commUrl);
					// shoplist and shopadapter are set in the same onPostExecute, so a non-null
					// shoplist means the adapter exists. Clearing it leaves only the current
					// search's results visible.
					if(shoplist != null){
						shoplist.clear();
						shopadapter.notifyDataSetChanged();
					}
				}else{
					new MyWeshopTask().execute(shopUrl);
					if(list != null){
						list.clear();
						commsadapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.search_back:
				
				WelifeSearchActivity.this.finish();
				break;
			}
			
		}
		
	}
	/**
	 * Any checked id other than comms_radiobt switches the search to shops.
	 */
	private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == R.id.comms_radiobt){
				commName = searchInput.getText().toString();
				defaultCheck = 0;
			}else{
				shopName = searchInput.getText().toString();
				defaultCheck = 1;
			}
			
		}
		
	}
	


}
