/*
 * Lists the StoryBloc rows that belong to the same group as the most recently published one,
 * newest first, and reads them through a raw Cursor. initCursor must run first: it prepares the
 * ORMLite query and then calls refreshCursor. refreshCursor compiles the query against the
 * DatabaseManager connection and replaces the cursor, and later calls rerun the same query. Rows
 * are read through getRow, and close releases the compiled statement.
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

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class StoryBlocListAdapter extends OptimizedBaseAdapter {
    private Cursor cursor;
    private int count = 0;
    private PreparedQuery<StoryBloc> query;
    /**
     * Owns the current cursor; it is closed and replaced on every refresh.
     */
    private AndroidCompiledStatement compiledStatement;

    public StoryBlocListAdapter(Context context) {
        super(context);
    }
    
    @Override
    public void close() {
    	// Any exception is swallowed, including the one thrown when no statement was ever
    	// compiled, so closing always completes.
    	super.close();
		try {
			compiledStatement.close();
		} catch (Exception e) {}
    }

    public void initCursor() {
        try {
            QueryBuilder<StoryBloc, Long> subQueryBuilder = DatabaseManager.getInstanceDatabaseManager().getStoryBlocDao().queryBuilder();
            // The subquery picks the gr value of the single newest row by pubdate.
            subQueryBuilder.selectColumns("gr").orderBy("pubdate", false).limit(1L);

            QueryBuilder<StoryBloc, Long> queryBuilder = DatabaseManager.getInstanceDatabaseManager().getStoryBlocDao().queryBuilder();
            // The outer query keeps every row sharing that gr, so the list shows one group,
            // ordered newest first.
            queryBuilder.where().in("gr", subQueryBuilder);
            queryBuilder.orderBy("pubdate", false);
            query = queryBuilder.prepare();
        } catch (Exception ex) {
            // On failure query keeps its earlier value (null on the first call); the refresh that
            // follows then fails too and the list shows as empty.
            Log.e("StoryBlocListAdapter", "Failed to prepare stories query", ex);
        }
        refreshCursor();
    }

    public void refreshCursor() {
        // The previous statement is closed before a new one is compiled, so its cursor is
        // released.
        if (compiledStatement != null) {
            try {
				compiledStatement.close();
			} catch (SQLException e) {}
        }
        try {
            compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.getInstanceDatabaseManager().getDBConnection(),
                    StatementBuilder.StatementType.SELECT);
            cursor = compiledStatement.getCursor();
            // Any failure, including a missing query, sets count to 0 and the list appears empty.
            count = cursor.getCount();
        } catch (Exception e) {
            count = 0;
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the _id column of the cursor row at that position.
        return getRow(cursor, position).getAsLong("_id");
    }

    /**
     * Because rows are ordered by pubdate descending, position 0 holds the newest date and the
     * last position the oldest.
     */
    public long getFirstPubDate() {
        return getRow(cursor, 0).getAsLong("pubdate");
    }

    public long getLastPubDate() {
        return getRow(cursor, getCount() - 1).getAsLong("pubdate");
    }

    private static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView descr;
        public BgImgContainer img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The view is built once with ViewFactory, and the holder keeps the looked-up children
            // in the view's tag so recycled views skip findViewById.
            convertView = ViewFactory.createView(getInflater(), 7);
            holder = new ViewHolder();
            holder.title = ((TextView) convertView.findViewById(R.id.newsbloc_title));
            holder.descr = (TextView) convertView.findViewById(R.id.newsbloc_preview);
            holder.img = (BgImgContainer) convertView.findViewById(R.id.newsbloc_img);
            // The photo counter is hidden once at creation, and binding never shows it again.
            convertView.findViewById(R.id.photoCount).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContentValues row = getRow(cursor, position);
        holder.title.setText(row.getAsString("title"));
        holder.descr.setText(row.getAsString("description"));
        String imgUrl = row.getAsString("image");
        // The row's image column is handed to NewsBlocImgLoader together with the image container.
        NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.img, 2);

        return convertView;
    }

}
