package cn.callatec.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it and tells the listener; setStatus only sets it (rows are bound
 * with it without telling the listener).
 */
public class MySwitchButton extends View {

	public enum STATUS {
		ON, OFF
	}

	public interface OnStatusChangeListener {
		void onChange(STATUS status);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private STATUS status = STATUS.OFF;
	private OnStatusChangeListener listener;

	public MySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnStatusChangeListener(OnStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setStatus(STATUS status) {
		this.status = status;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setStatus(status == STATUS.ON ? STATUS.OFF : STATUS.ON);
		if (listener != null) {
			listener.onChange(status);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SwitchButton.drawSwitch(canvas, paint, getWidth(), getHeight(), status == STATUS.ON);
	}
}
