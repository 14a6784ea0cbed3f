/*
 * Binds a list of contact maps to job_addresslist_item rows, one map per row, and handles two taps
 * per row. getView picks a name, signature, avatar and relation label from each map's keys.
 * Tapping the avatar opens Uer_Datum with the map's fields as extras. Tapping the label opens
 * ChatActivity, or for type 3 posts a follow request on a new thread whose success is written back
 * into the same map through the constructor's Handler, after which notifyDataSetChanged redraws
 * the row.
 */
package cn.callatec.app.activity.job.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.job.activity.ChatActivity;
import cn.callatec.app.activity.job.activity.Uer_Datum;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.Job_ImageLoader;
import cn.callatec.app.utils.RoundedImage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	/**
	 * Each map is read by key: nickname, realName, phone, signature, photoUrl, email and username
	 * as String, type and memberNo as Integer; type must be present, since equals is called on it
	 * directly.
	 */
	private List<Map<String, Object>> list;
	
	/**
	 * Set by the listeners just before building an Intent, so they hold the values of the row
	 * tapped last, not of any fixed row.
	 */
	String realName ;
	String photoUrl ;
	String nickname;
	String phone;
	Integer type;
	String username;
	Integer targetmemberno;
	
	private Handler handler = null;
	
	public Job_ImageLoader imageLoader;
	public ContactAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		// The no-argument Handler binds to the constructing thread's Looper, so the adapter must
		// be created on the UI thread for follow results to be applied there.
		handler = new Handler();
		
		imageLoader = new Job_ImageLoader(context.getApplicationContext());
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.job_addresslist_item, null);
			holder = new ViewHolder();
			
			holder.address_name = (TextView) convertView.findViewById(R.id.address_name);
			holder.address_name.setTag(position);
			holder.address_talk = (TextView) convertView.findViewById(R.id.address_talk);
			holder.address_photoUrl= (ImageView) convertView.findViewById(R.id.address_photoUrl);
			holder.friend_type= (TextView) convertView.findViewById(R.id.friend_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The name falls back from nickname to realName to phone: with nickname null, realName "R"
		// and phone "123" the row shows "R"; if all three are null it shows empty text.
		if(list.get(position).get("nickname")!=null){
			holder.address_name.setText(list.get(position).get("nickname").toString());
		}else if(list.get(position).get("realName")!=null){
			holder.address_name.setText(list.get(position).get("realName").toString());
		}else if(list.get(position).get("phone")!=null){
			holder.address_name.setText(list.get(position).get("phone").toString());
		}else{
			holder.address_name.setText("");
		}
		
		if(list.get(position).get("signature")!=null){
			holder.address_talk.setText(list.get(position).get("signature").toString());
		}else{
			holder.address_talk.setText("");
		}
		
		if(list.get(position).get("photoUrl")!=null){
			imageLoader.DisplayImage(list.get(position).get("photoUrl").toString(), holder.address_photoUrl);	
		}else{
			 // Without a photoUrl the default avatar drawable is decoded locally and given corners
			 // of radius 12 instead of being loaded from the network.
			 holder.address_photoUrl.setImageBitmap(RoundedImage.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),
	                    R.drawable.icon_avatar_def_man),12));
		}
		
		
		
		// Type picks the label: 2 a waiting note, 3 a follow action, 4 an invite action, 0 and 1
		// no text; any other value keeps whatever text the recycled row already had.
		if(list.get(position).get("type").equals(1)){
			holder.friend_type.setText("");
		}else if(list.get(position).get("type").equals(2)){
			holder.friend_type.setText("等待关注");
		}else if(list.get(position).get("type").equals(3)){
			holder.friend_type.setText("+ 关注");
		}else if(list.get(position).get("type").equals(4)){
			holder.friend_type.setText("+ 邀请");
		}else if(list.get(position).get("type").equals(0)){
			holder.friend_type.setText("");
		}
		
		// New listeners are made on every bind so they hold this call's position, not the one the
		// recycled view was first built for.
		holder.address_photoUrl.setOnClickListener(new UerOnClickListener(position));
		holder.friend_type.setOnClickListener(new TypeOnClickListener(position));
		
		return convertView;
	}
	
	
	/**
	 * The casts below need these keys to hold String or Integer values or null; memberNo is sent
	 * as targetmemberNo.
	 */
	private class UerOnClickListener implements View.OnClickListener {
		private int position ;
		UerOnClickListener(int pos) {
			position = pos;
		}
		@Override
		public void onClick(View v) {
			realName = (String) list.get(position).get("realName");
			String email =(String) list.get(position).get("email");
			nickname = (String) list.get(position).get("nickname");
			photoUrl  = (String) list.get(position).get("photoUrl");
			type = (Integer) list.get(position).get("type");
			phone = (String)list.get(position).get("phone");
			username = (String)list.get(position).get("username");
			targetmemberno = (Integer)list.get(position).get("memberNo");
			
			Intent intent =new Intent();
			intent.putExtra("email", email);
			intent.putExtra("realName", realName);
			intent.putExtra("nickname", nickname );
			intent.putExtra("username",username);
			intent.putExtra("photoUrl",photoUrl);
			intent.putExtra("targetmemberNo", targetmemberno);
			intent.putExtra("type", type);
			intent.putExtra("phone", phone);
			intent.setClass(context, Uer_Datum.class);
			context.startActivity(intent);		
		}
	}
	
	
	/**
	 * Acts by the row's type: 3 sends a follow request, 1 or 2 opens a chat, and any other value
	 * does nothing.
	 */
	private class TypeOnClickListener implements View.OnClickListener {
		private int position ;
		TypeOnClickListener(int pos) {
			position = pos;
		}
		@Override
		public void onClick(View v) {
			if(list.get(position).get("type").equals(3)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpClientUtil httpclient = new HttpClientUtil();
				
							JSONObject jsonobj = new JSONObject();
							String url = "http://api.service.example:9000/user/attent";
							try {
								// The current member comes from the memberNo preferences file,
								// defaulting to 0 if never stored.
								jsonobj.put("memberNo", context.getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
								jsonobj.put("targetMemberNo", (Integer) list.get(position).get("memberNo"));
								jsonobj.put("status", 1);
								} catch (Exception e1) {
								e1.printStackTrace();
							}
							
				
							String res = httpclient.executePost(url, jsonobj.toString());
							// A null response, a missing bizCode or unparsable JSON leaves the row
							// unchanged; the exception is only printed.
							if (res != null) {
								try {
									JSONObject jsonObject = new JSONObject(res);
				
									if (jsonObject.getString("bizCode").equals("2000")) {
										// Setting type to 1 on the handler's thread clears the
										// label on redraw and makes the next tap open a chat.
										handler.post(new Runnable() {
											@Override
											public void run() {
												list.get(position).put("type", 1);
												notifyDataSetChanged();
											}
										});
										// Looper.prepare gives this worker thread a Looper;
										// quitting it before loop() makes loop() return at once so
										// the thread can end.
										Looper.prepare();
										Looper.myLooper().quit();
										Looper.loop();
									}
									if (jsonObject.getString("bizCode").equals("4001")) {
										// Toast.makeText needs a Looper on the calling thread,
										// which is why one is prepared here before the toast.
										Looper.prepare();
										Toast.makeText(context.getApplicationContext(), " 用户错误", Toast.LENGTH_SHORT).show();
										Looper.myLooper().quit();
										Looper.loop();
									}
									if (jsonObject.getString("bizCode").equals("3000")) {
										Looper.prepare();
										Toast.makeText(context.getApplicationContext(), "异常", Toast.LENGTH_SHORT).show();
										Looper.myLooper().quit();
										Looper.loop();
									}
				
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
				
						}
					}).start();
			}else if(list.get(position).get("type").equals(1)||list.get(position).get("type").equals(2)){
					username = (String)list.get(position).get("username");
					Intent intent =new Intent();
					// The username is lowercased before being passed on, so a null username throws
					// here.
					intent.putExtra("username",username.toLowerCase());
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);	
			}
		
		}
	}
	
	
	 /**
     * 用于缓存的类
     * 
     */
    class ViewHolder {
    	TextView address_name;
    	TextView address_talk;
    	ImageView address_photoUrl;
    	TextView friend_type;
    	TextView address_nc;
    }
}
