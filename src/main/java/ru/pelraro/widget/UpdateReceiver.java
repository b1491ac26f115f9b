/*
 * Schedules one-shot alarms that drive widget work and handles them when they fire.
 * registerRefresh and registerUpdate each set an AlarmManager alarm through St.SyncAsycOper's
 * startAsync, and onReceive passes the fired action to WidgetSettings.refreshWidgets or
 * updateWidgets.
 */
package ru.pelraro.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.mailnews.St;

public class UpdateReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action falls through both checks and does nothing.
        if(ACTION_REFRESH.equals(intent.getAction())){
        	WidgetSettings.refreshWidgets(context);
        }
        if(ACTION_UPDATE.equals(intent.getAction())){
        	 WidgetSettings.updateWidgets(context);
        }
    }

    public static final String ACTION_REFRESH = "ru.pelraro.mailnews.appwidget.REFRESH_NEWS"; 
    public static final String ACTION_UPDATE = "ru.pelraro.mailnews.appwidget.UPDATE_WIDGET";
    public static void registerRefresh(final Context context, final long mscheck){
    new St.SyncAsycOper(null) {
	@Override
	public void makeOper(St.UniObserver observer) {
        Intent i = new Intent(context, UpdateReceiver.class).setAction(ACTION_REFRESH);
        PendingIntent oper = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling this same PendingIntent (same action, request code 0) first drops any earlier
        // alarm of this kind, so repeated calls reschedule rather than stack.
        am.cancel(oper);
		// RTC uses wall-clock time and does not wake the device. For example, mscheck 300000 fires
		// about 300002 ms from now.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + mscheck + 2, oper);
	}
	}.startAsync();
    }
    
    public static void registerUpdate(final Context context, final long mscheck){
    new St.SyncAsycOper(null) {
	@Override
	public void makeOper(St.UniObserver observer) {
        Intent i = new Intent(context, UpdateReceiver.class).setAction(ACTION_UPDATE);
        PendingIntent oper = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(oper);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + mscheck + 2, oper);
	}
	}.startAsync();
    }

    /**
     * Delays in milliseconds: 3600000 is one hour and 300000 is five minutes.
     */
    public static final long UPDATE_SUCCESS = 3600000;
    public static final long UPDATE_ERROR = 300000;
   
}
