// Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.Request.
// Answers from the session's account (see Session): the user and the ids of its friends.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	/** Calls back on the main thread with the signed-in user, or null when the session is not open. */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Properties account = session.isOpened() ? session.getAccount() : null;
				GraphUser user = account == null ? null
						: new GraphUser(account.getProperty("id"), account.getProperty("first_name"));
				callback.onCompleted(user, new Response());
			}
		});
	}

	/** Calls back on the main thread with the user's friends (ids only), or null when the session is not open. */
	public static void executeMyFriendsRequestAsync(final Session session, final GraphUserListCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Properties account = session.isOpened() ? session.getAccount() : null;
				List<GraphUser> friends = null;
				if (account != null) {
					friends = new ArrayList<GraphUser>();
					for (String id : account.getProperty("friends", "").split(",")) {
						if (id.trim().length() > 0) {
							friends.add(new GraphUser(id.trim(), null));
						}
					}
				}
				callback.onCompleted(friends, new Response());
			}
		});
	}
}
