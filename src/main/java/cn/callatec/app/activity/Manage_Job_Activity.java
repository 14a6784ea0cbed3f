/*
 * Builds a four-tab bottom navigation host. Each tab takes its tag and label from
 * Constant1.ConValue1.mTextviewArray and launches the activity class at the same index of
 * mTabClassArray. After the tabs are added, each tab widget gets its own background drawable.
 */
package cn.callatec.app.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.callatec.app.utils.CheckHttpUtil;

//底部导航
public class Manage_Job_Activity extends TabActivity implements View.OnClickListener{
	private TabHost tabHost;
	private LayoutInflater layoutInflater;
	 LinearLayout org_seek;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the host first shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置键盘不自动弹出
		setContentView(R.layout.activity_manage_job);
		CheckHttpUtil.checkhttp(this);//判断网络状态
		
		//初始化标签页
		initView();		
	}
	private void initView(){
		tabHost=getTabHost();
		layoutInflater=LayoutInflater.from(this);
		
		// Index i must be valid in both mTextviewArray and mTabClassArray, so both arrays need at
		// least four entries.
		TabHost.TabSpec tabSpec1=tabHost.newTabSpec(Constant1.ConValue1.mTextviewArray[0]).setIndicator(getTabItemView(0)).setContent(getTabItemIntent(0));
		TabHost.TabSpec tabSpec2=tabHost.newTabSpec(Constant1.ConValue1.mTextviewArray[1]).setIndicator(getTabItemView(1)).setContent(getTabItemIntent(1));
		TabHost.TabSpec tabSpec3=tabHost.newTabSpec(Constant1.ConValue1.mTextviewArray[2]).setIndicator(getTabItemView(2)).setContent(getTabItemIntent(2));
		TabHost.TabSpec tabSpec4=tabHost.newTabSpec(Constant1.ConValue1.mTextviewArray[3]).setIndicator(getTabItemView(3)).setContent(getTabItemIntent(3));
		
		// Tabs are added in index order, and getChildAt(0..3) below follows that order, so
		// backgrounds must be set after the addTab calls.
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.addTab(tabSpec4);
         
		//设置底部背景
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.manage_todo_backgroud_1);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.manage_relation_backgroud_2);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.manage_report_background_3);
		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.manage_function_background_4);
		
	}
    
	/**
	 * The tab indicator is just the label text; no custom view is built.
	 */
	private CharSequence getTabItemView(int i) {
		return Constant1.ConValue1.mTextviewArray[i];
	}
	
	/**
	 * Each tab's content is a separate activity started by this explicit intent.
	 */
	private Intent getTabItemIntent(int i){
		return new Intent(this,Constant1.ConValue1.mTabClassArray[i]);
	}

	/**
	 * Registered as a click listener type, but no view in this class is wired to it.
	 */
	@Override
	public void onClick(View v) {
		
	}	
}
