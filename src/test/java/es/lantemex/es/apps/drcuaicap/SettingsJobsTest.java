/*
 * Tests the settings screen reached from the main screen. It deletes finished games and the avatar
 * cache, starts a feedback mail and shows the beta dialog for missing features. It opens the
 * privacy page and shows the Facebook disconnect row only after a Facebook sign-in. Players, games
 * and the main screen come from MainJobsTest's setup and helpers, and sign-in from
 * LoginJobsTest.login. Before each test the Session stub's static active session is cleared. After
 * each one the app's worker threads are awaited.
 */
package es.lantemex.es.apps.drcuaicap;

import static es.lantemex.es.apps.drcuaicap.Screens.app;
import static es.lantemex.es.apps.drcuaicap.LoginJobsTest.login;
import static es.lantemex.es.apps.drcuaicap.MainJobsTest.call;
import static es.lantemex.es.apps.drcuaicap.MainJobsTest.list;
import static es.lantemex.es.apps.drcuaicap.Screens.launch;
import static es.lantemex.es.apps.drcuaicap.Screens.started;
import static es.lantemex.es.apps.drcuaicap.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.Session;

import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import standin.StandInServer;

/** The settings screen and the privacy page it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Provides MainJobsTest's setup, players, tokens and requests to this class.
	 */
	private final MainJobsTest players = new MainJobsTest();

	@After
	public void tearDown() {
		// Runs after each test even when it fails, so a failed test's threads are also awaited.
		Screens.settle();
	}

	@Before
	public void setUp() throws Exception {
		// The active session is a static field of the Session stub, so without this a Facebook
		// sign-in from an earlier test would still be open.
		Session.setActiveSession(null);
		players.setUp();
	}

	static PreferencesActivity settings(MainActivity m) {
		m.findViewById(R.id.tv_settings).performClick();
		// Waits for the settings click to start PreferencesActivity, then launches that intent.
		return launch(started(m, PreferencesActivity.class));
	}

	static boolean grey(FragmentActivity a, int id) {
		// Compares the row's current text color with R.color.gray; the test uses this to wait
		// until an action has finished.
		return ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.gray);
	}

	/** Shows the "sending" row's dialog: the feature is not there yet. */
	static void noFeature(FragmentActivity a, int row) {
		a.findViewById(row).performClick();
		// Waits until the dialog fragment exists and has a view before reading its bubble text.
		until("dialog", () -> a.getSupportFragmentManager().findFragmentByTag("") != null
				&& a.getSupportFragmentManager().findFragmentByTag("").getView() != null);
		assertEquals(a.getString(R.string.no_feature_beta),
				((TextView) a.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.tv_bubble)).getText().toString());
	}

	@Test
	public void settingsDeleteGamesAndCacheSendFeedbackAndShowTerms() throws Exception {
		// The returned id names the game that marta resigns below; the second request gives the
		// list its other row.
		long game = players.request("marta", "cuaicap");
		players.request("pedro", "marta");
		MainActivity m = MainJobsTest.main(true);
		until("two rows", () -> list(m).getAdapter() != null && list(m).getAdapter().getCount() == 2);
		// Resigns the game on the server directly. The refresh and settle that follow make the
		// local copy store a winner.
		call("partida/10/resign/" + game + "/" + players.token("marta"), "");
		m.findViewById(R.id.tv_refresh).performClick();
		Screens.settle();
		assertTrue(ClientDB.getAllGames(m, "").get(0).getGanador() != null);
		File cache = new File(m.getCacheDir(), "lazyimage");
		// The avatar cache must hold files first, or the later check that it is empty would prove
		// nothing.
		until("avatar cached", () -> cache.list() != null && cache.list().length > 0);
		PreferencesActivity p = settings(m);
		// No Facebook session is open in this test, so the disconnect row is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.ll_disconnect_facebook).getVisibility());

		p.findViewById(R.id.ll_delete_games).performClick();
		until("games deleted", () -> grey(p, R.id.tv_delete_games));
		// Deleting clears both stored games and stored requests.
		assertTrue(ClientDB.getAllGames(p, "").isEmpty() && ClientDB.getAllRequest(p, "").isEmpty());
		m.findViewById(R.id.tv_refresh).performClick();
		Screens.settle();
		shadowOf(Looper.getMainLooper()).idle();
		// After a refresh the list holds one row and no game is stored locally, so the finished
		// game does not come back from the server.
		assertEquals("the deleted game stays gone", 1, list(m).getAdapter().getCount());
		assertTrue(ClientDB.getAllGames(m, "").isEmpty());
		p.findViewById(R.id.ll_delete_cache).performClick();
		until("cache cleared", () -> grey(p, R.id.tv_delete_chache));
		assertEquals(0, cache.list().length);

		p.findViewById(R.id.ll_send_feedback).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT. It is an ACTION_SEND
		// addressed first to R.string.email.
		Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(p.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		noFeature(p, R.id.send_logs);

		p.findViewById(R.id.ll_tos).performClick();
		PrivacyActivity privacy = launch(started(p, PrivacyActivity.class));
		// Reads the HTML the page loaded as data, not a URL.
		String page = shadowOf((WebView) privacy.findViewById(R.id.wv)).getLastLoadData().data;
		assertTrue(page, page.contains("<h2>Privacidad y condiciones de uso</h2>"));
	}

	@Test
	public void settingsWithFacebookSessionOffersDisconnect() {
		StandInServer.game().addUser("lucia", "clave1", "lucia@example.com", "100000000000001");
		LoginActivity a = login();
		// The click opens the Session stub, which signs in the account from the properties file.
		a.findViewById(R.id.authButton).performClick();
		// Sets TUTORIAL_PASSED in the cuaicap preferences before the main screen is launched.
		app().getSharedPreferences("cuaicap", 0).edit().putBoolean(MainActivity.TUTORIAL_PASSED, true).commit();
		PreferencesActivity p = settings(launch(started(a, MainActivity.class)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_disconnect_facebook).getVisibility());
		noFeature(p, R.id.ll_disconnect_facebook);
	}
}
