/*
 * Shows the current user's name, job and company read from preferences, and a horizontal row of
 * fixed text labels taken from SlideMenuUtil. The back control finishes the activity. Touches the
 * activity itself receives hide the soft keyboard.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callatec.app.utils.CheckHttpUtil;
import cn.callatec.app.utils.SlideMenuUtil;

//金字塔关系分布
public class Manage_Relation_Activity extends Activity implements View.OnClickListener{
	LinearLayout ManageF_back;
	TextView name1;
	TextView job1;
	TextView company_name;
	private HorizontalScrollView horizontalScrollView = null;
	/**
	 * The array order is the left-to-right order of the labels built in setSlideMenu.
	 */
	private String[] menus = {SlideMenuUtil.ITEM_HY , 			//滚动标签
            SlideMenuUtil.ITEM_TYS, SlideMenuUtil.ITEM_YYS, SlideMenuUtil.ITEM_DLS, SlideMenuUtil.ITEM_ZG };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置键盘不自动弹出
		setContentView(R.layout.activity_manage_relation);
		CheckHttpUtil.checkhttp(this);//判断网络状态
		// Name, job and company each come from their own preferences file and key; the default is
		// an empty string, so a missing job shows as "()".
		String orgname = this.getSharedPreferences("name", Context.MODE_PRIVATE).getString("realName", "");
		name1 = (TextView)findViewById(R.id.name1);
		name1.setText(orgname);
		
		String orgjob = this.getSharedPreferences("job", Context.MODE_PRIVATE).getString("job", "");
		job1 = (TextView)findViewById(R.id.job1);
		job1.setText("("+orgjob+")");
		
		String orgcompany = this.getSharedPreferences("company", Context.MODE_PRIVATE).getString("company", "");
		company_name = (TextView)findViewById(R.id.company_name);
		company_name.setText(orgcompany);
		
		ManageF_back = (LinearLayout)findViewById(R.id.ManageF_back);
		ManageF_back.setOnClickListener(this);
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizonMenu);
		setSlideMenu();
	} 

	//滚动菜单
	private void setSlideMenu(){
		// Every label is added with the same wrap-content params with weight 1, so spare width is
		// shared equally among the labels.
		LinearLayout menuLinerLayout = (LinearLayout)findViewById(R.id.linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
        for(int i=0; i<menus.length; i++){
            TextView tvMenu = new TextView(this);
          
          // addView with an explicit LayoutParams below replaces this 30x30 setting on the view.
          tvMenu.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
          tvMenu.setPadding(100, 14, 30, 10);
          tvMenu.setText(menus[i]);
          tvMenu.setTextColor(Color.BLACK);
          tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
          
         menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
        }
  }
	/**
	 * Runs only for touches no child view consumed; it hides the keyboard opened for the focused
	 * view, and HIDE_NOT_ALWAYS leaves a keyboard that was forced open in place.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
	        /*强制隐藏键盘*/
	    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    View focus = getCurrentFocus();
	    if (focus != null) {
	        im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	    }

	    return super.onTouchEvent(event);  
	} 
	/**
	 * Only the back control is registered, and it closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ManageF_back:
			finish();
			break;

		default:
			break;
		}
		
	}

	
}
