/*
 * A dialog in the customer_dialog style with a fixed ok/cancel layout. The constructor inflates
 * the layout and installs it through super.setContentView. The three overridden setContentView
 * methods do nothing, so callers cannot replace the content. The buttons have no action until the
 * two setters attach listeners.
 */
package cn.callatec.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callatec.app.activity.R;

/**
 * 取消关注达人前的确认框：确定、取消两个按钮，调用方通过两个 setter 设置各自的动作。
 */
public class DarenDismissDialog extends Dialog {
	private TextView ok, cancel;

	public DarenDismissDialog(Context context) {
		super(context, R.style.customer_dialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.daren_dismiss_dialog, null);
		ok = (TextView) mView.findViewById(R.id.daren_dismiss_ok);
		cancel = (TextView) mView.findViewById(R.id.daren_dismiss_cancel);
		// This has to call super, because this class's own setContentView overrides ignore their
		// input.
		super.setContentView(mView);
	}

	@Override
	public void setContentView(int layoutResID) {

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

	}

	@Override
	public void setContentView(View view) {

	}

	/**
	 * The dialog never dismisses itself, so the given listener must call dismiss when the dialog
	 * should close.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
