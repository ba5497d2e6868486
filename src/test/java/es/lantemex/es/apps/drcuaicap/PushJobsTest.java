/*
 * Checks that push messages, fed in as GCM RECEIVE intents, make GCMIntentService post
 * notifications that open the right screens, and that with no stored password nothing is posted.
 * Each push builds the intent from name/value pairs and hands it to GCMBroadcastReceiver.
 * runStartedService then takes the service start the receiver recorded and runs it under
 * Robolectric. It idles every looper so the service's posted work is done before any assertion.
 * The first test reads the posted notifications. The second listens for local "main" broadcasts
 * while MainActivity is open.
 */
package es.lantemex.es.apps.drcuaicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.utils.ActivityStateTracker;
import standin.StandInServer;

/** Push messages, delivered as GCM would: a c2dm RECEIVE intent through the receiver to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Assigned in setUp; its shadow lists what the service posted, keyed by notification id.
	 */
	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// Resets the server and app state so receivers and data from earlier tests in the same JVM
		// do not affect these assertions.
		Screens.freshServer();
		StandInServer.game().addUser("ana", "secreto", "ana@example.com");
		// Both trackers are created with false before any message arrives, so each test starts
		// from the same tracker state.
		ActivityStateTracker.getInstance("GameCoolActivity", false);
		ActivityStateTracker.getInstance("MainActivity", false);
		notifications = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers one push with the given extras (name, value, ...) and runs the service it starts. */
	static void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras go in as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// on extras[i + 1]. All values are strings, so an id like "41" arrives as the string "41".
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// The receiver only records a start of GCMIntentService, which Robolectric does not run by
		// itself.
		new GCMBroadcastReceiver().onReceive(Screens.app(), intent);
		runStartedService();
	}

	static void runStartedService() {
		// Consumes the next recorded start; if the receiver started nothing this is null and the
		// next line fails.
		Intent started = shadowOf((android.app.Application) Screens.app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Runs the service's create and start-command steps on the very intent the receiver built.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// Idles background loopers as well as the main one, so anything the service handed to a
		// handler also runs.
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	static void login() {
		// Writes the same password ana was given in setUp; without it the second test shows that
		// nothing is posted.
		Screens.app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).edit().putString("password", "secreto").commit();
	}

	/** The screen the notification posted under the id opens, with its extras. */
	Intent opens(int id) {
		// Matches by identity the notification posted under the id against each posted one. An id
		// never posted finds no match and ends in the AssertionError below.
		for (Notification posted : shadowOf(notifications).getAllNotifications()) {
			if (shadowOf(notifications).getNotification(id) == posted) return shadowOf(posted.contentIntent).getSavedIntent();
		}
		throw new AssertionError("no notification " + id);
	}

	@Test
	public void eachMessagePostsItsNotificationThatOpensItsScreen() {
		// Logs in first, since without a stored password no message posts a notification.
		login();
		// Stores request 52 locally with estado 1, so that the rejection message for 52 later has
		// a row to update to 3.
		SolicitudBean sent = new SolicitudBean();
		sent.setId(52L);
		sent.setEstado(1);
		sent.setNivel(1);
		sent.setSolicitante("ana");
		sent.setContrincante("bob");
		ClientDB.create(Robolectric.buildActivity(Activity.class).get(), "", sent);
		push("type", "response", "idgame", "41", "word", "casa", "points", "3", "username", "bob");
		push("type", "Lapsed", "idgame", "42");
		push("type", "resigned", "idgame", "43", "looser", "bob");
		push("type", "request", "status", "1", "opponent", "ana", "solicitant", "bob", "date", "hoy", "idRequest", "51", "levelRequest", "2");
		push("type", "request", "status", "3", "opponent", "bob", "solicitant", "ana", "date", "hoy", "idRequest", "52", "levelRequest", "1");
		push("type", "ring");
		push("type", "game");
		// Seven messages leave six notifications. Those checked below are keyed by the game or
		// request id their message carried.
		assertEquals(6, shadowOf(notifications).size());

		// Games 41 to 43 come from the response, Lapsed and resigned messages. Each opens
		// GameCoolActivity with idgame parsed to the long 41, 42 or 43.
		for (int game = 41; game <= 43; game++) {
			assertEquals(GameCoolActivity.class.getName(), opens(game).getComponent().getClassName());
			assertEquals(game, opens(game).getLongExtra("idgame", -1));
		}
		// The challenge from bob is titled with the solicitant's name followed by the
		// space_challenge_you string.
		assertEquals("bob" + Screens.app().getString(R.string.space_challenge_you),
				shadowOf(shadowOf(notifications).getNotification(51)).getContentTitle().toString());
		assertEquals(DecideRequestActivity.class.getName(), opens(51).getComponent().getClassName());
		assertEquals(51, opens(51).getLongExtra("idRequest", -1));
		assertNotNull(opens(51).getSerializableExtra("request"));
		// The status-3 request opens MainActivity with requestRejected set to 52, not
		// DecideRequestActivity.
		assertEquals(MainActivity.class.getName(), opens(52).getComponent().getClassName());
		assertEquals(52, opens(52).getLongExtra("requestRejected", -1));
		// Opening that screen moves stored request 52 from estado 1 to 3 and removes notification
		// 52.
		MainActivity main = Screens.launch(opens(52));
		assertEquals(3, ClientDB.getRequest(main, "", 52L).getEstado());
		assertNull(shadowOf(notifications).getNotification(52));
	}

	@Test
	public void withTheMainScreenOpenAMessageRefreshesItAndWithNoLoginNothingIsPosted() {
		// Collects the "action" extra of every local broadcast sent with action "main".
		List<String> received = new ArrayList<String>();
		LocalBroadcastManager.getInstance(Screens.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getStringExtra("action"));
			}
		}, new IntentFilter("main"));
		push("type", "response", "idgame", "41", "word", "casa", "points", "3", "username", "bob");
		push("type", "ring");
		// No password is stored yet, so neither the game response nor the ring posts anything or
		// broadcasts.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, received.size());

		login();
		Screens.launch(new Intent(Screens.app(), MainActivity.class));
		push("type", "response", "idgame", "41", "word", "casa", "points", "3", "username", "bob");
		push("type", "request", "status", "1", "opponent", "ana", "solicitant", "bob", "date", "hoy", "idRequest", "51", "levelRequest", "2");
		// With MainActivity in front, the two messages produce broadcasts instead of
		// notifications; the second one carries "refresh".
		Screens.until("the main screen refreshed", () -> received.size() == 2);
		assertEquals("refresh", received.get(1));
		assertEquals(0, shadowOf(notifications).size());
	}
}
