// Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.UiLifecycleHelper.
// Keeps an active session and runs the activity's callback on its changes while the activity is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			Session.setActiveSession(new Session());
		}
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	/** The stand-in signs in without a login screen: there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
		Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {
	}

	/** The active session lives as long as the process. */
	public void onSaveInstanceState(Bundle outState) {
	}
}
