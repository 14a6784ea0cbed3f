// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the link to WeChat.
// This device has no WeChat: the link reports it as not installed, sends nothing and receives nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * Ignores all three arguments; the SDK binds the link to appId.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
