/*
 * Downloads the competition list for one sport and stores it, using the competition refresh helper
 * keyed by the sport type's ordinal. Biathlon has its own endpoint with no parameters, and its
 * seasons array is parsed. Every other type is requested by sport_id, and the whole body is parsed
 * as an array. Result codes match the other loaders: 0 stored, 1 data error, 2 connection error,
 * which also marks the network unreachable.
 */
package ru.vellavio.mailsport.loaders;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.vellavio.mailsport.beans.Competition;
import ru.vellavio.mailsport.beans.RubricSport.Type;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class CompetitionListLoader extends SafeAsyncTask<Void, Void, Void> {

    /**
     * Chooses the endpoint and the parser, and its ordinal is the helper key.
     */
    private Type type;
    /**
     * Sent as sport_id for non-biathlon types; not sent for biathlon.
     */
    private long id;
    private int resultCode = 0;

    public CompetitionListLoader(Type type, long id) {
        super();
        this.type = type;
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        // The key is the enum ordinal, not id, so the release in safeOnPostExecute must derive it
        // the same way or the captured key stays held.
        RefreshLoadHelpers.COMPETITION.captureByRefresher((long) type.ordinal());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            List<Competition> informers;
            // For BIATHLON the request URL has no query string, so id plays no part in it.
            if (type == Type.BIATHLON) {
                StringBuilder requestUrl = new StringBuilder(URLManager
                        .getInstance().GET_BIATHLON_COMPETITION);
                String content = HttpUtils.getContent(requestUrl.toString(), this, false);
                informers = JSONParser.getInstanceJSONParser()
                    .getBiathlonCompetitions(new JSONObject(content).getJSONArray("seasons"), type);
            } else {
                StringBuilder requestUrl = new StringBuilder(URLManager
                        .getInstance().GET_COMPETITION);
                requestUrl.append("?sport_id=").append(id);
                String content = HttpUtils.getContent(requestUrl.toString(), this, false);
                informers = JSONParser.getInstanceJSONParser()
                    .getCompetitions(new JSONArray(content), type);
            }
            DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
            db.addCompetitions(informers);
            resultCode = 0;
        } catch (Error err) {
            if (err.getType() == Error.Type.HTTP_CONNECT) {
                resultCode = 2; // ошибка соединения
            } else {
                // Any non-connection Error, and below any other exception such as a missing
                // seasons key, ends as data error code 1.
                resultCode = 1; // ошибка данных
            }
        } catch (Exception e) {
            resultCode = 1; // ошибка данных
        }
        return null;
    }

    @Override
    protected void safeOnPostExecute(Void params) {
        if (resultCode == 2) {
            NetworkReachableChecker.INSTANCE.setUnreachable();
        }
        RefreshLoadHelpers.COMPETITION.releaseByRefresher((long) type.ordinal(), resultCode);
    }
}
