// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push service here; every call is
// accepted (a null Context too) and does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
