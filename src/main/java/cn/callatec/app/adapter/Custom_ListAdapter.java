/*
 * Shows Custom_Item names as plain one-line rows of the platform's simple_list_item_1 layout,
 * painting the row at selectedPosition light grey and every other row transparent. The caller
 * moves the highlight through setSelectedPosition.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatec.app.utils.Custom_Item;

import java.util.List;

/**
 * 省市区列表，选中的一行高亮
 */
public class Custom_ListAdapter extends BaseAdapter {
	private Context context;
	private List<Custom_Item> list;
	/**
	 * Index into list. A value outside the list's range, for example -1, highlights no row.
	 */
	private int selectedPosition;

	public Custom_ListAdapter(Context context, List<Custom_Item> list, int selectedPosition) {
		this.context = context;
		this.list = list;
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Only stores the index. The caller must call notifyDataSetChanged for the rows to repaint.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
					android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(list.get(position).getName());
		// The background is set on every bind, not only for the selected row, because a recycled
		// row would otherwise keep the grey from an earlier position.
		convertView.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
