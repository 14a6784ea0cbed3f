/*
 * Shows three server-backed lists (daren, shop and comm rows) for one type id, and a segmented
 * control picks which of them is visible. For each list, a Request* method builds a JSON POST body
 * and a JSON* method parses the reply, appending rows to an accumulating n* list. Three AsyncTasks
 * run these off the UI thread and rebind a fresh adapter when they finish. The shared fields
 * tagid, NewSort and startNum feed every request. Pull-down, picking a type and picking a sort all
 * reset startNum to 1 and restart all three tasks, while pull-up advances startNum by 20. The type
 * and sort popups are built lazily on first use and then reused.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.GroupAdapter;
import cn.callatec.app.adapter.ItemWeshopStatusAdapter;
import cn.callatec.app.adapter.MyCommsAdapter;
import cn.callatec.app.adapter.MyDarenItemAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.SegmentedGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Welife_ItemActivity extends Activity {
	
	private static final String itemUrl 		= "http://app-server.example:9000/share/superMember/list";	//POST /share/superMember/list        达人:列表
	private static final String shopUrl         = "http://app-server.example:9000/share/shop/list";           //POST /share/shop/list		          微店:列表
	private static final String commUrl         = "http://app-server.example:9000/share/comm/list";           //POST /share/comm/list              社区:列表
	
	private MyDarenItemAdapter adapter;
	private MyListView darenView;
	
	private ItemWeshopStatusAdapter shopadapter;
	private MyListView shopView;
	/**
	 * Copy of every entry in the "sortType" preferences, made the first time the type popup is
	 * built.
	 */
	HashMap<String, Object> sortTypeMap;
	
	private MyCommsAdapter commsadapter;
	private MyListView commView;
	
	private TextView applyManager;
	private LinearLayout darenList;
	private LinearLayout sortbydistance;

	private MyListView lv_group;
	private View view;
	private PopupWindow popupWindow;

	private MyListView lv_group1;
	private GroupAdapter groupAdapter;
	private PopupWindow popupWindow1;
	private List<String>groups;


	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * list, shoplist and commslist hold only the most recently parsed page, because each parse
	 * replaces them. addMoreData checks their sizes. The n* lists accumulate rows across pages and
	 * are what the adapters display.
	 */
	private List<Map<String,Object>>list;                      //达人要用到的list
    private List<Map<String,Object>>shoplist;                 //微店要用到的list
    private List<Map<String,Object>>commslist;                //社区要用到的list
    private List<Map<String,Object>>nlist;                   //刷新后达人要用到的list
    private List<Map<String,Object>>nshoplist;             //刷新后微店要用到的list
    private List<Map<String,Object>>ncommslist;			 //刷新后社区要用到的list
    private List<Map<String,Object>>typeList;
    private List<Map<String,Object>>sortlist;	
    
    /**
     * Null until a row in the sort popup is picked, then position + 1 (the third label gives 3).
     * It is sent as "sort" to all three endpoints in place of the default 1.
     */
    Integer NewSort;
    
    
	/**
	 * Paging offset shared by all three requests: 1 for the first page, then 21, 41 and so on as
	 * addMoreData adds 20.
	 */
	private Integer startNum;
	/**
	 * Recomputed at the start of every request from showall: 1 when the "showAll" extra was 1,
	 * otherwise 0.
	 */
	private Integer network;
	
//  搜索分类
    private TabHost tah;
    private SegmentedGroup mSearchGroup;
    /**
     * Sent as "typeId" in every request. It starts as the intent's "value" extra and is replaced
     * when a row is picked in the type popup.
     */
    String tagid 							= "";
    private TextView item_list_name;
    private TextView sortText;
    private LinearLayout back;

   /**
    * Read from the "showAll" int extra, which defaults to 0. It must be set before the first tasks
    * start, because every Request* method reads it.
    */
   private Integer showall                  = null;
	private AlertProgress progressbar;

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife__item);
		
		CheckHttpUtil.checkhttp(this);
		try {
			tagid = getIntent().getStringExtra("value");
		} catch (Exception e) {
			tagid						= "";
		}
		
		// The first page starts at offset 1, not 0.
		startNum 							= 1;
		
		// These adapters wrap the n* lists but are not attached to any list view here. Each task's
		// onPostExecute builds a new adapter around the returned list and sets it.
		nlist								= new ArrayList<Map<String,Object>>();
		nshoplist							= new ArrayList<Map<String,Object>>();
		ncommslist							= new ArrayList<Map<String,Object>>();
		list								= new ArrayList<Map<String,Object>>();
		shoplist							= new ArrayList<Map<String,Object>>();
		commslist							= new ArrayList<Map<String,Object>>();
		adapter								= new MyDarenItemAdapter(getApplicationContext(), nlist);
		shopadapter							= new ItemWeshopStatusAdapter(getApplicationContext(), nshoplist);
		commsadapter							= new MyCommsAdapter(getApplicationContext(), ncommslist);
		
		item_list_name						= (TextView) findViewById(R.id.tv_item_list_name);
		
		back               = (LinearLayout) findViewById(R.id.welife_item_back);
		back.setOnClickListener(new MyOnClickListener());

		darenList = (LinearLayout) findViewById(R.id.ll_item_list);
		darenList.setOnClickListener(new MyOnClickListener());

		sortText           = (TextView) findViewById(R.id.sort_by_dis_textview);
		mSearchGroup     = (SegmentedGroup) findViewById(R.id.item_search_group);
		
		sortbydistance = (LinearLayout) findViewById(R.id.sort_by_distance);
		
		sortbydistance.setOnClickListener(new MyOnClickListener());

		darenView = (MyListView) findViewById(R.id.welife_item_listview);
		darenView.setOnItemClickListener(onclickcistener1);
				
		shopView = (MyListView) findViewById(R.id.welife_item_listview2);
		shopView.setOnItemClickListener(shoponclickcistener);
		
		commView = (MyListView) findViewById(R.id.welife_item_listview3);
		commView.setOnItemClickListener(commonclickcistener);

		mSearchGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());		
		

		
		item_list_name.setText(getIntent().getStringExtra("tagName"));
		
		mPullRefreshScrollView 		= (PullToRefreshScrollView) findViewById(R.id.item_refresh_scroll);
		// Pulling down (header shown) starts over at offset 1 with fresh accumulating lists, so
		// old rows are dropped. Pulling up (footer shown) fetches the next page through
		// addMoreData.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(mPullRefreshScrollView.isHeaderShown()){
					startNum 							= 1;
					
					// The lists are replaced, not cleared, so the adapters currently attached keep
					// showing the old rows until each task finishes and binds a new adapter.
					nlist								= new ArrayList<Map<String,Object>>();		
					nshoplist							= new ArrayList<Map<String,Object>>();
					ncommslist							= new ArrayList<Map<String,Object>>();
					
					new MyTask().execute(itemUrl);
					new MyWeshopTask().execute(shopUrl);
					new MyCommsTask().execute(commUrl);
					
					// Re-applies the visibility of whichever segment is checked, so only that
					// segment's list shows.
					if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_daren) {
						
						darenView.setVisibility(View.VISIBLE);
						shopView.setVisibility(View.GONE);
						commView.setVisibility(View.GONE);
					}
					if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_weshop) {

						darenView.setVisibility(View.GONE);
						shopView.setVisibility(View.VISIBLE);
						commView.setVisibility(View.GONE);
					}
					if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_comms) {

						darenView.setVisibility(View.GONE);
						shopView.setVisibility(View.GONE);
						commView.setVisibility(View.VISIBLE);
					}
					
				}else if(mPullRefreshScrollView.isFooterShown()){
					addMoreData();
				}
				
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		
		// Progress dialog used while a type or sort change reloads. Touching outside it may
		// dismiss it.
		progressbar              = new AlertProgress(this,R.style.dialog);
		progressbar.setCanceledOnTouchOutside(true);
		Window win               = progressbar.getWindow();
		// A fresh LayoutParams with x and y of 0 replaces the dialog window's attributes.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x                 = 0;
		params.y                 = 0;
		win.setAttributes(params);

		showall                  = getIntent().getIntExtra("showAll", 0);
		// execute() only queues each task; on Android 3.0 and later the default AsyncTask executor
		// runs them one after another on a background thread.
		new MyTask().execute(itemUrl);
		new MyWeshopTask().execute(shopUrl);
		new MyCommsTask().execute(commUrl);
		
		// The daren list is the one shown first.
		darenView.setVisibility(View.VISIBLE);
		shopView.setVisibility(View.GONE);
		commView.setVisibility(View.GONE);
	}
	
	/**
	 * Advances the shared offset by 20, then re-fetches only the lists whose last page was full
	 * (at least 20 rows). A shorter page means the server had no more rows, so only the refresh
	 * indicator is stopped. Example: daren returned 20 rows and shop returned 7; startNum goes
	 * from 1 to 21, daren page two is requested and shop is not. Because startNum is shared, it
	 * still advances for the lists that are skipped.
	 */
	protected void addMoreData(){
		startNum 				= startNum+20;
		// list.size() is the size of the last daren page only, because JSONAnalysis replaces list
		// on each success.
		if (list.size()>=20) {
			new MyTask().execute(itemUrl);
		}else {
			// Stops the pull-up indicator only if it is still running. Each task's onPreExecute
			// also stops it.
			if (mPullRefreshScrollView.isRefreshing()) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
		
		if (shoplist.size()>=20) {
			new MyWeshopTask().execute(shopUrl);
		}else {
			if (mPullRefreshScrollView.isRefreshing()) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
		
		if (commslist.size()>=20) {
			new MyCommsTask().execute(commUrl);
		}else {
			if (mPullRefreshScrollView.isRefreshing()) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
		
		// Re-applies the checked segment's visibility, as the pull-down branch does.
		if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_daren) {
			
			darenView.setVisibility(View.VISIBLE);
			shopView.setVisibility(View.GONE);
			commView.setVisibility(View.GONE);
		}
		if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_weshop) {

			darenView.setVisibility(View.GONE);
			shopView.setVisibility(View.VISIBLE);
			commView.setVisibility(View.GONE);
		}
		if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_comms) {

			darenView.setVisibility(View.GONE);
			shopView.setVisibility(View.GONE);
			commView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
/*达人列表入参和出参*/
	public String RequestData() {
		// These defaults apply when no sort has been picked; city is always "1". The method runs
		// on MyTask's background thread and returns the raw reply, which onPostExecute treats as a
		// failure when null.
		Integer sort = 1;
		String city = "1";
		if (showall==1) {
			network 			= 1;
		}else {
			network 			= 0;
		}
		HttpClientUtil httpclient 	= new HttpClientUtil();
		JSONObject jsonobj 			= new JSONObject();
		try {
			// Read from preferences on every request; 0 is sent if no member number was ever
			// stored.
			jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("typeId", tagid.toString());
			if (NewSort != null) {
				jsonobj.put("sort", NewSort.toString());
			}else {
				jsonobj.put("sort", sort.toString());
			}
			// network, sort, typeId and city are sent as JSON strings, while startNum is sent as a
			// JSON number.
			jsonobj.put("network", network.toString());
			jsonobj.put("city", city.toString());
			jsonobj.put("startNum", startNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient.executePost(itemUrl,jsonobj.toString());
	}
	/**
	 * On bizCode "2000", each object in "superMemberList" is copied key by key into a HashMap and
	 * the page is appended to nlist. On "3000" a toast is shown. Any other code, or a parse error
	 * (caught and printed), leaves nlist unchanged. It runs in onPostExecute on the UI thread,
	 * which makes the Toast call valid, and it always returns the nlist instance it appended to.
	 */
	public List<Map<String,Object>> JSONAnalysis(String result) {
		if (result!=null) {
			try{
				JSONObject jsonObject 				= new JSONObject(result);
				if(jsonObject.getString("bizCode").equals("2000")){
					JSONArray jsonArray 			= new JSONObject(result).getJSONArray("superMemberList");
					// A new list per response, so it holds only this page, which the full-page
					// check in addMoreData relies on.
					list 						= new ArrayList<Map<String,Object>>();  
					for(int i = 0 ;i < jsonArray.length(); i++){
						JSONObject jsonObject2 				= jsonArray.getJSONObject(i);  
						Map<String, Object> map 			= new HashMap<String, Object>();  
						Iterator<String> iterator 			= jsonObject2.keys();
						while(iterator.hasNext()){  
							String key 						= iterator.next();  
							// Values keep the types org.json produced, such as Integer for small
							// whole numbers, which the row click handlers' casts depend on.
							Object value 					= jsonObject2.get(key);  
							map.put(key, value);  
						}  
						list.add(map);
				}
					
					// Appends this page after the ones already loaded; with startNum 21, the
					// second twenty rows follow the first twenty.
					nlist.addAll(list);
				}
				// Checked separately from "2000"; a reply with neither code only passes through.
				if(jsonObject.getString("bizCode").equals("3000")){
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// A null result returns nlist as it was.
		return nlist;		
	}
	
/*		微店:列表入参和出参        */
	public String RequestWeshopData() {
		// Builds the same request body as RequestData (memberNo, typeId, sort, city, network,
		// startNum) but posts to the shop endpoint. It runs on MyWeshopTask's background thread.
		Integer sort = 1;
		String city = "1";
		if (showall==1) {
			network 			= 1;
		}else {
			network 			= 0;
		}
		HttpClientUtil httpclient 	= new HttpClientUtil();
		JSONObject jsonobj 			= new JSONObject();
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("typeId", tagid.toString());
			if (NewSort != null) {
				jsonobj.put("sort", NewSort.toString());
			}else {
				jsonobj.put("sort", sort.toString());
			}
			jsonobj.put("city", city.toString());
			jsonobj.put("network", network.toString());
			jsonobj.put("startNum", startNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient.executePost(shopUrl,jsonobj.toString());
	}
	/**
	 * Same parsing as JSONAnalysis, but reads the "shopList" array into shoplist and appends it to
	 * nshoplist.
	 */
	public List<Map<String,Object>> JSONAnalyWeshopsis(String result) {
		if (result!=null) {
			try{
				JSONObject jsonObject 				= new JSONObject(result);
				if(jsonObject.getString("bizCode").equals("2000")){
					JSONArray jsonArray 			= new JSONObject(result).getJSONArray("shopList");
					shoplist 						= new ArrayList<Map<String,Object>>();  
					for(int i = 0 ;i < jsonArray.length(); i++){
						JSONObject jsonObject2 				= jsonArray.getJSONObject(i);  
						Map<String, Object> map 			= new HashMap<String, Object>();  
						Iterator<String> iterator 			= jsonObject2.keys();
						while(iterator.hasNext()){  
							String key 						= iterator.next();  
							Object value 					= jsonObject2.get(key);  
							map.put(key, value);  
						}  
						shoplist.add(map);
				}
					
					nshoplist.addAll(shoplist);
				}
				if(jsonObject.getString("bizCode").equals("3000")){
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return nshoplist;		
	}
	
	/*	微社:列表入参和出参*/
	public String RequestCommsData() {
		// Builds the same request body as the other two Request* methods for the comm endpoint.
		// Before that, it also stores the current tagid.
		Integer sort = 1;
		String city = "1";
		if (showall==1) {
			network 			= 1;
		}else {
			network 			= 0;
		}
		// Saves tagid under "tagids". commit() writes synchronously, which is acceptable here
		// because this runs on the background thread. The back button clears this file.
		SharedPreferences.Editor tagids = this.getSharedPreferences("tagids", Context.MODE_PRIVATE).edit();
		tagids.putString("tagids", tagid);
		tagids.commit();
		HttpClientUtil httpclient 	= new HttpClientUtil();
		JSONObject jsonobj 			= new JSONObject();
		try {
			jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("typeId", tagid.toString());
			if (NewSort != null) {
				jsonobj.put("sort", NewSort.toString());
			}else {
				jsonobj.put("sort", sort.toString());
			}
			jsonobj.put("city", city.toString());
			jsonobj.put("network", network.toString());
			jsonobj.put("startNum", startNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient.executePost(commUrl,jsonobj.toString());
	}
	/**
	 * Same parsing as JSONAnalysis, but reads the "commList" array into commslist and appends it
	 * to ncommslist.
	 */
	public List<Map<String,Object>> JSONAnalyCommsis(String result) {
		if (result!=null) {
			try{
				JSONObject jsonObject 				= new JSONObject(result);
				if(jsonObject.getString("bizCode").equals("2000")){
					JSONArray jsonArray 			= new JSONObject(result).getJSONArray("commList");
					commslist 						= new ArrayList<Map<String,Object>>();  
					for(int i = 0 ;i < jsonArray.length(); i++){
						JSONObject jsonObject2 				= jsonArray.getJSONObject(i);  
						Map<String, Object> map 			= new HashMap<String, Object>();  
						Iterator<String> iterator 			= jsonObject2.keys();
						while(iterator.hasNext()){  
							String key 						= iterator.next();  
							Object value 					= jsonObject2.get(key);  
							map.put(key, value);  
						}  
						commslist.add(map);
				}
					
					ncommslist.addAll(commslist);
				}
				if(jsonObject.getString("bizCode").equals("3000")){
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return ncommslist;		
	}
	
	/**
	 * Opens the daren detail screen for the tapped row, passing its memberNo as "DarenmemberNo".
	 */
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
			Object item						= darenView.getAdapter().getItem(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map 	= (HashMap<String, Object>)item;
			Integer memberNo 							= (Integer) map.get("memberNo");
			// Only i == 0 does anything, so the screen starts once for any non-empty row map (a
			// map with 5 keys loops 5 times and navigates once). An empty map never enters the
			// loop and so does not navigate.
			for(int i=0;i!=map.size();i++){

				switch(i){

				case 0:{
					Intent intent = new Intent(Welife_ItemActivity.this,Welife_DarenActivity.class);
					intent.putExtra("DarenmemberNo", memberNo);
					startActivity(intent);
				}
					break;
				
				}
			}
		}
	};
	
	
		/**
		 * Opens Welife_Shop2SuperMemberActivity with the tapped shop row's shopId, shopName, icon,
		 * agency and isAgency. The casts expect shopId, shopName and icon as strings and the two
		 * agency values as whole numbers.
		 */
		private AdapterView.OnItemClickListener shoponclickcistener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				Object item						= shopView.getAdapter().getItem(position);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map 	= (HashMap<String, Object>)item;
				String shopId 							= (String) map.get("shopId");
				String shopName							= (String) map.get("shopName");
				String icon								= (String) map.get("icon");
				Integer agency								= (Integer) map.get("agency");
				Integer isAgency								= (Integer) map.get("isAgency");
				// As in the daren handler, only the first iteration starts the activity.
				for(int i=0;i!=map.size();i++){
					switch(i){
					case 0:{
						Intent intent = new Intent(Welife_ItemActivity.this,Welife_Shop2SuperMemberActivity.class);
						intent.putExtra("shopId", shopId);
						intent.putExtra("icon", icon);
						intent.putExtra("agency", agency);
						intent.putExtra("isAgency", isAgency);
						intent.putExtra("shopName", shopName);
						startActivity(intent);
					}
					break;
					
					}
				}
			}
		};
		
		/**
		 * Opens the same Welife_Shop2SuperMemberActivity as the shop handler, but with commId,
		 * icon and commName extras instead of the shop keys.
		 */
		private AdapterView.OnItemClickListener commonclickcistener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				Object item						= commView.getAdapter().getItem(position);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map 	= (HashMap<String, Object>)item;
				String commId 							= (String) map.get("commId");
				String icon								= (String) map.get("icon");
				String commName							= (String) map.get("commName");
				for(int i=0;i!=map.size();i++){
					switch(i){
					case 0:{
						Intent intent = new Intent(Welife_ItemActivity.this,Welife_Shop2SuperMemberActivity.class);
						intent.putExtra("commId", commId);
						intent.putExtra("icon", icon);
						intent.putExtra("commName", commName);
						startActivity(intent);
					}
					break;
					
					}
				}
			}
		};

	//获取达人,社区标签	
			@SuppressLint({ "InflateParams", "ShowToast" })
			private void showWindow(View parent) {
				// The popup and its list are built only on the first open. The type rows are read
				// from preferences at that point only, and later opens reuse them.
				if (popupWindow == null) {

					// 加载布局文件
					LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = layoutinflater.inflate(R.layout.daren_commlist, null);
					lv_group = (MyListView) view.findViewById(R.id.daren_comm_list);
					
					// An "ifIsSortList" extra of 1 takes the rows from the "sortType" preferences.
					// Any other value, including the default 0, takes them from "typeList".
					Integer ifIsSortList		= getIntent().getIntExtra("ifIsSortList", 0);
					if (ifIsSortList == null || ifIsSortList == 1 ) {
						SharedPreferences prefs 		= getSharedPreferences("sortType", Context.MODE_PRIVATE);
						
						try {
							// The "sortType" entry is expected to be a JSON array string whose
							// objects carry at least "typeName" and "typeId".
							sortTypeMap                  				= new HashMap<String, Object>(prefs.getAll());

							JSONArray jso              				= new JSONArray((String) sortTypeMap.get("sortType"));
							sortlist                                	= new ArrayList<Map<String,Object>>();
							
							for(int i = 0 ; i < jso.length() ; i ++){
								JSONObject jsono            				= jso.getJSONObject(i);
								Map<String, Object> map2                 	= new HashMap<String, Object>();
								Iterator<String> iterator                 	= jsono.keys();
								while(iterator.hasNext()){
									String key                                  	= iterator.next();
									Object value                                	= jsono.get(key);
									map2.put(key, value);
								}
								sortlist.add(map2);
							}
							// Binds each row map's "typeName" into the single text view of each
							// row.
							SimpleAdapter tagSimpleAdapter 				= new SimpleAdapter(getApplicationContext(), 
									sortlist, R.layout.daren_commlist_item, 
									new String[] {"typeName"}, new int[] { R.id.daren_comm_list_item });
							lv_group.setAdapter(tagSimpleAdapter);
							
							if (!prefs.contains("sortType")) {
								
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						SharedPreferences prefs 		= getSharedPreferences("typeList", Context.MODE_PRIVATE);
						try {
							// Parse failures here or in the branch above are caught and printed,
							// leaving lv_group without an adapter.
							JSONArray typeArray 			= new JSONArray(prefs.getString("typeList", null));
							typeList                                	= new ArrayList<Map<String,Object>>();
							
							for(int i = 0 ; i < typeArray.length() ; i ++){
								JSONObject jsonObject2 	= typeArray.getJSONObject(i);  
								Map<String, Object> map2 			= new HashMap<String, Object>();  
								Iterator<String> iterator 			= jsonObject2.keys();
								while(iterator.hasNext()){  
									String key 						= iterator.next();  
									Object value 					= jsonObject2.get(key);  
									map2.put(key, value);  
								}  
								typeList.add(map2);
							}

							SimpleAdapter tagSimpleAdapter 				= new SimpleAdapter(getApplicationContext(), 
									typeList, R.layout.daren_commlist_item, 
									new String[] {"typeName"}, new int[] { R.id.daren_comm_list_item });
							lv_group.setAdapter(tagSimpleAdapter);
							
							if (!prefs.contains("typeList")) {
								
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// 创建PopupWindow弹出框
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					// The popup is the full display width and half the display height.
					popupWindow = new PopupWindow(view, windowManager.getDefaultDisplay()
							.getWidth(), windowManager.getDefaultDisplay().getHeight() / 2);

				}

				// PopupWindow needs a background drawable on older Android releases before it will
				// dismiss on outside touches.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				popupWindow.showAsDropDown(parent, 0, 0);

				
				try {
					// Attached again on every open; it replaces the previous listener.
					lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							Object item						= lv_group.getAdapter().getItem(position);
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map 	= (HashMap<String, Object>)item;
							
							String typeName 				= (String) map.get("typeName");
							// The picked row's typeId becomes tagid, so every later request,
							// including page loads, uses the new type.
							final String typeId 					= (String) map.get("typeId");
							tagid                   		= typeId;
							for(int i=0;i<map.size();i++){
								switch(i){
									case 0:{
										// Only the i == 0 pass runs, so the reload happens once
										// per tap.
										progressbar.show();
										// Stored under "typeId"; the back button clears it.
										SharedPreferences.Editor typeid = getSharedPreferences("typeId", Context.MODE_PRIVATE).edit();
										typeid.putString("typeId", typeId);
										typeid.commit();
										
										// Clears the lists the current adapters hold and notifies
										// them, so the views empty at once while the new requests
										// run.
										nlist.clear();
										nshoplist.clear();
										ncommslist.clear();
										adapter.notifyDataSetChanged();
										shopadapter.notifyDataSetChanged();
										commsadapter.notifyDataSetChanged();
										startNum = 1;
										new MyTask().execute(itemUrl);
										new MyWeshopTask().execute(shopUrl);
										new MyCommsTask().execute(commUrl);
										
										if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_daren) {
											darenView.setVisibility(View.VISIBLE);
											shopView.setVisibility(View.GONE);
											commView.setVisibility(View.GONE);
										}
										if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_weshop) {
											darenView.setVisibility(View.GONE);
											shopView.setVisibility(View.VISIBLE);
											commView.setVisibility(View.GONE);
										}
										if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_comms) {
											darenView.setVisibility(View.GONE);
											shopView.setVisibility(View.GONE);
											commView.setVisibility(View.VISIBLE);
										}
										// execute() returns immediately, so this dismiss runs
										// before any result arrives. The tasks dismiss the dialog
										// again in onPostExecute.
										progressbar.dismiss();
										// The header title shows the picked type's name.
										item_list_name.setText(""+typeName);
									}break;
								}
							}
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//获取排序
			private void showsortWindow(View parent) {
				
				// Built on the first open with the six daren sort labels. Switching segments later
				// replaces the labels (see MyOnCheckedChangeListener).
				if (popupWindow1 == null) {

					// 加载布局文件
					LayoutInflater layoutinflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = layoutinflater1.inflate(R.layout.daren_sortlist, null);
					lv_group1 = (MyListView) view.findViewById(R.id.daren_sortlist);
					
					groups = new ArrayList<String>();
					groups.add("距离 近到远");
					groups.add("推荐时间 近到远");
					groups.add("销量 高到低");
					groups.add("达人总等级 高到低");
					groups.add("分类等级 高到低");
					groups.add("登陆时间 近到远");
					
					groupAdapter = new GroupAdapter(getApplicationContext(), groups);
					lv_group1.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
					// 创建PopupWindow弹出框
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					// Full display width, height wrapped to the rows.
					popupWindow1 = new PopupWindow(view, windowManager
							.getDefaultDisplay().getWidth(),
							LinearLayout.LayoutParams.WRAP_CONTENT);

				}

				popupWindow1.setFocusable(true);
				popupWindow1.setOutsideTouchable(true);
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());

				// 弹出框从控件下方屏幕宽度一半处显示
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// The popup is shifted right of the anchor by half the display width.
				int xPos = wm.getDefaultDisplay().getWidth() / 2;
				
				popupWindow1.showAsDropDown(parent, xPos, 0);

				// Attached again on every open, replacing the previous listener.
				lv_group1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							final int position, long id) {
						Object item = lv_group1.getAdapter().getItem(position);
						
						

						// The sort number is the 1-based row index: the first label gives 1, the
						// sixth gives 6. The same number goes to all three endpoints, whichever
						// segment is shown.
						NewSort = position+1;
						
						// Only the i == 0 pass acts, so a non-empty list reloads once per tap.
						for (int i = 0; i < lv_group1.getCount(); i++) {
							switch (i) {
							case 0:

								progressbar.show();
								
							
								nlist.clear();
	
								nshoplist.clear();

								ncommslist.clear();

								adapter.notifyDataSetChanged();
								shopadapter.notifyDataSetChanged();
								commsadapter.notifyDataSetChanged();
								// Restarts at the first page with the new sort, as the type popup
								// does.
								startNum = 1;
								new MyTask().execute(itemUrl);
								new MyWeshopTask().execute(shopUrl);
								new MyCommsTask().execute(commUrl);
								
								if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_daren) {
									darenView.setVisibility(View.VISIBLE);
									shopView.setVisibility(View.GONE);
									commView.setVisibility(View.GONE);
								}
								if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_weshop) {
									
									darenView.setVisibility(View.GONE);
									shopView.setVisibility(View.VISIBLE);
									commView.setVisibility(View.GONE);
								}
								if (mSearchGroup.getCheckedRadioButtonId() == R.id.group_comms) {
								
									darenView.setVisibility(View.GONE);
									shopView.setVisibility(View.GONE);
									commView.setVisibility(View.VISIBLE);
								}
								
								// Shows the string form of the tapped row's item as the current
								// sort.
								sortText.setText(""+item);
								
							}
						}

							if (popupWindow1 != null) {
								popupWindow1.dismiss();
							}
					}
				});
			}

	/**
	 * Shows the list for the checked segment. If the sort popup already exists, it swaps in that
	 * segment's labels: six for daren, three for shop, four for comm. Data is not re-fetched and
	 * NewSort is kept, so a number picked earlier is still sent.
	 */
	private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup rg, int checkId) {
			if (checkId == R.id.group_daren) {
				if (checkId == R.id.group_daren) {
					
					// groups stays null until showsortWindow first runs, which also creates
					// lv_group1 and groupAdapter. A non-null groups therefore means both exist.
					if (groups != null) {
						// Empties the old adapter's list and notifies it before the new adapter is
						// set.
						groups.clear();
						groupAdapter.notifyDataSetChanged();

						groups = new ArrayList<String>();
						groups.add("距离 近到远");
						groups.add("推荐时间 近到远");
						groups.add("销量 高到低");
						groups.add("达人总等级 高到低");
						groups.add("分类等级 高到低");
						groups.add("登陆时间 近到远");

						groupAdapter = new GroupAdapter(getApplicationContext(), groups);
						lv_group1.setAdapter(groupAdapter);
						groupAdapter.notifyDataSetChanged();

					}

					darenView.setVisibility(View.VISIBLE);
					shopView.setVisibility(View.GONE);
					commView.setVisibility(View.GONE);

				}
			}else if (checkId == R.id.group_weshop) {
				if (checkId == R.id.group_weshop) {
					if (groups != null) {
						groups.clear();
						groupAdapter.notifyDataSetChanged();

						groups = new ArrayList<String>();
						groups.add("距离 近到远");
						groups.add("推荐量 高到低");
						groups.add("销量 高到低");
	
						groupAdapter = new GroupAdapter(getApplicationContext(), groups);
						lv_group1.setAdapter(groupAdapter);
						groupAdapter.notifyDataSetChanged();

					}
					
					darenView.setVisibility(View.GONE);
					shopView.setVisibility(View.VISIBLE);
					commView.setVisibility(View.GONE);

				}
			}else if (checkId == R.id.group_comms) {
				if (checkId == R.id.group_comms) {
					if (groups != null) {
						groups.clear();
						groupAdapter.notifyDataSetChanged();

						groups = new ArrayList<String>();
						groups.add("距离 近到远");
						groups.add("上架时间 近到远");
						groups.add("销量 高到低");
						groups.add("推荐量 高到低");
						
						groupAdapter = new GroupAdapter(getApplicationContext(), groups);
						lv_group1.setAdapter(groupAdapter);
						groupAdapter.notifyDataSetChanged();

					}
					
					darenView.setVisibility(View.GONE);
					shopView.setVisibility(View.GONE);
					commView.setVisibility(View.VISIBLE);

				}
			}
		}
	}
	
	/**
	 * The back button clears the "typeId" and "tagids" preference files, then closes the screen.
	 * The list header opens the type popup, and the sort area opens the sort popup.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.welife_item_back: {
				SharedPreferences.Editor typeid = getSharedPreferences("typeId", Context.MODE_PRIVATE).edit();
				typeid.clear();
				typeid.commit();
				
				SharedPreferences.Editor tagids = getSharedPreferences("tagids", Context.MODE_PRIVATE).edit();
				tagids.clear();
				tagids.commit();
				
				Welife_ItemActivity.this.finish();
			}
				break;
			case R.id.ll_item_list: {
				showWindow(v);
			}
				break;
			case R.id.sort_by_distance: {
				showsortWindow(v);
			}
				break;
			}
		}
	}
	
	//	达人AsyncTask
	class MyTask extends AsyncTask<String, Void, String> {
		 /**
		  * onPreExecute stops the pull indicator as the request starts, not when it ends.
		  */
		 @Override
		 protected void onPreExecute() {
			 mPullRefreshScrollView.onRefreshComplete();
			 super.onPreExecute();
		 } 

		 @Override
		 protected String doInBackground(String... params) {
			 // The URL argument is ignored; RequestData always posts to itemUrl.
			 return RequestData();
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
			 super.onPostExecute(result);
			 if(result!=null){
				 
				 // JSONAnalysis returns the same accumulating list. A new adapter is built and set
				 // each time so that darenView rebinds to it.
				 nlist = JSONAnalysis(result);
				 adapter = new MyDarenItemAdapter(getApplicationContext(), nlist);
				 darenView.setAdapter(adapter);
				 adapter.notifyDataSetChanged();
				 progressbar.dismiss();
			 }else if(result == null){
				 // A null reply shows a failure toast and leaves the current rows in place.
				 Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_LONG).show();
				 progressbar.dismiss();
			 }
		 }		  
	}
	
	//	微店AsyncTask
		class MyWeshopTask extends AsyncTask<String, Void, String> {
			 /**
			  * Same flow as MyTask for the shop list. onPreExecute stops the pull indicator when
			  * the request starts.
			  */
			 @Override
			 protected void onPreExecute() {
				 mPullRefreshScrollView.onRefreshComplete();
				 super.onPreExecute();
			 } 

			 @Override
			 protected String doInBackground(String... params) {
				 // Ignores its URL argument; RequestWeshopData posts to shopUrl.
				 return RequestWeshopData();
			 }
			 
			 @Override
			 protected void onPostExecute(String result) {
				 super.onPostExecute(result);
				 if(result!=null){
					 
					 // A new adapter around the accumulated shop rows is bound to shopView on
					 // every success.
					 nshoplist = JSONAnalyWeshopsis(result);
					 shopadapter = new ItemWeshopStatusAdapter(getApplicationContext(), nshoplist);
					 shopView.setAdapter(shopadapter);
					 shopadapter.notifyDataSetChanged();
					 progressbar.dismiss();
				 }else if(result == null){
					 Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_LONG).show();
				 }
			 }		  
		}
		
		//	社区AsyncTask
		class MyCommsTask extends AsyncTask<String, Void, String> {
			 /**
			  * Same flow as MyTask for the comm list, with the pull indicator stopped as the
			  * request starts.
			  */
			 @Override
			 protected void onPreExecute() {
				 mPullRefreshScrollView.onRefreshComplete();
				 super.onPreExecute();
			 } 

			 @Override
			 protected String doInBackground(String... params) {
				 // Ignores its URL argument; RequestCommsData posts to commUrl, and it also writes
				 // tagid to preferences.
				 return RequestCommsData();
			 }
			 
			 @Override
			 protected void onPostExecute(String result) {
				 super.onPostExecute(result);
				 if(result!=null){
					 
					 // A new adapter around the accumulated comm rows is bound to commView on
					 // every success.
					 ncommslist = JSONAnalyCommsis(result);
					 commsadapter = new MyCommsAdapter(getApplicationContext(), ncommslist);
					 commView.setAdapter(commsadapter);
					 commsadapter.notifyDataSetChanged();
					 progressbar.dismiss();
				 }else if(result == null){
					 Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_LONG).show();
				 }
			 }		  
		}
}
