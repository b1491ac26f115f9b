/*
 * Loads one page of story blocks for a rubric within a date window. onPreExecute claims the
 * STORY_BLOC slot keyed by rubricId. doInBackground builds the URL with the dates in seconds and
 * the count from prefs, then converts, parses and stores the answer. On load-more it also decides
 * whether the list has ended. safeOnPostExecute passes resultCode back to the same slot unless the
 * task was cancelled.
 */
package ru.vellavio.mailsport.loaders;

import java.util.ArrayList;

import org.json.JSONArray;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class StoryBlocLoader extends SafeAsyncTask<Void, Void, Void> {
	private boolean refresh; // если true, то рефреш, иначе -дозагрузка
	private Long rubricId;
	private long toDateUNIX;
	private long fromDateUNIX;
	private int resultCode = 0; //0 - all ok 1 - RuntimeException 2 - http_connect 3 - loadmore_complete


	public StoryBlocLoader(Long rubricId, boolean refresh, long toDate, long fromDate) {
		this.rubricId = rubricId;
		this.refresh = refresh;
		// The arguments are in milliseconds and are stored in seconds; integer division truncates,
		// so 1500 ms becomes 1.
		this.toDateUNIX = toDate / 1000;
		this.fromDateUNIX = fromDate / 1000;
	}

	@Override
	protected void onPreExecute() {
		if (refresh) {
			RefreshLoadHelpers.STORY_BLOC.captureByRefresher(rubricId);
		} else {
			RefreshLoadHelpers.STORY_BLOC.captureByLoader(rubricId);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			StringBuilder url = new StringBuilder(
					URLManager.getInstance().GET_STORY_BLOC);

			url.append("?to_date=").append(toDateUNIX);
			url.append("&from_date=").append(fromDateUNIX);
			// The page size comes from prefs on every run.
			int loadingCount = PrefManager
					.getInstance().getLoadingCount();
			url.append("&count=").append(loadingCount);

			// response
			String response = HttpUtils.getContent(url.toString(), this, false);
			JSONArray jsonBlocs = Converters.getInstanceConverters()
					.toJSONArrayResult(response);
			ArrayList<StoryBloc> stories = JSONParser.getInstanceJSONParser()
					.getStoryBloc(jsonBlocs);

			// Refresh and load-more store the blocks the same way; only load-more checks for the
			// end.
			if (refresh) {
				DatabaseManager.getInstanceDatabaseManager().addStoryBloc(
						stories);
			} else {
				DatabaseManager.getInstanceDatabaseManager().addStoryBloc(
						stories);
				// The end is reached when nothing came back, or when only one story came back and
				// its pubDate in seconds equals toDateUNIX. Example: toDate 1000000 ms is 1000 s,
				// and a single story at 1000500 ms also gives 1000, so the result is 3.
				if ((stories.size() == 0)||((stories.size()==1)&&(this.toDateUNIX==stories.get(0).getPubDate()/1000))) {
					resultCode = 3;				
					return null;
				}
			}
			// Reset explicitly so that a completed page always reports 0.
			resultCode = 0;
		} catch (ru.pelraro.contentapps.engine.utils.Error e) {
			if (e.getType() == ru.pelraro.contentapps.engine.utils.Error.Type.HTTP_CONNECT)
				resultCode = 2;
			else
				resultCode = 1;
		} catch (Exception e) {
			resultCode = 1;
		}
		return null;
	}

	@Override
	protected void safeOnPostExecute(Void result) {
		if (resultCode == 2) {
			// Set even when cancelled, since this check comes before isCancelled.
			NetworkReachableChecker.INSTANCE.setUnreachable();
		}
		if (!isCancelled()) {
			if (refresh) {
				RefreshLoadHelpers.STORY_BLOC.releaseByRefresher(rubricId,
						resultCode);
			} else {
				RefreshLoadHelpers.STORY_BLOC.releaseByLoader(rubricId,
						resultCode);
			}
		}
	}
}
