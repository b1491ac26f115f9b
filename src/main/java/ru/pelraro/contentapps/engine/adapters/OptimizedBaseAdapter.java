/*
 * Base list adapter for article lists backed by database cursors, which subclasses supply through
 * getUsedCursors and reopen through initCursor. getRow reads one cursor row into ContentValues; if
 * that read throws, it reinitializes the cursors and retries once on the replacement at the same
 * index. View types reported by subclasses are renumbered into a dense 0-based range.
 * notifyDataSetChanged refreshes the start-of-day time and clears the row caches.
 * getArticleIdsByCursor turns a whole cursor into ArticleInfo entries for article paging.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ru.pelraro.contentapps.engine.interfaces.ArticleArray;
import ru.pelraro.contentapps.engine.utils.UtilsBase;

public abstract class OptimizedBaseAdapter extends BaseAdapter implements ArticleArray {
  boolean secondTry = false;

  public OptimizedBaseAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    rowCaches = new SparseArray<LruCache<Integer, ContentValues>>(2);
  }

  @Override
  public void notifyDataSetChanged() {
    // Refreshed on every data change, so subclasses reading getFullDateLimit get the start of the
    // current day; before the first refresh it is 0.
    fullDateLimit = UtilsBase.getDayBeginInMillis();
    final int size = rowCaches.size();
    for (int i = 0; i < size; i++) {
      int key = rowCaches.keyAt(i);
      LruCache<Integer, ContentValues> item = rowCaches.valueAt(key);
      if (item != null) {
        item.evictAll();
      }
    }
    rowCaches.clear();
    super.notifyDataSetChanged();
  }

  /**
   * Subclasses override this to return their own view type codes; the default is the BaseAdapter
   * value.
   */
  public int getViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override
  public final int getItemViewType(int position) {
    return getInternalViewType(getViewType(position));
  }

  /**
   * The index in this list is the internal view type; entries are removed only by close.
   */
  private ArrayList<Integer> viewTypeMap = new ArrayList<Integer>();

  /**
   * Assigns internal numbers in order of first appearance, so external types 7, 3, 7 map to 0, 1,
   * 0. Android requires view types below getViewTypeCount, so that count must cover every distinct
   * external type.
   */
  private int getInternalViewType(Integer externalViewType) {
    int internalViewType = viewTypeMap.indexOf(externalViewType);
    if (internalViewType < 0) {
      viewTypeMap.add(externalViewType);
      internalViewType = viewTypeMap.size() - 1;
    }
    return internalViewType;
  }

  private LayoutInflater inflater;

  protected LayoutInflater getInflater() {
    return inflater;
  }

  private long fullDateLimit;

  protected long getFullDateLimit() {
    return fullDateLimit;
  }

  protected ContentValues getRow(Cursor cursor, int cursorPosition) {
    return getRow(cursor, cursorPosition, 0);
  }

  /**
   * Returns null when the row cannot be read even after one retry.
   */
  protected ContentValues getRow(Cursor cursor, int cursorPosition, int cursorNumber) {
    ContentValues cv = null;

    try {
      cv = new ContentValues(cursor.getColumnCount());
      cursor.moveToPosition(cursorPosition);
      DatabaseUtils.cursorRowToContentValues(cursor, cv);
    } catch (Throwable t) {
      // the cursor may have been closed: reinitialize the cursors and read the row again
      try {
        Cursor[] c = getUsedCursors();
        if (c == null)
          return null;

        // Scanning down from the end leaves pos at the lowest index holding this cursor; a cursor
        // not among the used ones makes the method give up.
        int pos = -1;
        for (int i = c.length - 1; i >= 0; i--)
          if (cursor == c[i])
            pos = i;

        if (pos < 0)
          return null;

        // The replacement is taken from the same slot of the array returned after initCursor, so
        // subclasses must keep their cursor order stable.
        initCursor();
        c = getUsedCursors();
        if (c == null || c.length <= pos)
          return null;

        cursor = c[pos];
        cv = new ContentValues(cursor.getColumnCount());

        cursor.moveToPosition(cursorPosition);
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
      } catch (Throwable t1) {
        cv = null;
      }
    }

    return cv;
  }

  private SparseArray<LruCache<Integer, ContentValues>> rowCaches;

  /**
   * Also clears the view type map, so numbering restarts from 0; any exception is swallowed.
   */
  public void close() {
    try {
      final int size = rowCaches.size();
      for (int i = 0; i < size; i++) {
        int key = rowCaches.keyAt(i);
        LruCache<Integer, ContentValues> item = rowCaches.valueAt(key);
        if (item != null) {
          item.evictAll();
        }
      }
      rowCaches.clear();
      viewTypeMap.clear();
    } catch (Exception e) {
    }
  }

  public String getDate(ContentValues row) {
    long pubDate = row.getAsLong("pubdate");
    return UtilsBase.getDateString(pubDate);
  }

  public abstract Cursor[] getUsedCursors();

  public abstract void initCursor();

  /**
   * The column names are passed in: a null preview column name gives a null preview, a null date
   * column name gives date 0, and every entry is typed TEXT. Returns null if the row cannot be
   * read.
   */
  public final ArticleInfo getArticleInfoByCursor(Cursor cur, int pos, String id, String title, String preview,
                                                  String date) {
    ArticleInfo ai = null;
    ContentValues row = getRow(cur, pos);
    if (row == null)
      return null;

    ai = new ArticleInfo(row.getAsLong(id), row.getAsString(title), (preview != null) ? row.getAsString(preview) : null,
            (date == null) ? 0 : row.getAsLong(date), ArticleType.TEXT);
    return ai;
  }

  public final ArticleInfo[] getArticleIdsByCursor(Cursor cur) {
    // A null or closed cursor gives null. Otherwise the array length matches the cursor's row
    // count, read from columns _id, title, preview and pubdate, with null entries for rows getRow
    // could not read.
    if (cur == null || cur.isClosed())
      return null;

    int sz = cur.getCount();
    ArticleInfo[] ids = new ArticleInfo[sz];
    for (int i = 0; i < sz; i++) {
      ids[i] =
              getArticleInfoByCursor(cur, i, "_id", "title", "preview", "pubdate");

    }

    return ids;
  }

  /**
   * Defaults for the ArticleArray interface, giving no id list and no further loading; subclasses
   * override these.
   */
  @Override
  public ArticleInfo[] getArticlesIds() {
    return null;
  }

  @Override
  public boolean loadNextArticles(ArticleInfo ai) {
    return false;
  }
}
