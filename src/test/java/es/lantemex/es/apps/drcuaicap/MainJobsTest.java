/*
 * Robolectric tests drive the main list, its menu, leaving and logging out, and the tutorial
 * against a game server that is reset before each test. setUp adds four players with one shared
 * password. call, token and request act on the server over HTTP the way other players' apps would.
 * main then fixes the tutorial flag and logs in. Tests wait for asynchronous loads with until and
 * settle, read list rows straight from the adapter, and read started screens as intents. tearDown
 * calls settle after every test.
 */
package es.lantemex.es.apps.drcuaicap;

import static es.lantemex.es.apps.drcuaicap.LoginJobsTest.logIn;
import static es.lantemex.es.apps.drcuaicap.LoginJobsTest.login;
import static es.lantemex.es.apps.drcuaicap.Screens.app;
import static es.lantemex.es.apps.drcuaicap.Screens.freshServer;
import static es.lantemex.es.apps.drcuaicap.Screens.launch;
import static es.lantemex.es.apps.drcuaicap.Screens.started;
import static es.lantemex.es.apps.drcuaicap.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import standin.StandInServer;

/** The main list and its menu, the tutorial and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/**
	 * Session tokens by nick, filled lazily by token so each player logs in to the server at most
	 * once. JUnit makes a new instance for each test, so no token carries over from one test to
	 * another.
	 */
	private final Map<String, String> tokens = new HashMap<>();

	/** A call to the stand-in game server, as another player's app makes it. */
	static JsonNode call(String path, String json) throws Exception {
		// Posts the JSON body to the given path of the game service and parses the reply. Any
		// status other than 200 gives null, so callers that chain get on the result throw
		// NullPointerException when the server refuses.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.wordservice.example/services/molino/palabrear/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Closing the stream in try-with-resources finishes the request body before
		// getResponseCode sends the request and reads the status.
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		return c.getResponseCode() == 200 ? new ObjectMapper().readTree(c.getInputStream()) : null;
	}

	/** The session of a seeded player, signed in as its app would. */
	String token(String nick) throws Exception {
		if (!tokens.containsKey(nick)) {
			// The password is sent as the MD5 digest in lowercase hex. %032x pads with leading
			// zeros, so a digest whose first byte is 0x0a still gives all 32 digits instead of 31.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("secreto".getBytes("UTF-8"))));
			// The reply's sesion field becomes the cached token. A refused login makes call return
			// null, and this line then throws.
			tokens.put(nick, call("login/10/", "{\"user\":\"" + nick + "\",\"pass\":\"" + md5 + "\",\"registrationid\":\"x\"}").get("sesion").getTextValue());
		}
		return tokens.get(nick);
	}

	/** The player asks the opponent for a game: the request's id, or the game's against cuaicap. */
	long request(String from, String to) throws Exception {
		// Level and state are sent as the fixed values 1 and 0, and the id field of the reply is
		// read as a long.
		return call("solicitud/10/" + token(from), "{\"contrincante\":\"" + to + "\",\"nivel\":1,\"estado\":0}").get("id").getLongValue();
	}

	@After
	public void tearDown() {
		Screens.settle();
	}

	@Before
	public void setUp() throws Exception {
		// The four players share the password that token hashes, so any of them can act through
		// call.
		freshServer();
		for (String nick : new String[] {"marta", "pedro", "luis", "sofia"}) {
			StandInServer.game().addUser(nick, "secreto", nick + "@example.com");
		}
	}

	static MainActivity main(boolean tutorialPassed) {
		// commit writes the flag synchronously before launch, so MainActivity reads the chosen
		// value when it starts. The tutorial test passes false, and then MainActivity starts the
		// tutorial.
		app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).edit().putBoolean(MainActivity.TUTORIAL_PASSED, tutorialPassed).commit();
		return launch(logIn(login()));
	}

	static ListView list(MainActivity m) {
		return (ListView) m.findViewById(android.R.id.list);
	}

	/** Asserts the row's icon and that its second line is one of the array's phrases. */
	static void row(ListView lv, int position, int icon, int phrases) {
		// The row is built straight from the adapter with no convertView, so the check does not
		// depend on whether the ListView has laid the row out.
		View v = lv.getAdapter().getView(position, null, lv);
		// getCreatedFromResId gives the resource the drawable was loaded from, so the icon is
		// compared by resource id.
		assertEquals(icon, shadowOf(((ImageView) v.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
		String line = ((TextView) v.findViewById(R.id.tv_second_line)).getText().toString();
		// The second line can be any phrase of the string array, so it only has to be a member.
		// The failure message shows the actual text.
		assertTrue(line, Arrays.asList(lv.getResources().getStringArray(phrases)).contains(line));
	}

	@Test
	public void mainListShowsGamesAndPendingRequestsFromTheServer() throws Exception {
		// Four requests are made: one incoming, one to cuaicap, one outgoing, and one that the
		// opponent rejects with state 3 on the next line.
		request("pedro", "marta");
		request("marta", "cuaicap");
		request("marta", "luis");
		long rejected = request("marta", "sofia");
		call("solicitud/10/decidir/" + token("sofia"), "{\"id\":" + rejected + ",\"estado\":3}");
		MainActivity m = main(true);
		// Waiting for exactly three rows shows that the rejected request is not listed.
		until("three rows", () -> list(m).getAdapter() != null && list(m).getAdapter().getCount() == 3);
		ListView lv = list(m);
		// The row order is not fixed, so each icon resource is mapped to its position. If an
		// expected icon is missing, get returns null and unboxing it throws.
		Map<Integer, Integer> icons = new HashMap<>();
		for (int i = 0; i < 3; i++) {
			icons.put(shadowOf(((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId(), i);
		}
		row(lv, icons.get(R.drawable.ic_bubble_warning), R.drawable.ic_bubble_warning, R.array.someone_challenged_you);
		row(lv, icons.get(R.drawable.ic_bubble_play), R.drawable.ic_bubble_play, R.array.cuaicap_waiting);
		row(lv, icons.get(R.drawable.ic_bubble_ask), R.drawable.ic_bubble_ask, R.array.user_waiting_game);
		// The rejected request is still stored in the local database with state 3, even though it
		// has no row.
		assertEquals(3, ClientDB.getRequest(m, "", rejected).getEstado());
	}

	@Test
	public void aRefreshTheServerNoLongerLetsInLogsOut() throws Exception {
		MainActivity m = main(true);
		until("empty list", () -> list(m).getAdapter() != null && list(m).getAdapter().getCount() == 0);
		// settle lets the first load finish, so the refresh below is the call that the server
		// refuses.
		Screens.settle();
		// marta's password changed on another phone: the server refuses this phone's session and login
		StandInServer.game().addUser("marta", "otra", "marta@example.com");
		m.findViewById(R.id.tv_refresh).performClick();
		// The refused refresh has to end in the logged-out state that GameJobsTest.loggedOut
		// checks.
		GameJobsTest.loggedOut(m);
	}

	@Test
	public void menuRefreshesSharesAndOpensSettingsAndTutorial() throws Exception {
		MainActivity m = main(true);
		until("empty list", () -> list(m).getAdapter() != null && list(m).getAdapter().getCount() == 0);
		((es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap) m.findViewById(R.id.actionbar)).getMore().performClick();
		// The action bar's more button shows the menu panel, whose entries are tapped below.
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_menu).getVisibility());
		// A request made after the first load only appears after tapping refresh, so a count of
		// one shows that the refresh reached the server.
		request("pedro", "marta");
		m.findViewById(R.id.tv_refresh).performClick();
		until("request listed", () -> list(m).getAdapter().getCount() == 1);

		m.findViewById(R.id.tv_share).performClick();
		// Share starts a chooser that wraps an ACTION_SEND intent, so both the outer and the inner
		// intent are checked, the inner one with the app's share text.
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(m.getString(R.string.share_txt), send.getStringExtra(Intent.EXTRA_TEXT));
		m.findViewById(R.id.tv_settings).performClick();
		started(m, PreferencesActivity.class);
		m.findViewById(R.id.tv_tutorial).performClick();
		started(m, TutorialActivity.class);
	}

	@Test
	public void backAsksBeforeLeavingAndLogoutClearsTheData() {
		MainActivity m = main(true);
		m.onBackPressed(); // passes over the banner ad when one has arrived
		m.onBackPressed();
		// The second back press shows a confirm dialog. Its positive button sends the app home
		// with the exit flag set.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(m.getString(R.string.really_want_to_leave), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The home intent is started asynchronously, so the test waits for it before reading it.
		until("home", () -> shadowOf(m).peekNextStartedActivity() != null);
		Intent home = shadowOf(m).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && home.getBooleanExtra("exit", false));

		m.findViewById(R.id.tv_logout).performClick();
		// Advances the main looper's clock by three seconds so that posted logout work runs before
		// the login intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent out = started(m, LoginActivity.class);
		assertTrue(out.getBooleanExtra("logout", false));
		// Once LoginActivity is launched with the logout flag, no stored profile and no saved
		// password remain, and it starts a new LoginActivity.
		LoginActivity l = launch(out);
		assertNull(ClientDB.getMyPerfilPrivadoBean(l, ""));
		assertNull(app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getString("password", null));
		started(l, LoginActivity.class);
	}

	static int page(TutorialActivity t) {
		// A tutorial page is identified by the drawable resource of its image.
		return shadowOf(((ImageView) t.findViewById(R.id.ivTutorial)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tutorialOnFirstStartPagesAndIsPassedAtTheEndOrOnCancel() {
		MainActivity m = main(false);
		TutorialActivity t = launch(started(m, TutorialActivity.class));
		assertEquals(R.drawable.tutorial_01, page(t));
		// Back on the first page stays on page 1.
		t.findViewById(R.id.ivBack).performClick();
		assertEquals(R.drawable.tutorial_01, page(t));
		// Nine taps on forward go from page 1 to page 10, the last page.
		for (int i = 0; i < 9; i++) t.findViewById(R.id.ivForward).performClick();
		assertEquals(R.drawable.tutorial_10, page(t));
		t.findViewById(R.id.ivBack).performClick();
		assertEquals(R.drawable.tutorial_09, page(t));
		// From page 9 one forward returns to page 10 without passing the tutorial. The next
		// forward, past the last page, sets the flag and starts MainActivity.
		t.findViewById(R.id.ivForward).performClick();
		assertFalse(app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getBoolean(MainActivity.TUTORIAL_PASSED, false));
		t.findViewById(R.id.ivForward).performClick();
		assertTrue(app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getBoolean(MainActivity.TUTORIAL_PASSED, false));
		started(t, MainActivity.class);

		// The flag is reset so that it is the cancel, not the earlier pass, that sets it again.
		app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).edit().putBoolean(MainActivity.TUTORIAL_PASSED, false).commit();
		m.findViewById(R.id.tv_tutorial).performClick();
		TutorialActivity again = launch(started(m, TutorialActivity.class));
		again.findViewById(R.id.ivCancel).performClick();
		assertTrue(app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getBoolean(MainActivity.TUTORIAL_PASSED, false));
		started(again, MainActivity.class);
	}
}
