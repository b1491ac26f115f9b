/*
 * A ScrollView whose scrolling can be switched off. When the limit flag is set, it switches itself
 * off and tells a listener once the last child's bottom lines up exactly with the visible bottom.
 * While it is not scrollable, it refuses down events and never intercepts touches meant for its
 * children.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

	private boolean mScrollable = true;
	private OnBottomReachListener onBottomReachListener;

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean state) {
		this.mScrollable = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false on down means this view gets no further events for that gesture,
				// so later moves never reach the scrolling code.
				return mScrollable ? super.onTouchEvent(ev) : mScrollable;
			default:
				return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mScrollable ? false : super.onInterceptTouchEvent(ev);
	}

	private boolean limit;

	public void setLimit() {
		limit = true;
	}

	public void removeLimit() {
		limit = false;
	}

	@Override
	protected void onScrollChanged(int currentX, int currentY, int oldX, int oldY) {
		if (limit) {
			View view = (View) getChildAt(getChildCount() - 1);
			int diff = (view.getBottom() - (getHeight() + getScrollY()));
			// Only an exact match counts. diff is the content bottom minus the visible bottom: a
			// child bottom of 1500, height 800 and scrollY 700 give 0. The callback can fire on
			// each scroll change that lands there.
			if (diff == 0) {
				mScrollable = false;
				if (onBottomReachListener != null) {
					onBottomReachListener.onBottomReach();
				}
			}

		}
		super.onScrollChanged(currentX, currentY, oldX, oldY);
	}

	public void setOnBottomReachListener(
			OnBottomReachListener onBottomReachListener) {
		this.onBottomReachListener = onBottomReachListener;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	public interface OnBottomReachListener {
		void onBottomReach();
	}
}
