/*
 * Drives an expandable list of orders in which each group row is an order summary. The single
 * child under each group is an embedded MyListView that lists that order's items. Group data come
 * from parentList, and a group's items are found in childList by the group's orderId, so every
 * orderId in parentList needs an entry there. Group and child views are inflated fresh on each
 * call rather than recycled, and each child view gets its own ChildListAdapter. Tapping any item
 * in a child list starts WelifeCommsWebActivity with the group's orderId and shopId.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.WelifeCommsWebActivity;
import cn.callatec.app.utils.MyListView;
import cn.callatec.app.utils.ShopCommImageLoader;

import java.util.List;
import java.util.Map;

public class OrderListAdapter  extends BaseExpandableListAdapter{
	
	private Context context;
    private Map<String,List<Map<String,Object>>> childList;
    private List<Map<String,Object>> parentList;
    /**
     * Holds the list view of the child built most recently. Every getChildView call overwrites it.
     */
    private MyListView listchild;
    private ShopCommImageLoader imageLoader;
	public OrderListAdapter(Context context,List<Map<String,Object>> parentList, Map<String,List<Map<String,Object>>> childList) {
        super();
        this.context = context;
        this.childList = childList;
        this.parentList = parentList;
        imageLoader=new ShopCommImageLoader(context.getApplicationContext());
    }
	
	@Override
	public List<Map<String,Object>> getChild(int groupPosition, int childPosition) {
        // Returns the group's whole item list. childPosition is not used because every group has
        // exactly one child.
        return childList.get((String) parentList.get(groupPosition).get("orderId"));
    }

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			View view1= LayoutInflater.from(context).inflate(R.layout.mylistview_paylist, null);
			listchild = (MyListView) view1.findViewById(R.id.myorderlist);
			// Looked up by the group's orderId. ChildListAdapter.getCount calls size on this list,
			// so a missing entry throws when the child list is measured.
			List<Map<String, Object>> value=childList.get((String) parentList.get(groupPosition).get("orderId"));
			//自定义gridview的适配器
			ChildListAdapter childAdapter=new ChildListAdapter(context,value);
			listchild.setAdapter(childAdapter);
			/*
			 * 设置项单击事件
			 */
			
			listchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The ids are read when the click happens, from the group's current position
					// in parentList. Every item in the group opens the same order, and position is
					// not used.
					String orderId=(String) parentList.get(groupPosition).get("orderId");
					String ordershopId=(String) parentList.get(groupPosition).get("shopId");
					/*
					 * 跳转到商品详情WebView
					 */
					Intent intent = new Intent(context,
							WelifeCommsWebActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("ordershopId", ordershopId);
					// NEW_TASK lets startActivity work when context is not an Activity, such as
					// the application context. EXCLUDE_FROM_RECENTS keeps the started task out of
					// the recents list.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					
					context.startActivity(intent);
					
				}
			});
			return view1;
	        
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group, the embedded list, so expanding a group shows exactly one nested
		// view however many items the order has.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			// Every group map must have non-null shopName, commNum, orderStatus and orderPrice,
			// since toString is called on each. For example, commNum 2 and orderPrice 39.9 show as
			// "(2)" and "￥39.9".
			View view=LayoutInflater.from(context).inflate(R.layout.paylist_item, null);
		
			 TextView shopName,commNum,orderStatus,orderPrice;
			 shopName=(TextView)view.findViewById(R.id.shopName);
			 commNum=(TextView)view.findViewById(R.id.commNum);
			 orderStatus=(TextView)view.findViewById(R.id.orderStatus);
			 orderPrice=(TextView)view.findViewById(R.id.orderPrice);
			 
			 shopName.setText(parentList.get(groupPosition).get("shopName").toString());
			 commNum.setText("("+parentList.get(groupPosition).get("commNum").toString()+")");
			 orderStatus.setText(parentList.get(groupPosition).get("orderStatus").toString());
			 orderPrice.setText("￥"+parentList.get(groupPosition).get("orderPrice").toString());
			
        return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when parentList is reordered or shortened.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/*
	 * 自定义适配器  子项中的适配器 设置了动态刷新的功能
	 */
	   class ChildListAdapter extends BaseAdapter {
		 	private Context context; 
		 	private List<Map<String,Object>> value;

				/**
				 * Lists one order's items inside a child row, reading commName, price, sales and
				 * photoUrl from each item map.
				 */
				ChildListAdapter(Context context, List<Map<String,Object>> value) {
				

					super();         
			        this.context=context;         
			        this.value=value;    
			        
			        
			       
			    }

					@Override
					public int getCount() {
						return value.size();
					}
					
					@Override
					public Object getItem(int position) {
						// Returns the index itself rather than the item map.
						return position;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}
					
					@SuppressLint("ViewHolder")
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						
						View view1=LayoutInflater.from(context).inflate(R.layout.paylist_commlist_item, null);
						TextView commName,commPrice,sales;
						ImageView commPhoto;
						
						commName=(TextView)view1.findViewById(R.id.comm_name);
						commPrice=(TextView)view1.findViewById(R.id.comm_price);
						sales=(TextView)view1.findViewById(R.id.sales);
						commPhoto=(ImageView)view1.findViewById(R.id.comm_photo);
					
						// commName, price and sales must be non-null in every item map, because
						// they are read outside the try block. Only the photo lookup is guarded.
						// Price and sales are shown after fixed labels.
						commName.setText(value.get(position).get("commName").toString());
						commPrice.setText("价格：￥"+value.get(position).get("price").toString());
						sales.setText("数量："+value.get(position).get("sales").toString());
						
						try {
					        if(value.get(position).get("photoUrl")!=null){
					        // A fixed suffix is appended to the photo URL. Items without one show
					        // the bundled default image instead.
					        imageLoader.DisplayImage(value.get(position).get("photoUrl").toString()+"@450W.jpg",commPhoto);
                            }else{
                            	commPhoto.setImageResource(R.drawable.default_img);	
					        }
							
						} catch (Exception e) {
				    	    e.printStackTrace();
				    	}
						return view1;
					}
					
					@Override
				       public void notifyDataSetChanged() {
					ExpandableListView	expandableListView;
					int i;
					LayoutInflater    inflater =  LayoutInflater.from(context);
				     View   view = inflater.inflate(R.layout.activity_welife_personal_info, null);
					 expandableListView = (ExpandableListView) view.findViewById(R.id.orderList);
				    	  int groupCount = expandableListView.getCount();
				            for ( i = 0; i < groupCount; i++)
				            {
				                expandableListView.expandGroup(i);
				            }
				            super.notifyDataSetChanged();
				       }
	}
		
}
