package ru.pelraro.contentapps.engine.utils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP(S) request whose response headers stay readable through httpConnection until
 * clear(). With post parameters the request is a form-encoded POST, otherwise a GET. Redirects
 * are not followed, so the cookies of the first answer can be read.
 */
public class WebDownload {

	private static final int TIMEOUT_MS = 20000;

	/**
	 * Form parameters, sent in the order they were added.
	 */
	public static class PostParams {
		private final List<String[]> params = new ArrayList<String[]>();

		public PostParams addParam(String name, String value) {
			params.add(new String[] { name, value });
			return this;
		}

		/**
		 * "a=1&b=x%40y", UTF-8 url-encoded.
		 */
		private String toFormString() throws UnsupportedEncodingException {
			StringBuilder sb = new StringBuilder();
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
			return sb.toString();
		}
	}

	public HttpURLConnection httpConnection;
	/**
	 * The status code of the last answer, -1 before one arrived.
	 */
	public int responceCode = -1;

	private PostParams postParams;

	public WebDownload setPostParams(PostParams postParams) {
		this.postParams = postParams;
		return this;
	}

	/**
	 * Sends the request and waits for the status line and headers; the body is not read.
	 */
	public HttpURLConnection startGetHttpConnection(String url) throws Exception {
		httpConnection = (HttpURLConnection) new URL(url).openConnection();
		httpConnection.setConnectTimeout(TIMEOUT_MS);
		httpConnection.setReadTimeout(TIMEOUT_MS);
		httpConnection.setInstanceFollowRedirects(false);
		httpConnection.setUseCaches(false);
		if (postParams != null) {
			byte[] body = postParams.toFormString().getBytes("UTF-8");
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			httpConnection.setFixedLengthStreamingMode(body.length);
			OutputStream out = httpConnection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		responceCode = httpConnection.getResponseCode();
		return httpConnection;
	}

	/**
	 * The whole first Set-Cookie header of the answer for that cookie name, e.g.
	 * "Mpop=abc; expires=Wed, 01-Jan-2031 00:00:00 GMT; path=/", or null when there is none.
	 */
	public static String getCookieByName(String name, HttpURLConnection connection) {
		if (connection == null) {
			return null;
		}
		String prefix = name + "=";
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() == null || !"set-cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String cookie : header.getValue()) {
				if (cookie != null && cookie.trim().startsWith(prefix)) {
					return cookie.trim();
				}
			}
		}
		return null;
	}

	/**
	 * Closes the connection; the response code stays.
	 */
	public void clear() {
		if (httpConnection != null) {
			httpConnection.disconnect();
			httpConnection = null;
		}
		postParams = null;
	}
}
