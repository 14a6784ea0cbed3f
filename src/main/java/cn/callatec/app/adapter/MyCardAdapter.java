/*
 * Binds a list of maps describing payout accounts to per_card_item rows whose fields are EditText
 * views. getView reuses rows through a ViewHolder held in the row tag, fills the account name and
 * bank code, and writes accountId into the card-number field according to accountType.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.callatec.app.activity.R;

import java.util.List;
import java.util.Map;

@SuppressLint("WrongViewCast")
public class MyCardAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	private Handler handler = null;
	Cursor cursor;

	private ViewHolder holder;

	public MyCardAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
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

	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.per_card_item, null);
			holder = new ViewHolder();
			holder.Ext_card = (EditText) convertView.findViewById(R.id.card_no);
			// Ext_card and Ext_ID are both looked up from card_no, so they refer to the same view
			// and both accountType branches write into that one field.
			holder.Ext_ID = (EditText) convertView.findViewById(R.id.card_no);
			holder.Ext_cardname = (EditText) convertView
					.findViewById(R.id.card_name);
			holder.Ext_cardbank = (EditText) convertView
					.findViewById(R.id.card_bank);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//银行账号名称
		if(list.get(position).get("accountName")!=null){
			// Null values for accountName and bankCode become empty text so recycled rows are
			// cleared.
			holder.Ext_cardname.setText(list.get(position).get("accountName").toString());
		}else{
			holder.Ext_cardname.setText("");
		}
		//银行编码
		if(list.get(position).get("bankCode")!=null){
			holder.Ext_cardbank.setText(list.get(position).get("bankCode").toString());
		}else{
			holder.Ext_cardbank.setText("");
		}
		//按提现方式（1 或 0）填写账号
		if(list.get(position).get("accountType").equals(1)){
			// accountType must be non-null, because equals is called on it, and accountId must be
			// non-null whenever accountType is an Integer 0 or 1. For any other accountType the
			// card field is not written, so a recycled row keeps its previous text.
			holder.Ext_ID.setText(list.get(position).get("accountId").toString());
		}else if(list.get(position).get("accountType").equals(0)){
			holder.Ext_card.setText(list.get(position).get("accountId").toString());
		}
		return convertView;
	}

	class ViewHolder {
		EditText Ext_card;
		EditText Ext_cardname;
		EditText Ext_cardbank;
		TextView Ext_cardway;
		EditText Ext_ID;
		

	}
}
