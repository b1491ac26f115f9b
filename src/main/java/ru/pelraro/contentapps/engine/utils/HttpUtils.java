/*
 * Blocking HTTP helpers that run on the caller's thread and poll an AsyncTask's cancellation flag
 * while they work. The main getContent overloads POST to a URL through the shared HttpClient, add
 * geo_id and device query parameters, can attach the login cookie, and return the UTF-8 body,
 * reporting failures as typed Error values. Each getContent call registers a DataEntry in the
 * static arEntries list under its task, so clearData and throwErr can close that task's open
 * stream and reader on error, cancellation or completion. getContentForSubscribe does a GET with
 * longer timeouts and can return a Set-Cookie value instead of the body. getUrlCookie and
 * saveUrlToFile use plain URL connections instead of the shared client.
 */
package ru.pelraro.contentapps.engine.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.ThreadSafeHttpClient;

public final class HttpUtils {
    /**
     * Holds the stream and reader opened by one getContent call, tagged with the task that started
     * it; the constructor adds the entry to arEntries, where it stays until clearData removes it
     * for that task.
     */
    static class DataEntry {
        AsyncTask<? extends Object, ? extends Object, ? extends Object> thread;
        InputStream is;
        Reader reader;

        public DataEntry(AsyncTask<? extends Object, ? extends Object, ? extends Object> th) {
            super();
            this.thread = th;
            arEntries.add(this);
        }
    }

    /**
     * Entries are added only by the DataEntry constructor and removed only by clearData.
     */
    static Vector<DataEntry> arEntries = new Vector<DataEntry>();

    /**
     * Sends the JSON object as the request body and no string body.
     */
    public static String getContent(String url,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> th, JSONObject postParams, boolean withAuth)
            throws Error {
        return getContent(url, th, postParams, null, withAuth);
    }

    /**
     * Sends no body at all; the request is still a POST, with a null entity.
     */
    public static String getContent(String url,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> th, boolean withAuth) throws Error {
        return getContent(url, th, null, null, withAuth);
    }

    /**
     * Matches tasks by reference, so a null task removes every entry that was created with a null
     * task. Each match is unlinked before its stream and reader are closed. Any Throwable during
     * the walk is swallowed, which leaves later entries in the list, and the result is false in
     * every case.
     */
    public synchronized static boolean clearData(
            AsyncTask<? extends Object, ? extends Object, ? extends Object> th) {
        try {
            Iterator<DataEntry> it = arEntries.iterator();
            while (it.hasNext()) {
                DataEntry de = it.next();
                if (de.thread == th) {
                    it.remove();
                    clr(de);
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Each close is attempted on its own, so a failure closing the stream still lets the reader
     * close. The fields are nulled, so a second clr on the same entry does nothing.
     */
    static void clr(DataEntry de) {
        if (de.is != null) {
            try {
                de.is.close();
            } catch (Throwable e) {
            }
        }
        if (de.reader != null) {
            try {
                de.reader.close();
            } catch (Throwable e) {
            }
        }
        de.is = null;
        de.reader = null;
    }

    /**
     * Closes everything registered under the entry's task before throwing, so it never returns
     * normally.
     */
    static void throwErr(Error.Type type, Exception e, DataEntry de) throws Error {
        clearData(de.thread);
        throw new Error(type, e);
    }

    /**
     * Sends the string as a text/plain body and no JSON body.
     */
    public static String getContent(String url,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> th, String postParams, boolean withAuth) throws Error {
        return getContent(url, th, null, postParams, withAuth);
    }

    /**
     * @param url - URL, по которому получаем контент
     * @param th - AsyncTask, из которого запускаем загрузку
     * @param postParams - параметры, передаваемые методом POST
     * @param stringPostParams - то же, что и postParams, но в виде строки
     * @param provideAuth - будет ли передаваться куку при API-запросе
     */
    public static String getContent(String url,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> th, JSONObject postParams, String stringPostParams, boolean provideAuth)
            throws Error {
        // The URL is switched to HTTPS whenever auth is requested, even if no cookie is sent later
        // because the user is not logged in.
        if (provideAuth) {
            url = ensureHttps(url);
        }
        // Registers this call under th before any network work, so that clearData(th) and throwErr
        // can release its stream later.
        DataEntry de = new DataEntry(th);

        // The client is shared, so the timeouts are set on this request's own params and apply to
        // this request only.
        HttpClient httpClient = ThreadSafeHttpClient.INSTANCE.getClient();

        HttpParams httpParameters = new BasicHttpParams();

        /**
         * Set the timeout in milliseconds until a connection is established.
         */
        int timeoutConnection = 5000;
        // Both limits are 5 seconds, against 20 seconds in getContentForSubscribe.
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        /**
         * Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
         * the timeout for waiting for data.
         */
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // Rebuilds the query as a map: a repeated key keeps each of its pairs, and geo_id and device
        // always override values from the URL. A pair without "=" gets an empty value, and a value
        // keeps any further "=". Pair order after rebuilding follows the
        // HashMap, not the original URL.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String url1;
        if (url.contains("?")) {
            url1 = url.substring(0, url.indexOf("?") + 1);
            String postSegment = url.substring(url.indexOf("?") + 1);
            String[] keyValues = postSegment.split("&");
            for (int i = 0; i < keyValues.length; i++) {
                String[] keyValue = keyValues[i].split("=", 2);
                String previous = paramsMap.get(keyValue[0]);
                String value = keyValue.length > 1 ? keyValue[1] : "";
                paramsMap.put(keyValue[0], previous == null ? value : previous + "&" + keyValues[i]);
            }
        } else {
            // Without a query, a '?' is appended so that the added parameters always start a query
            // string.
            url1 = url + "?";
        }

        // Values go into the URL as they are, with no URL encoding.
        paramsMap.put("geo_id", String.valueOf(PrefManagerBase.getInstanceBase().getCityIdForNews()));
        paramsMap.put("device", "android");

        Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // The trailing '&' is left off the last pair. The map always holds at least geo_id and
            // device at this point.
            url1 += next.getKey() + "=" + next.getValue() + (iterator.hasNext() ? "&" : "");
        }

        url = url1;
        Log.i("HTTPUtils >>>>>", "url -> " + url);

        HttpPost httpPost = new HttpPost(url);
        httpPost.setParams(httpParameters);
        String s;
        String enc = HTTP.UTF_8;
        // A task cancelled before the request returns an empty string without sending anything.
        if (th != null && th.isCancelled())
            return "";
        try {
            StringEntity params = null;
            // The JSON body wins when both bodies are given; with neither, the entity stays null.
            if (postParams != null) {
                params = new StringEntity(postParams.toString(), HTTP.UTF_8);
                params.setContentType("application/json");
            } else if (stringPostParams != null) {
                params = new StringEntity(stringPostParams, HTTP.UTF_8);
                params.setContentType("text/plain");
            }
            httpPost.setEntity(params);
            //Добавляем куки, если есть
            if (PrefManagerBase.getInstanceBase().isUserLogin()) {
                if (provideAuth) {
                    String userToken = PrefManagerBase.getInstanceBase().getUserToken();
                    httpPost.addHeader("cookie", userToken);
                }

            }
            HttpResponse response1 = httpClient.execute(httpPost);
            HttpEntity httpEntity1 = response1.getEntity();
            if (httpEntity1 == null)
                throw new Error(Error.Type.HTTP_LOAD, null);
            int status = response1.getStatusLine().getStatusCode();
            // A failed response's body is drained so that its pooled connection is released before
            // the error is raised.
            if (status != HttpStatus.SC_OK) {
                consumeQuietly(httpEntity1);
            }
            // Statuses 502 to 505 are reported as HTTP_CONNECT. Any other status that is not 200,
            // including other 2xx codes, is reported as HTTP_LOAD.
            if (status >= 502 && status <= 505) {
                throw new Error(Error.Type.HTTP_CONNECT, null);
            } else if (status != HttpStatus.SC_OK) {
                throwErr(Error.Type.HTTP_LOAD, null, de);
            }
            // The stream is stored in the entry so that clearData can close it on any later exit.
            de.is = httpEntity1.getContent();
        } catch (ConnectTimeoutException e) {
            throwErr(Error.Type.TIMEOUT, e, de);
        } catch (UnknownHostException e) {
            throwErr(Error.Type.HTTP_CONNECT, e, de);
        } catch (HttpHostConnectException e) {
            throwErr(Error.Type.HTTP_CONNECT, e, de);
        } catch (Exception e) {
            throwErr(Error.Type.HTTP_LOAD, e, de);
        }
        if (de.is == null) {
            throwErr(Error.Type.HTTP_LOAD, null, de);
        }

        // A cancellation noticed after the response has arrived raises an OTHER error, not an
        // empty result, and closes the open stream.
        if (th != null && th.isCancelled()) {
            throwErr(Error.Type.OTHER, null, de);
            return "";
        }

        /**
         * Content loaded. Lets read the  stream
         */
        try {
            s = null;
            try {
                enc = HTTP.UTF_8;

                // The cast assumes the shared client's connection manager is a
                // ThreadSafeClientConnManager; otherwise the ClassCastException is caught below
                // and raised as HTTP_LOAD. Expired connections are pruned only when the pool holds
                // any.
                ThreadSafeClientConnManager mgr =
                        (ThreadSafeClientConnManager) httpClient.getConnectionManager();
                if (mgr.getConnectionsInPool() > 0)
                    mgr.closeExpiredConnections();
                // The body is always decoded as UTF-8, whatever charset the response declares. It
                // is read in 1024-char chunks, with a cancellation check after each chunk.
                de.reader = new BufferedReader(new InputStreamReader(de.is, enc));
                StringBuilder sb = new StringBuilder();
                char[] buf0 = new char[1024];
                int rd;
                while ((rd = de.reader.read(buf0)) != -1) {
                    sb.append(buf0, 0, rd);
                    if (th != null && th.isCancelled()) {
                        throwErr(Error.Type.OTHER, null, de);
                        return "";
                    }
                }

                s = sb.toString();
            } catch (Throwable erm) {
                throwErr(Error.Type.HTTP_LOAD, erm instanceof Exception ? (Exception) erm
                        : null, de);
            }
        } finally {
            // Runs on success and on failure. It closes the stream and reader of every entry under
            // th, including entries of other calls still running for the same task.
            clearData(th);
        }
        if (s == null) {
            throwErr(Error.Type.HTTP_LOAD, null, de);
        }
        return s;
    }

    /**
     * A null stream is tolerated: the NullPointerException from close is caught along with any
     * IOException.
     */
    public static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (Exception e) {
            //Eat it
        }
    }

    public static void closeQuietly(BufferedReader reader) {
        try {
            reader.close();
        } catch (Exception e) {
            //Eat it
        }
    }

    /**
     * Assumes the shared client is a DefaultHttpClient. Clearing its store drops the cookies for
     * every later request made through that client.
     */
    public static void clearAllCookies() {
        ((DefaultHttpClient) ThreadSafeHttpClient.INSTANCE.getClient()).getCookieStore().clear();
    }

    /**
     * With no cookie name, getUrlCookie returns the response body instead of a header.
     */
    public static String getUrlContent(String theUrl) {
        return getUrlCookie(theUrl, null);
    }

    private static String ensureHttps(String url) {
        if(!TextUtils.isEmpty(url)){
            return url.replace("http://","https://");
        }
        return url;
    }

    /**
     * consumeContent reads out the rest of the entity so that its connection can return to the
     * pool. Failures are ignored because the caller is already raising an error.
     */
    private static void consumeQuietly(HttpEntity entity) {
        try {
            entity.consumeContent();
        } catch (Exception e) {
            //Eat it
        }
    }

    /**
     * The URL is used as given: no HTTPS rewrite, no geo_id or device parameters, no cookie header
     * and no DataEntry tracking, and streams are closed locally. The request is a GET with
     * 20-second timeouts.
     */
    public static String getContentForSubscribe(String url,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> th, boolean withAuth, JSONObject postParams) throws Error {
        String s;
        String enc = HTTP.UTF_8;

        HttpClient httpClient = ThreadSafeHttpClient.INSTANCE.getClient();
        HttpParams httpParameters = new BasicHttpParams();
        /**
         * Set the timeout in milliseconds until a connection is established.
         */
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpGet httpPost = new HttpGet(url);
        httpPost.setParams(httpParameters);
        if (th != null && th.isCancelled())
            return "";
        InputStream stream = null;
        try {
            if (postParams == null) {
                postParams = new JSONObject();
            }

            StringEntity params = new StringEntity(postParams.toString(), HTTP.UTF_8);
            params.setContentType("application/json");
            HttpResponse response1 = httpClient.execute(httpPost);
            HttpEntity httpEntity1 = response1.getEntity();
            if (httpEntity1 == null)
                throw new Error(Error.Type.HTTP_LOAD, null);
            int status = response1.getStatusLine().getStatusCode();
            // Same release of the connection and status mapping as in getContent, except that
            // errors are thrown directly with no task cleanup.
            if (status != HttpStatus.SC_OK) {
                consumeQuietly(httpEntity1);
            }
            if (status >= 502 && status <= 505) {
                throw new Error(Error.Type.HTTP_CONNECT, null);
            } else if (status != HttpStatus.SC_OK) {
                throw new Error(Error.Type.HTTP_LOAD, null);
            }
            // With withAuth the body is discarded, and the full value of the first Set-Cookie
            // header is returned. If that header is missing, the NullPointerException is caught
            // and the result is an empty string.
            if(withAuth){
                String cookie = "";
                try{
                    cookie = response1.getFirstHeader("Set-Cookie").getValue();
                }catch(Exception e){
                }
                consumeQuietly(httpEntity1);
                return cookie;
            }

            stream = httpEntity1.getContent();
        } catch (UnknownHostException e) {
            closeQuietly(stream);
            throw new Error(Error.Type.HTTP_CONNECT, e);
        } catch (HttpHostConnectException e) {
            closeQuietly(stream);
            throw new Error(Error.Type.HTTP_CONNECT, e);
        } catch (Exception e) {
            closeQuietly(stream);
            throw new Error(Error.Type.HTTP_LOAD, e);
        }

        if (stream == null) {
            throw new Error(Error.Type.HTTP_LOAD, null);
        }
        // Unlike getContent, a cancellation after the response returns an empty string instead of
        // raising an error.
        if (th != null && th.isCancelled()) {
            closeQuietly(stream);
            return "";
        }
        /**
         * Content loaded. Lets read the  stream
         */
        BufferedReader reader = null;
        try {
            try {
                enc = HTTP.UTF_8;

                reader = new BufferedReader(new InputStreamReader(stream, enc));
                StringBuilder sb = new StringBuilder();
                char[] buf1 = new char[1024];
                int rd1;
                while ((rd1 = reader.read(buf1)) != -1) {
                    sb.append(buf1, 0, rd1);
                    // A cancel during the read returns an empty string. The finally block then
                    // closes both again, which closeQuietly tolerates.
                    if (th != null && th.isCancelled()) {
                        closeQuietly(stream);
                        closeQuietly(reader);
                        return "";
                    }
                }

                s = sb.toString();
            } catch (RuntimeException e) {
                throw new RuntimeException(url, e);
            } catch (Exception e) {
                throw new Error(Error.Type.HTTP_LOAD, e);
            }

        } finally {
            closeQuietly(stream);
            closeQuietly(reader);
        }

        if (s == null) {
            throw new Error(Error.Type.HTTP_LOAD, null);
        }
        return s;
    }

    /**
     * Opens a plain HttpURLConnection with 80-second connect and read timeouts. With a null
     * cookieName it returns the body. Otherwise it returns the first set-cookie value that starts
     * with the name and '=', attributes included: for sid it returns "sid=abc; Path=/". Any
     * failure is printed and yields an empty string, because result is set only after success.
     */
    public static String getUrlCookie(String theUrl, String cookieName) {
        StringBuffer response = new StringBuffer();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String result = "";
        try {
            URL url = new URL(theUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(80000);
            urlConnection.setReadTimeout(80000);

            if (cookieName == null) {

                reader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));

                String line;
                // readLine drops line terminators, so a body with several lines comes back joined
                // with no newlines.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                result = response.toString();
            } else {

                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                // A null list means the header is absent, and the result stays an empty string.
                List<String> cook = headers.get("set-cookie");
                String needC = cookieName + "=";
                if (cook != null) {
                    for (String s : cook) {
                        if (s.startsWith(needC)) {
                            result = s;
                            break;
                        }
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This cleanup follows the catch, so it runs after both success and failure.
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable e1) {
            }
        }
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
            } catch (Throwable e1) {
            }
        }
        return result;
    }

    /**
     * Получить файл по URL
     *
     * @param url  - URL
     * @param path - куда сохранить?
     * @return результат
     */
    public static boolean saveUrlToFile(String url, String path) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File file = new File(path);
        boolean res = false;
        try {
            // Any existing file is deleted before the download starts, so a failed download leaves
            // no file at that path rather than the old one.
            file.delete();
            // getParentFile is null for a bare file name; the resulting NullPointerException is
            // caught, and the method returns false.
            file.getParentFile().mkdirs();
            URL url1 = new URL(url);
            // The same 8192 bytes set both the input buffer size and the copy chunk.
            byte[] buf = new byte[8192];
            int rd;
            in = new BufferedInputStream(url1.openStream(), buf.length);

            out = new BufferedOutputStream(new FileOutputStream(file));

            while ((rd = in.read(buf)) != -1) {
                out.write(buf, 0, rd);
            }
            out.close();
            // True only after the whole stream has been copied and the output closed.
            res = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The second close of out matters only when the copy failed before the close above
            // ran.
            closeQuietly(in);
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A partial file from a failed copy is removed.
            if (!res) {
                file.delete();
            }
        }
        return res;
    }
}
