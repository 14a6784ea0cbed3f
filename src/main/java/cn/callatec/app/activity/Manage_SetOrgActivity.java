/*
 * Collects an organization's name, avatar and position, and posts them to the create endpoint. The
 * name comes from the "set_orgname" prefs written by the search screen. Avatar data arrives as the
 * intent extras B_picpath2 (Base64 image) and picpath2 (path). onCreate copies them into the prefs
 * keys B_picpath1 and picpath and decodes the image into the avatar view. Picking an avatar starts
 * Manage_OrgImgActivity for a result, which relaunches this activity with new extras. The create
 * button reads every value back from prefs on a worker thread.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 创建机构，这个类中设置机构头像、位置
 * */
@SuppressLint("NewApi")
public class Manage_SetOrgActivity extends Activity implements View.OnClickListener {
	FrameLayout set_orgImage;// 机构头像
	LinearLayout set_orgPosition;// 机构位置
	LinearLayout manageSeek_back;// 返回图标
	TextView succeed_org;//创建机构
	TextView set_orgname1;//创建机构名字

	ImageView perImg;// button显示头像（图片）
	TextView perImg_text;// 头像按钮上的文字

	/**
	 * Request code that onActivityResult matches for the avatar picker.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;  //  标识上传是否完成
	/**
	 * Time in milliseconds of the last accepted create tap. It starts at 0, so the first tap
	 * always passes the one-second check.
	 */
	long lastClick ;
	// 设置头像
	private Handler handler = null;
	private Bitmap content = null;//上传文件内容


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_set_org);
		CheckHttpUtil.checkhttp(this);// 网络检测

		//设置名字
		String orgname = getSharedPreferences("set_orgname", Context.MODE_PRIVATE).getString("set_orgname", "");
		set_orgname1 = (TextView) findViewById(R.id.set_orgname1);
		set_orgname1.setText(orgname);

		// back返回箭头
		manageSeek_back = (LinearLayout) findViewById(R.id.manageSeek_back);
		manageSeek_back.setOnClickListener(this);

		// 选择机构位置
		set_orgPosition = (LinearLayout) findViewById(R.id.set_orgPosition);
		set_orgPosition.setOnClickListener(this);
		// 创建机构
		succeed_org = (TextView)findViewById(R.id.succeed_org);
		succeed_org.setOnClickListener(this);

		/*
		 * 设置按钮上的文字和图片
		 */
		perImg_text = (TextView) findViewById(R.id.set_orgphono_txt);
		perImg = (ImageView) findViewById(R.id.set_orgphono);
		// 接收来自头像选择界面传来的头像内容和头像路径
		Bitmap bitmap = null;
		Intent intent = getIntent();
		String picContent = intent.getStringExtra("B_picpath2");
		// 保存头像文件的内容
		SharedPreferences.Editor B_picpath1 = getSharedPreferences("B_picpath1", Context.MODE_PRIVATE).edit();
		// When the activity starts without these extras, null is stored, which removes any earlier
		// value for the key.
		B_picpath1.putString("B_picpath1", picContent);
		B_picpath1.commit();
		// 保存头像文件的路径
		String picPath = intent.getStringExtra("picpath2");
		SharedPreferences.Editor picpath1 = getSharedPreferences("picpath", Context.MODE_PRIVATE).edit();
		picpath1.putString("picpath", picPath);
		picpath1.commit();
		// 解析成图片设为头像背景
		try {
			// If picContent is null or not valid Base64, the exception is caught and bitmap stays null, so
			// the background is an empty drawable.
			byte[] bitmapArray = Base64.decode(picContent, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		perImg.setBackground(new BitmapDrawable(bitmap));

		// 选择机构头像
		set_orgImage = (FrameLayout) findViewById(R.id.set_orgImage);
		set_orgImage.setOnClickListener(this);
	}

	/*处理图片*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's OK result is handled. The image content comes from the "B_picpath"
		// prefs key rather than the result intent, and the path comes from the photo_path extra.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			String picPath = data.getStringExtra("photo_path");//取得图片路径
			if (null == data || ("").equals(data)) {
				return;
			}
			String B_picpath = getSharedPreferences("B_picpath", Context.MODE_PRIVATE).getString("B_picpath", "");
			// Relaunching this activity runs onCreate again, which stores both extras and redraws
			// the avatar. Finishing the current instance leaves one copy on the stack.
			Intent manageorgintent = new Intent(Manage_SetOrgActivity.this,Manage_SetOrgActivity.class);
			manageorgintent.putExtra("B_picpath2", B_picpath);
			manageorgintent.putExtra("picpath2", picPath);
			Manage_SetOrgActivity.this.startActivity(manageorgintent);
			Manage_SetOrgActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manageSeek_back:
			finish();
			break;
		// 选择机构位置
		case R.id.set_orgPosition:
			Intent intent = new Intent(Manage_SetOrgActivity.this, Manage_SetOrgMap.class);
			startActivity(intent);
			break;
			// 选择机构头像
		case R.id.set_orgImage:
			Intent orgImg = new Intent(Manage_SetOrgActivity.this,Manage_OrgImgActivity.class);
			Manage_SetOrgActivity.this.startActivityForResult(orgImg,TO_SELECT_PHOTO);
			break;
			// 选择OK
		case R.id.succeed_org:
			// Taps within 1000 ms of the last accepted one only show a toast. For example, with
			// lastClick 5000 a tap at 5800 gives 800 and is rejected.
			if (System.currentTimeMillis() - lastClick <= 1000) {
				Toast.makeText(this, "心急吃不了热豆腐", Toast.LENGTH_SHORT).show();
			}else{
				lastClick = System.currentTimeMillis();
				//发送创建机构信息网络请求
				new Thread(new Runnable()  {
					@Override
					public void run() {
						HttpClientUtil httpclient =new HttpClientUtil();
						String url = "http://server.example:9000/manage/org/create";
						JSONObject jsonobj = new JSONObject();
						try {
							// memberNo defaults to 0, and the name and file values default to null
							// when never stored. location is always the fixed string "30,120".
							jsonobj.put("memberNo", getSharedPreferences("memberNo",Context.MODE_PRIVATE).getInt("memberNo", 0));//memberNo
							jsonobj.put("orgName", getSharedPreferences("set_orgname", Context.MODE_PRIVATE).getString("set_orgname", null));//orgName
							jsonobj.put("location", 30+","+120);//location
							jsonobj.put("filedata", getSharedPreferences("B_picpath1", Context.MODE_PRIVATE).getString("B_picpath1", null));//filedata
							jsonobj.put("fileName", getSharedPreferences("picpath", Context.MODE_PRIVATE).getString("picpath", null));// fileName
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String res = httpclient.executePost(url, jsonobj.toString());
						if (res != null) {
							Log.i("res", res);
						}
						JSONObject jsonObject;
						if (res != null) {
							try {
								jsonObject = new JSONObject(res.toString());
								if (jsonObject.getString("bizCode").equals("2000")) {
									// The screen closes only on "2000". Other codes keep it open,
									// and 3000, 4001 and 4002 also show a toast.
									finish();
								}
								/* 异常 */
								if (jsonObject.getString("bizCode").equals("3000")) {
									// 设置异常
									Looper.prepare();
									// Looper.prepare lets the toast be created on this worker
									// thread. Quitting before loop makes loop return at once, so
									// the thread can end. Each code matches at most one branch, so
									// prepare runs at most once.
									Toast.makeText(Manage_SetOrgActivity.this.getApplicationContext(),"异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								/* 创建机构失败 */
								if (jsonObject.getString("bizCode").equals("4001")) {
									Looper.prepare();
									Toast.makeText(Manage_SetOrgActivity.this.getApplicationContext(),"创建机构失败", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								// 机构名称
								if (jsonObject.getString("bizCode").equals("4002")) {
									// 机构名称错误
									Looper.prepare();
									Toast.makeText(Manage_SetOrgActivity.this.getApplicationContext(),
											"机构名称已被使用", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			}
			break;

		}
	}
}
