/*
 * Shows a balance and a frozen amount passed in by the caller and lets the user submit a
 * whole-number withdrawal. The request is posted on a background thread, and its bizCode is
 * forwarded as the what of a message to MyHandler, which shows the matching toast on the main
 * thread. On success the amountNum runnable is also posted. It moves the withdrawn sum from the
 * balance text to the frozen text and keeps balanceNum and frozeNum in step, so a second
 * withdrawal subtracts from the updated figures.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeLife_Personal_WithDrawActivity extends Activity implements View.OnClickListener{
	private Button applyDraw;
	private LinearLayout back;
	/**
	 * Holds the balance as received or as last updated; amountNum strips any "元" before parsing
	 * it.
	 */
	String balanceNum;
	String frozeNum;
	/**
	 * Both handlers are created in onCreate on the main thread, so messages and runnables posted
	 * to them from the request thread run on the UI thread, where views may be touched.
	 */
	private Handler handler = null;
	private TextView withDrawNum;
	private Button drawHistory;
	private TextView balance;
	private TextView frozeAmount;
	MyHandler mHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_we_life__personal__with_draw);
		CheckHttpUtil.checkhttp(this);
		balance = (TextView) findViewById(R.id.balance_num);
		back = (LinearLayout)findViewById(R.id.withdraw_back);
		back.setOnClickListener(this);
		applyDraw = (Button)findViewById(R.id.apply_withdraw);
		applyDraw.setOnClickListener(this);
		drawHistory = (Button)findViewById(R.id.history_withdraw);
		drawHistory.setOnClickListener(this);
		withDrawNum = (TextView)findViewById(R.id.withdraw_num);
		
		frozeAmount = (TextView)findViewById(R.id.froze_amount);
		handler = new Handler();
		mHandler = new MyHandler();
		Intent intent = this.getIntent();
		// The balance is shown unchanged, whereas the frozen amount below gets "元" appended;
		// amountNum later writes both with the unit.
		balanceNum =intent.getStringExtra("balance");
		balance.setText(balanceNum);
		
		frozeNum = intent.getStringExtra("frozenMoney");
		frozeAmount.setText(frozeNum+"元");

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdraw_back:
			finish();
			break;
		case R.id.apply_withdraw:
			// Accepts only 1 to 9 digits, so empty input, decimals, signs and spaces are rejected.
			// The largest accepted value, 999999999, still fits in an Integer for valueOf below.
			if(!withDrawNum.getText().toString().matches("[0-9]{1,9}")){
				Toast.makeText(getApplicationContext(), "请输入您要提现的金额", Toast.LENGTH_SHORT).show();
			}else{
				new Thread(new Runnable() {
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						JSONObject jsonobj = new JSONObject();
						String url = "http://api.example:9000/user/withdrawal";
						
						// Falls back to member number 0 when none has been stored.
						Integer memberNo = getSharedPreferences("memberNo", Context.MODE_PRIVATE)
								.getInt("memberNo", 0);
						Integer amount = Integer.valueOf(withDrawNum.getText().toString());
						try {
							jsonobj.put("amount", amount);
							jsonobj.put("memberNo", memberNo);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						String res = httpclient.executePost(url, jsonobj.toString());

						// A null response sends no message, so the user sees no feedback.
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								// Each known bizCode is mapped to a message whose what carries the
								// same number; unknown codes are dropped.
								if (jsonObject.getString("bizCode").equals("2000")) {
									Message message = new Message();
							        message.what = 2000;
							        mHandler.sendMessage(message);
							        // Runs after the success toast message, because both go
							        // through the main looper in posting order.
							        handler.post(amountNum);
								}
								if (jsonObject.getString("bizCode").equals("4001")) {
									Message message = new Message();
							        message.what = 4001;
							        mHandler.sendMessage(message);
								}
								if (jsonObject.getString("bizCode").equals("4002")) {
									Message message = new Message();
							        message.what = 4002;
							        mHandler.sendMessage(message);
								}
								if (jsonObject.getString("bizCode").equals("4003")) {
									Message message = new Message();
							        message.what = 4003;
							        mHandler.sendMessage(message);
								}
								
								if (jsonObject.getString("bizCode").equals("3000")) {
									Message message = new Message();
							        message.what = 3000;
							        mHandler.sendMessage(message);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();				
			}
			break;
		case R.id.history_withdraw:
			Intent intent = new Intent(this,WelifeWithDrawListActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	/**
	 * Turns the bizCode sent from the request thread into a toast: 2000 is success, 4001 to 4003
	 * are specific refusals and 3000 is a general error.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            if(msg.what == 2000){
	            	Toast.makeText(getApplicationContext(), "提现成功，取现的金额将在三天内到账!", Toast.LENGTH_SHORT).show();
	            }
	            if(msg.what == 4001){
	            	Toast.makeText(getApplicationContext(), "余额不足", Toast.LENGTH_SHORT).show();
	            }
	            if(msg.what == 4002){
	            	Toast.makeText(getApplicationContext(), "会员编号错误", Toast.LENGTH_SHORT).show();
	            }
	            if(msg.what == 4003){
	            	Toast.makeText(getApplicationContext(), "您还未绑定收款账户", Toast.LENGTH_SHORT).show();
	            }
	            if(msg.what == 3000){
	            	Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_SHORT).show();
	            }
	            	            
	        }

	}
	
	// Moves the withdrawn amount from the displayed balance to the frozen amount
	Runnable amountNum = new Runnable() {
        public void run() {
            try {
            	// Splitting on "元" and rejoining removes the unit wherever it appears, so "150元"
            	// becomes "150" and parses to 150; a bare "150" passes through unchanged.
            	String[] amount = balanceNum.split("元");
            	StringBuffer sb = 	new StringBuffer();
            	for(int i = 0;i < amount.length;i++){
            		sb.append(amount[i]);
            	}
            	Integer oldBal = Integer.parseInt(sb.toString());
            	Integer cutNum = Integer.parseInt(withDrawNum.getText().toString());
            	// With a balance of 150, a frozen amount of 20 and an input of 50, the balance
            	// becomes 100 and the frozen amount 70.
            	Integer newBalanceInt = oldBal-cutNum;
            	Integer oldFroze = Integer.parseInt(frozeNum);
            	Integer newFroze = cutNum+oldFroze;
            	balance.setText(newBalanceInt.toString()+"元");
            	frozeAmount.setText(newFroze.toString()+"元");
            	// Stored without the unit, which matches the form the next run parses.
            	balanceNum = newBalanceInt.toString();
            	frozeNum = newFroze.toString();
            	withDrawNum.setText("");
            } catch (Exception e) {
                e.printStackTrace();
                
            }
        }
    };
}
