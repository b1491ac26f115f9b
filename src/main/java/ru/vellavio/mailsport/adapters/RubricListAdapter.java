/*
 * Feeds a list with a rubric's main news and then its latest news, each section under a header
 * row, from two database cursors. A caller sets the rubric with init, and then initCursors builds
 * the two ORMLite queries. It then calls refreshCursors, which compiles those queries into cursors
 * and caches their row counts; refreshCursors can run again later to reload. Every list position
 * is mapped through getContentType to a header, a main row or a latest row, and getItemId and
 * getView subtract the header rows to get a cursor index. close releases the compiled statements.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.util.HashMap;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsMain;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class RubricListAdapter extends OptimizedBaseAdapter {

	/**
	 * Row counts cached from the cursors by refreshCursors; the whole position layout is computed
	 * from these two numbers.
	 */
	private int latestNewsCount = 0;
	private int mainNewsCount = 0;

	private Cursor cursorLatest;
	/**
	 * The compiled statement owns the cursor above, and closeCursors closes the statement rather
	 * than the cursor itself.
	 */
	private AndroidCompiledStatement compiledStatementLatest;
	private PreparedQuery<NewsBloc> queryLatest;

	private Cursor cursorMain;
	private AndroidCompiledStatement compiledStatementMain;
	private PreparedQuery<NewsMain> queryMain;

	private Long rubricId;
	/**
	 * When true, rows whose rubric id is a key of rubricIdsAndName show that rubric's name as a
	 * label.
	 */
	private boolean parentRubric;
	private HashMap<Long, String> rubricIdsAndName;

	public RubricListAdapter(Context context) {
		super(context);
	}

	/**
	 * Only stores the parameters and zeroes the counts, so there are no news rows until
	 * initCursors runs.
	 */
	public void init(Long rubricId, HashMap<Long, String> childAndParentRubricIds, boolean parentRubric) {
		this.parentRubric = parentRubric;
		this.rubricIdsAndName = childAndParentRubricIds;
		this.rubricId = rubricId;

		latestNewsCount = 0;
		mainNewsCount = 0;
	}

	public void close() {
		super.close();
		closeCursors();
	}

	/**
	 * Exceptions are swallowed, and the fields are not cleared, so a later refreshCursors may
	 * close the same statement again.
	 */
	private void closeCursors() {
		if (compiledStatementLatest != null) {
			try {
				compiledStatementLatest.close();
			} catch (Exception e) {
			}
		}
		if (compiledStatementMain != null) {
			try {
				compiledStatementMain.close();
			} catch (Exception e) {
			}
		}
	}

	public void initCursors() {
		// Nulled first so that a failed build below leaves no query from an earlier rubric in
		// place.
		queryMain = null;
		queryLatest = null;
		try {
			Dao<NewsMain, Long> dao = DatabaseManager.getInstanceDatabaseManager().getNewsMainDao();

			QueryBuilder<NewsMain, Long> builderMain = dao.queryBuilder();
			// Main news are matched by parentid and sorted by ascending priority.
			builderMain.where().eq("parentid", rubricId);
			builderMain.orderBy("priority", true);
			queryMain = builderMain.prepare();

			// ids of the rubric itself and of its child rubrics
			QueryBuilder<Rubric, Long> rubricBuilder = DatabaseManager.getInstanceDatabaseManager().getRubricDao().queryBuilder();
			rubricBuilder.selectColumns("_id").where().eq("idParent", rubricId).or().eq("_id", rubricId);

			QueryBuilder<NewsBloc, Long> builderLatest = DatabaseManager.getInstanceDatabaseManager().getNewsBlocDao().queryBuilder();
			// Only news with ismain 0 whose rubric is this one or a child, newest first; the first
			// and last pubdate getters depend on this descending order.
			builderLatest.where().eq("ismain", 0L).and().in("rubricid", rubricBuilder);
			builderLatest.orderBy("pubdate", false);
			queryLatest = builderLatest.prepare();
		} catch (Exception e) {
		}
		// Runs even if preparation failed: compiling a null query then throws inside
		// refreshCursors' catch, leaving that section's count at 0.
		refreshCursors();
	}

	public void refreshCursors() {
		// Old statements are closed before the fields are overwritten with new ones.
		closeCursors();
		try {
			compiledStatementMain = (AndroidCompiledStatement) queryMain.compile(
					DatabaseManager.getInstanceDatabaseManager().getDBConnection(), StatementBuilder.StatementType.SELECT);
			cursorMain = (Cursor) compiledStatementMain.getCursor();
			mainNewsCount = cursorMain.getCount();
		} catch (Exception e) {
			// Any failure empties this section instead of propagating.
			mainNewsCount = 0;
		}

		try {
			compiledStatementLatest = (AndroidCompiledStatement) queryLatest.compile(
					DatabaseManager.getInstanceDatabaseManager().getDBConnection(), StatementBuilder.StatementType.SELECT);
			cursorLatest = (Cursor) compiledStatementLatest.getCursor();
			latestNewsCount = cursorLatest.getCount();
		} catch (Exception e) {
			latestNewsCount = 0;
		}

		notifyDataSetChanged();
	}

	// each non-empty section is preceded by a header row
	public int getCount() {
		// Example: main 3 and latest 5 give 3 + 1 + 1 + 5 = 10 rows, with headers at positions 0
		// and 4. With no news at all, one row is shown only while the network is reachable.
		return mainNewsCount == 0 && latestNewsCount == 0 ? (NetworkReachableChecker.INSTANCE.isReachable() ? 1 : 0)
				: latestNewsCount == 0 ? mainNewsCount + 1 : mainNewsCount == 0 ? latestNewsCount + 1 : mainNewsCount
						+ 1 + 1 + latestNewsCount;
	}

	public int getCountLatest() {
		return latestNewsCount;
	}

	public int getCountMain() {
		return mainNewsCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public long getFirstLatestNewsPubDate() {
		// Row 0 holds the newest pubdate because of the descending sort; at least one latest row
		// must exist.
		return getRow(cursorLatest, 0, LATEST).getAsLong("pubdate");
	}

	public long getLastLatestNewsPubDate() {
		// Oldest pubdate; with latestNewsCount 0 this asks for row -1.
		return getRow(cursorLatest, latestNewsCount - 1, LATEST).getAsLong("pubdate");
	}

	public long getItemId(int position) {
		Cursor cur;
		int pos;
		int type;
		String idField;

		int contentType = getContentType(position);
		if (contentType == CONTENT_LATEST) {
			// Subtracts the header rows before this section: with main 3, position 5 becomes
			// latest row 0; with no main news, only the single header is subtracted.
			pos = position - (mainNewsCount == 0 ? 1 : mainNewsCount + 1 + 1);
			cur = cursorLatest;
			type = LATEST;
			idField = "_id";
		} else if (contentType == CONTENT_MAIN) {
			pos = position - 1;
			cur = cursorMain;
			type = MAIN;
			// Main rows carry the news id in newsid, latest rows in _id; header rows fall through
			// and return 0.
			idField = "newsid";
		} else
			return 0;

		ContentValues row = getRow(cur, pos, type);

		return row.getAsLong(idField);
	}

	private static final int MAIN = 0;
	private static final int LATEST = 1;

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public int getViewType(int position) {
		// Headers get type 0, the first main row type 1 and every other news row type 3. With main
		// 3 and latest 5, positions 0 and 4 are 0, position 1 is 1 and the rest are 3. When there
		// are no main rows, no row gets type 1.
		return mainNewsCount == 0 && latestNewsCount == 0 ? 0 : latestNewsCount == 0 ? position == 0 ? 0
				: position == 1 ? 1 : 3 : mainNewsCount == 0 ? position == 0 ? 0
				: 3 : position == 0 || position == mainNewsCount + 1 ? 0
				: position == 1 ? 1 : 3;
	}

	private static final int CONTENT_MAIN = 2;
	private static final int CONTENT_LATEST = 3;
	private static final int CONTENT_DELIM_LATEST = 1;
	private static final int CONTENT_DELIM_MAIN = 0;

	public int getContentType(int position) {
		// Same layout as getViewType: with main 3, position 0 is the main header, 1 to 3 are main
		// rows, 4 is the latest header and 5 onward are latest rows. With both counts 0 every
		// position maps to 0, the main header.
		return mainNewsCount == 0 && latestNewsCount == 0 ? 0 : latestNewsCount == 0 ? position == 0 ? CONTENT_DELIM_MAIN
				: CONTENT_MAIN : mainNewsCount == 0 ? position == 0 ? CONTENT_DELIM_LATEST : CONTENT_LATEST : position == 0 ? 0
				: position > 0 && position < mainNewsCount + 1 ? CONTENT_MAIN : position == mainNewsCount + 1 ? 1 : CONTENT_LATEST;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows, type 0, cannot be clicked.
		return getViewType(position) != 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getViewType(position);

		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen by view type, so later findViewById calls may return null for
			// views a layout lacks, as the preview null check allows.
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

		int contentType = getContentType(position);
		// Also reached for the single row shown when both sections are empty.
		if (contentType == CONTENT_DELIM_MAIN) {
			holder.title.setText("ГЛАВНЫЕ НОВОСТИ");
		} else if (contentType == CONTENT_DELIM_LATEST) {
			holder.title.setText("АКТУАЛЬНЫЕ НОВОСТИ");
		} else {
			int pos = 0;
			int type = 0;
			Cursor cur = null;

			if (contentType == CONTENT_LATEST) {
				pos = position - (mainNewsCount == 0 ? 1 : mainNewsCount + 1 + 1);
				cur = cursorLatest;
				type = LATEST;
			} else {
				pos = position - 1;
				cur = cursorMain;
				type = MAIN;
			}

			// The cursor can be missing or closed by the time a row is drawn; refreshing may
			// change the counts, so the index is recomputed afterwards.
			if (cur == null || cur.isClosed()) {
				refreshCursors();
				if (contentType == CONTENT_LATEST) {
					pos = position - (mainNewsCount == 0 ? 1 : mainNewsCount + 1 + 1);
					cur = cursorLatest;
					type = LATEST;
				} else {
					pos = position - 1;
					cur = cursorMain;
					type = MAIN;
				}
			}

			ContentValues row = getRow(cur, pos, type);

			holder.title.setText(row.getAsString("title"));
			holder.source.setText(row.getAsString("source"));

			// Only main rows show a preview, and only if the inflated layout has one.
			if (type == MAIN && holder.preview != null) {
				holder.preview.setText(row.getAsString("preview"));
			}

			long pubDate = row.getAsLong("pubdate");
			// Rows older than the limit from the base class show the full date, newer ones the
			// short date.
			if (pubDate < getFullDateLimit())
				holder.time.setText(row.getAsString("datefull"));
			else
				holder.time.setText(row.getAsString("dateshort"));

			Long rubricId = row.getAsLong("rubricid");
			// Labels are shown only when listing a parent rubric, and both views are hidden
			// otherwise so a recycled row does not keep an old label.
			if (parentRubric && rubricIdsAndName.containsKey(rubricId)) {
				holder.rubric.setText(rubricIdsAndName.get(rubricId));
				holder.rubric.setVisibility(View.VISIBLE);
				holder.delim.setVisibility(View.VISIBLE);
			} else {
				holder.rubric.setVisibility(View.GONE);
				holder.delim.setVisibility(View.GONE);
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
