// Stand-in for the old GCM client jar (a push service): com.google.android.gcm.GCMRegistrar.
// Registering hands out a new id at once, keeps it in SharedPreferences and tells the app's
// GCMIntentService, as GCM would, with a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, "" when none. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
		startService(context, new Intent(REGISTRATION).putExtra("registration_id", registrationId));
	}

	public static void unregister(Context context) {
		String registrationId = getRegistrationId(context);
		preferences(context).edit().remove(REGISTRATION_ID).commit();
		startService(context, new Intent(REGISTRATION).putExtra("unregistered", registrationId));
	}

	/** Hands a c2dm intent to the app's GCMIntentService (the package name + ".GCMIntentService"). */
	static void startService(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
