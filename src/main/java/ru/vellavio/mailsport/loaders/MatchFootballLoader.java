/*
 * Fetches one football match by id, parses it and stores it in the database, and falls back to the
 * stored copy when the request or parse fails. onPreExecute captures the MATCH entry for the id,
 * and safeOnPostExecute releases it with resultCode. doInBackground only builds a handler Message
 * with what 0 and the match as obj, and the post step sends it unless the task was cancelled.
 */
package ru.vellavio.mailsport.loaders;

import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class MatchFootballLoader extends SafeAsyncTask<Void, Void, Message> {
    private Long matchId;
    private BufferedHandler handler;
    /**
     * 0 after a successful download and parse, 1 when the database fallback was taken; written in
     * the background step and read by the release in safeOnPostExecute.
     */
    private int resultCode;

    public MatchFootballLoader(Long matchId, BufferedHandler handler) {
        this.matchId = matchId;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        RefreshLoadHelpers.MATCH.captureByRefresher(matchId);
    }

    @Override
    protected Message doInBackground(Void... params) {
        resultCode = 0;

        MatchFootball matchData = null;
        try {
            Log.e(":::::::::::","MATCH_ID "+matchId);
            StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_MATCH);
            requestUrl.append("?match_id=").append(matchId);
            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            // A failure in the request, the JSONObject construction or the parse lands in the
            // catch below, so the network copy is saved only when all three succeed.
            matchData = JSONParser.getInstanceJSONParser().getMatchFootball(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 1;
            try {
                matchData = DatabaseManager.getInstanceDatabaseManager().getMatchFootball(matchId);
            }catch (Exception ee){}
            // obj is null when the database read also failed, so the handler receives a null match
            // with the same what value.
            return handler.obtainMessage(0, matchData);
        }
        try{
        DatabaseManager.getInstanceDatabaseManager().addMatchFootball(matchData);
        }catch (Exception e){}
        return handler.obtainMessage(0, matchData);
    }

    @Override
    protected void safeOnPostExecute(Message result) {
        RefreshLoadHelpers.MATCH.releaseByRefresher(matchId, resultCode);
        if(!isCancelled()){
            handler.sendMessage(result);
        }
    }
}
