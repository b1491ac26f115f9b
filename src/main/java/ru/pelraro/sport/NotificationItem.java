/*
 * Models one push notification as either an article or a live item and carries it between the push
 * payload, the notification's launch intent and preferences. fromParams reads a GCM extras Bundle,
 * toJSON and fromJSON convert to and from the string kept in the intent extra, and
 * createPushIntent saves the item through PrefManager and targets the news or the match page. The
 * action built by createAction encodes the type, the live slot and a timestamp, and the static
 * helpers parse it back from an incoming intent.
 */
package ru.pelraro.sport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.NotificationMatchPage;
import ru.vellavio.mailsport.NotificationNewsPage;
import ru.vellavio.mailsport.managers.PrefManager;

public class NotificationItem implements Serializable {
	
	public static final String LOGTAG = "PUSH_DBG";
	
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_LIVE = 1;
	
	public static final String EXTRA_NOTIFICATION = "notification"; 

	public long id;
	public int notificationId = 1; // 1 by default; live notifications add a rotating offset
	public String rubric;
	public String title;
	public int typeInt;
	public String typeString;
	
	private final static String ACTION_PREFIX = "ACTION_PUSH_";
	
	/**
	 * Instances come only from fromParams and fromJSON.
	 */
	private NotificationItem() {
	}
	
	public static NotificationItem fromParams(Bundle params) {
		NotificationItem ni = new NotificationItem();
		try {
			ni.rubric = params.getString("rubric_title");
			ni.typeString = params.getString("sport");
			ni.title = params.getString("text");
			// A non-empty "sport" value marks a live item (1); a missing or empty one means an
			// article (0).
			ni.typeInt = (ni.typeString == null || ni.typeString.length() == 0) ? 0 : 1;
			ni.notificationId = 1;
			ni.id = 0;
		} catch (Throwable t) { //no data
			t.printStackTrace();
			return null;
		}
		try {
			// Articles read "id" and live items "event_id"; Long.decode also accepts hex and octal
			// prefixes, and a missing or malformed value leaves id at 0.
			ni.id = Long.decode(params.getString(ni.typeInt == 0 ? "id" : "event_id"));
		}catch (Throwable t) { //no data
		}
		return ni;
	}
	
	public static NotificationItem fromJSON(String json) {
		if (json == null) {
			return null;
		}
		NotificationItem ni = null;
		try {
			JSONObject obj = new JSONObject(json);
			ni = new NotificationItem();
			// id is required: without it getLong throws and the method returns null, while the
			// other fields fall back to defaults.
			ni.id = obj.getLong("id");
			ni.notificationId = obj.optInt("notificationId", 1);
			ni.rubric = obj.optString("rubric", null);
			ni.title = obj.optString("title", null);
			ni.typeInt = obj.optInt("typeInt", 0);
			ni.typeString = obj.optString("typeString", null);
		} catch (JSONException e) {
			e.printStackTrace();
			ni = null;
		}
		return ni;
	}

	@Override
	public String toString() {
		return toJSON();
	}
	
	public Intent createPushIntent(Context c) {
		Log.i(LOGTAG, "creating push intent...");
		String action = createAction();
		Log.i(LOGTAG, "Action = " + action);
		Intent result;
		// The item is saved before the intent is built, articles without a slot and live items
		// with their notificationId.
		if (typeInt == 0) {
            PrefManager.getInstance().putLastNotificationItem(this);
            Log.i(LOGTAG, "Article data saved");
			result = new Intent(c, NotificationNewsPage.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
            PrefManager.getInstance().putLastNotificationItem(this, this.notificationId);
            Log.i(LOGTAG, "Match data saved");
			result = new Intent(c, NotificationMatchPage.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The whole item travels as JSON in this extra, which fromJSON can read back.
		result.putExtra(EXTRA_NOTIFICATION, toJSON());
        Log.i(LOGTAG, "Added extra: "+result.getStringExtra(EXTRA_NOTIFICATION));
		return result;
	}
	
	public String createAction() {
		StringBuilder builder = new StringBuilder(ACTION_PREFIX);
		// Example: a live item in slot 3 yields ACTION_PUSH_M_3_<millis>, an article yields
		// ACTION_PUSH_N_<millis>.
		builder.append(typeInt == TYPE_ARTICLE ? 'N' : 'M');
		if (typeInt == TYPE_LIVE) {
			builder.append('_').append(notificationId);
		}
		builder.append('_').append(System.currentTimeMillis());
		return builder.toString();
	}
	
	public static int getNotificationType(String intentAction) {
		if (intentAction != null && intentAction.startsWith(ACTION_PREFIX)) {
			// Only live actions hold the "_M_" segment, so any other prefixed action counts as an
			// article; -1 means it is not a push action.
			return intentAction.contains("_M_") ? TYPE_LIVE : TYPE_ARTICLE;
		}
		return -1;
	}

	public static int getNotificationNumber(String intentAction) {
		if (intentAction != null && intentAction.startsWith(ACTION_PREFIX)) {
			// Example: ACTION_PUSH_M_3_<millis> splits into ACTION, PUSH, M, 3 and the millis, so
			// split[3] gives 3; articles and unparsable numbers give 0.
			String[] split = intentAction.split("_");
			if (split.length >= 4 && "M".equals(split[2])) {
				try {
					int i = Integer.parseInt(split[3]);
					return i;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return 0;

	}
	
	public static boolean isPushAction(String intentAction) {
		return intentAction != null && intentAction.startsWith(ACTION_PREFIX);
	}

	public String toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("notificationId", notificationId);
			obj.put("typeInt", typeInt);
			// Android's JSONObject.put drops a key whose value is null, so null fields are left
			// out and fromJSON's optString defaults read them back as null.
			obj.put("rubric", rubric);
			obj.put("title", title);
			obj.put("typeString", typeString);
		} catch (JSONException e) {
			// won't happens
			e.printStackTrace();
		}
		// The result is also what toString returns.
		return obj.toString();
	}

	
}
