/*
 * Lists the saved favourites from the database, newest first by store date. initCursor prepares an
 * ORMLite query once and then calls refreshCursor, which compiles that query against the current
 * connection into an Android Cursor and caches its row count. Each row is read as ContentValues
 * through getRow. refreshCursor relies on the query built by initCursor, and close releases the
 * compiled statement that holds the cursor.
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
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.FavBloc;
import ru.pelraro.sport.R;

public class FavAdapter extends OptimizedBaseAdapter {

    private Cursor cursor;
    private PreparedQuery<FavBloc> query;
    private AndroidCompiledStatement compiledStatement;
    private int count = 0;

    public FavAdapter(Context context) {
        super(context);
    }

    @Override
    public void close() {
        // Any exception from closing the statement is swallowed, including the one that occurs
        // when no statement was ever compiled.
        super.close();
        try {
            compiledStatement.close();
        } catch (final Exception e) {
        }
    }

    public void initCursor() {
        try {
            // false makes the ordering descending, so the most recently stored favourite comes
            // first.
            query = DatabaseManager.getInstanceDatabaseManager().getFavBlocDao().queryBuilder().orderBy("storedate", false).prepare();
        } catch (final Exception e) {
            // When preparing fails, query keeps its previous value, and refreshCursor then falls
            // into its failure branch if that value is null.
            Log.e("FavAdapter", "Failed to prepare favourites query", e);
        }
        refreshCursor();
    }

    public void refreshCursor() {
        // The previous statement is closed before a new one is compiled, so only one cursor stays
        // open at a time.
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
            // On any failure the list shows zero rows, and the cursor field keeps its previous
            // reference.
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
        // No item object is built; callers read rows through getItemId and getItemType.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the stored "itemid" column, not the table's own row key.
        final ContentValues row = getRow(cursor, position);
        return row.getAsLong("itemid");
    }

    public int getItemType(int position) {
        final ContentValues row = getRow(cursor, position);
        return row.getAsInteger("itemtype");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ViewFactory.createView(getInflater(), 8);
            holder = new ViewHolder();
            holder.rubric = (TextView) convertView.findViewById(R.id.newsbloc_rubric);
            holder.storeDate = (TextView) convertView.findViewById(R.id.newsbloc_storeDate);
            holder.time = (TextView) convertView.findViewById(R.id.newsbloc_time);
            holder.source = (TextView) convertView.findViewById(R.id.newsbloc_source);
            holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContentValues row = getRow(cursor, position);
        // itemtype is used as an ordinal into FavBlocSport.Type, so itemtype 1 picks the second
        // constant. The label is the rubric name, two spaces, then that type's name.
        final String rubricStr = row.getAsString("rubricname").concat("  ").concat(FavBlocSport.Type.values()[row.getAsInteger("itemtype")].getName());
        holder.rubric.setText(rubricStr);
        holder.storeDate.setText(row.getAsString("storetext"));
        holder.title.setText(row.getAsString("title"));
        holder.source.setText(row.getAsString("source"));
        long pubDate = row.getAsLong("pubdate");
        // Publications older than the base class's full-date limit show their full date, and newer
        // ones show the short form.
        if (pubDate < getFullDateLimit()) {
            holder.time.setText(row.getAsString("datefull"));
        } else {
            holder.time.setText(row.getAsString("dateshort"));
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView rubric, storeDate, time, source, title;
    }

}
