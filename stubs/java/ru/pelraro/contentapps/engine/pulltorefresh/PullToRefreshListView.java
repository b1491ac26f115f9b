/*
 * Stand-in for PullToRefreshListView of the pull-to-refresh list library that the project carries
 * repackaged under ru.pelraro.contentapps.engine.pulltorefresh. Written from its callers: a
 * PullToRefreshBase around a ListView, with the list's scroll listener and the empty view (through internal.EmptyViewMethodAccessor, the part of the library in the tree).
 */
package ru.pelraro.contentapps.engine.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import ru.pelraro.contentapps.engine.pulltorefresh.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener mOnScrollListener;
	private View mEmptyView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// The outer view carries the id from the layout; the list gets the usual list id.
		lv.setId(android.R.id.list);
		// The list's first row is an empty, unselectable header: callers take list positions as one
		// ahead of adapter rows (InfographicsFragment, StoryMainPageFragment, CommentFragment).
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}

	/** Scroll events of the list go to this listener as well. */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * Shows emptyView in place of the list while the list's adapter is empty. The view is moved
	 * into this widget, over the list.
	 */
	public final void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null && mEmptyView.getParent() == wrapper) {
			wrapper.removeView(mEmptyView);
		}
		if (emptyView != null) {
			emptyView.setClickable(true);
			ViewParent parent = emptyView.getParent();
			if (parent != wrapper) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(emptyView);
				}
				wrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			}
		}
		mEmptyView = emptyView;
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	public boolean isFirstItemVisible() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	public boolean isLastItemVisible() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastIndex = adapter.getCount() - 1;
		int lastVisible = lv.getLastVisiblePosition();
		if (lastVisible < lastIndex) {
			return false;
		}
		View last = lv.getChildAt(lastVisible - lv.getFirstVisiblePosition());
		return last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	@Override
	protected void scrollRefreshableViewToStart() {
		getRefreshableView().setSelection(0);
	}

	@Override
	protected void scrollRefreshableViewToEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			lv.setSelection(adapter.getCount() - 1);
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/** The list, with AdapterView's own empty view handling reachable from the outer view. */
	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}
	}
}
