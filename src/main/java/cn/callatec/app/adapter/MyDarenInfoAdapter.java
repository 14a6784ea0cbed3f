/*
 * Binds a list of maps to welife_main_listitem rows showing a share count, a comms text and a wide
 * thumbnail. getView reuses rows via a ViewHolder in the row tag, clears null text values, and
 * resizes the thumbnail on every bind from the current display width. The thumbnail loads through
 * a ShopCommImageLoader owned by the adapter, or the bundled default_img drawable is shown when
 * icon is null.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.MainActivity;
import cn.callatec.app.activity.R;
import cn.callatec.app.utils.ShopCommImageLoader;

import java.util.List;
import java.util.Map;

public class MyDarenInfoAdapter extends BaseAdapter {
	private int dist,position;
	private Bitmap bitmap1;
	private ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private Handler handler = null;
	/**
	 * One loader is created per adapter instance, using the application context.
	 */
	private ShopCommImageLoader imageLoader;
	private double dis = 0;


	public MyDarenInfoAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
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
					R.layout.welife_main_listitem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_userph_item);
			holder.shareTimes = (TextView) convertView
					.findViewById(R.id.share_times);
			holder.comms = (TextView) convertView
					.findViewById(R.id.tv_daren_info_item);
			holder.within = (TextView) convertView
					.findViewById(R.id.tv_daren_info_dis_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.get(position).get("shareTimes") != null) {
			holder.shareTimes.setText(list.get(position).get("shareTimes")
					.toString());
		} else {
			holder.shareTimes.setText("");
		}
		if (list.get(position).get("comms") != null) {
			holder.comms.setText(list.get(position).get("comms").toString());
		} else {
			holder.comms.setText("");
		}

		// 设置商品图片的高度
		try {
			// This depends on the static MainActivity.main being set. Any exception here, such as
			// a null activity, is printed and the icon keeps its current layout params.
			WindowManager m = MainActivity.main.getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			Integer width = d.getWidth();
			// The height is a third of the width, using integer division: a 1080-pixel-wide
			// display gives 1080 x 360, and 1081 also gives 360.
			Integer height = width / 3;
			FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
					width, height);
			holder.icon.setLayoutParams(mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置商品缩略图
		if (list.get(position).get("icon") != null) {
			// The fixed "@750w.jpg" suffix is appended to the stored icon URL.
			imageLoader.DisplayImage(list.get(position).get("icon")
					.toString() + "@750w.jpg", holder.icon);
		} else {
			// 默认的商品缩略图
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_img);
			// The default image is decoded from resources on each bind that has no icon.
			holder.icon.setImageBitmap(bitmap);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView shopName;
		TextView comms;
		TextView within;
		TextView shareTimes;
	}
}
