/*
 * Loads news blocks for one tag within a date window and saves them in the database under that tag
 * id. onPreExecute captures the NEWS_TAG entry for the tag as refresher or loader, and
 * safeOnPostExecute releases it the same way with resultCode, but only when the task was not
 * cancelled. resultCode is 0 on success, 1 on a general failure, 2 on an HTTP connect error (which
 * also flags the network unreachable) and 3 when a page load comes back short.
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
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

/**
 * Загрузчик новостей по тегу
 */
public class NewsTagLoader extends SafeAsyncTask<Void, Void, Void> {
    private Long tagId;
    private boolean refresh;
    private long toDateUNIX;
    private long fromDateUNIX;
    private int resultCode = 0;

    public NewsTagLoader(Long tagId, boolean refresh, long toDate, long from_date) {
        this.tagId = tagId;
        this.refresh = refresh;
        // Millisecond inputs are stored as whole seconds, e.g. 5999 becomes 5.
        this.toDateUNIX = toDate / 1000;
        this.fromDateUNIX = from_date/ 1000;
    }

    @Override
    protected void onPreExecute() {

        if (refresh) {
            RefreshLoadHelpers.NEWS_TAG.captureByRefresher(tagId);
        } else {
            RefreshLoadHelpers.NEWS_TAG.captureByLoader(tagId);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_NEWS_BY_TAG);
            requestUrl.append("?tag_id=").append(tagId);
            requestUrl.append("&to_date=").append(toDateUNIX);
            requestUrl.append("&from_date=").append(fromDateUNIX);

            // The preference count is sent unchanged and reused below as the expected page size.
            int loadingCount = PrefManager.getInstance().getLoadingCount();
            requestUrl.append("&count=").append(loadingCount);

            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            JSONArray jsonNewsTag = Converters.getInstanceConverters().toJSONArrayResult(content);
            ArrayList<NewsBloc> result = JSONParser.getInstanceJSONParser().getNewsBloc(jsonNewsTag);
            if (refresh) {
                DatabaseManager.getInstanceDatabaseManager().addNewsTag(result, tagId);
            } else {
                DatabaseManager.getInstanceDatabaseManager().addNewsTag(result, tagId);
                // Only page loads can end with 3: with a count of 20, a reply of 12 blocks sets 3
                // and returns at once, skipping the reset to 0; a refresh never reports 3.
                if (result.size() < loadingCount) {
                    resultCode = 3;
                    return null;
                }
            }
            resultCode = 0;
        } catch (ru.pelraro.contentapps.engine.utils.Error err) {
            if (err.getType() == ru.pelraro.contentapps.engine.utils.Error.Type.HTTP_CONNECT) {
                resultCode = 2;
            } else {
                resultCode = 1;
            }
        } catch (Exception e) {
            resultCode = 1;
        }
        return null;
    }

    @Override
    protected void safeOnPostExecute(Void result) {
        // Checked before the cancellation test, so a cancelled task still flags the network while
        // its release is skipped.
        if (resultCode == 2) {
            NetworkReachableChecker.INSTANCE.setUnreachable();
        }
        if(!isCancelled()){
            if (refresh) {
                RefreshLoadHelpers.NEWS_TAG.releaseByRefresher(tagId, resultCode);
            } else {
                RefreshLoadHelpers.NEWS_TAG.releaseByLoader(tagId, resultCode);
            }
        }
    }
}
