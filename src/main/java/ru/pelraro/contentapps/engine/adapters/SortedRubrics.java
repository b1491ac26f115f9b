/*
 * Keeps rubrics in the user's order with a visibility flag on each. The order and flags are stored
 * in preferences as a comma string of id and flag pairs. setRubrics applies the saved order to a
 * new list and appends rubrics missing from the string as visible; with no saved string it marks
 * all rubrics visible and saves. The visibility of rubric -2 always comes from the my-feed
 * preference. setRubricVisible and changeOrder do not save, so saveSortedRubrics must be called to
 * persist their changes.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.db.DatabaseManagerBase;
import ru.pelraro.contentapps.engine.utils.ConvertersBase;

public class SortedRubrics {

	
	/**
	 * Cached number of visible rubrics, kept current by countVisible; m_rubrics must be set before
	 * the other methods are used.
	 */
	int visibleCount = 0;
	List<Rubric> m_rubrics;
	
	public int getVisibleRubricCount()
	{
		return visibleCount;
	}
	
	public boolean isRubricVisible(long rid)
	{
		Rubric r = getRubricById(rid);
		return r == null ? false : r.visible; 
	}
	
	public int getAllRubricCount()
	{
		return m_rubrics.size();
	}
	
	public Rubric getRubric(int i)
	{
		return m_rubrics.get(i);
	}
	
	public long getVisibleRubricId(int pos)
	{
		Rubric r = getVisibleRubric(pos);
		// Returns 0 when pos is past the last visible rubric.
		return r == null ? 0 : r.getId(); 
	}
	
	public Rubric getRubricById(long id)
	{
		Rubric r = null;
		for (Rubric rubric : m_rubrics)
		{
			if (rubric.getId() == id)
			{
				r = rubric;
				break;
			}
		}
		
		return r;
	}
	
	/**
	 * Positions count only visible rubrics: for A visible, B hidden, C visible, pos 1 gives C, and
	 * pos 2 gives null.
	 */
	public Rubric getVisibleRubric(int pos)
	{
		int p = 0;
		Rubric r = null;
		
		for (Rubric rubric : m_rubrics)
		{
			if (!rubric.visible)
				continue;
				
			if (p == pos)
			{
				r = rubric;
				break;					
			}
			p++;
		} 
		
		return r;
	}
	
	public void setRubrics(List<Rubric> rubrics)
	{
		m_rubrics = rubrics;
		
		if (m_rubrics == null)
			visibleCount = 0;
		else
		{
			// The saved string holds id and flag pairs, for example "5,1,-2,0,7,1".
			String sort = PrefManagerBase.getInstanceBase().getUserRubrics();
			if (TextUtils.isEmpty(sort))
			{
				// -2 is the "my feed" rubric, its visibility comes from preferences
				for (Rubric r: m_rubrics)
				{
					if (r.getId() == -2L) {
                        r.visible = PrefManagerBase.getInstanceBase().isMyFeedChecked();
                    } else {
                        r.visible = true;
                    }
				}
				saveSortedRubrics();
			}
			else
			{
				String[] s = sort.split(",");
				
				ArrayList<Rubric> sorted = new ArrayList<Rubric>();
				
				for (int i = 0; i < s.length; i += 2)
				{
					Long rid = Long.decode(s[i]);
					Long vis = Long.decode(s[i + 1]);
					
					// The stored flag for -2 is overridden by the current my-feed preference.
					if (rid == -2L)
						vis = PrefManagerBase.getInstanceBase().isMyFeedChecked() ? (long) 1 : (long) 0;

					Rubric r = getRubricById(rid);
					
					// Saved ids that are absent from the new list are dropped.
					if (r != null)
					{
						sorted.add(r);
						r.visible = vis == 1;
					}
				}
				
				// m_rubrics is replaced first, so the lookup below searches only the sorted
				// rubrics. Rubrics missing from the saved string are appended at the end as
				// visible.
				m_rubrics = sorted;
				
				for (Rubric r: rubrics)
				{
					if (getRubricById(r.getId()) == null) {
                        r.visible = true;
                        m_rubrics.add(r);
                    }
				}				
				
			}
						

			
			countVisible();
			
		}
	}
	
	void countVisible() {
		visibleCount = 0;
		for (Rubric r : m_rubrics) {
			if (r.visible)
				visibleCount++;
		}
	}
	
	/****************************************************************
	 * Save Order on Rubrics (User Order with visible)
	 * 		RubricId,visible
	 **************************************************************/
	public void saveSortedRubrics()
	{

		// For rubric 5 visible and rubric -2 hidden, the loop builds "5,1,-2,0", with no trailing
		// comma.
		String s = "";
		for (int i = 0; i < m_rubrics.size(); i++)
		{
			Rubric r = m_rubrics.get(i);
			s += r.getId();
			s += ",";
			s += r.visible ? '1' : '0';
			if (i < m_rubrics.size() - 1)
				s += ",";
		}
		
		PrefManagerBase.getInstanceBase().setUserRubrics(s);
	}
	
	void checkMyFeed() {
		// When the stored map is missing or empty, it is filled with the id and name of every
		// database rubric.
		HashMap<Long, String> myFeed = PrefManagerBase.getInstanceBase().getMyFeedRubrics();
		if (myFeed == null || myFeed.size() <= 0) {
			try {
				HashMap<Long, String> result = new HashMap<>();
				
				ArrayList<Rubric> rubrics = DatabaseManagerBase.getInstance().getRubric();
				for (Rubric r : rubrics) {
					result.put(r.getId(), r.getName());
					PrefManagerBase.getInstanceBase().setMyFeedRubrics(result);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} 
	}
	
	public boolean setRubricVisible(long id, boolean visible) 
	{
		// The preference for -2 is updated even when that rubric is not in the list. Enabling it
		// first makes sure the my-feed map is filled.
		if (id == -2L) {
			if (visible)
				checkMyFeed();
			PrefManagerBase.getInstanceBase().setMyFeedChecked(visible);
		}
		
		Rubric r = getRubricById(id);
		
		if (r == null)
			return false;
		
		r.visible = visible;
		countVisible();
		return true;
	}
		
	public boolean setDefaultRubrics()
	{
		boolean result;
		try
		{
			ArrayList<Rubric> rubrics = ConvertersBase.getInstance().normalizeRubrics(DatabaseManagerBase.getInstance().getRubric());
			// After both inserts, MyFeed is at index 0 and Main at index 1, ahead of the
			// normalized rubrics; setRubrics may then reorder them from the saved string.
			rubrics.add(0, Rubric.getMain());
            rubrics.add(0, Rubric.getMyFeed());
            setRubrics(rubrics);
			
			result = true;
		}
		catch (Throwable t)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Moves one rubric: from 0 to 2 turns [A,B,C,D] into [B,C,A,D]. visibleCount stays valid
	 * because the set of rubrics is unchanged, and an out-of-range index throws.
	 */
	public boolean changeOrder(int from, int to)
	{
		Rubric r = m_rubrics.get(from);
		boolean result = false;
		
		if (from != to)
		{
			m_rubrics.remove(from);
			m_rubrics.add(to, r);
			result = true;
		}
			
		return result;
	}
	
}
