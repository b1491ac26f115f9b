/*
 * Shows comments read straight from an SQLite cursor built with ORMLite, plus one indicator row at
 * position 0. initCursor prepares a query that finds the group of the newest comment and selects
 * every comment in that group, newest first. refreshCursor compiles that query against the current
 * connection, keeps the cursor and caches its row count. Rows are read through getRow with the
 * adapter position moved down by one. initCursor must run before any comment row is bound, and
 * close releases the compiled statement.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.sport.R;

public class CommentsAdapter extends OptimizedBaseAdapter {
	
	/**
	 * Number of cursor rows cached by refreshCursor. It is 0 before the first refresh and after
	 * any failure.
	 */
	private int count = 0;

	public CommentsAdapter(Context context) {
		super(context);
	}
	
	@Override
	public void close() {
		super.close();
		try {
			// Any exception is swallowed, which also covers the case where no statement has been
			// compiled yet.
			compiledStatement.close();
		} catch (Exception e) {
		}
	}
	
	private AndroidCompiledStatement compiledStatement;
	private PreparedQuery<CommentsBean> query;
	private Cursor cursor;

	public void initCursor(){
		try {
		QueryBuilder<CommentsBean, Long> subQueryBuilder = DatabaseManager.getInstanceDatabaseManager().getCommentsDao().queryBuilder();
		// The subquery yields at most one value: the group of the comment with the latest date.
		subQueryBuilder.selectColumns("group").orderBy("date", false).limit(1L);
		QueryBuilder<CommentsBean, Long> queryBuilder = DatabaseManager.getInstanceDatabaseManager().getCommentsDao().queryBuilder();
		// Keeps only the comments whose group matches that single value.
		queryBuilder.where().in("group", subQueryBuilder);
		queryBuilder.orderBy("date", false);
		query = queryBuilder.prepare();
		} catch (Exception e) {
			// On failure the query is not replaced; on a first call it stays null, so the compile
			// in refreshCursor throws, is caught, and leaves count at 0.
			Log.e("CommentsAdapter", "Failed to prepare comments query", e);
		}
		refreshCursor();
	}
	
	public void refreshCursor(){
		// The previous statement is closed before a new one replaces it, and errors from that
		// close are ignored.
		if (compiledStatement != null) {
			try {
				compiledStatement.close();
			} catch (SQLException e) {
			}
		}
		try {
			compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.getInstanceDatabaseManager().getDBConnection(), StatementBuilder.StatementType.SELECT);
			cursor = compiledStatement.getCursor();
			this.count = cursor.getCount();
		} catch (Exception e) {
			this.count = 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: three comments give four rows. Position 0 is the indicator, and positions 1 to
		// 3 are cursor rows 0 to 2.
		return count  + 1;
	}
	
	public int getCommentCount(){
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	private int getCursorPosition(int position){
		// Position 1 maps to cursor row 0 because position 0 is the indicator row.
		return position - 1;
	}

	@Override
	public long getItemId(int position) {
		// Position 0 has no cursor row, so it reports 0 instead of reading the cursor.
		return position == 0 ? 0 : getRow(cursor, getCursorPosition(position)).getAsLong("id");
	}
	
	public long getLastPubDate() {
		// Reads the last cursor row, which holds the oldest date because the query sorts by date
		// descending.
		return getRow(cursor, getCommentCount() - 1).getAsLong("date");
	}
	
	public long getFirstPubDate() {
		// Cursor row 0 holds the newest comment.
		return getRow(cursor, 0).getAsLong("date");
	}
	
	/**
	 * Takes an adapter position, so it is shifted by one in the same way as in getView.
	 */
	public CommentsBean getCommentsBean(int position) {
		ContentValues row = getRow(cursor, getCursorPosition(position));
		CommentsBean result = new CommentsBean();
		result.setAuthor(row.getAsString("author"));
		result.setDate(row.getAsLong("date"));
		result.setText(row.getAsString("text"));
		result.setId(row.getAsLong("id"));
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getViewType(int position) {
		// первая и последняя строки - индикатор загрузки (40), остальные - комментарии (15)
		return position == 0 || position  > count ? 40 : 15;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only comment rows are clickable.
		return getViewType(position) == 15;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), viewType);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comments_name);
			holder.time = (TextView) convertView.findViewById(R.id.comments_time);
			holder.answer= (TextView) convertView.findViewById(R.id.comments_answer);
			holder.text = (TextView) convertView.findViewById(R.id.comments_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (viewType == 15) {
			// If the cursor has been closed, the query is compiled again before the row is read.
			// This also recounts the rows and notifies the list.
			if (cursor.isClosed()){
				refreshCursor();
			}
			ContentValues row = getRow(cursor, getCursorPosition(position));
			holder.name.setText(row.getAsString("author"));
			String parentAuthor = row.getAsString("parentauthor");
			// A null value or an empty string counts as "not a reply".
			boolean hasParentAuthor = parentAuthor != null && !"".equals(parentAuthor);
			if (hasParentAuthor) {
				holder.answer.setText("В ответ на комментарий " + parentAuthor);
			} else {
				holder.answer.setText("");
			}
			holder.text.setText(row.getAsString("text"));
			long pubDate = row.getAsLong("date");
			String time;
			// Comments dated before getFullDateLimit show the full date string; newer ones show
			// the short form.
			if (pubDate < getFullDateLimit()) {
				time = row.getAsString("datefull");
			} else {
				time= row.getAsString("dateshort");
			}
			if (hasParentAuthor) {
				// For replies, a period is appended to the time text.
				time =  time + ".";
			}
			holder.time.setText(time);
		}

		return convertView;
	}
	
	private static class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView answer;
        public TextView text;
    }	


}
