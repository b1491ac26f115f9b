/*
 * Base pager adapter for the main screen, whose pages depend on a mode. NEWS mode has one page per
 * visible rubric, CURRENCY mode has one page per currency title, and most other modes have a
 * single page. The NEWS and CURRENCY lists are made circular through a CircularPagerHelper, which
 * setRubrics and setMode resize via fillCircularPositions. Positions given to getPageTitle and
 * setPrimaryItem are therefore virtual and are reduced to real ones with getRealPos.
 * setPrimaryItem also stores the last real page in preferences and hands pull-to-refresh fragments
 * to UpdateManager.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.constants.Strings;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public abstract class MainPagerAdapterBase extends FragmentStatePagerAdapter {

  public static final int NEWS = 0;
  public static final int GALLERIES = 1;
  public static final int FAVORITE = 2;
  public static final int INFOGRAPHICS = 3;
  public static final int STORY = 4;
  public static final int WEATHER = 5;
  public static final int CURRENCY = 6;
  public static final int SEARCH = 7;
  public static final int INFO = 8;
  public static final int JAMS = 9;

  public static final String SAVED_STATE = "savedState";
  public static final String MODE = "mode";
  /**
   * Starts in NEWS mode, so rubrics set before any setMode call already form a circular list.
   */
  private int currentMode = NEWS;

  CircularPagerHelper m_ch;
  int m_lastPosition = 0;
  FragmentManager m_fm;
  SortedRubrics m_sortedRubrics;

  public MainPagerAdapterBase(FragmentManager fm) {
    super(fm);
    m_fm = fm;
    m_ch = new CircularPagerHelper();
    m_sortedRubrics = new SortedRubrics(); 
  }

  public void setRubrics(List<Rubric> rubrics) {
    setRubrics(rubrics, true);
  }

  public void setRubrics(List<Rubric> rubrics, boolean notify) {
    m_sortedRubrics.setRubrics(rubrics);
    fillCircularPositions();
    if (notify)
      notifyDataSetChanged();
  }

  /**
   * Only NEWS and CURRENCY get a non-zero size; every other mode gets 0, which makes getRealPos
   * return positions unchanged.
   */
  void fillCircularPositions() {
    if (currentMode == NEWS) {
      m_ch.onSizeChanged(m_sortedRubrics.getVisibleRubricCount());
    } else if (currentMode == CURRENCY) {
      m_ch.onSizeChanged(Strings.CURRENCY_INDICATOR_TITLES.length);
    } else {
      m_ch.onSizeChanged(0);
    }
  }

  public void setMode(int mode, boolean notify) {
    // Setting the current mode again does nothing, not even a refresh.
    if (currentMode != mode) {
      currentMode = mode;
      fillCircularPositions();
      if (notify)
        notifyDataSetChanged();
    }
  }

  public void setMode(int mode) {
    setMode(mode, true);
  }

  public int getMode() {
    return currentMode;
  }

  @Override
  public int getCount() {
    switch (currentMode) {
    case GALLERIES:
    case FAVORITE:
    case INFOGRAPHICS:
    case STORY:
    case WEATHER:
    case SEARCH:
    case INFO:
      return 1;
    case CURRENCY:
      return m_ch.getCount();
    default:
      // Reached by NEWS, JAMS and any unlisted mode. In NEWS mode with 4 visible rubrics this
      // gives 400; in JAMS mode the helper size is 0, so the plain visible rubric count is
      // returned.
      return m_ch.getCount() == 0 ? m_sortedRubrics.getVisibleRubricCount() : m_ch.getCount();
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (currentMode) {
    case GALLERIES:
      return "";
    case STORY:
      return "";
    case CURRENCY:
      return Strings.CURRENCY_INDICATOR_TITLES[m_ch.getRealPos(position)];
    default:
      // Also used for FAVORITE, SEARCH and other modes, where the position is taken directly as a
      // rubric index; a missing rubric gives an empty title.
      Rubric r = m_sortedRubrics.getVisibleRubric(m_ch.getRealPos(position));
      return r == null ? "" : r.getName();
    }
  }

  @Override
  public int getItemPosition(Object object) {
    // Makes the pager recreate every page on each notifyDataSetChanged, since the same position
    // can show different content after a mode or rubric change.
    return POSITION_NONE;
  }

  public CircularPagerHelper getPagerHelper() {
    return m_ch;
  }

  public CircularInterface getCircularInterface() {
    return new CircularInterface() {

      @Override
      public String getRealPageTitle(int realPos) {
        // realPos is already below the real size, so getRealPos inside getPageTitle leaves it as
        // is.
        return MainPagerAdapterBase.this.getPageTitle(realPos).toString();
      }

      @Override
      public int getRealCount() {
        return currentMode == CURRENCY ? Strings.CURRENCY_INDICATOR_TITLES.length : m_sortedRubrics.getVisibleRubricCount();
      }

    };
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    int rp = m_ch.getRealPos(position);
    // Writes to preferences only when the real page changes; because the field starts at 0,
    // landing first on page 0 stores nothing.
    if (rp != m_lastPosition) {
      m_lastPosition = rp;
      PrefManagerBase.getInstanceBase().saveLastPage(m_lastPosition);
    }

    super.setPrimaryItem(container, position, object);
    // Registers the fragment only if it differs from UpdateManager's current one, so repeated
    // reports of the same primary item create no new WeakReference.
    if (object instanceof PullToRefreshBaseFragment)
      if (object != UpdateManager.getCurFragment())
        UpdateManager.INSTANCE.setFragment(new WeakReference<>((PullToRefreshBaseFragment) object));

  }

  String getFragmentTagString(int mode, int pos) {
    // Builds "m", the mode, "p", then the rubric id at that position when currentMode is NEWS and
    // the position is a visible rubric, otherwise the position itself; mode 0, position 2 and
    // rubric id 15 give "m0p15".
    return "m" + mode + "p" + (currentMode == NEWS && pos < m_sortedRubrics.getVisibleRubricCount() ? (int) m_sortedRubrics.getVisibleRubric(pos).getId() : pos);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
  }

  public SortedRubrics getRubrics() {
    return m_sortedRubrics;
  }
}
