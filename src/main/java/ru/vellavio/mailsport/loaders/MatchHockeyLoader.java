/*
 * Fetches one hockey match by id from the same match endpoint used for football, parses it as a
 * hockey match and saves it, reading the stored copy instead when the request or parse fails. The
 * MATCH entry for the id is captured before the background work and released afterwards with
 * resultCode: 0 on success, 1 when the stored copy was used. The result travels as a handler
 * Message with what 0 whose obj may be null, sent only while the task is not cancelled.
 */
package ru.vellavio.mailsport.loaders;

import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import ru.vellavio.mailsport.beans.MatchHockey;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class MatchHockeyLoader extends SafeAsyncTask<Void, Void, Message> {
    private Long matchId;
    private BufferedHandler handler;
    private int resultCode;

    public MatchHockeyLoader(Long matchId, BufferedHandler handler) {
        this.matchId = matchId;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        RefreshLoadHelpers.MATCH.captureByRefresher(matchId);
    }

    @Override
    protected Message doInBackground(Void... params) {
        // Reset at the start so the code passed to the release reflects this run.
        resultCode = 0;

        MatchHockey matchData = null;
        try {
            Log.e(":::::::::::","MATCH_ID "+matchId);
            StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_MATCH);
            requestUrl.append("?match_id=").append(matchId);
            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            matchData = JSONParser.getInstanceJSONParser().getMatchHockey(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 1;
            try{
                matchData = DatabaseManager.getInstanceDatabaseManager().getMatchHockey(matchId);
            }catch (Exception ee){
            }
            // Returning here skips the save below, so a copy read from the database is not written
            // back.
            return handler.obtainMessage(0, matchData);
        }
        try{
            // A failed save is ignored; the parsed match is still delivered to the handler.
            DatabaseManager.getInstanceDatabaseManager().addMatchHockey(matchData);
        }catch (Exception e){}
        return handler.obtainMessage(0, matchData);
    }

    @Override
    protected void onPostExecute(Message result) {
        RefreshLoadHelpers.MATCH.releaseByRefresher(matchId, resultCode);
        if(!isCancelled()){
            handler.sendMessage(result);
        }
    }

    @Override
    protected void safeOnPostExecute(Message result) {
        RefreshLoadHelpers.MATCH.releaseByRefresher(matchId, resultCode);
        if(!isCancelled()){
            handler.sendMessage(result);
        }
    }
}
