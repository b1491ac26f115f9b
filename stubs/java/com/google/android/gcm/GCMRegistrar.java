/*
 * Stand-in for com.google.android.gcm.GCMRegistrar, the GCM registration helper, written from its
 * caller (SplashScreen). Google's push service cannot be reached here: register() makes a
 * registration id itself, keeps it in the app's preferences and starts the app's
 * GCMIntentService (<package>.GCMIntentService) with the registration intent, as the real service
 * would, so that onRegistered runs there.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/**
	 * Push needs Android 2.2 (API 8) or later.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when the app's manifest does not declare its GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		String className = getServiceClassName(context);
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), className), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + className + " declared in the manifest");
		}
	}

	/**
	 * The stored registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers for the given senders: a new registration id is made (an already stored one is
	 * kept), stored, and handed to the app's GCMIntentService in an ACTION_REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id");
		}
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = UUID.randomUUID().toString();
		}
		storeRegistrationId(context, regId);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), getServiceClassName(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	static void storeRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
