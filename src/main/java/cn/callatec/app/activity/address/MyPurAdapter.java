/*
 * Turns a list of address maps into two-line rows using the platform's simple_list_item_2 layout.
 * The first line holds user and phone; the second holds the address, with a marker for the
 * default.
 */
package cn.callatec.app.activity.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 收货地址列表：服务器 customAddrs 的每一行
 */
public class MyPurAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public MyPurAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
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
		// A recycled row is reused as is; only a missing row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		// Only an Integer 1 in customAddrType marks the default; a Long 1 or the string 1 shows no
		// marker. Missing keys print as null through string concatenation.
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(
				map.get("customAddrUser") + "  " + map.get("customAddrPhone"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(
				(Integer.valueOf(1).equals(map.get("customAddrType")) ? "[默认] " : "")
						+ map.get("customAddrDes"));
		return convertView;
	}
}
