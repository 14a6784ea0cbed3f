/*
 * Shows a two-level catalogue of types in an expandable list: each group row comes from
 * parentList, and its single child row is a grid of the sub-entries stored in childList under that
 * group's "typeId". Tapping a group row or a grid cell opens Welife_ItemActivity with the entry's
 * "typeName" and "typeId" as extras. A grid tap first saves the whole sibling list to shared
 * preferences under "sortType". Views are inflated fresh on every call, and the inner
 * ChildGridAdapter fills the grid cells using the outer image loader and display options.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.Welife_ItemActivity;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.utils.MyGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ShowAllItemAdapter extends BaseExpandableListAdapter {
	private List<Map<String, Object>> parentList;
	/**
	 * Sub-entries keyed by the group's "typeId" string; each value feeds one group's grid.
	 */
	private Map<String, List<Map<String, Object>>> childList;
	private Context context;
	public ImageLoader imageLoader;
	/**
	 * Holds only the grid from the latest getChildView call; each call overwrites it.
	 */
	private MyGridView gridchild;
	private DisplayImageOptions option = ImageLoaderOption.ItemAllOption;

	public ShowAllItemAdapter(
			Context context,
			List<Map<String, Object>> parentList,
			Map<String, List<Map<String, Object>>> childList) {
		this.context = context;
		this.childList = childList;
		this.parentList = parentList;
		imageLoader = ImageLoader.getInstance();
	}

	/** 获取一级标签内容 **/
	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	/** 获取一级标签的数量 **/
	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	/** 获取二级标签的 ID **/
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/** 获取二级标签的选项内容 **/
	@Override
	public List<Map<String, Object>> getChild(int groupPosition,
			int childPosition) {
		// Ignores childPosition and returns the group's whole sub-entry list, matching the single
		// child per group reported by getChildrenCount.
		return childList.get((String) parentList.get(groupPosition).get("typeId"));
	}

	/** 获取一级标签的 ID **/
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/** 为一级标签设置内容 **/
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated each time and convertView is never reused, so the listener below
		// is bound to this groupPosition only.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.show_all_item_parent, null);
		TextView textview = (TextView) convertView
				.findViewById(R.id.parent_item_name);
		textview.setText(parentList.get(groupPosition).get("typeName")
				.toString());
		LinearLayout groupitem = (LinearLayout) convertView
				.findViewById(R.id.group_item_click);
		groupitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group map must be a HashMap and its "typeName" and "typeId" values must be
				// Strings, or these casts throw ClassCastException.
				HashMap<String, Object> value = (HashMap<String, Object>) parentList
						.get(groupPosition);
				String name = (String) value.get("typeName");
				String id = (String) value.get("typeId");
				Intent intent = new Intent(context, Welife_ItemActivity.class);
				intent.putExtra("tagName", name);
				intent.putExtra("value", id);
				// Group taps send "showAll" but not "ifIsSortList", unlike grid taps.
				intent.putExtra("showAll", 1);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/** 是否有唯一的 ID **/
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** 为二级标签设置内容 **/
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.show_all_item_gridview, null);
		gridchild = (MyGridView) convertView
				.findViewById(R.id.GridView_toolbar);
		// childList needs an entry for every group's "typeId". A missing one gives null here, and
		// ChildGridAdapter.getCount then throws.
		final List<Map<String, Object>> value = childList
				.get((String) parentList.get(groupPosition).get("typeId"));
		ChildGridAdapter childAdapter = new ChildGridAdapter(context, value);
		gridchild.setAdapter(childAdapter);
		gridchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked entry is read here, before the name value is rebound to it below, so
				// position indexes the captured sibling list.
				Object item = value.get(position);
				try {
					// Wraps the whole sibling list, not just the clicked entry, so the next screen
					// can read every sub-type of this group back from "sortType"; a serialisation
					// failure is only logged, and the launch still happens.
					JSONArray jso = new JSONArray(value);
					SharedPreferences sharedPreferences = context
							.getSharedPreferences("sortType",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("sortType", jso.toString());
					// commit() writes synchronously, so the preference is stored before
					// startActivity runs.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, Object> value = (HashMap<String, Object>) item;
				String name = (String) value.get("typeName");
				String tagId = (String) value.get("typeId");
				Intent intent = new Intent(context, Welife_ItemActivity.class);
				intent.putExtra("tagName", name);
				intent.putExtra("value", tagId);
				intent.putExtra("ifIsSortList", 1);
				intent.putExtra("showAll", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/** 获取二级标签的数量 **/
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row: the grid holding all of its sub-entries.
		return 1;
	}

	/** 对应选项的点击事件 **/
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Fills one group's grid cells from its sub-entry list; getItem returns the position itself
	 * rather than the map.
	 */
	class ChildGridAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> value;

		ChildGridAdapter(Context context, List<Map<String, Object>> value) {
			this.context = context;
			this.value = value;
		}

		@Override
		public int getCount() {
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.show_all_item_child, null);
			TextView textview = (TextView) convertView
					.findViewById(R.id.child_item_name);
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.child_item_pic);
			textview.setText(value.get(position).get("typeName").toString());
			// Cells without "photoUrl" show only the name; otherwise a fixed suffix is appended to
			// the URL before it is loaded with the shared options.
			if (value.get(position).get("photoUrl") != null) {
				imageLoader.displayImage(
						value.get(position).get("photoUrl").toString()
								+ "@100w.jpg", imageview, option);
			}

			return convertView;
		}

	}

}
