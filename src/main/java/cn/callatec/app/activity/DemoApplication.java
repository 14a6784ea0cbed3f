package cn.callatec.app.activity;

import android.app.Application;

public class DemoApplication extends Application {

   @Override
   public void onCreate() {
	 super.onCreate();
   }
}
