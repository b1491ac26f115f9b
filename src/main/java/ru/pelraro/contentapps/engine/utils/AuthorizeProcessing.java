/*
 * Logs in over HTTPS by posting the login and password as form fields and reading the token from
 * the Mpop cookie of the response. The outcome is returned in an AuthInfo whose Status starts as
 * ERROR and becomes OK only when a non-empty token is set. Failures are recorded in that AuthInfo
 * rather than thrown.
 */
package ru.pelraro.contentapps.engine.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Авторизация через https: токен берётся из cookie Mpop ответа сервера.
 */
public class AuthorizeProcessing extends Handler {

	public static final int HTTP_ERROR = 1;
	public static final int HTTP_ERROR_TIMEOUT = 3;
	public static final int WRONG_LOGIN = 0;
	public static final int SUCCESS = 2;
	public static final String MPOP = "Mpop";

	public static AuthInfo authorize(final String login, final String pass, String version, String current, String first) {
		final AuthInfo httpsAuthInfo = authorizeByHttps(login, pass, version);
		return httpsAuthInfo;
	}

	private AuthorizeProcessing() {
	}

	public static AuthInfo authorizeByHttps(final String login, final String passwd, String version) {
		// The endpoint can be replaced through the sport.auth.url system property; the built-in
		// address is used otherwise.
		String url = System.getProperty("sport.auth.url", "https://aj-https.pelraro.ru/cgi-bin/auth");
		WebDownload.PostParams pp = new WebDownload.PostParams().addParam("Login", login).addParam("Password", passwd).addParam("mob_json", "1").addParam("simple", "1");
		WebDownload wd = null;
		AuthInfo ai = new AuthInfo();
		try {
			wd = new WebDownload().setPostParams(pp);
			wd.startGetHttpConnection(url);
			ai.setToken(WebDownload.getCookieByName(MPOP, wd.httpConnection));
			// An empty but non-null cookie value leaves the status at its ERROR default instead of
			// ERROR_INVALID_LOGIN.
			if (null == ai.getToken()) {
				ai.setStatus(Status.ERROR_INVALID_LOGIN, null);
			}
		} catch (Throwable e) {
			// Any throwable from the request is kept in the AuthInfo with status ERROR rather than
			// propagated.
			ai.setStatus(Status.ERROR, e);
		}
		wd.clear();
		ai.responceCode = wd.responceCode;
		ai.password = passwd;
		ai.firstUrl = url;

		return ai;

	}

	public static String getPlatformSpecificParams(String version, String currentDistributor, String firstDistributor) throws UnsupportedEncodingException {
		// Only the version is URL-encoded; for version "1.0" and distributors a and b the result
		// is &mp=android&mmp=mailnews&ver=1.0&current=a&first=b.
		return "&mp=android&mmp=mailnews&ver=" + URLEncoder.encode(version, "UTF-8") + getDistributionParameters(currentDistributor, firstDistributor);
	}

	public static String getDistributionParameters(String currentDistributor, String firstDistributor) {
		return "&current=" + currentDistributor + "&first=" + firstDistributor;
	}

	public static class AuthInfo {
		private String token;
		public int responceCode;
		private Status status = Status.ERROR;
		public Throwable exception;
		public String password;
		public String firstUrl;
		public String secondUrl;

		public String getToken() {
			return this.token;
		}

		/**
		 * A non-empty token marks the info OK; a null or empty token leaves the status unchanged.
		 */
		public void setToken(String token) {
			this.token = token;
			if (!TextUtils.isEmpty(token)) {
				status = Status.OK;
			}
		}

		public Status getStatus() {
			return this.status;
		}

		public AuthInfo setStatus(Status status, Throwable e) {
			this.status = status;
			exception = e;
			return this;
		}

		public boolean isOk() {
			return status == Status.OK;
		}
	}

	public static enum Status {
		TRY_AGAIN, OK, ERROR, ERROR_CONNECTION_TIMEOUT, ERROR_INVALID_LOGIN, ERROR_STATUS_CODE
	}
}
