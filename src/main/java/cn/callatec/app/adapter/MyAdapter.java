/*
 * Binds a list of maps to listitem_daren rows showing a photo, a nickname and a comms text. Rows
 * are reused through a ViewHolder kept in the row tag, and null text values are shown as empty
 * strings. Photos go through a PeopleImageLoader created per adapter. A missing photoUrl shows the
 * bundled avatar_2x drawable instead.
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
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.PeopleImageLoader;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	private int position;
	private Bitmap bitmap1;
	private ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private Handler handler = null;
	//图片加载类
	public PeopleImageLoader imageLoader;

	

	public MyAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		// The loader is built with the application context rather than the context passed in.
		imageLoader=new PeopleImageLoader(context.getApplicationContext());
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
			
			// Storing the holder as the tag lets later calls with this recycled view skip the
			// findViewById lookups.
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
			try{
				// The URL is passed as stored, with no size suffix, unlike the adapters that use
				// Universal Image Loader.
				imageLoader.DisplayImage(list.get(position)
						.get("photoUrl").toString(), holder.darenPhoto);
			}catch(Exception e){
				// Any exception thrown by the loader call is reduced to a short toast, and the row
				// is still returned.
				Toast.makeText(context, "读取该达人信息失败", Toast.LENGTH_SHORT).show();
			}
		} else if (list.get(position).get("photoUrl") == null) {
			// 默认头像显示
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.avatar_2x);
			// The default avatar is decoded from resources on each bind that has no photoUrl.
			holder.darenPhoto.setImageBitmap(bitmap);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView darenPhoto;
		TextView  darenName;
		TextView  darenComms;
		
	}
}
