/*
 * Loads a page of infographics between two dates, stores it in the database and reports through
 * the infographics refresh helper, keyed by rubric id. The refresh flag picks the helper role:
 * refresher for a refresh, loader for paging, where a short page also signals end of feed. Codes
 * are 0 stored, 1 data error, 2 connection error (which marks the network unreachable) and 3 end
 * of feed. The release is skipped once the task has been cancelled.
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
import ru.pelraro.contentapps.engine.beans.Infographic;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class InfographicsLoader extends SafeAsyncTask<Void, Void, Void> {

	/**
	 * Only keys the helper; the request is filtered by dates and count alone.
	 */
	private Long rubricId;
	private long toDateUNIX;
	private long fromDateUNIX;
	private boolean refresh;
	private int resultCode = 0;

	public InfographicsLoader(Long rubricId, boolean refresh, long toDateUNIX, long fromDateUNIX) {
		super();
		this.rubricId = rubricId;
		this.refresh = refresh;
		// Millisecond inputs divided down to the seconds used in the query: 3999 becomes 3.
		this.toDateUNIX = toDateUNIX / 1000;
		this.fromDateUNIX = fromDateUNIX / 1000;
	}

	@Override
	protected void onPreExecute() {
		if (refresh)
			RefreshLoadHelpers.INFOGR.captureByRefresher(rubricId);
		else
			RefreshLoadHelpers.INFOGR.captureByLoader(rubricId);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_INFOGRAPHICS);
			requestUrl.append("?to_date=").append(toDateUNIX);
			requestUrl.append("&from_date=").append(fromDateUNIX);
			int loadingCount = PrefManager.getInstance().getLoadingCount();
			requestUrl.append("&count=").append(loadingCount);
			String content = HttpUtils.getContent(requestUrl.toString(), this, false);
			// A conversion or parse failure falls to the catch blocks and becomes code 1, unless
			// it is an HTTP_CONNECT Error, which gives code 2.
			JSONArray jsonInfogr = Converters.getInstanceConverters().toJSONArrayResult(content);
			ArrayList<Infographic> result = JSONParser.getInstanceJSONParser().getInfographics(jsonInfogr);
			if (refresh) {
				DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
				db.addInfographics(result);
			} else {
				DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
				db.addInfographics(result);
				// Paging only: fewer items than loadingCount, for example 5 of 20, means no older
				// entries remain, so code 3 is set and the method returns before the final
				// assignment of 0.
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
		// The helper role must match the one chosen in onPreExecute, or the captured key stays
		// held.
		if (!isCancelled()) {
			if (refresh) {
				RefreshLoadHelpers.INFOGR.releaseByRefresher(rubricId, resultCode);
			} else {
				RefreshLoadHelpers.INFOGR.releaseByLoader(rubricId, resultCode);
			}
		}
	}

}
