/*
 * Loads one page of news for a single story within a date window and refreshes the story header as
 * well. onPreExecute claims the STORY_MAIN slot keyed by storyId. doInBackground requests the URL,
 * reads the "result" array and the "item" object, and stores the header. It then stores the news
 * under storyId. safeOnPostExecute releases the slot with resultCode unless the task was
 * cancelled; a connection failure also marks the network unreachable.
 */
package ru.vellavio.mailsport.loaders;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class StoryMainLoader extends SafeAsyncTask<Void, Void, Void> {
	private boolean refresh; // если true, то рефреш, иначе -дозагрузка
	private Long storyId;
	private long toDateUNIX;
	private long fromDateUNIX;
	private int resultCode = 0; //0 - all ok 1 - RuntimeException 2 - http_connect 3 - loadmore_complete


	public StoryMainLoader(Long id, boolean refresh, long toDate, long fromDate) {
		this.storyId = id;
		this.refresh = refresh;
		// The dates are converted from milliseconds to whole seconds, for example 2500 ms to 2.
		this.toDateUNIX = toDate / 1000;
		this.fromDateUNIX = fromDate / 1000;
	}

	@Override
	protected void onPreExecute() {
		if (refresh) {
			RefreshLoadHelpers.STORY_MAIN.captureByRefresher(storyId);
		} else {
			RefreshLoadHelpers.STORY_MAIN.captureByLoader(storyId);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			StringBuilder url = new StringBuilder(
					URLManager.getInstance().GET_STORY_MAIN);

			url.append("?id=").append(storyId);
			url.append("&to_date=").append(this.toDateUNIX);
			url.append("&from_date=").append(this.fromDateUNIX);
			int loadingCount = PrefManager.getInstance()
					.getLoadingCount();
			// loadingCount is kept because the end-of-list check below compares against it.
			url.append("&count=").append(loadingCount);

			// response
			String response = HttpUtils.getContent(url.toString(), this, false);

			// json
			final JSONArray jsonNewsBlocs;
			final JSONObject jsonStoryBlocs;
			try {
				final JSONObject jsonObj = new JSONObject(response);
				// An "error" key gives a RESPONSE Error. A missing "result" or "item" throws a
				// JSONException, which becomes CONVERTER_JSON; both end as resultCode 1.
				if (jsonObj.has("error")) {
					throw new ru.pelraro.contentapps.engine.utils.Error(
							ru.pelraro.contentapps.engine.utils.Error.Type.RESPONSE,
							null);
				}
				jsonNewsBlocs = jsonObj.getJSONArray("result");
				jsonStoryBlocs = jsonObj.getJSONObject("item");

			} catch (JSONException e) {
				throw new ru.pelraro.contentapps.engine.utils.Error(
						ru.pelraro.contentapps.engine.utils.Error.Type.CONVERTER_JSON,
						e);
			}

			// The header is parsed with the current time and stored on every run, refresh or
			// load-more, before the news list.
			StoryBloc storyBloc = JSONParser
					.getInstanceJSONParser().getStoryBloc(jsonStoryBlocs,
							System.currentTimeMillis());
			DatabaseManager.getInstanceDatabaseManager().addStoryBloc(
					Arrays.asList(storyBloc));
			
			ArrayList<NewsBloc> newsBlocs = JSONParser
					.getInstanceJSONParser().getNewsStory(jsonNewsBlocs);
			
			// Both branches store the news under storyId; only load-more can report the end.
			if (refresh) {
				DatabaseManager.getInstanceDatabaseManager().addStoryMain(
						newsBlocs, storyId);
			} else {
				DatabaseManager.getInstanceDatabaseManager().addStoryMain(
						newsBlocs, storyId);
				// With loadingCount 20, a page of 20 keeps 0 and a page of 19 gives 3.
				if (newsBlocs.size() < loadingCount) {
					resultCode = 3;				
					return null;
				}
			}
			resultCode = 0;
		} catch (ru.pelraro.contentapps.engine.utils.Error e) {
			// HTTP_CONNECT maps to 2, and any other Error maps to 1.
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
			NetworkReachableChecker.INSTANCE.setUnreachable();
		}
		// A cancelled task never releases its STORY_MAIN slot here.
		if (!isCancelled()) {
			if (refresh) {
				RefreshLoadHelpers.STORY_MAIN.releaseByRefresher(storyId,
						resultCode);
			} else {
				RefreshLoadHelpers.STORY_MAIN.releaseByLoader(storyId,
						resultCode);
			}
		}
	}

}
