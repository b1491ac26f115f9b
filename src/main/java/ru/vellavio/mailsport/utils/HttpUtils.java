/*
 * Sends HTTP requests and returns the response body as a UTF-8 string, or the first Set-Cookie
 * value when the caller asks for it. The requests go through the shared client from
 * ThreadSafeHttpClient, with the login token and city choice taken from PrefManager. The
 * getContent overloads pass their defaults to two POST implementations: one adds device and city
 * fields to a JSON body, and the other also puts the city id on the URL and records its open
 * streams in arEntries so clearData can close them by owning AsyncTask. getContentForSubscribe
 * follows the first one but sends a GET. Failures raise Error with a Type, and a cancelled
 * AsyncTask stops the request or the read early. getUrlCookie, getUrlContent and saveUrlToFile use
 * plain URL connections and report failure through their return value.
 */
package ru.vellavio.mailsport.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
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

import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.ThreadSafeHttpClient;

public final class HttpUtils {

	/**
	 * Holds the in-flight records of the six-argument getContent. Each DataEntry adds itself here
	 * when it is built, and clearData is the only place that removes entries. A Vector is used
	 * because calls from several tasks add to it at the same time.
	 */
	static Vector<DataEntry> arEntries = new Vector<HttpUtils.DataEntry>();
	
	public static String getContent(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, JSONObject postParams) throws Error {
		return getContent(url, parentThread, false, false, postParams);
	}
	public static String getContentForSubscribe(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, JSONObject postParams) throws Error {
		return getContentForSubscribe(url, parentThread, false, false, postParams);
	}
	
	public static String getContent(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread) throws Error {
		return getContent(url, parentThread, false, false, null);
	}

	public static String getContent(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, boolean geoForInformers) throws Error {
		return getContent(url, parentThread, false, geoForInformers, null);
	}
	
	public static String getContent(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, boolean returnCookie, boolean geoForInformers) throws Error {
		return getContent(url, parentThread, returnCookie, geoForInformers, null);
	}

	/**
	 * Passes null JSON so that the six-argument version sends this string as a text/plain body.
	 */
	public static String getContent(String url,
            AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, String stringPostParams) throws Error {
	    return getContent(url, parentThread, false, false, null, stringPostParams);
	}
	
	/**
	 * Sends a POST with a JSON body and reads the whole reply. Cancellation before the request or
	 * before the read returns an empty string instead of throwing.
	 */
	public static String getContent(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, boolean returnCookie, boolean geoForInformers, JSONObject postParams) throws Error {
		String result = null;

		// Requests to this prefix first wipe the client's cookie store and get no device or geo_id
		// fields.
		boolean isAuth = url.startsWith("http://token.example:2041/cgi-bin/");
		if(isAuth)
			clearAllCookies();
		
		HttpClient httpClient = ThreadSafeHttpClient.INSTANCE.getClient();

		// Both the connect and the read timeout are 20 seconds.
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setParams(httpParameters);
		InputStream is = null;
		BufferedReader reader = null;
		if (!(parentThread != null && parentThread.isCancelled())) {
			try {
				// A JSONObject passed in by the caller is changed in place, because device and
				// geo_id are written into it.
				if (postParams == null) {
					postParams = new JSONObject();
				}
				if (!isAuth) {
					postParams.put("device", "android");
					// No fallback between the two cities. With geoForInformers true and no
					// informer city chosen, no geo_id is sent even if a news city is selected.
					if (geoForInformers
							&& PrefManager.INSTANCE.isCityForInformersSelected()) {
						postParams.put("geo_id", String.valueOf(PrefManager.INSTANCE
								.getCityIdForInformers()));
					} else if (!geoForInformers
							&& PrefManager.INSTANCE.isCityForNewsSelected()) {
						postParams.put("geo_id", String.valueOf(PrefManager.INSTANCE
								.getCityIdForNews()));
					}
				}
				StringEntity paramsEntity = new StringEntity(postParams.toString(),
						HTTP.UTF_8);
				paramsEntity.setContentType("application/json");

				httpPost.setEntity(paramsEntity);
				// The stored token is sent as the whole Cookie header value.
				if (PrefManager.INSTANCE.isUserLogin()) {
					httpPost.addHeader("Cookie",
							PrefManager.INSTANCE.getUserToken());
				}
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity == null) {

					throw new Error(Error.Type.HTTP_LOAD, null);
				}
				int status = httpResponse.getStatusLine().getStatusCode();
				// A non-200 body is drained so the connection can be reused. Then 502 to 505
				// become HTTP_CONNECT, and any other non-200 code, such as 404 or 500, becomes
				// HTTP_LOAD.
				if (status != 200) {
					consumeQuietly(httpEntity);
				}
				if (status >= 502 && status <= 505) {
					throw new Error(Error.Type.HTTP_CONNECT, null);
				}
				if (status != 200) {

					throw new Error(Error.Type.HTTP_LOAD, null);
				}

				// The body is discarded. If there is no Set-Cookie header, getFirstHeader gives
				// null, getValue throws, and the method returns an empty string.
				if (returnCookie) {
					consumeQuietly(httpEntity);

					try {

						Header header = httpResponse.getFirstHeader("Set-Cookie");
						return header.getValue();

					} catch (Exception e) {

						return "";
					}

				} else {
					is = httpEntity.getContent();
				}
			} catch (UnknownHostException e) {
				// is is still null at most throw points, and closeQuietly swallows the
				// NullPointerException that close then raises.
				closeQuietly(is);
				throw new Error(Error.Type.HTTP_CONNECT, e);
			} catch (HttpHostConnectException e) {
				closeQuietly(is);
				throw new Error(Error.Type.HTTP_CONNECT, e);
			} catch (Exception e) {
				closeQuietly(is);
				throw new Error(Error.Type.HTTP_LOAD, e);
			}

			if (is == null) {
				throw new Error(Error.Type.HTTP_LOAD, null);
			}
			// Cancellation is checked again after the response arrives. A cancelled task gets an
			// empty string, and the stream is still closed.
			if (!(parentThread != null && parentThread.isCancelled())) {
				try {
					try {
						reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8));
						StringBuilder sb = new StringBuilder();
						char[] tmp = new char[1024];
						int l;
						// Reads in 1024-char chunks and checks for cancellation after each one. An
						// early return still runs the finally block, which closes both streams.
						while ((l = reader.read(tmp)) != -1) {
							sb.append(tmp, 0, l);
							if (parentThread != null && parentThread.isCancelled()) {
								return "";
							}
						}
						result = sb.toString();
					} catch (RuntimeException e) {
						// Runtime failures are rethrown with the URL as the message, so they leave
						// this method as RuntimeException rather than Error.
						throw new RuntimeException(url, e);
					} catch (Exception e) {
						throw new Error(Error.Type.HTTP_LOAD, e);
					}
				} finally {
					closeQuietly(is);
					closeQuietly(reader);
				}
				if (result == null) {
					throw new Error(Error.Type.HTTP_LOAD, null);
				}
			} else {
				closeQuietly(is);
				result = "";
			}
		} else
			result = "";

		return result;
	}

	/**
	 * Follows the POST version above but issues a GET with no auth cookie clearing, no login
	 * cookie and no device or geo fields. Status, cookie and read handling are the same.
	 */
	public static String getContentForSubscribe(String url,
			AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread,
			boolean returnCookie, boolean geoForInformers, JSONObject postParams)
			throws Error {
		String result = null;
		HttpClient httpClient = ThreadSafeHttpClient.INSTANCE.getClient();

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpGet httpPost = new HttpGet(url);
		httpPost.setParams(httpParameters);
		InputStream is = null;
		BufferedReader reader = null;
		if (!(parentThread != null && parentThread.isCancelled())) {
			try {
				if (postParams == null) {
					postParams = new JSONObject();
				}


				StringEntity paramsEntity = new StringEntity(postParams.toString(), HTTP.UTF_8);
				paramsEntity.setContentType("application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity == null) {

					throw new Error(Error.Type.HTTP_LOAD, null);
				}
				int status = httpResponse.getStatusLine().getStatusCode();
				if (status != 200) {
					consumeQuietly(httpEntity);
				}
				if (status >= 502 && status <= 505) {
					throw new Error(Error.Type.HTTP_CONNECT, null);
				}
				if (status != 200) {

					throw new Error(Error.Type.HTTP_LOAD, null);
				}

				if (returnCookie) {
					consumeQuietly(httpEntity);

					try {

						Header header = httpResponse
								.getFirstHeader("Set-Cookie");
						return header.getValue();

					} catch (Exception e) {

						return "";
					}

				} else {
					is = httpEntity.getContent();
				}
			} catch (UnknownHostException e) {
				closeQuietly(is);
				throw new Error(Error.Type.HTTP_CONNECT, e);
			} catch (HttpHostConnectException e) {
				closeQuietly(is);
				throw new Error(Error.Type.HTTP_CONNECT, e);
			} catch (Exception e) {
				closeQuietly(is);
				throw new Error(Error.Type.HTTP_LOAD, e);
			}

			if (is == null) {
				throw new Error(Error.Type.HTTP_LOAD, null);
			}
			if (!(parentThread != null && parentThread.isCancelled())) {
				try {
					try {
						reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8));
						StringBuilder sb = new StringBuilder();
						char[] tmp = new char[1024];
						int l;
						while ((l = reader.read(tmp)) != -1) {
							sb.append(tmp, 0, l);
							if (parentThread != null && parentThread.isCancelled()) {
								return "";
							}
						}
						result = sb.toString();
					} catch (RuntimeException e) {
						throw new RuntimeException(url, e);
					} catch (Exception e) {
						throw new Error(Error.Type.HTTP_LOAD, e);
					}
				} finally {
					closeQuietly(is);
					closeQuietly(reader);
				}
				if (result == null) {
					throw new Error(Error.Type.HTTP_LOAD, null);
				}
			} else {
				closeQuietly(is);
				result = "";
			}
		} else
			result = "";

		return result;
	}

    /**
     * Does the most complete POST. The city goes onto the URL, the body is chosen by priority, a
     * timeout has its own error type, and the streams are tracked in arEntries so every error path
     * closes them through throwErr.
     */
    public static String getContent(String url, AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, boolean returnCookie, boolean geoForInformers, JSONObject postParams, String stringPostparams) throws Error {
		// The entry is registered before any work, so throwErr and clearData can find and close
		// this call's streams.
		DataEntry de = new DataEntry(parentThread);
		String result = "";
		HttpClient httpClient = ThreadSafeHttpClient.INSTANCE.getClient();

		// Создаем параметры HTTP и задаем таймаут соединения
		HttpParams httpParameters = new BasicHttpParams();
		// Both timeouts are 40 seconds here, twice those of the other methods.
		final int WAIT_TIME = 40000;
		int timeoutConnection = WAIT_TIME;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Определяем таймаут для получения данных от сервера
		int timeoutSocket = WAIT_TIME;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
		// The id is appended with "&", so url is expected to already hold a query. For example,
		// "...?a=1" with news city 5 becomes "...?a=1&geo_id=5".
		if(geoForInformers){		
			if(PrefManager.INSTANCE.isCityForInformersSelected()){
				url = url + "&geo_id=" + String.valueOf(PrefManager.INSTANCE.getCityIdForInformers());
			}
		} else if(!geoForInformers){
			if(PrefManager.INSTANCE.isCityForNewsSelected()){
				url = url + "&geo_id=" + String.valueOf(PrefManager.INSTANCE.getCityIdForNews());
			}
		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.setParams(httpParameters);
		String encoding = HTTP.UTF_8;
		String cookie = "";
		if (!(parentThread != null && parentThread.isCancelled())) { // Если текущий поток не был прерван
			try {
				StringEntity paramsEntity = null;
				// Body priority: postParams as JSON first, then stringPostparams as text/plain,
				// then a default JSON with device and a geo_id chosen as on the URL.
				if (postParams != null) {
					paramsEntity = new StringEntity(postParams.toString(), HTTP.UTF_8);
					paramsEntity.setContentType("application/json");
				} else {
                    if (stringPostparams != null) {
                        paramsEntity = new StringEntity(stringPostparams, HTTP.UTF_8);
                        paramsEntity.setContentType("text/plain");
                    } else {
                        JSONObject jObj = new JSONObject();
                        jObj.put("device", "android");
                        if (geoForInformers && PrefManager.INSTANCE.isCityForInformersSelected()) {
                            jObj.put("geo_id", String.valueOf(PrefManager.INSTANCE.getCityIdForInformers()));
                        } else if (!geoForInformers && PrefManager.INSTANCE.isCityForNewsSelected()) {
                            jObj.put("geo_id", String.valueOf(PrefManager.INSTANCE.getCityIdForNews()));
                        }
                        paramsEntity = new StringEntity(jObj.toString(), HTTP.UTF_8);
                        paramsEntity.setContentType("application/json");
                    }
                }
				httpPost.setEntity(paramsEntity);
				// The login token is left out when the caller wants the cookie back.
				if (PrefManager.INSTANCE.isUserLogin() && !returnCookie) {
					String token = PrefManager.INSTANCE.getUserToken();
					httpPost.addHeader("cookie", token);
				}
				HttpResponse httpResponse = httpClient.execute(httpPost); // Отправка запроса и получение ответа сервера
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity == null) {
					throw new Error(Error.Type.HTTP_LOAD, null);
				}
				final int ERROR_RANGE_START = 502;
				final int ERROR_RANGE_END = 505;
				int status = httpResponse.getStatusLine().getStatusCode();
				if (status != HttpURLConnection.HTTP_OK) {
					consumeQuietly(httpEntity);
				}
				if (status >= ERROR_RANGE_START && status <= ERROR_RANGE_END) {
					throw new Error(Error.Type.HTTP_CONNECT, null);
				}
				if (status != HttpURLConnection.HTTP_OK) { // Если ответ не 200
					throwErr(Error.Type.HTTP_LOAD, null, de);
				}

				// A found cookie is kept, but the body is still read, and the cookie replaces the
				// result only after a successful read. A missing header drains the body, clears
				// this task's entries and returns an empty string.
				if (returnCookie) {
					try {
						Header header = httpResponse.getFirstHeader("Set-Cookie");
						cookie = header.getValue();				
					} catch (Exception e) {
						consumeQuietly(httpEntity);
						clearData(parentThread);
						return new String();
					}
				}
				de.is = httpEntity.getContent(); // Получение данных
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
			// Unlike the other POST version, cancellation after the response raises Error of type
			// OTHER instead of returning an empty string.
			if (parentThread != null && parentThread.isCancelled()) { 	// Если текущий поток присвоен и был закрыт
				result = "";
				throwErr(Error.Type.OTHER, null, de);					// Ошибка
			} else {
				try {
					result = null;
					try {
						// Closes expired pooled connections before reading. If the shared client
						// uses another manager type, the cast fails and the failure becomes
						// HTTP_LOAD through the Throwable handler.
						ClientConnectionManager cm = httpClient.getConnectionManager(); 				// Закрытие просроченных соединений
						ThreadSafeClientConnManager mngr = (ThreadSafeClientConnManager) cm;
						if (mngr.getConnectionsInPool() > 0) {
							mngr.closeExpiredConnections();
						}
						de.reader = new BufferedReader(new InputStreamReader(de.is, encoding));
						StringBuilder sb = new StringBuilder();
						char[] tmp = new char[1024];
						int l;
						while ((l = de.reader.read(tmp)) != -1) {
							sb.append(tmp, 0, l);
							if (parentThread != null && parentThread.isCancelled()) {
								result = "";
								throwErr(Error.Type.OTHER, null, de);
								return result;
							}
						}
						result = sb.toString();	// Конвертация результата в строку
					} catch (Throwable e) {
						// Any Throwable becomes HTTP_LOAD, and the cause is attached only when it
						// is an Exception.
						throwErr(Error.Type.HTTP_LOAD, e instanceof Exception ? (Exception) e : null, de);
					}				
				} finally {
					// Runs on every exit from the read, including the cancellation return. It
					// closes the stream and reader and drops the entry.
					clearData(parentThread); // Удаление данных
				}
				if (result != null) {
					if (returnCookie) {
						result = cookie;
					}
				} else {
					throwErr(Error.Type.HTTP_LOAD, null, de);
				}
			}
		}
		return result;	// Результат
	}

	/**
	 * Removes and closes every entry whose task is the same object, so calls sharing one
	 * AsyncTask, or all calls made with null, are cleared together. Failures are swallowed, and
	 * the result is false in every case.
	 */
	public synchronized static boolean clearData(AsyncTask<? extends Object, ? extends Object, ? extends Object> thread) {
		try {
			Iterator<DataEntry> it = arEntries.iterator();
			while (it.hasNext()) {
				DataEntry de = it.next();
				if (de.thread == thread) {
					it.remove();
					clr(de);
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Closes the stream and reader, ignoring errors, then nulls both fields so a second call does
	 * nothing.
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
	 * Closes every stream owned by the entry's task before raising the error, which keeps failed
	 * calls from leaving open streams in arEntries.
	 */
	static void throwErr(Error.Type type, Exception e, DataEntry de) throws Error {
		clearData(de.thread);
		throw new Error(type, e);
	}

	/**
	 * Links one request's stream and reader to its AsyncTask. The constructor adds the entry to
	 * arEntries as a side effect.
	 */
	static class DataEntry {

		public DataEntry(AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread) {
			thread = parentThread;
			arEntries.add(this);
		}

		InputStream is;
		Reader reader;
		AsyncTask<? extends Object, ? extends Object, ? extends Object> thread;
	}

	/**
	 * A null stream makes close throw a NullPointerException, which is swallowed like any other
	 * failure.
	 */
	public static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
		}
	}

	public static void closeQuietly(BufferedReader in) {
		try {
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Drains the entity so the underlying connection is released back to the shared client's pool.
	 */
	private static void consumeQuietly(HttpEntity entity) {
		try {
			entity.consumeContent();
		} catch (Exception e) {
		}
	}

	/**
	 * Assumes the shared client is a DefaultHttpClient. The cookie store is cleared for every user
	 * of that client.
	 */
	public static void clearAllCookies() {	
		DefaultHttpClient client = (DefaultHttpClient) ThreadSafeHttpClient.INSTANCE.getClient();
		client.getCookieStore().clear();
	}

	/**
	 * Gets the body when cookie is null. Otherwise it looks for the first Set-Cookie value for the
	 * named cookie and returns "" when none is found or on any error.
	 */
	public static String getUrlCookie(String url, String cookie) {
		java.net.URL urlFull = null;
		HttpURLConnection conn = null;
		BufferedReader in = null;
		String result = "";
		try {

			urlFull = new java.net.URL(url);
			conn = (HttpURLConnection) urlFull.openConnection();
			// Connect and read timeouts are 80 seconds each.
			int timeout = 80 * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (cookie == null) {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String inputLine;
				// readLine drops line breaks, so a multi-line body comes back joined into a single
				// line.
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
				result = sb.toString();
			} else {
				Map<String, List<String>> headers = conn.getHeaderFields();
				List<String> cookies = headers.get("set-cookie");
				if (cookies != null) {
					// Matches by prefix "name=". For example, cookie "sid" matches "sid=abc;
					// Path=/" but not "sidx=1", and the whole header value is returned.
					String cook = cookie + "=";
					for (String s : cookies) {
						if (s.startsWith(cook)) {
							result = s;
							break;
						}
					}
				}

			}
		} catch (Throwable e) {
			// Errors are only printed. result stays "" unless it was assigned before the failure.
			e.printStackTrace();
		}
		// Cleanup runs after the try on both the success and the error paths, closing the reader
		// first and then dropping the connection.
		if (in != null) {
			try {
				in.close();
			} catch (Throwable e) {
			}
		}
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Throwable e) {
			}
		}
		return result;
	}

	public static String getUrlContent(final String url) {
		return getUrlCookie(url, null);
	}

	/**
	 * Downloads the URL into the given path and returns true only after the output has been
	 * written and closed.
	 */
	public static boolean saveUrlToFile(String url, String file) {
		java.net.URL urlFull = null;
		BufferedInputStream in = null;
		BufferedOutputStream os = null;
		boolean ok = false;
		File f = new File(file);

		try {
			// An existing file is deleted first, and missing parent folders are created. A path
			// with no parent folder makes getParentFile return null, so the call fails and returns
			// false.
			f.delete();
			f.getParentFile().mkdirs();
			urlFull = new java.net.URL(url);
			// 2048 shifted left by 2 gives an 8192-byte buffer, used both for reading and as the
			// input buffer size.
			final int BUFFER_SIZE = 2048 << 2;
			byte[] data = new byte[BUFFER_SIZE];
			int count;
			in = new BufferedInputStream(urlFull.openStream(), BUFFER_SIZE); // Объект ввода
			os = new BufferedOutputStream(new FileOutputStream(f)); // Объект вывода
			while ((count = in.read(data)) != -1) {
				os.write(data, 0, count);
			}
			os.close();
			ok = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			try {
				if (os != null) {
					os.close();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// On any failure the partly written file is removed, so a false result never leaves a
			// file at that path.
			if (!ok) {
				f.delete();
			}
		}
		return ok;
	}

}
