/*
 * Stand-in for net.hockeyapp.android.CrashManagerListener (HockeyApp crash reporting), written
 * from its caller (AppWidgetBase), which overrides onCrashesFound with a boxed Boolean.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	/**
	 * Asked when reports of earlier crashes are found: TRUE sends them, anything else keeps them
	 * for the next start.
	 */
	public Boolean onCrashesFound() {
		return Boolean.FALSE;
	}
}
