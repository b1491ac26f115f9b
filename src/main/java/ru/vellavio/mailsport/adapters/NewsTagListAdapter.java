/*
 * Lists news items that share a tag. Position 0 is a header showing the tag name in upper case,
 * and the following positions are NewsBloc rows read from a cursor. initCursor builds a nested
 * query over NewsTag and NewsBloc and then calls refreshCursor, which compiles the query and
 * records the row count. List positions map to cursor positions one lower, read through the base
 * class's cached getRow, and close releases the compiled statement.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsTag;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class NewsTagListAdapter extends OptimizedBaseAdapter {
	private long tagId;
	private String tagName;
	private Cursor cursor;
	private PreparedQuery<NewsBloc> query;
	private AndroidCompiledStatement compiledStatement;
	private int cursorCount;

	public NewsTagListAdapter(Context context, long tagId, String tagName) {
		super(context);
		this.tagId = tagId;
		this.tagName = tagName;
	}
	
	@Override
	public void close() {
		super.close();
		try {
			compiledStatement.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The middle query picks idnews values from NewsTag rows in the chosen group that carry the
	 * same tag. The outer query returns NewsBloc rows with those ids, newest first. Failures are
	 * swallowed: query stays unset, and refreshCursor then ends with cursorCount 0.
	 */
	public void initCursor() {
		try {
			// Group of the most recent news tagged with tagId
			QueryBuilder<NewsTag, Long> subBuilder = DatabaseManager
					.getInstanceDatabaseManager().getNewsTagDao()
					.queryBuilder();
			subBuilder.selectColumns("gr").where()
					.eq("idtag", tagId);
			subBuilder.orderBy("pubdate", false).limit(1L);
			QueryBuilder<NewsTag, Long> builder = DatabaseManager
					.getInstanceDatabaseManager().getNewsTagDao()
					.queryBuilder();
			builder.selectColumns("idnews").where()
					.in("gr", subBuilder).and()
					.eq("idtag", tagId);
			QueryBuilder<NewsBloc, Long> query = DatabaseManager
					.getInstanceDatabaseManager().getNewsBlocDao()
					.queryBuilder();
			query.where().in("_id", builder);
			query.orderBy("pubdate", false);
			this.query = query.prepare();
		} catch (Exception e) {
		}
		refreshCursor();
	}
	
	
	/**
	 * Closes the previous statement before compiling a new one. On any failure cursorCount drops
	 * to 0 and only the notify runs.
	 */
	public void refreshCursor() {
		if (compiledStatement != null) {
			try {
				compiledStatement.close();
			} catch (SQLException e) {				
			}
		}
		try {
			compiledStatement = (AndroidCompiledStatement) query.compile(
					DatabaseManager.getInstanceDatabaseManager()
					.getDBConnection(), StatementBuilder.StatementType.SELECT);
			cursor = compiledStatement.getCursor();
			cursorCount = cursor.getCount();
		} catch (Exception e) {
			cursorCount = 0;
		}
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		// With no news rows the count is 0, so the header is not shown either. With 4 rows the
		// count is 5.
		return cursorCount > 0 ? cursorCount + 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getViewType(int position) {
		// Type 0 is the header row and 3 is a news row. isEnabled disables the header.
		return position == 0 ? 0 : 3;
	}

	private int getCursorPosition(int position) {
		return position - 1;
	}

	public long getFirstPubDate() {
		// Cursor position 0 is the newest row because the query orders pubdate descending, while
		// getLastPubDate reads the oldest.
		return getRow(cursor, 0).getAsLong("pubdate");
	}

	public long getLastPubDate() {
		return getRow(cursor, cursorCount - 1).getAsLong("pubdate");
	}

	public int getNewsCount() {
		return cursorCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports 0 here. getNewsId gives the real row id.
		return 0;
	}

	public long getNewsId(int position) {
		// Position 0 (the header) and positions past the last row return -1. Position 1 returns
		// the first cursor row's _id.
		return getCursorPosition(position) >= 0
				&& getCursorPosition(position) < cursorCount ? getRow(cursor,
				getCursorPosition(position)).getAsLong("_id") : -1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getViewType(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getViewType(position);
		ViewHolder holder;
		// Header and news rows share this holder, and only title is set for the header.
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), type);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.newsbloc_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.newsbloc_time);
			holder.source = (TextView) convertView
					.findViewById(R.id.newsbloc_source);
			holder.img = (BgImgContainer) convertView
					.findViewById(R.id.newsbloc_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The range check sends the header, and any position beyond the cursor, to the else
		// branch, which writes the tag name into title.
		if (type != 0 && getCursorPosition(position) >= 0 && getCursorPosition(position) < cursorCount) {
			ContentValues row = getRow(cursor, getCursorPosition(position));
			holder.title.setText(row.getAsString("title"));
			holder.source.setText(row.getAsString("source"));
			long pubdate = row.getAsLong("pubdate");
			if (pubdate < getFullDateLimit()) {
				holder.time.setText(row.getAsString("datefull"));
			} else {
				holder.time.setText(row.getAsString("dateshort"));
			}
			NewsBlocImgLoader.displayImageIfNeed(row.getAsString("image"),
					holder.img, 0);

		} else {
			holder.title.setText(tagName.toUpperCase());
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView source;
		public TextView time;
		public BgImgContainer img;
	}
}
