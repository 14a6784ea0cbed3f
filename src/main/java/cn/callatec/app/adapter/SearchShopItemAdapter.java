/*
 * Binds shop search results to welife_search_shop_style rows, showing a shop name, a text of the
 * shop's items and an icon. Rows are recycled through a ViewHolder stored as the view's tag. Each
 * result is a map read by key on every getView call.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.ShopCommImageLoader;

import java.util.List;
import java.util.Map;

public class SearchShopItemAdapter  extends BaseAdapter{
	private Context context; 
	private List<Map<String, Object>> list;
	private ViewHolder holder;
	private Bitmap bitmap1;
	private double dis=0;
	private int dist;
	private int position; 
	private Handler handler=null;
    private ShopCommImageLoader imageLoader; 
    public SearchShopItemAdapter(Context context, List<Map<String, Object>> list) {
    	
    	super();         
        this.context=context;         
        this.list=list; 
        handler = new Handler();
        imageLoader = new ShopCommImageLoader(context.getApplicationContext());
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
					convertView=LayoutInflater.from(context).inflate(R.layout.welife_search_shop_style, null);
					
					holder=new ViewHolder();				
					holder.icon=(ImageView)convertView.findViewById(R.id.search_shop_icon);
					holder.shopName=(TextView)convertView.findViewById(R.id.search_shopname);
					holder.comms=(TextView)convertView.findViewById(R.id.search_shopcomm);
					convertView.setTag(holder);
				}
				else
				{
					
					holder=(ViewHolder)convertView.getTag();
				
				}
				
				// shopName must be present, because equals is called on it. An empty string is
				// written as an empty field, and any other value is shown through toString.
				if(list.get(position).get("shopName").equals("")){						
					holder.shopName.setText("");
				}else{
					holder.shopName.setText(list.get(position).get("shopName").toString());}
				
				// Missing comms text clears the field, so a recycled row does not keep the
				// previous shop's text.
				if(list.get(position).get("comms")!=null)	
					holder.comms.setText(list.get(position).get("comms").toString());
				 else
					 holder.comms.setText("");
									
				if(list.get(position).get("icon")!=null){					
					// A fixed suffix is appended to the icon URL before it goes to the loader with
					// the row's view.
					imageLoader.DisplayImage(list.get(position).get("icon").toString()+"@450w.jpg",holder.icon);
				}else{
			        Bitmap  bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_img);			        
		  		 // The default image is set as the view's background, which Android draws behind
		  		 // the foreground image. It therefore stays visible wherever the foreground leaves
		  		 // it uncovered. The loader is then called with a null URL for this view.
		  		 BitmapDrawable bd = new BitmapDrawable(bitmap);
		 		holder.icon.setBackground(bd);
				imageLoader.DisplayImage(null, holder.icon);
			        }				
				return convertView;				
			}
			
		
		    class ViewHolder{	
		    	
				ImageView icon;
				TextView shopName,shareTimes,within,comms;
			
		    }
			
			
}
