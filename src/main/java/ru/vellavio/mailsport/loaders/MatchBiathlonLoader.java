/*
 * Fetches one biathlon race by id, stores it in the database and delivers it as a Message to a
 * BufferedHandler. If the download or parse fails, it falls back to the stored race and sends
 * whatever that read yields, possibly null, with result code 1. The match refresh helper is
 * captured for the race id before the request and released after it. The message is sent only if
 * the task was not cancelled.
 */
package ru.vellavio.mailsport.loaders;

import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import ru.vellavio.mailsport.beans.MatchBiathlon;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class MatchBiathlonLoader extends SafeAsyncTask<Void, Void, Message> {

	private BufferedHandler handler;
	private Long matchId;
	private int resultCode;

	public MatchBiathlonLoader(Long matchId, BufferedHandler handler) {
		super();
		this.matchId = matchId;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		RefreshLoadHelpers.MATCH.captureByRefresher(matchId);
	}

	@Override
	protected Message doInBackground(Void... params) {
		// Reset at the start of each run; every failure, connection errors included, sets 1, and
		// this loader never sets code 2 or marks the network unreachable.
		resultCode = 0; // все ок
		MatchBiathlon matchData = null;
		try {
			Log.e(":::::::::::", "MATCH_ID "+matchId);
			StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_RACE);
			requestUrl.append("?race_id=").append(matchId);
			String content = HttpUtils.getContent(requestUrl.toString(), this, false);
			matchData = JSONParser.getInstanceJSONParser().getMatchBiathlon(new JSONObject(content));
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 1; // ошибка данных
			try {
				matchData = DatabaseManager.getInstanceDatabaseManager().getMatchBiathlon(matchId);
			} catch (Exception er) {
			}
			// The message carries the stored race, or null if that read also failed; what is 0 on
			// both paths.
			final Message msg = handler.obtainMessage(0, matchData);
			return msg;
		}
		// A failed database write is ignored, so the freshly parsed race is still delivered with
		// code 0.
		try {
			DatabaseManager.getInstanceDatabaseManager().addMatchBiathlon(matchData);
		} catch (Exception e) {
		}
		final Message msg = handler.obtainMessage(0, matchData);
		return msg;
	}

	@Override
	protected void safeOnPostExecute(Message result) {
		// The key is released before the cancellation check, so it is freed whether or not the
		// message goes out.
		RefreshLoadHelpers.MATCH.releaseByRefresher(matchId, resultCode);
		if (!isCancelled()) {
			handler.sendMessage(result);
		}
	}
}
