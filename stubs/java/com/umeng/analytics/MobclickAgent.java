// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): events are only logged.
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		Log.d(TAG, eventId + " " + map + " " + value);
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
		Log.d(TAG, eventId + " " + duration + "ms");
	}
}
