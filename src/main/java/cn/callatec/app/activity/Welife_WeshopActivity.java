/*
 * Shows the shop name from the intent and loads the server-built shop page in a WebView with
 * JavaScript on. A nonzero DarenmemberNo is appended as an extra path segment.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微店页面：店名和后台生成的店铺网页（店里的商品）；从达人进入时带 DarenmemberNo。
 */
public class Welife_WeshopActivity extends Activity {
	private static final String shopUrl = "http://api.example:9000/welife/shop/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife__weshop);
		Intent intent = getIntent();
		int darenNo = intent.getIntExtra("DarenmemberNo", 0);
		((TextView) findViewById(R.id.weshop_name)).setText(intent.getStringExtra("shopName"));
		LinearLayout back = (LinearLayout) findViewById(R.id.weshop_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.weshop_webview);
		web.getSettings().setJavaScriptEnabled(true);
		// shopId 7 with DarenmemberNo 0 loads shopUrl + 7, and with 9 it loads shopUrl + 7/9.
		web.loadUrl(shopUrl + intent.getStringExtra("shopId") + (darenNo != 0 ? "/" + darenNo : ""));
	}
}
