/*
 * Binds a list of string-keyed maps to manage_seek_item rows and shows only each map's "orgName"
 * value. Returning the whole map from getItem lets a click handler read the other keys of the
 * chosen row.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatec.app.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 机构搜索结果：每行显示一个机构名称，getItem 返回该行的 map
 */
public class ManageSeekAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public ManageSeekAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			// A new row is inflated only when no recycled view is offered; otherwise the old row
			// is reused and its text is overwritten below.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.manage_seek_item, null);
		}
		TextView orgname = (TextView) convertView.findViewById(R.id.seek_orgname);
		//机构名称
		if (list.get(position).get("orgName") != null) {
			orgname.setText(list.get(position).get("orgName").toString());
		} else {
			orgname.setText("");
		}
		return convertView;
	}
}
