/*
 * Shows a full-width popup inflated from a layout with two option rows and a cancel row. The
 * caller's single click listener is attached to both option rows, so it has to tell them apart by
 * view id, while cancel only dismisses. A touch on the root view dismisses the popup when the
 * finger is lifted above the inner layout's top edge.
 */
package cn.callatec.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callatec.app.activity.R;

public class Way_Window extends PopupWindow{
	
	private View carwayWindow;
	private TextView way_1,way_0,way_cancel;
	
	public Way_Window(Activity context,View.OnClickListener itemsOnClick) {
		 super(context); 
		 LayoutInflater inflater=(LayoutInflater)
				 context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 carwayWindow=inflater.inflate(R.layout.activity_cardway_per, null);
		 way_1=(TextView)carwayWindow.findViewById(R.id.way_1);
		 way_0=(TextView)carwayWindow.findViewById(R.id.way_0);
		 way_cancel=(TextView)carwayWindow.findViewById(R.id.way_cancel);
		 way_cancel.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 dismiss();
				 
			 }
		 });	
		 
		 way_0.setOnClickListener(itemsOnClick);
		 way_1.setOnClickListener(itemsOnClick);
		 
		 setContentView(carwayWindow);
		 setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		 setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		 
		 setFocusable(true);
		 // The alpha byte 0xB0 gives a translucent black backdrop.
		 setBackgroundDrawable(new ColorDrawable(0XB0000000));
		 // 点击弹出布局以上的区域时关闭
		 carwayWindow.setOnTouchListener(new View.OnTouchListener(){
			 public boolean onTouch(View v, MotionEvent event) {
				 // getTop and event.getY are both measured in the root view's frame; with the top
				 // at 400, a release at y 250 dismisses the popup and a release at 500 keeps it
				 // open.
				 int height=carwayWindow.findViewById(R.id.way_layout).getTop();
				 int y=(int)event.getY();
				 if(event.getAction()==MotionEvent.ACTION_UP)
				 {
					 if(y<height)
					 {
						 dismiss();
					 }
				 }
				 // Returns true for every touch so that touches on the root are consumed here.
				 return true;
			 }
		 });
	}
}
