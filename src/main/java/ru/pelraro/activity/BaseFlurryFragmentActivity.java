/*
 * Base activity that opens a Flurry analytics session on every resume and ends it on every pause,
 * as long as useFlurrySession is true when those callbacks run.
 */
package ru.pelraro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

public class BaseFlurryFragmentActivity extends FragmentActivity {
	public static String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";

	/**
	 * A subclass that sets this to false before onResume gets neither the session start nor the
	 * session end.
	 */
	protected boolean useFlurrySession = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onResume() {
		if (useFlurrySession) {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogEvents(true);
			FlurryAgent.onStartSession(this, FLURRY_APP_ID);
		}
		super.onResume();
	};

	@Override
	protected void onPause() {
		try {
			if (useFlurrySession)
				FlurryAgent.onEndSession(this);
		} catch (Throwable e) {}
		super.onPause();
	};

	@Override
	protected void onDestroy() {
		try{super.onDestroy();}catch(Throwable t){}
	};
}
