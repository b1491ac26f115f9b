package ru.pelraro.contentapps.engine.managers;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One DefaultHttpClient shared by all threads, over a thread-safe connection pool for http (80)
 * and https (443). Its cookie store is shared too; HttpUtils.clearAllCookies empties it. Callers
 * set the timeouts they need on getClient().getParams() before each request.
 */
public enum ThreadSafeHttpClient {

	INSTANCE;

	private final DefaultHttpClient client;

	private ThreadSafeHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The system trust store decides which https servers are accepted.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		client = new DefaultHttpClient(connManager, httpParams);
	}

	public HttpClient getClient() {
		return client;
	}
}
