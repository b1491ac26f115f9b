/*
 * Runs one search request off the main thread, saves the returned items in the local database and
 * reports how it went through the shared RefreshLoadHelper.SEARCH tracker under id 0. onPreExecute
 * marks the tracker as busy, in the refresher or the loader role depending on the refresh flag.
 * doInBackground builds the URL, polls the server until it reports a nonzero code, then parses and
 * stores the results. safeOnPostExecute releases the same role with the result code, so listeners
 * see a start event before the finish event. A connection failure also flips
 * NetworkReachableChecker to unreachable.
 */
package ru.pelraro.contentapps.engine.loaders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper;
import ru.pelraro.contentapps.engine.managers.URLManagerBase;
import ru.pelraro.contentapps.engine.managers.db.DatabaseManagerBase;
import ru.pelraro.contentapps.engine.parsers.JSONParserBase;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class SearchLoader extends SafeAsyncTask<Void, Void, Void> {

    /**
     * An empty string makes the task report EMPTY_RESPONSE without any request; other values are
     * appended to the URL unchanged.
     */
    private String searchString;
    /**
     * page and count also give the value count * page handed to the parser, e.g. count 20 and page
     * 2 give 40.
     */
    private int page;
    private int count;
    /**
     * Chooses the tracker role for capture and release, and whether stored search results are
     * wiped first.
     */
    private boolean refresh;
    /**
     * Starts as SUCCESS; it is overwritten on every path through doInBackground and read by
     * safeOnPostExecute.
     */
    private int resultCode = RefreshLoadHelper.OnRefreshLoadListener.SUCCESS;

    public SearchLoader(String searchString, int page, int count, boolean refresh) {
        this.searchString = searchString;
        this.page = page;
        this.count = count;
        this.refresh = refresh;
    }

    @Override
    protected void onPreExecute() {
        // Id 0 matches the release calls in safeOnPostExecute, so the same key goes true and then
        // false.
        if (refresh) {
            RefreshLoadHelper.SEARCH.captureByRefresher(0L);
        } else {
            RefreshLoadHelper.SEARCH.captureByLoader(0L);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String res;

            // The wipe happens before the request, so a refresh empties stored results even if the
            // request later fails.
            if (refresh) {
                DatabaseManagerBase.getInstance().clearSearchNews();
            }

            if ("".equals(searchString)) {
                resultCode = RefreshLoadHelper.OnRefreshLoadListener.EMPTY_RESPONSE;
            } else {
                // Parameters are joined with '&', so they follow whatever query string the base
                // search URL already carries.
                StringBuilder url = new StringBuilder(URLManagerBase.getInstanceBase().getUrl(URLManagerBase.getInstanceBase().SEARCH));
                url.append("&q=").append(searchString);
                url.append("&page=").append(page);
                url.append("&count=").append(count);

                res = HttpUtils.getContent(url.toString(), this, false);

                JSONObject json = null;
                int code = 0;
                // A body with an "error" key becomes a RESPONSE error; malformed JSON or a missing
                // "code" becomes CONVERTER_JSON.
                try {
                    json = new JSONObject(res);
                    if (json.has("error")) {
                        throw new Error(Error.Type.RESPONSE, null);
                    }
                    code = json.getInt("code");
                } catch (JSONException e) {
                    throw new Error(Error.Type.CONVERTER_JSON, e);
                }

                // A code of 0 repeats the same request every 2 seconds with the same checks; the
                // loop ends only on a nonzero code or when a request, parse or sleep throws.
                while (code == 0) { //if loader is not ready to send content
                    Thread.sleep(2000);

                    res = HttpUtils.getContent(url.toString(), this, false);
                    try {
                        json = new JSONObject(res);
                        if (json.has("error")) {
                            throw new Error(Error.Type.RESPONSE, null);
                        }
                        code = json.getInt("code");
                    } catch (JSONException e) {
                        throw new Error(Error.Type.CONVERTER_JSON, e);
                    }
                }

                // With no "pages_total" the value falls back to page, which yields EMPTY_RESPONSE
                // below.
                int pagesTotal = page;
                JSONArray result;
                try {
                    pagesTotal = json.optInt("pages_total", page);
                    result = json.getJSONArray("result");
                } catch (JSONException e) {
                    throw new Error(Error.Type.CONVERTER_JSON, e);
                }

                ArrayList<SearchNews> newsList = JSONParserBase.getInstance().getSearchNews(result, count * page);

                DatabaseManagerBase.getInstance().addSearchNews(newsList);

                // For example, page 2 with pages_total 5 gives SUCCESS, while pages_total 2 gives
                // EMPTY_RESPONSE; the items of this page are stored in both cases.
                if (pagesTotal <= page) {
                    resultCode = RefreshLoadHelper.OnRefreshLoadListener.EMPTY_RESPONSE;
                } else {
                    resultCode = RefreshLoadHelper.OnRefreshLoadListener.SUCCESS;
                }
            }
        } catch (Error err) {
            // Only HTTP_CONNECT maps to CONNECT_ERROR, which safeOnPostExecute turns into marking
            // the network unreachable.
            if (err.getType() == Error.Type.HTTP_CONNECT) {
                resultCode = RefreshLoadHelper.OnRefreshLoadListener.CONNECT_ERROR;
            } else {
                resultCode = RefreshLoadHelper.OnRefreshLoadListener.ERROR;
            }
        } catch (Exception e) {
            resultCode = RefreshLoadHelper.OnRefreshLoadListener.ERROR;
        }

        return null;
    }

    @Override
    protected void safeOnPostExecute(Void aVoid) {
        // Runs before the cancellation check, so a cancelled task still marks the network
        // unreachable.
        if (resultCode == RefreshLoadHelper.OnRefreshLoadListener.CONNECT_ERROR) {
            NetworkReachableChecker.INSTANCE.setUnreachable();
        }

        // When cancelled, no release is sent, and the capture made in onPreExecute is not undone
        // here.
        if (!isCancelled()) {
            if (refresh) {
                RefreshLoadHelper.SEARCH.releaseByRefresher(0L, resultCode);
            } else {
                RefreshLoadHelper.SEARCH.releaseByLoader(0L, resultCode);
            }
        }
    }
}
