/*
 * Builds a dialog from a fixed layout with four tappable text rows and lets the caller attach a
 * click listener to each row. The constructor inflates and installs the view, and the
 * setContentView overrides do nothing, so that layout stays in place.
 */
package cn.callatec.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callatec.app.activity.R;

public class SinfoOpen2AllDialog extends Dialog {
	private TextView all, friends, price, cancel;

	public SinfoOpen2AllDialog(Context context) {
		super(context, R.style.customer_dialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.ifopen_to_all, null);

		all = (TextView) mView.findViewById(R.id.sinfo_open2all);
		friends = (TextView) mView.findViewById(R.id.sinfo_open2friends);
		price = (TextView) mView.findViewById(R.id.sinfo_comm_price);
		cancel = (TextView) mView.findViewById(R.id.sinfo_open_cancel);

		// Goes to the superclass directly because this class's own setContentView overrides ignore
		// their argument.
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
	 * Until a listener is set, tapping the cancel row does nothing; the dialog does not dismiss
	 * itself from that row.
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);

	}

	public void setOnOpen2AllListener(View.OnClickListener listener) {
		all.setOnClickListener(listener);

	}

	public void setOnOpen2FriendsListener(View.OnClickListener listener) {
		friends.setOnClickListener(listener);

	}

	public void setOnCommsPriceListener(View.OnClickListener listener) {
		price.setOnClickListener(listener);

	}

}
