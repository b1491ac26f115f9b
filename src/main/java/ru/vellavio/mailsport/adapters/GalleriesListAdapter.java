/*
 * Lists the gallery blocks of a single group from the database, newest first: the group is the one
 * that owns the most recently published row. initCursor builds the query once and then calls
 * refreshCursor. refreshCursor compiles the query into an Android Cursor and caches its count, and
 * each row is read as ContentValues through getRow. close releases the compiled statement.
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
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class GalleriesListAdapter extends OptimizedBaseAdapter {

    private Cursor cursor;
    private PreparedQuery<GalleriesBloc> query;
    private AndroidCompiledStatement compiledStatement;
    private int count = 0;

    public GalleriesListAdapter(Context context) {
        super(context);
    }

    @Override
    public void close() {
        super.close();
        try {
            // Errors are swallowed, including the one that occurs when no statement was ever
            // compiled.
            compiledStatement.close();
        } catch (final Exception e) {
        }
    }

    public void initCursor() {
        try {
            // only rows of the group with the latest publication date
            final QueryBuilder<GalleriesBloc, Long> subQueryBuilder = DatabaseManager.getInstanceDatabaseManager().getGalleriesBlocDao().queryBuilder();
            // The subquery returns the "gr" value of the single row with the highest pubdate.
            subQueryBuilder.selectColumns("gr").orderBy("pubdate", false).limit(1L);
            final QueryBuilder<GalleriesBloc, Long> queryBuilder = DatabaseManager.getInstanceDatabaseManager().getGalleriesBlocDao().queryBuilder();
            // Matching against that subquery keeps every row sharing the newest row's group, not
            // just that one row.
            queryBuilder.where().in("gr", subQueryBuilder);
            queryBuilder.orderBy("pubdate", false);
            query = queryBuilder.prepare();
        } catch (final Exception e) {
            // When preparing fails, query keeps its previous value, and refreshCursor then reports
            // zero rows if that value is null.
            Log.e("GalleriesListAdapter", "Failed to prepare galleries query", e);
        }
        refreshCursor();
    }

    public void refreshCursor() {
        if (compiledStatement != null) {
            try {
                compiledStatement.close();
            } catch (final SQLException e) {
            }
        }
        try {
            compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.getInstanceDatabaseManager().getDBConnection(), StatementBuilder.StatementType.SELECT);
            cursor = compiledStatement.getCursor();
            count = cursor.getCount();
        } catch (final Exception e) {
            // On any failure the list is empty, and the cursor field keeps its previous reference.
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
        final ContentValues row = getRow(cursor, position);
        // The id comes from the "_id" column of the current row.
        return row.getAsLong("_id");
    }

    public long getFirstPubDate() {
        // Because rows are sorted by descending pubdate, position 0 holds the newest date and the
        // last position the oldest. Both methods need a non-empty cursor, since an empty one makes
        // getLastPubDate ask for position -1.
        return getRow(cursor, 0).getAsLong("pubdate");
    }

    public long getLastPubDate() {
        return getRow(cursor, getCount() - 1).getAsLong("pubdate");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Layout code 7 is shared with InfographicsListAdapter.
            convertView = ViewFactory.createView(getInflater(), 7);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
            holder.descr = (TextView) convertView.findViewById(R.id.newsbloc_preview);
            holder.photoCount = (TextView) convertView.findViewById(R.id.photoCount);
            holder.img = (BgImgContainer) convertView.findViewById(R.id.newsbloc_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContentValues row = getRow(cursor, position);
        holder.title.setText(row.getAsString("title"));
        holder.descr.setText(row.getAsString("description"));
        // The photo count is shown as plain text.
        holder.photoCount.setText(String.valueOf(row.getAsInteger("photocount")));
        NewsBlocImgLoader.displayImageIfNeed(row.getAsString("image"), holder.img, 2);
        return convertView;
    }

    private static class ViewHolder {
        public TextView title, descr, photoCount;
        public BgImgContainer img;
    }
}
