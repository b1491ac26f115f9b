/*
 * Keeps an app-wide record of paused activities and coordinates what happens when they come back.
 * onPause appends an ActivityEntry for each paused activity unless it was marked by a back press,
 * fires ACTIVITY_PAUSED to listeners and schedules a delayed foreground check. onResume uses that
 * check's flag and the recorded entries to bring a stored article in front of the main screen, or
 * to drop a resumed article's entry. onCreate must run before onResume so that lastCreated can
 * tell a fresh activity from a returning one.
 */
package ru.pelraro.contentapps.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

import ru.pelraro.contentapps.engine.activity.ArticleBase;
import ru.pelraro.contentapps.engine.activity.MainBase;

public abstract class ActivityBackStackBase {
	public static interface OnActivityEvent
	{
		static final int ACTIVITY_PAUSED = 1;
		
		void onActivityEvent(int event, Activity a, Object param);
	}
	
	/**
	 * Record of one activity on the stack: its runtime class plus the state needed to recognise it
	 * again.
	 */
	public static class ActivityEntry
	{
		public Class<?> clazz;
		public Object param;
		public Object param2;
		
		public ActivityEntry(Class<?> clazz, Object param)
		{
			this.clazz=clazz;
			this.param=param;
		}
		
		public ActivityEntry(Activity a)
		{
			this.clazz=a.getClass();
			// Article screens are keyed by their current article info and array; other activities
			// by their launch intent.
			if (a instanceof ArticleBase)
			{
				param=(((ArticleBase)a).getCurrentArticleInfo());
				param2=(((ArticleBase)a).getCurrentArticleArray());
			} else
				param=a.getIntent();
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof ActivityEntry)
			{
				ActivityEntry ae=(ActivityEntry)o;
				// Entries match when the classes are equal and param is the same object reference,
				// not merely an equal one; otherwise identity through super.equals decides.
				if (ae.clazz.equals(clazz)&&
					ae.param==param)
					return true;
			}
			return super.equals(o);
		}
	}
	
	
	/**
	 * Stays null until assigned elsewhere; get() and the handler's background check both depend on
	 * it.
	 */
	protected static ActivityBackStackBase INSTANCE=null;
	
	public static ActivityBackStackBase get()
	{
		return INSTANCE;
	}
	
	protected Vector<ActivityEntry> g_arActivities=new Vector<ActivityEntry>();
	protected Activity lastCreated=null;
	protected Activity lastBackPress=null;
	protected boolean wasInBackground = true;
	protected Vector<OnActivityEvent> arEventListener = new Vector<OnActivityEvent>(); 
	
	static final int CHECK_BACKGROUND = 1;
	static final int SEND_BIG_BANNER_EVENT = 2;
	static final int CLEAR_DISABLE_KEYGUARD = 3;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first initialises this class,
	 * so all three messages are handled on that thread.
	 */
	protected static Handler m_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == CHECK_BACKGROUND)
				get().wasInBackground = isApplicationBroughtToBackground((Context)msg.obj);
			else
			if (msg.what == SEND_BIG_BANNER_EVENT)
				Flurry.bigBanner();
			else
			if (msg.what == CLEAR_DISABLE_KEYGUARD)
			{
				try {
					Activity a = (Activity)msg.obj;
					a.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				} catch (Throwable t){}
			}
		}
	};
	
	/**
	 * Looks only at the single topmost running task: returns true when its top activity belongs to
	 * another package, and false for this app or an empty task list.
	 */
	public static boolean isApplicationBroughtToBackground(Context c) {
		ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity; 
	        if (!topActivity.getPackageName().equals(c.getPackageName())) {
	            return true;
	        }
	    }

	    return false;
	}
	
	public void onResume(Activity a)
	{
		// Only the first resume of the main screen after a background period logs the banner
		// event, 200 ms later; resetting the flag makes later resumes skip it.
		if (a instanceof MainBase && wasInBackground)
		{
			//send event
			m_handler.sendEmptyMessageDelayed(SEND_BIG_BANNER_EVENT, 200);
			wasInBackground = false;
		}
		
		// An activity that is not the one just created is returning to the front, so the recorded
		// stack needs adjusting.
		if (a!=lastCreated)
		{
			if (a instanceof MainBase)
			{
				// If an article is shown instead, marking the main screen as back-pressed stops
				// its coming onPause from adding an entry.
				if (moveFore(a))
				{
					lastBackPress = a;
					return;
				}
			}
			if (a instanceof ArticleBase)
			{
				int index = -1;
				ActivityEntry e = new ActivityEntry(a);
				// Searches from the newest entry so the most recent matching record is found.
				for (int i = g_arActivities.size()-1;i>=0;i--)
				{
					ActivityEntry ae = g_arActivities.get(i);
					if (ae.equals(e))
					{
						index = i;
						break;
					}
				}
				// Only a match above index 0 is removed; no match (-1) and a match at index 0
				// leave the list unchanged.
				if (index>0)
				{
					g_arActivities.remove(index);
				}
			}
		}
		// Cleared so that a later resume of the same activity is treated as a return.
		lastCreated = null;
	}
	
	public void putArticle(ArticleBase a)
	{
		g_arActivities.add(new ActivityEntry(a));
	}
	
	public void onPause(Activity a)
	{
		// An activity marked by a back press is leaving, so it is not recorded.
		if (a==lastBackPress) ;
		else
			g_arActivities.add(new ActivityEntry(a));
		lastBackPress = null;
		sendEvent(OnActivityEvent.ACTIVITY_PAUSED, a, null);
		// Removing pending checks first means only the latest pause's check runs; 200 ms later it
		// tests whether another app's activity is now on top.
		m_handler.removeMessages(CHECK_BACKGROUND);
		m_handler.sendMessageDelayed(m_handler.obtainMessage(CHECK_BACKGROUND, a), 200);
	}
	
	public void onCreate(Activity a)
	{
		lastCreated = a;
		
		// On a locked screen the window asks to dismiss the keyguard, and the handler clears that
		// flag again one second later.
		if (isKeyGuard(a))
		{
			a.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			m_handler.sendMessageDelayed(m_handler.obtainMessage(CLEAR_DISABLE_KEYGUARD, a), 1000);
		}
		else
			a.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	public boolean moveFore(Context c)
	{
		try
		{
			if (g_arActivities.size() > 0)
			{
				ActivityEntry a = g_arActivities.get(g_arActivities.size() - 1);
				// Needs the newest entry's class to be exactly ArticleBase, not a subclass, and a
				// live base instance; any exception is printed and reported as false.
				if (a.clazz == ArticleBase.class && ArticleBase.getBaseInstance()!=null)
				{
					ArticleBase.show(c);
					return true;
				}
			}
		} catch (Throwable th){th.printStackTrace();}
		return false;
	}

	public abstract boolean onBackPress(Activity a);
	
	public void addEventListener(OnActivityEvent listener)
	{
		arEventListener.add(listener);
	}
	
	public void removeEventListener(OnActivityEvent listener)
	{
		arEventListener.remove(listener);
	}
	
    private void sendEvent(int event, Activity a, Object param)
    {
    	// Iterating from the end means a listener that removes itself during its callback does not
    	// make the loop skip another; each listener's exception is printed and the remaining
    	// listeners still run.
    	for (int i = arEventListener.size()-1; i>=0; i--)
    	{
    		try {
    		arEventListener.get(i).onActivityEvent(event, a, param);
    		} catch (Throwable th)
    		{
    			th.printStackTrace();
    		}
    	}
    	
    }
	
	public static boolean isKeyGuard(Context c)
    {
        KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
	
	/**
	 * Resets the entries, listeners and markers but leaves wasInBackground as it is.
	 */
	public void clear()
	{
		g_arActivities.clear();
		arEventListener.clear();
		lastCreated = null;
		lastBackPress = null;
	}
}
