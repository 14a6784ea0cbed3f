/*
 * Adapts a list of strings to rows of the daren_commlist_item layout, one string per row, reusing
 * recycled row views when the list view offers them.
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

/**
 * 排序弹出框的行：每行一个排序方式；getItem 返回该行的文字。
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the string itself, so a click handler can cast the item to String.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the row layout's root are not
			// taken from a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.daren_commlist_item, null);
		}
		((TextView) convertView.findViewById(R.id.daren_comm_list_item)).setText(list.get(position));
		return convertView;
	}
}
