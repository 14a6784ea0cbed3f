/*
 * Hosts the app's main screen: a slide menu whose entries swap fragments into one container, with
 * a header that shows the user's photo and real name. On creation and on every resume, a
 * background thread posts the stored member number to the user endpoint. When bizCode is 2000, it
 * copies profile fields into separate SharedPreferences files that this and other screens read
 * later. The workspace entry works differently: it logs into the chat SDK with stored credentials,
 * loads conversations, contacts and groups, then starts another activity. A static flag and a
 * timer make Back need two presses within two seconds to exit.
 */
package cn.callatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.job.DemoApplication;
import cn.callatec.app.activity.job.DemoHXSDKHelper;
import cn.callatec.app.activity.job.activity.JobMainActivity;
import cn.callatec.app.activity.job.db.UserDao;
import cn.callatec.app.activity.job.domain.User;
import cn.callatec.app.activity.sinfo.SinfoMainFragment;
import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.PeopleImageLoader;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	/** 记录是否已按过一次返回键 */
	private static boolean isExit = false;

	/** 获得Context的引用 */
	private Context context;

	/** 侧滑菜单 */
	private SlideMenu mMenu;

	/** 获取底部 一键连线 */
	private LinearLayout welife;
	/**
	 * Bound in onCreate to the same id_menu view as mMenu.
	 */
	private SlideMenu mainbg;
	/**
	 * Holds -1 when the launching intent carries no position extra.
	 */
	private int position;
	/** 获取底部 我的上游 */
	private LinearLayout job;

	/** 获取底部 工作间 */
	private LinearLayout manage;

	/**
	 * Each fragment is created on its first menu tap and then reused, so the container always
	 * shows the same instance for an entry; welifeFrag is also created by setDefaultFragment.
	 */
	private Per_Fragment perFrag;
	private We_LifeFragment welifeFrag;
	private Manage_Fragment manageFrag;
	private LinearLayout mWeshop;
	private MyShopMallWebFragment mallFrag;
	private LinearLayout sinfo;
	private SinfoMainFragment sinfoFrag;

	private LinearLayout personalInfo;

	private ImageView perInfo;

	/**
	 * The credentials are kept as fields because the asynchronous login callback reads them after
	 * onClick has returned, to store them on the application.
	 */
	private String currentUsername;

	private String currentPassword;

	/**
	 * Cleared when the progress dialog is cancelled; the login success callback checks it and
	 * stops early, so a cancelled login never opens the job screen.
	 */
	private boolean progressShow;

	/**
	 * Set in onCreate to the latest instance so other classes can reach this activity statically.
	 */
	public static Activity main;
	public static final int REQUEST_CODE_SETNICK = 1;

	private TextView user_name;

	/**
	 * Recreated in both onCreate and onResume, so each resume uses a fresh loader.
	 */
	PeopleImageLoader imageLoader;
	/**
	 * Created in onResume, which runs on the main thread, so it is tied to the main looper.
	 */
	private Handler handler = null;
	private Bitmap content = null;

	/**
	 * Touches views, so it must run on the main thread; it shows content in the avatar and the
	 * realName key from the "realName" preferences file in the name view.
	 */
	Runnable runableUserInfo = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {

			// 更新主UI, 显示图片
			perInfo.setImageBitmap(content);
			SharedPreferences PRealName = getSharedPreferences("realName", MODE_PRIVATE);
			String realname = PRealName.getString("realName", null);
			if("".equals(realname)){
				user_name.setText(realname);
				
			}else{
				
				user_name.setText(realname);
			}
		}
	};
	@Override
	protected void onResume() {
		// Network work runs on a new thread because Android rejects network calls on the main
		// thread; the result is only written to preferences, so the name set below is the value
		// cached by an earlier fetch, not this one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				String url = "http://app-server.example:9000/user/get";
				JSONObject jsonobj = new JSONObject();
				try {
					SharedPreferences memberNo = getSharedPreferences(
							"memberNo", MODE_PRIVATE);
					// If no member number was ever stored, the request is still sent with memberNo
					// 0.
					jsonobj.put("memberNo", memberNo.getInt("memberNo", 0));

				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				String res = httpclient.executePost(url, jsonobj.toString());
				// A null response skips parsing, leaving every cached value as it was.
				if (res != null) {
					try {
						JSONObject jsonObject = new JSONObject(res.toString());
						// getString throws JSONException when bizCode is missing; the catch below
						// only logs it, so nothing is stored.
						if (jsonObject.getString("bizCode").equals("2000")) {
							jsonObject.getString("realName");
							SharedPreferences PName = getSharedPreferences(
									"name", MODE_PRIVATE);
							SharedPreferences.Editor PName_set = PName.edit();
							PName_set.putString("realName",
									jsonObject.getString("realName"));
							PName_set.commit();
						}
						// A Toast needs a Looper on the calling thread, so one is prepared on this
						// worker thread first.
						if (jsonObject.getString("bizCode").equals("3000")) {
							Looper.prepare();
							Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();
		// Read synchronously from the cache; the empty default shows a blank name until a fetch
		// has stored one.
		SharedPreferences PName = getSharedPreferences("name", MODE_PRIVATE);
		String pername = PName.getString("realName", "");
		user_name.setText(pername);
		imageLoader = new PeopleImageLoader(this);
		handler = new Handler();
		SharedPreferences Per_photo = getSharedPreferences("Per_photoUrl", MODE_PRIVATE);
		// photourl is null until onCreate's fetch has stored a photo URL; it is passed to
		// DisplayImage unchanged.
		String photourl = Per_photo.getString("Per_photoUrl", null);

		imageLoader.DisplayImage(photourl, perInfo);
		

		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取传入的位置
		position = getIntent().getIntExtra("position", -1);
		context = this;
		// Tells the push SDK that the app has started; it takes the activity as context.
		PushAgent.getInstance(context).onAppStart();
		/** 定义无标题 **/
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** 绑定布局 **/
		setContentView(R.layout.activity_main);

		// 检测网络
		CheckHttpUtil.checkhttp(this);
		// Assigned before any view lookup, so the static reference exists even while the rest of
		// onCreate runs.
		main = this;
		imageLoader = new PeopleImageLoader(this);
		mainbg = (SlideMenu) findViewById(R.id.id_menu);
		// This fetch stores the full profile, while onResume's only refreshes the real name; both
		// write the real name to the same "name" file and key.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				String url = "http://app-server.example:9000/user/get";
				JSONObject jsonobj = new JSONObject();
				
				try {
					SharedPreferences memberNo = getSharedPreferences(
							"memberNo", MODE_PRIVATE);
					jsonobj.put("memberNo", memberNo.getInt("memberNo", 0));

				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				String res = httpclient.executePost(url, jsonobj.toString());
				if (res != null) {
					try {
						JSONObject jsonObject = new JSONObject(res.toString());
						if (jsonObject.getString("bizCode").equals("2000")) {
							
							Looper.prepare();
							// 用户实名
							jsonObject.getString("realName");
							// Each profile field goes into its own preferences file under one key;
							// for example, Manage_Cons_Activity reads the nickname back from
							// nc_name.
							SharedPreferences PName = getSharedPreferences(
									"name", MODE_PRIVATE);
							SharedPreferences.Editor PName_set = PName.edit();
							PName_set.putString("realName",
									jsonObject.getString("realName"));
							PName_set.commit();

							// 用户昵称

							jsonObject.getString("nickname");

							SharedPreferences NcName = getSharedPreferences(
									"nc_name", MODE_PRIVATE);
							SharedPreferences.Editor NcName_set = NcName.edit();
							NcName_set.putString("nickname",
									jsonObject.getString("nickname"));
							NcName_set.commit();

							// 用户电话

							jsonObject.getString("phone");
							SharedPreferences loginPhone = getSharedPreferences(
									"phone", MODE_PRIVATE);
							SharedPreferences.Editor loginPhone_set = loginPhone.edit();
							loginPhone_set.putString("phone",
									jsonObject.getString("phone"));
							loginPhone_set.commit();
							// 用户签名
							jsonObject.getString("signature");
							SharedPreferences QM = getSharedPreferences(
									"signature_1", MODE_PRIVATE);
							SharedPreferences.Editor QM_set = QM.edit();
							QM_set.putString("signature",
									jsonObject.getString("signature"));

							QM_set.commit();
							// 解析用户银行帐号，没有帐号时保存提示文字
							if (jsonObject.optJSONObject("memberAccount") != null) {
								JSONObject card = jsonObject
										.getJSONObject("memberAccount");
								Map<String, String> map = new HashMap<String, String>();
								// Every key of memberAccount is copied into map as a string. The
								// accountType and accountName writes run once per key, so after
								// the loop they hold what map contained on the last pass, which by
								// then has every key.
								for (Iterator<String> keys = card.keys(); keys.hasNext();) {
									String key = keys.next();
									map.put(key, card.getString(key));

									SharedPreferences accountType = getSharedPreferences(
											"accountType", MODE_PRIVATE);
									SharedPreferences.Editor accountType_set = accountType.edit();
									accountType_set.putString("accountType",
											map.get("accountType"));
									accountType_set.commit();
									SharedPreferences accountname = getSharedPreferences(
											"accountName", MODE_PRIVATE);
									SharedPreferences.Editor accountName_set = accountname.edit();
									String name = map
											.get("accountName");
									// Double quotes are stripped before storing, so a value of
									// "abc" with quotes becomes abc; a missing name leaves the
									// stored value as it was.
									if (name != null) {
										accountName_set.putString(
												"accountName", name.replace(
														"\"", ""));
									}
									accountName_set.commit();

								}
								SharedPreferences bankcode = getSharedPreferences(
										"bankCode", MODE_PRIVATE);
								SharedPreferences.Editor bankcode_set = bankcode.edit();
								// bankCode is written only when present; committing an editor with
								// no puts changes nothing.
								String backname = map.get("bankCode");
								if (backname != null) {
									bankcode_set.putString("bankCode",
											backname.replace("\"", ""));
								}
								bankcode_set.commit();
								SharedPreferences accountid = getSharedPreferences(
										"accountId", MODE_PRIVATE);
								SharedPreferences.Editor Acc_id_set = accountid.edit();
								String id = map.get("accountId");
								if (id != null) {
									// Quotes are removed the same way, so "123" with quotes is
									// stored as 123.
									String bankId = id.replace("\"", "");
									Acc_id_set.putString("accountId", bankId);
								}
								Acc_id_set.commit();
							} else {
								SharedPreferences accountid = getSharedPreferences(
										"accountId", MODE_PRIVATE);
								SharedPreferences.Editor Acc_id_set = accountid.edit();
								// With no account object, placeholder text is stored in accountId
								// itself, so a reader of that key gets display text rather than an
								// id.
								Acc_id_set.putString("accountId", "你没有添加账户");
								Acc_id_set.commit();
							}

							/**
							 * 个人信息的url路径 start
							 */
							jsonObject.getString("photoUrl");
							// This URL is what onCreate and onResume later pass to DisplayImage
							// for the avatar.
							SharedPreferences photo = getSharedPreferences(
									"Per_photoUrl", MODE_PRIVATE);
							SharedPreferences.Editor photo1 = photo.edit();
							photo1.putString("Per_photoUrl", jsonObject
									.getString("photoUrl").toString());
							photo1.commit();
							
							Intent intent = new Intent(MainActivity.this,
									Per_Fragment.class);
							intent.putExtra("photoUrl",
									jsonObject.getString("photoUrl"));
							/**
							 * 个人信息的url路径 end
							 */
							jsonObject.getString("province");

							SharedPreferences Pname = getSharedPreferences(
									"Pname", MODE_PRIVATE);
							SharedPreferences.Editor pname = Pname.edit();
							pname.putString("province",
									jsonObject.getString("province"));
							pname.commit();
							jsonObject.getString("city");

							SharedPreferences Cname = getSharedPreferences(
									"Cname", MODE_PRIVATE);
							SharedPreferences.Editor cname = Cname.edit();
							cname.putString("city",
									jsonObject.getString("city"));
							cname.commit();

							jsonObject.getString("sex");

							SharedPreferences sex_sp = getSharedPreferences(
									"sex", MODE_PRIVATE);
							SharedPreferences.Editor sex = sex_sp.edit();
							// A sex value of "0" is stored as 女; any other string, such as "1", is
							// stored as 男.
							if (jsonObject.getString("sex").equals("0")) {
								sex.putString("sex", "女");
							} else {
								sex.putString("sex", "男");
							}
							sex.commit();
							Looper.myLooper().quit();
							Looper.loop();
						}
						// A bizCode of 3000 only shows a toast; the cached values stay unchanged.
						if (jsonObject.getString("bizCode").equals("3000")) {
							Looper.prepare();
							Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();

		// Runs before the header views are looked up; it uses only the fragment manager, so their
		// order does not matter.
		this.setDefaultFragment();
		user_name = (TextView) findViewById(R.id.tv_user_name);

		// 获取 一键连线并设置点击事件
		welife = (LinearLayout) this.findViewById(R.id.fl_livespace);
		welife.setOnClickListener(this);

		mWeshop = (LinearLayout) findViewById(R.id.my_weshop);
		mWeshop.setOnClickListener(this);

		// 获得头像
		perInfo = (ImageView) findViewById(R.id.iv_port);
		// 设置点击事件
		perInfo.setOnClickListener(this);

		SharedPreferences Per_photo = getSharedPreferences("Per_photoUrl", MODE_PRIVATE);
		String photourl = Per_photo.getString("Per_photoUrl", null);

		// Shows the cached photo right away, before the background fetch above has finished.
		imageLoader.DisplayImage(photourl, perInfo);
		// 获取 我的上游
		job = (LinearLayout) this.findViewById(R.id.fl_workspace);
		job.setOnClickListener(this);

		// 获取 工作间
		manage = (LinearLayout) this.findViewById(R.id.fl_manager);
		manage.setOnClickListener(this);

		// 实例化
		mMenu = (SlideMenu) this.findViewById(R.id.id_menu);
		welife = (LinearLayout) this.findViewById(R.id.fl_livespace);

		personalInfo = (LinearLayout) this.findViewById(R.id.my_personalinfo);
		personalInfo.setOnClickListener(this);

		sinfo = (LinearLayout) this.findViewById(R.id.fl_sinfo);
		sinfo.setOnClickListener(this);

	}

	/**
	 * 设置默认Fragment
	 */
	private void setDefaultFragment() {

		// Puts a new We_LifeFragment into the container and keeps it in welifeFrag, so the
		// livespace menu entry later reuses this instance.
		FragmentManager fm = getFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();
		welifeFrag = new We_LifeFragment();
		transaction.replace(R.id.fl_container, welifeFrag);

		transaction.commit();

	}

	/* 返回键触发双击退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back gets custom handling, and super.onKeyDown is never called; every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}

		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// The flag is static, so it is shared by all instances. Pressing at 0 ms sets it and
		// schedules a reset at 2000 ms. A second press at 1500 ms finishes and exits, while a
		// press at 2500 ms finds the flag reset and starts over.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标志

		} else {

			this.finish();
			// Ends the whole process right after finishing, not just this activity.
			System.exit(0);
		}
	}

	/**
	 * 点击底部按钮
	 */
	@SuppressLint("CommitTransaction")
	@Override
	public void onClick(View v) {
		// FragmentManager或getFragmentManager()是用来管理Fragment的类，
		FragmentManager fm = getFragmentManager();
		// 我们使用它之前，需要先获得要它的管理对象
		FragmentTransaction transaction = fm.beginTransaction();
		// A single transaction is begun before the switch and committed after it. Fragment cases
		// replace the container and toggle the menu. Cases that start an activity commit an empty
		// transaction, and the logged-in workspace path returns without committing.
		switch (v.getId()) {
		// 个人 我的信息
		case R.id.iv_port:
			if (perFrag == null) {
				perFrag = new Per_Fragment();
			}
			transaction.replace(R.id.fl_container, perFrag);
			mMenu.toggle();

			break;

		// 个人 一键连线
		case R.id.fl_livespace:
			if (welifeFrag == null) {
				welifeFrag = new We_LifeFragment();
			}
			transaction.replace(R.id.fl_container, welifeFrag);
			mMenu.toggle();
			break;
		//商品创业
		case R.id.fl_sinfo:
			if (sinfoFrag == null) {
				sinfoFrag = new SinfoMainFragment();
			}
			transaction.replace(R.id.fl_container, sinfoFrag);
			mMenu.toggle();

			break;
		// 主菜单中的我的上游
			/**
			*工作空间入口
			*/
		case R.id.fl_workspace:
			// When the chat SDK already reports a login, the job screen opens at once and no
			// credentials are read.
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				// 已登录则直接进入
				startActivity(new Intent(this, JobMainActivity.class));

				return;
			}
			SharedPreferences HXuserName = getSharedPreferences("HXusername", MODE_PRIVATE);
			// Missing credentials default to empty strings, which are passed to login unchanged.
			currentUsername = HXuserName.getString("HXusername", "");

			// 用户密码
			SharedPreferences HXpassword = getSharedPreferences("HXpassword", MODE_PRIVATE);
			currentPassword = HXpassword.getString("HXpassword", "");
			// 登录环信
			progressShow = true;
			// Declared final so the login callbacks can update and dismiss it later.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			// UI updates inside these callbacks go through runOnUiThread.
			EMChatManager.getInstance().login(currentUsername, currentPassword,
					new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							if (!progressShow) {
								return;
							}
							DemoApplication.getInstance().setUserName(
									currentUsername);
							DemoApplication.getInstance().setPassword(
									currentPassword);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.setMessage(getString(R.string.list_is_for));
								}
							});

							// Conversations, contacts and groups must load before the job screen
							// opens; any failure logs out of the chat SDK, shows a failure toast
							// and stays on this screen.
							try {
								// 加载所有本地群和会话
								EMChatManager.getInstance()
										.loadAllConversations();
								processContactsAndGroups();// 处理好友和群组
							} catch (Exception e) {
								e.printStackTrace();
								// 取好友或者群聊失败，不让进入主页面
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pd.dismiss();
										DemoApplication.getInstance().logout(
												null);
										Toast.makeText(
												getApplicationContext(),
												R.string.login_failure_failed,
												Toast.LENGTH_LONG).show();
									}
								});
								return;
							}
							// The dialog is dismissed only while the activity is alive, but the
							// job screen is started either way.
							if (!MainActivity.this.isFinishing()) {
								pd.dismiss();
							}
							// 进入主页面
							Intent intent = new Intent(MainActivity.this,
									JobMainActivity.class);
							startActivity(intent);
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {

						}
					});

			break;
		// 工作间及设置
		case R.id.fl_manager:
			if (manageFrag == null) {
				manageFrag = new Manage_Fragment();
			}
			transaction.replace(R.id.fl_container, manageFrag);
			mMenu.toggle();
					break;
		// 个人登录页面个人信息
		case R.id.my_personalinfo:
			Intent intent1 = new Intent(this, WelifePersonalInfoActivity.class);
			startActivity(intent1);
			break;
		// 我的微商
		case R.id.my_weshop:
			if (mallFrag == null) {
				mallFrag = new MyShopMallWebFragment();
			}
			transaction.replace(R.id.fl_container, mallFrag);
			mMenu.toggle();
			break;
		default:
			break;
		}

		transaction.commit();

	}

	/**
	 * Called from the login success callback. It fetches contact usernames and builds a User with
	 * a sort header for each. It keeps the map on the application, saves the list through UserDao,
	 * and then has the SDK fetch groups, which it stores itself.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 每次登陆都去获取好友username
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();
		System.out.println("----------------" + usernames.toString());
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			setUserHearder(username, user);
			userlist.put(username, user);
		}

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(MainActivity.this);
		// The list copies the map's values, so contacts come out in HashMap order, not server
		// order.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取群聊列表(群聊里面只有groupid和groupname等简单信息，不包含members),sdk会把群组存入到内存和db中
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * Picks a one-letter index header from the nick, or from the username when the nick is empty.
	 * The entry item_new_friends gets an empty header, and a leading digit such as "8abc" gives
	 * "#". Otherwise the first character's pinyin decides: a first character 张 whose pinyin target
	 * starts with z gives "Z".
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			// The header is lowercased only for this range check; anything outside a to z, such as
			// a symbol, falls back to "#".
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	private void loginFailure2Umeng(final long start, final int code,
			final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// costTime is milliseconds since start, so a start 1200 ms ago reports 1200; it is
				// cast to int for both Umeng calls.
				long costTime = System.currentTimeMillis() - start;
				// ** umeng 监测推广信息
				// 参数一:使用 Context（activity）直接调用即可；
				// 参数二:表示所统计的数值的总称(这里统计登陆时间)；
				// 参数三:tag表示上面的字段所属的统计事件（这里登陆事件）；
				// 参数四:表示总称下面的详细数值的分类（这里是登陆花费的时间）；
				// 参数五:duration表示tag事件的某一统计分类发生的时间(这里登陆花费的时间)；

				Map<String, String> params = new HashMap<String, String>();
				params.put("status", "failure");
				// The numeric code is converted to a string because the parameter map holds only
				// strings.
				params.put("error_code", new StringBuilder().append(code)
						.toString());
				params.put("error_description", message);
				MobclickAgent.onEventValue(MainActivity.this, "login1", params,
						(int) costTime);
				MobclickAgent.onEventDuration(MainActivity.this, "login1",
						(int) costTime);
			}
		});
	}

	/**
	 * Has the public void (View) signature that a layout's android:onClick attribute needs, and
	 * only toggles the menu.
	 */
	public void toggleMenu(View view) {
		mMenu.toggle();
	} // OnClick事件响应函数
}
