/*
 * Runs one page of a text search in the background and stores the hits. onPreExecute claims the
 * SEARCH slot of RefreshLoadHelpers under key 0L, as refresher or as loader. doInBackground then
 * clears old hits on a refresh, requests the search URL, polls until the server code is non-zero,
 * and stores the parsed "result" array. safeOnPostExecute hands resultCode back to the same slot.
 * resultCode is the only state that passes from the worker thread to the UI thread.
 */
package ru.vellavio.mailsport.loaders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class SearchLoader extends SafeAsyncTask<Void, Void, Void> {
	private String searchString;
	private int page;
	private int count;
	/**
	 * Written only in doInBackground and read in safeOnPostExecute, which runs after it.
	 */
	private int resultCode = 0; // 0 - all ok 1 - RuntimeException 2 -
								// http_connect 3 - loadmore_complete
	private boolean refresh; // если true, то рефреш, иначе -дозагрузка

	public SearchLoader(String searchString, int page, int count,
			boolean refresh) {
		this.searchString = searchString;
		this.page = page;
		this.count = count;
		this.refresh = refresh;
	}

	@Override
	protected void onPreExecute() {
		if (refresh) {
			// The same key 0L is passed to the release calls in safeOnPostExecute, so each capture
			// pairs with one release in the same mode.
			RefreshLoadHelpers.SEARCH.captureByRefresher(0L);
		} else {
			RefreshLoadHelpers.SEARCH.captureByLoader(0L);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Clearing runs before the empty-query check, so a refresh with "" still empties the
			// stored hits and then reports 3.
			if (refresh) {
				DatabaseManager.getInstanceDatabaseManager().clearSearchNews();
			}

			if ("".equals(searchString)) {
				resultCode = 3; // равносильно окончанию подгрузки т.к. мы
								// ничего не найдем и больше не надо
				return null;

			}
			StringBuilder url = new StringBuilder(
					URLManager.getInstance().SEARCH);
			// Example: page 2 and count 20 give "?q=<query>&page=2&count=20" after the SEARCH
			// base.
			url.append("?q=").append(searchString);
			url.append("&page=").append(page);
			url.append("&count=").append(count);

			// response
			String response = HttpUtils.getContent(url.toString(), this, false);

			// A JSONException from parsing or getInt becomes a CONVERTER_JSON Error, which the
			// outer catch turns into resultCode 1.
			try {
				JSONObject jsonResult = new JSONObject(response);
				if (jsonResult.has("error")) {
					throw new ru.pelraro.contentapps.engine.utils.Error(
							ru.pelraro.contentapps.engine.utils.Error.Type.RESPONSE,
							null);
				}
				int code = jsonResult.getInt("code");
				// the server answers with code 0 while the search is still in progress
				while (code == 0) {
					// Each pass waits 2000 ms and re-requests the same URL. The loop ends when
					// code is non-zero or when an exception leaves it, for example an interrupted
					// sleep, which reaches the generic catch and sets 1.
					Thread.sleep(2000);
					response = HttpUtils
							.getContent(url.toString(), this, false);
					try {
						jsonResult = new JSONObject(response);
						if (jsonResult.has("error")) {
							throw new ru.pelraro.contentapps.engine.utils.Error(
									ru.pelraro.contentapps.engine.utils.Error.Type.RESPONSE,
									null);
						}
						code = jsonResult.getInt("code");
					} catch (JSONException e) {
						throw new ru.pelraro.contentapps.engine.utils.Error(
								ru.pelraro.contentapps.engine.utils.Error.Type.CONVERTER_JSON,
								e);
					}
				}
				final JSONArray jsonBlocs;
				try {
					// The array is read from the last response, the one whose code ended the
					// polling.
					jsonBlocs = jsonResult.getJSONArray("result");
				} catch (JSONException e) {
					throw new ru.pelraro.contentapps.engine.utils.Error(
							ru.pelraro.contentapps.engine.utils.Error.Type.CONVERTER_JSON,
							e);
				}
				// The second argument is count * page, for example 40 for page 2 with count 20.
				ArrayList<SearchNews> news = JSONParser
						.getInstanceJSONParser().getSearchNews(jsonBlocs,
								count * page);
				DatabaseManager.getInstanceDatabaseManager().addSearchNews(news);
				// A short page means the last page: with count 20, 13 hits give 3. The hits are
				// stored before this check, so a short page is kept.
				if (news.size() < count) {
					resultCode = 3;
					return null;
				}
			} catch (JSONException e) {
				throw new ru.pelraro.contentapps.engine.utils.Error(
						ru.pelraro.contentapps.engine.utils.Error.Type.CONVERTER_JSON,
						e);
			}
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
			// This check comes before isCancelled, so a connection failure marks the network
			// unreachable even for a cancelled task.
			NetworkReachableChecker.INSTANCE.setUnreachable();
		}
		// A cancelled task skips the release.
		if (!isCancelled()) {
			if (refresh) {
				RefreshLoadHelpers.SEARCH.releaseByRefresher(0L, resultCode);
			} else {
				RefreshLoadHelpers.SEARCH.releaseByLoader(0L, resultCode);
			}
		}
	}

}
