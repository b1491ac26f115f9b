/*
 * Base activity that hooks each lifecycle step into analytics, the shared back stack and the
 * landscape preference. onCreate starts the analytics session and records a page view, and
 * onDestroy ends the session. Pause, resume and back press are reported to ActivityBackStackBase
 * whenever it has an instance, and the search key shows a memory usage toast.
 */
package ru.pelraro.contentapps.engine.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;

import ru.pelraro.contentapps.engine.ActivityBackStackBase;
import ru.pelraro.contentapps.engine.Flurry;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;

public class BaseActivity extends Activity
{
	/**
	 * Starts as true, so the first onResume changes orientation only when the preference forbids
	 * landscape.
	 */
	boolean canRunLandscape = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FlurryAgent.onStartSession(this, MainBase.FLURRY_APP_ID);
		// get() may return null, so every hook checks it before use.
		if(ActivityBackStackBase.get() != null){
            ActivityBackStackBase.get().onCreate(this);
        }

        Flurry.pageView();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	@Override
	protected void  onPause(){
        if(ActivityBackStackBase.get() != null){
            ActivityBackStackBase.get().onPause(this);
        }


		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
        // When the back stack handles the press the activity simply finishes; otherwise the
        // default back behavior runs.
        if (ActivityBackStackBase.get() != null && ActivityBackStackBase.get().onBackPress(this))
        	finish();
        else
        	super.onBackPressed();    
        
	}

	@Override
	protected void onResume()
	{
		if(ActivityBackStackBase.get() != null){
            ActivityBackStackBase.get().onResume(this);
        }
		
		if (PrefManagerBase.getInstanceBase().isCanLandscape() != canRunLandscape)
		{
			canRunLandscape = PrefManagerBase.getInstanceBase().isCanLandscape();
			// UNSPECIFIED lets the system choose the orientation; otherwise the screen is locked
			// to portrait.
			setRequestedOrientation( canRunLandscape ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
			
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean r = false;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
				BaseFragmentActivity.showMemUsage(BaseActivity.this);
				r = true;
				break;
			default:
				r = super.onKeyDown(keyCode, event);

		}
		
		return r;
	}

}
