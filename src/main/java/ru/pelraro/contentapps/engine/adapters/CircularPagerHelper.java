/*
 * Maps a list of realSize pages onto a virtual range repeated REPEATS times so a ViewPager seems
 * endless, and its page listener jumps back to the middle copy after each selection. With realSize
 * 5 and REPEATS 100 the count is 500; selecting 237 gives real page 2, whose middle position is 2
 * + 250 = 252, so the pager moves there without animation.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.support.v4.view.ViewPager;

// Класс помощник для реализации циклического пэйджера
public class CircularPagerHelper {
  // количество повторений. Должно быть четным (важно для положения в середине)
  public static int REPEATS = 100;
  // Формулы:
  // getCount = realSize*REPEATS;
  // getRealPos(virtPos) = virtPos % realSize;
  // getVirtualPos(realPos) = realPos + realSize*REPEATS/2;
  int realSize = 0;

  public void onSizeChanged(int sz) {
    realSize = sz;
  }

  public int getCount() {
    // An empty list yields no pages at all.
    return realSize == 0 ? 0 : realSize * REPEATS;
  }

  public int getRealPos(int virtPos) {
    // With no real pages, positions pass through unchanged, which also avoids a modulo by zero.
    if (realSize != 0) {
      virtPos %= realSize;
    }

    return virtPos;
  }

  public int getVirtualPos(int realPos) {
    if (realSize != 0) {
      return realPos + REPEATS / 2 * realSize;
    }

    return realPos;
  }

  public int getPagerPos(int pos) {
    return getVirtualPos(pos);
  }

  ViewPager m_p;

  public void setViewPager(ViewPager p) {
    m_p = p;
  }

  public ViewPager.OnPageChangeListener getOnPageChangeListener() {
    return m_pgChangeListener;
  }

  public int getRealSize() {
    return realSize;
  }

  ViewPager.OnPageChangeListener m_pgChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
      // Nothing happens until setViewPager has been called; the jump is skipped when the pager is
      // already on the middle copy, so the onPageSelected that setCurrentItem causes does not jump
      // again.
      if (m_p != null) {
        final int pp = getPagerPos(getRealPos(pos));
        if (pp != pos) {
          m_p.setCurrentItem(pp, false);
        }
      }
    }

  };
}
