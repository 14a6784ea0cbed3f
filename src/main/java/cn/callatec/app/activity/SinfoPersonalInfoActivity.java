/*
 * Shows one member's profile page: a header with background, avatar, signature and nickname, and
 * below it a list of that member's entries fetched from the server. onCreate reads the launching
 * intent to pick whose page it is. When the "circleInfo" extra is "1001", the member number comes
 * from the intent and the header from intent extras via SellorUI; otherwise the logged-in member
 * is used and SinfoUI fills the header from shared preferences. The list is loaded by
 * PerSinfoTask, which calls RequestpayData in the background, parses the reply with
 * JSONAnalypaysis and binds a SinfoPersonalAdapter. Worker threads hand UI work to the main thread
 * by posting Runnables to handler, and they share the target and shop fields with it.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.R;
import cn.callatec.app.activity.sinfo.SinfoMainFragment;
import cn.callatec.app.activity.sinfo.SinfoSendActivity;
import cn.callatec.app.adapter.SinfoPersonalAdapter;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.NotRoundPeopleIconImageLoader;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinfoPersonalInfoActivity extends Activity{
	private LinearLayout back;
	private ImageView icon;
	private ImageView SinfoMainBg;
	private TextView nickname,sign;
	private MyListView perList;
	private ImageView camera;
	private NotRoundPeopleIconImageLoader imageLoader;
	/**
	 * Endpoint for the entry list; pull-to-refresh posts to it again.
	 */
	private static final String personalUrl = "http://api.example:9000/member/infolist";
	private static final String getUserInfoUrl = "http://api.example:9000/user/get";//获取用户信息
	private static final String sinfoSellorUrl = "http://api.example:9000/sinfor/seller/get";
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private List<Map<String, Object>> infoExpList;
	private SinfoPersonalAdapter adapter;
	/**
	 * Logged-in member number from the "memberNo" preferences file, 0 when nothing is stored.
	 */
	Integer memberNo;
	/**
	 * Header data for the shown member, set from intent extras or from the user-info response and
	 * read by SellorUI.
	 */
	private String targMemberNo,targMemberBg,targMemberIcon,targMemberSign,targMemberNickname;//达人的个人资料
	private Handler handler = null;
	private ImageLoader defImageLoader;
	private DisplayImageOptions option=ImageLoaderOption.bgOption;//默认背景
	private DisplayImageOptions IconOption=ImageLoaderOption.PersonIconOptions;//默认头像
	private LinearLayout defItem;
	private String shopName,shopIco,shopdesc,shopImg;//店铺资料
	private String reShopInfoId;
	/**
	 * Copied once when the activity is constructed, so later changes to the static field are not
	 * seen; RequestpayData adds shopInfoId only when this is 1.
	 */
	private Integer ifIsShop = SinfoMainFragment.ifIsShop;//根据用户是否开店判断发送的参数
	/**
	 * Stays null unless the intent carries "circleInfo"; "1001" selects the other-member path in
	 * onCreate and SinfoUI.
	 */
	String ifIsCircle;//判断是否是彩信进来的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinfo_personal_info);
		initView();
		// Created on the main thread, so runnables posted to it run there. It must exist before
		// GetTargetMemberInfo or GetUserInfo start their threads, since those post to it.
		handler = new Handler();
		defImageLoader = ImageLoader.getInstance();
		// Read before the branch because both paths may need it as the target member number.
		memberNo =  getSharedPreferences("memberNo", MODE_PRIVATE)
				.getInt("memberNo", 0);
		//关于接收从彩信明细传过来的信息
		Intent intent = getIntent();
		if(intent.getStringExtra("circleInfo")!=null){
			ifIsCircle =  intent.getStringExtra("circleInfo");
			targMemberBg = intent.getStringExtra("backImg");
			targMemberSign = intent.getStringExtra("sign");
			targMemberIcon = intent.getStringExtra("photoUrl");
			targMemberNickname = intent.getStringExtra("nickname");
			// Another member's page: the default item is hidden and the number comes from the
			// "targMemberNo" extra.
			if(ifIsCircle.equals("1001")){
				defItem.setVisibility(View.GONE);
				targMemberNo = intent.getStringExtra("targMemberNo");
				//发送请求数据
				GetTargetMemberInfo();
				// An optional shop ID is kept so RequestpayData can send it as reShopInfoId; it is
				// set before the first PerSinfoTask starts.
				if(intent.getStringExtra("shopId")!=null){
					reShopInfoId = intent.getStringExtra("shopId");
				}
			}else{
				// Any other circleInfo value shows the logged-in member's own page.
				targMemberNo = memberNo.toString();
				GetUserInfo();
			}
		}else{
			targMemberBg = intent.getStringExtra("backImg");
			targMemberSign = intent.getStringExtra("sign");
			targMemberIcon = intent.getStringExtra("photoUrl");
			targMemberNickname = intent.getStringExtra("nickname");
			//发送请求数据
			GetUserInfo();
			// Set after GetUserInfo starts, but SinfoUI's preferences branch never reads it, and
			// the list task runs later.
			targMemberNo = memberNo.toString();
		}
		
		// Posted runnables cannot run until onCreate returns, because the main thread is busy, so
		// this loader is ready before SinfoUI uses it.
		imageLoader = new NotRoundPeopleIconImageLoader(getApplicationContext());
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sinfo_personal_refresh);
		// Each pull starts a fresh PerSinfoTask, which rebuilds the list from the new reply.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					new PerSinfoTask().execute(new String[]{personalUrl});
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		// Initial list load.
		new PerSinfoTask().execute(new String[]{personalUrl});
	}
	//点击彩信明细某个头像的时候，加载的那个达人的具体信息
	private void GetTargetMemberInfo() {
		// The thread does no work of its own: it only posts SellorUI, so the header shows the
		// intent extras already stored in the target fields.
		new Thread(){
			public void run() {
					//进入主线程刷新UI
					handler.post(SellorUI);
			}
			
		}.start();
	}
	//加载我自己的信息
	private void GetUserInfo(){
		// Only posts SinfoUI to the main thread, which then chooses between the network and
		// preferences branches.
		new Thread(){
			public void run() {
					//进入主线程刷新UI
					handler.post(SinfoUI);
			}
			
		}.start();	
	}
	/**
	 * Starts a list reload, then posts the fixed shop ID and targMemberNo to the seller endpoint
	 * on a worker thread.
	 */
	private void GetShopInfo(){
		new PerSinfoTask().execute(new String[]{personalUrl});
		new Thread(){
			public void run() {
				//进入子线程执行后台操作
				String shopInfoid = "olWOjtLJ1TJR0USnvVA6XSqi7UJQ2fKn";
				String res = null;
				 HttpClientUtil httpclient = new HttpClientUtil();
				    JSONObject jsonobj = new JSONObject();
				    try {
				            jsonobj.put("shopInfoid",shopInfoid);//店铺ID
				            jsonobj.put("memberNo",targMemberNo);
				            // Any exception while building or sending leaves res null, so the
				            // reply handling is skipped.
				            res = httpclient.executePost(sinfoSellorUrl, jsonobj.toString());
				    } catch (Exception e) {
				
				    }
				    if (res != null) {
				    	 try {
				            JSONObject jsonObject = new JSONObject(res);//返回的最外层的JSONObject
				            // On "2000" the four shop fields are stored before SellorUI is posted;
				            // a missing key throws and is swallowed by the catch below.
				            if (jsonObject.getString("bizCode").equals("2000")) {
				            	shopName = jsonObject.getString("shopName").toString();
				            	shopIco = jsonObject.getString("shopIco").toString();
				            	shopdesc = jsonObject.getString("shopdesc").toString();
				            	shopImg = jsonObject.getString("shopImg").toString();
				                    //进入主线程刷新UI
									handler.post(SellorUI);
				            } if (jsonObject.getString("bizCode").equals("3000")) {
				            	
				            } if (jsonObject.getString("bizCode").equals("4000")) {

				            	}
				    } catch (Exception e) {
						}
				    }
			}
			
		}.start();
	}
	//进入主线程刷新UI
	Runnable SinfoUI = new Runnable() {
		public void run() {
			// Network branch: runs the request on a new thread because this runnable executes on
			// the main thread.
			if(ifIsCircle!=null && ifIsCircle.equals("1001")){
				new Thread(){
					public void run() {
						//进入子线程执行后台操作
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						try {
							jsonobj.put("memberNo",targMemberNo);
						} catch (Exception e) {
						}
						String res = httpclient.executePost(getUserInfoUrl, jsonobj.toString());
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res);//返回的最外层的JSONObject
								if (jsonObject.getString("bizCode").equals("2000")) {
									targMemberNickname = jsonObject.getString("nickname").toString();
									targMemberIcon = jsonObject.getString("photoUrl").toString();
									targMemberSign = jsonObject.getString("signature").toString();
									// The header background is taken from the "shopImg" key of the
									// user-info reply.
									targMemberBg = jsonObject.getString("shopImg").toString();
									//进入主线程刷新UI
									handler.post(SellorUI);
								} if (jsonObject.getString("bizCode").equals("3000")) {
									
								} if (jsonObject.getString("bizCode").equals("4000")) {
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}else{
				// Each value sits in its own preferences file; missing text falls back to "", a
				// missing photo URL to null.
				String signature = getSharedPreferences("signature_1", MODE_PRIVATE)
						.getString("signature", "");
				String pername = getSharedPreferences("name", MODE_PRIVATE)
						.getString("realName", "");
				String photourl = getSharedPreferences("Per_photoUrl", MODE_PRIVATE)
						.getString("Per_photoUrl",null);
				String mainBG = getSharedPreferences("memberBg", MODE_PRIVATE)
						.getString("memberBg", "");
				// option is the default-background display setting chosen at field initialisation.
				defImageLoader.displayImage(mainBG, SinfoMainBg, option);
				sign.setText(signature);
				nickname.setText(pername);
				
				// The avatar here goes through NotRoundPeopleIconImageLoader, unlike SellorUI,
				// which uses the universal loader with IconOption.
				imageLoader.DisplayImage(photourl, icon);
			}
		}
	};
	//进入主线程刷新UI
	Runnable SellorUI = new Runnable() {
		public void run() {
			// Any exception while filling the header is logged with the tag "tags" instead of
			// being raised.
			try{
				//设置背景
				defImageLoader.displayImage(targMemberBg, SinfoMainBg, option);
				//设置头像
				defImageLoader.displayImage(targMemberIcon, icon, IconOption);
				//设置签名
				if("".equals(targMemberSign)){
					sign.setText("");
				}else{
					sign.setText(targMemberSign);
				}
				//设置昵称
				if("".equals(targMemberNickname)){
					nickname.setText("");
				}else{
					nickname.setText(targMemberNickname);
				}
			 }catch(Exception e){
				 Log.e("tags", ""+e);
			 }
		}
	};
	/**
	 * Must run after setContentView, since every lookup depends on the inflated layout.
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.sinfo_personal_back);
		icon = (ImageView) findViewById(R.id.sinfo_personal_icon);
		nickname = (TextView) findViewById(R.id.sinfo_personal_nickname);
		sign = (TextView) findViewById(R.id.sinfo_personal_sign);
		camera = (ImageView) findViewById(R.id.open_camera);
		perList = (MyListView) findViewById(R.id.sinfo_personal_list);
		defItem = (LinearLayout) findViewById(R.id.sinfo_personal_default_item);
		SinfoMainBg = (ImageView) findViewById(R.id.sinfo_personal_bg);
		camera.setOnClickListener(new MyOnClickListener());
		back.setOnClickListener(new MyOnClickListener());
		icon.setOnClickListener(new MyOnClickListener());
	}
	/**
	 * Runs on the PerSinfoTask worker thread. For example, on your own page with no shop flags the
	 * body is {"memberNo":5,"reMemberNo":"5"}.
	 */
	public String RequestpayData() {
		String shopInfoid = "olWOjtLJ1TJR0USnvVA6XSqi7UJQ2fKn";
		 HttpClientUtil httpclient = new HttpClientUtil();
		    JSONObject jsonobj = new JSONObject();
		    try {
		    	//获取自己的memberNo
				SharedPreferences preferences = getSharedPreferences("memberNo",
						MODE_PRIVATE);
			    // Reads a local memberNo, which shadows the field of the same name.
			    int memberNo = preferences.getInt("memberNo", 0);
		            jsonobj.put("memberNo",memberNo);
		            //获得查询的达人的memberNo
		            if(targMemberNo!=null){
		            	 jsonobj.put("reMemberNo",targMemberNo);//查询的达人的memberNo
		            }
		            if(ifIsShop == 1){
	            		jsonobj.put("shopInfoId",shopInfoid);
	            	}
		            //判断查询的达人是否开店
		            if(reShopInfoId!= null){
		            	jsonobj.put("reShopInfoId",reShopInfoId);//查询的达人的reShopInfoId
		            }
		    } catch (Exception e) {
		            // Any failure while building the body surfaces to the caller as a
		            // NullPointerException.
		            throw new NullPointerException();
		    }
		    // The raw reply is returned; onPostExecute treats null as a failed request.
		    String res = httpclient.executePost(personalUrl,
		            jsonobj.toString());
		    if (res != null) {
		    	Log.i("SinfoMainList", res);
		    }
		    return res;
	}
	//对取回的信息进行解析
	public List<Map<String, Object>> JSONAnalypaysis(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);//返回的最外层的JSONObject
				if (jsonObject.getString("bizCode").equals("2000")) {
					// The reply string is parsed a second time to reach the array.
					JSONArray jsonArray = new JSONObject(result).getJSONArray("sinforListinfo");
					// Assigned before the loop, so a failure partway through leaves only the items
					// parsed so far.
					infoExpList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Each item's keys are copied as they are into a map, whatever its shape.
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							map.put(key, jsonObject2.get(key));
						}
						infoExpList.add(map);
					}
					}
					// Runs on the main thread because it is called from onPostExecute, so showing
					// a Toast here works.
					if (jsonObject.getString("bizCode").equals("3000")) {
						//服务器错误
						Toast.makeText(getApplicationContext(), "\u597d\u50cf\u51fa\u4e86\u70b9\u95ee\u9898\u54e6", Toast.LENGTH_LONG)
								.show();
					}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infoExpList;
	}
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The back view closes the page; the camera view opens SinfoSendActivity with the
			// extra "camera" set to "true".
			switch (v.getId()) {
			case R.id.sinfo_personal_back:
				finish();
				break;
			case R.id.open_camera:
				Intent intent = new Intent(SinfoPersonalInfoActivity.this,SinfoSendActivity.class);
				intent.putExtra("camera", "true");
				startActivity(intent);
				break;	
			}
		}
	}
	/**
	 * Loads the entry list; the AsyncTask parameter is ignored because RequestpayData always posts
	 * to personalUrl.
	 */
	class PerSinfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Ends the pull-to-refresh indicator as soon as the task starts, not when the data
			// arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestpayData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply is ignored silently, while null shows the failure toast.
			if (result != null && !"".equals(result)) {
				infoExpList = JSONAnalypaysis(result);
				if(infoExpList!=null){
					// A new adapter is built for every successful load rather than updating the
					// old one.
					adapter = new SinfoPersonalAdapter(SinfoPersonalInfoActivity.this, infoExpList);
					perList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else if (result == null) {
				Toast.makeText(getApplicationContext(), "\u8bf7\u6c42\u6570\u636e\u5931\u8d25...", Toast.LENGTH_LONG).show();
			}
		}
	}
}
