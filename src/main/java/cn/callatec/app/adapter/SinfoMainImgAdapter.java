/*
 * Shows a grid of images whose URLs are the string entries of a JSONArray, and opens
 * ViewPageActivity on tap with every URL and the tapped index. The index travels in each
 * ImageView's tag, which is refreshed on every bind, so the one listener attached at inflation
 * still reports the right position after the view is recycled. Entries that cannot be read as
 * strings are skipped silently when loading or collecting URLs.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.sinfo.ViewPageActivity;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.dialog.GetImgDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SinfoMainImgAdapter extends BaseAdapter {
	private Context context;
	private JSONArray list;
	String url;
	private ImageLoader defImageLoader;
	private DisplayImageOptions option = ImageLoaderOption.SinfoOptions;
	private GetImgDialog imgDialog;
	/**
	 * Static scratch list shared by all instances; each click fills it and clears it after the
	 * launch.
	 */
	private static List<String> sinfoImgList = new LinkedList<String>();

	public SinfoMainImgAdapter(Context context, JSONArray list) {
		this.context = context;
		this.list = list;
		defImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the index cannot be read from the array.
		Object membObject = null;
		try {
			membObject = list.get(position);
		} catch (Exception e) {
		}
		return membObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sinfo_main_img_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.groupItem = (ImageView) convertView
					.findViewById(R.id.sinfo_img_item);
			holder.groupItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collects every URL in array order, so a tap on cell 2 opens the pager with
					// all the images and "VpPos" set to 2.
					for (int i = 0; i < list.length(); i++) {
						try {
							sinfoImgList.add(list.getString(i));
						} catch (JSONException e) {
						}
					}
					ArrayList<String> imgUrls = new ArrayList<String>();
					imgUrls.addAll(sinfoImgList);
					Intent intent = new Intent(context, ViewPageActivity.class);
					intent.putStringArrayListExtra("imgList", imgUrls);
					intent.putExtra("VpPos", ((Integer) v.getTag()).intValue());
					// NEW_TASK allows the start from a context that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					sinfoImgList.clear();
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must run for recycled views too, since the click listener reads the position from this
		// tag.
		holder.groupItem.setTag(position);
		try {
			// Each URL gets a fixed suffix before it is displayed with the shared SinfoOptions; a
			// JSONException leaves the view without a new image.
			defImageLoader.displayImage(
					list.getString(position).toString() + "@250w.jpg",
					holder.groupItem, option);
		} catch (JSONException e) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView groupItem;
	}
}
