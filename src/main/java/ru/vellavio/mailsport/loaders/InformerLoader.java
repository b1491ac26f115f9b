/*
 * Refreshes the whole live informer feed with one request, parses it into informer items and
 * stores them. Because the single response covers all of them, keys 0, 1 and 2 of the live refresh
 * helper are captured before the request and all released with the same result code afterwards.
 * Code 2, a connection error, also marks the network unreachable, and code 1 covers any other
 * failure.
 */
package ru.vellavio.mailsport.loaders;

import java.util.List;

import org.json.JSONObject;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class InformerLoader extends SafeAsyncTask<Void, Void, Void> {

    /**
     * Stays 0 on success; the catch blocks set 1 or 2.
     */
    private int resultCode = 0;

    @Override
    protected void onPreExecute() {
        // The three keys are captured and released together, so any view waiting on one of them
        // sees the same outcome.
        RefreshLoadHelpers.LIVE.captureByRefresher(0L);
        RefreshLoadHelpers.LIVE.captureByRefresher(1L);
        RefreshLoadHelpers.LIVE.captureByRefresher(2L);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            StringBuilder requestUrl = new StringBuilder(
                    URLManager.getInstance().GET_INFORMER);
            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            JSONObject informerContent = Converters.getInstanceConverters().toJSONObjectResult(
                    content);
            List<IInformerItemBean> informers = JSONParser.getInstanceJSONParser()
                    .getInformerBeans(informerContent);
            DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
            db.addInformerBean(informers);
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
        // Released without checking isCancelled, with one shared code for all three keys.
        RefreshLoadHelpers.LIVE.releaseByRefresher(0L, resultCode);
        RefreshLoadHelpers.LIVE.releaseByRefresher(1L, resultCode);
        RefreshLoadHelpers.LIVE.releaseByRefresher(2L, resultCode);
    }
}
