/*
 * Binds a list of order maps to rows of the paylist_item layout, one map per row, showing shop
 * name, item count, status and price. Rows are recycled: a new view has its four TextViews looked
 * up once and stored as its tag in a ViewHolder, and a reused view gets them back from that tag.
 * The position serves as both item id and index, so ids shift whenever the backing list changes.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.PeopleImageLoader;

import java.util.List;
import java.util.Map;

public class MyPayAdapter extends BaseAdapter{
	private Context context; 
	private List<Map<String, Object>> list;
	/**
	 * Holder of the row currently being bound. It is reassigned on every getView call, so it only
	 * means something within a single call.
	 */
	private ViewHolder holder;
	private Bitmap bitmap1;
	private Handler handler=null;
    public PeopleImageLoader imageLoader; 
    
    public MyPayAdapter(Context context, List<Map<String, Object>> list) {
    	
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
					convertView=LayoutInflater.from(context).inflate(R.layout.paylist_item, null);
					
					holder=new ViewHolder();					
					holder.shopName=(TextView)convertView.findViewById(R.id.shopName);
					holder.commNum=(TextView)convertView.findViewById(R.id.commNum);
					holder.orderStatus=(TextView)convertView.findViewById(R.id.orderStatus);
					holder.orderPrice=(TextView)convertView.findViewById(R.id.orderPrice);
					convertView.setTag(holder);
				}
				else
				{
					
					holder=(ViewHolder)convertView.getTag();
					
					 
				}
				
				// Each field is set in both branches, so a recycled row never keeps the previous
				// item's text when a key is missing.
				if(list.get(position).get("shopName")!= null)	
					 holder.shopName.setText(list.get(position).get("shopName").toString());	
				 else
					 holder.shopName.setText("");
				
				// Wraps the count in parentheses, so 3 shows as "(3)". A missing count leaves the
				// field empty.
				if(list.get(position).get("commNum")!= null)	
					 holder.commNum.setText("("+list.get(position).get("commNum").toString()+")");
				 else
					 holder.commNum.setText("");
				
				// orderStatus and orderPrice must be present and non-null in every map, because
				// toString is called on them before the null comparison.
				if(list.get(position).get("orderStatus").toString()!= null)	
					 holder.orderStatus.setText(list.get(position).get("orderStatus").toString());
				 else
					 holder.orderStatus.setText("");
				
				if(list.get(position).get("orderPrice").toString()!= null)	
					 holder.orderPrice.setText(list.get(position).get("orderPrice").toString());
				 else
					 holder.orderPrice.setText("");
				
				return convertView;
				
			}
			
		
		    class ViewHolder{	
			
				TextView shopName,commNum,orderStatus,orderPrice;
			
		    }
}
