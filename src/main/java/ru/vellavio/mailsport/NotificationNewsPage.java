/*
 * Works as a trampoline for news push notifications. It follows the same pattern as the match
 * variant, with two differences: the fallback is the single last stored item, with no number from
 * the action, and no subscription changes. When Main.active is set it opens the article; otherwise
 * it hands the item JSON and the action to SplashScreen. It always finishes.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import ru.vellavio.mailsport.managers.PrefManager;
import ru.pelraro.contentapps.engine.Flurry;
import ru.pelraro.sport.NotificationItem;

public class NotificationNewsPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PUSH_DBG", "NotificationNewsPage: ONCREATE. Action="+getIntent().getAction());
		FlurryAgent.onStartSession(this, Main.FLURRY_APP_ID);
		Flurry.push();	
		String nIExtra = getIntent().getStringExtra("notification");
		Log.i("PUSH_DBG", "NotificationNewsPage: ONCREATE. EXTRA_NOTIFICATION="+nIExtra);
		NotificationItem niTarget = NotificationItem.fromJSON( nIExtra );
		if (niTarget == null) {
			niTarget = PrefManager.getInstance().getLastNotificationItem();
			Log.i("PUSH_DBG", "NotificationNewsPage: ONCREATE. RESTORED="+((niTarget==null)?"null":niTarget.toString()));
		}
		if (Main.active) {
			Log.i("PUSH_DBG", "NotificationNewsPage: ONCREATE. Run push normally");
			runNotification(this,niTarget);
		} else {
			Log.i("PUSH_DBG", "NotificationNewsPage: ONCREATE. Launch splashcreen");
			Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
			if (niTarget!=null)	intent.putExtra("notification", niTarget.toJSON());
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
	 * A null item is ignored; otherwise only the item's id is used to open Article.
	 */
	public static void runNotification(Context c, NotificationItem ni) {
		Log.i("PUSH_DBG", "NotificationNewsPage: run push. ni="+(ni==null?"null":ni.toString()));
		if (ni != null) Article.run(c, ni.id);
	}
	
	/**
	 * The action is only logged, not checked. The last stored item is used for any action.
	 */
	public static void runNotification(Context c, String action) {
		NotificationItem ni = PrefManager.getInstance().getLastNotificationItem();
		Log.i("PUSH_DBG", "NotificationNewsPage: run push from action. action="+action);
		Log.i("PUSH_DBG", "NotificationNewsPage: run push. ni="+(ni==null?"null":ni.toString()));
		runNotification(c, ni);
	}
}
