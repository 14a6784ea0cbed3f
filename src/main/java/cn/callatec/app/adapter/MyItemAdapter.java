/*
 * Fills grid cells of daren_gridview_item from a list of maps, putting each map's "tagName" as the
 * label and loading its "photoUrl" into the image. Cells are recycled, so every bind sets both the
 * text and the image.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 标签网格：每格一个标签名，标签有图片（photoUrl）时显示图片；getItem 返回该行的 map。
 */
public class MyItemAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public MyItemAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing. getItem and
		// getView still expect a list.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.daren_gridview_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.daren_gridview_item);
		ImageView img = (ImageView) convertView.findViewById(R.id.iv_grid_img);
		Object tagName = list.get(position).get("tagName");
		// A null tag name shows as empty text rather than the word "null".
		name.setText(tagName == null ? "" : tagName.toString());
		Object photoUrl = list.get(position).get("photoUrl");
		// The image is loaded only for a non-empty URL, with "@100w.jpg" appended. Otherwise
		// icon_all is set explicitly, which also replaces a picture left in a recycled cell.
		if (photoUrl != null && !photoUrl.toString().equals("")) {
			ImageLoader.getInstance().displayImage(photoUrl.toString() + "@100w.jpg", img, ImageLoaderOption.ItemAllOption);
		} else {
			img.setImageResource(R.drawable.icon_all);
		}
		return convertView;
	}
}
