/*
 * Stand-in for net.hockeyapp.android.CrashManagerListener (HockeyApp crash reporting), written
 * from its caller (AppWidgetBase), which overrides onCrashesFound with a boxed Boolean.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	public Boolean onCrashesFound() {
		return Boolean.FALSE;
	}
}
