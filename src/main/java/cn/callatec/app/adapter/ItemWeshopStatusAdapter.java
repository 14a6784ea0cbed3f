/*
 * Binds a list of shop maps to rows that show an icon, a shop name and a comms text. Rows are
 * recycled through a ViewHolder stored in the view's tag. Each bind sets all three views, so
 * nothing from a recycled row's previous contents remains.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ItemWeshopStatusAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private ViewHolder holder;
	private DisplayImageOptions option = ImageLoaderOption.WelifeOptions;
	private ImageLoader defImageLoader;

	public ItemWeshopStatusAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;

		new Handler();
		// Shared Universal Image Loader instance used for the shop icons.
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

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.weshop_status_list, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) convertView
					.findViewById(R.id.status_shop_icon);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.status_shop_shopname);
			holder.comms = (TextView) convertView
					.findViewById(R.id.status_shop_shopcomm);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 店名
		if (list.get(position).get("shopName").equals("")) {
			// An empty shopName gives an empty label. Any other value is shown through toString.
			holder.shopName.setText("");
		} else {
			holder.shopName.setText(list.get(position).get("shopName")
					.toString());
		}
		// A missing or null comms entry clears the text, so a recycled row shows nothing for it.
		if (list.get(position).get("comms") != null) {
			holder.comms.setText(list.get(position).get("comms").toString());
		}else{
			holder.comms.setText("");
		}
		if (list.get(position).get("icon") != null) {
			defImageLoader.displayImage(list.get(position).get("icon")
					.toString()+ "@350w.jpg", holder.icon, option);
		} else {
			// Without an icon, the bundled default_image is decoded and shown, replacing any image
			// left from a recycled row.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_image);
			holder.icon.setImageBitmap(bitmap);
		}
		
		return convertView;

	}

	class ViewHolder {
		ImageView icon;
		TextView shopName;
		TextView comms;
		TextView within;
		CheckBox spokeman;
	}

}
