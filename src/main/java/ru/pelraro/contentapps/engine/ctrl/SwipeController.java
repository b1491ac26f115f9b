/*
 * Tracks horizontal drags for a view the caller wires up. The caller forwards touch events to
 * onInterceptTouchEvent or onTouchEvent and calls draw from the view's own drawing so the canvas
 * shifts by m_deltaX. A drag past the minimum makes the view follow the finger. A drag past the
 * maximum notifies the listener and resets the shift. Releasing snaps the view back. The filter
 * bits restrict which directions are handled.
 */
package ru.pelraro.contentapps.engine.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

public class SwipeController {
	
	View m_view;
	OnSwipeAction m_listener;
	
	boolean m_swiped = false;
	/**
	 * Distances are in pixels: the maximum defaults to 150 and can be set in dp, while the minimum
	 * is fixed at 30.
	 */
	int m_deltaX = 0, m_downX=0, m_downY=0, m_maxSwipeSizeX=150, m_minSwipeSizeX=30;
	int m_curType = 0;
	boolean m_captured = false;
	int m_eventFilter = OnSwipeAction.SWIPE_LEFT|OnSwipeAction.SWIPE_RIGHT;
	
	public void setView(View v) {
		m_view = v;
		v.setWillNotDraw(false);
	}
	public void setSwipeFilter(int filter) {
		m_eventFilter = filter;
	}
	/**
	 * Call this before the view draws its content so the content is offset by the current drag.
	 */
	public void draw (Canvas canvas){
		canvas.translate(m_deltaX, 0);
	}
	public boolean onTouchEvent(MotionEvent ev) {
		return onInterceptTouchEvent(ev);
	}
	public void setMaxSwipeSizeX(Context c, int dp) {
		m_maxSwipeSizeX = ConvertersBase.getInstance().dp2px(c, dp);
	}
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		int act = ev.getAction();
		int x = (int)ev.getX(), y = (int)ev.getY();
		// On release or cancel, a captured gesture is consumed and cleared, and a swiped one is
		// snapped back to zero offset and redrawn.
		if (act == MotionEvent.ACTION_CANCEL || act == MotionEvent.ACTION_UP) {
			if (m_captured) {
				m_captured = false;
				return true;
			}
			if (m_swiped){
				m_deltaX = 0;
				m_view.postInvalidate();
				return true;
			}
		}
		if (act == MotionEvent.ACTION_DOWN) {
			m_deltaX = 0;
			m_captured = m_swiped = false;
			m_curType = 0;
			m_downX = x;
			m_downY = y;
		} else if (!m_captured)
		if (act == MotionEvent.ACTION_MOVE) {
			int swX = x - m_downX;
			int size = Math.abs(swX);
			// Zero movement counts as left. For a touch down at x 100: moving to 40 gives swX -60,
			// a left drag larger than 30, so the view shifts by -60. Moving on to -80 gives a size
			// of 180, more than 150, so the listener is called.
			m_curType = (swX <= 0)? OnSwipeAction.SWIPE_LEFT : OnSwipeAction.SWIPE_RIGHT;
			// A direction not in the filter returns false at once and leaves all state unchanged.
			if ((m_eventFilter & m_curType) == 0)
				return false;
			if (size > m_maxSwipeSizeX) {
				//notify and interrupt
				if (m_listener != null)
					m_captured = m_listener.onSwipeAction(m_curType);
				else
					m_captured = true;
				m_deltaX = 0;
				m_view.postInvalidate();
			} else if (!m_captured && (m_swiped ||size>m_minSwipeSizeX)){
				//swiping...
				m_swiped = true;
				m_deltaX = swX;
				m_view.postInvalidate();
			}
		}
		// Reports the event as handled while a drag is shown or after the swipe was captured.
		bRet = m_swiped || m_captured;
		return bRet;
	}
	public static interface OnSwipeAction {
		public static final int SWIPE_LEFT = 0x01;
		public static final int SWIPE_RIGHT= 0x02;
		public boolean onSwipeAction(int side);
	}
	public void setOnSwipeAction (OnSwipeAction listener) {
		m_listener = listener;
	}
	public boolean isSwiped() {
		return m_swiped;
	}

}
