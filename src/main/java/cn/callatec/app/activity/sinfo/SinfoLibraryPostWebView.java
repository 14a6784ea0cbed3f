/*
 * Shows the web page whose address arrives in the quoteUrl extra, inside a WebView with JavaScript
 * and built-in zoom controls enabled. initView wires the back and share layouts to one listener,
 * reads the URL and loads it. The listener finishes the activity on the back layout's id and
 * ignores every other id.
 */
package cn.callatec.app.activity.sinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.callatec.app.activity.R;

@SuppressLint("SetJavaScriptEnabled")
public class SinfoLibraryPostWebView extends Activity {
	
	String url;
	private WebView libWeb;
	private LinearLayout back;
	private LinearLayout sharePost;//分享按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinfo_library_post_web_view);
		initView();
	}
	
	private void initView() {
		back = (LinearLayout) findViewById(R.id.sinfo_lib_back);
		back.setOnClickListener(new MyOnClickListener());
		
		sharePost = (LinearLayout) findViewById(R.id.share_libPost);
		sharePost.setOnClickListener(new MyOnClickListener());
		
		Intent intent = getIntent();
		try {
			url = intent.getStringExtra("quoteUrl");
		} catch (Exception e) {
		}
		
		libWeb = (WebView) findViewById(R.id.libpost_webview);
		libWeb.loadUrl(url);
		
		libWeb.getSettings().setBuiltInZoomControls(false);
		// The second call overrides the first, so the zoom controls end up enabled.
		libWeb.getSettings().setBuiltInZoomControls(true);//点击缩放按钮，点击就可以缩放控制
		
		WebSettings settings = libWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		
		// The WebView's state is left out of the activity's saved instance state, so a recreated
		// activity loads the URL again from the intent.
		libWeb.setSaveEnabled(false);
	}

	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sinfo_lib_back:
				SinfoLibraryPostWebView.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
