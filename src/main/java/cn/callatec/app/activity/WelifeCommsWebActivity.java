/*
 * Opens a server-built page in a WebView with JavaScript on, in one of two modes chosen from the
 * intent: an order page when orderId is present, otherwise a commodity page. The title changes
 * only in order mode, and the back control finishes the page.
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
 * 商品详情（commId，可带 DarenmemberNo）或订单详情（orderId、ordershopId）的网页，由后台生成。
 */
public class WelifeCommsWebActivity extends Activity {
	private static final String commUrl = "http://api.example:9000/welife/comm/";
	private static final String orderUrl = "http://api.example:9000/welife/order/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife_comms_web);
		Intent intent = getIntent();
		String orderId = intent.getStringExtra("orderId");
		int darenNo = intent.getIntExtra("DarenmemberNo", 0);
		LinearLayout back = (LinearLayout) findViewById(R.id.comms_web_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.comms_webview);
		web.getSettings().setJavaScriptEnabled(true);
		// Order mode example: orderId A1 and ordershopId S3 load orderUrl + A1/S3. DarenmemberNo
		// is ignored here.
		if (orderId != null) {
			((TextView) findViewById(R.id.comms_web_title)).setText("订单详情");
			web.loadUrl(orderUrl + orderId + "/" + intent.getStringExtra("ordershopId"));
		} else {
			// commId 12 with DarenmemberNo 0 loads commUrl + 12, and with 5 it loads commUrl +
			// 12/5, because 0 means no member was passed.
			web.loadUrl(commUrl + intent.getStringExtra("commId") + (darenNo != 0 ? "/" + darenNo : ""));
		}
	}
}
