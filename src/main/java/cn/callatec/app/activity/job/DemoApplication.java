/*
 * Application subclass that registers itself as a process-wide singleton and initializes the
 * shared ImageLoader with default settings at startup. Adapters such as FunItemAdapter can
 * therefore use ImageLoader.getInstance(). It also holds the chat user name, password and contact
 * map, which logout partly clears.
 */
package cn.callatec.app.activity.job;

import android.app.Application;

import cn.callatec.app.activity.job.domain.User;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

public class DemoApplication extends Application {

   private static DemoApplication instance;
   private String userName;
   private String password;
   private Map<String, User> contactList;

   @Override
   public void onCreate() {
	 super.onCreate();
	 instance = this;
	 // Runs before any activity is created, so every later ImageLoader.getInstance() call finds
	 // the loader initialized.
	 ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
   }

   /**
    * Returns null until the system has called onCreate.
    */
   public static DemoApplication getInstance() {
	 return instance;
   }

   public void setUserName(String userName) {
	 this.userName = userName;
   }

   public void setPassword(String password) {
	 this.password = password;
   }

   public void setContactList(Map<String, User> contactList) {
	 this.contactList = contactList;
   }

   /** 退出聊天登录并清空好友列表；callback 可为 null。 */
   public void logout(EMCallBack callback) {
	 // Signs out of the chat manager, then clears the password and contacts; userName is kept. The
	 // callback receives onSuccess with no check of the logout result.
	 EMChatManager.getInstance().logout();
	 setPassword(null);
	 setContactList(null);
	 if (callback != null) {
	   callback.onSuccess();
	 }
   }
}
