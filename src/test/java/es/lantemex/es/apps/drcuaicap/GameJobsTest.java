/*
 * Drives whole games on GameCoolActivity, and once on the older GameActivity, under Robolectric.
 * setUp gives each test a new server with users ana and bob and leaves ana logged in. personGame
 * and bobPlays switch the stored profile to bob and back, so one device can play both sides. Each
 * test opens a game through open(), which keeps its ActivityController in the static controller
 * for later recreation. Words come from fittingWord, are typed key by key with send, and are
 * checked as flat strings from shownWords. Session rejection and pushes come from ProfileJobsTest
 * and PushJobsTest.
 */
package es.lantemex.es.apps.drcuaicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.ActivityStateTracker;
import es.lantemex.es.apps.drcuaicap.view.InfoWordDialog;
import es.lantemex.es.apps.drcuaicap.view.SummaryDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import standin.StandInServer;

/** Playing a game on GameCoolActivity, against Dr. Cuaicap and against a person, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	/**
	 * fittingWord only accepts words whose typed part uses these characters. Because the check
	 * uses a short-circuit, a character outside this set stops key() from being asked, so key()
	 * never throws for an accented letter.
	 */
	static final String LETTERS = "abcdefghijklmnñopqrstuvwxyz";
	/**
	 * Static and filled lazily by fittingWord, so the word list is read at most once per run and
	 * shared by every test that uses fittingWord.
	 */
	static List<String> words;
	/**
	 * A bare created Activity, used only as a Context for Client, ClientDB and the shared
	 * preferences; it shows nothing.
	 */
	Activity host;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a new server, so no users, games or requests carry over from an
		// earlier test.
		Screens.freshServer();
		StandInServer.game().addUser("ana", "secreto", "ana@example.com");
		StandInServer.game().addUser("bob", "secreto", "bob@example.com");
		ActivityStateTracker.getInstance("GameCoolActivity", false);
		host = Robolectric.buildActivity(Activity.class).create().get();
		// ana is the default profile; every helper that acts as bob logs ana back in before
		// returning.
		login("ana");
	}

	/** Logs in and stores the profile and password as LoginActivity does. */
	PerfilPrivadoBean login(String nick) throws Exception {
		// The server login gives the profile, which is then written to the local database in place
		// of the previous one, because login runs again at every switch between ana and bob.
		PerfilPrivadoBean me = Client.login(host, nick, "secreto", "regid");
		ClientDB.deletePerfilPrivadoBean(host, "");
		ClientDB.create(host, "", me);
		host.getSharedPreferences("cuaicap", Context.MODE_PRIVATE).edit().putString("password", "secreto").commit();
		new MyProfileSingleton(host, "", true);
		return me;
	}

	/** bob challenges ana, ana accepts: bob, the requester, moves first. */
	PartidaBean personGame() throws Exception {
		login("bob");
		// bob must be the stored profile when the request is made so that it is his, and ana must
		// be stored again before it is decided so that she is the one accepting.
		SolicitudBean request = Client.request(host, "ana", 1);
		login("ana");
		return Client.decideRequest(host, request.getId(), true);
	}

	/** bob plays a word on his own device, then ana's profile is back. */
	void bobPlays(PartidaBean game, String word) throws Exception {
		login("bob");
		// The movement is fetched first because sendMovement is given the word that getMovement
		// returns (getPalabraDevuelta), together with bob's new word.
		Client.sendMovement(host, game.getId(), Client.getMovement(host, game.getId()).getPalabraDevuelta(), word);
		login("ana");
	}

	/** The last game screen opened, to recreate or close it as the system does. */
	static ActivityController<GameCoolActivity> controller;

	static GameCoolActivity open(long idGame) {
		// setup() takes the screen through create, start and resume; the controller is kept so
		// tests can call recreate() on this same screen.
		controller = Robolectric.buildActivity(GameCoolActivity.class, new Intent(Screens.app(), GameCoolActivity.class).putExtra("idgame", idGame)).setup();
		GameCoolActivity screen = controller.get();
		// Loading is done only when the adapter holds at least one word and the progress icon is
		// no longer visible; checking the count alone could pass while a fetch is still running.
		Screens.until("the game shown", () -> screen.wga != null && screen.wga.getCount() > 0
				&& screen.actionbar.getIvProgress().getVisibility() != View.VISIBLE);
		return screen;
	}

	/** The server no longer takes the stored session, and the stored password no longer logs in. */
	void rejectSession() throws Exception {
		// Two steps are needed: the server forgets the session, and the stored password is changed
		// so that the app cannot log in again by itself.
		ProfileJobsTest.endSession(host);
		host.getSharedPreferences("cuaicap", Context.MODE_PRIVATE).edit().putString("password", "otra").commit();
		try {
			// Any id works here. The call must throw HttpException, which proves the rejection is
			// in place before the screen is touched; reaching fail() means it was not.
			Client.getMovement(host, 0L); // a first request, whose new login fails
			fail();
		} catch (org.apache.http.HttpException expected) {
		}
	}

	/** Waits out the app's delay before it opens the login screen after a logout. */
	static void loggedOut(Activity screen) {
		Screens.until("the delay", () -> {
			// Each poll moves the main looper one second ahead until some activity start is
			// queued. peek does not consume it, so Screens.started can still read it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(screen).peekNextStartedActivity() != null;
		});
		// The login screen must be opened with the logout extra set to true, not just opened.
		assertTrue(Screens.started(screen, LoginActivity.class).getBooleanExtra("logout", false));
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The keys of the screen's keyboard, by their letter. */
	static List<TextView> keys(View view, List<TextView> found) {
		// A depth-first walk through the whole view tree. The NO_ID check comes first because
		// getResourceEntryName throws for a view without an id.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) keys(((ViewGroup) view).getChildAt(i), found);
		} else if (view instanceof TextView && view.getId() != View.NO_ID
				&& view.getResources().getResourceEntryName(view.getId()).startsWith("tv_key_")) {
			found.add((TextView) view);
		}
		return found;
	}

	static TextView key(Activity screen, char letter) {
		// A new list is built on every call, so a redrawn keyboard is always read afresh. The
		// first key whose text is exactly the letter wins.
		for (TextView key : keys(screen.findViewById(R.id.keyboard), new ArrayList<TextView>())) {
			if (key.getText().toString().equals(String.valueOf(letter))) return key;
		}
		throw new AssertionError("no key " + letter);
	}

	/** A list word that starts with the fixed letters on screen and needs no disabled key, or null. */
	static String fittingWord(GameCoolActivity screen, Predicate<String> also) throws Exception {
		// The system Spanish word list is read as UTF-8, so 'ñ' and accented words come through
		// intact.
		if (words == null) words = Files.readAllLines(Paths.get("/usr/share/dict/spanish"), StandardCharsets.UTF_8);
		String fixed = Accounts.text(screen, R.id.txt_fixed_letters);
		for (String word : words) {
			// rest is what the player must type after the fixed letters. With fixed "a", "arco"
			// gives "rco"; "mesa" gives null and the word "a" gives an empty rest, and both are
			// skipped.
			String rest = word.startsWith(fixed) ? word.substring(fixed.length()) : null;
			if (rest == null || rest.isEmpty() || !also.test(word)) continue;
			boolean typeable = true;
			// A disabled key has no click listener, so every typed letter must belong to LETTERS
			// and have a clickable key.
			for (char c : rest.toCharArray()) typeable &= LETTERS.indexOf(c) >= 0 && key(screen, c).hasOnClickListeners();
			// Searching for word + " " in the list's joined text rejects words already played. It
			// also rejects a word that ends a shown one, such as "casa" when "escasa" is on
			// screen.
			if (typeable && !shownWords(screen).toString().contains(word + " ")) return word;
		}
		return null;
	}

	/** Opens the keyboard, types the rest of the word on its keys and sends it. */
	static void send(GameCoolActivity screen, String word) {
		// The keyboard starts with the fixed letters in the current word, so only the remaining
		// letters are typed.
		screen.findViewById(R.id.ll_new_word).performClick();
		for (char c : word.substring(Accounts.text(screen, R.id.txt_fixed_letters).length()).toCharArray()) key(screen, c).performClick();
		// Sending before the taps reach the current word would send a shorter word.
		Screens.until("typed", () -> screen.turn.getCurrentWord().equals(word));
		screen.findViewById(R.id.btn_send).performClick();
	}

	static List<String> shownWords(GameCoolActivity screen) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < screen.wga.getCount(); i++) {
			WordBean word = screen.wga.getItem(i);
			// Each entry reads "word TYPE STATE points", for example "arco LEFT OK -1" for the
			// player's own move.
			shown.add(word.getWord() + " " + word.getType() + " " + word.getState() + " " + word.getPoitns());
		}
		return shown;
	}

	@Test
	public void opensAStoredGameOrFetchesItFirst() throws Exception {
		// The one-letter button creates a game against cuaicap and opens it. The id is read from
		// the intent, and -1 means no id was passed.
		Activity create = Robolectric.buildActivity(CreateGameCuaicapActivity.class).setup().get();
		create.findViewById(R.id.btn_one_letter).performClick();
		Intent opening = Screens.started(create, GameCoolActivity.class);
		long idGame = opening.getLongExtra("idgame", -1);

		// On the first pass the game is already stored. On the second the stored games are cleared
		// first, so the screen must fetch the game. Both passes must show the same state and leave
		// the game stored.
		for (int time = 0; time < 2; time++) {
			if (time == 1) ClientDB.clearGames(host, "");
			GameCoolActivity screen = open(idGame);
			PartidaBean stored = ClientDB.getGame(host, "", idGame);
			assertNotNull(stored);
			List<String> shown = shownWords(screen);
			assertEquals(1, shown.size());
			// A new game shows only its opening word, marked START and OK with -1 points.
			assertTrue(shown.get(0), shown.get(0).endsWith(" START OK -1"));
			assertEquals("1", Accounts.text(screen, R.id.tv_current_round));
			assertEquals("0", Accounts.text(screen, R.id.tvPointsMe));
			assertEquals("0", Accounts.text(screen, R.id.tvPointsOpponent));
			assertEquals("cuaicap", Accounts.text(screen, R.id.tvOpponentNick));
			assertFalse(Accounts.text(screen, R.id.tv_bubble).isEmpty());
			assertTrue(shown(screen, R.id.turn));
		}
	}

	@Test
	public void playsWordsAgainstCuaicapUntilAWrongOneLoses() throws Exception {
		PartidaBean game = Client.requestCuaicap(host, 1);
		GameCoolActivity screen = open(game.getId());
		String opening = screen.wga.getItem(0).getWord();
		String fixed = Accounts.text(screen, R.id.txt_fixed_letters);
		// The fixed letters are the opening word's last letter with its accent removed.
		assertEquals(MolinoUtils.removeAccentMark(opening.substring(opening.length() - 1)), fixed);
		for (char c : MolinoUtils.removeAccentMark(opening).toCharArray()) {
			// For each letter of the opening word, the key is clickable only if the letter is
			// among the fixed letters. For example, with opening "casa" and fixed "a", key a works
			// and keys c and s do not.
			if (LETTERS.indexOf(c) >= 0) assertEquals(c + "", fixed.indexOf(c) >= 0, key(screen, c).hasOnClickListeners());
		}
		screen.findViewById(R.id.ll_new_word).performClick();
		assertTrue(screen.turn.isKeyboardVisible());
		// The current word starts as the fixed letters, so three taps and one delete leave it
		// three times over. With fixed "a": "a" plus "aaa" is "aaaa", and delete gives "aaa".
		String edited = fixed + fixed + fixed;
		for (int i = 0; i < 3; i++) key(screen, fixed.charAt(0)).performClick();
		screen.findViewById(R.id.iv_delete).performClick();
		Screens.until("typed and deleted", () -> screen.turn.getCurrentWord().equals(edited));
		screen.findViewById(R.id.iv_clear).performClick();
		Screens.until("cleared", () -> screen.turn.getCurrentWord().equals(fixed));
		screen.findViewById(R.id.ll_new_word).performClick();

		String mine = fittingWord(screen, w -> true);
		send(screen, mine);
		// cuaicap has answered once the list holds two entries with the player's word at the top.
		Screens.until("cuaicap's answer", () -> shownWords(screen).size() == 2 && shownWords(screen).get(0).startsWith(mine + " "));
		List<String> shown = shownWords(screen);
		assertEquals(mine + " LEFT OK -1", shown.get(0));
		assertTrue(shown.get(1), shown.get(1).matches(".+ RIGHT OK \\d+"));
		// The player's score is the word length minus one; "arco" scores 3.
		assertEquals(String.valueOf(mine.length() - 1), Accounts.text(screen, R.id.tvPointsMe));
		assertTrue(shown(screen, R.id.turn));

		// Each fixed character is repeated four times, for example "a" becomes "aaaa". The test
		// expects this to be judged wrong.
		String wrong = Accounts.text(screen, R.id.txt_fixed_letters).replaceAll(".", "$0$0$0$0");
		send(screen, wrong);
		Screens.until("the loser panel", () -> shown(screen, R.id.rl_looser));
		assertEquals(wrong + " LEFT WRONG 0", shownWords(screen).get(1));
		assertFalse(shown(screen, R.id.rl_winner));
		assertFalse(shown(screen, R.id.turn));
		// The loss is also written to the local database, with cuaicap as the winner.
		assertEquals("cuaicap", ClientDB.getGame(host, "", game.getId()).getGanador());
	}

	@Test
	public void showsAWordsDefinitionFromTheDictionary() throws Exception {
		Set<String> dictionary = new HashSet<String>();
		// The dictionary's headwords are the first tab-separated field of each index line.
		for (String line : Files.readAllLines(Paths.get("/usr/share/dictd/freedict-spa-eng.index"), StandardCharsets.UTF_8)) {
			dictionary.add(line.split("\t")[0]);
		}
		GameCoolActivity screen = open(Client.requestCuaicap(host, 1).getId());
		String mine = fittingWord(screen, dictionary::contains);
		// Each pass plays some other fitting word and waits for cuaicap's reply and the return of
		// the turn, which brings new fixed letters. Then it tries again for a dictionary word.
		while (mine == null) { // no dictionary word fits this turn: another word first
			String other = fittingWord(screen, w -> true);
			send(screen, other);
			Screens.until("cuaicap's answer", () -> shownWords(screen).get(0).startsWith(other + " ") && shown(screen, R.id.turn));
			mine = fittingWord(screen, dictionary::contains);
		}
		String word = mine;
		send(screen, word);
		Screens.until("my word shown", () -> shownWords(screen).get(0).startsWith(word + " "));
		((ListView) screen.findViewById(R.id.lvWords)).performItemClick(null, 0, 0);
		Screens.until("the definition", () -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View dialog = ((InfoWordDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		assertEquals(word, ((TextView) dialog.findViewById(R.id.tv_word)).getText().toString());
		// The lemma is shown in parentheses and may carry accents, so they are removed before the
		// comparison.
		assertEquals("(" + word + ")", MolinoUtils.removeAccentMark(((TextView) dialog.findViewById(R.id.tv_lema)).getText().toString()));
		assertTrue(((ListView) dialog.findViewById(R.id.lv)).getAdapter().getCount() > 0);

		// The definition dialog must not come back after the activity is recreated.
		GameCoolActivity again = controller.recreate().get();
		Screens.until("the dialog dropped", () -> again.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	static void confirm() {
		// Presses the positive button of the latest confirmation dialog, which both the poke and
		// give-up icons open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pokesTheOpponentThenGivesUpAndChallengesAgain() throws Exception {
		GameCoolActivity screen = open(personGame().getId());
		// bob made the request and moves first, so ana's turn panel is hidden.
		assertFalse(shown(screen, R.id.turn));
		assertEquals("bob", Accounts.text(screen, R.id.tvOpponentNick));
		screen.actionbar.getIvPoke().performClick();
		confirm();
		Screens.until("poke_ok", () -> screen.getString(R.string.poke_ok).equals(ShadowToast.getTextOfLatestToast()));

		screen.actionbar.getIvGiveUp().performClick();
		confirm();
		Screens.until("the loser panel", () -> shown(screen, R.id.rl_looser));
		assertEquals("bob", ClientDB.getGame(host, "", screen.game.getId()).getGanador());

		screen.findViewById(R.id.btn_play).performClick();
		// Play again ends this screen and leaves a new request to bob in the local database.
		Screens.until("a new request", () -> screen.isFinishing());
		SolicitudBean request = ClientDB.getAllRequest(host, "").get(0);
		assertEquals("bob", request.getContrincante());
		assertEquals(1, request.getEstado());
	}

	@Test
	public void showsTheSummaryAndPlaysAgainAgainstCuaicap() throws Exception {
		GameCoolActivity screen = open(Client.requestCuaicap(host, 1).getId());
		String mine = fittingWord(screen, w -> true);
		send(screen, mine);
		Screens.until("cuaicap's answer", () -> shownWords(screen).size() == 2 && shownWords(screen).get(0).startsWith(mine + " "));
		String his = screen.wga.getItem(1).getWord();
		String fixed = Accounts.text(screen, R.id.txt_fixed_letters);
		// The fixed letters repeated four times are expected to be judged wrong, which ends the
		// game in a loss.
		send(screen, fixed + fixed + fixed + fixed);
		Screens.until("the loser panel", () -> shown(screen, R.id.rl_looser));

		screen.findViewById(R.id.btn_summary).performClick();
		Screens.until("the summary", () -> screen.getSupportFragmentManager().findFragmentByTag(GameCoolActivity.TAG) != null);
		View summary = ((SummaryDialog) screen.getSupportFragmentManager().findFragmentByTag(GameCoolActivity.TAG)).getView();
		String best = ((TextView) summary.findViewById(R.id.tv_mvw)).getText().toString();
		// The best word must be one of the two real words played, never the wrong one.
		assertTrue(best, best.equals(mine) || best.equals(his));
		assertFalse(((TextView) summary.findViewById(R.id.tv_longest_word)).getText().toString().isEmpty());
		// Four entries are expected in the summary's word list after this game.
		assertEquals(4, ((ListView) summary.findViewById(R.id.lv_words)).getAdapter().getCount());

		screen.findViewById(R.id.btn_play).performClick();
		// Play again opens a new cuaicap game with an id different from the finished one.
		long next = Screens.started(screen, GameCoolActivity.class).getLongExtra("idgame", -1);
		assertTrue(next != screen.game.getId());
		assertTrue(ClientDB.getGame(host, "", next).isCuaicapGame());

		// The summary dialog is dropped on recreate. Then, with the session rejected, asking for
		// the summary again must lead to logout.
		GameCoolActivity again = controller.recreate().get();
		Screens.until("the summary dropped", () -> again.getSupportFragmentManager().findFragmentByTag(GameCoolActivity.TAG) == null);
		rejectSession();
		again.findViewById(R.id.btn_summary).performClick();
		loggedOut(again);
	}

	@Test
	public void aRejectedSessionLogsOutWhenAWordIsSent() throws Exception {
		GameCoolActivity screen = open(Client.requestCuaicap(host, 1).getId());
		rejectSession();
		send(screen, fittingWord(screen, w -> true));
		loggedOut(screen);
	}

	@Test
	public void aScreenStillFetchingItsGameCountsOthersAndAClosedOneNoLonger() throws Exception {
		long other = Client.requestCuaicap(host, 1).getId();
		// No game has id 999, so this screen stays in its fetching state while the push for
		// another game arrives.
		ActivityController<GameCoolActivity> fetching = Robolectric.buildActivity(GameCoolActivity.class, new Intent(Screens.app(), GameCoolActivity.class).putExtra("idgame", 999L)).setup();
		GameCoolActivity screen = fetching.get();
		PushJobsTest.push("type", "response", "idgame", String.valueOf(other), "word", "casa", "points", "3", "username", "cuaicap");
		Screens.until("the counter", () -> screen.actionbar.getTvGamesBackground().getVisibility() == View.VISIBLE);
		assertEquals("1", screen.actionbar.getTvGamesBackground().getText().toString());

		// Once that screen is destroyed, a push for the same game must leave its counter at "1". A
		// closed screen no longer counts background games.
		fetching.pause().stop().destroy();
		open(other);
		PushJobsTest.push("type", "response", "idgame", String.valueOf(other), "word", "cosa", "points", "3", "username", "cuaicap");
		assertEquals("1", screen.actionbar.getTvGamesBackground().getText().toString());
	}

	/** The older game screen, which the app can open in place of GameCoolActivity. */
	@Test
	public void theOlderGameScreenRefreshesGivesUpAndShowsTheSummary() throws Exception {
		long other = personGame().getId();
		PartidaBean game = Client.requestCuaicap(host, 1);
		ActivityController<GameActivity> older = Robolectric.buildActivity(GameActivity.class, new Intent(Screens.app(), GameActivity.class).putExtra("idgame", game.getId())).setup();
		GameActivity screen = older.get();
		// GameActivity has no word adapter to poll, so loading is judged by the turn panel and the
		// progress icon.
		Screens.until("the game shown", () -> shown(screen, R.id.turn) && screen.actionbar.getIvProgress().getVisibility() != View.VISIBLE);
		assertEquals("cuaicap", Accounts.text(screen, R.id.tvOpponentNick));
		screen.actionbar.getMore().performClick();
		assertTrue(shown(screen, R.id.ll_menu));
		screen.findViewById(R.id.tv_refresh).performClick();
		// Choosing refresh also closes the menu.
		assertFalse(shown(screen, R.id.ll_menu));
		Screens.until("the refresh", () -> screen.actionbar.getIvProgress().getVisibility() != View.VISIBLE);

		screen.actionbar.getIvGiveUp().performClick();
		confirm();
		Screens.until("the loser panel", () -> shown(screen, R.id.rl_looser));
		assertEquals("cuaicap", ClientDB.getGame(host, "", game.getId()).getGanador());
		screen.findViewById(R.id.btn_summary).performClick();
		Screens.until("the summary", () -> screen.getSupportFragmentManager().findFragmentByTag("GameActivity") != null);
		View summary = screen.getSupportFragmentManager().findFragmentByTag("GameActivity").getView();
		assertTrue(((ListView) summary.findViewById(R.id.lv_words)).getAdapter().getCount() > 0);

		older.pause().stop().destroy();
		open(other);
		PushJobsTest.push("type", "response", "idgame", String.valueOf(other), "word", "casa", "points", "3", "username", "bob");
		// The destroyed older screen must not record the pushed game as a background game.
		assertEquals(0, screen.backgroundIdGame);
	}

	@Test
	public void theOpponentsMovesArriveByRefreshAndPush() throws Exception {
		long other = Client.requestCuaicap(host, 1).getId();
		PartidaBean game = personGame();
		GameCoolActivity screen = open(game.getId());
		String opening = MolinoUtils.removeAccentMark(screen.wga.getItem(0).getWord());
		String bobs = null;
		for (String word : Files.readAllLines(Paths.get("/usr/share/dict/spanish"), StandardCharsets.UTF_8)) {
			// bob's word is the first listed word over three letters that starts with the last
			// letter of the opening and is not the opening itself.
			if (bobs == null && word.length() > 3 && !word.equals(opening) && word.startsWith(opening.substring(opening.length() - 1))) bobs = word;
		}
		bobPlays(game, bobs);
		screen.actionbar.getIvMore().performClick();
		screen.findViewById(R.id.tv_refresh).performClick();
		String bobsWord = bobs;
		// bob's move comes in only through the menu refresh. It shows as RIGHT and OK with length
		// minus one points.
		Screens.until("bob's word", () -> shownWords(screen).contains(bobsWord + " RIGHT OK " + (bobsWord.length() - 1)));
		assertTrue(shown(screen, R.id.turn));

		send(screen, fittingWord(screen, w -> true));
		// After ana sends, her turn is hidden and the poke icon shows, since bob is to move.
		Screens.until("my word sent", () -> !shown(screen, R.id.turn) && screen.actionbar.getIvPoke().getVisibility() == View.VISIBLE);
		bobPlays(game, "zzzz");
		// The push tells ana's screen about bob's move. The invalid "zzzz" is shown as RIGHT,
		// WRONG with 0 points, and ana wins.
		PushJobsTest.push("type", "response", "idgame", String.valueOf(game.getId()), "word", "zzzz", "points", "0", "username", "bob");
		Screens.until("the winner panel", () -> shown(screen, R.id.rl_winner));
		assertTrue(shownWords(screen).contains("zzzz RIGHT WRONG 0"));

		PushJobsTest.push("type", "response", "idgame", String.valueOf(other), "word", "casa", "points", "3", "username", "cuaicap");
		Screens.until("the counter", () -> screen.actionbar.getTvGamesBackground().getVisibility() == View.VISIBLE);
		assertEquals("1", screen.actionbar.getTvGamesBackground().getText().toString());
		// Tapping the counter opens the other game, the one the push was about.
		screen.actionbar.getTvGamesBackground().performClick();
		assertEquals(other, Screens.started(screen, GameCoolActivity.class).getLongExtra("idgame", -1));
	}
}
