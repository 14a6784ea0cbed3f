// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshGridView):
// the pull-to-refresh wrapper around a GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView view = getRefreshableView();
		View first = view.getChildAt(0);
		return first == null || (view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView view = getRefreshableView();
		int count = view.getChildCount();
		View last = view.getChildAt(count - 1);
		return last == null || (view.getLastVisiblePosition() >= view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom());
	}
}
