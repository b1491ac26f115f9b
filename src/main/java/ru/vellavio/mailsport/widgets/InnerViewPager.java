/*
 * A horizontal pager meant to sit inside an outer ViewPager and a scrolling list, keeping both
 * from taking its touches until a gesture turns clearly vertical. On down, onTouchEvent records
 * the start point and stops both ancestors from intercepting. A move of more than 20 dp vertically
 * and less than 20 dp horizontally then releases only the list. Every event also goes to a
 * GestureDetector, whose listener turns a confirmed single tap into a call to the click listener
 * given to the constructor; the XML constructor sets none, so taps there do nothing.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import ru.vellavio.mailsport.utils.Converters;

public class InnerViewPager extends ViewPager {
	private float startPositionX;
	private float startPositionY;

	private GestureDetector gestureDetector;
	private MyGL myGestureDetector;

    /**
     * Both ancestors are found on first use and cached for the life of the view.
     */
    ViewParent pager = null;
    ViewParent list = null;
    private boolean traceMove = false;

	private OnClickListener onClickListener;

	public InnerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnerViewPager(Context context, OnClickListener onClickListener) {
		super(context);
		this.onClickListener = onClickListener;
		init();
	}

	private void init() {
		myGestureDetector = new MyGL(onClickListener, getContext());
		gestureDetector = new GestureDetector(myGestureDetector);
	}

	private ViewParent getPager() {
        if (pager == null) {
            ViewParent parent = getParent();
            // Climbs until an ancestor whose class is exactly ViewPager, so a subclass is not
            // matched; the view must have such an ancestor.
            while (parent.getClass() != ViewPager.class) {
                parent = parent.getParent();
            }
            pager = parent;
        }
        return pager;
    }

    private ViewParent getList() {
        if (list == null) {
            // The list is taken to be the grandparent, so the layout must nest this view exactly
            // two levels below it.
            list = getParent().getParent();
        }
        return list;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
                traceMove = true;
                startPositionX = ev.getRawX();
                startPositionY = ev.getRawY();
                getList().requestDisallowInterceptTouchEvent(true);
                getPager().requestDisallowInterceptTouchEvent(true);
                break;
			case MotionEvent.ACTION_UP:
                traceMove = false;
                getList().requestDisallowInterceptTouchEvent(false);
                getPager().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
                float curX = ev.getRawX();
                float curY = ev.getRawY();
                // traceMove makes the release happen at most once per gesture and only after a
                // down.
                if (traceMove) {
                    if (Math.abs(curY - startPositionY) > Converters.getInstanceConverters().dp2px(getContext(), 20)
                            && Math.abs(curX - startPositionX) < Converters.getInstanceConverters().dp2px(getContext(), 20)) {
                        traceMove = false;
                        getList().requestDisallowInterceptTouchEvent(false);
                    }
                }
				break;
		}

		// Both the detector and the pager's own handling see every event, and returning true keeps
		// the rest of the gesture coming to this view.
		gestureDetector.onTouchEvent(ev);
		super.onTouchEvent(ev);

		return true;
	}

	private static class MyGL extends GestureDetector.SimpleOnGestureListener {
		private OnClickListener listener;
		private Context context;

		public MyGL(OnClickListener listener, Context context) {
			this.listener = listener;
			this.context = context;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (listener != null) {
				// The listener receives a new, unattached View rather than this pager, so its
				// argument does not say which view was tapped.
				listener.onClick(new View(context));
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			super.onDown(e);
			// onTouchEvent ignores the detector's return value, so this false does not cut off the
			// gesture.
			return false;
		}
	}

}
