/*
 * Shows and refreshes a member's profile screen. Whenever the view is created or resumed, a worker
 * thread posts the stored memberNo to the user endpoint and copies each returned field into its
 * own private SharedPreferences file. The screen code then reads those files back, turns the
 * stored province and city IDs into names through a bundled SQLite area table, and loads a rounded
 * avatar on another thread that hands the bitmap to the main thread through a Handler. Row clicks
 * open edit screens, and a photo chosen through the result flow is uploaded on a separate thread.
 * The preference files are the only data shared between the fetch threads and the displayed text.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.address.Per_Custom_Activity;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.ImageForInternet;
import cn.callatec.app.utils.RoundedImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted in an Activity; almost every step calls getActivity(), so the code expects the fragment
 * to be attached while it runs.
 */
public class Per_Fragment extends Fragment {

	/**
	 * Together with photoUrl2, a row that opens the photo picker with request code
	 * TO_SELECT_PHOTO.
	 */
	private LinearLayout photoUrl1;
	private LinearLayout photoUrl2;
	/**
	 * Downloaded avatar. The avatar thread writes it, and the big-photo click handler fetches it
	 * again when null, then recompresses and replaces it.
	 */
	private Bitmap bitmap;
	protected static final int TO_UPLOAD_FILE = 1;
	public static final int RESULT_CODE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	LinearLayout realName1, nickName1, signature1, phone1, bankcard1, shdz1,
			site1, sex1, set_up;
	private TextView Txt_name, Txt_nickname, Txt_signature, Txt_phone,
			Txt_card, Txt_cardname, Txt_city, Txt_sex, Txt_regions;
	/**
	 * Static, so it keeps pointing at a view from the last fragment whose province lookup found a
	 * row.
	 */
	static TextView Txt_province;
	private ImageView perImg;
	private View view;
	private Cursor cursor;
	private SQLiteDatabase database;
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> list;
	/**
	 * Opened and closed twice in every onResume, once for each area lookup.
	 */
	private static SQLiteDatabase db;
	/**
	 * Created in onResume on the main thread, so runnables posted to it from the avatar thread run
	 * where views may be touched.
	 */
	private Handler handler = null;
	/**
	 * Rounded avatar produced by the avatar thread and shown by runableUserPhoto.
	 */
	private Bitmap content = null;
	private Context context = null;
	String accountId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before the fetch thread starts, and all row views are found after
		// it starts; the thread only writes preferences and never touches these views.
		view = inflater.inflate(R.layout.activity_per, container, false);
		// Runs the network call off the main thread. The results reach the screen only through
		// preferences, which onResume reads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				// 设置请求的服务器地址
				String url = "http://app-server.example:9000/user/get";

				JSONObject jsonobj = new JSONObject();

				try {
					// If no memberNo was ever stored, getInt returns 0, and 0 is what gets sent.
					SharedPreferences memberNo = getActivity()
							.getSharedPreferences("memberNo",
									getActivity().MODE_PRIVATE);

					jsonobj.put("memberNo", memberNo.getInt("memberNo", 0));
				} catch (JSONException e) {

					e.printStackTrace();
				}

				String res = httpclient.executePost(url, jsonobj.toString());
				// 如果请求失败，res会为null
				if (res != null && getActivity() != null) {
					// body中返回的是json格式的数据，对他提取处理即可
					try {
						// Every getString below throws JSONException when its key is missing.
						// Control then jumps to the catch, and the files written up to that point
						// stay committed. For example, if "signature" is absent, realName and
						// nickname are saved but phone, province, city, photo and sex are not.
						JSONObject jsonObject = new JSONObject(res.toString());
						// The preferences are written only when bizCode equals "2000"; any other
						// code leaves them holding their earlier values.
						if (jsonObject.getString("bizCode").equals("2000")) {
							// Gives this worker thread a Looper and ends it again at the close of
							// the branch, as the "3000" branch does around its toast. Calling
							// prepare a second time on the same thread would throw.
							Looper.prepare();
							String realName = jsonObject.getString("realName");
							// Each field goes into its own preferences file, and the file name
							// does not always match the key: realName goes into "name" and
							// signature into "signature_1". Readers must use the same pairs.
							SharedPreferences.Editor PName = getActivity()
									.getSharedPreferences("name",
											getActivity().MODE_PRIVATE).edit();
							PName.putString("realName",
									jsonObject.getString("realName"));
							PName.commit();

							String nickname = jsonObject.getString("nickname");
							SharedPreferences.Editor nickName = getActivity()
									.getSharedPreferences("nickname",
											getActivity().MODE_PRIVATE).edit();
							nickName.putString("nickname",
									jsonObject.getString("nickname"));
							nickName.commit();

							String QM = jsonObject.getString("signature");
							SharedPreferences.Editor QM1 = getActivity()
									.getSharedPreferences("signature_1",
											getActivity().MODE_PRIVATE).edit();
							QM1.putString("signature",
									jsonObject.getString("signature"));
							QM1.commit();
							// optJSONObject returns null when memberAccount is absent or is not an
							// object, which sends control to the else branch that resets the
							// account files.
							JSONObject memberaccount = jsonObject
									.optJSONObject("memberAccount");
							if (memberaccount != null) {

								JSONObject card = jsonObject
										.getJSONObject("memberAccount");
								Map<String, String> map = new HashMap<String, String>();
								// The account preferences are rewritten once for each key of
								// memberAccount. Until the "accountType" key has been copied into
								// map, the value written is null, so the stored value is right
								// only after the loop has passed that key.
								for (Iterator<String> keys = card.keys(); keys.hasNext();) {
									String key = keys.next();
									// getString converts non-string values to text, so numeric
									// account fields arrive here as strings.
									map.put(key, card.getString(key));
									map.get("accountType");
									SharedPreferences.Editor accountType = getActivity()
											.getSharedPreferences(
													"accountType",
													getActivity()
															.MODE_PRIVATE)
											.edit();
									accountType.putString("accountType",
											map.get("accountType"));
									accountType.commit();

									map.get("accountName");
									SharedPreferences.Editor accountname = getActivity()
											.getSharedPreferences(
													"accountName",
													getActivity()
															.MODE_PRIVATE)
											.edit();
									// Double-quote characters are removed before storing; a value
									// such as "ABC" with surrounding quotes is saved as ABC.
									String name = map.get("accountName");
									if (name != null) {
										name.replace("\"", "");
										accountname.putString("accountName",
												name.replace("\"", ""));
									}
									accountname.commit();
								}

								SharedPreferences.Editor bankcode = getActivity()
										.getSharedPreferences("bankCode",
												getActivity().MODE_PRIVATE)
										.edit();
								// bankCode is read after the loop, so the whole of memberAccount
								// has already been copied into map.
								String backname = map.get("bankCode");
								if (backname != null) {
									backname.replace("\"", "");
									bankcode.putString("bankCode", backname
											.replace("\"", ""));
								}
								bankcode.commit();

								SharedPreferences.Editor accountid = getActivity()
										.getSharedPreferences("accountId",
												getActivity().MODE_PRIVATE)
										.edit();
								// If accountId is absent, nothing is put and the commit leaves the
								// earlier stored value in place.
								String id = map.get("accountId");
								if (id != null) {
									String bankId = id.replace("\"", "");
									accountid.putString("accountId", bankId);
								}
								accountid.commit();

								// The same account id is also copied into the separate
								// "accountId_add" file.
								SharedPreferences.Editor accountid_add = getActivity()
										.getSharedPreferences("accountId_add",
												getActivity().MODE_PRIVATE)
										.edit();
								String id_add = map.get("accountId");
								if (id != null) {
									String bankId = id_add
											.replace("\"", "");
									accountid_add.putString("accountId_add",
											bankId);
								}
								accountid_add.commit();

							} else {
								// With no account object, accountId holds a fixed message instead
								// of an id. onResume shows this message in the bank-card field,
								// and it clears accountName and bankCode so stale account data is
								// not shown.
								SharedPreferences.Editor accountid = getActivity()
										.getSharedPreferences("accountId",
												getActivity().MODE_PRIVATE)
										.edit();
								accountid.putString("accountId","你没有添加账户");
								accountid.commit();
								SharedPreferences.Editor accountname = getActivity()
										.getSharedPreferences("accountName",
												getActivity().MODE_PRIVATE)
										.edit();
								accountname.putString("accountName", "");
								accountname.commit();
								SharedPreferences.Editor bankcode = getActivity()
										.getSharedPreferences("bankCode",
												getActivity().MODE_PRIVATE)
										.edit();
								bankcode.putString("bankCode", "");
								bankcode.commit();
								
							}
							String phone = jsonObject.getString("phone");
							SharedPreferences.Editor loginPhone = getActivity()
									.getSharedPreferences("phone",
											getActivity().MODE_PRIVATE).edit();
							loginPhone.putString("phone",
									jsonObject.getString("phone"));
							loginPhone.commit();

							// province and city are stored as IDs; onResume looks them up in the
							// sys_area table to get display names.
							String province = jsonObject.getString("province");
							SharedPreferences.Editor pname = getActivity()
									.getSharedPreferences("Pname",
											getActivity().MODE_PRIVATE).edit();
							pname.putString("province",
									jsonObject.getString("province"));
							pname.commit();

							String photoUrl1 = jsonObject
									.getString("photoUrl");
							// The avatar URL saved here is what the avatar thread and
							// runableUserPhoto read back under "Per_photoUrl".
							SharedPreferences.Editor photo1 = getActivity()
									.getSharedPreferences("Per_photoUrl",
											getActivity().MODE_PRIVATE).edit();
							photo1.putString("Per_photoUrl", jsonObject
									.getString("photoUrl").toString());
							photo1.commit();
							Intent intent = new Intent(getActivity(),
									Per_Fragment.class);
							intent.putExtra("photoUrl",
									jsonObject.getString("photoUrl"));
							String city = jsonObject.getString("city");
							SharedPreferences.Editor cname = getActivity()
									.getSharedPreferences("Cname",
											getActivity().MODE_PRIVATE).edit();
							cname.putString("city",
									jsonObject.getString("city"));
							cname.commit();

							String sex = jsonObject.getString("sex");
							SharedPreferences.Editor sexname = getActivity()
									.getSharedPreferences("sex",
											getActivity().MODE_PRIVATE).edit();
							// Only the exact string "0" maps to "女"; every other value, including
							// an empty one, is stored as "男".
							if (jsonObject.getString("sex").equals("0")) {

								sexname.putString("sex", "女");
							} else {
								sexname.putString("sex", "男");
							}
							sexname.commit();
							// quit comes before loop, so loop returns at once and the thread can
							// finish.
							Looper.myLooper().quit();
							Looper.loop();
						}

						// On "3000" a generic "异常" toast is shown; it needs the Looper prepared
						// just above.
						if (jsonObject.getString("bizCode").equals("3000")) {
							Looper.prepare();
							// Fails if the fragment was detached after the earlier null check,
							// because getActivity() is called again here.
							Toast.makeText(getActivity()
									.getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}).start();

		// Every row shares one MyOnClickListener behaviour, which chooses the target screen by
		// view id.
		realName1 = (LinearLayout) view.findViewById(R.id.realName1);
		realName1.setOnClickListener(new MyOnClickListener());

		nickName1 = (LinearLayout) view.findViewById(R.id.nickName1);
		nickName1.setOnClickListener(new MyOnClickListener());

		signature1 = (LinearLayout) view.findViewById(R.id.signature1);
		signature1.setOnClickListener(new MyOnClickListener());

		phone1 = (LinearLayout) view.findViewById(R.id.phone1);
		phone1.setOnClickListener(new MyOnClickListener());

		bankcard1 = (LinearLayout) view.findViewById(R.id.bankcard1);
		bankcard1.setOnClickListener(new MyOnClickListener());

		shdz1 = (LinearLayout) view.findViewById(R.id.shdz1);
		shdz1.setOnClickListener(new MyOnClickListener());

		site1 = (LinearLayout) view.findViewById(R.id.site1);
		site1.setOnClickListener(new MyOnClickListener());

		sex1 = (LinearLayout) view.findViewById(R.id.sex1);
		sex1.setOnClickListener(new MyOnClickListener());

		// This listener may later be replaced in runableUserPhoto by one that opens the large
		// photo.
		perImg = (ImageView) view.findViewById(R.id.photoUrl);
		perImg.setOnClickListener(new MyOnClickListener());

		photoUrl1 = (LinearLayout) view.findViewById(R.id.photoUrl1);
		photoUrl1.setOnClickListener(new MyOnClickListener());
		photoUrl2 = (LinearLayout) view.findViewById(R.id.photoUrl2);
		photoUrl2.setOnClickListener(new MyOnClickListener());

		set_up = (LinearLayout) view.findViewById(R.id.set_up);
		set_up.setOnClickListener(new MyOnClickListener());

		return view;
	}

	@Override
	public void onResume() {
		// Repeats the fetch from onCreateView on every resume, so preferences changed on an edit
		// screen are refreshed from the server each time the screen comes back.
		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpClientUtil httpclient = new HttpClientUtil();
				// 设置请求的服务器地址
				String url = "http://app-server.example:9000/user/get";
				JSONObject jsonobj = new JSONObject();

				try {
					SharedPreferences memberNo = getActivity()
							.getSharedPreferences("memberNo",
									getActivity().MODE_PRIVATE);

					jsonobj.put("memberNo", memberNo.getInt("memberNo", 0));
				} catch (JSONException e) {

					e.printStackTrace();
				}

				String res = httpclient.executePost(url, jsonobj.toString());
				// 如果请求失败，res会为null
				if (res != null && getActivity() != null) {
					// body中返回的是json格式的数据，对他提取处理即可
					try {
						JSONObject jsonObject = new JSONObject(res.toString());
						// Same handling as in onCreateView; a change to the stored fields must be
						// made in both places.
						if (jsonObject.getString("bizCode").equals("2000")) {
							Looper.prepare();
							String realName = jsonObject.getString("realName");
							SharedPreferences.Editor PName = getActivity()
									.getSharedPreferences("name",
											getActivity().MODE_PRIVATE).edit();
							PName.putString("realName",
									jsonObject.getString("realName"));
							PName.commit();

							String nickname = jsonObject.getString("nickname");
							SharedPreferences.Editor nickName = getActivity()
									.getSharedPreferences("nickname",
											getActivity().MODE_PRIVATE).edit();
							nickName.putString("nickname",
									jsonObject.getString("nickname"));
							nickName.commit();

							String QM = jsonObject.getString("signature");
							SharedPreferences.Editor QM1 = getActivity()
									.getSharedPreferences("signature_1",
											getActivity().MODE_PRIVATE).edit();
							QM1.putString("signature",
									jsonObject.getString("signature"));
							QM1.commit();
							JSONObject memberaccount = jsonObject
									.optJSONObject("memberAccount");
							if (memberaccount != null) {

								JSONObject card = jsonObject
										.getJSONObject("memberAccount");
								Map<String, String> map = new HashMap<String, String>();
								// As in onCreateView, the account files are rewritten once per key
								// of memberAccount.
								for (Iterator<String> keys = card.keys(); keys.hasNext();) {
									String key = keys.next();
									map.put(key, card.getString(key));
									map.get("accountName");
									map.get("accountType");
									SharedPreferences.Editor accountType = getActivity()
											.getSharedPreferences(
													"accountType",
													getActivity()
															.MODE_PRIVATE)
											.edit();
									accountType.putString("accountType",
											map.get("accountType"));
									accountType.commit();

									SharedPreferences.Editor accountname = getActivity()
											.getSharedPreferences(
													"accountName",
													getActivity()
															.MODE_PRIVATE)
											.edit();
									String name = map.get("accountName");
									if (name != null) {
										name.replace("\"", "");
										accountname.putString("accountName",
												name.replace("\"", ""));
									}
									accountname.commit();
								}

								SharedPreferences.Editor bankcode = getActivity()
										.getSharedPreferences("bankCode",
												getActivity().MODE_PRIVATE)
										.edit();
								String backname = map.get("bankCode");
								if (backname != null) {
									backname.replace("\"", "");
									bankcode.putString("bankCode", backname
											.replace("\"", ""));
								}
								bankcode.commit();

								SharedPreferences.Editor accountid = getActivity()
										.getSharedPreferences("accountId",
												getActivity().MODE_PRIVATE)
										.edit();
								String id = map.get("accountId");
								if (id != null) {
									String bankId = id.replace("\"", "");
									accountid.putString("accountId", bankId);
								}
								accountid.commit();

								SharedPreferences.Editor accountid_add = getActivity()
										.getSharedPreferences("accountId_add",
												getActivity().MODE_PRIVATE)
										.edit();
								String id_add = map.get("accountId");
								if (id != null) {
									String bankId = id_add
											.replace("\"", "");
									accountid_add.putString("accountId_add",
											bankId);
								}
								accountid_add.commit();

							} else {
								SharedPreferences.Editor accountid = getActivity()
										.getSharedPreferences("accountId",
												getActivity().MODE_PRIVATE)
										.edit();
								accountid.putString("accountId","你没有添加账户");
								accountid.commit();
								SharedPreferences.Editor accountname = getActivity()
										.getSharedPreferences("accountName",
												getActivity().MODE_PRIVATE)
										.edit();
								accountname.putString("accountName", "");
								accountname.commit();
								SharedPreferences.Editor bankcode = getActivity()
										.getSharedPreferences("bankCode",
												getActivity().MODE_PRIVATE)
										.edit();
								bankcode.putString("bankCode", "");
								bankcode.commit();
								
							}
							String phone = jsonObject.getString("phone");
							SharedPreferences.Editor loginPhone = getActivity()
									.getSharedPreferences("phone",
											getActivity().MODE_PRIVATE).edit();
							loginPhone.putString("phone",
									jsonObject.getString("phone"));
							loginPhone.commit();

							String province = jsonObject.getString("province");
							SharedPreferences.Editor pname = getActivity()
									.getSharedPreferences("Pname",
											getActivity().MODE_PRIVATE).edit();
							pname.putString("province",
									jsonObject.getString("province"));
							pname.commit();

							String photoUrl1 = jsonObject
									.getString("photoUrl");
							SharedPreferences.Editor photo1 = getActivity()
									.getSharedPreferences("Per_photoUrl",
											getActivity().MODE_PRIVATE).edit();
							photo1.putString("Per_photoUrl", jsonObject
									.getString("photoUrl").toString());
							photo1.commit();
							Intent intent = new Intent(getActivity(),
									Per_Fragment.class);
							intent.putExtra("photoUrl",
									jsonObject.getString("photoUrl"));
							String city = jsonObject.getString("city");
							SharedPreferences.Editor cname = getActivity()
									.getSharedPreferences("Cname",
											getActivity().MODE_PRIVATE).edit();
							cname.putString("city",
									jsonObject.getString("city"));
							cname.commit();

							String sex = jsonObject.getString("sex");
							SharedPreferences.Editor sexname = getActivity()
									.getSharedPreferences("sex",
											getActivity().MODE_PRIVATE).edit();
							if (jsonObject.getString("sex").equals("0")) {

								sexname.putString("sex", "女");
							} else {
								sexname.putString("sex", "男");
							}
							sexname.commit();
							Looper.myLooper().quit();
							Looper.loop();
						}

						if (jsonObject.getString("bizCode").equals("3000")) {
							Looper.prepare();
							Toast.makeText(getActivity()
									.getApplicationContext(), "异常", Toast.LENGTH_LONG).show();
							Looper.myLooper().quit();
							Looper.loop();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}).start();

		// Replaced on every resume; runableUserPhoto is posted to whichever instance is current.
		handler = new Handler();
		new Thread() {
			@Override
			public void run() {

				// Reads the URL stored by an earlier fetch, which may not yet include the one the
				// fetch thread above is still requesting.
				String photourl = getActivity()
						.getSharedPreferences("Per_photoUrl",
								getActivity().MODE_PRIVATE).getString(
								"Per_photoUrl", null);
				// Both null and an empty string fall through to the bundled default avatar.
				if (!"".equals(photourl) && photourl != null) {
					bitmap = ImageForInternet.getHttpBitmap(
							photourl);
					// Download and rounding run on this worker thread; only the finished bitmap is
					// handed to the main thread.
					content = RoundedImage.getRoundedCornerBitmap(bitmap, 12f);
				} else {
					// The default avatar is rounded twice with radius 12; the second call works on
					// the result of the first.
					Bitmap bitmapa = BitmapFactory.decodeResource(
							getResources(), R.drawable.avatar_2x);
					Bitmap roundImg1 = RoundedImage.getRoundedCornerBitmap(
							bitmapa, 12f);
					content = RoundedImage.getRoundedCornerBitmap(roundImg1,
							12f);

				}
				// Showing the image has to happen on the main thread, so the runnable is posted
				// through the Handler created there.
				handler.post(runableUserPhoto);

			}
		}.start();

		// 姓名
		SharedPreferences PName = getActivity().getSharedPreferences("name",
				getActivity().MODE_PRIVATE);
		// These reads run at once on the main thread, so the text shows whatever the preferences
		// held before the new fetch finished. The fetched values appear on the next resume.
		String pername = PName.getString("realName", "");
		Txt_name = (TextView) view.findViewById(R.id.realName);
		Txt_name.setText(pername);

		// 昵称
		SharedPreferences nickName = getActivity().getSharedPreferences(
				"nickname", getActivity().MODE_PRIVATE);
		String nickname = nickName.getString("nickname", "");
		Txt_nickname = (TextView) view.findViewById(R.id.nickName);
		Txt_nickname.setText(nickname);

		// 手机号
		SharedPreferences loginPhone = getActivity().getSharedPreferences(
				"phone", getActivity().MODE_PRIVATE);
		String pmub = loginPhone.getString("phone", "");
		Txt_phone = (TextView) view.findViewById(R.id.phone);
		Txt_phone.setText(pmub);

		// 签名
		SharedPreferences QM = getActivity().getSharedPreferences(
				"signature_1", getActivity().MODE_PRIVATE);
		String qm = QM.getString("signature", "");
		Txt_signature = (TextView) view.findViewById(R.id.signature);
		Txt_signature.setText(qm);
		// 银行卡账户
		SharedPreferences accountid = getActivity().getSharedPreferences(
				"accountId", getActivity().MODE_PRIVATE);
		// Shows either the stored account id or the fixed message written when the server returned
		// no account.
		String cardid = accountid.getString("accountId", "");
		Txt_card = (TextView) view.findViewById(R.id.bankcard);
		Txt_card.setText(cardid);

		// 银行名称
		SharedPreferences bankcode = getActivity().getSharedPreferences(
				"bankCode", getActivity().MODE_PRIVATE);
		String bankname = bankcode.getString("bankCode", "");
		Txt_cardname = (TextView) view.findViewById(R.id.bankname);
		Txt_cardname.setText(bankname);

		// 地址省
		SharedPreferences p_name = getActivity().getSharedPreferences("Pname",
				getActivity().MODE_PRIVATE);
		// An area ID, not a name; an empty default finds no row, and then the province text is
		// left unchanged.
		String cusPname = p_name.getString("province", "");
		// 地址市
		SharedPreferences c_name = getActivity().getSharedPreferences("Cname",
				getActivity().MODE_PRIVATE);
		String cusCname = c_name.getString("city", "");
		// 获得数据库

		String databaseFilename = "/data/data/cn.callatec.app.activity/weavedreamdata.db";

		// The database is copied to a fixed path inside the app's data directory, so the table is
		// used from there rather than from resources.
		File dir = new File("/data/data/cn.callatec.app.activity");

		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The bundled database is copied only when no file exists yet; an existing file, even an
		// older one, is kept.
		if (!(new File(databaseFilename)).exists()) {

			InputStream is = this.getResources().openRawResource(
					R.raw.weavedreamdata);

			try {
				// Any I/O error is only logged. An incomplete file can then stay at the path, and
				// because the path exists it will not be copied again.
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// openOrCreateDatabase creates an empty database when the copy failed; the sys_area query
		// would then raise an SQLiteException.
		db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);// SQLiteDatabase 对象

		String sql = "select SYS_AREA_NAME from sys_area where SYS_AREA_ID=?";
		// Binds the province ID as the single query parameter.
		cursor = db.rawQuery(sql, new String[] { cusPname });// Cursor用于批量数据操作

		// When the query returns a row, the first row's SYS_AREA_NAME is shown; when it returns
		// none, the loop body never runs.
		while (cursor.moveToNext()) {

			cursor.moveToFirst();
			String code = cursor.getString(cursor.getColumnIndex("SYS_AREA_NAME"));

			Txt_province = (TextView) view.findViewById(R.id.cus_pname);

			Txt_province.setText(code);
		}

		// The cursor and database are closed before the city lookup reopens the same file.
		cursor.close();
		db.close();

		db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);// SQLiteDatabase 对象

		String sql1 = "select SYS_AREA_NAME from sys_area where SYS_AREA_ID=?";

		// Same lookup as for the province, but with the stored city ID, and the result goes to the
		// city text.
		cursor = db.rawQuery(sql1, new String[] { cusCname });// Cursor用于批量数据操作

		while (cursor.moveToNext()) {
			cursor.moveToFirst();
			String code1 = cursor.getString(cursor.getColumnIndex("SYS_AREA_NAME"));

			Txt_city = (TextView) view.findViewById(R.id.cus_cname);

			Txt_city.setText(code1);
		}
		cursor.close();
		db.close();

		// 性别
		SharedPreferences sex = getActivity().getSharedPreferences("sex",
				getActivity().MODE_PRIVATE);
		// Already mapped to "女" or "男" by the fetch thread, so it is shown as stored.
		String sex1 = sex.getString("sex", "");
		Txt_sex = (TextView) view.findViewById(R.id.sex);
		Txt_sex.setText(sex1);

		// Called after all the work above, so the base class resume runs last.
		super.onResume();
	}

	/**
	 * Maps each clickable row to its edit screen; views with ids not listed here do nothing on
	 * click.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private MyOnClickListener() {
		}

		@Override
		public void onClick(View v) {

			// Edit screens are started with getActivity().startActivity, so no result comes back
			// here; changes show after the next resume and fetch.
			switch (v.getId()) {
			case R.id.realName1: // 姓名
				Intent intent = new Intent(getActivity(),
						Per_Name_Activity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.nickName1: // 昵称
				Intent nickintent = new Intent(getActivity(),
						Per_NickNameActivity.class);
				getActivity().startActivity(nickintent);
				break;

			case R.id.signature1: // 签名
				Intent intent2 = new Intent(getActivity(),
						Per_Qm_Activity.class);
				getActivity().startActivity(intent2);
				break;

			case R.id.phone1: // 手机号
				Intent intent3 = new Intent(getActivity(),
						Per_Phone_Activity.class);
				getActivity().startActivity(intent3);
				break;

			case R.id.bankcard1: // 银行卡账户
				Intent intent4 = new Intent(getActivity(),
						Per_Cardadd_Activity.class);
				getActivity().startActivity(intent4);
				break;

			case R.id.shdz1: // 收货地址
				Intent intent5 = new Intent(getActivity(),
						Per_Custom_Activity.class);
				getActivity().startActivity(intent5);
				break;

			case R.id.sex1: // 性别
				Intent sex1 = new Intent(getActivity(), Per_Sex_Activity.class);
				getActivity().startActivity(sex1);
				break;

			case R.id.site1: // 地址
				Intent site1 = new Intent(getActivity(),
						Per_Cus_ListV_Activity.class);
				getActivity().startActivity(site1);
				break;

			case R.id.set_up: // 设置
				Intent setup = new Intent(getActivity(),
						SettingsActivity.class);
				getActivity().startActivity(setup);
				break;

			// Both photo rows use the fragment's own startActivityForResult, so the chosen photo
			// is delivered to this fragment's onActivityResult.
			case R.id.photoUrl1:
				Intent photourl1 = new Intent(getActivity(),
						Per_PhotoUserActivity.class);
				startActivityForResult(photourl1, TO_SELECT_PHOTO);
				break;

			case R.id.photoUrl2:
				Intent photourl2 = new Intent(getActivity(),
						Per_PhotoUserActivity.class);
				startActivityForResult(photourl2, TO_SELECT_PHOTO);
				break;

			}
		}
	}

	private static final int GET_CODE = 0;
	/**
	 * Request code that photo results must carry for onActivityResult to accept them.
	 */
	public static final int TO_SELECT_PHOTO = 3;

	// 返回解析
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results are passed straight to super without any upload.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == TO_SELECT_PHOTO) {
			// data is used without a null check; a RESULT_OK result with no Intent would fail
			// here.
			final String picPath = data.getStringExtra("photo_path");
			SharedPreferences picpath = getActivity().getSharedPreferences(
					"picpath", getActivity().MODE_PRIVATE);
			SharedPreferences.Editor picpath_1 = picpath.edit();
			// The chosen path is committed before the upload starts, so it is kept even if the
			// upload fails.
			picpath_1.putString("picpath", picPath);
			picpath_1.commit();
			Log.i("picPath", picPath);
			// 既可以服务器上传头像
			// 长传头像 到服务器后台

			new Thread(new Runnable() {
				@Override
				public void run() {

					HttpClientUtil httpclient = new HttpClientUtil();
					JSONObject jsonobj = new JSONObject();
					// 设置请求的服务器地址
					String url = "http://app-server.example:9000/image/upload";

					try {

						// Uses the same memberNo file as the fetch, with 0 when it is missing.
						jsonobj.put("memberNo", getActivity()
								.getSharedPreferences("memberNo",
										getActivity().MODE_PRIVATE).getInt(
										"memberNo", 0));
						// The file name sent is the full local path returned by the picker.
						jsonobj.put("fileName", picPath.toString());
						// The file data is read from the "B_picpath" preference rather than from
						// picPath; if that file is empty, an empty string is sent.
						jsonobj.put("filedata", getActivity()
								.getSharedPreferences("B_picpath",
										getActivity().MODE_PRIVATE).getString(
										"B_picpath", "").toString());
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					String res = httpclient
							.executePost(url, jsonobj.toString());
					// 如果请求失败，res会为null
					if (res != null && getActivity() != null) {
						// body中返回的是json格式的数据，对他提取处理即可
						try {
							JSONObject jsonObject = new JSONObject(res);
							// The returned URL is stored under "photoUrl_1", not the
							// "Per_photoUrl" key the avatar reads. The new avatar shows only after
							// a fetch rewrites that key.
							if (jsonObject.getString("bizCode").equals("2000")) {
								String photoUrl1 = jsonObject
										.getString("photoUrl");
								SharedPreferences.Editor photo1 = getActivity()
										.getSharedPreferences("photoUrl_1",
												getActivity().MODE_PRIVATE)
										.edit();
								photo1.putString("photoUrl_1", jsonObject
										.getString("photoUrl").toString());
								photo1.commit();
							}
							// Same toast pattern as the fetch threads, with a Looper prepared just
							// for this toast.
							if (jsonObject.getString("bizCode").equals("3000")) {
								Looper.prepare();
								Toast.makeText(getActivity()
										.getApplicationContext(), "异常", Toast.LENGTH_LONG)
										.show();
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

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posted to the main-thread Handler once the avatar thread has built content.
	 */
	Runnable runableUserPhoto = new Runnable() {
		@Override
		public void run() {
			// The fragment may have been detached while the download ran; this returns before any
			// preference or view access.
			if (getActivity() == null) return;
			String photourl = getActivity()
					.getSharedPreferences("Per_photoUrl",
							getActivity().MODE_PRIVATE).getString(
							"Per_photoUrl", null);

			// Shows either the downloaded or the default rounded avatar.
			perImg.setImageBitmap(content);
			// The large-photo click is enabled only when a stored URL exists; with the default
			// avatar, perImg keeps its original listener.
			if (!"".equals(photourl) && photourl != null) {
				perImg.setOnClickListener(new MyOnClickListener() {

					@Override
					public void onClick(View v) {
						// Lets only one click through until TimeThread sets the flag back one
						// second later. For example, a second tap 300 ms after the first is
						// ignored.
						if (processFlag) {
							setProcessFlag();
							Intent photourl = new Intent(getActivity(),
									Per_PhotoBigActivity.class);
							// 点击头像去看大图
							String Per_photoUrl = getActivity()
									.getSharedPreferences("Per_photoUrl",
											getActivity().MODE_PRIVATE)
									.getString("Per_photoUrl", null);
							// Runs on the main thread. When the avatar thread left bitmap null, it
							// is downloaded again here, blocking the UI during the request.
							if (bitmap == null)
								bitmap = ImageForInternet.getHttpBitmap(Per_photoUrl);
							// Rebuilds content with radius 24; the ImageView keeps the radius-12
							// bitmap set above.
							content = RoundedImage.getRoundedCornerBitmap(bitmap, 24f);
							
							// 此处的bitmap为从服务器上获取的图片
							// 将bitmap压缩成小于500KB的图片
							ByteArrayOutputStream
									baos1 = new ByteArrayOutputStream();
							// A first encode at quality 100 gives the size that the loop below
							// tests.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									baos1);
							// The first retry encodes at quality 100 again, and each later retry
							// goes 10 lower: 100, 90, 80, and so on. For example, a 1,800 KB first
							// encode is redone at 100, then 90, until the size is 500 KB or less.
							int a = 100;
							while (true) {
								// 循环判断压缩后图片是否大于500kb,大于继续压缩
								if (baos1.toByteArray().length / 1024 > 500) { // 判断
																				// 如果图片大小大于500kb,
																				// 重置baos即清空baos
									baos1.reset();
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											a, baos1);// 按当前质量压缩，
																// 把压缩后的数据存放到baos中
									a -= 10; // 每次都减少10
								} else {
									break;
								}
							}
							ByteArrayInputStream
									isBm1 = new ByteArrayInputStream(
											baos1.toByteArray());
							// bitmap is replaced with the decoded compressed copy, so later clicks
							// start from the smaller image.
							bitmap = BitmapFactory.decodeStream(isBm1, null,
									null);

							byte[] bis = baos1.toByteArray();
							// The JPEG bytes, not the Bitmap, are passed as an Intent extra; the
							// 500 KB limit keeps this extra within that size.
							photourl.putExtra("bitmap", bis);

							getActivity().startActivity(photourl);
						
							// Starts the one-second timer that re-enables the click.
							new TimeThread().start(); 
						}

					}
				});
			}

		}

		// Belongs to this single runnable, so every avatar click listener it installs shares one
		// flag.
		private boolean processFlag = true;

		// Only the write that sets the flag to false is synchronized; TimeThread sets it back to
		// true without a lock.
		private synchronized void setProcessFlag() {
			
			processFlag = false;
		}

		// 一秒后重新允许点击头像
		class TimeThread extends Thread {

			@Override
			public void run() {

				try {
					// After a one-second sleep, the flag is set back so the avatar can open the
					// large photo again; if the sleep is interrupted, the flag stays false.
					sleep(1000);
					processFlag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

}
