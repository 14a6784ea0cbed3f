/*
 * Renders one feed post per list row. getView inflates a new row on every call and reads that
 * post's map (member object, quote object, image array, text, address, counts and release time)
 * into shared adapter fields. It then fills the row's views and hides each view whose value came
 * out empty. Click listeners open the fragment's comment box, the quoted page, the member profile
 * or a full-width image dialog, or send an adopt request on a worker thread whose result is
 * written back into the list and redrawn through the Handler. ErgodicCommentList rebuilds the
 * post-id-to-comments map before each row is filled.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.callatec.app.activity.MainActivity;
import cn.callatec.app.activity.R;
import cn.callatec.app.activity.SinfoPersonalInfoActivity;
import cn.callatec.app.activity.sinfo.SinfoLibraryPostWebView;
import cn.callatec.app.activity.sinfo.SinfoMainFragment;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.dialog.GetImgDialog;
import cn.callatec.app.utils.CollapsibleTextView;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyGridView;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.NotRoundPeopleIconImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers inflating with a null parent, not reusing convertView, and building SimpleDateFormat
 * without an explicit locale.
 */
@SuppressLint({ "InflateParams", "ViewHolder", "SimpleDateFormat" })
public class SinfoMainListAdapter extends BaseAdapter{
	
	private Context context;
	// Each element must be a HashMap, because getView and ErgodicCommentList cast to it. It holds
	// JSONObjects under memberNoList and inforQuoteList, JSONArrays under inforReleImgs and
	// discInfo, and plain values under the remaining keys.
	private List<Map<String, Object>> list;
	private SinfoMainImgAdapter imgGirdAdapter;
	// Replaced on every getView call, so it only ever refers to the row built last.
	private ViewHolder holder;
	LayoutInflater inflater;
	private GetImgDialog imgDialog;
	// Maps countSInforId to that post's parsed comments, and is rebuilt from the whole list for
	// each row.
	private HashMap<String, List<Map<String, Object>>> CommentList;
	private EditText inputBody;
	private LinearLayout inputEdit;
	private static final String adoptUrl = "http://app.example:9000/sinfor/adopt/set";
	// Created in the constructor, so it posts to the looper of the thread that built the adapter.
	// The adopt worker uses it to get back onto that thread.
	private Handler handler = null;
	// Static, so every adapter instance shares it. It holds the countSInforId of the last post
	// whose comment button was tapped.
	public static String infoId;
	private SinfoMainCommentAdapter adapter;
	// Written on the adopt worker thread just before likeNum is posted.
	private String likenum;
	private String infoReteTime;
	private String inforReleCont;
	private String inforReleAddr;
	private String inforReleImg;
	private String discTimes;
	private String memberIconUrl;
	private String memberName;
	private String memberType;
	private Integer invitStatu,atteStatu;
	JSONObject quoteList,memberList;
	JSONArray imgList;
	private String year,month,day,sysYear,sysMonth,sysDay,date;
	String adopteTime;
	// Integer forms of the release date and today's date, compared in getView to choose the time
	// label.
	private Integer isysYear,isysMonth,isysDay,iday,imonth,iyear;
	private ImageLoader defImageLoader;
	private DisplayImageOptions option = ImageLoaderOption.SinfoOptions;
	private DisplayImageOptions IconOption = ImageLoaderOption.PersonIconOptions;
	 private NotRoundPeopleIconImageLoader iconImgLoader;
	private boolean ifOpen = false;
	private String fullText = "全文";
	private String shrinkText = "收缩";
	List<Map<String, Object>> commentValue;
	private String memberNickName;
	String targMemberNo;
	String targShopId;
	String shopId;
	private String memberSign;
	private String memberBg;
	String quoteImg,quoteText,quoteAdd;
	String url;
	public static String commentBody;
	ViewGroup container;
	
	// Handler() needs a Looper on the calling thread, so the adapter must be built on such a
	// thread, such as the UI thread.
	public SinfoMainListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		defImageLoader = ImageLoader.getInstance();
		iconImgLoader = new NotRoundPeopleIconImageLoader(context.getApplicationContext());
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
		// The position doubles as the id, so ids are not stable when the list is reordered or
		// changed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated even when convertView is offered, so every row gets its own
		// holder and listeners bound to this position.
		View view = LayoutInflater.from(context).inflate(R.layout.sinfo_listitem_nomuser_style,null);
		holder = new ViewHolder();
		holder.sinfoPhoto = (ImageView)view.findViewById(R.id.sinfo_quete_msg_pic);
		holder.imgGrid = (MyGridView)view.findViewById(R.id.sinfo_pic_9);
		holder.commentBtn = (ImageView)view.findViewById(R.id.sinfo_quete_comment);
		holder.commentBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Works through SinfoMainFragment's static views, so the fragment must have set
				// commentEdit and inputEdit before any comment button is tapped.
				SinfoMainFragment.commentEdit.setVisibility(View.VISIBLE); 
				SinfoMainFragment.inputEdit.setFocusable(true);
				SinfoMainFragment.inputEdit.setFocusableInTouchMode(true);
				SinfoMainFragment.inputEdit.requestFocus();
				InputMethodManager  inputManager  = (InputMethodManager) SinfoMainFragment.inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				// toggleSoftInput shows the keyboard when it is hidden, but would hide it if it
				// were already showing.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// The id is read from the list at click time, not from the shared fields, so it
				// always matches the tapped row.
				infoId = list.get(position).get("countSInforId").toString();
			}
		});
		
		holder.quoteBtn = (ImageView)view.findViewById(R.id.sinfo_quete_like);
		holder.memberPhoto = (ImageView)view.findViewById(R.id.sinfo_queteman_icon);
		holder.ifIsIdenty = (ImageView)view.findViewById(R.id.sinfo_ifIsIdentify);//表示是否认证的标识
		/*成员性别或是品牌标识，男人蓝色，女人红色和品牌绿色*/
		holder.sexOrBrand = (ImageView)view.findViewById(R.id.sinfo_quete_sex_or_brand);
		holder.quotePhoto = (ImageView)view.findViewById(R.id.quote_pic);
		holder.locIcon = (ImageView)view.findViewById(R.id.location_icon);
		
		holder.quoterName = (TextView)view.findViewById(R.id.quoter_name);
		holder.quoterAge = (TextView)view.findViewById(R.id.quete_age);
		holder.invite = (TextView)view.findViewById(R.id.sinfo_invite_adv);
		holder.invite.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
			}
		});
		holder.sinfoText = (CollapsibleTextView)view.findViewById(R.id.sinfo_text);
		holder.quoteText = (TextView)view.findViewById(R.id.quete_text);
		holder.time = (TextView)view.findViewById(R.id.quote_time);
		holder.location = (TextView)view.findViewById(R.id.sinfo_location);
		holder.commentNum = (TextView)view.findViewById(R.id.sinfo_quete_comment_num);
		holder.quoteLikeNum = (TextView)view.findViewById(R.id.sinfo_quete_like_num);
		/*整个引用的信息View，区别有没有引用信息*/
		holder.quetoMsgView = (LinearLayout)view.findViewById(R.id.sinfo_quete_msg);
		holder.quetoMsgView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Re-reads this row's quote object at click time, because the quoteList field may
				// by now hold a later row's data.
				quoteList = (JSONObject) list.get(position).get("inforQuoteList");
				try {
					quoteAdd  = quoteList.get("inforQuoteAddr").toString();
				} catch (JSONException e1) {}
				Intent intent = new Intent(context, SinfoLibraryPostWebView.class);
				intent.putExtra("quoteUrl", quoteAdd);
				context.startActivity(intent);
			}
		});
		/*成员性别或是品牌标识(名字旁边的模块，其中包括年龄)，男人蓝色，女人红色和品牌绿色*/
		holder.sexColor = (LinearLayout)view.findViewById(R.id.sex_color);
		/*评论列表*/
		holder.commentList = (MyListView)view.findViewById(R.id.comment_list);
		view.setTag(holder);
		// The casts only give null when a key is missing. The first lookup that throws ends the
		// block, so quoteImg, quoteText and quoteAdd keep whatever the previously rendered row
		// stored in them.
		try {
			 @SuppressWarnings("unchecked")
			 HashMap<String, Object> map = (HashMap<String, Object>)list.get(position);
			 memberList = (JSONObject) map.get("memberNoList");
			 quoteList = (JSONObject) map.get("inforQuoteList");
			 imgList = (JSONArray) map.get("inforReleImgs");
			 quoteImg  = quoteList.get("inforQuoteImg").toString();
			 quoteText = quoteList.get("inforQuoteTitle").toString();
			 quoteAdd = quoteList.get("inforQuoteAddr").toString();
		} catch (Exception e) {}
		// adoptTimes is the count the adopt response writes back into this map, so a redraw shows
		// the updated number here.
		if(list.get(position).get("adoptTimes")!=null){
			adopteTime = (String) list.get(position).get("adoptTimes");
			holder.quoteLikeNum.setText(adopteTime);
		}

		// When the fragment's ifIsShop equals Integer 0, the adopt button and count are hidden and
		// no adopt listener is attached.
		if(SinfoMainFragment.ifIsShop.equals(0)){
			holder.quoteBtn.setVisibility(View.GONE);
			holder.quoteLikeNum.setVisibility(View.GONE);
		}else{
			holder.quoteBtn.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
										// The request runs on a new thread so executePost stays
										// off the UI thread. Only likeNum, posted through handler,
										// touches the adapter afterwards.
										new Thread(new Runnable() {
											
											public void run() {
												HttpClientUtil hc = new HttpClientUtil();
												JSONObject jsonobj = new JSONObject();
												String adoObj = (String) list.get(position).get("countSInforId");
												SharedPreferences spf = context.getSharedPreferences("memberNo",Context.MODE_PRIVATE);
												// A member number that was never saved is sent as 0.
												Integer memberNo = spf.getInt("memberNo", 0);
												String shopId = "olWOjtLJ1TJR0USnvVA6XSqi7UJQ2fKn";
												@SuppressWarnings("unchecked")
												HashMap<String, Object> map = (HashMap<String, Object>)list.get(position);
												memberList = (JSONObject) map.get("memberNoList");
												try {
													// getString throws when memberNo is missing, which
													// leaves targMemberNo as it was. optString gives
													// null for a missing shopId, so recShopId is then
													// left out of the JSON.
													targMemberNo = memberList.getString("memberNo");
													targShopId = memberList.optString("shopId", null);
												} catch (JSONException e1) {}
												try {
													jsonobj.put("recSinforId", adoObj);
													jsonobj.put("memberNo",memberNo);
													jsonobj.put("shopId",shopId);
													jsonobj.put("recMemberNo",targMemberNo);
													jsonobj.put("recShopId", targShopId);
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												String res = hc.executePost(adoptUrl, jsonobj.toString());
												if(res != null){
													try {
														JSONObject jsonObject = new JSONObject(res);
														// Only bizCode 2000 changes anything. It stores the
														// returned adoptTimes into this row's map and
														// schedules a redraw.
														if(jsonObject.getString("bizCode").equals("2000")){
															likenum = jsonObject.getString("adoptTimes").toString();
															// Writes into the shared list map itself, so later
															// getView calls for this position read the new
															// count.
															list.get(position).put("adoptTimes", likenum);
															// notifyDataSetChanged has to run on the handler's
															// thread rather than this worker.
															handler.post(likeNum);
														}
														if(jsonObject.getString("bizCode").equals("3000")){
														}
														if(jsonObject.getString("bizCode").equals("4000")){
														}
													} catch (Exception e1) {}	
												}	
											}
										}).start();
				}
			});
		}
		//点击头像跳转到成员个人信息页
		holder.memberPhoto.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Each field is read in its own try, so a missing key only nulls that one extra
				// instead of stopping the navigation. For example, a member without backImg still
				// opens the profile with the other extras set.
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>)list.get(position);
					memberList =(JSONObject) map.get("memberNoList");
				} catch (Exception e1) {}
				try {
					shopId = memberList.getString("shopId").toString();
				} catch (Exception e1) {
					shopId = null;
				}
				try {
					targMemberNo = memberList.getString("memberNo");
				} catch (Exception e1) {
					targMemberNo = null;
				}
				try {
					memberIconUrl = memberList.get("photoUrl").toString();
				} catch (Exception e1) {
					memberIconUrl = null;
				}
				try {
					memberBg = memberList.get("backImg").toString();
				} catch (JSONException e1) {
					memberBg = null;
				}
				try {
					memberSign = memberList.get("sign").toString();
				} catch (JSONException e1) {
					memberSign = null;
				}
				try {
					memberNickName = memberList.get("nickname").toString();
				} catch (JSONException e1) {
					memberNickName = null;
				}
				// The signed-in member number is compared as a decimal string with targMemberNo.
				// With userNo 15 and targMemberNo "15", circleInfo is left out. With targMemberNo
				// null, "15".equals(null) is false, so circleInfo "1001" is added.
				SharedPreferences info = context.getSharedPreferences("memberNo", Context.MODE_PRIVATE);
				Integer userNo = info.getInt("memberNo", 0);
				Intent intent = new Intent(context, SinfoPersonalInfoActivity.class);
				//查看的不是本人时传入圈子标识
				if(!(userNo.toString().equals(targMemberNo))){
					if(!(userNo.toString().equals(targMemberNo)))
					intent.putExtra("circleInfo", "1001");
				}
				
				intent.putExtra("nickname", memberNickName);
				intent.putExtra("photoUrl", memberIconUrl);
				intent.putExtra("sign", memberSign);
				intent.putExtra("backImg", memberBg);
				intent.putExtra("shopId", shopId);
				intent.putExtra("targMemberNo", targMemberNo);
				context.startActivity(intent);
			}
		});
		holder.sinfoPhoto.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>)list.get(position);
					imgList = (JSONArray) map.get("inforReleImgs");
					// Only the first image URL is enlarged, whatever the number of images.
					url = (String) imgList.get(0);
				} catch (JSONException e1) {}
					imgDialog = new GetImgDialog(context,url);
					imgDialog.setOnImgCancelListener(new OnClickListener() {
						
						public void onClick(View v) {
							imgDialog.dismiss();
						}
					});
					Window dialogWindow = imgDialog.getWindow();
					dialogWindow.setGravity(Gravity.CENTER);
					// Sizing uses MainActivity.main's window manager, so that static activity must
					// be set before an image is tapped.
					WindowManager m = MainActivity.main.getWindowManager();
					Display d = m.getDefaultDisplay();
					LayoutParams p = dialogWindow.getAttributes();
					// The dialog spans the full display width and keeps its own height.
					p.width = d.getWidth();
					dialogWindow.setAttributes(p);
					imgDialog.show();
			}
		});
		// More than one image shows the grid and hides the single photo. For example, three URLs
		// build a SinfoMainImgAdapter and hide sinfoPhoto, while one URL hides the grid and leaves
		// sinfoPhoto for the later check.
		if (imgList != null && imgList.length() > 1) {
			holder.sinfoPhoto.setVisibility(View.GONE);
			imgGirdAdapter = new SinfoMainImgAdapter(context,imgList);
			holder.imgGrid.setAdapter(imgGirdAdapter);
			imgGirdAdapter.notifyDataSetChanged();
		} else
			holder.imgGrid.setVisibility(View.GONE);
		
		try {
			// The quote block is made visible only when the quote object has an image. The image
			// is loaded with the same URL suffix used for the post photo.
			if(quoteList.get("inforQuoteImg")!=null&&quoteImg!=null){
				holder.quetoMsgView.setVisibility(View.VISIBLE);
				defImageLoader.displayImage(quoteImg+"@250w.jpg", holder.quotePhoto, option);
				holder.quoteText.setText(quoteText);
			}
		} catch (Exception e) {}
		
		// The release time is sliced by fixed positions: characters 0–3 are the year, 5–6 the
		// month and 8–9 the day. A value shorter than ten characters throws here, outside any try.
		if(list.get(position).get("inforReleTime")!=null){
			infoReteTime = list.get(position).get("inforReleTime").toString();
			/* 获取时间参数的年份 */
			year = infoReteTime.substring(0, 4);
			/* 获取时间参数的月份 */
			month = infoReteTime.substring(5, 7);
			/* 获取时间参数的日 */
			day = infoReteTime.substring(8, 10);
			iyear = Integer.parseInt(year);
			imonth = Integer.parseInt(month);
			iday = Integer.parseInt(day);
			// The pattern's first ten characters share the release time's year-month-day layout,
			// so the same substring offsets read today's date.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd    hh:mm:ss");
			date = (sDateFormat.format(new Date()));
			sysYear = date.substring(0, 4);
			sysMonth = date.substring(5, 7);
			sysDay = date.substring(8, 10);
			isysYear = Integer.parseInt(sysYear);
			isysMonth = Integer.parseInt(sysMonth);
			isysDay = Integer.parseInt(sysDay);

		}else
			infoReteTime = "";
		// Missing text, address, image and comment count become "", which the display checks below
		// treat as a reason to hide the view.
		if(list.get(position).get("inforReleCont")!=null)
			inforReleCont = list.get(position).get("inforReleCont").toString();
		else
			inforReleCont = "";
		if(list.get(position).get("inforReleAddr")!=null)
			inforReleAddr = list.get(position).get("inforReleAddr").toString();
		else
			inforReleAddr = "";
		
		if (list.get(position).get("inforReleImgs")!=null) {
			try {
				// The single photo URL is the array's first entry, even when the grid will be used
				// instead.
				inforReleImg = (String)imgList.get(0);
			} catch (JSONException e) {
				inforReleImg = "";
			}
		}else
			inforReleImg = "";
		if(list.get(position).get("discTimes")!=null)
			discTimes = list.get(position).get("discTimes").toString();
		else
			discTimes = "";

		// When memberList is null or a key is absent, the catch leaves invitStatu, atteStatu and
		// memberType unchanged. Icon and name are reset to "" instead.
		try {
			if(memberList.get("invitStatu")!=null)
			invitStatu = (Integer) memberList.get("invitStatu");
		} catch (Exception e) {}
		try {
			if(memberList.get("atteStatu")!=null)
			atteStatu = (Integer) memberList.get("atteStatu");
		} catch (Exception e) {}
		try {
			if(memberList.get("photoUrl")!=null)
			memberIconUrl = memberList.get("photoUrl").toString();
		} catch (Exception e) {
			memberIconUrl = "";
		}
		try {
			if(memberList.get("nickname")!=null)
			memberName = memberList.get("nickname").toString();
		} catch (Exception e) {
			memberName = "";
		}
		try {
			if(memberList.get("type")!=null)
			memberType = memberList.get("type").toString();
		} catch (Exception e) {}
		
		// The comment map is rebuilt from the whole list for every row, so drawing n rows parses
		// n×n posts' comments.
		ErgodicCommentList();
		if(CommentList.size()>0){
			// ErgodicCommentList stores an entry for every post id, so this lookup finds the row's
			// list, which may be empty.
			commentValue = CommentList.get((String) list.get(position).get("countSInforId"));
			adapter = new SinfoMainCommentAdapter(context, commentValue);
			holder.commentList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// Everything up to the return shares one try, so any exception stops filling the rest of
		// the row and the row is returned partly set.
		try {
			if(!("").equals(infoReteTime)&&infoReteTime!=null){
				// Same year but another month shows "MM-dd", and another year shows the full date.
				// In the same month a difference of 0, 1 or 2 days gets its own word, and 3 or
				// more shows the count: day 20 against today 25 shows "5天前".
				if (iyear.equals(isysYear)) {
							// != compares Integer references. It gives the same answer as
							// comparing values here, because months 1–12 come from the Integer
							// cache.
							if (isysMonth != imonth) {
								holder.time.setText(month + "-" + day);
							} else {
								// A release day later than today makes the difference negative, so
								// no branch sets the text.
								if (isysDay - iday >= 3){
									Integer cut = isysDay-iday;
									holder.time.setText(cut.toString()+"天前");
								}
								else if (isysDay == iday)
									holder.time.setText("今天");
								 else if (isysDay - iday == 1)
									holder.time.setText("昨天");
								 else if (isysDay - iday == 2)
									holder.time.setText("前天");
							}

						} else
							holder.time.setText(year + "-" + month + "-" + day);
			}else
				holder.time.setVisibility(View.GONE);
		
		if(!("").equals(inforReleCont)&&inforReleCont!=null)
			holder.sinfoText.setDesc(inforReleCont, holder.sinfoText, BufferType.NORMAL);
		else
				holder.sinfoText.setVisibility(View.GONE);
		if(!("").equals(inforReleAddr)&&inforReleAddr!=null)
			holder.location.setText(inforReleAddr);
		else{
				holder.locIcon.setVisibility(View.GONE);
				holder.location.setVisibility(View.GONE);
		}
		if (!("").equals(inforReleImg)&&inforReleImg!=null){
				try {
					defImageLoader.displayImage(inforReleImg+"@250w.jpg", holder.sinfoPhoto, option);
				} catch (Exception e) {
						Log.e("imgLoader", ""+e);
				}
		}else
				holder.sinfoPhoto.setVisibility(View.GONE);
		if(!("").equals(discTimes)&&discTimes!=null)
			holder.commentNum.setText(discTimes);
		else
			holder.commentNum.setVisibility(View.GONE);
		// With no icon URL, the avatar is handed to iconImgLoader instead of the shared
		// ImageLoader.
		if(!("").equals(memberIconUrl)&&memberIconUrl!=null)
			defImageLoader.displayImage(memberIconUrl, holder.memberPhoto, IconOption);
		else
			iconImgLoader.DisplayImage(memberIconUrl, holder.memberPhoto);
		if(!("").equals(memberName)&&memberName!=null)
			holder.quoterName.setText(memberName);
		else
			holder.quoterName.setText("");
		// Types "0" and "1" pick the women and men drawables. Type "2" hides the sex icon, sets
		// the age text to "品牌" and uses the green background. Any other type leaves the layout
		// defaults.
		if(!("").equals(memberType)&&memberType!=null){
			if (memberType.equals("0")) {
					holder.sexOrBrand.setBackgroundResource(R.drawable.women);
					holder.sexColor.setBackgroundResource(R.drawable.women_red);
					}
			if(memberType.equals("1")){
					holder.sexOrBrand.setBackgroundResource(R.drawable.men);
					holder.sexColor.setBackgroundResource(R.drawable.man_blue);
			}
			if(memberType.equals("2")){
					holder.sexOrBrand.setVisibility(View.GONE);
					holder.quoterAge.setText("品牌");
					holder.sexColor.setBackgroundResource(R.drawable.comm_green);
			}
			}else{
				holder.sexColor.setVisibility(View.GONE);
			}
		// atteStatu 0 shows "邀请" and 1 shows "已邀请". Other values keep the layout's text. A null
		// atteStatu hides the button.
		if(!("").equals(atteStatu)&&atteStatu!=null){
					if(atteStatu == 0)
						holder.invite.setText("邀请");
					if(atteStatu == 1)
						holder.invite.setText("已邀请");
		}else{
				holder.invite.setVisibility(View.GONE);
			}
		}catch(Exception e){}
		
		return view;
	}

	@SuppressWarnings("unchecked")
	private void ErgodicCommentList() {
		CommentList = new HashMap<String, List<Map<String, Object>>>();
		// 遍历链表里面的内容
		for (int position = 0; position < list.size(); position++) {

			HashMap<String, Object> map = (HashMap<String, Object>) list.get(position);

			JSONArray commentArray = (JSONArray) map.get("discInfo");

			List<Map<String, Object>> commentInfoList = new ArrayList<Map<String, Object>>();
			
			if (commentArray.length() != 0) {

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
					}
				}
				CommentList.put((String)map.get("countSInforId"), commentInfoList);
				
			}else{
				
				CommentList.put((String)map.get("countSInforId"), commentInfoList);
			}
			
		}
	}
	
	// Bag of row views. It is stored as the row's tag, but getView never reads it back because
	// rows are always reinflated.
	class ViewHolder {
		TextView memberIcon, memberNickname, seeAll,sinfoTextAll;
		CollapsibleTextView sinfoText;
		TextView time,location,commentNum,quoteLikeNum;//分别代表,时间，地点，评论数，喜欢数量
		ImageView sinfoPhoto,commentBtn,quoteBtn,memberPhoto,sexOrBrand,quotePhoto,locIcon,ifIsIdenty;
		MyGridView imgGrid;
		TextView quoterName,quoterAge,invite,quoteText;
		LinearLayout quetoMsgView,sexColor;
		MyListView commentList;
	}
	
	
	// Posted from the adopt worker. It redraws every row so the changed adoptTimes appears.
	Runnable likeNum = new Runnable() {

		public void run() {
			notifyDataSetChanged();
		}
	};
}
