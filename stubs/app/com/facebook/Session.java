// Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.Session.
// Opening signs in the account of the settings file (stubs/facebook.properties, or the file the
// system property facebook.properties names) and runs the registered callbacks.
package com.facebook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Properties account;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** The account that signs in and its friends. */
	private static Properties settings() throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(System.getProperty("facebook.properties", "stubs/facebook.properties"));
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		return settings;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** The signed-in account (id, first_name, friends), null unless opened. */
	Properties getAccount() {
		return account;
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Signs in the account of the settings file (LoginButton's click). */
	public void open() {
		try {
			account = settings();
			accessToken = UUID.randomUUID().toString();
			setState(SessionState.OPENED, null);
		} catch (IOException e) {
			setState(SessionState.CLOSED, e);
		}
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		account = null;
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
