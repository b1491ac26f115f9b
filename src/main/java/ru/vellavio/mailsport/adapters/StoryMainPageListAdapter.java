/*
 * Feeds a list of one story's news: an optional story header loaded from the StoryBloc table, a
 * "latest news" delimiter, the newest news item with its preview, an "all news" delimiter when
 * there are at least two items, the remaining items, and a footer. initCursor builds the query and
 * refreshCursor runs it, storing the cursor and its row count. getCount, getViewType and
 * getCursorPosition all derive from cursorCount and from whether firstElement has arrived, so
 * those two fields decide the whole layout. FirstElementLoader fills firstElement off the main
 * thread and refreshes the list, which moves every row down by one.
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
import java.util.ArrayList;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.GalleryPhotoBean;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.contentapps.engine.beans.StoryMain;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class StoryMainPageListAdapter extends OptimizedBaseAdapter {

	/**
	 * DELIM_LAST marks the first delimiter, above the newest item; DELIM_ALL marks the one before
	 * the older items.
	 */
	private static final int DELIM_ALL = 1;
	private static final int DELIM_LAST = 0;

	private long storyId;
	private StoryBloc firstElement;
		
	private Cursor cursor;
	/**
	 * Row count of cursor, or 0 when the query failed; every position calculation depends on it.
	 */
	private int cursorCount;
	
	private PreparedQuery<NewsBloc> query;
	/**
	 * Owns the open cursor; it is closed and replaced on each refresh and in close.
	 */
	private AndroidCompiledStatement compiledStatement;

	public StoryMainPageListAdapter(Context context, long storyId) {
		super(context);
		this.storyId = storyId;
	}

	@Override
	public void close() {
		super.close();
		// Every exception is swallowed, so closing before the first refresh, while
		// compiledStatement is still null, throws nothing.
		try{compiledStatement.close();}catch(Exception e){}
	
	}
	
	/**
	 * Must run before refreshCursor, which compiles query. The innermost query takes the "gr"
	 * value of this story's most recent StoryMain row, the middle one selects the idnews of this
	 * story's rows in that group, and the outer one loads those NewsBloc rows newest first. Any
	 * failure leaves query unset, and refreshCursor then reports zero items.
	 */
	public void initCursor(){
		try {
			QueryBuilder<StoryMain, Long> subStoryQueryBuilder = DatabaseManager.getInstanceDatabaseManager().getStoryMainDao().queryBuilder();
			subStoryQueryBuilder.selectColumns("gr").where().eq("idstory", storyId);
			subStoryQueryBuilder.orderBy("pubdate", false).limit(1L);
			QueryBuilder<StoryMain, Long> storyQueryBuilder = DatabaseManager.getInstanceDatabaseManager().getStoryMainDao().queryBuilder();
			storyQueryBuilder.selectColumns("idnews").where().in("gr", subStoryQueryBuilder).and().eq("idstory", storyId);
			QueryBuilder<NewsBloc, Long> queryBuilder = DatabaseManager.getInstanceDatabaseManager().getNewsBlocDao().queryBuilder();
			queryBuilder.where().in("_id", storyQueryBuilder);
			queryBuilder.orderBy("pubdate", false);
			query = queryBuilder.prepare();
		} catch (Exception e) {
			
		}
		refreshCursor();
	}
	
	public void refreshCursor(){
		// The previous statement is closed before a new one is compiled, so only one cursor stays
		// open.
		if (compiledStatement != null){
			try {
				compiledStatement.close();
			} catch (SQLException e) {
			}
		}
		try{
			compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.getInstanceDatabaseManager().getDBConnection(), StatementBuilder.StatementType.SELECT);
			cursor = compiledStatement.getCursor();
			cursorCount = cursor.getCount();
		} catch(Exception e){
			// A failed compile or query, including a null query, shows the list with no news rows.
			cursorCount = 0;
		}
		
		// The header load starts only while firstElement is still null.
		if (firstElement == null){
			new FirstElementLoader(storyId).execute();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Loads the story's StoryBloc by id in the background; a failed lookup yields null, which
	 * keeps the header hidden.
	 */
	private class FirstElementLoader extends SafeAsyncTask<Void, Void, StoryBloc>{
		
		private long storyId;
		
		public FirstElementLoader(long storyId){
			this.storyId = storyId;
		}
		
		@Override
		protected StoryBloc doInBackground(Void... params) {
			StoryBloc result = null;
			try{
				result = DatabaseManager.getInstanceDatabaseManager().getStoryBlocDao().queryForId(storyId);
			} catch (Exception e){
				
			}
			return result;
		}

		@Override
		protected void safeOnPostExecute(StoryBloc result) {
			// A non-null result adds the header at position 0 and moves every other row down one.
			firstElement = result;
			StoryMainPageListAdapter.this.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Header if loaded, the first delimiter, the second delimiter only with at least two items,
	 * one row per item, and the footer. With a header and 3 items: 1 + 1 + 1 + 3 + 1 = 7.
	 */
	@Override
	public int getCount() {
		int count = 0;
		
		if (firstElement != null){
			++count;
		}
		
		++count; 
		if (cursorCount > 1){
			++count;
		}
		
		return count + cursorCount + 1;
	}

	@Override
	public int getViewTypeCount() {
		// getViewType returns six distinct values: 7, 0, 1, 3, 14 and 40.
		return 6;
	}

	// 7 - story header, 0 - delimiter, 1 - news with preview, 3 - news, 14 / 40 - footer
	@Override
	public int getViewType(int position) {
		int result;
		// The last position is the footer: 14 when the "all news" section exists, otherwise 40.
		if (position == (getCount()-1)){
			if (cursorCount > 1){
				result = 14;
			} else {
				result = 40;
			}
		} else {
			int endCursorPosition = 0;
			if (firstElement != null){
				if (position == 0){
					return 7;
				}
				endCursorPosition = 1;
			}
			
			// Offset from the first delimiter: 0 and 2 are delimiters, 1 is the newest item,
			// larger offsets are older items. With a header and 3 items, positions 1 to 6 give
			// delimiter, preview item, delimiter, item, item, footer.
			int delimOrCursor = position - endCursorPosition;
			switch (delimOrCursor){
				case 0:
					result = 0;
					break;
				case 2:
					result = 0;
					break;
				case 1:
					result = 1;
					break;
				default:
					result = 3;
			}
		}
		return result;
	}
	
	/**
	 * Offset 0 is the "latest news" delimiter; any other offset passed here counts as the "all
	 * news" one.
	 */
	private int getDelimType(int position){
		int result;
		int endCursorPosition = 0;
		if (firstElement != null){
			endCursorPosition = 1;
		}
		int delimOrCursor = position - endCursorPosition;
		if (delimOrCursor == 0){
			result = DELIM_LAST;
		} else {
			result = DELIM_ALL;
		}
				
		return result;
	}	

	/**
	 * Maps a list position to a cursor row: offset 1 is row 0 and offset n of 3 or more is row n -
	 * 2. With a header, position 4 gives offset 3 and row 1; the header gives -3 and the first
	 * delimiter -2.
	 */
	private int getCursorPosition(int position){
		int endCursorPosition = 0;
		if (firstElement != null){
			endCursorPosition = 1;
		}
		int result = position - endCursorPosition;
		if (result == 1){
			result = 0;
		} else {
			result -= 2;
		}
		return result;
	}
	
	/**
	 * Row 0 is the newest item because the query sorts by pubdate descending; this and
	 * getLastPubDate need at least one row.
	 */
	public long getFirstPubDate(){
		return getRow(cursor, 0).getAsLong("pubdate");
	}

	public long getLastPubDate(){
		return getRow(cursor, cursorCount-1).getAsLong("pubdate");
	}

	public int getNewsCount(){
		return cursorCount;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the _id of the news row behind a position, or -1 when the mapped row lies outside
	 * the cursor, as for the header.
	 */
	public long getNewsId(int position){
		return getCursorPosition(position) >= 0 && getCursorPosition(position) < cursorCount ?
				getRow(cursor, getCursorPosition(position)).getAsLong("_id")
					:
				-1;
	}
	@Override
	public boolean isEnabled(int position) {
		// Only delimiters are unclickable; the header and footer stay enabled.
		return getViewType(position) != 0;
	}

	/**
	 * Wraps the story header's image and texts into a one-item gallery list; firstElement must
	 * already be loaded.
	 */
	public ArrayList<GalleryPhotoBean> getMainImage(){
		ArrayList<GalleryPhotoBean> result = new ArrayList<GalleryPhotoBean>(1);
		GalleryPhotoBean foto = new GalleryPhotoBean();
		foto.setTitle(firstElement.getTitle());
		foto.setDescription(firstElement.getDescription());
		foto.setPubDate(firstElement.getPubDate());
		foto.setImageFull(firstElement.getImage());
		result.add(foto);
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getViewType(position);
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), type);
			
			holder = new ViewHolder();
			// Views a layout lacks stay null here, and the holder setters skip them.
			holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
			holder.preview = (TextView) convertView.findViewById(R.id.newsbloc_preview);
			holder.time = (TextView) convertView.findViewById(R.id.newsbloc_time);
			holder.source = (TextView) convertView.findViewById(R.id.newsbloc_source);
			holder.img = (BgImgContainer) convertView.findViewById(R.id.newsbloc_img);

			View photoCount = convertView.findViewById(R.id.photoCount);
			if (photoCount != null){
				// The photo counter is hidden once, when the view is created.
				photoCount.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// This unbraced if governs the whole chain below, so footer rows get no data bound.
		if ((type != 40) && (type != 14))
		if (type == 0){
			if (getDelimType(position) == DELIM_LAST){
				holder.setTitle("ПОСЛЕДНИЕ НОВОСТИ СЮЖЕТА");
			} else {
				holder.setTitle("ВСЕ НОВОСТИ СЮЖЕТА");
			}
		} else if (type == 7){
			holder.setTitle(firstElement.getTitle());
			holder.setPreview(firstElement.getDescription());
			NewsBlocImgLoader.displayImageIfNeed(firstElement.getImage(), holder.img, 2);
		} else {
			ContentValues row = getRow(cursor, getCursorPosition(position));
			holder.setTitle(row.getAsString("title"));
			holder.setSource(row.getAsString("source"));
			if (type == 1){
				holder.setPreview(row.getAsString("preview"));
			}
			long pubdate = row.getAsLong("pubdate");
			// Items older than getFullDateLimit show the full date, newer ones the short form.
			if (pubdate < getFullDateLimit()){
				holder.setTime(row.getAsString("datefull"));
			} else {
				holder.setTime(row.getAsString("dateshort"));
			}
			NewsBlocImgLoader.displayImageIfNeed(row.getAsString("image"), holder.img, 2);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row; each setter ignores a view the layout lacks.
	 */
	private static class ViewHolder {

		public TextView title;

		public TextView preview;

		public TextView time;

		public TextView source;

		public BgImgContainer img;

		public void setTitle(String titleStr) {
			if (title != null) {
				title.setText(titleStr);
			}
		}

		/**
		 * A null or empty preview hides the view, so a recycled row doesn't keep an earlier text.
		 */
		public void setPreview(String previewStr) {
			if (preview != null) {
				if ((previewStr != null) && (!"".equals(previewStr))) {
					preview.setVisibility(View.VISIBLE);
					preview.setText(previewStr);
				} else {
					preview.setVisibility(View.GONE);
				}
			}
		}

		public void setTime(String timeStr) {
			if (time != null) {
				time.setText(timeStr);
			}

		}

		public void setSource(String sourceStr) {
			if (source != null) {
				source.setText(sourceStr);
			}
		}

	}
}
