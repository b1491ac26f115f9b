/*
 * Fetches the biathlon races of one stage in the background, stores them in the database and
 * reports the outcome through the competition refresh helper, keyed by the stage id. onPreExecute
 * captures that key before the request, and safeOnPostExecute releases it with a result code: 0
 * stored, 1 data error, 2 connection error. Code 2 also marks the network unreachable.
 */
package ru.vellavio.mailsport.loaders;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.vellavio.mailsport.beans.BiathlonRace;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class BiathlonRacesLoader extends SafeAsyncTask<Void, Void, Void> {

    /**
     * Written in doInBackground and read in safeOnPostExecute; starts at 0.
     */
    private int resultCode = 0;
    private long id;
    
    public BiathlonRacesLoader(long id) {
        super();
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        RefreshLoadHelpers.COMPETITION.captureByRefresher(id);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            StringBuilder requestUrl = new StringBuilder(URLManager
                    .getInstance().GET_BIATHLON_RACES);
            // For stage 17 the request ends in ?stage_id=17, and the same id is also passed to the
            // parser together with the race_list array.
            requestUrl.append("?stage_id=").append(id);
            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            ArrayList<BiathlonRace> races = JSONParser.getInstanceJSONParser()
                    .getBiathlonRaces(new JSONObject(content).getJSONArray("race_list"), id);
            DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
            db.addBiathlonRaces(races);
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
    protected void safeOnPostExecute(Void params) {
        if (resultCode == 2) {
            NetworkReachableChecker.INSTANCE.setUnreachable();
        }
        RefreshLoadHelpers.COMPETITION.releaseByRefresher(id, resultCode);
    }
}
