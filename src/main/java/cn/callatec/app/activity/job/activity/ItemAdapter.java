/*
 * Backs an expandable list in which each group row is a company and its single child row is a grid
 * of that company's members. Group rows read the company maps in list, showing "company" as text
 * and loading "icon" when it is present. The child row looks up the group's "companyId" in
 * childList and hands that member list to a Friend_Adapter grid. Both collections come in through
 * the constructor and are read on every bind, so each company's "companyId" must match a childList
 * key.
 */
package cn.callatec.app.activity.job.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatec.app.activity.Friend_Adapter;
import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.utils.MyGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ItemAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Member maps per company, keyed by the same "companyId" string found in each map of list.
     */
    private Map<String, List<Map<String, Object>>> childList;
    private List<Map<String, Object>> list;
    private RelativeLayout itemgroup;
    private ImageView itemgroup_img;
    private TextView itemgroup_text;
    private Handler handler = null;
    private DisplayImageOptions option = ImageLoaderOption.ItemOption;
    /**
     * Shared ImageLoader instance, used with option to load the group icons.
     */
    public ImageLoader imageLoader;

    public ItemAdapter(Context context, List<Map<String, Object>> list, Map<String, List<Map<String, Object>>> childList) {
        this.context = context;
        this.childList = childList;
        this.list = list;
        handler = new Handler();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public List<Map<String, Object>> getChild(int groupPosition, int childPosition) {
        // Returns the whole member list of the group whatever childPosition is, since each group
        // has exactly one child that shows all members.
        return childList.get((String) list.get(groupPosition).get("companyId"));
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, the member grid, so childPosition is 0 in every call for a group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new row is inflated on each call, so the itemgroup fields below only ever hold the
        // views of the most recently bound group.
        convertView = LayoutInflater.from(context).inflate(R.layout.jobitem_groupadapter, null);

        itemgroup = (RelativeLayout) convertView.findViewById(R.id.itemgroup);
        itemgroup_img = (ImageView) convertView.findViewById(R.id.itemgroup_img);
        itemgroup_text = (TextView) convertView.findViewById(R.id.itemgroup_text);

        // Every company map needs a "company" value, since toString is called on it directly.
        itemgroup_text.setText(list.get(groupPosition).get("company").toString());
        if (list.get(groupPosition).get("icon") != null) {
            imageLoader.displayImage(list.get(groupPosition).get("icon").toString() + "@100w.jpg", itemgroup_img, option);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(R.layout.show_all_item_gridview, null);

        MyGridView gridView = (MyGridView) convertView.findViewById(R.id.GridView_toolbar);

        // Same lookup as getChild; a companyId with no entry gives the grid a null list.
        List<Map<String, Object>> cList = childList.get((String) list.get(groupPosition).get("companyId"));
        gridView.setAdapter(new Friend_Adapter(context, cList));


        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;

    }
}
