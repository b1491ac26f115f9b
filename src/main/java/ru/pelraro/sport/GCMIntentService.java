/*
 * Receives GCM push events: on registration it saves the id in preferences and triggers a settings
 * upload, and on each message it checks the user's notification preference, parses the extras into
 * a NotificationItem, gives live items a rotating notification id and posts a status-bar
 * notification. setNotification builds that notification around a PendingIntent from
 * NotificationItem.createPushIntent. getPushParams separately assembles the JSON body describing
 * the app, device, delivery window, city and chosen rubrics, pulling values from PrefManager. The
 * static livePos counter is shared by all messages handled in the same process.
 */
package ru.pelraro.sport;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.vellavio.mailsport.loaders.SharedLoaders;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.pelraro.mailnews.St;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	static long lastId = 0;

	/**
	 * Rotating slot for live notifications, 0 until the first live message; being static, it
	 * starts again from 0 when the process restarts.
	 */
	static int livePos = 0;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device registered");
		PrefManager.getInstance().setRegId(registrationId);
		SharedLoaders.sendSettings(context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMBaseIntentService", "Received new message");
		Log.i("PUSH_DBG", "GCM: Received new message");
		// Messages are dropped before parsing when the user has turned notifications off in
		// preferences.
		if (!PrefManager.getInstance().isNotificationChecked()) {
			return;
		}
		Log.i("PUSH_DBG", "GCM: Processing message");
		Bundle params = null;
		if (intent != null) {
			params = intent.getExtras();
		}
		if (params != null) {
			NotificationItem ni = NotificationItem.fromParams(params);
			Log.i("PUSH_DBG", "GCM: " + (ni == null ? "FAILED TO PARSE" : "NotificationItem created"));
			if (ni == null) { // error in parsing
				return;
			}
			// Offsets run 1, 2, 3, 4, 5, so live ids run 2, 3, 4, 5, 6. Up to five live
			// notifications stay visible, and the sixth replaces the first.
			if (ni.typeInt == NotificationItem.TYPE_LIVE) {
				livePos++;
				if (livePos > 5) {
					livePos = 1;
				}
				ni.notificationId += livePos;
			}
			// Articles keep notificationId 1, so each new article replaces the previous article
			// notification.
			setNotification(context, ni);
		} else {
			Log.i("PUSH_DBG", "GCM: Empty intent");
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMBaseIntentService", "Received deleted messages notification");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
		// The base class result tells the GCM library whether it should retry.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received error: " + errorId);
	}

	public static void setNotification(Context context, NotificationItem ni) {
		// The action from createPushIntent ends in a timestamp, so each notification's
		// PendingIntent is distinct and FLAG_CANCEL_CURRENT does not cancel the intents held by
		// earlier notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), -1, ni.createPushIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);
        String title=context.getString(R.string.push_title);
        // Example: a rubric of "Football" gives "<push_title>: Football"; a null or empty rubric
        // leaves the plain push_title.
        if (!TextUtils.isEmpty(ni.rubric)) {
            title+=": "+ni.rubric;
        }
        // Auto-cancel removes the notification once tapped, DEFAULT_ALL turns on the default
        // sound, vibration and lights, and getNotification is the builder's older name for build.
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext())
        .setAutoCancel(true)
        .setContentIntent(contentIntent)
        .setContentTitle(title)
        .setContentText(ni.title)
        .setSmallIcon(R.drawable.ic_status_bar)
        .setWhen(System.currentTimeMillis())
        .setDefaults(Notification.DEFAULT_ALL)
        .getNotification();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification instead of adding
		// another.
		mNotificationManager.notify(ni.notificationId, notification);
	}

	private static JSONObject params;
	
	/**
	 * Each call assigns a fresh object to the static params field, fills it and returns it.
	 */
	public static JSONObject getPushParams(Context context, String regId, String UID) {
		params = new JSONObject();
		// Any failure while building settings is swallowed, leaving settings partly filled or
		// absent, yet the second block still adds token, account and status.
		try {
			params.put("application", "content_sport");
			params.put("platform", "android");
			JSONObject settings = new JSONObject();
			settings.put("settings_version", 1); // версия настроек, пока 1

            settings.put("client_time_zone", St.getGmtString());
			JSONObject client = new JSONObject();
			// Stays "1" when the package lookup throws.
			String version = "1";
	        try {
	            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	            version = pInfo.versionName;
	        } 
	        catch (Exception e) {
	       	}
			client.put("version", version);
			client.put("name", "mail_sport");
			client.put("model_number", android.os.Build.MODEL);
			client.put("os_version", android.os.Build.VERSION.RELEASE);
			client.put("build_number", ""); //пустой номер билда
			settings.put("client", client);
			JSONObject capabilities = new JSONObject();
			JSONObject default_caps = new JSONObject();
			default_caps.put("push_delivery_time_range", "09:00-23:00"); // стандартные
			// вкл/выкл
			// уведомлений

            capabilities.put("default_caps", default_caps);

            JSONObject can_content = new JSONObject();

            can_content.put("geo_id", PrefManager.getInstance().getCityIdForNews());

            // St.LongStr turns the stored rubric preference string into the JSON array sent as
            // user_rubrics.
            St.LongStr s = new St.LongStr(PrefManager.getInstance().getPushRubrics());
            JSONArray user_rubrics = s.getJSONArray();
            can_content.put("user_rubrics", user_rubrics);

            capabilities.put("can_content", can_content);


			settings.put("capabilities", capabilities);
			params.put("settings", settings);
		} catch (Exception e) {}
		try {
			params.put("token", regId);
			params.put("account", UID);
			// Status 0 means pushes are enabled and -1 means disabled.
			params.put("status", PrefManager.getInstance().isPushEnabled() ? 0 : -1);
		} catch (Exception e) {}
		return params;
	}
	
}
