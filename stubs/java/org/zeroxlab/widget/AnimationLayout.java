/*
 * Stand-in for org.zeroxlab.widget.AnimationLayout, the third-party side-bar container, written
 * from its callers (SideBarActivity, SideBarBaseFragment, SideBarInflater). It holds a side bar
 * child and a content child: the side bar lies at the left under the content, and opening the bar
 * shifts the content right by the bar's width. No animation.
 */
package org.zeroxlab.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.sport.R;

public class AnimationLayout extends ViewGroup {

	public interface Listener {
		void onSidebarOpened();

		void onSidebarClosed();

		/** Return true to consume the touch on the content while the side bar is open. */
		boolean onContentTouchedWhenOpening();
	}

	/** Part of the width the content keeps visible when the side bar would cover it all. */
	private static final float MIN_CONTENT_PEEK = 0.2f;

	private Listener mListener;
	private boolean mOpened;
	private boolean mConsumingTouch;

	public AnimationLayout(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void openSidebar() {
		if (mOpened) {
			return;
		}
		mOpened = true;
		View sidebar = getSidebar();
		if (sidebar != null) {
			sidebar.setVisibility(View.VISIBLE);
		}
		requestLayout();
		invalidate();
		if (mListener != null) {
			mListener.onSidebarOpened();
		}
	}

	public void closeSidebar() {
		if (!mOpened) {
			return;
		}
		mOpened = false;
		View sidebar = getSidebar();
		if (sidebar != null) {
			sidebar.setVisibility(View.INVISIBLE);
		}
		requestLayout();
		invalidate();
		if (mListener != null) {
			mListener.onSidebarClosed();
		}
	}

	public void toggleSidebar() {
		if (mOpened) {
			closeSidebar();
		} else {
			openSidebar();
		}
	}

	/** The child with the side bar id, else the first child. */
	private View getSidebar() {
		View v = findChildById(R.id.animation_layout_sidebar);
		if (v == null && getChildCount() > 0) {
			View first = getChildAt(0);
			if (first != findChildById(R.id.animation_layout_content)) {
				v = first;
			}
		}
		return v;
	}

	/** The child with the content id, else the child that is not the side bar. */
	private View getContent() {
		View v = findChildById(R.id.animation_layout_content);
		if (v == null) {
			View sidebar = getSidebar();
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != sidebar) {
					return getChildAt(i);
				}
			}
		}
		return v;
	}

	private View findChildById(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getId() == id) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A closed side bar stays hidden under the content.
		if (child == getSidebar() && !mOpened) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		View sidebar = getSidebar();
		if (sidebar != null) {
			LayoutParams lp = sidebar.getLayoutParams();
			int maxWidth = (int) (width * (1f - MIN_CONTENT_PEEK));
			int sidebarWidth = (lp == null || lp.width < 0 || lp.width > maxWidth) ? maxWidth : lp.width;
			sidebar.measure(MeasureSpec.makeMeasureSpec(sidebarWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		View content = getContent();
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		View sidebar = getSidebar();
		int sidebarWidth = 0;
		if (sidebar != null) {
			sidebarWidth = sidebar.getMeasuredWidth();
			sidebar.layout(0, 0, sidebarWidth, height);
		}
		View content = getContent();
		if (content != null) {
			int offset = mOpened ? sidebarWidth : 0;
			content.layout(offset, 0, offset + content.getMeasuredWidth(), height);
		}
	}

	/** The side bar is drawn first, so the content lies over it. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		View sidebar = getSidebar();
		int sidebarIndex = sidebar == null ? -1 : indexOfChild(sidebar);
		if (sidebarIndex < 0) {
			return i;
		}
		if (i == 0) {
			return sidebarIndex;
		}
		return i <= sidebarIndex ? i - 1 : i;
	}

	private boolean isOnContent(MotionEvent ev) {
		View content = getContent();
		return content != null && ev.getX() >= content.getLeft();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mConsumingTouch = false;
			if (mOpened && isOnContent(ev)) {
				if (mListener != null) {
					mConsumingTouch = mListener.onContentTouchedWhenOpening();
				} else {
					closeSidebar();
					mConsumingTouch = true;
				}
			}
		}
		return mConsumingTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = mConsumingTouch;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mConsumingTouch = false;
		}
		return consumed;
	}
}
