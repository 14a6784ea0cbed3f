/*
 * Places two children side by side: a menu sized from its own layout width, and content as wide as
 * this view. The open flag picks one horizontal offset that moves both. toggle flips the flag,
 * shows or hides the menu and requests a new layout, so onLayout positions them again.
 */
package cn.callatec.app.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The side drawer: its first child is the menu, its second the content. The menu starts closed;
 * toggle() opens it (the menu slides in from the left and pushes the content aside) and closes it.
 */
public class SlideMenu extends ViewGroup {

	/**
	 * false means closed. onLayout reads it to choose the offset.
	 */
	private boolean open;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Hidden at inflation so the menu's visibility matches open starting as false.
		getChildAt(0).setVisibility(INVISIBLE);
	}

	public void toggle() {
		open = !open;
		getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	/**
	 * A positive layout width is capped at the view width. MATCH_PARENT and WRAP_CONTENT are
	 * negative, so they fall back to four fifths. For a width of 1080: 600 gives 600, 2000 gives
	 * 1080, and MATCH_PARENT gives 864.
	 */
	private int menuWidth(int width) {
		int lpWidth = getChildAt(0).getLayoutParams().width;
		return lpWidth > 0 ? Math.min(lpWidth, width) : width * 4 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), heightSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		// With an 864 menu in a 1080 view, closed puts the menu at -864..0 and the content at
		// 0..1080. Open puts the menu at 0..864 and the content at 864..1944, partly off screen.
		int offset = open ? menu.getMeasuredWidth() : 0;
		menu.layout(offset - menu.getMeasuredWidth(), 0, offset, b - t);
		getChildAt(1).layout(offset, 0, offset + r - l, b - t);
	}
}
