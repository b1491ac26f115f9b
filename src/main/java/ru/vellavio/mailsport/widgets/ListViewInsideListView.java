/*
 * A ListView meant to sit two levels inside an outer scrolling list. It claims the whole touch
 * gesture on down and gives it back only when the user drags downward while this list is already
 * at its top. A scroll listener records the top offset of the first child while item 0 is visible,
 * and onTouchEvent uses it to decide when the top has been reached.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewInsideListView extends ListView {

	private float mLastMotionY;
	private int firstPositionTop;
	private int mTouchSlop;
	private boolean bt = false;
	private ViewParent list = null;

	private ViewParent getList() {
		if (list == null) {
			// The grandparent is cached on first use. holdOn and holdOff use it without a null
			// check, so the view must be attached before it is touched.
			list = getParent();
			if (list != null)
				list = list.getParent();
		}
		return list;
	}

	public ListViewInsideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					View v = getChildAt(0);
					// A top of 0 means the first row sits flush with the list's top edge, that is,
					// fully scrolled up.
					firstPositionTop = v == null ? 0 : v.getTop();
				}
			}
		});
	}

	private void holdOn() {
		getList().requestDisallowInterceptTouchEvent(true);
	}

	private void holdOff() {
		getList().requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = event.getY();
				holdOn();
				break;
			case MotionEvent.ACTION_MOVE:
				final float y = event.getY();
				final float dy = y - mLastMotionY;
				final float yDiff = Math.abs(dy);
				// Pulling down while already at the top hands the gesture back to the outer list
				if (bt && dy > 0 && yDiff > mTouchSlop) {
					holdOff();
				}
				// Reaching the top resets mLastMotionY, so a pull is measured from where the top
				// was hit, not from the down point; bt marks this state.
				if (firstPositionTop == 0 && !bt) {
					bt = true;
					mLastMotionY = event.getY();
				}
				// Any offset from the top clears the state, so a later pull has to reach the top
				// again.
				if (firstPositionTop != 0)
					bt = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				holdOff();
				break;
		}
		return super.onTouchEvent(event);
	}

}
