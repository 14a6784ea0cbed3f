/*
 * Binds each post map in the list to a row showing the day and month from its release time,
 * collapsible text, one photo or a grid of several images, a quote card that opens the quoted
 * address in a web page, and a delete button. The delete button shows only when the member number
 * stored in shared preferences matches the row's member. Delete asks for confirmation, posts the
 * post id from a worker thread, and on business code "2000" removes the map and refreshes the list
 * through the handler. Most per-row values live in adapter fields, not locals, so any field a row
 * does not reassign keeps the value from the row bound before it.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.sinfo.SinfoLibraryPostWebView;
import cn.callatec.app.activity.sinfo.SinfoSearchLib;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.utils.CollapsibleTextView;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyGridView;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.NotRoundPeopleIconImageLoader;
import cn.callatec.app.utils.SinfoMainImgLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinfoPersonalAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	/**
	 * Filled only by ErgodicCommentList, keyed by each item's inforReleTime, holding that item's
	 * comments converted into maps.
	 */
	private HashMap<String, List<Map<String, Object>>> CommentList; // 分类后的评论列表
	private HashMap<String, List<Map<String, Object>>> infoQueteList;
	/**
	 * These three are reloaded from the current row on every getView call; the quote click
	 * listener also reassigns quoteList.
	 */
	JSONArray imgList;
	JSONObject memberList;
	JSONObject quoteList;

	private String inforReleTime;
	private String inforReleCont;
	private String inforReleImg;
	private String memberIconUrl;
	private String memberName;
	private String memberType;
	private String discTimes;
	/**
	 * The row's memberNo, read as a String and compared with the stored int in its decimal text
	 * form.
	 */
	private String targetMemberNo;
	/**
	 * Two-character slices of inforReleTime: characters 5–6 give the month and 8–9 the day, so
	 * text shaped like yyyy-MM-dd... yields "MM" and "dd".
	 */
	private String day;
	private String month;

	private int position;
	String quoteImg;
	String quoteText;
	String quoteAdd;
	private SinfoMainImgAdapter imgGirdAdapter;
	private SinfoMainCommentAdapter adapter;
	String sinfoId;
	private Integer invitStatu;
	private Integer atteStatu;

	private Integer memberNo;

	/**
	 * Handler() binds to the calling thread's Looper, so the adapter must be built on the main
	 * thread for delete results to reach the UI; both image loaders get the application context.
	 */
	public SinfoPersonalAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		defImageLoader = ImageLoader.getInstance();
		imageLoader = new NotRoundPeopleIconImageLoader(
				context.getApplicationContext()); // 个人头像
		SinfoimageLoader = new SinfoMainImgLoader(
				context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a newly inflated row looks up its views and wires the listeners that do not depend
		// on position; the per-row tag and delete listener are set below on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sinfo_personal_item, null);
			holder = new ViewHolder();
			// sinfo列表
			holder.delete = (TextView) convertView
					.findViewById(R.id.sinfo_delete);
			holder.sinfoPhoto = (ImageView) convertView
					.findViewById(R.id.sinfo_per_photo);

			// 引用的图字
			holder.quotePhoto = (ImageView) convertView
					.findViewById(R.id.per_quete_pic);
			holder.invite = (TextView) convertView
					.findViewById(R.id.sinfo_recommond);
			// Opens the search screen in "shop" mode; FLAG_ACTIVITY_NEW_TASK lets the start
			// succeed when the context is not an Activity.
			holder.invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到搜索页面
					Intent inviIntent = new Intent(context,
							SinfoSearchLib.class);
					inviIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					inviIntent.putExtra("searchType", "shop");
					context.startActivity(inviIntent);
				}
			});

			holder.sinfoText = (CollapsibleTextView) convertView
					.findViewById(R.id.sinfo_per_text);

			holder.quoteText = (TextView) convertView
					.findViewById(R.id.per_quete_text);

			holder.day = (TextView) convertView.findViewById(R.id.sinfo_per_day);
			holder.month = (TextView) convertView
					.findViewById(R.id.sinfo_per_month);

			holder.quetoMsgView = (LinearLayout) convertView
					.findViewById(R.id.sinfo_per_quetemsg);
			// Reads the row index from the view's tag rather than a captured position, because
			// recycled rows get a new tag on each bind; if inforQuoteAddr is missing, quoteAdd
			// keeps its last value.
			holder.quetoMsgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					quoteList = (JSONObject) list.get((Integer) v.getTag()).get(
							"inforQuoteList");
					try {
						quoteAdd = quoteList.get("inforQuoteAddr").toString();
					} catch (JSONException e) {
					}
					Intent quoIntent = new Intent(context,
							SinfoLibraryPostWebView.class);
					quoIntent.putExtra("quoteUrl", quoteAdd);
					context.startActivity(quoIntent);

				}
			});
			// 多图grid
			holder.imgGrid = (MyGridView) convertView
					.findViewById(R.id.sinfo_per_9img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind because the same view is reused for other positions.
		holder.quetoMsgView.setTag(position);

		// The cast needs each list element to be a HashMap; any other Map type throws
		// ClassCastException.
		HashMap<String, Object> map = (HashMap<String, Object>) list
				.get(position);

		imgList = (JSONArray) map.get("inforReleImgs");
		memberList = (JSONObject) map.get("memberNoList");
		quoteList = (JSONObject) map.get("inforQuoteList");
		// JSONObject.get throws JSONException on a missing key; it is swallowed here, so the
		// remaining quote fields keep the values of an earlier row.
		try {
			quoteImg = quoteList.get("inforQuoteImg").toString();
			quoteText = quoteList.get("inforQuoteTitle").toString();
			quoteAdd = quoteList.get("inforQuoteAddr").toString();

		} catch (JSONException e1) {
		}
		try {
			targetMemberNo = (String) memberList.get("memberNo");
		} catch (JSONException e) {
		}
		// Hidden first so a recycled row shows the quote card only when this row passes the image
		// check below.
		holder.quetoMsgView.setVisibility(View.GONE);
		try {
			if (quoteList.get("inforQuoteImg") != null && quoteImg != null) {
				holder.quetoMsgView.setVisibility(View.VISIBLE);
				defImageLoader.displayImage(quoteImg + "@250w.jpg",
						holder.quotePhoto, option);
				holder.quoteText.setText(quoteText);
			}
		} catch (Exception e) {
		}

		// Defaults to 0 when nothing is stored; matching is textual, so 42 matches "42" but not
		// "042".
		memberNo = context.getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt(
				"memberNo", 0);
		if (memberNo.toString().equals(targetMemberNo)) {
			holder.delete.setVisibility(View.VISIBLE);
		} else if (!memberNo.toString().equals(targetMemberNo)) {
			holder.delete.setVisibility(View.GONE);
		}
		try {
			if (quoteList.get("inforQuoteImg") != null && quoteImg != null) {
				holder.quetoMsgView.setVisibility(View.VISIBLE);
				defImageLoader.displayImage(quoteImg + "@250w.jpg",
						holder.quotePhoto, option);
				holder.quoteText.setText(quoteText);
			}
		} catch (Exception e) {
		}
		// The listener is replaced on each bind and captures this call's position; the map is
		// looked up at click time, so it is whatever sits at that index then.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final HashMap<String, Object> map = (HashMap<String, Object>) list
						.get(position);
				// Kept in an adapter field that the worker thread reads when the user confirms.
				sinfoId = (String) map.get("countSInforId");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除该条资讯？");
				builder.setTitle("删除资讯");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The HTTP post runs off the main thread; the UI is only touched
								// through the handler and the toast below.
								new Thread(new Runnable() {

									@Override
									public void run() {
										HttpClientUtil httpclient = new HttpClientUtil();
										JSONObject jsonobj = new JSONObject();
										try {
											jsonobj.put("sinforId", sinfoId);
										} catch (Exception e1) {
											e1.printStackTrace();
										}

										String res = httpclient.executePost(
												"http://sinfo.example:9000/sinfor/del",
												jsonobj.toString());
										// A null response, unparsable JSON or any bizCode other
										// than "2000" leaves the list unchanged and shows nothing.
										if (res != null) {
											try {
												JSONObject resJson = new JSONObject(
														res);
												if (resJson.getString(
														"bizCode").equals(
														"2000")) {
													handler.post(new Runnable() {
														@Override
														public void run() {
															// Removes by object match against the captured map,
															// not by index, so a list reordered in the meantime
															// still loses the right item.
															list.remove(map);
															notifyDataSetChanged();
														}
													});
													// Toast needs a Looper on the calling thread.
													// prepare() gives this worker one; quit() lets
													// loop() show the toast and return.
													Looper.prepare();
													Toast.makeText(context,
															"删除成功",
															Toast.LENGTH_SHORT)
															.show();
													Looper.myLooper().quit();
													Looper.loop();
												}

											} catch (JSONException e) {

											}

										}
									}
								}).start();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});

		// Two or more images use the grid with a fresh image adapter; zero or one image falls back
		// to the single photo view.
		if (imgList != null && imgList.length() > 1) {
			holder.sinfoPhoto.setVisibility(View.GONE);
			holder.imgGrid.setVisibility(View.VISIBLE);
			imgGirdAdapter = new SinfoMainImgAdapter(context, imgList);
			holder.imgGrid.setAdapter(imgGirdAdapter);
			imgGirdAdapter.notifyDataSetChanged();
		} else {
			holder.sinfoPhoto.setVisibility(View.VISIBLE);
			holder.imgGrid.setVisibility(View.GONE);
		}

		// Takes the first image URL; an absent key or an empty array (getString(0) throws) gives
		// the empty string.
		if (list.get(position).get("inforReleImgs") != null) {
			try {
				inforReleImg = imgList.getString(0);
			} catch (JSONException e) {
				inforReleImg = "";
			}
		} else {
			inforReleImg = "";
		}
		// substring(8, 10) needs at least 10 characters and runs outside any try, so shorter text
		// throws out of getView; a null time leaves day and month from the previous row.
		if (list.get(position).get("inforReleTime") != null) {
			inforReleTime = list.get(position).get("inforReleTime").toString();
			month = inforReleTime.substring(5, 7);
			day = inforReleTime.substring(8, 10);
		}
		if (list.get(position).get("inforReleCont") != null) {
			inforReleCont = list.get(position).get("inforReleCont")
					.toString();
		} else {
			inforReleCont = "";
		}

		try {
			if (!"".equals(day) && day != null) {
				holder.day.setVisibility(View.VISIBLE);
				holder.day.setText(day);
			} else {
				holder.day.setVisibility(View.GONE);
			}
			if (!"".equals(month) && month != null) {
				holder.month.setVisibility(View.VISIBLE);
				// Drops a leading zero: "03" shows as "3月" and "11" as "11月".
				String monthZero = month.substring(0, 1);
				String monthNoZ = month.substring(1, 2);
				if (monthZero.equals("0")) {
					holder.month.setText(monthNoZ + "月");
				} else {
					holder.month.setText(month + "月");
				}
			} else {
				holder.month.setVisibility(View.GONE);
			}
			if (!"".equals(inforReleCont) && inforReleCont != null) {
				holder.sinfoText.setVisibility(View.VISIBLE);
				holder.sinfoText.setDesc(inforReleCont, holder.sinfoText,
						TextView.BufferType.NORMAL);
			} else {
				holder.sinfoText.setVisibility(View.GONE);
			}

			// With a grid showing, sinfoPhoto is already hidden and still receives the load; with
			// no first image it is hidden here.
			if (!"".equals(inforReleImg) && inforReleImg != null) {
				SinfoimageLoader.DisplayImage(inforReleImg + "@450w.jpg",
						holder.sinfoPhoto);
			} else {
				holder.sinfoPhoto.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/** 评论列表的评论提取方法 */
	private void ErgodicCommentList() {
		CommentList = new HashMap<String, List<Map<String, Object>>>();
		for (int position = 0; position < list.size(); position++) {
			HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(position);
			JSONArray commentArray = (JSONArray) map.get("discInfo");
			if ("[]".equals(commentArray)) {

			} else {
				List<Map<String, Object>> commentInfoList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < commentArray.length(); i++) {
					try {
						JSONObject jsonObject2 = commentArray.getJSONObject(i);
						Map<String, Object> map2 = new HashMap<String, Object>();
						Iterator<String> iterator = jsonObject2.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							map2.put(key, jsonObject2.get(key));
						}
						commentInfoList.add(map2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				CommentList.put((String) map.get("inforReleTime"),
						commentInfoList);
			}
		}

	}

	/**
	 * Display options used for the quote image loaded through the universal image loader.
	 */
	private DisplayImageOptions option = ImageLoaderOption.SinfoOptions;

	/**
	 * One shared holder field, reassigned on every getView call.
	 */
	private ViewHolder holder;
	private Handler handler = null;
	public NotRoundPeopleIconImageLoader imageLoader; // 个人头像
	private Bitmap bitmap1;
	public SinfoMainImgLoader SinfoimageLoader;
	private ImageLoader defImageLoader;
	private static final String recUrl = "http://sinfo.example:9000/sinfor/rec/set";

	/**
	 * Caches the views looked up once per inflated row; getView assigns only the post, quote,
	 * invite, delete and date fields, so the rest stay null.
	 */
	class ViewHolder {

		ImageView sinfoPhoto;
		MyGridView imgGrid;
		ImageView memberPhoto;
		TextView memberIcon;
		TextView memberNickname;
		TextView quoterName;
		TextView quoterAge;
		LinearLayout sexColor;
		ImageView ifIsIdenty;
		ImageView sexOrBrand;

		CollapsibleTextView sinfoText;

		ImageView quotePhoto;
		TextView quoteText; // 引用文字
		LinearLayout quetoMsgView;

		TextView location;
		ImageView locIcon;
		TextView quoteLikeNum;
		ImageView quoteBtn;

		TextView commentNum;
		ImageView commentBtn;

		MyListView commentList;
		TextView seeAll;
		TextView invite;

		TextView delete;
		// 日
		TextView day;
		// 月
		TextView month;
	}

}
