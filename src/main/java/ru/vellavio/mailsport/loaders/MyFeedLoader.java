/*
 * Downloads the personalised feed for a set of rubric ids over a date window and writes the parsed
 * news blocks into the database; nothing is returned to the caller. onPreExecute captures the NEWS
 * entry under id -2 as refresher or loader depending on refresh, and safeOnPostExecute releases
 * the same kind of capture with resultCode. resultCode is 0 on success, 2 for an HTTP connect
 * error, which also marks the network unreachable, and 1 for any other failure.
 */
package ru.vellavio.mailsport.loaders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class MyFeedLoader extends SafeAsyncTask<Void, Void, Void> {
    private Set<Long> rubricIds;
    private boolean refresh;
    /**
     * Both dates arrive in milliseconds and are kept as whole Unix seconds, e.g. 5999 ms becomes
     * 5.
     */
    private long toDateUNIX;
    private long fromDateUNIX;
    private int maxCount;
    private int resultCode = 0;

    public MyFeedLoader(Set<Long> rubricIds, boolean refresh, long toDate, long fromDate, int maxCount) {
        this.rubricIds = rubricIds;
        this.toDateUNIX = toDate / 1000;
        this.fromDateUNIX = fromDate/ 1000;
        this.refresh = refresh;
        this.maxCount = maxCount;
    }

    @Override
    protected void onPreExecute() {
        if (refresh) {
            // -2 is the same NEWS key NewsLoader uses for its -2 rubric, so both loaders capture
            // and release one shared entry.
            RefreshLoadHelpers.NEWS.captureByRefresher(-2l);
        } else {
            RefreshLoadHelpers.NEWS.captureByLoader(-2l);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_MY_FEED);
            requestUrl.append("?count=").append(maxCount);
            Iterator<Long> iter = rubricIds.iterator();
            while(iter.hasNext()){
                // Each id becomes a repeated rubric_id parameter in the set's iteration order,
                // e.g. count 20 with ids 3 and 5 gives ?count=20&rubric_id=3&rubric_id=5 before
                // the dates; an empty set adds none.
                requestUrl.append("&rubric_id=").append(iter.next());
            }
            requestUrl.append("&to_date=").append(toDateUNIX);
            requestUrl.append("&from_date=").append(fromDateUNIX);

            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            JSONArray jsonNews = Converters.getInstanceConverters().toJSONArrayResult(content);
            ArrayList<NewsBloc> result = JSONParser.getInstanceJSONParser().getNewsBloc(jsonNews);
            DatabaseManager.getInstanceDatabaseManager().addNewsBlocFromMyFeed(result);
            resultCode = 0;
        } catch (ru.pelraro.contentapps.engine.utils.Error err){
            if (err.getType() == ru.pelraro.contentapps.engine.utils.Error.Type.HTTP_CONNECT) {
                resultCode = 2;
            } else {
                resultCode = 1;
            }
        }catch (Exception e) {
            resultCode = 1;
        }
        return null;
    }

    @Override
    protected void safeOnPostExecute(Void params) {
        // The unreachable flag is set and the lock released also for a cancelled task.
        if (resultCode == 2) {
            NetworkReachableChecker.INSTANCE.setUnreachable();
        }
        if (refresh) {
            RefreshLoadHelpers.NEWS.releaseByRefresher(-2l, resultCode);
        } else {
            RefreshLoadHelpers.NEWS.releaseByLoader(-2l, resultCode);
        }
    }
}
