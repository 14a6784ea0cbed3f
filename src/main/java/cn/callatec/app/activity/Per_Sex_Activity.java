/*
 * Lets the user choose between two options, shown as sex_0 and sex_1. A tap moves the check icon
 * at once and starts run_0 or run_1 on a new thread. Each runnable posts memberNo and the value 0
 * or 1 to user/save. On bizCode "2000" it stores "女" or "男" under "sex" in the "sex" preferences,
 * and the page stays open. The icon is switched before the reply arrives and is left as it is
 * whatever the reply says.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONObject;

public class Per_Sex_Activity extends Activity implements View.OnClickListener{
	//自定义控件
	LinearLayout sex_back;
	TextView sex_1;
	TextView sex_0;
	/**
	 * sex_go_0 marks sex_0 and sex_go_1 marks sex_1; after any tap exactly one of them is visible,
	 * and before the first tap the layout decides.
	 */
	ImageView sex_go_0;
	ImageView sex_go_1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persex);
		CheckHttpUtil.checkhttp(this);
		sex_0 = (TextView)this.findViewById(R.id.sex_0);
		sex_0.setOnClickListener(this);	   	  
		sex_1 = (TextView)this.findViewById(R.id.sex_1);
		sex_1.setOnClickListener(this);	   	
		sex_back = (LinearLayout)this.findViewById(R.id.sex_back);
		sex_back.setOnClickListener(this);
		sex_go_0 = (ImageView)this.findViewById(R.id.sex_go_0);
		sex_go_1 = (ImageView)this.findViewById(R.id.sex_go_1);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sex_back:
			finish();
			break;
		// sex_1 sends value 1 and stores "男"; sex_0 sends 0 and stores "女".
		case R.id.sex_1:
			sex_go_0.setVisibility(View.GONE);
			sex_go_1.setVisibility(View.VISIBLE);
			
			//后台提交修改信息
			new Thread(run_1).start();
			break;
		case R.id.sex_0:
			sex_go_0.setVisibility(View.VISIBLE);
			sex_go_1.setVisibility(View.GONE);
			new Thread(run_0).start();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends sex 1. The preference is written only for "2000", "4001" and "3000" show toasts, and
	 * any other code or a null reply does nothing.
	 */
	private Runnable run_1 = new Runnable(){

		@Override
		public void run() {

		HttpClientUtil httpclient=new HttpClientUtil();
		JSONObject jsonobj=new JSONObject();
		String url="http://server.example:9000/user/save";
		try {
			// memberNo defaults to 0 when none was stored; a JSON error is only printed and the
			// post still goes out.
			jsonobj.put("memberNo", getSharedPreferences("memberNo", MODE_PRIVATE).getInt("memberNo", 0));
			jsonobj.put("sex", 1);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String res = httpclient.executePost(url,jsonobj.toString());
		if(res!=null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				// Stores the display text, not the number sent, so readers of the "sex" preference
				// get "男" or "女".
				if(jsonObject.getString("bizCode").equals("2000")){
					//修改成功，将信息用SharedPreferences保存
					SharedPreferences.Editor sex_w=getSharedPreferences("sex", MODE_PRIVATE).edit();
					sex_w.putString("sex", "男");
					sex_w.commit();
				}
				if(jsonObject.getString("bizCode").equals("4001")){
					// Prepares a Looper on this worker thread so that Toast.makeText can run here.
					Looper.prepare();   
		            Toast.makeText(getApplicationContext(), "飞起来了", Toast.LENGTH_LONG).show();
		            Looper.myLooper().quit();
		            Looper.loop();
		        }	
				if(jsonObject.getString("bizCode").equals("3000")){
					Looper.prepare();   
		            Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
		            Looper.myLooper().quit();
		            Looper.loop();
		        }	
			} catch (Exception e) {
				e.printStackTrace();
			}										
		}

	}
	
};
/**
 * Mirrors run_1 with value 0 and "女"; any change to the request or reply handling has to be made
 * in both runnables.
 */
private Runnable run_0 = new Runnable(){

	@Override
	public void run() {

	HttpClientUtil httpclient=new HttpClientUtil();
	JSONObject jsonobj=new JSONObject();
	String url="http://server.example:9000/user/save";
	try {
		jsonobj.put("memberNo", getSharedPreferences("memberNo", MODE_PRIVATE).getInt("memberNo", 0));
		jsonobj.put("sex", 0);
		
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	String res = httpclient.executePost(url,jsonobj.toString());
	if(res!=null){
		try {
			JSONObject jsonObject = new JSONObject(res);
			// On success, "女" replaces whatever was stored under "sex", including a value written
			// by run_1.
			if(jsonObject.getString("bizCode").equals("2000")){
				//修改成功，将信息用SharedPreferences保存
				SharedPreferences.Editor sex_w=getSharedPreferences("sex", MODE_PRIVATE).edit();
				sex_w.putString("sex", "女");
				sex_w.commit();
			}
			if(jsonObject.getString("bizCode").equals("4001")){
				Looper.prepare();   
	            Toast.makeText(getApplicationContext(), "飞起来了", Toast.LENGTH_LONG).show();
	            Looper.myLooper().quit();
	            Looper.loop();
	        }	
			if(jsonObject.getString("bizCode").equals("3000")){
				Looper.prepare();   
	            Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
	            Looper.myLooper().quit();
	            Looper.loop();
	        }	
		} catch (Exception e) {
			e.printStackTrace();
		}										
	}

}
	
};
	
}
