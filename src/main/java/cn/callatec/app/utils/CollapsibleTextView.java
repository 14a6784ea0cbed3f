/*
 * A vertical layout built in code from two text views: desc holds the text and option is the
 * toggle below it. setDesc shows the text unfolded with option hidden and clears checked. The next
 * measure at a real width then counts the lines once, and text longer than FOLDED_LINES folds
 * itself and shows option. Tapping option then flips between folded and unfolded.
 */
package cn.callatec.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A post's text folded to a few lines, with "全文" below it to unfold it and "收缩" to fold it again.
 * The word shows only when the text is longer than the folded lines.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private static final int FOLDED_LINES = 4;

	private final TextView desc;
	private final TextView option;
	private boolean folded;
	/**
	 * True once the line count has been judged for the current text. It stops later layout passes
	 * from folding the text again after the user unfolds it.
	 */
	private boolean checked;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		desc = new TextView(context);
		desc.setTextColor(Color.BLACK);
		option = new TextView(context);
		option.setTextColor(Color.parseColor("#576B95"));
		option.setVisibility(GONE);
		option.setOnClickListener(this);
		addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(option, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The text is set with no line limit so that the next measure sees its full line count.
	 */
	public final void setDesc(CharSequence text, CollapsibleTextView view, TextView.BufferType bufferType) {
		desc.setText(text, bufferType);
		desc.setMaxLines(Integer.MAX_VALUE);
		option.setVisibility(GONE);
		folded = false;
		checked = false;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs once per setDesc. UNSPECIFIED or zero widths are skipped and left for a later pass,
		// because wrapped lines cannot be counted there.
		if (!checked && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getSize(widthMeasureSpec) > 0) {
			// The line count is known once the text has been measured at a real width.
			checked = true;
			if (desc.getLineCount() > FOLDED_LINES) {
				fold(true);
				option.setVisibility(VISIBLE);
				// Measured again because folding changed desc's max lines and made option visible.
				// For example, six lines fold to four and option shows "全文", so the first result's
				// sizes are stale.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap flips the state, swapping the line limit and the toggle's label together.
		fold(!folded);
	}

	private void fold(boolean fold) {
		folded = fold;
		desc.setMaxLines(fold ? FOLDED_LINES : Integer.MAX_VALUE);
		option.setText(fold ? "全文" : "收缩");
	}
}
