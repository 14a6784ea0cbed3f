/*
 * Edits an existing delivery address: it pre-fills the form from intent extras, looks up the
 * province, city and district ids in the local sys_area table, and shows the three names joined in
 * one label. The area ids live in the SharedPreferences files Xg_pId, Xg_cId and Xg_dId. onCreate
 * seeds them, onActivityResult overwrites them after the area picker returns, and the save thread
 * reads them when it builds the request. Save and delete each post JSON from a background thread,
 * and on bizCode "2000" they open Per_Custom_Activity and finish. The focus listeners and clear
 * buttons keep at most one clear button visible at a time.
 */
package cn.callatec.app.activity.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 收货地址
 */
public class Per_CusXGActivity extends Activity implements OnClickListener {
	/**
	 * Passed with apppackage and dbRec to the GYMDatabase constructor in onCreate; the sys_area
	 * lookups go through the database it opens.
	 */
	private static String dbname = "weavedreamdata.db";
	private static String apppackage = "cn.callatec.app.activity";
	private String name = "";
	private String phone = "";
	/**
	 * pname, cname and dname hold the customAddrSheng, customAddrShi and customAddrQu extras,
	 * which onCreate queries as SYS_AREA_ID values, not display names.
	 */
	private String pname = "";
	private String cname = "";
	private String dname = "";
	private String street = "";
	private String yb = "";
	/**
	 * Filled from the customAddrId extra and sent with both the delete and the save request.
	 */
	private String cusid = "";
	private Integer type;
	private TextView t_pname;
	private TextView t_cname;
	private TextView t_dname;
	private LinearLayout shdzxg_back;
	private LinearLayout Txt_xg;
	private TextView Txt_pname;
	private EditText Ext_name;
	private EditText Ext_phone;
	private EditText Ext_YB;
	private EditText Ext_xxdz;
	private LinearLayout postBtn;
	/**
	 * Four clear buttons, one per text field; onClick(View) empties the matching field.
	 */
	LinearLayout ivDeleteText;
	LinearLayout ivDeleteText1;
	LinearLayout ivDeleteText2;
	LinearLayout ivDeleteText3;
	private CheckBox checkbox;// 地址选择
	private TextView address_remove;
	/**
	 * Static, so all instances share these, and each onCreate reassigns them.
	 */
	private static GYMDatabase mdb;
	private static int dbRec = R.raw.weavedreamdata;
	private static SQLiteDatabase db;
	Context context;
	Cursor cursor;
	/**
	 * Holds the matcher from the latest isMobileNO call; only that method reads it.
	 */
	private Matcher m;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry; each field also hides its cursor until it gains
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_per_cus_xg);
		CheckHttpUtil.checkhttp(Per_CusXGActivity.this);

		ivDeleteText = (LinearLayout) findViewById(R.id.ivDeleterealName);
		ivDeleteText.setOnClickListener(this);// 姓名
		ivDeleteText1 = (LinearLayout) findViewById(R.id.ivDeleterealName1);
		ivDeleteText1.setOnClickListener(this);// 手机号
		ivDeleteText2 = (LinearLayout) findViewById(R.id.ivDeleterealName2);
		ivDeleteText2.setOnClickListener(this);// 详细地址
		ivDeleteText3 = (LinearLayout) findViewById(R.id.ivDeleterealName3);
		ivDeleteText3.setOnClickListener(this);// 邮编

		Intent intent = getIntent();

		street = intent.getStringExtra("customAddrDes");
		Ext_xxdz = (EditText) findViewById(R.id.xxdz);

		Ext_xxdz.setText(street);
		Ext_xxdz.setCursorVisible(false);
		ivDeleteText2.setVisibility(View.GONE);
		// On focus it shows this field's clear button and hides the other three; on blur it hides
		// its own, so at most one is visible.
		Ext_xxdz.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_xxdz.setCursorVisible(true);
					ivDeleteText2.setVisibility(View.VISIBLE);
					ivDeleteText1.setVisibility(View.GONE);
					ivDeleteText.setVisibility(View.GONE);
					ivDeleteText3.setVisibility(View.GONE);
				} else {
					ivDeleteText2.setVisibility(View.GONE);
				}
			}
		});

		name = intent.getStringExtra("customAddrUser");
		Ext_name = (EditText) findViewById(R.id.Ext_name);
		Ext_name.setText(name);
		Ext_name.setCursorVisible(false);
		Ext_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moves the caret to the end so typing appends to the pre-filled name.
					Ext_name.setSelection(Ext_name.getText().length());
					Ext_name.setCursorVisible(true);
					ivDeleteText.setVisibility(View.VISIBLE);
                    ivDeleteText1.setVisibility(View.GONE);
                    ivDeleteText2.setVisibility(View.GONE);
                    ivDeleteText3.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.GONE);
				}
			}
		});

		phone = intent.getStringExtra("customAddrPhone");
		Ext_phone = (EditText) findViewById(R.id.Ext_phone);
		Ext_phone.setText(phone);
		Ext_phone.setCursorVisible(false);
		ivDeleteText1.setVisibility(View.GONE);
		Ext_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_phone.setSelection(Ext_phone.getText().length());
					Ext_phone.setSelection(Ext_phone.getText().length());
					Ext_phone.setCursorVisible(true);
					ivDeleteText1.setVisibility(View.VISIBLE);
					ivDeleteText.setVisibility(View.GONE);
					ivDeleteText2.setVisibility(View.GONE);
					ivDeleteText3.setVisibility(View.GONE);
				} else {
					ivDeleteText1.setVisibility(View.GONE);
				}
			}
		});

		yb = intent.getStringExtra("customAddrZipcode");
		Ext_YB = (EditText) findViewById(R.id.Ext_YB);
		Ext_YB.setText(yb);
		Ext_YB.setCursorVisible(false);
		Ext_YB.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Ext_YB.setCursorVisible(true);
					ivDeleteText3.setVisibility(View.VISIBLE);
					ivDeleteText.setVisibility(View.GONE);
					ivDeleteText2.setVisibility(View.GONE);
                    ivDeleteText1.setVisibility(View.GONE);
                } else {
					ivDeleteText3.setVisibility(View.GONE);
				}
			}
		});

		pname = intent.getStringExtra("customAddrSheng");
		// The id goes into preferences because the save thread reads Xg_pId, not pname, which lets
		// a later pick in onActivityResult replace it.
		SharedPreferences Xg_pId = getSharedPreferences("Xg_pId", Context.MODE_PRIVATE);
		Editor Xg_pId_Editor = Xg_pId.edit();
		Xg_pId_Editor.putString("Xg_pId", pname);
		Xg_pId_Editor.commit();
		context = this;
		mdb = new GYMDatabase(context, dbname, apppackage, dbRec);
		mdb.openDatabase();
		db = mdb.getDatabase();
		String sql = "select SYS_AREA_NAME from sys_area where SYS_AREA_ID=?";
		// String.valueOf turns a missing extra into the text "null", and the query runs with that
		// value.
		cursor = db.rawQuery(sql, new String[] { String.valueOf(pname) });
		// A matching row's SYS_AREA_NAME is written under PName; when no row matches, PName keeps
		// whatever an earlier visit stored, and the label shows that.
		while (cursor.moveToNext()) {
			cursor.moveToFirst();
			String code = cursor.getString(cursor.getColumnIndex("SYS_AREA_NAME"));
			SharedPreferences P_Name = getSharedPreferences("PName", Context.MODE_PRIVATE);
			Editor P_Name_Editor = P_Name.edit();
			P_Name_Editor.putString("PName", code);
			P_Name_Editor.commit();
		}
		// Closed before the variable is reused for the city lookup.
		cursor.close();

		cname = intent.getStringExtra("customAddrShi");
		SharedPreferences Xg_cId = getSharedPreferences("Xg_cId", Context.MODE_PRIVATE);
		Editor Xg_cId_Editor = Xg_cId.edit();
		Xg_cId_Editor.putString("Xg_cId", cname);
		Xg_cId_Editor.commit();
		String sql1 = "select SYS_AREA_NAME from sys_area where SYS_AREA_ID=?";
		cursor = db.rawQuery(sql1, new String[] { String.valueOf(cname) });
		while (cursor.moveToNext()) {
			cursor.moveToFirst();
			String code = cursor.getString(cursor.getColumnIndex("SYS_AREA_NAME"));
			SharedPreferences C_Name = getSharedPreferences("CName", Context.MODE_PRIVATE);
			Editor C_Name_Editor = C_Name.edit();
			C_Name_Editor.putString("CName", code);
			C_Name_Editor.commit();
		}
		cursor.close();

		dname = intent.getStringExtra("customAddrQu");
		SharedPreferences Xg_dId = getSharedPreferences("Xg_dId", Context.MODE_PRIVATE);
		Editor Xg_dId_Editor = Xg_dId.edit();
		Xg_dId_Editor.putString("Xg_dId", dname);
		Xg_dId_Editor.commit();
		String sql2 = "select SYS_AREA_NAME from sys_area where SYS_AREA_ID=?";
		cursor = db.rawQuery(sql2, new String[] { String.valueOf(dname) });
		while (cursor.moveToNext()) {
			cursor.moveToFirst();
			String code = cursor.getString(cursor.getColumnIndex("SYS_AREA_NAME"));
			SharedPreferences D_Name = getSharedPreferences("DName", Context.MODE_PRIVATE);
			Editor D_Name_Editor = D_Name.edit();
			D_Name_Editor.putString("DName", code);
			D_Name_Editor.commit();
		}
		cursor.close();
		mdb.closeDatabase();
		db.close();

		// The label is read back from the stored names and joined with no separator: p "A", c "B",
		// d "C" gives "ABC".
		SharedPreferences P_Name = getSharedPreferences("PName", Context.MODE_PRIVATE);
		String p = P_Name.getString("PName", "");
		SharedPreferences C_Name = getSharedPreferences("CName", Context.MODE_PRIVATE);
		String c = C_Name.getString("CName", "");
		SharedPreferences D_Name = getSharedPreferences("DName", Context.MODE_PRIVATE);
		String d = D_Name.getString("DName", "");

		Txt_pname = (TextView) findViewById(R.id.text_pname);
		Txt_pname.setText(p + c + d);

		cusid = intent.getStringExtra("customAddrId");

		// Defaults to 0 when the extra is absent.
		type = intent.getIntExtra("customAddrType", 0);

		checkbox = (CheckBox) findViewById(R.id.address_checkbox);
		// 地址选择
		if (type.equals(0)) {// 非默认地址时取消勾选
			checkbox.setChecked(false);
		}

		address_remove = (TextView) findViewById(R.id.address_remove);
		address_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network I/O runs on a worker thread because Android throws
				// NetworkOnMainThreadException for it on the main thread.
				new Thread() {
					public void run() {
						// Gives this thread a Looper, which a Toast needs when it is created here.
						Looper.prepare();
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String url = "http://shop.example:9000/address/del";
						httpclient.executePost(url, jsonobj.toString());
						try {
							SharedPreferences memberNo = getSharedPreferences("memberNo", Context.MODE_PRIVATE);
							// The member number defaults to 0 when the preference was never
							// written.
							int number = memberNo.getInt("memberNo", 0);
							jsonobj.put("memberNo", number);
							jsonobj.put("customAddrId", cusid.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						String res = httpclient.executePost(url, jsonobj.toString());
						// A null response leaves the screen as it is, with no message.
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								// Only "2000" and "3000" are handled; any other code is ignored,
								// and a missing bizCode key throws a JSONException that the catch
								// below prints.
								if (jsonObject.getString("bizCode").equals("2000")) {
									
									Intent intent = new Intent(Per_CusXGActivity.this, Per_Custom_Activity.class);
									startActivity(intent);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(Per_CusXGActivity.this.getWindow().getDecorView().getWindowToken(), 0);
									finish();
								}
								if (jsonObject.getString("bizCode").equals("3000")) {
									if (Looper.myLooper() == null) Looper.prepare();
									Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();			}
		});

		shdzxg_back = (LinearLayout) findViewById(R.id.shdzadd_back);
		shdzxg_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts Per_Custom_Activity anew and then finishes, rather than just
				// finishing this screen.
				Intent intent = new Intent(Per_CusXGActivity.this, Per_Custom_Activity.class);
				startActivity(intent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Per_CusXGActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				finish();
			}
		});
		Txt_xg = (LinearLayout) findViewById(R.id.text_xg);
		Txt_xg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The picker's answer arrives in onActivityResult, which does not check this
				// request code.
				Intent intent = new Intent(Per_CusXGActivity.this, Per_Cus_ListVadd_Activity.class);
				startActivityForResult(intent, 1);
			}
		});
		postBtn = (LinearLayout) findViewById(R.id.shdz_ok);
		postBtn.setOnClickListener(new OnClickListener() {
			// Lives on this listener instance and starts at 0, so the first accepted click always
			// passes the 1000 ms check.
			long lastClick;

			@Override
			public void onClick(View v) {
				// Checks run in this order: phone, then name, then detailed address, and only the
				// first failure is shown; the zip code is never checked.
				String em = Ext_phone.getText().toString();
				if (!isMobileNO(em)) {
					Toast.makeText(Per_CusXGActivity.this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
				} else if (Ext_name.getText().toString() == null || Ext_name.getText().toString().equals("")) {
					Toast.makeText(Per_CusXGActivity.this, "请输入名字", Toast.LENGTH_SHORT).show();
				} else if (Ext_xxdz.getText().toString() == null || Ext_xxdz.getText().toString().equals("")) {
					Toast.makeText(Per_CusXGActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				} else {
					// 防止重复提交
					if (System.currentTimeMillis() - lastClick > 1000) {
						lastClick = System.currentTimeMillis();
						new Thread() {
							public void run() {
								Looper.prepare();
								HttpClientUtil httpclient = new HttpClientUtil();
								JSONObject jsonobj = new JSONObject();
								String url = "http://shop.example:9000/address/save";
								httpclient.executePost(url, jsonobj.toString());
								// Any exception while filling the object is only printed, and the
								// request still goes out with the fields added before it.
								try {
									SharedPreferences memberNo = getSharedPreferences("memberNo", Context.MODE_PRIVATE);
									int number = memberNo.getInt("memberNo", 0);
									jsonobj.put("memberNo", number);
									jsonobj.put("customAddrUser", Ext_name.getText().toString());// 收货人姓名
									jsonobj.put("customAddrPhone", Ext_phone.getText().toString());// 收货人联系方式
									jsonobj.put("customAddrDes", Ext_xxdz.getText().toString());// 收货人地址
									jsonobj.put("customAddrZipcode", Ext_YB.getText().toString());// 邮编号

									// Area ids come from preferences, so they reflect either the
									// original address or the latest picker result.
									SharedPreferences xg_pid = getSharedPreferences("Xg_pId", Context.MODE_PRIVATE);
									String pid = xg_pid.getString("Xg_pId", "");
									jsonobj.put("customAddrSheng", pid.toString());

									SharedPreferences xg_cid = getSharedPreferences("Xg_cId", Context.MODE_PRIVATE);
									String cid = xg_cid.getString("Xg_cId", "");
									jsonobj.put("customAddrShi", cid.toString());

									SharedPreferences xg_did = getSharedPreferences("Xg_dId", Context.MODE_PRIVATE);
									String did = xg_did.getString("Xg_dId", "");
									jsonobj.put("customAddrQu", did.toString());
									// Sent as the strings "1" or "0", not as numbers.
									if (checkbox.isChecked()) {
										jsonobj.put("customAddrType", "1");
									} else {
										jsonobj.put("customAddrType", "0");
									}
									jsonobj.put("customAddrId", cusid.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								String res = httpclient.executePost(url, jsonobj.toString());
								// String.valueOf logs "null" when no response came back.
								Log.i("list", String.valueOf(res));
								if (res != null) {
									try {
										JSONObject jsonObject = new JSONObject(res);
										// On success it returns to the address list, hides the
										// keyboard and closes this screen.
										if (jsonObject.getString("bizCode").equals("2000")) {

											Intent intent = new Intent(Per_CusXGActivity.this, Per_Custom_Activity.class);
											startActivity(intent);
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(Per_CusXGActivity.this.getWindow().getDecorView().getWindowToken(), 0);
											finish();
										}
										if (jsonObject.getString("bizCode").equals("3000")) {
											if (Looper.myLooper() == null) Looper.prepare();
											Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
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
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view consumed, so tapping empty space
		// hides the keyboard.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the picker returns no Intent, data is null; the resulting NullPointerException is
		// caught and printed, and nothing changes.
		try {
			if (data.getExtras().getString("result1") != null) {
				// All three ids must be present; otherwise neither the label nor the stored ids
				// change.
				if (data.getExtras().getString("resultId1") != null && data.getExtras().getString("resultId2") != null
						&& data.getExtras().getString("resultId3") != null) {
					String result1 = data.getExtras().getString("result1");
					// The label takes the picker's combined text as is and is not rebuilt from the
					// database.
					Txt_pname.setText(result1);

					String resultId1 = data.getExtras().getString("resultId1");
					// Overwriting the three id preferences makes the next save send the picked
					// area instead of the original one.
					SharedPreferences Xg_pId = getSharedPreferences("Xg_pId", Context.MODE_PRIVATE);
					Editor Xg_pId_Editor = Xg_pId.edit();
					Xg_pId_Editor.putString("Xg_pId", resultId1);
					Xg_pId_Editor.commit();

					String resultId2 = data.getExtras().getString("resultId2");
					SharedPreferences Xg_cId = getSharedPreferences("Xg_cId", Context.MODE_PRIVATE);
					Editor Xg_cId_Editor = Xg_cId.edit();
					Xg_cId_Editor.putString("Xg_cId", resultId2);
					Xg_cId_Editor.commit();

					String resultId3 = data.getExtras().getString("resultId3");
					SharedPreferences Xg_dId = getSharedPreferences("Xg_dId", Context.MODE_PRIVATE);
					Editor Xg_dId_Editor = Xg_dId.edit();
					Xg_dId_Editor.putString("Xg_dId", resultId3);
					Xg_dId_Editor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Chooses which field to clear by the id of the tapped clear button.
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
		default:
			break;
		}
	}
	/**
	 * 手机正则判定
	 */
	public boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits: a 1, then 3 to 9, then 9 more digits, except that after 15
		// the third digit may not be 4. So "13812345678" passes, while "15412345678" and
		// "12012345678" fail.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		// The pattern is compiled again on every call, and the matcher is kept in the field m.
		m = p.matcher(mobiles);
		return m.matches();
	}

}
