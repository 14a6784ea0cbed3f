/*
 * Binds rebate records to rebatelist_item rows, recycling them through a ViewHolder tag. Each row
 * shows the item name, buyer, settlement status, rebate source, amount and an item image. Each map
 * supplies the values by key: status and source are coded values turned into fixed labels, and the
 * amount is normalised before display. All binding runs inside one try block. An exception while
 * reading a map is printed, and the row keeps whatever it already showed, including text left from
 * a recycled row.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.PeopleImageLoader;
import cn.callatec.app.utils.RoundedImage;

import java.util.List;
import java.util.Map;

public class MyRebateAdapter extends BaseAdapter{
	
	
	private Context context; 
	private List<Map<String, Object>> list;
	private ViewHolder holder;
	private Bitmap bitmap1;
	private Handler handler=null;
    public PeopleImageLoader imageLoader; 
    
    public MyRebateAdapter(Context context, List<Map<String, Object>> list) {
    	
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
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView==null)
				{		
					convertView=LayoutInflater.from(context).inflate(R.layout.rebatelist_item, null);
					
					holder=new ViewHolder();				
					holder.commIcon=(ImageView)convertView.findViewById(R.id.commicon);
					holder.commName=(TextView)convertView.findViewById(R.id.commName);
					holder.buyerName=(TextView)convertView.findViewById(R.id.buyerName);
					holder.rebateStatu=(TextView)convertView.findViewById(R.id.rebateStatu);
					holder.rebatePrice=(TextView)convertView.findViewById(R.id.rebatePrcie);
					holder.rebateType=(TextView)convertView.findViewById(R.id.rebate_type);
					convertView.setTag(holder);
				}
				else
				{
					
					holder=(ViewHolder)convertView.getTag();
				
				}
				
				try {
				if(list.get(position).get("commName")!= null)	
					holder.commName.setText(list.get(position).get("commName").toString());		
				 else
					 holder.commName.setText("");
				
				if(list.get(position).get("buyerName")!= null)	
					 holder.buyerName.setText("来源："+list.get(position).get("buyerName").toString());
				else
					holder.buyerName.setText("");
				
				if(list.get(position).get("rebateStatu").toString()!= null){	
					// A status string of "1" shows the settled label. Any other value, such as
					// "0", shows the unsettled label.
					if(list.get(position).get("rebateStatu").toString().equals("1"))
						holder.rebateStatu.setText("已结算");
					else
						holder.rebateStatu.setText("未结算");
					}
				else
					holder.rebateStatu.setText("");
				
				if(list.get(position).get("rebateType").toString()!= null){
					
					// equals compares against the Integer values 1, 2 and 3, so a source label is
					// set only when the map holds an Integer. A String "1" matches none of them,
					// and an unmatched code leaves the view's previous text in place.
					if(list.get(position).get("rebateType").equals(1))
						holder.rebateType.setText("来源：店长");
					if(list.get(position).get("rebateType").equals(2))
						holder.rebateType.setText("来源：代理商");
					if(list.get(position).get("rebateType").equals(3))
						holder.rebateType.setText("来源：运营商");
				}
				else
					holder.rebateType.setText("");
				
				if(list.get(position).get("rebatePrcie").toString()!= null){
					// A leading dot gets a zero inserted, so ".5" displays as "0.5" after the
					// label, while "12.5" is shown as is. An empty string makes substring throw,
					// and the surrounding catch absorbs it.
					if(list.get(position).get("rebatePrcie").toString().substring(0,1).equals("."))
						holder.rebatePrice.setText("收益：￥0"+list.get(position).get("rebatePrcie").toString());
			    	else
			    	holder.rebatePrice.setText("收益：￥"+list.get(position).get("rebatePrcie").toString()); 
				}
				else
					holder.rebatePrice.setText("");
				
				
				if(list.get(position).get("commIcon")!=null){					
					
					// A fixed suffix is appended to the icon URL before it is handed to the loader
					// together with the target view.
					imageLoader.DisplayImage(list.get(position).get("commIcon").toString()+"@450W.jpg",holder.commIcon);
				}else{
			        // Without an icon URL, the bundled default image is decoded and rounded before
			        // it is shown.
			        Bitmap  bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_img);			        
			        holder.commIcon.setImageBitmap(RoundedImage.toRoundBitmap(bitmap));				
				
			        }
				} catch (Exception e) {
		    	    e.printStackTrace();
		    	}
				return convertView;
				
			}
			
		
		    class ViewHolder{	
				ImageView commIcon;
				TextView commName,buyerName,rebatePrice,rebateStatu,rebateType;
			
		    }
}
