package cn.callatec.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a row of segments: the checked segment filled, the others outlined.
 */
public class SegmentedGroup extends RadioGroup {

	private static final int TINT = Color.parseColor("#FF8800");

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(HORIZONTAL);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int[][] states = { { android.R.attr.state_checked }, {} };
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				StateListDrawable background = new StateListDrawable();
				background.addState(states[0], segment(TINT));
				background.addState(states[1], segment(Color.WHITE));
				button.setBackground(background);
				button.setButtonDrawable(null);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(new ColorStateList(states, new int[] { Color.WHITE, TINT }));
			}
		}
	}

	private GradientDrawable segment(int fill) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke((int) Math.max(1, getResources().getDisplayMetrics().density), TINT);
		return shape;
	}
}
