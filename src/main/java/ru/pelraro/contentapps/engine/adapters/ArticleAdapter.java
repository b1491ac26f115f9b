/*
 * Feeds a ViewPager with one article fragment per ArticleInfo held in an ordered vector, built
 * anew by ArticleFragmentBase.newInstance for each requested position. setIds replaces the list
 * and addIds appends to it, and each triggers a refresh. Because getItemPosition always reports
 * POSITION_NONE, that refresh makes the pager drop and rebuild all its fragments. setPrimaryItem
 * tracks the fragment on screen, telling the previous one it is hidden and the new one it is
 * visible. getCurrentArticleInfo maps that fragment back to its list entry by article id.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.Vector;

import ru.pelraro.contentapps.engine.fragment.ArticleFragmentBase;
import ru.pelraro.contentapps.engine.interfaces.ArticleArray;

public class ArticleAdapter extends FragmentStatePagerAdapter {
  public static final String TAGPREFIX = "article_";

  /**
   * Position in this vector is the pager page index; getCount, getItem and getId all index it
   * directly.
   */
  Vector<ArticleArray.ArticleInfo> m_arIds = new Vector<ArticleArray.ArticleInfo>();
  FragmentManager m_fm;

  public ArticleAdapter(FragmentManager fm) {
    super(fm);
    m_fm = fm;
  }

  @Override
  public Fragment getItem(int pos) {
    Fragment f = ArticleFragmentBase.newInstance(m_arIds.get(pos));
    return f;
  }

  @Override
  public int getCount() {
    return m_arIds.size();
  }

  public long getId(int position) {
    return m_arIds.get(position).id;
  }

  public void setIds(ArticleArray.ArticleInfo[] ids) {
    m_arIds.clear();
    if (ids == null) {
      notifyDataSetChanged();
    }
    addIds(ids);
  }

  public void addIds(ArticleArray.ArticleInfo[] ids) {
    // A null array leaves the list as it is and skips the notification, so setIds(null)
    // notifies on its own after emptying the list.
    if (ids == null) {
      return;
    }

    for (ArticleArray.ArticleInfo id : ids) {
      m_arIds.add(id);
    }

    notifyDataSetChanged();
  }

  /**
   * Fragment the pager last reported as primary; destroyItem clears it, so a destroyed fragment is
   * not told it is hidden and is not used for lookup.
   */
  Object m_primary;

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);

    if (m_primary != null && m_primary instanceof ArticleFragmentBase) {
      ((ArticleFragmentBase)m_primary).onVisible(false);
    }

    m_primary = object;

    if (object instanceof ArticleFragmentBase) {
      ((ArticleFragmentBase)object).onVisible(true);
    }
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (object == m_primary) {
      m_primary = null;
    }

    super.destroyItem(container, position, object);
  }

  /**
   * Compares the visible fragment's article id with each entry and returns the first match;
   * returns null when no article fragment is primary or its id is no longer in the list, for
   * example after setIds.
   */
  public ArticleArray.ArticleInfo getCurrentArticleInfo() {
    if (m_primary != null && m_primary instanceof ArticleFragmentBase) {
      final long id = ((ArticleFragmentBase)m_primary).getArticleId();
      for (ArticleArray.ArticleInfo articleInfo : m_arIds) {
        if (articleInfo.id == id) {
            return articleInfo;
        }
      }
      return null;
    }
    return null;
  }

  public ArticleArray.ArticleInfo [] getArray() {
    // Keeps list order: the loop runs from the last index down but writes each element to its own
    // index.
    ArticleArray.ArticleInfo[] ar = new ArticleArray.ArticleInfo[m_arIds.size()];
    for(int i = m_arIds.size()-1; i>=0; --i) {
      ar[i] = m_arIds.get(i);
    }
    return ar;
  }
}
