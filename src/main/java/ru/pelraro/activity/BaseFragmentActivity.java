/*
 * Base activity that starts a FlurryAgent session in onCreate and ends it in onDestroy. It
 * requests portrait orientation when isSamsung() is true, before super.onCreate runs. Any
 * Throwable from ending the session, from super.onDestroy or from super.onBackPressed is
 * swallowed.
 */
package ru.pelraro.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

/**
 * Базовый класс дял активити - применяется для обработки общих функций Вроде
 * onCreate и прочих.
 */
public class BaseFragmentActivity extends FragmentActivity
{

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	boolean canRunLandscape = true;

	/**
	 * Computed once when the class loads, from two constant strings, and returned unchanged by
	 * isSamsung().
	 */
	private static boolean isSamsung = "hockey".equals("samsung");

	public static boolean isSamsung()
	{
		return isSamsung;
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Session end and super.onDestroy sit in separate try blocks, so a failure in the
			// first still lets the second run.
			FlurryAgent.onEndSession(this);
		}
		catch (Throwable e)
		{

		}
		try
		{
			super.onDestroy();
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Flurry
	 */
	public static final String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";
	public static final String FLURY_OPEN = "open_";

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// The session starts and the orientation is requested before super.onCreate.
		FlurryAgent.onStartSession(this, FLURRY_APP_ID);
		if (isSamsung())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			super.onBackPressed();
		}
		catch (Throwable e)
		{
		}
	}

}
