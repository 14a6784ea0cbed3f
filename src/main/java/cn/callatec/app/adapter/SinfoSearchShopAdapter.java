/*
 * Binds shop search results to rows with a name, a description and an icon, reusing row views
 * through a tagged ViewHolder. Icons load through ShopCommImageLoader with a width suffix appended
 * to the stored URL. When a row has no icon, the default drawable is decoded and set as the icon's
 * background, and the loader is still called with a null URL.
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

public class SinfoSearchShopAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private double dis = 0.00;
	private Handler handler = null;
	private ViewHolder holder;
	private ShopCommImageLoader imageLoader;
	private int dist;
	private int position;
	private Bitmap bitmap1;

	/**
	 * The Handler binds to the constructing thread's Looper; the image loader gets the application
	 * context.
	 */
	public SinfoSearchShopAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sinfo_search_shoplist_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.sinfo_search_shopicon);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.sinfo_search_shopname);

			holder.shopDesc = (TextView) convertView
					.findViewById(R.id.sinfo_search_shopdesc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// equals is called on the value itself, so every map must contain shopname; an empty name
		// and a present name both end up as its plain text.
		if (list.get(position).get("shopname").equals("")) {
			holder.shopName.setText("");
		} else {
			holder.shopName.setText(list.get(position).get("shopname")
					.toString());
		}
		// A missing description clears the text so a recycled row does not keep the previous
		// shop's description.
		if (list.get(position).get("shopdesc") != null) {
			holder.shopDesc.setText(list.get(position).get("shopdesc").toString());
		} else {
			holder.shopDesc.setText("");
		}
		if (list.get(position).get("shopIco") != null) {
			imageLoader.DisplayImage(list.get(position).get("shopIco")
					.toString() + "@450w.jpg", holder.icon);
		} else {
			// The default image is decoded again on each bind without an icon;
			// BitmapDrawable(Bitmap) is the deprecated constructor, hence the suppression.
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_img);
			@SuppressWarnings("deprecation")
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			holder.icon.setBackground(bd);
			imageLoader.DisplayImage(null, holder.icon);
		}

		return convertView;
	}

	/**
	 * within and shareTimes are never assigned in getView and stay null.
	 */
	class ViewHolder {
		ImageView icon;
		TextView shopName;
		TextView shopDesc;
		TextView within;
		TextView shareTimes;
	}

}
