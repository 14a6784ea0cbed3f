/*
 * Binds a list of string-keyed maps to rows inflated from manage_item, one map per row. getView
 * inflates a row only when no recycled view is given, keeps its child views in a ViewHolder stored
 * as the row's tag, then fills three text fields, a logo and a job-type badge from the map at that
 * position. Null text values become empty strings so recycled rows never show another entry's
 * text. The logo is loaded through the shared Universal Image Loader instance with
 * ImageLoaderOption.ManageFragOption. The badge picks one of two drawables from jobType and passes
 * it through RoundedImage before display.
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

public class ManageFrag_Adapter extends BaseAdapter {
	private int position;
	private Bitmap bitmap1;
	/**
	 * Scratch reference reassigned on every getView call, so it only points at the holder of the
	 * row currently being bound.
	 */
	private ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private Handler handler = null;
	// 图片加载类
	public ImageLoader imageLoader;
	/**
	 * Display options shared with every logo request, including the null-URL request made when a
	 * row has no icon.
	 */
	private DisplayImageOptions option = ImageLoaderOption.ManageFragOption;

	public ManageFrag_Adapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		// The process-wide Universal Image Loader singleton; it must already be configured
		// elsewhere before the first row is bound.
		imageLoader = ImageLoader.getInstance();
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
		// The id is just the position, so ids change whenever the list is reordered or items are
		// inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row must be inflated and its views looked up once;
		// recycled rows reuse the holder saved in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.manage_item, null);
			holder = new ViewHolder();
			holder.loge_name = (TextView) convertView
					.findViewById(R.id.loge_name);
			holder.user_job = (TextView) convertView.findViewById(R.id.user_job);
			holder.user_org=(TextView) convertView.findViewById(R.id.user_org);
			holder.user_Type=(ImageView) convertView.findViewById(R.id.user_Type);
		
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//公司名称
		if(list.get(position).get("company")!=null){
			holder.loge_name.setText(list.get(position).get("company").toString());
		}else{
			holder.loge_name.setText("");
		}
		//关联的达人职务
		if(list.get(position).get("job")!=null){
			holder.user_job.setText(list.get(position).get("job").toString());
		}else{
			holder.user_job.setText("");
		}
		if(list.get(position).get("org")!=null){
			holder.user_org.setText(list.get(position).get("org").toString());
		}else{
			holder.user_org.setText("");
		}
		
		// The logo view is not kept in the holder, so it is looked up again on every bind.
		ImageView shopimg = (ImageView) convertView
				.findViewById(R.id.logo);
		// With a null icon the logo view shows the option's image for no picture, so a recycled row
		// does not keep the image it showed before.
		if (list.get(position).get("icon") != null) {
			// The fixed "@100w.jpg" suffix is appended to the stored icon URL before the request.
			imageLoader
					.displayImage(
							list.get(position).get("icon").toString()
									+ "@100w.jpg", shopimg, option);
		} else {
			imageLoader.displayImage(null, shopimg, option);
		}
		  // jobType must be present, because equals is called on it; only an Integer 1 selects the
		  // first drawable, and any other value, including the String "1", selects the second.
		  // Both drawables are decoded again on every bind.
		  if(list.get(position).get("jobType").equals(1)){//全职
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.state_fullwork);
				Bitmap roundImg1 = RoundedImage.getRoundedCornerBitmap(bitmap,
						0);
				holder.user_Type.setImageBitmap(roundImg1);
			
	        }else{
	        	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.state_partwork);
				Bitmap roundImg1 = RoundedImage.getRoundedCornerBitmap(bitmap,
						0);
				holder.user_Type.setImageBitmap(roundImg1);
	        }
		return convertView;
	}

	class ViewHolder {
		TextView loge_name;
		TextView user_job;
		TextView user_org;
		ImageView user_Type;
		

	}
}
