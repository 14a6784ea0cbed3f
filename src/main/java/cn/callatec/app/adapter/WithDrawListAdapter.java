/*
 * Binds withdrawal records to rows showing status, time, amount, account label and account number,
 * reusing row views through a tagged ViewHolder. The status code "0" to "3" picks a fixed label
 * and a text color from resources. The account label depends on accountType: "1" gets a fixed
 * label, any other type gets a fixed prefix joined to the bank name. Fields a branch leaves alone
 * keep whatever a recycled row showed before.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatec.app.activity.R;

import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers color resource ids used as colors; here each id is resolved through
 * getColor before setTextColor.
 */
@SuppressLint("ResourceAsColor")
public class WithDrawListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private ViewHolder holder;

	public WithDrawListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is built once per inflated view and stored in its tag, so later binds skip
		// the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.withdraw_listitem, null);
			holder = new ViewHolder();
			holder.withdrawStatus = (TextView) convertView
					.findViewById(R.id.withdraw_status);
			holder.withdrawTime = (TextView) convertView
					.findViewById(R.id.withdraw_time);
			holder.withdrawAmount = (TextView) convertView
					.findViewById(R.id.withdraw_amount);
			holder.withdrawAcccount = (TextView) convertView
					.findViewById(R.id.withdraw_account);
			holder.withdrawAccNum = (TextView) convertView
					.findViewById(R.id.withdraw_acNum);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// setTextColor expects a color value, so resolve the resource first
		if (list.get(position).get("status").equals("")) {
			// An empty status clears the label but leaves the text color set by an earlier row.
			holder.withdrawStatus.setText("");
		} else if (list.get(position).get("status").equals("0")) {
			holder.withdrawStatus.setText("\u9422\u5ba0\ue1ec\u6d93\ufffd");
			holder.withdrawStatus.setTextColor(context.getResources().getColor(R.color.grey));
		} else if (list.get(position).get("status").equals("1")) {
			holder.withdrawStatus.setText("\u93bb\u612e\u5e47\u93b4\u612c\u59db");
			holder.withdrawStatus.setTextColor(context.getResources().getColor(R.color.orange));
		} else if (list.get(position).get("status").equals("2")) {
			holder.withdrawStatus.setText("\u93b7\u6394\u7cb7\u93bb\u612e\u5e47");
			holder.withdrawStatus.setTextColor(context.getResources().getColor(R.color.grey2));
		} else if (list.get(position).get("status").equals("3")) {
			holder.withdrawStatus.setText("\u93bb\u612e\u5e47\u6fb6\u8fab\u89e6\u951b\u5825\u567e\u68f0\u6fc5\u7b09\u74d2\u7b79\u7d1a");
			holder.withdrawStatus.setTextColor(context.getResources().getColor(R.color.black));
		}
		// Any present time value is shown through toString, unformatted.
		if (list.get(position).get("withdrawalTime") != null) {
			holder.withdrawTime.setText(list.get(position).get("withdrawalTime")
					.toString());
		} else {
			holder.withdrawTime.setText("");
		}
		if (list.get(position).get("amount") != null) {
			// The amount is shown after a fixed escaped prefix character, through toString with no
			// rounding.
			holder.withdrawAmount.setText("\u697c"
					+ list.get(position).get("amount").toString());
		} else {
			holder.withdrawAmount.setText("");
		}
		// A null accountType skips this block, so the account label keeps the recycled row's text.
		if (list.get(position).get("accountType") != null) {
			// Type "1" gets a single fixed label; any other type joins a fixed prefix, a hyphen
			// and the bank name, or clears the label when no bank is given.
			if (list.get(position).get("accountType").equals("1")) {
				holder.withdrawAcccount.setText("\u93c0\ue219\u7caf\u7039\ufffd");
			} else {
				if (list.get(position).get("accountBank") != null) {
					holder.withdrawAcccount.setText("\u93bb\u612e\u5e47-"
							+ list.get(position).get("accountBank").toString());
				} else {
					holder.withdrawAcccount.setText("");
				}
			}
		}
		// A missing account id clears the text so a recycled row shows none.
		if (list.get(position).get("accountId") != null) {
			holder.withdrawAccNum.setText(list.get(position).get("accountId")
					.toString());
		} else {
			holder.withdrawAccNum.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView withdrawStatus;
		TextView withdrawTime;
		TextView withdrawAmount;
		TextView withdrawAcccount;
		TextView withdrawAccNum;

	}
}
