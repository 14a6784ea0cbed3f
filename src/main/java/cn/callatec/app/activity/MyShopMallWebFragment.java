/*
 * Loads the member's web mall into a WebView, building the address from the memberNo kept in the
 * shared preferences file of the same name. When no memberNo has been saved, 0 is used.
 */
package cn.callatec.app.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 我的微商：以网页显示会员的微商城
 */
public class MyShopMallWebFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_shop_mall_web, container, false);
		WebView webView = (WebView) view.findViewById(R.id.wv_my_shop_mall);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		int memberNo = getActivity().getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0);
		webView.loadUrl("http://app-server.example:9000/shopmall/" + memberNo);
		return view;
	}
}
