/*
 * Shows search results stored in a local database table as a list with one header row placed
 * before them. initCursor prepares a query ordered by priority, and refreshCursor compiles it into
 * a cursor whose row count drives getCount. loadNextArticles starts a SearchLoader for the next
 * page and registers this adapter as an observer. onNewsLoad then unregisters it, records whether
 * paging may continue and reloads the cursor. initCursor must run before refreshCursor, because
 * refreshCursor compiles the query that initCursor prepares.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.activity.ArticleBase;
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.contentapps.engine.interfaces.ArticleArray;
import ru.pelraro.contentapps.engine.loaders.SearchLoader;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper;
import ru.pelraro.contentapps.engine.managers.db.DatabaseManagerBase;
import ru.pelraro.contentapps.engine.utils.ViewFactoryBase;
import ru.pelraro.mailnews.widgets.BgImgContainer;

public class SearchAdapter extends OptimizedBaseAdapter implements ArticleArray, RefreshLoadHelper.OnRefreshLoadListener {
	
	
	private static class ViewHolder
	{
		public TextView source;
		public TextView time;
		public TextView rubric;
		public TextView delim;
		public TextView title;
		public TextView preview;
		public BgImgContainer img;
	}
	
	/**
	 * Owns the current cursor; it is closed before each recompile in refreshCursor and again in
	 * close().
	 */
	private AndroidCompiledStatement compiledStatement;
	private Cursor cursor;
	private PreparedQuery<SearchNews> query;
	
	boolean notFound = false;
	boolean canLoadNext = true;
	
	/**
	 * Number of cursor rows shown; the list always has one more row than this, for the header.
	 */
	private int count = 0;
	
	public SearchAdapter(Context context) {
		super(context);
	}

	/**
	 * Hides all result rows by zeroing count while leaving the cursor open. Only the header stays
	 * until refreshCursor restores count from the cursor.
	 */
	public void fakeClear() {
		count = 0;
		notifyDataSetChanged();
	}
	
	@Override
	public void close() {
		super.close();
		try
		{
			// Before initCursor has run this field is null, and the resulting exception is
			// ignored.
			compiledStatement.close();
		}
		catch (Exception e) {}
	}
	
	public void setNotFound(boolean notFound)
	{
		this.notFound = notFound;
	}
	
	String searchString;
	
	public void setSearchString(String searchString)
	{
		this.searchString = searchString;
	}
	
	@Override
	public void initCursor() {
		try
		{
			QueryBuilder<SearchNews, Long> builder = DatabaseManagerBase.getInstance().getSearchNewsDao().queryBuilder();
			builder.orderBy("priority", true);
			query = builder.prepare();
		}
		catch (Exception e) {}
		// If prepare failed, query stays null, compile throws inside refreshCursor, and the list
		// shows only the header.
		refreshCursor();
	}
	
	public void refreshCursor()
	{
		// Closing the previous statement releases the cursor it produced before a new one replaces
		// it.
		if (compiledStatement != null)
			try {compiledStatement.close();} catch (SQLException e) {}
		try
		{
			compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManagerBase.getInstance().getDBConnection(), StatementBuilder.StatementType.SELECT);
			cursor = compiledStatement.getCursor();
			count = cursor.getCount();
		}
		catch (Exception e)
		{
			count = 0;
		}
		notifyDataSetChanged();
	}

	// one extra header item at position 0
	@Override
	public int getCount() {
		return count + 1;
	}

	
	/**
	 * Maps a list position to a cursor row: the header at position 0 gives -1, and position 3
	 * gives row 2.
	 */
	public int getCursorPosition(int pos){
		return pos - 1;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Type 19 is the header row, so it cannot be clicked.
		return getViewType(position) != 19;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getViewType(int position) {
		return position == 0 ? 19 : 1;
	}

	@Override
	public long getItemId(int position) {
		int curPos = getCursorPosition(position);
		// The header has no cursor row, so it reports id 0.
		return curPos < 0 ? 0 : getRow(cursor, curPos).getAsLong("_id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int viewType = getViewType(position);
		
		if (convertView == null)
			convertView = ViewFactoryBase.createView(getInflater(), viewType);
		
		// Child lookups run once per created view; the holder cached in the tag lets recycled
		// views skip them.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		if (holder == null)
		{
			holder = new ViewHolder();
			holder.rubric = (TextView)convertView.findViewById(R.id.newsbloc_rubric);
			holder.delim = (TextView)convertView.findViewById(R.id.newsbloc_delim);
			holder.title = (TextView)convertView.findViewById(R.id.newsbloc_title);
			holder.preview = (TextView)convertView.findViewById(R.id.newsbloc_preview);
			holder.time = (TextView)convertView.findViewById(R.id.newsbloc_time);
			holder.source = (TextView)convertView.findViewById(R.id.newsbloc_source);
			holder.img = (BgImgContainer)convertView.findViewById(R.id.newsbloc_img);
			convertView.setTag(holder);
		}
			
		if (viewType == 1)
		{
			ContentValues row = getRow(cursor, getCursorPosition(position));
			String rubricString = row.getAsString("rubricname");
			// Only an empty rubric name hides the rubric and its delimiter; any other value, null
			// included, shows them.
			if ("".equals(rubricString))
			{
				holder.rubric.setVisibility(View.GONE);
				holder.delim.setVisibility(View.GONE);
			}
			else
			{
				holder.delim.setVisibility(View.VISIBLE);
				holder.rubric.setVisibility(View.VISIBLE);
				holder.rubric.setText(rubricString);
			}
			
			holder.title.setText(row.getAsString("title"));
			holder.source.setText(row.getAsString("source"));
			
			holder.preview.setText(Html.fromHtml(row.getAsString("preview")));
			holder.preview.setMaxLines(10);
			
			holder.time.setText(getDate(row));


			String imgUrl = row.getAsString("image");
			
			NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.img, 1);
			
		}
		
		if (viewType == 19)
		{
			ImageView iv = (ImageView)convertView;
			// The not-found image appears only when notFound is set and no rows are loaded.
			// Otherwise the image is cleared, so a recycled header does not keep a stale picture.
			if (notFound && count == 0)
				iv.setImageDrawable(getInflater().getContext().getResources().getDrawable(R.drawable.search_not_found));
			else
				iv.setImageDrawable(null);
		}
		
		return convertView;
	}

	@Override
	public boolean loadNextArticles(ArticleInfo last) {
		int cnt = PrefManagerBase.getInstanceBase().getLoadingCount();
		// The next page follows from the rows already loaded: with 25 rows and a loading count of
		// 10, 25 / 10 = 2, so page 3 is requested.
		int page = count / cnt;
		page++;
		// The observer is added before the loader starts so that onNewsLoad receives its result.
		RefreshLoadHelper.SEARCH.addLiveObserver(0L, this);
		new SearchLoader(searchString, page, cnt, false).execute();
		return true;
	}

	@Override
	public ArticleInfo[] getArticlesIds() {
		return getArticleIdsByCursor(cursor);
	}

	@Override
	public void onNewsLoad(boolean loadStart, int resultCode) {
		if (loadStart)
			return;
		
		RefreshLoadHelper.SEARCH.removeLiveObserver(this);
		
		// Only result code 0 allows further pages. Code 3 still reloads the cursor but stops
		// paging, and any other code leaves the list unchanged.
		canLoadNext = resultCode == 0;
		
		if (resultCode == 0 || resultCode == 3)
		{
		
			refreshCursor();
			// After the cursor is reloaded, ArticleBase is told to update its article array, so it
			// sees the new rows.
			ArticleBase.updateArticleArray();
		
		}
		
	}

	@Override
	public void onNewsRefresh(boolean refreshStart, int resultCode) {}

	@Override
	public Cursor[] getUsedCursors() {
        // Holds null if the cursor was never created.
        return new Cursor[]{cursor};
	}
}
