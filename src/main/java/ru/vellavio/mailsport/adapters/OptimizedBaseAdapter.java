/*
 * Base adapter that caches per-position view types and per-cursor row snapshots. getItemViewType
 * lazily turns the subclass's getViewType values into dense indexes starting at 0 and remembers
 * them per position. getRow copies cursor rows into ContentValues and keeps them in an LRU cache
 * of 20 per cursor number. notifyDataSetChanged resets both caches and the full-date limit on the
 * main thread before notifying the list.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import ru.vellavio.mailsport.Main;
import ru.vellavio.mailsport.utils.Utils;

public abstract class OptimizedBaseAdapter extends BaseAdapter {
	private static final int ROW_CACHE_SIZE = 20;
	private LayoutInflater inflater;
	private long fullDateLimit;
	private SparseIntArray viewTypeMap;
	/**
	 * Keyed by cursor number, so an adapter reading several cursors keeps a separate cache for
	 * each. The two-argument getRow uses number 0.
	 */
	private SparseArray<LruCache<Integer, ContentValues>> rowCaches;
	private static final int UNDEFINED = -1;
	private int[] itemViewType;

	public OptimizedBaseAdapter(Context context) {
		viewTypeMap = new SparseIntArray();
		inflater = LayoutInflater.from(context);
		rowCaches = new SparseArray<>(2);
		initItemViewType();
	}

	@Override
	public void notifyDataSetChanged() {
		// Off the main thread, the reset and notify are posted to the UI thread, but only while
		// Main.active is set; otherwise nothing happens.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			// Refreshed on each change, so rows compare their pubdate against a current value from
			// Utils.getDayBeginInMillis.
			fullDateLimit = Utils.getDayBeginInMillis();
			initItemViewType();
			for (int i = 0, size = rowCaches.size(); i < size; i++) {
				LruCache<Integer, ContentValues> rv = rowCaches
						.valueAt(i);
				if (rv != null) {
					rv.evictAll();
				}
			}
			// Clearing here drops rows read from an old cursor, which would otherwise be returned
			// for the same positions after a refresh.
			rowCaches.clear();
			super.notifyDataSetChanged();

		} else {
			if (Main.active) {
				Main.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fullDateLimit = Utils.getDayBeginInMillis();
						initItemViewType();
						for (int i = 0, size = rowCaches.size(); i < size; i++) {
							LruCache<Integer, ContentValues> rv = rowCaches
									.valueAt(i);
							if (rv != null) {
								rv.evictAll();
							}
						}
						rowCaches.clear();

						OptimizedBaseAdapter.super.notifyDataSetChanged();
					}
				});
			}
		}
	}

	public int getViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * Final, so subclasses supply their types through getViewType. Results stay cached in
	 * itemViewType until the next reset.
	 */
	@Override
	public final int getItemViewType(int position) {
		if (itemViewType == null) {
			initItemViewType();
		}
		if (itemViewType[position] == UNDEFINED) {
			itemViewType[position] = getInternalViewType(getViewType(position));
		}
		return itemViewType[position];
	}

	// Maps an adapter-specific view type to a dense index starting at 0
	private int getInternalViewType(int externalViewType) {
		// Example: if position 0 reports 17 first and position 1 reports 3, then 17 maps to 0 and
		// 3 maps to 1, whatever their numeric values.
		int res = viewTypeMap.get(externalViewType, -1);
		if (res == -1) {
			res = viewTypeMap.size();
			viewTypeMap.put(externalViewType, res);
		}
		return res;
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	protected Context getContext() {
		return inflater.getContext();
	}

	protected long getFullDateLimit() {
		return fullDateLimit;
	}

	protected ContentValues getRow(Cursor cursor, int cursorPosition) {
		return getRow(cursor, cursorPosition, 0);
	}

	protected ContentValues getRow(Cursor cursor, int cursorPosition,
			int cursorNumber) {
		// The cache for a cursor number is created on first use.
		if (rowCaches.indexOfKey(cursorNumber) < 0) {
			rowCaches
					.put(cursorNumber, new LruCache<Integer, ContentValues>(
							ROW_CACHE_SIZE));
		}
		ContentValues row = rowCaches.get(cursorNumber).get(cursorPosition);
		if (row == null) {
			row = new ContentValues(cursor.getColumnCount());
			// On a miss the cursor is moved to the position and the whole row is copied. Later
			// reads at that position skip the cursor until the entry is evicted or reset.
			cursor.moveToPosition(cursorPosition);
			DatabaseUtils.cursorRowToContentValues(cursor, row);
			rowCaches.get(cursorNumber).put(cursorPosition, row);
		}
		return row;
	}

	/**
	 * Swallows any exception while clearing. MyFeedAdapter and NewsTagListAdapter call this before
	 * releasing their statements.
	 */
	public void close() {
		try {
			for (int i = 0, size = rowCaches.size(); i < size; i++) {
				LruCache<Integer, ContentValues> rv = rowCaches
						.valueAt(i);
				if (rv != null) {
					rv.evictAll();
				}
			}
			rowCaches.clear();
			viewTypeMap.clear();
			itemViewType = null;
		} catch (Exception e) {
		}
	}

	private void initItemViewType() {
		// A new array is allocated only when the count changes; otherwise the existing array is
		// reset to UNDEFINED.
		int count = getCount();
		if (itemViewType == null || itemViewType.length != count) {
			itemViewType = new int[count];
		}
		for (int i = 0; i < count; i++) {
			itemViewType[i] = -1;
		}
	}
}
