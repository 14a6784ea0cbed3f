/*
 * Adapter that binds app entries to grid cells with one icon and one label. Each entry is a map
 * holding status, appName and appIcon. Only entries whose status equals the Integer 1 show their
 * name and icon. Remote icons are drawn by the shared Universal Image Loader with the FunOption
 * settings, and a bundled icon stands in when appIcon is missing or empty. Any other status blanks
 * the reused cell.
 */
package cn.callatec.app.activity;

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

import cn.callatec.app.commons.ImageLoaderOption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

//应用列表adapter
public class FunItemAdapter extends BaseAdapter{
	private Handler handler=null;

	 private ViewHolder holder;
	 private Context context;
	 private List<Map<String, Object>> list;
	 /**
	  * Shared display settings taken from ImageLoaderOption, so every grid icon is loaded and
	  * shown the same way.
	  */
	 private DisplayImageOptions option = ImageLoaderOption.FunOption;
	 //图片加载器
	 public ImageLoader imageLoader;
	public FunItemAdapter (Context context,List<Map<String, Object>> list) {
		this.context=context;
		this.list=list;
		handler=new Handler();
		 // 得到一个ImageLoader的实例
		imageLoader = ImageLoader.getInstance();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.fun_gridview_item, null);
			holder=new ViewHolder();
			holder.itemPhoto1=(ImageView) convertView.findViewById(R.id.iv_grid_img1);
			holder.itemName1=(TextView) convertView.findViewById(R.id.daren_gridview_item1);
           
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// status must be present; a Long or String 1 counts as not enabled.
		if(list.get(position).get("status").equals(1)){ //应用已开启
			 //应用名称
			if(list.get(position).get("appName")==null||list.get(position).get("appName").equals("")){	
				holder.itemName1.setText("");	
			}else{
				holder.itemName1.setText(list.get(position).get("appName").toString());
			}
					 //应用图标
			if((list.get(position).get("appIcon")==null)||list.get(position).get("appIcon").equals("")){
				 // Decodes the bundled fallback icon on each bind when no icon URL is given.
				 bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_all);
				 holder.itemPhoto1.setImageBitmap(bitmap);
			}else{
				 imageLoader.displayImage(list.get(position).get("appIcon").toString(), holder.itemPhoto1, option);
			}	
		}else{ //应用未开启：复用的格子不留上一个应用的名称和图标
			holder.itemName1.setText("");
			// Cancelling stops an earlier load for this recycled ImageView from finishing later
			// and drawing an icon into a cell that should be blank.
			imageLoader.cancelDisplayTask(holder.itemPhoto1);
			holder.itemPhoto1.setImageDrawable(null);
		}
		

		return convertView;
	}
	
	class ViewHolder{
		ImageView itemPhoto1;
		TextView itemName1;	
		
	}

}
