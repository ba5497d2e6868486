package es.lantemex.es.apps.drcuaicap;

import static es.lantemex.es.apps.drcuaicap.Accounts.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.lantemex.es.apps.drcuaicap.webservice.Client;
import standin.StandInServer;

/** Jobs: deciding a challenge from someone else, and handling one's own pending request. */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.freshServer();
		// Both players get the password Accounts uses when it signs them in.
		StandInServer.game().addUser("ana", Accounts.PASSWORD, "ana@example.com");
		StandInServer.game().addUser("luis", Accounts.PASSWORD, "luis@example.com");
	}

	/**
	 * The main screen's list uses the platform id android.R.id.list.
	 */
	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(android.R.id.list);
	}

	/** The main screen's row at the position, as the app's adapter draws it. */
	private static View row(MainActivity main, int position) {
		ListView list = list(main);
		// Waits until the adapter exists and holds more than position rows; position 0 needs at
		// least one.
		Screens.until("the row", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// Builds a fresh row view with no recycled view, so it shows exactly what the adapter
		// draws for that position.
		return list.getAdapter().getView(position, null, list);
	}

	/** ana's main screen once luis has challenged her. */
	private static MainActivity challengedByLuis() throws Exception {
		// luis signs in and sends ana a challenge with 2 as the third argument. Only after that
		// does ana sign in, so her main screen loads it.
		Client.request(Accounts.login("luis"), "ana", 2);
		return Accounts.login("ana");
	}

	@Test
	public void acceptingAChallengeStartsTheGameWhichAnAcceptedRequestOpens() throws Exception {
		MainActivity main = challengedByLuis();
		DecideRequestActivity decide = open(main, row(main, 0), DecideRequestActivity.class);
		assertEquals("luis", Accounts.text(decide, R.id.tv_opponent));
		// Accepting starts GameCoolActivity; its idgame is kept to compare with what the reopened
		// request leads to.
		long game = open(decide, R.id.tv_accept, GameCoolActivity.class).getIntent().getLongExtra("idgame", 0);

		// the same request opened again, as its notification would
		DecideRequestActivity again = Screens.launch(decide.getIntent());
		// The same intent now finds the request already accepted and shows
		// error_game_already_accepted instead of the choice.
		assertEquals(again.getString(R.string.error_game_already_accepted), Accounts.dialogText(again));
		// dismissed as the back key does
		((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
		// Cancelling the dialog still leads to the game that was started, with the same idgame.
		assertEquals(game, Screens.started(again, GameCoolActivity.class).getLongExtra("idgame", 0));
		Screens.until("dialog gone", () -> again.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	@Test
	public void aRequestThePhoneNoLongerHoldsClosesItsScreen() {
		// Request 99 was never stored on the phone, so the screen finishes as soon as it is set
		// up.
		DecideRequestActivity decide = Screens.launch(new Intent(Screens.app(), DecideRequestActivity.class).putExtra("idRequest", 99L));
		assertTrue(decide.isFinishing());
	}

	@Test
	public void rejectingAChallengeTakesItOffTheList() throws Exception {
		MainActivity main = challengedByLuis();
		DecideRequestActivity decide = open(main, row(main, 0), DecideRequestActivity.class);
		// Rejecting returns to a new MainActivity whose list no longer holds the challenge.
		main = open(decide, R.id.tv_reject, MainActivity.class);
		assertEquals(0, list(main).getAdapter().getCount());
	}

	@Test
	public void myPendingRequestCanBePokedAndCancelled() throws Exception {
		// This time ana is the one who asks, so the row is her own pending request.
		Client.request(Accounts.login("ana"), "luis", 1);
		// the main screen a challenge goes back to
		MainActivity main = Screens.launch(new Intent(Screens.app(), MainActivity.class));
		// Clicking her own request shows the dialog rather than starting DecideRequestActivity.
		row(main, 0).performClick();
		Screens.until("request dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.btn_poke).performClick();
		// Poking closes the dialog; the row stays, since it is clicked again below.
		Screens.until("poked", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null);

		row(main, 0).performClick();
		Screens.until("request dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		MainActivity after = open(main, ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getView().findViewById(R.id.btn_cancel), MainActivity.class);
		// Cancelling leads to a new main screen with an empty list.
		assertEquals(0, list(after).getAdapter().getCount());
	}

	@Test
	public void cancellingOnceTheSessionIsLostLogsOut() throws Exception {
		Client.request(Accounts.login("ana"), "luis", 1);
		MainActivity main = Screens.launch(new Intent(Screens.app(), MainActivity.class));
		// Waits for the row so the list has loaded. settle then ends the app's threads before the
		// password changes underneath.
		row(main, 0);
		Screens.settle();
		// ana's password changed on another phone: the server refuses this phone's session and login
		StandInServer.game().addUser("ana", "otra", "ana@example.com");
		// the relogin fails, and the spinning dialog is left for a new one: the server refuses again
		for (int i = 0; i < 2; i++) {
			// Each of the two passes reopens the dialog and waits until its buttons show, not only
			// the fragment. Then it cancels and waits for the app's threads.
			row(main, 0).performClick();
			Screens.until("a new request dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null
					&& main.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.ll_buttons).isShown());
			((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.btn_cancel).performClick();
			Screens.settle();
		}
		// Advances the main looper three seconds of simulated time, so that delayed steps have run
		// before LoginActivity is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Screens.started(main, LoginActivity.class).getBooleanExtra("logout", false));
	}
}
