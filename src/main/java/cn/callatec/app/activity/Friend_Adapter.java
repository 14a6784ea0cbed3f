/*
 * Adapter that binds friend rows from a list of maps to the job_friends_item layout. Each row
 * shows name, company, org, job, an avatar and a job-type badge. getView reuses inflated rows
 * through the ViewHolder stored in the view's tag, and resets every field on each call so a
 * recycled row keeps nothing from its previous item. Avatars with a photoUrl go to
 * Job_ImageLoader; rows without one get a bundled default picture with rounded corners.
 */
package cn.callatec.app.activity;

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

import cn.callatec.app.utils.Job_ImageLoader;
import cn.callatec.app.utils.RoundedImage;

import java.util.List;
import java.util.Map;

public class Friend_Adapter extends BaseAdapter {
	private Handler handler=null;
	private Context context;
	private List<Map<String, Object>> list;
	 /**
	  * Shared across calls and pointing only at the holder of the row currently being bound.
	  */
	 private ViewHolder holder;
	 public Job_ImageLoader imageLoader;
	 public Friend_Adapter(Context context,List<Map<String, Object>> list){
			this.context=context;
			this.list=list;
			handler=new Handler();
			// Built from the application context, so the loader holds no reference to the
			// activity.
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
		// The row id is simply the list position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap;
		 if(convertView==null){
	            convertView=LayoutInflater.from(context).inflate(R.layout.job_friends_item, null);
	            holder=new ViewHolder();
	            holder.F_company=(TextView) convertView.findViewById(R.id.company);
	            holder.F_job=(TextView) convertView.findViewById(R.id.job);
	            holder.F_jobType=(ImageView) convertView.findViewById(R.id.jobType);
	            holder.F_name=(TextView) convertView.findViewById(R.id.name);
	            holder.F_org=(TextView) convertView.findViewById(R.id.org);
	            holder.F_photoUrl=(ImageView) convertView.findViewById(R.id.photoUrl);
	            
	            convertView.setTag(holder);
		 }else{
			 // A recycled row already carries its holder, so no findViewById lookups are repeated.
			 holder=(ViewHolder) convertView.getTag();
		 }
		 //名称
		  if(list.get(position).get("name")!=null){
			  holder.F_name.setText(list.get(position).get("name").toString());
		  }else{
			  // Clearing matters on recycled rows. A missing key and a null value both land here.
			  holder.F_name.setText("");
		  }
		  //company
		  if(list.get(position).get("company")!=null){
			  holder.F_company.setText(list.get(position).get("company").toString());
		  }else{
			  holder.F_company.setText("");
		  }
		  //org
		  if(list.get(position).get("org")!=null){
			  holder.F_org.setText(list.get(position).get("org").toString());
		  }else{
			  holder.F_org.setText("");
		  }
		  //job
		  if(list.get(position).get("job")!=null){
			  holder.F_job.setText(list.get(position).get("job").toString());
		  }else{
			  holder.F_job.setText("");
		  }
		  //头像
		  if(list.get(position).get("photoUrl")!=null){
			  // Job_ImageLoader receives the row's ImageView and fills it with the image for this
			  // URL.
			  imageLoader.DisplayImage(list.get(position).get("photoUrl").toString(), holder.F_photoUrl);
		  }else{
			  // The default avatar is decoded and rounded with a 12-pixel corner radius on every
			  // bind.
			  bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_avatar_def_man);
			  holder.F_photoUrl.setImageBitmap(RoundedImage.getRoundedCornerBitmap(bitmap, 12.0F));
		  }
		
		  //身份标识
		  if(list.get(position).get("jobType").equals(1)){
			    // equals(1) compares against the Integer 1, so only an Integer value of 1 picks
			    // the full-time badge. A Long or String 1 gets the part-time one. The map must
			    // hold a non-null jobType here.
			    bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.state_fullwork); 
			  }else{
			    bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.state_partwork); 
			   }
			   // A radius of 0 keeps the badge's square corners while still passing it through
			   // RoundedImage.
			   holder.F_jobType.setImageBitmap(RoundedImage.getRoundedCornerBitmap(bitmap, 0.0F));
			  
		return convertView;
	}
	
	 class ViewHolder{
		 ImageView F_photoUrl;
		 ImageView F_jobType;
		 TextView F_name;
		 TextView F_company;
		 TextView F_org;
		 TextView F_job;
			
	 }
}
