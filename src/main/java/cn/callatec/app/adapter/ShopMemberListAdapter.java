/*
 * Binds member records to weshopcomm_supermember rows, showing an avatar, nickname, signature and
 * a level as a rating bar. Rows are recycled through a ViewHolder tag. Each member is a map read
 * by key on every getView call.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.PeopleImageLoader;
import cn.callatec.app.utils.RoundedImage;

import java.util.List;
import java.util.Map;

public class ShopMemberListAdapter  extends BaseAdapter{
	private Context context; 
	private List<Map<String, Object>> list;
	private ViewHolder holder;
	private Bitmap bitmap1;
	private double dis=0;
	private int dist;
	private int position; 
	private Handler handler=null;
	private static final String shopStatusUrl="http://app.example:9000/share/shop/status";
    private PeopleImageLoader imageLoader; 
    public ShopMemberListAdapter(Context context, List<Map<String, Object>> list) {
    	
    	super();         
        this.context=context;         
        this.list=list; 
        handler = new Handler();
        imageLoader = new PeopleImageLoader(context.getApplicationContext());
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
			
			@SuppressLint({"NewApi", "InflateParams"}) 
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
			
				if(convertView==null)
				{		
					convertView=LayoutInflater.from(context).inflate(R.layout.weshopcomm_supermember, null);
					
					holder=new ViewHolder();				
					holder.photoUrl=(ImageView)convertView.findViewById(R.id.member_icon);
					holder.nickname=(TextView)convertView.findViewById(R.id.daren_name);
					holder.signature=(TextView)convertView.findViewById(R.id.daren_dec);
					holder.memberLvl=(RatingBar)convertView.findViewById(R.id.daren_level);
					convertView.setTag(holder);
				}
				else
				{
					
					holder=(ViewHolder)convertView.getTag();
				
				}
				
				// memberLvl is either an empty string, which sets the rating to 0, or an Integer
				// converted to a float through its text, so 3 becomes "3" and then 3.0. Any other
				// type makes the cast throw, and a null value makes equals throw.
				if(list.get(position).get("memberLvl").equals("")){
					holder.memberLvl.setRating(Float.parseFloat("0"));
				}else{
					Integer level =(Integer) list.get(position).get("memberLvl");
				     holder.memberLvl.setRating(Float.parseFloat(""+level));	
				}
				// A missing nickname or signature clears its field, so a recycled row does not
				// keep the previous member's text.
				if(list.get(position).get("nickname")!=null)	
					holder.nickname.setText(list.get(position).get("nickname").toString());
				 else
					 holder.nickname.setText("");
				if(list.get(position).get("signature")!=null)	
					holder.signature.setText(list.get(position).get("signature").toString());
				 else
					 holder.signature.setText("");
							
				
				if(list.get(position).get("photoUrl")!=null){					
					// The photo URL is passed to the loader unchanged, with no suffix added.
					imageLoader.DisplayImage(list.get(position).get("photoUrl").toString(),holder.photoUrl);
				}else{
			        // Without a photo URL, the bundled avatar is decoded and rounded again on
			        // every such bind before it is shown.
			        Bitmap  bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar_2x);			        
			        holder.photoUrl.setImageBitmap(RoundedImage.toRoundBitmap(bitmap));				
			        }				
				return convertView;				
			}
		    class ViewHolder{	
		    	
				ImageView photoUrl;
				TextView nickname,signature;
				RatingBar memberLvl;
			
		    }
}
