package cn.callatec.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch as a CompoundButton: a tap toggles it (setChecked, OnCheckedChangeListener).
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSwitch(canvas, paint, getWidth(), getHeight(), isChecked());
	}

	/** Draws a track (orange when on, grey when off) with a white knob at its right or left end. */
	static void drawSwitch(Canvas canvas, Paint paint, int width, int height, boolean on) {
		float radius = height / 2f;
		paint.setColor(on ? Color.parseColor("#FF8800") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(0, 0, width, height, radius, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? width - radius : radius, radius, radius - 2, paint);
	}
}
