/*
 * A ViewPager that stores touch coordinates on each event and then passes every event to the
 * normal pager handling. It also offers an optional single-touch listener that callers fire
 * through onSingleTouch.
 */
package cn.callatec.app.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPage extends ViewPager {
	
	public MyViewPage(Context context) {
		super(context);
	}
	
	public MyViewPage(Context context, AttributeSet set) {
		super(context, set);
	}
	
	float curX=0,downX=0; 
	float curY=0,downY=0;
	float mCurrentPosX = 0;
	float mCurrentPosY = 0;
	OnSingleTouchListener onSingleTouchListener;
	
    @Override 
    public boolean onTouchEvent(MotionEvent ev) { 

    	curX = ev.getX(); // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标 
    	curY = ev.getY();
    	
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = curX; 
            downY = curY;
        }
        // On a down event the block above has already set downX to curX, so both differences here
        // are zero and the same position is stored again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mCurrentPosX = ev.getX() - downX;  
            mCurrentPosY = ev.getY() - downY;
            downX = ev.getX(); 
            downY = ev.getY();
        }
        if (mCurrentPosX - downX >= Math.abs(mCurrentPosY - downY)) {  
        	//右滑动：事件照常传递
        } else {
        	Math.abs(mCurrentPosY - downY);
        }
		// Every event reaches ViewPager's own handling whichever branch ran, so paging works as in
		// a plain ViewPager.
		return super.onTouchEvent(ev);
	}
    
    public interface OnSingleTouchListener{   
       public void onSingleTouch();   
    }   
	     
    /**
     * Calls the listener only when one has been set; onTouchEvent never calls this method.
     */
    public void onSingleTouch() { 
        if(onSingleTouchListener!=null){   
           onSingleTouchListener.onSingleTouch(); //调用实现的方法 
         }   
     }   
	    
    public void setOnSingleTouchListner(OnSingleTouchListener onSingleTouchLis) {   
       this.onSingleTouchListener = onSingleTouchLis;   
    }   
}
