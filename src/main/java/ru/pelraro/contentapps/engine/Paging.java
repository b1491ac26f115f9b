/*
 * Shared scroll listener that asks the current PagingInterface for its next page when a fling
 * brings the list near its end.
 */
package ru.pelraro.contentapps.engine;

import android.util.Log;
import android.widget.AbsListView;

public class Paging implements AbsListView.OnScrollListener {

	public static Paging INSTANCE;
	
	public static void create()
	{
		INSTANCE = new Paging();
	}
	
	public interface PagingInterface
	{
		void loadNextPage();
		void clearPaging();
		int getPageSize();
		boolean setListViewOnScrollListener(AbsListView.OnScrollListener listener);
	}
	
	int m_pageSize = 0;
	int m_pagePos = -1;
	PagingInterface m_pi;
	boolean m_scrollChanged = false;
	
	public void set(PagingInterface pi)
	{
		// Switching interfaces clears the old one's paging and resets the state; a page size of
		// zero leaves this listener unattached, so no loading is triggered for that list.
		if (pi!=m_pi)
		{
			clear(m_pi);
			m_scrollChanged = false;
			m_pagePos = -1;
			m_pi = pi;
			if (m_pi!=null)
			{
				m_pageSize = m_pi.getPageSize();
				if (m_pageSize!=0)
					m_pi.setListViewOnScrollListener(this);
			}
		}
	}
	
	void clear(PagingInterface pi)
	{
		if (pi!=null)
			pi.clearPaging();
	}
	
	void loadNext()
	{
		if (m_pi!=null)
			m_pi.loadNextPage();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int last = firstVisibleItem+visibleItemCount;
		// Fires when fewer than two pages of items remain below the visible ones: with page size
		// 20, 100 items and rows 50 to 64 visible, last is 65, 35 < 40, so page 100/20 = 5 is
		// requested. Clearing the flag allows one request per fling.
		if (m_scrollChanged&&totalItemCount-last<m_pageSize*2)
		{
			m_scrollChanged = false;
			int pgPos = totalItemCount/m_pageSize;
			Log.d("Paging", "loadNext " + pgPos + ",last=" + last + " bottom=" + (totalItemCount-last));
			m_pagePos = pgPos;
			loadNext();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling arms loading; a touch scroll or the idle state disarms it.
		m_scrollChanged = scrollState == SCROLL_STATE_FLING;
	}

}
