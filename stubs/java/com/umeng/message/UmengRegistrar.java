// Stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar): this device is not registered
// for push, so it has no registration id (an empty one); accepts a null Context.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
