// Stand-in for the old GCM client jar (a push service): com.google.android.gcm.GCMBroadcastReceiver.
// Passes the c2dm intents it receives to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMRegistrar.startService(context, new Intent(intent));
	}
}
