/*
 * Builds a dialog from a fixed layout with three option rows and a cancel row, and gives the
 * caller one setter per row to attach a click listener. Inflating happens once in the constructor,
 * and the setters only work with the views found there. Later setContentView calls are swallowed,
 * so the layout cannot be swapped.
 */
package cn.callatec.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callatec.app.activity.R;

public class SinfoShopSendDialog extends Dialog {
    private TextView note, library, comms, cancel;

    public SinfoShopSendDialog(Context context) {
        super(context, R.style.customer_dialog);
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(
                R.layout.sinfo_shop_selectsort, null);

        note = (TextView) mView.findViewById(R.id.sendInfo_Note);
        library = (TextView) mView.findViewById(R.id.sendInfo_library);
        cancel = (TextView) mView.findViewById(R.id.sendInfoshopDialog_cancel);
        comms = (TextView) mView.findViewById(R.id.sendInfo_comms);

        // The superclass is called directly because the overrides below ignore any view passed to
        // them.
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
     * Dismissing is up to the caller's listener; this dialog adds no behaviour to the cancel row.
     */
    public void setOnNegativeListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);

    }

    public void setSendNoteListener(View.OnClickListener listener) {
        note.setOnClickListener(listener);

    }

    public void setSelectFromLibListener(View.OnClickListener listener) {
        library.setOnClickListener(listener);

    }

    public void setExpandCommsListener(View.OnClickListener listener) {
        comms.setOnClickListener(listener);

    }
}
