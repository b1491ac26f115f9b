/*
 * Loads one page of comments for an article, saves them to the database, hands the server's
 * comment total to the article screen and reports the result through the comments refresh helper,
 * keyed by the comment fragment id. A refresh asks for the newest page and captures and releases
 * the key as refresher. Paging asks for comments before a cutoff date and uses the loader role.
 * The role chosen in onPreExecute must match the release in safeOnPostExecute, and that release
 * and the counter update are skipped when the task has been cancelled.
 */
package ru.vellavio.mailsport.loaders;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.CommentFragment;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class CommentsLoader extends SafeAsyncTask<Void, Void, Void> {

    private Long mArticleId;
    private long mToDate;
    private boolean mRefresh;
    /**
     * Held weakly so a pending task does not keep the article screen reachable; if it has been
     * collected, the counter update is skipped.
     */
    private WeakReference<Article> articleActivityWrap;
    /**
     * Server total from items_total, not the size of this page; stays 0 if the request fails
     * before parsing.
     */
    private int commentsCount;
    private int resultCode = 0;

    public CommentsLoader(Long ArticleId, boolean refresh, long toDate,
                          Article articleActivity) {
        super();
        mArticleId = ArticleId;
        mRefresh = refresh;
        // Converted from milliseconds to the seconds the server expects: 90500 becomes 90.
        mToDate = toDate / 1000;
        articleActivityWrap = new WeakReference<Article>(articleActivity);
    }

    @Override
    protected void onPreExecute() {
        if (mRefresh)
            RefreshLoadHelpers.COMMENTS.captureByRefresher(CommentFragment.FRAGMENT_ID);
        else
            RefreshLoadHelpers.COMMENTS.captureByLoader(CommentFragment.FRAGMENT_ID);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            StringBuilder requestUrl = new StringBuilder(
                    URLManager.getInstance().GET_COMMENTS);
            requestUrl.append("?news_id=").append(mArticleId);
            // Only paging requests carry to_date; a refresh always takes the newest loadingCount
            // comments.
            if (!mRefresh) {
                requestUrl.append("&to_date=").append(mToDate);
            }
            int loadingCount = PrefManager.getInstance().getLoadingCount();
            requestUrl.append("&count=").append(loadingCount);
            String content = HttpUtils.getContent(requestUrl.toString(), this, false);
            JSONArray jsonComments;
            try {
                JSONObject input = new JSONObject(content);
                // A body with an error key becomes a RESPONSE Error and malformed JSON becomes a
                // CONVERTER_JSON Error, so both end as data error code 1 below.
                if (input.has("error"))
                    throw new Error(Error.Type.RESPONSE, null);
                jsonComments = input.getJSONArray("result");
                commentsCount = input.getInt("items_total");
            } catch (JSONException e) {
                throw new Error(Error.Type.CONVERTER_JSON, e);
            }
            
            List<CommentsBean> result = JSONParser.getInstanceJSONParser().getComments(
                    jsonComments);
            DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();
            db.addComments(result);
            // A short page means the feed is exhausted: with loadingCount 20 and 12 comments
            // returned, a paging load ends with code 3. A refresh never reports 3.
            if (!mRefresh && result.size() < loadingCount) {
                resultCode = 3; // коннец ленты
            } else {
                resultCode = 0; // все ок
            }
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
        if (!isCancelled()) {
            final Article article = articleActivityWrap.get();
            if (article != null) {
                // Passes the server total to the article screen through setCommentsName on its UI
                // thread.
                article.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        article.setCommentsName(commentsCount);
                    }
                });
            }

            if (mRefresh) {
                RefreshLoadHelpers.COMMENTS.releaseByRefresher(CommentFragment.FRAGMENT_ID,
                        resultCode);
            } else {
                RefreshLoadHelpers.COMMENTS.releaseByLoader(CommentFragment.FRAGMENT_ID, resultCode);
            }
        }
    }
}
