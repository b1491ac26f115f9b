package ru.pelraro.contentapps.engine.managers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * One DefaultHttpClient shared by all threads, over a thread-safe connection pool for http (80)
 * and https (443). Its cookie store is shared too; HttpUtils.clearAllCookies empties it. Callers
 * set the timeouts they need on each request's own params.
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
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry) {
			@Override
			protected ClientConnectionOperator createConnectionOperator(SchemeRegistry registry) {
				return new RefusedAsHostConnectOperator(registry);
			}
		};
		client = new DefaultHttpClient(connManager, httpParams);
	}

	public HttpClient getClient() {
		return client;
	}

	/**
	 * A refused connection comes out as HttpHostConnectException, as on the device, where
	 * HttpUtils reads it as a connection error (HTTP_CONNECT); this library's operator passes on
	 * the bare ConnectException.
	 */
	private static class RefusedAsHostConnectOperator extends DefaultClientConnectionOperator {

		RefusedAsHostConnectOperator(SchemeRegistry registry) {
			super(registry);
		}

		@Override
		public void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local,
				HttpContext context, HttpParams params) throws IOException {
			try {
				super.openConnection(conn, target, local, context, params);
			} catch (HttpHostConnectException e) {
				throw e;
			} catch (ConnectException e) {
				throw new HttpHostConnectException(e, target);
			}
		}
	}
}
