/*
 * Shows the "super member" list for either a shop or a community, choosing by whether a shopId
 * extra arrived in the launching intent. onCreate reads the extras, sets the title and the
 * apply-for-manager button, and starts MyTask or MyCommTask. The task posts a JSON body carrying
 * the stored memberNo on a background thread, then parses the reply on the UI thread into a list
 * of maps for a ShopMemberListAdapter. Tapping a row opens that member's shop or community page.
 * The apply button posts the shared status field on its own thread, and a successful reply flips
 * the button through statusUI on the handler.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.adapter.ShopMemberListAdapter;
import cn.callatec.app.utils.AlertProgress;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.ShopCommImageLoader;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 展示当前商家或小区的所有达人
 * 点击相应的达人头像，进入所属的weshop||webcomms
 * */
public class Welife_Shop2SuperMemberActivity extends Activity implements View.OnClickListener{

	private LinearLayout back;
	private TextView applyManager;
	private TextView titleName;
	private ShopMemberListAdapter adapter;
	private MyListView darenView;
	private MyListView commView;
	private ShopCommImageLoader imageLoader; //imageView加载库
	private ImageView shopImg;
	private AlertProgress progressbar; 
	
	/**
	 * Replaced by JSONAnalysis only on a bizCode 2000 reply; any other reply leaves the previous
	 * list in place, so a failed refresh keeps showing the old rows.
	 */
	private List<Map<String, Object>> shopMemberList = new ArrayList<Map<String, Object>>(); //shop
	private List<Map<String, Object>> commMemberList = new ArrayList<Map<String, Object>>(); //comm
	
	//URL
	private static final String supMembUrl = "http://api.example:9000/share/shop/memberList";
	private static final String commsupMembUrl = "http://api.example:9000/share/comm/memberList";
	
	private Integer agency;
	private Integer isAgency;
	/**
	 * 0 means the user is already manager and 1 means they may apply; it is sent as-is to the
	 * status endpoint and flipped by statusUI after success. It stays null when the button is
	 * hidden or left unclickable.
	 */
	private Integer status;
	
	//bitmap
	BitmapDrawable bd;
	//接收intent参数
	String shopId, commId, photo, shopName, commName;
	
	Handler handler = null;
	
	/**
	 * Posted through handler from the request thread, so the view changes run on the thread that
	 * created the handler in onCreate. It toggles status (1 to 0 or 0 to 1) so the next request
	 * reports the new state, and it dismisses the progress dialog in both branches.
	 */
	Runnable statusUI = new Runnable() {
	
		@Override
		public void run() {
			if (status == 1) {
				status = 0;
				applyManager.setText("已成为店长");
				applyManager.setBackgroundResource(R.drawable.apply_grey);
				applyManager.setClickable(false);
				progressbar.dismiss();
			}else if (status == 0) {
				status = 1;
				applyManager.setText("申请店长");
				applyManager.setBackgroundResource(R.drawable.orage_corner_input);
				progressbar.dismiss();
			}
		}
	};
	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife__shop2_super_member);
		CheckHttpUtil.checkhttp(this);
		back = (LinearLayout) findViewById(R.id.shop2daren_back);
		back.setOnClickListener(this);
		
		//接收intent传值
		Intent intent = getIntent();
		photo = intent.getStringExtra("icon"); //店铺的图标
		shopImg = (ImageView) findViewById(R.id.shop_img_2web);
		applyManager = (TextView) findViewById(R.id.apply_shopManager);
		// The listener is attached before the setClickable(false) calls below, because
		// setOnClickListener makes a view clickable again; attaching it later would re-enable the
		// disabled button states.
		applyManager.setOnClickListener(this);
		darenView = (MyListView) findViewById(R.id.shop2daren_list);
		darenView.setOnItemClickListener(onclickcistener1);
		commView = (MyListView) findViewById(R.id.comm2daren_list);
		commView.setOnItemClickListener(onclickcistener2);
		
		titleName = (TextView) findViewById(R.id.shop_comm_name);
		shopId = intent.getStringExtra("shopId");
		shopName = intent.getStringExtra("shopName");
		commName = intent.getStringExtra("commName");
		commId = intent.getStringExtra("commId");
		// A shop name takes precedence; the community name is used only when no shop name was
		// passed.
		if (shopName != null) 
			titleName.setText(shopName);
		else if (commName != null) {
			titleName.setText(commName);
		}
		
		// Community pages have no manager application, so the button is removed from layout.
		if (commId != null) {
			applyManager.setVisibility(View.GONE);
		}
		
		//设置申请店长按钮状态
		if (shopId != null && commId == null) {
			// A missing extra yields 2; for agency that lands in the last branch ("出问题了"), and for
			// isAgency it lands in the error branch with the button disabled.
			isAgency = intent.getIntExtra("isAgency", 2); //店长
			agency = intent.getIntExtra("agency", 2);
			// Only agency 1 can leave the button clickable, and then only when isAgency is 0.
			if (agency.equals(1)) {
				if (isAgency.equals(1)) {
					status = 0;
					applyManager.setText("已成为店长");
					applyManager.setBackgroundResource(R.drawable.apply_grey);
					applyManager.setClickable(false);
				} else if (isAgency.equals(0)) {
					status = 1;
					applyManager.setText("申请店长");
					applyManager.setBackgroundResource(R.drawable.orage_corner_input);
				} else {
					applyManager.setText("出错了");
					applyManager.setBackgroundResource(R.drawable.apply_grey);
					applyManager.setClickable(false);
				}
			} else if (agency.equals(0)) {
				applyManager.setText("即将开始招商");
				applyManager.setBackgroundResource(R.drawable.apply_grey);
				applyManager.setClickable(false);
			} else if (agency == null) {
				applyManager.setText("出错了");
				applyManager.setBackgroundResource(R.drawable.apply_grey);
				applyManager.setClickable(false);
			} else if (agency.equals(2)) {
				applyManager.setText("出问题了");
				applyManager.setBackgroundResource(R.drawable.apply_grey);
				applyManager.setClickable(false);
			}
		}
		handler = new Handler();
		progressbar = new AlertProgress(this, R.style.dialog);
		Window win = progressbar.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;// 设置x坐标
		params.y = 0;// 设置y坐标
		win.setAttributes(params);
		// Created here but shown only when the apply button is tapped; statusUI dismisses it.
		progressbar.setCanceledOnTouchOutside(true);
		
		if (shopId != null) {
			WindowManager m = this.getWindowManager();
			Display d = m.getDefaultDisplay();
			Integer width = d.getWidth(); //获取屏幕宽度
			// Height is a third of the screen width, so a 1080-pixel-wide display gives a 1080×360
			// banner.
			Integer height = width/3;
			LinearLayout.LayoutParams mParams = 
					new LinearLayout.LayoutParams(width, height);
			shopImg.setLayoutParams(mParams);
			//显示网络图片
			imageLoader = new ShopCommImageLoader (this);
			// The fixed suffix is appended to the icon path from the intent before loading.
			imageLoader.DisplayImage(photo+"@750w.jpg", shopImg);
		}
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.shop2member_refresh);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    	// The same shop-or-community choice as the first load, so pulling to
                    	// refresh re-requests whichever list the screen is showing.
                    	if (shopId != null) {
                    		new MyTask().execute(supMembUrl);
						} else {
							new MyCommTask().execute(commsupMembUrl);
						}
                    }
                });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        
        if (shopId != null) {
    		new MyTask().execute(supMembUrl);
		} else {
			new MyCommTask().execute(commsupMembUrl);
		}
	}
	
	/**
	 * Runs inside MyTask.doInBackground, so it must not touch views. memberNo falls back to 0 when
	 * none is stored, and the shopId is re-read from the intent. A null shopId throws inside the
	 * try, which is caught, so the request is still posted without it.
	 */
	public String RequestData(){   //请求店铺的达人列表
		
		HttpClientUtil httpclient = new HttpClientUtil();
		shopId = getIntent().getStringExtra("shopId");
		JSONObject jsonobj=new JSONObject();
	    try{
	    	jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0)); 
	    	jsonobj.put("shopId", shopId.toString());
	    	
	    } catch (Exception e1) {
	    	e1.printStackTrace();
	    } 
		// Returns the raw response text; MyTask treats null as a failed request.
		return httpclient.executePost(supMembUrl, jsonobj.toString());
	}
	
	//JSONAnalysis 
	public List<Map<String, Object>> JSONAnalysis (String result) {
		// Copies every key of each array element into a HashMap with its raw JSON value, so
		// numbers such as memberNo stay boxed numbers for the click listener. On 2000 the list is
		// rebuilt from scratch; if parsing throws partway, the partly filled new list is what gets
		// returned.
		if (result!=null) {
			try {
				//判断返回值状态
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("bizCode").equals("2000")) {
					JSONArray jsonArray = new JSONObject(result).getJSONArray("superMemberList");
					shopMemberList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2  = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						//取出value中的所有key;
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = jsonObject2.get(key);
							map.put(key, value);
						}
						shopMemberList.add(map);
					}
				}
				// Shown from the UI thread because onPostExecute calls this method.
				if (jsonObject.getString("bizCode").equals("3000")) {
					Toast.makeText(getApplicationContext(), 
							"好像出了点问题哦", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shopMemberList;
	}
	
	//CommRequestData
	public String RequestCommData () {
		
		// Community counterpart of RequestData, called from MyCommTask.doInBackground with the
		// same memberNo fallback of 0.
		HttpClientUtil httpclient = new HttpClientUtil();
		commId = getIntent().getStringExtra("commId");
		JSONObject jsonobj=new JSONObject();
	    try{
	    	jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0)); 
	    	jsonobj.put("commId", commId.toString());
	    	
	    } catch (Exception e1) {
	    	e1.printStackTrace();
	    } 
		return httpclient.executePost(commsupMembUrl, jsonobj.toString());
	}
	
	//JSONAnalysis
		public List<Map<String, Object>> JSONAnalyCommsis(String result) {
			// Same parsing as JSONAnalysis, but it fills commMemberList instead, so the shop and
			// community lists never overwrite each other.
			if (result != null) {
				try {
					// 判断返回值状态
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("bizCode").equals("2000")) {
						JSONArray jsonArray = new JSONObject(result).getJSONArray("superMemberList");
						commMemberList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2  = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// 取出value中的所有key;
							Iterator<String> iterator = jsonObject2.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								Object value = jsonObject2.get(key);
								map.put(key, value);
							}
							commMemberList.add(map);
						}
					}
					if (jsonObject.getString("bizCode").equals("3000")) {
						Toast.makeText(getApplicationContext(),
								"好像出了点问题哦", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return commMemberList;
		}
		
	/*
	 * click listener
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.shop2daren_back:
			finish();
			break;
		case R.id.apply_shopManager:
			// Shown before the thread starts and dismissed only by statusUI, so a reply other than
			// 2000 or a null response leaves the dialog open until touched outside.
			progressbar.show();
			new Thread(new Runnable () {
				@Override
				public void run() {
					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj=new JSONObject();
					try{	
						Integer memberno = getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0);
						jsonobj.put("memberNo", memberno);
						jsonobj.put("shopId", shopId);  //从intent获取
						// Sends the state shown before the tap; the server's 2000 reply triggers
						// the local flip.
						jsonobj.put("status", status);  //此时的状态
					}catch (Exception e) {
			    		throw new NullPointerException();
					}
					String res=httpclient.executePost("http://api.example:9000/share/shop/status", jsonobj.toString());
					if (res != null) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							// Only this code changes the UI; every other reply, or a parse error,
							// is ignored.
							if (jsonObject.getString("bizCode").equals("2000")) {
								handler.post(statusUI);
							}
							if (jsonObject.getString("bizCode").equals("3000")) {
							}
						} catch (Exception e) {
						}
					}
				}
			}).start();
			break;
		}
	}
	
	/**
	 * Loads the shop list. The URL argument is ignored because RequestData always posts to
	 * supMembUrl.
	 */
	class MyTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            // Ends the pull-to-refresh indicator as soon as the task starts, before the request
            // runs.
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
            if (result != null) {
				// A fresh adapter is built on each load, so a refresh replaces the list view's
				// contents rather than appending to them.
				shopMemberList = JSONAnalysis(result); //解析json数据
				adapter = new ShopMemberListAdapter
						(getApplicationContext(), shopMemberList);
				darenView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else if (result == null) {
				Toast.makeText(getApplicationContext(), 
						"请求数据失败...", Toast.LENGTH_SHORT).show();
			}
        }
    }
	
	// 店铺弹出所有的达人
	private AdapterView.OnItemClickListener onclickcistener1 = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/*
    		 * 点击memberListview的那个达人头像，进相应达人的weshop中
    		 * 传递三个参数
    		 */
    		Object item = darenView.getAdapter().getItem(position);
    		// The cast relies on getItem returning the HashMaps built by JSONAnalysis; memberNo is
    		// then read straight from the parsed JSON.
    		HashMap<Object, Object> map = (HashMap<Object, Object>) item;
    		Integer memberNo = (Integer) map.get("memberNo");
    		//recive from intent
    		String shopName = getIntent().getStringExtra("shopName");
    		// The switch acts only at index 0, so for any non-empty map exactly one activity is
    		// started per tap; an empty map starts none.
    		for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0:
					Intent intent = new Intent(Welife_Shop2SuperMemberActivity.this,
							Welife_WeshopActivity.class);
					intent.putExtra("DarenmemberNo", memberNo); //达人的memberno
					// shopId comes from the field set in onCreate, which identifies the shop page
					// to open.
					intent.putExtra("shopId", shopId); //传递达人所在的shopid, weshop唯一标识
					intent.putExtra("shopName", shopName); //店铺名字
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
	};

	// 点击小区弹出小区的达人
	private AdapterView.OnItemClickListener onclickcistener2 = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, 
				View view, int position, long id) {
			/*
    		 * 点击memberListview的那个达人头像，进相应达人的wecomms中
    		 * 传递二个参数
    		 */
    		Object item = commView.getAdapter().getItem(position);
    		HashMap<Object, Object> map = 
    				(HashMap<Object, Object>) item;
    		Integer memberNo = (Integer) map.get("memberNo");
    		// As in the shop listener, only the first iteration starts WelifeCommsWebActivity,
    		// passing the member number and the commId field.
    		for (int i = 0; i < map.size(); i++) {
				switch (i) {
				case 0:
					Intent intent = new Intent(Welife_Shop2SuperMemberActivity.this,
							WelifeCommsWebActivity.class);
					intent.putExtra("DarenmemberNo", memberNo); //达人的memberno
					intent.putExtra("commId", commId); //传递达人所在的commId
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Loads the community list through RequestCommData; like MyTask, it ignores its URL argument.
	 */
	class MyCommTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            mPullRefreshScrollView.onRefreshComplete();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return RequestCommData();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
				// The parsed list feeds a new adapter on commView, leaving darenView untouched.
				commMemberList = JSONAnalyCommsis(result); //解析json数据
				adapter = new ShopMemberListAdapter
						(getApplicationContext(), commMemberList);
				commView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else if (result == null) {
				Toast.makeText(getApplicationContext(), 
						"请求数据失败...", Toast.LENGTH_SHORT).show();
			}
        }
    }
}
