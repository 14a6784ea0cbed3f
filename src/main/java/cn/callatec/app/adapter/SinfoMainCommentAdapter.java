/*
 * Binds comment maps to list rows showing the commenter, the comment text and the name of the
 * object being replied to, taken from the keys "inforDiscName", "inforDiscCont" and
 * "inforDiscObj". Rows are recycled through a ViewHolder kept in each view's tag, and null values
 * become empty text.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.PeopleImageLoader;

import java.util.List;
import java.util.Map;

public class SinfoMainCommentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private ViewHolder holder;
	private int position;
	private Bitmap bitmap1;
	private Handler handler = null;
	public PeopleImageLoader imageLoader;

	public SinfoMainCommentAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();

		imageLoader = new PeopleImageLoader(context.getApplicationContext());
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
		// Child views are looked up only when a row is inflated; a recycled row keeps the holder
		// set in its tag, and the holder field just tracks the row currently being bound.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sinfo_comment_listitem, null);
			holder = new ViewHolder();
			holder.CommentName = (TextView) convertView
					.findViewById(R.id.comment_name);
			holder.CommentText = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.CommentObjName = (TextView) convertView
					.findViewById(R.id.comment_obj_name);
			holder.recover = (TextView) convertView.findViewById(R.id.recover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.get(position).get("inforDiscObj") != null) {
			holder.CommentObjName.setText(list.get(position)
					.get("inforDiscObj").toString());
		} else {
			holder.CommentObjName.setText("");
			// Without a reply target, the recover label is hidden along with the empty object
			// name.
			holder.recover.setVisibility(View.GONE);
		}

		if (list.get(position).get("inforDiscCont") != null) {
			holder.CommentText.setText(list.get(position).get("inforDiscCont")
					.toString());
		} else {
			holder.CommentText.setText("");
		}

		if (list.get(position).get("inforDiscName") != null) {
			// A colon is appended after the commenter's name, so "name" shows as "name:".
			holder.CommentName.setText(list.get(position).get("inforDiscName")
					.toString() + ":");
		} else {
			holder.CommentName.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView CommentName;
		TextView CommentText;
		TextView CommentObjName;
		TextView recover;
	}

}
