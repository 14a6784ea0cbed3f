/*
 * Binds a list of contact maps to rows that show a name, a signature, an avatar and a relation
 * label. Rows are recycled through a ViewHolder kept in the view's tag. Avatars that have a
 * photoUrl go through Job_ImageLoader, which is built on the application context; the others use a
 * bundled default image.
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
import cn.callatec.app.utils.Job_ImageLoader;
import cn.callatec.app.utils.RoundedImage;

import java.util.List;
import java.util.Map;

public class JobA_Adapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
    private ViewHolder holder;   
    public Job_ImageLoader imageLoader;
    private Handler handler = null;

	
public JobA_Adapter(Context context, List<Map<String, Object>> list){
	   this.context = context;
       this.list = list;
       handler = new Handler();
       imageLoader = new Job_ImageLoader(context.getApplicationContext());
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
public View getView(final int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.job_addresslist_item, null);
		holder = new ViewHolder();
		
		holder.address_name = (TextView) convertView
				.findViewById(R.id.address_name);
		holder.address_talk = (TextView) convertView
				.findViewById(R.id.address_talk);
		holder.address_photoUrl = (ImageView) convertView
				.findViewById(R.id.address_photoUrl);
		holder.friend_type = (TextView) convertView
				.findViewById(R.id.friend_type);
		
		convertView.setTag(holder);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
	// 姓名
	if (list.get(position).get("realName") != null) {
		// A missing or null realName or signature clears its text, so a recycled row does not keep
		// the previous row's values.
		holder.address_name.setText(list.get(position).get("realName").toString());
	} else {
		holder.address_name.setText("");
	}
	// 签名
	if (list.get(position).get("signature") != null) {
		holder.address_talk.setText(list.get(position).get("signature")
				.toString());
	} else {
		holder.address_talk.setText("");
	}
	
	// 图标
	if (list.get(position).get("photoUrl") != null ) {
			// DisplayImage receives the URL and the target view. How the image is loaded or cached
			// is up to Job_ImageLoader.
			imageLoader.DisplayImage(list.get(position).get("photoUrl")
					.toString(), holder.address_photoUrl);

	} else {
			// Without a photoUrl, the bundled default avatar is decoded and passed to
			// RoundedImage.getRoundedCornerBitmap with 12.0f before it is shown.
			Bitmap roundImg1 = RoundedImage.getRoundedCornerBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.icon_avatar_def_man),
							12.0f);
			holder.address_photoUrl.setImageBitmap(roundImg1);
		}
		// type is matched against the Integer values 1 to 4: 1 clears the label, and 2, 3 and 4
		// each pick a fixed label. Any other value, or a type stored as another class such as a
		// String, matches none, and the label keeps what the recycled view last showed.
		if (list.get(position).get("type").equals(1)){
			holder.friend_type.setText("");
		}else if (list.get(position).get("type").equals(2)){
			holder.friend_type.setText("等待关注");
		}else if (list.get(position).get("type").equals(3)){
			holder.friend_type.setText("+ 关注");
		}else if (list.get(position).get("type").equals(4)){
			holder.friend_type.setText("+ 邀请");
		}
    	return convertView;
	}


class ViewHolder {
	TextView address_name;
	TextView address_talk;
	TextView address_nc;
	ImageView address_photoUrl;
	TextView friend_type;

}
}
