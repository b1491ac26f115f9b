/*
 * ViewPager that translates logical page numbers through an optional CircularPagerHelper and lets
 * callers disable or veto swipe interception. Reflection on ViewPager's private current-item field
 * allows jumping to a page without scrolling.
 */
package ru.pelraro.contentapps.engine;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import ru.pelraro.contentapps.engine.adapters.CircularPagerHelper;

public class CircularViewPager extends ViewPager {
	
	public interface OnCheckHorizontalScroll
	{
		boolean canScrollViewPager(MotionEvent ev);
	}
	
	CircularPagerHelper m_ch;
	OnCheckHorizontalScroll m_checkScrollListener;
	Field m_fieldCurrentItem;
	boolean m_enableScroll = true; 

	public CircularViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularViewPager(Context context) {
		super(context);
		init();
	}
	
	void init()
	{
		try
		{
			// Looks up the private mCurItem field by name; if it is not found the field stays null
			// and setPageWithoutScroll only prints the resulting exception.
			Field[] fs = ViewPager.class.getDeclaredFields();
			for (Field f : fs)
			{
				if ("mCurItem".equals(f.getName()))
				{
					m_fieldCurrentItem= f;
					break;
				}
			}
			if (m_fieldCurrentItem!=null)
				m_fieldCurrentItem.setAccessible(true);
		} catch (Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	public void setPagerHelper(CircularPagerHelper ch)
	{
		m_ch = ch;
	}
	
	@Override
	  public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves touches with the child views, so swipes are blocked when
		// scrolling is disabled, when the listener vetoes the event, or when the superclass
		// throws.
		if (!m_enableScroll) return false;
		try
		{
			if (m_checkScrollListener!=null)
			{
				if (!m_checkScrollListener.canScrollViewPager(ev))
					return false;
			}
			return super.onInterceptTouchEvent(ev);
		} catch (Throwable th)
		{
			return false;
		}
	}
	
	public void setOnCheckHorizontalScroll(OnCheckHorizontalScroll l)
	{
		m_checkScrollListener = l;
	}
	
	public void setEnableScroll(boolean enable)
	{
		m_enableScroll = enable;
	}
	
	@Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Unlike the one-argument overload, exceptions here are not caught.
        super.setCurrentItem(pos(item), smoothScroll);
    }
	
	@Override
	public void setCurrentItem(int item) {
		try {
			super.setCurrentItem(pos(item));
		} catch (Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	public int pos(int item)
	{
		// Without a helper, both this mapping and getRealPos return the position unchanged.
		return m_ch!=null?m_ch.getVirtualPos(item):item;
	}
	
	public int getRealPos(int pos)
	{
		return m_ch!=null?m_ch.getRealPos(pos):pos;
	}
	
	public CircularPagerHelper getPagerHelper()
	{
		return m_ch;
    }
	
	public void setPageWithoutScroll(int page)
	{
		try {
			// Writes the raw value without passing it through pos and without any layout or
			// scrolling.
			m_fieldCurrentItem.setInt(this, page);
		} catch (Throwable th){th.printStackTrace();}
	}

}
