/*
 * Collects a new shipping address (recipient name and phone prefilled from preferences, detailed
 * address, postal code, a region picked on a separate screen, and a default flag) and saves it.
 * The submit handler validates the phone and required fields, then writes the address locally
 * through Per_CusDB. It updates when addressinfo is set and otherwise inserts with a time-based
 * ID. It then posts the fields as JSON to the server on a background thread and returns to
 * Per_Custom_Activity when the server answers with bizCode 2000. myAddress is the shared state
 * that the focus listener and the submit handler both fill from the fields, and the region label
 * is filled through onActivityResult.
 */
package cn.callatec.app.activity.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.Per_Cus_ListVadd_Activity;
import cn.callatec.app.activity.R;
import cn.callatec.app.db.GYMDatabase;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//自定义添加收货地址――提交
public class Per_Cusadd_Activity extends Activity implements View.OnClickListener{
	/**
	 * Address being assembled; the submit handler copies every field into it before validating, so
	 * values missed by a focus change never reach the database.
	 */
	private Per_Cusitem myAddress;
	private CheckBox checkBox;
	private TextView Txt_pname,Txt_cname,Txt_dname;
	private LinearLayout Txt_add;
	private EditText Ext_xxdz, Ext_name, Ext_phone, Ext_YB;// 详细地址中文地址,收货人姓名,电话号码,邮编
	private Matcher m;
	private LinearLayout shdzadd_back;
	private LinearLayout postBtn;
	private static String dbname = "weavedreamdata.db";
	private static String apppackage = "cn.callatec.app.activity";
	private static int dbRec = R.raw.weavedreamdata;
	private static GYMDatabase mdb;
	Context context;
	Cursor cursor;
	private static SQLiteDatabase db;
	private Per_Cusitem addressinfo;
	/**
	 * Phone read from the "phone" preferences in onCreate, used only to prefill Ext_phone; empty
	 * when nothing was stored.
	 */
	String pmub="";
	String pername="";
	/**
	 * Clear buttons for name, phone, detailed address and postal code, in that order; the focus
	 * listeners show only the button of the focused field and hide the other three.
	 */
	LinearLayout ivDeleteText,ivDeleteText1,ivDeleteText2,ivDeleteText3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though name and phone are already
		// filled in.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_cusadd);//关联xml文件
		CheckHttpUtil.checkhttp(Per_Cusadd_Activity.this);
		//初始化自定义地址
		myAddress = new Per_Cusitem();
		//点击删除
		ivDeleteText=(LinearLayout) findViewById(R.id.ivDeleterealName);
		ivDeleteText.setOnClickListener(this);
		ivDeleteText1=(LinearLayout) findViewById(R.id.ivDeleterealName1);
		ivDeleteText1.setOnClickListener(this);
		ivDeleteText2=(LinearLayout) findViewById(R.id.ivDeleterealName2);
		ivDeleteText2.setOnClickListener(this);
		ivDeleteText3=(LinearLayout) findViewById(R.id.ivDeleterealName3);
		ivDeleteText3.setOnClickListener(this);
		
		Ext_xxdz = (EditText) findViewById(R.id.xxdz);
		Ext_xxdz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_xxdz.setCursorVisible(true); // 再次点击显示光标
					ivDeleteText2.setVisibility(View.VISIBLE);
					ivDeleteText1.setVisibility(View.GONE);
					ivDeleteText.setVisibility(View.GONE);
					ivDeleteText3.setVisibility(View.GONE);
				}else{
					ivDeleteText2.setVisibility(View.GONE);
				}
			}
		});
		Ext_YB = (EditText) findViewById(R.id.Ext_YB);
		Ext_YB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_YB.setCursorVisible(true); // 再次点击显示光标
					ivDeleteText3.setVisibility(View.VISIBLE);
					ivDeleteText.setVisibility(View.GONE);
					ivDeleteText2.setVisibility(View.GONE);
					ivDeleteText1.setVisibility(View.GONE);
				}else{
					ivDeleteText3.setVisibility(View.GONE);
				}
			}
		});
		// 省
		Txt_pname = (TextView) findViewById(R.id.text_pname);
		//取出手机号
		SharedPreferences settings=getSharedPreferences("phone", Context.MODE_PRIVATE);
		// Defaults to an empty string, so a user with no stored phone sees a blank field and fails
		// the format check on submit.
		pmub=settings.getString("phone", "");
		Ext_phone = (EditText) findViewById(R.id.Ext_phone);
		Ext_phone.setText(pmub);
		Ext_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_phone.setCursorVisible(true); // 再次点击显示光标
					ivDeleteText1.setVisibility(View.VISIBLE);
					ivDeleteText.setVisibility(View.GONE);
					ivDeleteText2.setVisibility(View.GONE);
					ivDeleteText3.setVisibility(View.GONE);
				}else{
					ivDeleteText1.setVisibility(View.GONE);
				}
			}
		});
		
		//取出姓名
		SharedPreferences settings1 = getSharedPreferences("name", Context.MODE_PRIVATE);
		pername=settings1.getString("realName", "");
		Ext_name = (EditText) findViewById(R.id.Ext_name);
		Ext_name.setText(pername);
		Ext_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_name.setCursorVisible(true); // 再次点击显示光标
					ivDeleteText.setVisibility(View.VISIBLE);
					ivDeleteText1.setVisibility(View.GONE);
					ivDeleteText2.setVisibility(View.GONE);
					ivDeleteText3.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.GONE);
				}
			}
		});
		//checkbox 默认地址复选框选中和没选中所对应的状态
		checkBox = (CheckBox) findViewById(R.id.address_checkbox);
		//点击提交按钮
		postBtn = (LinearLayout) findViewById(R.id.shdz_ok);
		//点击中国-省
		Txt_add = (LinearLayout) findViewById(R.id.text_add);
		// Opens the region picker with request code 2; its result comes back in onActivityResult
		// and fills Txt_pname.
		Txt_add.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//跳转到省市区选择页面
				Intent intent=new Intent(Per_Cusadd_Activity.this, Per_Cus_ListVadd_Activity.class);
	            startActivityForResult(intent,2);//表示这个页面可能会有返回值传回来
			}
		});
		
		//点击返回按钮跳回收货地址管理页面
		shdzadd_back = (LinearLayout) findViewById(R.id.shdzadd_back);
		shdzadd_back.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//跳转到 Per_Custom_Activity页面
				Intent intent=new Intent(Per_Cusadd_Activity.this, Per_Custom_Activity.class);
	            startActivity(intent);
	            // Hides the keyboard before finish so it does not stay open over the address list.
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘  
	            finish();
			}
		});
		
		// 为提交按钮设置监听器
		postBtn.setOnClickListener(click);
		//为输入框设置监听器
		Ext_xxdz.setOnFocusChangeListener(focusChanger);
		Ext_name.setOnFocusChangeListener(focusChanger);
		Ext_phone.setOnFocusChangeListener(focusChanger);
		Txt_pname.setOnFocusChangeListener(focusChanger);
	}
	
	//点击空白位置隐藏键盘
	@Override
    public boolean onTouchEvent(MotionEvent event) {  
         // 点击空白位置 隐藏软键盘  
         InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
         mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
         return super.onTouchEvent(event);     
    }  

	/**
	 * 手机号码验证
	 */
	public boolean isMobileNO(String mobiles) {
		// Eleven digits whose first three form an allowed prefix, for example "13812345678"
		// matches while "15412345678" fails because 154 is excluded, and a ten-digit or
		// twelve-digit number fails the \d{8} plus $ anchor.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		m = p.matcher(mobiles);
		return m.matches();
	}

	// 焦点变化时将输入内容同步到地址对象
	View.OnFocusChangeListener focusChanger = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			myAddress.setStreet(Ext_xxdz.getText().toString());
			myAddress.setName(Ext_name.getText().toString());
			myAddress.setPhone(Ext_phone.getText().toString());
			myAddress.setYb(Ext_YB.getText().toString());
			myAddress.setPname(Txt_pname.getText().toString());
		}
	};

	// 为控件设置监听事件
	View.OnClickListener click = new View.OnClickListener() {
		// Starts at 0, so the first click always passes the one-second check because the current
		// time in milliseconds is far above 1000.
		long lastClick;

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 提交
			case R.id.shdz_ok:
				String em = Ext_phone.getText().toString();
				// 判断电话号码格式是否正确
				if (!isMobileNO(em)) {
					Toast.makeText(Per_Cusadd_Activity.this,
							"请输入正确的手机格式", 1500).show();
				} else {
					// Debounce example: a click accepted at t=5000 sets lastClick; a click at 5800
					// is ignored (800 is not above 1000) and one at 6100 is accepted.
					if ((System.currentTimeMillis() - lastClick) > 1000) {
						lastClick = System.currentTimeMillis();
						myAddress.setStreet(Ext_xxdz.getText().toString());
						myAddress.setName(Ext_name.getText().toString());
						myAddress.setPhone(Ext_phone.getText().toString());
						myAddress.setYb(Ext_YB.getText().toString());
						myAddress.setPname(Txt_pname.getText().toString());
						postBtn.requestFocus();
						postBtn.setFocusable(true);
						postBtn.setFocusableInTouchMode(true);

						// Postal code is the only field not required; the getters cannot return
						// null here because each value was just set from toString.
						if (myAddress.getStreet().length() < 1
								|| myAddress.getName().length() < 1
								|| myAddress.getPhone().length() < 1
								|| myAddress.getPname().length() < 1) {
							Toast.makeText(getBaseContext(), "请完整填写收货人资料",
									Toast.LENGTH_SHORT).show();
						} else {
							myAddress.setStatus(checkBox.isChecked());

							// 将填写的收货地址存入数据库//
							Per_CusDB addressDB = Per_CusDB
									.getInstance(getBaseContext());
							// For a default address, every stored address is first marked
							// non-default and written back, so among the queried rows only the new
							// one carries the flag.
							if (checkBox.isChecked()) {
								List<Per_Cusitem> list = addressDB
										.queryAddress();
								if (list != null) {
									for (Per_Cusitem address : list) {
										address.setStatus(false);
										addressDB.updeteAddress(address);
									}
								}
							}
							// addressinfo chooses between updating an existing row and inserting a
							// new one.
							if (addressinfo != null) {
								if (addressDB.updeteAddress(myAddress)) {
									Toast.makeText(getBaseContext(), "修改收货地址成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getBaseContext(), "修改收货地址失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// 使用时间给收货人设置ID
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								Date dt = new Date();
								// The ID is the current time to the second, for example
								// "20240105093012"; because accepted submits are more than 1000 ms
								// apart, two submits from this screen get different IDs.
								String ID = sdf.format(dt);
								myAddress.setId(ID);
								if (addressDB.insertAddress(myAddress)) {
									Toast.makeText(getBaseContext(), "添加收货地址成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getBaseContext(), "添加收货地址失败",
											Toast.LENGTH_SHORT).show();
								}
							}
							//将收货地址提交到服务器
							new Thread(){
								public void run(){
									Looper.prepare();	
												HttpClientUtil httpclient = new HttpClientUtil();
												final JSONObject jsonobj = new JSONObject();
												final String url = "http://app.example:9000/address/save";
														httpclient.executePost(url,jsonobj.toString());//向服务器发送信息
														
														try {
														    
															SharedPreferences settings=getSharedPreferences("memberNo", Context.MODE_PRIVATE);
															// Falls back to member number 0 when no member
															// number was saved.
															int memberNo=settings.getInt("memberNo", 0);
															jsonobj.put("memberNo",memberNo);//会员编号
															jsonobj.put("customAddrUser",Ext_name.getText().toString());//收货人
															jsonobj.put("customAddrPhone", Ext_phone.getText().toString());//收货人手机
															jsonobj.put("customAddrDes", Ext_xxdz.getText().toString());//详细地址
															jsonobj.put("customAddrZipcode", Ext_YB.getText().toString());//邮编
															SharedPreferences Pname1=getSharedPreferences("Pname1", Context.MODE_PRIVATE);
															// Province, city and district come from the picker's
															// preference files, not from the text shown in
															// Txt_pname; each falls back to an empty string.
															jsonobj.put("customAddrSheng", Pname1.getString("cus_p1","").toString());//省市区
															SharedPreferences Cname1=getSharedPreferences("Cname1", Context.MODE_PRIVATE);
															jsonobj.put("customAddrShi", Cname1.getString("cus_c1","").toString());//省市区
															SharedPreferences Dname1=getSharedPreferences("Dname1", Context.MODE_PRIVATE);
															jsonobj.put("customAddrQu", Dname1.getString("cus_d1","").toString());//省市区
															
															// Sends "1" for a default address and "0" otherwise,
															// matching the status stored locally.
															if(checkBox.isChecked()){
														    	jsonobj.put("customAddrType", "1");//判断是否选中
														    }else{
														    	jsonobj.put("customAddrType", "0");
														    }
															
														} catch (Exception e) {
															e.printStackTrace();
														}
														
											 	 String result = httpclient.executePost(url,jsonobj.toString());	
												 Log.i("list", String.valueOf(result));
												// With no response the thread ends silently and the
												// screen stays open; the local save above has
												// already happened.
												if (result != null) {
													 try {
														 JSONObject jsonObject = new JSONObject(result);
														 // getString throws when bizCode is missing, which
														 // the catch below logs; only "2000" leaves the
														 // screen.
														 if(jsonObject.getString("bizCode").equals("2000"))
														 {	
															//跳转页面
															Intent intent = new Intent(Per_Cusadd_Activity.this,Per_Custom_Activity.class);
														    startActivity(intent);
														    //强制隐藏键盘 
														    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
														    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘  
														    finish();
														}				
														// "3000" shows a generic error toast and keeps the
														// user on the form; any other code does nothing.
														if(jsonObject.getString("bizCode").equals("3000"))
														 {												
															 Toast.makeText(getApplicationContext(), "异常",Toast.LENGTH_LONG).show();
															 Looper.myLooper().quit();
															 Looper.loop();
														 }
														 } catch (Exception e) {
														 e.printStackTrace();
														}
												 }
									 }
							}.start();
						}
					}
				}

				break;
			}
		}
	};



	@SuppressWarnings("deprecation")
	//重写页面返回值
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// requestCode and resultCode are not checked; when the picker closes without data,
			// data is null and the exception is caught below, leaving the region label unchanged.
			if (data.getExtras().getString("add_result1")!= null) {
				String result1 = data.getExtras().getString("add_result1");//得到新Activity 关闭后返回的数据

				Txt_pname.setText(result1);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the four clear buttons registered with this listener in onCreate; each one empties
	 * only its own field and leaves myAddress alone until the next focus change or submit.
	 */
	@Override
	public void onClick(View v) {
		//点击删除
		switch (v.getId()) {
		case R.id.ivDeleterealName:
			Ext_name.setText("");
			break;
		case R.id.ivDeleterealName1:
			Ext_phone.setText("");
			break;
		case R.id.ivDeleterealName2:
			Ext_xxdz.setText("");
			break;
		case R.id.ivDeleterealName3:
			Ext_YB.setText("");
			break;
		}
	}
}
