/*
 * Stand-in for com.polites.android.GestureViewPager, the ViewPager of the gallery library fork the
 * project used. Written from its caller (Gallery): a support ViewPager that leaves gestures to the
 * page's GestureImageView while it is pinched (more than one finger) or while the zoomed image can
 * still pan in the drag's direction (the latter through GestureImageView.canScrollHorizontally).
 */
package com.polites.android;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GestureViewPager extends ViewPager {

	public GestureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The image of the current page, when the adapter is a GesturePagerAdapter. */
	private GestureImageView getCurrentImage() {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof GesturePagerAdapter) {
			return ((GesturePagerAdapter) adapter).getImage(getCurrentItem());
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1 && getCurrentImage() != null) {
			// A pinch belongs to the image.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
