/*
 * Binds a list of maps to listitem_daren rows showing a photo, a nickname and a comms text. Rows
 * are reused through a ViewHolder in the row tag, and null text values become empty strings.
 * Photos load through the shared Universal Image Loader with ImageLoaderOption.RoundIconOption. A
 * missing photoUrl shows the bundled avatar_2x drawable passed through RoundedImage.toRoundBitmap.
 */
package cn.callatec.app.adapter;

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

import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.utils.RoundedImage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyDarenItemAdapter extends BaseAdapter {
	private Bitmap bitmap1;
	private ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private Handler handler = null;
	// 图片加载类
	private ImageLoader defImageLoader;

	/**
	 * The round-icon options apply to every remote photo; the default avatar is rounded separately
	 * below.
	 */
	private DisplayImageOptions option = ImageLoaderOption.RoundIconOption;

	public MyDarenItemAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		// The shared singleton must already be configured before any row is bound.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_daren, null);
			holder = new ViewHolder();
			holder.darenPhoto = (ImageView) convertView
					.findViewById(R.id.iv_userph);
			holder.darenName = (TextView) convertView
					.findViewById(R.id.tv_daren_name);
			holder.darenComms = (TextView) convertView
					.findViewById(R.id.tv_daren_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.get(position).get("nickname") != null) {
			holder.darenName.setText(list.get(position).get("nickname")
					.toString());
		} else {
			holder.darenName.setText("");
		}
		if (list.get(position).get("comms") != null) {
			holder.darenComms.setText(list.get(position).get("comms")
					.toString());
		} else {
			holder.darenComms.setText("");
		}

		if (list.get(position).get("photoUrl") != null) {
			// The fixed "@250w.jpg" suffix is appended to the stored photo URL.
			defImageLoader
					.displayImage(
							list.get(position).get("photoUrl").toString()
									+ "@250w.jpg", holder.darenPhoto, option);
		} else if (list.get(position).get("photoUrl") == null) {
			// 默认头像显示
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.avatar_2x);
			// The default avatar is decoded and rounded again on each bind that lacks a photoUrl.
			holder.darenPhoto.setImageBitmap(RoundedImage.toRoundBitmap(bitmap));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView darenPhoto;
		TextView darenName;
		TextView darenComms;

	}
}
