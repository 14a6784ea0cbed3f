/*
 * Builds a titled message dialog with up to two buttons. Builder collects texts and listeners, and
 * create inflates the layout, fills it and wires each button through bind. A click only calls that
 * button's listener with BUTTON_POSITIVE or BUTTON_NEGATIVE; nothing here dismisses the dialog, so
 * listeners must do that themselves.
 */
package cn.callatec.app.activity.job;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.callatec.app.activity.R;

/**
 * 好友资料页的确认对话框：标题、提示和确定/取消两个按钮。
 */
public class UerDatumDialog extends Dialog {

    public UerDatumDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter overwrites the earlier value and returns the builder for chaining. create can be
     * called again to build another dialog from the same values.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public UerDatumDialog create() {
            final UerDatumDialog dialog = new UerDatumDialog(context, R.style.dialog);
            // Inflated without a parent because the view is handed to setContentView below.
            View layout = LayoutInflater.from(context).inflate(R.layout.job_uer_datum_dialog, null);
            ((TextView) layout.findViewById(R.id.job_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.job_dialog_message)).setText(message);
            bind(dialog, (Button) layout.findViewById(R.id.job_dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) layout.findViewById(R.id.job_dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * A null text hides the button with GONE, so it takes no space. A null listener leaves the
         * button visible but doing nothing.
         */
        private void bind(final Dialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
