/*
 * Binds a list of product maps to welife_comms_info rows showing a thumbnail, name, description,
 * distance, price and sold count. getView reuses rows via a ViewHolder kept in the row tag and
 * reads the fields from the map at that position. The within, price, commName, depict and icon
 * keys are compared to "" with equals, so each must be present in every map. The thumbnail loads
 * through the shared Universal Image Loader with ImageLoaderOption.WelifeOptions; an empty icon
 * cancels any pending load and shows the default picture.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyCommsAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private ImageLoader defImageLoader;
	/**
	 * Holds only the most recent computed distance and is overwritten on each bind.
	 */
	private double dis=0;

	private DisplayImageOptions option = ImageLoaderOption.WelifeOptions;
	private ViewHolder holder;

	public MyCommsAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		defImageLoader = ImageLoader.getInstance();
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.welife_comms_info, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.comm_icon);
			holder.commName = (TextView) convertView.findViewById(R.id.comm_name);
			holder.depict = (TextView) convertView.findViewById(R.id.comms_dect);
			holder.within = (TextView) convertView.findViewById(R.id.comm_within);
			holder.price=(TextView) convertView.findViewById(R.id.comm_price);
			holder.sale=(TextView) convertView.findViewById(R.id.comm_sale);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//已售
		if(list.get(position).get("sale")!=null){
			// A null sale value is shown as a zero count rather than blank.
			holder.sale.setText("已售："+list.get(position).get("sale").toString());
		}else{
			holder.sale.setText("已售：0");
		}
		//距离
		if (list.get(position).get("within").equals("")) {
			// An empty within string clears the distance text.
			holder.within.setText("");
		} else {
			try {
				Double length=Double.valueOf(list.get(position).get("within").toString());
				// Divides by 1000, rounds half-even to a whole number, then divides by 100. For
				// example, 123456 becomes 123.456, rounds to 123 and shows as 1.23; 150000 becomes
				// 150 and shows as 1.5. If parsing fails, the trace is printed and the distance
				// text is left unchanged.
				dis = Math
						.rint(length / 1000) / 100;
				holder.within.setText(dis + "千米");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//价格
		if(list.get(position).get("price").equals("")){
			holder.price.setText("");
		}else{
			// Non-empty prices are shown after a fixed currency symbol.
			holder.price.setText("￥"+list.get(position).get("price").toString());
		}
		//商品名称
		if(list.get(position).get("commName").equals("")){
			holder.commName.setText("");
		}else{
			holder.commName.setText(list.get(position).get("commName").toString());
		}
		//描述
		if(list.get(position).get("depict").equals("")){
			holder.depict.setText("");
		}else{
			holder.depict.setText(list.get(position).get("depict").toString());
		}
		//设置商品缩略图部分
		if (list.get(position).get("icon").equals("")) {
			// The default picture is set as the background as well as the image.
			Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			holder.icon.setBackground(bd);
			// Cancelling the pending task for this view stops a load that started for the row's
			// previous item from finishing later and replacing the default picture.
			defImageLoader.cancelDisplayTask(holder.icon);
			holder.icon.setImageResource(R.drawable.default_img);
		} else {
			// Non-empty icons get the fixed "@250w.jpg" suffix appended before loading.
			defImageLoader.displayImage(
					list.get(position).get("icon").toString() + "@250w.jpg",
					holder.icon, option);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView  depict;
		TextView  commName;
		TextView   within;
		TextView   price;
		TextView   sale;

	}
}
