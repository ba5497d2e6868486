/*
 * Robolectric tests follow each way the new-game screen offers to find an opponent: search by
 * nick, Facebook friends, a random player, recent opponents and a game against cuaicap. setUp
 * resets the server, clears any active Facebook session and adds two players. Tests reach screens
 * with Accounts.open and the local helpers newGame and openRow. They then wait for server replies
 * with Screens.until before checking lists, dialogs, or the nick extra of the profile screen that
 * was started.
 */
package es.lantemex.es.apps.drcuaicap;

import static es.lantemex.es.apps.drcuaicap.Accounts.open;
import static es.lantemex.es.apps.drcuaicap.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import standin.StandInServer;

/** Jobs: the new-game menu and each way to find an opponent. */
@RunWith(RobolectricTestRunner.class)
public class NewGameJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.freshServer();
		// The Facebook session is static, so it is cleared here. Only a test that taps the auth
		// button has one.
		Session.setActiveSession(null);
		StandInServer.game().addUser("ana", Accounts.PASSWORD, "ana@example.com", "100000000000001");
		StandInServer.game().addUser("luis", Accounts.PASSWORD, "luis@example.com", "100000000000002");
	}

	/** The action bar's "new" on the main screen. */
	private static CreateGameBasicActivity newGame(MainActivity main) {
		return open(main, ((ActionBarCuaicap) main.findViewById(R.id.actionbar)).getCreate(), CreateGameBasicActivity.class);
	}

	private static String nickShown(Activity profile) {
		// The nick is read from the launch intent, so the test checks whom the profile was opened
		// for without waiting for it to load.
		return profile.getIntent().getStringExtra("nick");
	}

	/** Taps the row of the list at the position. */
	private static <T extends Activity> T openRow(Activity from, ListView list, int position, Class<T> screen) {
		// performItemClick needs the row view, so one is built from the adapter. The position also
		// serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The click only starts an intent, and launch creates the activity from it.
		return Screens.launch(Screens.started(from, screen));
	}

	@Test
	public void newGameMenuLeadsToEveryWayToFindAnOpponent() {
		CreateGameBasicActivity basic = newGame(Accounts.login("ana"));
		// rows and screens are parallel arrays: each tap must start the screen at the same index,
		// read as the next started intent.
		int[] rows = {R.id.ll_search, R.id.ll_facebook, R.id.ll_random, R.id.ll_recents, R.id.ll_cuaicap};
		Class<?>[] screens = {CreateGameSearchActivity.class, CreateGameFacebookActivity.class,
				CreateGameRandomActivity.class, CreateGameRecentsActivity.class, CreateGameCuaicapActivity.class};
		for (int i = 0; i < rows.length; i++) {
			basic.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aGuestCanOnlyPlayDrCuaicap() {
		LoginActivity login = Accounts.loginScreen();
		CreateGameBasicActivity basic = open(login, R.id.tv_skip, CreateGameBasicActivity.class);
		// After forgetStarted, a null next intent below means that the tap started nothing. For a
		// guest, only the cuaicap row opens its screen.
		Accounts.forgetStarted(basic);
		for (int row : new int[] {R.id.ll_search, R.id.ll_facebook, R.id.ll_random, R.id.ll_recents}) {
			basic.findViewById(row).performClick();
			assertNull(shadowOf(basic).getNextStartedActivity());
		}
		open(basic, R.id.ll_cuaicap, CreateGameCuaicapActivity.class);
	}

	@Test
	public void searchFindsAPlayerAndOpensTheirProfile() {
		CreateGameSearchActivity search = open(newGame(Accounts.login("ana")), R.id.ll_search, CreateGameSearchActivity.class);
		((TextView) search.findViewById(R.id.et_old_pass)).setText("luis");
		assertEquals("luis", nickShown(open(search, R.id.ll_search_button, MenuPublicActivity.class)));
	}

	@Test
	public void searchingAgainWhileASearchRunsStillOpensTheProfile() throws Exception {
		CreateGameSearchActivity search = open(newGame(Accounts.login("ana")), R.id.ll_search, CreateGameSearchActivity.class);
		// settle first so that the screen's startup work is done before the two searches.
		Screens.settle();
		TextView name = (TextView) search.findViewById(R.id.et_old_pass);
		name.setText("luis");
		// Two search actions in a row start two lookups. The loop waits until no live thread with
		// the default Thread- name prefix remains, and then each lookup must have started a
		// profile screen.
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// both answers are in before the screen handles the first
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().startsWith("Thread-"))) {
			Thread.sleep(25);
		}
		// Started intents are taken one at a time, so two profile intents must exist, both for the
		// same nick.
		assertEquals("luis", nickShown(Screens.launch(Screens.started(search, MenuPublicActivity.class))));
		assertEquals("luis", nickShown(Screens.launch(Screens.started(search, MenuPublicActivity.class))));
	}

	@Test
	public void searchForOneselfOrAnUnknownNickFindsNobody() {
		CreateGameSearchActivity search = open(newGame(Accounts.login("ana")), R.id.ll_search, CreateGameSearchActivity.class);
		((TextView) search.findViewById(R.id.et_old_pass)).setText("  Ana ");
		search.findViewById(R.id.ll_search_button).performClick();
		assertEquals(search.getString(R.string.search_for_yourself), text(search, R.id.tv_no_results));
		((TextView) search.findViewById(R.id.et_old_pass)).setText("nadie");
		search.findViewById(R.id.ll_search_button).performClick();
		// An unknown nick needs the server's empty reply, so the test waits until the message text
		// and its visibility are both right.
		Screens.until("no results", () -> search.getString(R.string.no_results).equals(text(search, R.id.tv_no_results))
				&& search.findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);
	}

	@Test
	public void randomOpponentIsChallengedUntilNobodyIsLeft() {
		CreateGameRandomActivity random = open(newGame(Accounts.login("ana")), R.id.ll_random, CreateGameRandomActivity.class);
		// Choosing a level sends the request and returns to the main list, which then holds one
		// request, to the only other player.
		MainActivity main = open(random, R.id.btn_one_letter, MainActivity.class);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("luis", ((SolicitudBean) list.getAdapter().getItem(0)).getContrincante());

		// luis already has ana's request: nobody else is free
		CreateGameRandomActivity again = open(newGame(main), R.id.ll_random, CreateGameRandomActivity.class);
		again.findViewById(R.id.btn_two_letters).performClick();
		// With no one free, a dialog appears and the level buttons show again for another try.
		Screens.until("nobody free", () -> Accounts.dialogText(again) != null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_buttons_level).getVisibility());
	}

	@Test
	public void aFailedRandomRequestIsToldAndTheLevelsComeBack() {
		CreateGameRandomActivity random = open(newGame(Accounts.login("ana")), R.id.ll_random, CreateGameRandomActivity.class);
		Screens.settle();
		// ana's password changed on another phone: the server refuses this phone's session and login
		StandInServer.game().addUser("ana", "otra", "ana@example.com");
		random.findViewById(R.id.btn_one_letter).performClick();
		// The refused session and the failed new login show up as the lost-connection dialog, and
		// the level buttons come back.
		Screens.until("connection error", () -> random.getString(R.string.error_lost_connection_servidor).equals(Accounts.dialogText(random)));
		assertEquals(View.VISIBLE, random.findViewById(R.id.ll_buttons_level).getVisibility());
	}

	@Test
	public void recentOpponentsAreListedSortedAndOpenTheirProfile() throws Exception {
		// A third player is added so that two recent opponents can be checked for order.
		StandInServer.game().addUser("bea", Accounts.PASSWORD, "bea@example.com");
		MainActivity main = Accounts.login("ana");
		CreateGameRecentsActivity recents = open(newGame(main), R.id.ll_recents, CreateGameRecentsActivity.class);
		// Before any request the recents screen shows its empty view.
		Screens.until("no recents", () -> recents.findViewById(R.id.no_recents).getVisibility() == View.VISIBLE);

		// Requests sent straight through Client, not through the screens, make the two players
		// recent opponents.
		Client.request(main, "luis", 1);
		Client.request(main, "bea", 2);
		CreateGameRecentsActivity again = open(newGame(main), R.id.ll_recents, CreateGameRecentsActivity.class);
		ListView list = (ListView) again.findViewById(android.R.id.list);
		Screens.until("recents", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("bea", ((PerfilPublicoBean) list.getAdapter().getItem(0)).getNick());
		// Tapping the second row opens the profile of the player who sorted last.
		assertEquals("luis", nickShown(openRow(again, list, 1, MenuPublicActivity.class)));
	}

	@Test
	public void drCuaicapStartsAGameAtOnceButOnlyOne() throws Exception {
		CreateGameCuaicapActivity cuaicap = open(newGame(Accounts.login("ana")), R.id.ll_cuaicap, CreateGameCuaicapActivity.class);
		// A cuaicap game opens the game screen at once. Its idgame extra, 0 when absent, is looked
		// up in the local database.
		long id = open(cuaicap, R.id.btn_one_letter, GameCoolActivity.class).getIntent().getLongExtra("idgame", 0);
		assertEquals("cuaicap", ClientDB.getGame(cuaicap, "", id).getSolicitud().getContrincante());

		// A second cuaicap game is refused with a dialog while the first one is open.
		cuaicap.findViewById(R.id.btn_two_letters).performClick();
		Screens.until("too many cuaicap games",
				() -> cuaicap.getString(R.string.too_many_cuaicap_games).equals(Accounts.dialogText(cuaicap)));
	}

	@Test
	public void facebookFriendsWhoPlayAreListedAndOpenTheirProfile() {
		LoginActivity login = Accounts.loginScreen();
		// After logging in through the Facebook button, the friends list must show exactly one
		// player, and that row opens their profile.
		login.findViewById(R.id.authButton).performClick();
		CreateGameFacebookActivity friends = open(newGame(Accounts.main(login)), R.id.ll_facebook, CreateGameFacebookActivity.class);
		ListView list = (ListView) friends.findViewById(android.R.id.list);
		Screens.until("friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("luis", nickShown(openRow(friends, list, 0, MenuPublicActivity.class)));
	}

	@Test
	public void withoutAFacebookSessionDrCuaicapAsksToLogIn() {
		CreateGameFacebookActivity friends = open(newGame(Accounts.login("ana")), R.id.ll_facebook, CreateGameFacebookActivity.class);
		// Without a Facebook session the bubble asks the player to log in instead of listing
		// friends.
		assertEquals(friends.getString(R.string.login_register_facebook), text(friends, R.id.tv_bubble));
	}
}
