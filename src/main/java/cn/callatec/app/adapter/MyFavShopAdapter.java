/*
 * Binds a list of favourite-shop maps to favshop_listitem rows showing a thumbnail, the shop name,
 * a comms text and a status marker. getView reuses rows via a ViewHolder stored as the row tag.
 * shopName is compared to "" with equals, so every map needs a non-null shopName. The status value
 * chooses a marker background, and thumbnails go through a ShopCommImageLoader owned by the
 * adapter.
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

public class MyFavShopAdapter extends BaseAdapter {
	private int dist,position;
	private Bitmap bitmap1;
	private ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private Handler handler = null;
	private ShopCommImageLoader imageLoader;

	private double dis = 0;

	public MyFavShopAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		// The loader receives the application context, not the context passed in.
		imageLoader=new ShopCommImageLoader(context.getApplicationContext());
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

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.favshop_listitem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.fav_shopimg);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.fav_shopname);
			holder.comms = (TextView) convertView
					.findViewById(R.id.fav_shopcomms);
			holder.within = (TextView) convertView
					.findViewById(R.id.fav_shopwidth);
			holder.status=(ImageView) convertView
					.findViewById(R.id.fav_shop_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty shopName is written as empty text, which also clears a recycled row.
		if (list.get(position).get("shopName").equals("")) {
			holder.shopName.setText("");
		} else {
			holder.shopName.setText(list.get(position).get("shopName")
					.toString());
		}
		// 状态为空或 0 时不显示标记
		if(list.get(position).get("status")==null||list.get(position).get("status").equals(0)){
			// Resource id 0 removes the background, so no marker is shown.
			holder.status.setBackgroundResource(0);
		}else if(list.get(position).get("status").equals(1)){
			// Only an Integer 1 or 2 sets a marker, and null or 0 clears it. Any other value leaves
			// the background untouched, so a recycled row can keep a marker from a different shop.
			holder.status.setBackgroundResource(R.drawable.favshop_close);
		}else if(list.get(position).get("status").equals(2)){
			holder.status.setBackgroundResource(R.drawable.favshop_stop);
		}
		if (list.get(position).get("comms") != null) {
			holder.comms.setText(list.get(position).get("comms").toString());
		} else {
			holder.comms.setText("");
		}

		// 设置商品缩略图
		if (list.get(position).get("icon") != null) {
			// The fixed "@750w.jpg" suffix is appended to the stored icon URL.
			imageLoader.DisplayImage(list.get(position).get("icon")
					.toString() + "@750w.jpg", holder.icon);
		} else {
			// 默认的商品缩略图
			Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.default_img);
			BitmapDrawable bd=new BitmapDrawable(bitmap);
			// The default picture goes into the background, and the loader is then called with a
			// null URL for this view.
			holder.icon.setBackground(bd);
			imageLoader.DisplayImage(null, holder.icon);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView shopName;
		TextView comms;
		TextView within;
		ImageView status;
	}
}
