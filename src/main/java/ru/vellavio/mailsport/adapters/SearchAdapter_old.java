/*
 * Feeds a search-results list from one cursor over all SearchNews rows, sorted by ascending
 * priority, with a fixed header row at position 0. initCursor prepares the query once, and
 * refreshCursor compiles it into a cursor and caches its row count. Each list position above 0
 * maps to cursor row position minus 1 through getCursorPosition. close releases the compiled
 * statement.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class SearchAdapter_old extends OptimizedBaseAdapter {

	private int count = 0;

	private Cursor cursor;
	private AndroidCompiledStatement compiledStatement;
	private PreparedQuery<SearchNews> query;

	public SearchAdapter_old(Context context) {
		super(context);
	}

	/**
	 * Hides the results by zeroing the count while the cursor stays open; the list then shows only
	 * the header until refreshCursor runs.
	 */
	public void fakeClear() {
		count = 0;
		notifyDataSetChanged();
	}

	public void close() {
		super.close();
		try {
			// The statement is null if no query was ever compiled; the resulting exception is
			// ignored.
			compiledStatement.close();
		} catch (Exception ignore) {
		}
	}

	public void initCursor() {
		try {
			Dao<SearchNews, Long> dao = DatabaseManager.getInstanceDatabaseManager().getSearchNewsDao();

			QueryBuilder<SearchNews, Long> builder = dao.queryBuilder();
			builder.orderBy("priority", true);
			query = builder.prepare();
		} catch (Exception ignore) {
		}
		// If preparation failed, query is null and the compile below throws into the catch that
		// sets count to 0.
		refreshCursor();
	}

	public void refreshCursor() {

		if (compiledStatement != null) {
			try {
				// Closing the previous statement first keeps at most one statement open per
				// adapter.
				compiledStatement.close();
			} catch (SQLException ignore) {
			}
		}

		try {
			compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.getInstanceDatabaseManager().getDBConnection(),
					StatementBuilder.StatementType.SELECT);
			cursor = (Cursor) compiledStatement.getCursor();
			count = cursor.getCount();
		} catch (Exception e) {
			count = 0;
		}

		notifyDataSetChanged();
	}

	// the first row is a header
	public int getCount() {
		// The header row is always counted, so an empty result still gives one row.
		return count + 1;
	}

	public int getCursorPosition(int position) {
		return position - 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Type 14 is the header at position 0, so only result rows can be clicked.
		return getViewType(position) != 14;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getViewType(int position) {

		return position == 0 ? 14 : 1;
	}

	public long getItemId(int position) {

		int t = getCursorPosition(position);
		// The header maps to cursor position -1 and reports id 0 instead of reading a row.
		return t < 0 ? 0 : getRow(cursor, t).getAsLong("_id");
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getViewType(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), viewType);

			holder = new ViewHolder();

			holder.rubric = (TextView) convertView.findViewById(R.id.newsbloc_rubric);
			holder.delim = (TextView) convertView.findViewById(R.id.newsbloc_delim);
			holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
			holder.preview = (TextView) convertView.findViewById(R.id.newsbloc_preview);
			holder.time = (TextView) convertView.findViewById(R.id.newsbloc_time);
			holder.source = (TextView) convertView.findViewById(R.id.newsbloc_source);
			holder.img = (BgImgContainer) convertView.findViewById(R.id.newsbloc_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only result rows, type 1, are filled; the header keeps whatever the factory-created view
		// holds.
		switch (viewType) {
		case 1: {
			ContentValues row = getRow(cursor, getCursorPosition(position));

			String rubricStr = row.getAsString("rubricname");
			// An empty rubric name hides both the label and its delimiter; any other value shows
			// them.
			if ("".equals(rubricStr)) {
				holder.rubric.setVisibility(View.GONE);
				holder.delim.setVisibility(View.GONE);
			} else {
				holder.rubric.setVisibility(View.VISIBLE);
				holder.rubric.setText(rubricStr);
				holder.delim.setVisibility(View.VISIBLE);
			}
			holder.title.setText(row.getAsString("title"));
			holder.source.setText(row.getAsString("source"));
			// The preview is parsed as HTML markup before display.
			holder.preview.setText(Html.fromHtml(row.getAsString("preview")));

			long pubDate = row.getAsLong("pubdate");
			// Rows older than the base class's limit show the full date, newer ones the short
			// date.
			if (pubDate < getFullDateLimit())
				holder.time.setText(row.getAsString("datefull"));
			else
				holder.time.setText(row.getAsString("dateshort"));

			NewsBlocImgLoader.displayImageIfNeed(row.getAsString("image"), holder.img, 2);
		}
		}

		return convertView;
	}

	private static class ViewHolder {

		public TextView rubric;
		public TextView delim;
		public TextView title;
		public TextView preview;
		public TextView time;
		public TextView source;
		public BgImgContainer img;

	}

}
