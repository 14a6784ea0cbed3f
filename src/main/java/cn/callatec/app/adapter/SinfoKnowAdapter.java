/*
 * Binds a list of quoted information items to rows showing an image, a title and body text, read
 * from the map keys "inforQuoteImg", "inforQuoteTitle" and "inforQuoteCont". Rows are recycled
 * through a ViewHolder stored in each view's tag. Missing values are written as empty text so a
 * recycled row does not keep an earlier item's text. Images go through a ShopCommImageLoader built
 * on the application context.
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

public class SinfoKnowAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private ViewHolder holder;
	private double dis = 0;
	private int position, dist;
	private Bitmap bitmap1;
	private Handler handler = null;
	private ShopCommImageLoader imageLoader;

	public SinfoKnowAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only on a fresh inflation; recycled rows reuse the holder kept
		// in their tag, so the holder field just points at the row being bound.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sinfo_know_listitem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.sinfo_search_know_icon);
			holder.knowName = (TextView) convertView
					.findViewById(R.id.sinfo_search_know_name);
			holder.knowDetail = (TextView) convertView
					.findViewById(R.id.sinfo_search_know_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each text field is always set, to the value or to empty text, because the row may carry
		// another item's content.
		if (list.get(position).get("inforQuoteTitle") != null) {
			holder.knowName.setText(list.get(position).get("inforQuoteTitle")
					.toString());
		} else {
			holder.knowName.setText("");
		}

		if (list.get(position).get("inforQuoteCont") != null) {
			holder.knowDetail.setText(list.get(position).get("inforQuoteCont")
					.toString());
		} else {
			holder.knowDetail.setText("");
		}

		if (list.get(position).get("inforQuoteImg") != null) {
			// A fixed suffix is appended to the stored image address before loading.
			imageLoader.DisplayImage(list.get(position).get("inforQuoteImg").toString()+"@450w.jpg",
					holder.icon);
		} else {
			// With no image, the default drawable is set as the background, and the loader is
			// still called with a null address for this ImageView.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_img);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			holder.icon.setBackground(bd);
			imageLoader.DisplayImage(null, holder.icon);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView knowName;
		TextView knowDetail;
	}

}
