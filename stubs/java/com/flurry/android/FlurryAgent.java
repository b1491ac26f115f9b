/*
 * Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics facade, written from its
 * callers (Flurry, BaseFlurryFragmentActivity, BaseFragmentActivity, BaseActivity,
 * NotificationMatchPage, NotificationNewsPage). Nothing is sent anywhere: sessions are counted
 * and, when logging is enabled, sessions, page views and events are written to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;
	private static boolean logEvents = true;
	/** Open sessions: activities that started one and have not ended it yet. */
	private static int sessions;

	public static synchronized void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static synchronized void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static synchronized void onStartSession(Context context, String key) {
		sessions++;
		log("session start (" + sessions + " open) for " + context.getClass().getSimpleName() + ", key " + key);
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) {
			sessions--;
		}
		log("session end (" + sessions + " open) for " + context.getClass().getSimpleName());
	}

	public static synchronized void onPageView() {
		log("page view");
	}

	public static synchronized void logEvent(String eventId) {
		if (logEvents) {
			log("event " + eventId);
		}
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		if (logEvents) {
			log("event " + eventId + " " + parameters);
		}
	}

	private static void log(String text) {
		if (logEnabled) {
			Log.i(TAG, text);
		}
	}
}
