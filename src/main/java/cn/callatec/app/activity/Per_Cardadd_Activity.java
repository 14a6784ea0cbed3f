/*
 * Runs a form for adding a payout account, either a bank card or an Alipay ID, that is sent to the
 * server with an SMS verification code. onCreate fills the fields from several SharedPreferences
 * files and picks the starting layout from the saved "accountType" value. The Way_Window popup
 * switches between the two layouts and the account label. For bank cards, a key listener looks up
 * the bank code in a bundled SQLite database from the first six digits. The code button and the OK
 * button each post JSON on their own worker thread, and the MyCount timer locks the code button
 * for 30 seconds after a send succeeds.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.db.GYMDatabase;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.CommonUtils;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.Way_Window;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the delete icons, the code button and the OK and back
 * layouts, and dispatches on view id in onClick.
 */
public class Per_Cardadd_Activity extends Activity implements OnClickListener {
	private EditText ext_card, ext_cardname,ext_zfbid;
	String cardid = "";
	String cardname = "";
	/**
	 * Started only after the server accepts an SMS request; while it runs, the code button is
	 * disabled.
	 */
	private MyCount mc;// 验证码
	TextView Ext_cardbank;
	TextView edit_code;
	Button button_code;
	LinearLayout layout_bank_card, layout_zfb_id, layout_bank;
	TextView ext_cardway;
	private Context context;
	/**
	 * These three values are passed to GYMDatabase on every bank lookup, with the raw resource as
	 * the source of the database file.
	 */
	private static String dbname = "weavedreamdata.db";
	private static String apppackage = "cn.callatec.app.activity";
	private static int dbRec = R.raw.weavedreamdata; // raw 资源中的数据库文件

	/**
	 * Static and reassigned on every lookup, so they hold only the most recent open helper and
	 * database.
	 */
	private static GYMDatabase mdb = null; // 数据库操作类
	private static SQLiteDatabase db = null; // 完成对数据库的操作
	Cursor cursor;
	LinearLayout   cardadd_ok;
	LinearLayout  cardadd_back;
	LinearLayout ivDeleteText1,ivDeleteText2,ivDeleteText3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the form starts with
		// editable fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		CheckHttpUtil.checkhttp(this);
		setContentView(R.layout.activity_per__cardadd_);
		context = this;
		// Sets up a 30 s countdown with 1 s ticks; MyCount shows the remaining whole seconds on
		// the code button.
		mc = new MyCount(30 * 1000, 1000);
		edit_code = (TextView) this.findViewById(R.id.edit_code);
		button_code = (Button) this.findViewById(R.id.button_code);
		button_code.setOnClickListener(this);		
		layout_bank_card = (LinearLayout) this
				.findViewById(R.id.layout_bank_card);
		layout_zfb_id =  (LinearLayout) this
				.findViewById(R.id.layout_zfb_id);
		Ext_cardbank = (TextView) this.findViewById(R.id.Ext_cardbank);
		layout_bank = (LinearLayout) this.findViewById(R.id.layout_bank);
		

		// 卡号
	    ivDeleteText1 = (LinearLayout) this.findViewById(R.id.ivDeleterealName1);		
		ivDeleteText1.setOnClickListener(this);
		ivDeleteText2 = (LinearLayout) this.findViewById(R.id.ivDeleterealName2);		
		ivDeleteText2.setOnClickListener(this);
		ivDeleteText3 = (LinearLayout) this.findViewById(R.id.ivDeleterealName3);		
		ivDeleteText3.setOnClickListener(this);
		ext_card = (EditText) this.findViewById(R.id.Ext_card);
		// 支付宝账号
		ext_zfbid = (EditText) this.findViewById(R.id.Ext_ID);
		// 账户
		ext_cardway = (TextView) this.findViewById(R.id.Ext_cardway);
		// Opens the account-type popup anchored at the bottom of layout_way; itemsOnClick handles
		// the choice and dismisses it.
		ext_cardway.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wayWindow = new Way_Window(Per_Cardadd_Activity.this,
						itemsOnClick);
				wayWindow.showAtLocation(
						(View) Per_Cardadd_Activity.this.findViewById(R.id.layout_way),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		SharedPreferences preferences_cardway = getSharedPreferences(
				"accountType", Context.MODE_PRIVATE);
		String card_way = preferences_cardway.getString("accountType", "");
		// A saved accountType of "1" shows only the Alipay ID row; any other value, including the
		// empty default, keeps the bank card and bank rows and installs the lookup listener.
		if (card_way.equals("1")) {
			layout_bank_card.setVisibility(View.GONE);
			layout_zfb_id.setVisibility(View.VISIBLE);
			layout_bank.setVisibility(View.GONE);
			// 支付宝号
			SharedPreferences preferences_card = getSharedPreferences(
					"accountId_add", Context.MODE_PRIVATE);
			// The same "accountId_add" value fills whichever ID field is shown.
			cardid = preferences_card.getString("accountId_add", "");
			ext_zfbid.setText(cardid);
			
		} else {
			// cardid
			SharedPreferences preferences_card = getSharedPreferences(
					"accountId_add", Context.MODE_PRIVATE);
			cardid = preferences_card.getString("accountId_add", "");
			ext_card.setText(cardid);
			// cardbank
			SharedPreferences preferences_cardbank = getSharedPreferences(
					"bankCode", Context.MODE_PRIVATE);
			String bankname = preferences_cardbank.getString("bankCode", "");
			Ext_cardbank.setText(bankname);
			// 根据卡号前6位查询所属银行
			ext_card.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (ext_card.getText().toString().length() <6) {
						Ext_cardbank.setText("");
					} 
					
					// Example: the text "6222021234" gives the prefix "622202", which is matched
					// against the CODE_LENGTH column; the first matching BANK_CODE is shown, and
					// with no match the old bank text stays.
					if (ext_card.getText().toString().length() >=6) {
						String card = ext_card.getText().toString().substring(0, 6);
						// The database is opened and closed again on each key event rather than
						// held open.
						mdb = new GYMDatabase(context, dbname, apppackage, dbRec);
						mdb.openDatabase();
						db = mdb.getDatabase();
						String sql = "select BANK_CODE from bank_info where CODE_LENGTH=?";
						cursor = db.rawQuery(sql, new String[] { card }); // 执行查询，将Cursor置于start 记录之前
						if (cursor.moveToNext()) {
							cursor.moveToFirst();
							String bank_name = cursor.getString(cursor.getColumnIndex("BANK_CODE"));
							Ext_cardbank.setText(bank_name);
						}
						// The cursor is closed before the helper and the database, so no cursor is
						// left over the closed connection.
						cursor.close();
						mdb.closeDatabase();
						db.close();		
						return false;
					}else{		
						
						Ext_cardbank.setText("");
					}
					return false;
					
				}
			});
			// The caret stays hidden until the field first gets focus, which prefilled text would
			// otherwise show at once.
			ext_card.setCursorVisible(false);
			ext_card.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus shows this field's delete icon and hides the name field's icon, so at
					// most one of the two is visible.
					if (hasFocus) {
						ext_card.setCursorVisible(true);
						ivDeleteText1.setVisibility(View.VISIBLE);													
						ivDeleteText2.setVisibility(View.GONE);

					}else{
						ivDeleteText1.setVisibility(View.GONE);	
					}
				}
			});     
		}
		
		// 账户名
		SharedPreferences preferences_name = getSharedPreferences(
				"accountName", Context.MODE_PRIVATE);
		cardname = preferences_name.getString("accountName", "");
		ext_cardname = (EditText) this.findViewById(R.id.Ext_cardname);
		ext_cardname.setText(cardname);
		ext_cardname.setCursorVisible(false);
		
		// Mirrors the card field: focus shows icon 2 and hides icon 1; losing focus hides icon 2.
		ext_cardname.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ext_cardname.setCursorVisible(true);
					ivDeleteText2.setVisibility(View.VISIBLE);		
					ivDeleteText1.setVisibility(View.GONE);	
				}else{
					ivDeleteText2.setVisibility(View.GONE);		
				}
			}
		});  
		
		// Looks up the same view as before, so the watcher attaches to the Alipay field shown in
		// the layout.
		ext_zfbid = (EditText) this.findViewById(R.id.Ext_ID);
		ext_zfbid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 第二个参数int型start为，字符串开始替换的位置
				// 第三个参数int型before为，被替换的长度
				// 第四个参数int型count为，这次传进来的字符串长度
				// 所以被改的长度可以用count-before来算
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Icon 3 follows the text length rather than focus: it is visible whenever the Alipay
			// field is not empty.
			@Override
			public void afterTextChanged(Editable s) {
				// 代表改变完后
	             if (s.length() > 0) {
	                 ivDeleteText3.setVisibility(View.VISIBLE);
	             } else {
	                 ivDeleteText3.setVisibility(View.GONE);
	             }
			}
		});
		
		
		
		// ok
		cardadd_ok = (LinearLayout) this.findViewById(R.id.cardadd_ok);
		cardadd_ok.setOnClickListener(this);
		// back
		cardadd_back = (LinearLayout) this.findViewById(R.id.cardadd_back);
		cardadd_back.setOnClickListener(this);
	}

	/** 触摸屏幕空白区域，隐藏键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only receives touches that no child view consumed, so taps on blank areas close the
		// keyboard.
		InputMethodManager im = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	Way_Window wayWindow; // 弹出框
	// 为弹出框定OnClickListener
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			wayWindow.dismiss();
			switch (v.getId()) {
			// 账户
			case R.id.way_0:// 银行卡
				ext_cardway = (TextView) Per_Cardadd_Activity.this
						.findViewById(R.id.Ext_cardway);
				ext_cardway.setText("银行卡");
				// The choice is saved under "card_way", a different file and key from the
				// "accountType" that onCreate reads.
				SharedPreferences.Editor editor0 = getSharedPreferences(
						"card_way", Context.MODE_PRIVATE).edit();
				editor0.putString("card_way", "银行卡");
				editor0.commit();
				layout_bank_card.setVisibility(View.VISIBLE);
				layout_zfb_id.setVisibility(View.GONE);
				layout_bank.setVisibility(View.VISIBLE);
				// 根据卡号前6位查询所属银行
				ext_card.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (ext_card.getText().toString().length() <6) {
							Ext_cardbank.setText("");
						} 
						
						if (ext_card.getText().toString().length() >=6) {
							String card = ext_card.getText().toString().substring(0, 6);
							mdb = new GYMDatabase(context, dbname, apppackage, dbRec);
							mdb.openDatabase();
							db = mdb.getDatabase();
							String sql = "select BANK_CODE from bank_info where CODE_LENGTH=?";
							cursor = db.rawQuery(sql, new String[] { card }); // 执行查询，将Cursor置于start 记录之前
							if (cursor.moveToNext()) {
								cursor.moveToFirst();
								String bank_name = cursor.getString(cursor.getColumnIndex("BANK_CODE"));
								Ext_cardbank.setText(bank_name);
							}
							cursor.close();
							mdb.closeDatabase();
							db.close();		
							return false;
						}else{		
							
							Ext_cardbank.setText("");
						}
						return false;
						
					}
				});
				break;
			case R.id.way_1:// 支付宝
				// The card key listener, if already set, stays attached; only its rows are hidden.
				layout_bank_card.setVisibility(View.GONE);
				layout_zfb_id.setVisibility(View.VISIBLE);
				layout_bank.setVisibility(View.GONE);
				ext_cardway = (TextView) Per_Cardadd_Activity.this
						.findViewById(R.id.Ext_cardway);
				ext_cardway.setText("支付宝");
				SharedPreferences.Editor editor1 = getSharedPreferences(
						"card_way", Context.MODE_PRIVATE).edit();
				editor1.putString("card_way", "支付宝");
				editor1.commit();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Delete icons clear their field, OK and the code button start worker threads, and back
		// hides the keyboard and closes.
		switch (v.getId()) {
		
		// 卡号删除
		case R.id.ivDeleterealName1:
			ext_card.setText("");	
			// The bank name comes from the card prefix, so it is cleared together with the card
			// number.
			Ext_cardbank.setText("");	
			break;
		// 卡名删除
		case R.id.ivDeleterealName2:
			ext_cardname.setText("");		
			break;

		// ok按钮
		case R.id.cardadd_ok:
			// The request runs off the main thread; Looper.prepare lets this thread create the
			// Toasts shown below.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
			    	  HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String url = "http://app.example:9000/user/account/save";

				        // 客户端：如果请求数据方式是POST，就需要写一个json串，这个里面存放所有的请求参
						httpclient.executePost(url, jsonobj.toString());
						try {
								SharedPreferences preferences_memberNo = getSharedPreferences(
										"memberNo", Context.MODE_PRIVATE);
								// Defaults to 0 when no member number has been saved.
								int memberNo = preferences_memberNo
										.getInt("memberNo", 0);
							jsonobj.put("memberNo", memberNo);
							// 支付宝时发送支付宝账号，银行卡时发送卡号
							jsonobj.put("accountId", (layout_zfb_id.getVisibility() == View.VISIBLE ? ext_zfbid : ext_card).getText().toString());
							jsonobj.put("accountName", ext_cardname.getText().toString());
							jsonobj.put("bankCode", Ext_cardbank.getText().toString());
							jsonobj.put("authCode", edit_code.getText());
							// accountType is taken from the label; if the label is neither option,
							// the key is left out of the request.
							if (ext_cardway.getText().toString().equals("支付宝")) {
								jsonobj.put("accountType", "1");
							} else if (ext_cardway.getText().toString()
									.equals("银行卡")) {
								jsonobj.put("accountType", "0");
							}
			
					} catch (Exception e1) {
						e1.printStackTrace();
					}
						// A null response skips all result handling, so the form stays open with
						// no message.
						String res = httpclient.executePost(url, jsonobj.toString());

					if (res != null) {
						Log.i("list", res);
						try {
						JSONObject jsonObject = new JSONObject(res);
							// Only bizCode "2000" closes the screen, after hiding the keyboard; a
							// missing bizCode throws a JSONException, which is caught below.
							if (jsonObject.getString("bizCode").equals("2000")) {
									   //隐藏键盘
						         		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						         		inputMethodManager.hideSoftInputFromWindow(Per_Cardadd_Activity.this.getWindow().getDecorView()
						         				.getWindowToken(), 0);
										Per_Cardadd_Activity.this.finish();
								}
							// Shows the wrong-code message, then quits and runs this thread's
							// looper before the thread ends.
							if (jsonObject.getString("bizCode").equals("4001")) {
								Toast.makeText(getApplicationContext(),
										"验证码错误", Toast.LENGTH_SHORT).show();
								Looper.myLooper().quit();
								Looper.loop();						}
							
							if (jsonObject.getString("bizCode").equals("3000")) {                                        
								Toast.makeText(getApplicationContext(),
										"异常", Toast.LENGTH_SHORT).show();
								Looper.myLooper().quit();
								Looper.loop();
							}
					
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}				
			}.start();
			break;
		// 返回
		case R.id.cardadd_back:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
			this.finish();
			break;
		// 获取验证码
		case R.id.button_code:
			// 防止快速重复点击
			if (!CommonUtils.isFastDoubleClick()) {				
			new Thread(new Runnable() {
				public void run() {					
					  HttpClientUtil httpclient = new HttpClientUtil();   
					  JSONObject jsonobj = new JSONObject();
				        String url = "http://app.example:9000/user/sendmsmreged";
				        //客户端：如果请求数据方式是POST，就需要写一个json串，这个里面存放所有的请求参数
				        					        
				        try {
								// The phone comes from the "phone" preferences; if none is saved,
								// an empty string is sent.
								SharedPreferences preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
								String pmub = preferences.getString("phone", "");
								jsonobj.put("phone", pmub);
				        
				        } catch (Exception e1) {
							e1.printStackTrace();
						}
				        
				        String res = httpclient.executePost(url, jsonobj.toString());	
				      
				        if (res != null) {					 
				        	try {
				        	 JSONObject jsonObject = new JSONObject(res);
				        	
										if (jsonObject.getString("bizCode").equals("2000")) {       
											// Looper.prepare is called inside each branch; the
											// bizCode values are mutually exclusive, so it runs at
											// most once per thread.
											Looper.prepare();
											// The countdown starts only when the server accepts
											// the request, so a failed send leaves the button
											// usable.
											mc.start();
											Toast.makeText(
													getApplicationContext(),
													"请等待系统发送验证码", Toast.LENGTH_SHORT).show();
											Looper.myLooper().quit();
											Looper.loop();
										}
										if (jsonObject.getString("bizCode").equals("4001")) {
											Looper.prepare();
											Toast.makeText(
													getApplicationContext(),
													"手机号码错误", Toast.LENGTH_SHORT).show();
											Looper.myLooper().quit();
											Looper.loop();
										}
										if (jsonObject.getString("bizCode").equals("3000")) {
											Looper.prepare();
											Toast.makeText(
													getApplicationContext(),
													"异常", Toast.LENGTH_SHORT).show();
											Looper.myLooper().quit();
											Looper.loop();
										}                     
									
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
				}
			}).start();
		}	
		break;		
		}
	}

	/**
	 * Each tick disables the code button and shows the seconds left, and onFinish restores it, so
	 * the button cannot be used for the whole 30 s.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 定时完毕
			// Restores clickability, the orange background and the original label.
			button_code.setClickable(true);
			button_code.setBackgroundResource(R.color.orange);
			button_code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 定时过程
			button_code.setClickable(false);
			button_code.setBackgroundColor(R.color.grey);
			// Integer division drops the fraction; for example, 12400 ms left shows 12.
			button_code.setText("请等待(" + millisUntilFinished / 1000 + ")秒");
		}
	}
}
