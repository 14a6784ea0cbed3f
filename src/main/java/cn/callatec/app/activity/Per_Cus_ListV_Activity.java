/*
 * Shows a three-level province, city and district picker filled from BaseDBDao, with only one list
 * panel visible at a time, and sends the final choice to a server. onCreate shows the province
 * panel, binds the views, fills the adapters and then wires the item clicks. Each click stores the
 * picked item's id and name in fields that later clicks and the upload thread read, builds a new
 * adapter for the next level and switches panels. A district click starts a background thread that
 * posts the ids and the stored member number as JSON, and saves the province and city ids locally
 * when bizCode is 2000; the activity finishes without waiting for that thread.
 */
package cn.callatec.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.callatec.app.adapter.Custom_ListAdapter;
import cn.callatec.app.db.BaseDBDao;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.Custom_Item;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.List;

import org.json.JSONObject;

public class Per_Cus_ListV_Activity extends FragmentActivity implements View.OnClickListener{
	LinearLayout PerF_back;

	LinearLayout PerF_back1;

	LinearLayout PerF_back2;

	private ListView mLv_province;
	private ListView mLv_city;
	private ListView mLv_district;
	/**
	 * Ids of the current pick, written on the UI thread by item clicks and read later by the
	 * upload thread.
	 */
	private String pId;
	private String dId;
	private String cId;
	private List<Custom_Item> provinces;
	private List<Custom_Item> cities;
	private List<Custom_Item> districts;
	private Custom_ListAdapter mProvinceAdapter;
	private Custom_ListAdapter mCityAdapter;
	private Custom_ListAdapter mDistrictAdapter;
	private Context context;
	private String pName;
	private String cName;
	private String dName;
	/**
	 * Panels wrapping the three lists; the click handlers keep exactly one of them visible.
	 */
	LinearLayout mLinearLayout1;
	LinearLayout mLinearLayout2;
	LinearLayout mLinearLayout3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉头部的东东
		
		setContentView(R.layout.activity_listview);
		CheckHttpUtil.checkhttp(this);
		
		mLinearLayout1 = (LinearLayout) this.findViewById(R.id.list_province_1);
		mLinearLayout2 = (LinearLayout) this.findViewById(R.id.list_city_1);
		mLinearLayout3 = (LinearLayout) this.findViewById(R.id.list_district_1);
		// Starting on the province panel means a city or district can only be picked after the
		// level above it.
		mLinearLayout1.setVisibility(View.VISIBLE);
		mLinearLayout2.setVisibility(View.GONE);
		mLinearLayout3.setVisibility(View.GONE);
		
		PerF_back = (LinearLayout) this.findViewById(R.id.PerF_back);
		PerF_back.setOnClickListener(this);
		
		PerF_back1 = (LinearLayout) this.findViewById(R.id.PerF_back1);
		PerF_back1.setOnClickListener(this);
		
		PerF_back2 = (LinearLayout) this.findViewById(R.id.PerF_back2);
		PerF_back2.setOnClickListener(this);

		// Must be set before initData, because the DAO queries and adapters receive it.
		context = this;
		// Order matters: initView looks up the list views that initData and initOnItemClick use,
		// so calling either of them first would throw NullPointerException.
		initView();
		initData();
		initOnItemClick();
	}

	private void initOnItemClick() {
		mLv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 记录点击的item
				mProvinceAdapter.setSelectedPosition(position);
				// 刷新
				mProvinceAdapter.notifyDataSetInvalidated();
				
				// getItem returns Object, so the row is cast back to Custom_Item to read its id
				// and name.
				Custom_Item proItem = (Custom_Item) mProvinceAdapter.getItem(position);
				pId = proItem.getId();
				pName = proItem.getName();
				
				mLinearLayout1.setVisibility(View.GONE);
				mLinearLayout2.setVisibility(View.VISIBLE);
				mLinearLayout3.setVisibility(View.GONE);
				
				// 根据省份获取该省所有的市
				cities = BaseDBDao.getCitys(pId, context);

				// A new adapter replaces the old one on each click, so the city list is rebuilt
				// for the chosen province.
				mCityAdapter = new Custom_ListAdapter(context, cities, 0);
				mCityAdapter.notifyDataSetChanged();
				mLv_city.setAdapter(mCityAdapter);

				// 同理，获取县城
				districts = BaseDBDao.getCountrys(cId, context);

				mDistrictAdapter = new Custom_ListAdapter(context, districts, 0);
				mDistrictAdapter.notifyDataSetChanged();
				mLv_district.setAdapter(mDistrictAdapter);
			}
		});

		mLv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Moving to the district panel hides the city list, so this click is the only city
				// choice made on this visit.
				mLinearLayout1.setVisibility(View.GONE);
				mLinearLayout2.setVisibility(View.GONE);
				mLinearLayout3.setVisibility(View.VISIBLE);
				
				mCityAdapter.setSelectedPosition(position);
				// 刷新
				mCityAdapter.notifyDataSetInvalidated();
				Custom_Item proItem = (Custom_Item) mCityAdapter.getItem(position);
				cId = proItem.getId();
				cName = proItem.getName();
				

				// 同理，获取县城
				districts = BaseDBDao.getCountrys(cId,context);

				mDistrictAdapter = new Custom_ListAdapter(context, districts, 0);
				mDistrictAdapter.notifyDataSetChanged();
				mLv_district.setAdapter(mDistrictAdapter);
			}
		});

		mLv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 记录点击的item
				mDistrictAdapter.setSelectedPosition(position);

				// 刷新
				mDistrictAdapter.notifyDataSetInvalidated();
				// pId and cId were already set by the earlier province and city clicks, because
				// the panels only reach the district list through them.
				Custom_Item proItem = (Custom_Item) mDistrictAdapter.getItem(position);
				dId = proItem.getId();
				dName = proItem.getName();
				
				//开启线程将地址信息传到服务器保存
				new Thread(new Runnable() {
				public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();

				String result = null;
				JSONObject jsonobj = new JSONObject();
				String url = "http://app.example:9000/user/save";
                httpclient.executePost(url, jsonobj.toString());
            
				try {
					// 得到将要修改的用户id
					SharedPreferences perference = getSharedPreferences("memberNo",Context.MODE_PRIVATE);
					// Falls back to 0 when no member number has been stored.
					int memberNo2 = perference.getInt("memberNo", 0);
					jsonobj.put("province", pId.toString());
					jsonobj.put("city", cId.toString());
					jsonobj.put("regions", dId.toString());
					jsonobj.put("memberNo", memberNo2);
					

				} catch (Exception e) {
					e.printStackTrace();
					}
				// A null result skips parsing, so nothing is saved and no toast is shown.
				result = httpclient.executePost(url, jsonobj.toString());
				Log.i("Per_Name_Activity", String.valueOf(result));
				if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					//修改成功，保存省、市的id到preferences
					if (jsonObject.getString("bizCode").equals("2000")) {
						// Only the province and city ids are kept locally, each in its own
						// preference file; the district id is sent but not stored.
						SharedPreferences Pname = getSharedPreferences(
								"Pname", Context.MODE_PRIVATE);
						SharedPreferences.Editor p_name = Pname.edit();
						// 存入省份id
						p_name.putString("province", pId);
						p_name.commit();
						SharedPreferences Cname = getSharedPreferences(
								"Cname", Context.MODE_PRIVATE);
						SharedPreferences.Editor c_name = Cname.edit();
						// 存入市id
						c_name.putString("city", cId);
						c_name.commit();
					}
					
					
					if (jsonObject.getString("bizCode").equals("4001")){
						// A Toast needs a Looper on the thread that creates it, so one is prepared
						// on this worker thread first.
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "不知为何飞了", Toast.LENGTH_LONG).show();
						Looper.myLooper().quit();
						Looper.loop();
					
					}
					if (jsonObject.getString("bizCode").equals("3000")){
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
						Looper.myLooper().quit();
						Looper.loop();
					
				}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				}
				}
				}).start();
				// Runs on the UI thread right after start(), so the screen closes while the
				// request may still be in flight.
				finish();
			}
			});
	}
	
	private void initData() {
		// 获取所有省份
		provinces = BaseDBDao.getProvinces(context);
		mProvinceAdapter = new Custom_ListAdapter(context, provinces, 0);
		mLv_province.setAdapter(mProvinceAdapter);

		// 获取省份第一个item对应的市
		cities = BaseDBDao.getCitys(provinces.get(0).getId(), context);
		mCityAdapter = new Custom_ListAdapter(context, cities, 0);
		mLv_city.setAdapter(mCityAdapter);

		// 获取第一个市对应的列表
		districts = BaseDBDao.getCitys(cities.get(0).getId(), context);
		mDistrictAdapter = new Custom_ListAdapter(context, districts, 0);
		mLv_district.setAdapter(mDistrictAdapter);
	}

	private void initView() {

		mLv_province = (ListView) findViewById(R.id.list_province);
		mLv_city = (ListView) findViewById(R.id.list_city);
		mLv_district = (ListView) findViewById(R.id.list_district);
	}
	@Override
	public void onClick(View v) {
		// All three back buttons close the whole picker rather than stepping back one level.
		switch (v.getId()) {
		case R.id.PerF_back1:
			this.finish();
			break;
		case R.id.PerF_back:
			this.finish();
			
			break;
		case R.id.PerF_back2:
			
			this.finish();
			break;
		default:
			break;
		}

	}
}
