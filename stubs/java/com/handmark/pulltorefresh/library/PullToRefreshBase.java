// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase): a small
// working pull-to-refresh wrapper. It holds the refreshable view (children written inside it in a
// layout go into that view), a header above and a footer below it. A drag down while the view is at
// its top, or up while it is at its bottom, past a short distance, starts refreshing and calls the
// OnRefreshListener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0, START = 1, END = 2;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mPullDistance;
	private OnRefreshListener<T> mListener;
	private int mPull = NONE;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = newIndicator(context);
		mFooter = newIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView newIndicator(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.GRAY);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		v.setPadding(0, pad, 0, pad);
		v.setVisibility(GONE);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first content (a drag down may start a pull). */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last content (a drag up may start a pull). */
	protected abstract boolean isReadyForPullEnd();

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean isHeaderShown() {
		return mPull == START;
	}

	public boolean isFooterShown() {
		return mPull == END;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mPull = NONE;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, touches pass through to the refreshable view so it can scroll; the
		// library by default intercepts and eats them until the refresh ends.
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPull = NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startPull(event.getY() - mDownY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		float dy = event.getY() - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPull = NONE;
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (mPull == NONE && !startPull(dy)) {
				return false;
			}
			showPull(Math.abs(dy) >= mPullDistance);
			return true;
		case MotionEvent.ACTION_UP:
			if (mPull == NONE) {
				return false;
			}
			if ((mPull == START ? dy : -dy) >= mPullDistance) {
				mRefreshing = true;
				(mPull == START ? mHeader : mFooter).setText(mPull == START ? "正在刷新..." : "正在加载...");
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPull != NONE) {
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Either end may start a pull whenever its view is ready, and this stub has no way to set a
	 * mode; the library's default mode pulls only from the start.
	 */
	private boolean startPull(float dy) {
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPull = START;
		} else if (-dy > mTouchSlop && isReadyForPullEnd()) {
			mPull = END;
		} else {
			return false;
		}
		showPull(false);
		return true;
	}

	private void showPull(boolean farEnough) {
		if (mPull == START) {
			mHeader.setText(farEnough ? "松开刷新" : "下拉刷新");
			mHeader.setVisibility(VISIBLE);
		} else {
			mFooter.setText(farEnough ? "松开加载更多" : "上拉加载更多");
			mFooter.setVisibility(VISIBLE);
		}
	}
}
