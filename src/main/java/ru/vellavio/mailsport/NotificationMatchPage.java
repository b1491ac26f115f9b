/*
 * Acts as a trampoline for match push notifications. It finds the item in the "notification" JSON
 * extra, falling back to the last stored item for the number taken from the action. If found, it
 * marks that match as subscribed. It opens MatchPage directly when Main.active is set; otherwise
 * it starts SplashScreen with the item JSON and the same action. It finishes in every case.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.pelraro.contentapps.engine.Flurry;
import ru.pelraro.sport.NotificationItem;

public class NotificationMatchPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PUSH_DBG", "NotificationMatchPage: ON CREATE. Action="+getIntent().getAction());
		// The analytics session opened here is closed in onDestroy.
		FlurryAgent.onStartSession(this, Main.FLURRY_APP_ID);
		Flurry.push();	
		// The notification number is taken from the action and selects which stored item is used
		// as a fallback.
		int num = NotificationItem.getNotificationNumber(getIntent().getAction());
		Log.i("PUSH_DBG", "NotificationMatchPage: ON CREATE. num="+num);
		String nIExtra = getIntent().getStringExtra("notification");
		Log.i("PUSH_DBG", "NotificationMatchPage: ONCREATE. EXTRA_NOTIFICATION="+nIExtra);
		NotificationItem niTarget = NotificationItem.fromJSON( nIExtra );
		if (niTarget == null) {
			niTarget = PrefManager.getInstance().getLastNotificationItem(num);
			Log.i("PUSH_DBG", "NotificationMatchPage: ONCREATE. RESTORED="+((niTarget==null)?"null":niTarget.toString()));
		}
		if (niTarget != null) {
			PrefManager.getInstance().changeSubscribedMatch(niTarget.id, true);
		}
		if (Main.active) {
			Log.i("PUSH_DBG", "NotificationMatchPage: ON CREATE. Run push normaly");
			runNotification(this,niTarget);
		} else {
			Log.i("PUSH_DBG", "NotificationMatchPage: ON CREATE. Launch splashcreen");
			Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
			// The item is re-serialized so the splash screen gets it even when it was restored
			// from preferences.
			if (niTarget!=null) intent.putExtra("notification", niTarget.toJSON());
			intent.setAction(getIntent().getAction());
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		 FlurryAgent.onEndSession(this);
		super.onDestroy();
	}
	
	/**
	 * A null item is ignored. typeString is mapped to a sport type and passed with the id to
	 * MatchPage.run.
	 */
	public static void runNotification(Context c, NotificationItem ni) {
		Log.i("PUSH_DBG", "NotificationMatchPage: run push. ni="+(ni==null?"null":ni.toString()));
		if (ni != null) {
			RubricSport.Type sport = RubricSport.Type.getType(ni.typeString) ;
			MatchPage.run(c, sport, ni.id);
		}
	}
	
	public static void runNotification(Context c, String action) {
		Log.i("PUSH_DBG", "NotificationMatchPage: run push from action. action="+action);
		// Actions that are not push actions are ignored.
		if (NotificationItem.isPushAction(action)) {
			int num = NotificationItem.getNotificationNumber(action);
			NotificationItem ni = PrefManager.getInstance().getLastNotificationItem(num);
			Log.i("PUSH_DBG", "NotificationMatchPage: run push. ni="+(ni==null?"null":ni.toString()));
			runNotification(c, ni);
		}
	}
}
