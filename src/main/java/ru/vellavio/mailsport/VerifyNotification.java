/*
 * Handles a tap on a push notification by reading the NotificationItem passed in the intent, then
 * finishing at once. A type 1 item is first recorded as a subscribed match in PrefManager. If Main
 * reports itself active, runNotification opens the article or match page directly. Otherwise the
 * same item is handed to SplashScreen. getPushIntent builds the intent that leads here, under the
 * extra key this activity reads.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.pelraro.sport.NotificationItem;

public class VerifyNotification extends Activity {
    public static final String EXTRA_NOTIFICATION = "notification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the item stored under EXTRA_NOTIFICATION, as getPushIntent puts it.
        NotificationItem ni = (NotificationItem) getIntent().getSerializableExtra(EXTRA_NOTIFICATION);
        // type 1 is a match notification
        if (ni.typeInt == 1){
            PrefManager.getInstance().changeSubscribedMatch(ni.id, true);
        }
        if (Main.active){
        	runNotification(this, ni);
        }else{
            Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
            intent.putExtra(EXTRA_NOTIFICATION, ni);
            startActivity(intent);
        }
        // Finishing in every branch means this activity never stays on the back stack.
        finish();
    }

    public static Intent getPushIntent(Context c, NotificationItem ni){
        // Intent.filterEquals compares actions, so the timestamp in the action keeps each push
        // intent distinct from earlier ones.
        return new Intent(c, VerifyNotification.class)
                    .setAction("ACTION_PUSH_" + System.currentTimeMillis())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_NOTIFICATION, ni);
    }

    public static void runNotification(Context c, NotificationItem ni){
        // type 0 is a news notification, anything else is a match
        if (ni.typeInt==0){
            Article.run(c, ni.id);
        }else{
            MatchPage.run(c, RubricSport.Type.getType(ni.typeString), ni.id);
        }
    }
}
