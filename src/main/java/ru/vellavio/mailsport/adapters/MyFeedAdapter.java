/*
 * Feeds a list whose first row is a SportInformer widget and whose remaining rows are news items
 * read from the database through an ORMLite prepared query. initCursor has to run first: it stores
 * the rubric id-to-name map, starts the informer refresh and prepares the query, then
 * refreshCursor compiles the query into a cursor whose size becomes count. Rows are read through
 * the base class's cached getRow, and list position p maps to cursor position p - 1. close
 * releases the compiled statement, stops informer rotation and cancels any running informer
 * loader.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import java.util.HashMap;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.Main;
import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.loaders.InformerUpdaterFromDB;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SportInformer;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class MyFeedAdapter extends OptimizedBaseAdapter {
	/**
	 * A single informer view instance, handed back as the view for position 0 every time getView
	 * asks for it.
	 */
	private SportInformer informer;
	private InformerUpdaterFromDB loader;
	private Cursor cursor;
	private PreparedQuery<NewsBloc> query;
	private AndroidCompiledStatement compiledStatement;
	/**
	 * Number of cursor rows. It stays 0 when compiling or reading the query fails, which leaves
	 * only the informer row.
	 */
	private int count = 0;
	private boolean informersChecked;
	private HashMap<Long, String> rubricIdsAndName;

	/**
	 * The click handlers cast the context to Main and start activities from it, so the adapter
	 * expects a Main activity as its context.
	 */
	public MyFeedAdapter(Context context) {
		super(context);
		informersChecked = PrefManager.getInstance()
				.isMyFeedInformersChecked();
		informer = new SportInformer(context);
		informer.setOnAllBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main) context).goToLivePage();
			}
		});
		informer
				.setOnSportInformerItemClickListener(new SportInformer.OnSportInformerItemClickListener() {
					@Override
					public void onSportInformerItemClick(
							IInformerItemBean.InformerItemType type, long matchId) {
						// Opens MatchPage for the clicked match, passing the match id and the
						// informer item's rubric type as extras.
						Intent i = new Intent(context.getApplicationContext(),
								MatchPage.class);
						i.putExtra("matchId", matchId);
						i.putExtra("sportType", type.getRubricType());
						context.startActivity(i);
					}
				});
	}
	
	@Override
	public void close() {
		super.close();
		// Exceptions are swallowed here, including the case where close runs before any statement
		// was compiled and the field is still null.
		try {
			compiledStatement.close();
		} catch (Exception e) {
		}
		if(informer != null) {
			informer.stopRotate();
		}
		if(loader != null) {
			loader.cancel(true);
		}
	}

	/**
	 * Example: a map with keys {5, 7} and maxCount 50 selects at most 50 NewsBloc rows whose
	 * rubricid is 5 or 7, newest pubdate first. If preparing fails, query stays unset and the
	 * following refreshCursor ends with count 0.
	 */
	public void initCursor(HashMap<Long, String> rubricIdsAndName, long maxCount) {
		this.rubricIdsAndName = rubricIdsAndName;
		refreshInformers();
		try {
			QueryBuilder<NewsBloc, Long> builder = DatabaseManager
					.getInstanceDatabaseManager().getNewsBlocDao().queryBuilder();
			builder.where().in("rubricid",
					rubricIdsAndName.keySet());
			builder.orderBy("pubdate", false).limit(
					maxCount);
			query = builder.prepare();
		} catch (Exception e) {
			Log.e("MyFeedAdapter", "Failed to prepare my feed query", e);
		}
		refreshCursor();
	}

	public void refreshCursor() {
		// The previous statement is closed before a new one replaces it.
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
			count = cursor.getCount();
		} catch (Exception e) {
			count = 0;
		}
		// This goes through the base class override, which clears cached rows so that rows from
		// the new cursor are read afresh.
		notifyDataSetChanged();
	}

	public void refreshInformers() {
		informersChecked = PrefManager.getInstance()
				.isMyFeedInformersChecked();
		// An older loader is cancelled rather than left running alongside the new one. When the
		// preference is off, the informer is only hidden.
		if (informersChecked) {
			if(loader != null) {
				loader.cancel(true);
			}
			loader = new InformerUpdaterFromDB(informer, PrefManager.getInstance()
				.getInformerIdsUnchecked());
			loader.execute(new Void[0]);			
		} else {
			informer.hide();
		}
	}

	@Override
	public int getCount() {
		// The extra 1 is the informer row, which is present even when there are no news rows.
		return count + 1;
	}

	public int getNewsCount() {
		return count;
	}

	private int getCursorPosition(int position) {
		return position - 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The informer row has id 0. A news row uses the _id column of the cursor row one position
		// earlier.
		return getViewType(position) == 17 ? 0 : getRow(cursor,
				getCursorPosition(position)).getAsLong("_id");
	}
	
	public long getLastNewsPubDate(){
		// Reads the last cursor row, which is the oldest because the query orders pubdate
		// descending.
		return getRow(cursor, count - 1).getAsLong("pubdate");
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getViewType(int position) {
		// 17 marks the informer at position 0 and 3 marks news rows. The base class maps these
		// values to dense internal type indexes.
		return position == 0 ? 17 : 3;
	}

	@Override
	public boolean isEnabled(int position) {
		return getViewType(position) != 17;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getViewType(position);
		View v = convertView;
		if (type == 17) {
			// The informer is returned as is, and convertView is ignored for this type.
			v = informer;
		} else {
			if (convertView == null) {
				convertView = ViewFactory.createView(getInflater(), type);
			}
			// A holder is built once per inflated row and kept in its tag, so findViewById runs
			// only for fresh views.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.rubric = (TextView) convertView
						.findViewById(R.id.newsbloc_rubric);
				holder.title = (TextView) convertView
						.findViewById(R.id.newsbloc_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.newsbloc_time);
				holder.source = (TextView) convertView
						.findViewById(R.id.newsbloc_source);
				holder.img = (BgImgContainer) convertView
						.findViewById(R.id.newsbloc_img);
				holder.delim = (TextView) convertView
						.findViewById(R.id.newsbloc_delim);
				convertView.setTag(holder);
			}
			int pos = getCursorPosition(position);
			// If the cursor is missing or closed, the query is compiled again before the row is
			// read.
			if (cursor == null || cursor.isClosed()) {
				refreshCursor();
			}
			ContentValues row = getRow(cursor, pos);
			holder.setTitle(row.getAsString("title"));
			holder.setSource(row.getAsString("source"));
			long pubdate = row.getAsLong("pubdate");
			// Rows published before the full-date limit show datefull; rows at or after it show
			// dateshort.
			if (pubdate < getFullDateLimit()) {
				holder.setPubdate(row.getAsString("datefull"));
			} else {
				holder.setPubdate(row.getAsString("dateshort"));
			}
			Long rubricId = row.getAsLong("rubricid");
			// A rubric id that is missing from the map gives a null name.
			holder.setRubric(rubricIdsAndName.get(rubricId));
			String objectImage = row.getAsString("image");
			NewsBlocImgLoader.displayImageIfNeed(objectImage, holder.img, 0);
			v = convertView;
		}
		return v;
	}

	/**
	 * Each setter checks its view for null, because findViewById returns null for any view the
	 * inflated layout lacks.
	 */
	private static class ViewHolder {

		public BgImgContainer img;
		private TextView title;
		private TextView time;
		private TextView source;
		private TextView rubric;
		private TextView delim;

		void setTitle(String title) {
			if (this.title != null) {
				this.title.setText(title);
			}
		}

		void setSource(String source) {
			if (this.source != null) {
				this.source.setText(source);
			}
		}

		void setPubdate(String pubdate) {
			if (this.time != null) {
				this.time.setText(pubdate);
			}
		}

		/**
		 * Showing the rubric also makes the delimiter view visible.
		 */
		void setRubric(String rubric) {
			if (this.rubric != null) {
				this.rubric.setVisibility(View.VISIBLE);
				this.rubric.setText(rubric);
			}
			if (this.delim != null) {
				delim.setVisibility(View.VISIBLE);
			}
		}

	}
}
