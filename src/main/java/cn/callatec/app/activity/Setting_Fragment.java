/*
 * Builds the settings screen: it inflates the layout, wires every row to one shared click
 * dispatcher, sets the notification switch and fills the version label. The label is filled in two
 * ways: at view creation a worker thread reads the stored "version" preference and posts versionUI
 * through a Handler, and tapping the version row reads the installed versionName directly. The
 * same tap starts a second worker that asks the server for the latest version. The "version"
 * preference is shared state: written by that check and by the tap handler, and read at startup.
 */
package cn.callatec.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Fragment extends Fragment {

	private LinearLayout resetPwd;
	private LinearLayout msgnoti;
	private LinearLayout feedback;
	private LinearLayout share;
	private LinearLayout about;
	private LinearLayout version;
	private TextView setVersion;
	private SwitchButton switchbutton;
	/**
	 * Only assigned here, so the check in onCreateView always takes the branch with the switch on.
	 */
	private int state = 1;
	private Handler handler;
	/**
	 * Written by the startup worker thread and read by versionUI after the Handler posts it, so
	 * the write always happens before the read.
	 */
	private String VERSION;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);

		// Each row gets its own listener instance, but they are stateless and all route through
		// onClick by view id.
		resetPwd = (LinearLayout) view.findViewById(R.id.ll_reset_pwd);
		resetPwd.setOnClickListener(new MyOnClickListener());

		msgnoti = (LinearLayout) view.findViewById(R.id.ll_message_noti);
		msgnoti.setOnClickListener(new MyOnClickListener());

		share = (LinearLayout) view.findViewById(R.id.ll_invite_friends);
		share.setOnClickListener(new MyOnClickListener());

		feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
		feedback.setOnClickListener(new MyOnClickListener());
		
		version = (LinearLayout) view.findViewById(R.id.ll_version);
		version.setOnClickListener(new MyOnClickListener());
		
		setVersion = (TextView) view.findViewById(R.id.tv_setVersion);
		
		about = (LinearLayout) view.findViewById(R.id.ll_about);
		about.setOnClickListener(new MyOnClickListener());

		switchbutton = (SwitchButton) view
				.findViewById(R.id.switchbutton);
		// Both branches show the same toast, the text "true" or "false" from the new checked
		// state.
		switchbutton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean flag) {
						if (flag) {
							Toast.makeText(getActivity(), flag + "", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), flag + "", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Runs after the listener is attached, so setChecked may itself fire onCheckedChanged and
		// show a second toast.
		if (state == 0) {
			switchbutton.setChecked(false);
			Toast.makeText(getActivity(), "关", Toast.LENGTH_SHORT).show();
		} else {
			switchbutton.setChecked(true);
			Toast.makeText(getActivity(), "开", Toast.LENGTH_SHORT).show();
		}
		
		// The Handler binds to the thread that runs onCreateView, so versionUI posted from the
		// worker runs there and may touch setVersion.
		handler = new Handler();
		  new Thread(){
		   public void run() {
			   // getString returns null when the key was never stored, which versionUI turns into
			   // the bare label.
			   SharedPreferences sp = getActivity().getSharedPreferences("version", getActivity().MODE_PRIVATE);
			   VERSION = sp.getString("version", null);
			   handler.post(versionUI);
		   }
		  }.start();
		  

		return view;
	}

	/**
	 * A field initializer, so the Runnable exists from construction, before the worker in
	 * onCreateView can post it.
	 */
	Runnable versionUI = new Runnable() {

		public void run() {
			if(VERSION != null){
				setVersion.setText("版本号 V"+VERSION);
			}else{
				setVersion.setText("版本号");
			}

		}
	};	  
	
	/********************
	 * 
	 * 内部类
	 * 
	 ******************/

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_reset_pwd:
				Intent intent = new Intent(getActivity(),
						Setting_ResetpwdActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.ll_message_noti:
				Intent intent1 = new Intent(getActivity(),
						Setting_MsgnotifyActivity.class);
				getActivity().startActivity(intent1);
				break;
			case R.id.ll_invite_friends:
				Intent intent3 = new Intent(getActivity(),
						Setting_ShareActivity.class);
				getActivity().startActivity(intent3);
				break;
			case R.id.ll_feedback:
				Intent intent4 = new Intent(getActivity(),
						SettingFeedbackActivity.class);
				getActivity().startActivity(intent4);
				break;
			// The network check runs on a worker while the rest of this case runs at once on the
			// UI thread, so the label and the pref are set before the server answers.
			case R.id.ll_version:
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						// 2.访问的服务器地址
						String url = "http://api.example:9000/system/version/android";
						// A null body is sent; if res is null, nothing further happens, not even
						// the pref write below.
						String res = httpclient.executePost(url, null);
						JSONObject jsonObject;
						try {
							if (res != null) {

								jsonObject = new JSONObject(res);
						  	    SharedPreferences sp = getActivity().getSharedPreferences("version", getActivity().MODE_PRIVATE);
							    SharedPreferences.Editor e = sp.edit();
							    // Stored before bizCode is checked, so any reply that parses as
							    // JSON refreshes the pref, whatever its code.
							    String installed = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
							    e.putString("version", installed);
							    e.commit();
								
								if (jsonObject.getString("bizCode").equals("2000")) {
									
									// Toast needs a Looper on this worker thread; quit is called
									// before loop, so loop returns at once instead of blocking the
									// thread.
									Looper.prepare();
									if (jsonObject.getString("version").equals(installed)){
										Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), "最新版本为:" + jsonObject.getString("version"), Toast.LENGTH_SHORT).show();

										// Reached only when the server's "version" string differs
										// from the installed name, e.g. "1.2" against "1.1"; the
										// reply's "url" is opened with ACTION_VIEW.
										Uri uri = Uri.parse(jsonObject.getString("url").toString());
										Intent intent = new Intent(Intent.ACTION_VIEW,uri);
										startActivity(intent);		
									}
									Looper.myLooper().quit();
									Looper.loop();// 进入loop中的循环，查看消息队列
								}
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Looper.prepare();
									Toast.makeText(getActivity(),
											"登陆异常",
											Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
							}
						} catch (Exception e) {
							// Catches JSON, lookup and activity errors alike; failures only print
							// a stack trace and show nothing to the user.
							e.printStackTrace();
						}
					}
				}).start();
				
				String versionno = null;
				try {
					// The lookup may throw; versionno then stays null, the error toast shows and
					// null is written to the pref.
					versionno = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(versionno != null){
					setVersion.setText("版本号 V"+versionno);
				}else{
					Toast.makeText(getActivity(), "检测版本号出错", Toast.LENGTH_SHORT).show();
					setVersion.setText("版本号 ");
				}
			  	SharedPreferences sp = getActivity().getSharedPreferences("version", getActivity().MODE_PRIVATE);
			    SharedPreferences.Editor e = sp.edit();
			    // A null value here means later startup reads get null and show the label without
			    // a number.
			    e.putString("version", versionno);
			    e.commit();
				
				break;
			case R.id.ll_about:
				Intent intent5 = new Intent(getActivity(),
						Setting_AboutActivity.class);
				getActivity().startActivity(intent5);
				break;
			default:
				break;
			}
		}
	}

}
