/*
 * Stand-in for net.hockeyapp.android.CrashManager (HockeyApp crash reporting), written from its
 * caller (AppWidgetBase). Crash reporting is an outside service and is not rebuilt here:
 * register() only logs that it was called.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public final class CrashManager {

	public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
		Log.i("CrashManager", "register " + appIdentifier);
	}
}
