/*
 * Dialog holding a text field and a search button. The caller's action runs when the button is
 * tapped, and the dialog closes right after.
 */
package cn.callatec.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callatec.app.activity.R;

/**
 * 顶部的搜索输入框。点击“搜索”时调用调用者设置的监听，然后关闭。
 */
public class SearchInputDialog extends Dialog {
	private EditText input;
	private TextView search;

	public SearchInputDialog(Context context) {
		super(context, R.style.customer_dialog);
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.search_input_dialog, null);
		input = (EditText) mView.findViewById(R.id.search_input_text);
		search = (TextView) mView.findViewById(R.id.search_input_do);
		setContentView(mView);
	}

	/**
	 * Wraps the caller's listener so that dismiss always runs after it, even when the listener
	 * does nothing.
	 */
	public void setOnSearchListener(final View.OnClickListener listener) {
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dismiss();
			}
		});
	}
}
