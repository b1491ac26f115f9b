/*
 * Lists search results from the SearchNews table through a raw Android cursor, sorted by ascending
 * priority. Row 0 is a non-clickable header, and rows 1 to count map to cursor rows 0 to count-1.
 * initCursor prepares the query once and then calls refreshCursor. refreshCursor recompiles that
 * query, takes a fresh cursor and updates count. close releases the compiled statement. fakeClear
 * hides all result rows but leaves the cursor as it is.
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
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class SearchAdapter extends OptimizedBaseAdapter {

    /**
     * Number of cursor rows. It is set to 0 when compiling or reading fails, or when fakeClear is
     * called.
     */
    private int count = 0;
    private Cursor cursor;
    private AndroidCompiledStatement compiledStatement;
    private PreparedQuery<SearchNews> query;

    public SearchAdapter(Context context) {
        super(context);
    }

    /**
     * Afterwards getCount returns 1, so only the header shows. The cursor and statement stay open
     * until the next refreshCursor or close.
     */
    public void fakeClear() {
        count = 0;
        notifyDataSetChanged();
    }

    @Override
    public void close() {
        super.close();
        // compiledStatement is null if refreshCursor never ran. That exception is swallowed along
        // with any close failure.
        try {
            compiledStatement.close();
        } catch (Exception e) {

        }
    }

    public void initCursor() {
        try {
            Dao<SearchNews, Long> d = DatabaseManager.INSTANCE.getSearchNewsDao();
            QueryBuilder<SearchNews, Long> queryBuild = d.queryBuilder();
            queryBuild.orderBy("priority", true);
            query = queryBuild.prepare();
        } catch (Exception e) {
        }
        refreshCursor();
    }

    public void refreshCursor() {
        // The previous statement is closed before a new one is compiled, so at most one is held at
        // a time.
        if (compiledStatement != null) {
            try{
                compiledStatement.close();
            }catch (SQLException e){}
        }

        try {
            // If initCursor failed to prepare the query, this call throws. The catch then leaves
            // count at 0 and only the header shows.
            compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.INSTANCE.getDBConnection(), StatementBuilder.StatementType.SELECT);
            cursor = compiledStatement.getCursor();
            count = cursor.getCount();
        } catch (Exception e) {
            count = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header: 5 results give 6 list items.
        return count + 1;
    }

    public int getCursorPosition(int position) {
        // Position 3 reads cursor row 2. The header at position 0 maps to -1.
        return position - 1;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        return getViewType(position) != 14;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // position 0 is the section header (type 14), the rest are news rows
    @Override
    public int getViewType(int position) {
        return (position == 0 ? 14 : 1);
    }

    @Override
    public long getItemId(int position) {
        int curPos = getCursorPosition(position);
        // The header has no cursor row and reports id 0. Result rows return their _id column.
        return curPos < 0 ? 0 : getRow(cursor, curPos).getAsLong("_id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        int viewType = getViewType(position);

        if (convertView == null) {
            // Header views also get a holder. Its fields stay null where the layout lacks those
            // ids, and only type 1 views use them.
            convertView = ViewFactory.createView(getInflater(), viewType);
            holder = new ViewHolder();

            holder.rubric = (TextView) convertView.findViewById(R.id.newsbloc_rubric);
            holder.delim = (TextView) convertView.findViewById(R.id.newsbloc_delim);
            holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
            holder.preview = (TextView) convertView.findViewById(R.id.newsbloc_preview);
            holder.time = (TextView) convertView.findViewById(R.id.newsbloc_time);
            holder.source = (TextView) convertView.findViewById(R.id.newsbloc_source);
            holder.img = (BgImgContainer) convertView.findViewById(R.id.newsbloc_img);

            // сохраняем контейнер в качестве тега для view-компонента
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (viewType == 1) {
            ContentValues row = getRow(cursor, getCursorPosition(position));
            String rubricString = row.getAsString("rubricname");

            // Only an empty rubric hides the rubric label and delimiter. A null rubric goes to the
            // else branch and shows both.
            if ("".equals(rubricString)) {
                holder.rubric.setVisibility(View.GONE);
                holder.delim.setVisibility(View.GONE);
            } else {
                holder.rubric.setVisibility(View.VISIBLE);
                holder.rubric.setText(rubricString);
                holder.delim.setVisibility(View.VISIBLE);
            }

            holder.title.setText(row.getAsString("title"));
            holder.source.setText(row.getAsString("source"));
            holder.preview.setText(Html.fromHtml(row.getAsString("preview")));
            long pubDate = row.getAsLong("pubdate");

            // Publication dates older than the adapter's full-date limit show the full date
            // string. Newer ones show the short string.
            if (pubDate < getFullDateLimit()) {
                holder.time.setText(row.getAsString("datefull"));
            } else {
                holder.time.setText(row.getAsString("dateshort"));
            }

            NewsBlocImgLoader.displayImageIfNeed(row.getAsString("image"), holder.img, 2);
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
