/*
 * Loads a page of gallery blocks within a date window, saves them to the database and reports
 * through the galleries refresh helper, keyed by rubric id. Refresh mode captures and releases the
 * key as refresher. Paging mode uses the loader role and can also report end of feed with code 3.
 * A connection error, code 2, marks the network unreachable, and the release is skipped once the
 * task has been cancelled.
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
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class GalleriesBlocLoader extends SafeAsyncTask<Void, Void, Void> {

	/**
	 * Used only as the helper key; the request itself carries no rubric.
	 */
	private Long rubricId;
	private long toDateUNIX;
	private long fromDateUNIX;
	private boolean refresh;
	private int resultCode = 0;

	public GalleriesBlocLoader(Long rubricId, boolean refresh, long toDateUNIX, long fromDateUNIX) {
		super();
		this.rubricId = rubricId;
		this.refresh = refresh;
		// Both bounds arrive in milliseconds and are sent in seconds: 90500 becomes 90.
		this.toDateUNIX = toDateUNIX / 1000;
		this.fromDateUNIX = fromDateUNIX / 1000;
	}

	@Override
	protected void onPreExecute() {
		if (refresh)
			RefreshLoadHelpers.GALLERIES.captureByRefresher(rubricId);
		else
			RefreshLoadHelpers.GALLERIES.captureByLoader(rubricId);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_GALLERIES);
			requestUrl.append("?to_date=").append(toDateUNIX);
			requestUrl.append("&from_date=").append(fromDateUNIX);
			int loadingCount = PrefManager.getInstance().getLoadingCount();
			requestUrl.append("&count=").append(loadingCount);
			String content = HttpUtils.getContent(requestUrl.toString(), this, false);
			// Any failure in extracting the result array or parsing it ends as code 1, unless it
			// is an HTTP_CONNECT Error.
			JSONArray jsonGalleries = Converters.getInstanceConverters().toJSONArrayResult(content);
			ArrayList<GalleriesBloc> result = JSONParser.getInstanceJSONParser().getGalleriesBloc(jsonGalleries);
			// Both branches store the page; only paging checks whether it came back short.
			if (refresh) {
				DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
				db.addGalleriesBloc(result);
			} else {
				DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
				db.addGalleriesBloc(result);
				// With loadingCount 20 and 7 blocks returned, code 3 is set, and the early return
				// keeps the assignment of 0 below from overwriting it.
				if (result.size() < loadingCount) {
					resultCode = 3; // коннец ленты
					return null;
				}
			}
			resultCode = 0;
		} catch (Error err) {
			if (err.getType() == Error.Type.HTTP_CONNECT) {
				resultCode = 2; // ошибка соединения
			} else {
				resultCode = 1; // ошибка данных
			}
		} catch (Exception e) {
			resultCode = 1; // ошибка данных
		}
		return null;
	}

	@Override
	protected void safeOnPostExecute(Void result) {
		if (resultCode == 2) {
			NetworkReachableChecker.INSTANCE.setUnreachable();
		}
		if (!isCancelled()) {
			if (refresh) {
				RefreshLoadHelpers.GALLERIES.releaseByRefresher(rubricId, resultCode);
			} else {
				RefreshLoadHelpers.GALLERIES.releaseByLoader(rubricId, resultCode);
			}
		}
	}

}
