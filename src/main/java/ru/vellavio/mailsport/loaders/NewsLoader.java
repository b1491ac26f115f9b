/*
 * Loads news for one or more rubrics into the database and, optionally, the full articles behind
 * them, reporting through publishProgress. onPreExecute captures a NEWS entry per rubric id, plus
 * LIVE 0, 1 and 2 for the main page or for my feed when refreshing. doInBackground publishes
 * exactly one result per rubric, which safeOnProgressUpdate turns into the matching release. A
 * progress pair with a negative second value is a state marker with a count or index first;
 * otherwise it is a rubric id and its result code, and the listener gets the markers and a final
 * onComplete.
 */
package ru.vellavio.mailsport.loaders;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.contentapps.engine.beans.ArticleBean;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsMain;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

/**
 * Загрузчик новостей
 */
public class NewsLoader extends SafeAsyncTask<Void, Long, Void> {
    /**
     * Markers for the second progress slot; being negative, they cannot collide with result codes,
     * which run from 0 to 3.
     */
    private static final long RUBRIC_COUNT_CALCULATE = -1;
    private static final long RUBRIC_LOAD = -2;
    private static final long NEWS_COUNT_CALCULATE = -3;
    private static final long NEWS_LOAD = -4;
    /**
     * 2419200 seconds is 28 days; each retry for a rubric moves to_date back by this much.
     */
    public static final int MONTH_SECONDS =  2419200 ;
    /**
     * -1 loads the main page, -2 only the informer, and any other value a single rubric.
     */
    private List<Long> rubricIds;
    /**
     * Loops use this cached count rather than rubricIds.size().
     */
    private int rubricIdsCount;
    private boolean refresh;
    private OnCompleteListener onCompleteListener;
    private long toDateUNIX;
    private long fromDateUNIX;
    private boolean parentRubric;
    private boolean getMainNewsInRubric;
    private boolean loadWithNews;

    /**
     * Refreshes only the main page; dates stay 0, which the main page branch does not use.
     */
    public NewsLoader() {
        rubricIds = Arrays.asList(-1l);
        rubricIdsCount = 1;
        refresh = true;
    }

    public NewsLoader(Long rubricId, boolean refresh, boolean getMainNewsInRubric, long toDate, long from_date, boolean parentRubric) {
        rubricIds = Arrays.asList(rubricId);
        rubricIdsCount = 1;
        this.refresh = refresh;
        this.toDateUNIX = toDate/1000;
        this.fromDateUNIX = from_date/1000;
        this.parentRubric = parentRubric;
        this.getMainNewsInRubric = getMainNewsInRubric;
    }

    /**
     * Always a refresh and always parentRubric; the list is kept as given, so the reordering in
     * doInBackground changes the caller's list.
     */
    public NewsLoader(List<Long> rubricIds, long toDate, long from_date, boolean loadWithNews) {
        this.rubricIds = rubricIds;
        rubricIdsCount = rubricIds.size();
        refresh = true;
        this.toDateUNIX = toDate/1000;
        this.fromDateUNIX = from_date/1000;
        parentRubric = true;
        this.loadWithNews = loadWithNews;
    }

    /**
     * Returns this so the listener can be chained onto the constructor.
     */
    public NewsLoader setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        for (int i = 0; i < rubricIdsCount; i++) {
            if (refresh) {
                RefreshLoadHelpers.NEWS.captureByRefresher(rubricIds.get(i));
            } else {
                RefreshLoadHelpers.NEWS.captureByLoader(rubricIds.get(i));
            }

            // rubricIds holds Long values, so == -1 unboxes and compares numerically.
            if (rubricIds.get(i) == -1 || (rubricIds.get(i) == -2 && refresh)) {
                RefreshLoadHelpers.LIVE.captureByRefresher(0L);
                RefreshLoadHelpers.LIVE.captureByRefresher(1l);
                RefreshLoadHelpers.LIVE.captureByRefresher(2l);
            }
        }
    }

    /**
     * Fetches one page of latest blocks for rubricId ending at toDateUnix and starting at the
     * task's fromDateUNIX. The count sent is the preference value plus one while that value is
     * under 50, so 20 requests 21 and 50 stays 50. Every returned block gets setMain(0) before
     * being returned.
     */
    ArrayList<NewsBloc> getLatestNews(long rubricId, long toDateUnix,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread) throws Exception,
            ru.pelraro.contentapps.engine.utils.Error {
        StringBuilder requestUrlLatest = new StringBuilder(URLManager.getInstance().GET_NEWS);
        requestUrlLatest.append("?rubric_id=").append(rubricId);
        requestUrlLatest.append("&to_date=").append(toDateUnix);
        requestUrlLatest.append("&from_date=").append(fromDateUNIX);

        int loadingCount = PrefManager.getInstance().getLoadingCount();
        if (loadingCount < 50) { loadingCount++; }
        requestUrlLatest.append("&count=").append(loadingCount);

        String contentLatest = HttpUtils.getContent(requestUrlLatest.toString(), this, false);
        JSONArray jsonNewsLatest = Converters.getInstanceConverters().toJSONArrayResult(contentLatest);
        ArrayList<NewsBloc> resultLatest = JSONParser.getInstanceJSONParser().getNewsBloc(jsonNewsLatest);
        for ( NewsBloc bloc : resultLatest){
            bloc.setMain(0);
        }
        return resultLatest;

    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<Long> newsIds = new ArrayList();

        // -2 is swapped into the last slot so it is processed after every other rubric, e.g. [-2,
        // 7, 9] becomes [9, 7, -2]; captures were taken by id, so the releases still match.
        int myFeedIndex = rubricIds.indexOf(-2l);
        if ((myFeedIndex != -1) && (myFeedIndex != rubricIdsCount - 1)) {
            long lastElement = rubricIds.get(rubricIdsCount - 1);
            rubricIds.set(rubricIdsCount - 1, -2l);
            rubricIds.set(myFeedIndex, lastElement);
        }

        // The listener first learns how many rubrics follow, then gets each index as it starts,
        // and finally the total once all are done.
        publishProgress((long) rubricIdsCount, RUBRIC_COUNT_CALCULATE);
        for (int i = 0; i < rubricIdsCount; i++) {
            publishProgress((long) i, RUBRIC_LOAD);

            if (rubricIds.get(i) == -2) {//моя лента
                // Without refresh nothing is downloaded for -2; it simply reports 0.
                if (refresh) {
                    try {
                        String content = HttpUtils.getContent(URLManager.getInstance().GET_INFORMER, this, false);
                        JSONObject informerContent = Converters.getInstanceConverters().toJSONObjectResult(content);
                        List<IInformerItemBean> informers = JSONParser.getInstanceJSONParser().getInformerBeans(informerContent);
                        DatabaseManager.getInstanceDatabaseManager().addInformerBean(informers);
                    } catch (Exception e) {
                        // continue skips the success report below, keeping one result per rubric.
                        publishProgress(rubricIds.get(i), 1l);
                        continue;
                    }
                }
                publishProgress(rubricIds.get(i), 0l);
            } else if (rubricIds.get(i) == -1) {//главная
                try {
                    String content = HttpUtils.getContent(URLManager.getInstance().GET_MAIN_PAGE, this, false);
                    JSONObject mainContent = new JSONObject(content);
                    ArrayList<MainPageNews> result = JSONParser.getInstanceJSONParser().getMainPageNews(mainContent);
                    DatabaseManager.getInstanceDatabaseManager().addMainPageNews(result);
                    if (loadWithNews) {
                        Converters.getInstanceConverters().getIdsFromMainPageNews(result, newsIds);
                    }

                    // The informer block comes from the same main page response; getJSONObject
                    // throws when it is absent, so the rubric reports 1 even though the main page
                    // news were already saved.
                    JSONObject informerContent = mainContent.getJSONObject("informer");
                    List<IInformerItemBean> informers = JSONParser.getInstanceJSONParser().getInformerBeans(informerContent);
                    DatabaseManager.getInstanceDatabaseManager().addInformerBean(informers);
                } catch (Exception e) {
                    publishProgress(rubricIds.get(i), 1l);
                    continue;
                }
                publishProgress(rubricIds.get(i), 0l);
            } else {//отдельная рубрика
                try {
                    ArrayList<NewsMain> resultMain = null;
                    // Main news are requested only on refresh or when asked for; otherwise
                    // resultMain stays null and is passed to addNewsMain as it is.
                    if (refresh || getMainNewsInRubric) {
                        StringBuilder requestUrlMain = new StringBuilder(URLManager.getInstance().GET_NEWS);
                        requestUrlMain.append("?rubric_id=").append(rubricIds.get(i));
                        requestUrlMain.append("&is_main=1");

                        String contentMain = HttpUtils.getContent(requestUrlMain.toString(), this, false);
                        JSONArray jsonNewsMain = Converters.getInstanceConverters().toJSONArrayResult(contentMain);
                        resultMain = JSONParser.getInstanceJSONParser().getNewsMain(jsonNewsMain, rubricIds.get(i));
                        if (loadWithNews) {
                            Converters.getInstanceConverters().getIdsFromNewsMain(resultMain, newsIds);
                        }
                    }
                    DatabaseManager.getInstanceDatabaseManager().addNewsMain(resultMain);

                    // Stays 3 unless one of up to three windows yields news that count as found.
                    int result = 3;
                    for ( int j = 0; j < 3; j++) {
                        // Each attempt shifts only to_date back: T, T - 2419200, T - 4838400, with
                        // fromDateUNIX unchanged.
                        ArrayList<NewsBloc> resultLatest = getLatestNews(rubricIds.get(i),
                                toDateUNIX - j * NewsLoader.MONTH_SECONDS, this);
                        if (loadWithNews) {
                            Converters.getInstanceConverters().getIdsFromNewsBloc(resultLatest, newsIds);
                        }

                        DatabaseManager.getInstanceDatabaseManager().addNewsBloc(resultLatest, parentRubric);
                        // Found means more than one block, or one block whose publish time in
                        // seconds differs from toDateUNIX; the comparison always uses the
                        // unshifted toDateUNIX, not the window's own to_date.
                        if (resultLatest.size() > 1 ||
                                resultLatest.size() == 1 &&
                                        toDateUNIX != resultLatest.get(0).getPubDate()/1000) {
                            result = 0;
                            break;
                        }
                    }
                    publishProgress(rubricIds.get(i), (long) result);
                } catch (ru.pelraro.contentapps.engine.utils.Error err){
                    if (err.getType() == ru.pelraro.contentapps.engine.utils.Error.Type.HTTP_CONNECT) {
                        publishProgress(rubricIds.get(i), 2l);
                    } else {
                        publishProgress(rubricIds.get(i), 1l);
                    }
                    
                } catch (Exception e) {
                    publishProgress(rubricIds.get(i), 1l);
                    continue;
                }
            }
        }
        publishProgress((long) rubricIdsCount, RUBRIC_LOAD);


        // Article phase runs only when loadWithNews gathered ids; they are fetched one at a time
        // in list order.
        if (loadWithNews && !Utils.isEmptyOrNull(newsIds)) {
            publishProgress((long) newsIds.size(), NEWS_COUNT_CALCULATE);
            String url = URLManager.getInstance().GET_ARTICLE.concat("?id=");
            for (int i = 0; i < newsIds.size(); i++) {
                publishProgress((long) i, NEWS_LOAD);
                try {
                    String content = HttpUtils.getContent(url.concat(String.valueOf(newsIds.get(i))), this, false);
                    JSONObject article = new JSONObject(content);
                    ArticleBean result = JSONParser.getInstanceJSONParser().getArticle(article);
                    DatabaseManager.getInstanceDatabaseManager().addArticle(result);
                } catch (Exception e) {
                }
            }
            // The final NEWS_LOAD carries the total, e.g. 12 after indexes 0 to 11.
            publishProgress((long) newsIds.size(), NEWS_LOAD);
        }

        return null;
    }

    @Override
    protected void safeOnPostExecute(Void result) {
        // No success flag is passed; per-rubric outcomes have already gone through the progress
        // path.
        if(onCompleteListener!=null){
            onCompleteListener.onComplete();
        }
    }

    @Override
    protected void safeOnProgressUpdate(Long... values) {
        // values[1] decides how values[0] is read: a marker means a count or index, anything else
        // a result code for the rubric id in values[0].
        long state = values[1];
        if(state<0){
            if(onCompleteListener!=null){
                if(state == RUBRIC_COUNT_CALCULATE){
                    onCompleteListener.onRubricCountCalculate(values[0].intValue());
                }else if(state == RUBRIC_LOAD){
                    onCompleteListener.onLoadRubricComplete(values[0].intValue());
                }else if(state == NEWS_COUNT_CALCULATE){
                    onCompleteListener.onNewsCountCalculate(values[0].intValue());
                }else if(state == NEWS_LOAD){
                    onCompleteListener.onLoadNewsComplete(values[0].intValue());
                }
            }
        }else{
            Long rubricId = values[0];
            int resultCode = values[1].intValue();
            if (resultCode == 2) {
                NetworkReachableChecker.INSTANCE.setUnreachable();
            }
            // The release must match the kind of capture onPreExecute made, which was also chosen
            // by refresh.
            if (refresh) {
                RefreshLoadHelpers.NEWS.releaseByRefresher(rubricId, resultCode);
            } else {
                RefreshLoadHelpers.NEWS.releaseByLoader(rubricId, resultCode);
            }
            
            // LIVE is released here for the main page id, or for my feed when refreshing.
            if (rubricId == -1 || (rubricId == -2 && refresh)) {
                RefreshLoadHelpers.LIVE.releaseByRefresher(0l, resultCode);
                RefreshLoadHelpers.LIVE.releaseByRefresher(1l, resultCode);
                RefreshLoadHelpers.LIVE.releaseByRefresher(2l, resultCode);
            }
        }

    }

    /**
     * Count callbacks come once before each phase (news counts only when articles are loaded),
     * then one index per item and a final call with the total; onComplete comes last.
     */
    public interface OnCompleteListener{
        public void onRubricCountCalculate(int count);
        public void onNewsCountCalculate(int count);

        public void onLoadRubricComplete(int current);
        public void onLoadNewsComplete(int current);
        public void onComplete();
    }



}
