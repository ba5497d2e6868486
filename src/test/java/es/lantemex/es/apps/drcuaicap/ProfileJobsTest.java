/*
 * Robolectric tests cover a player's own profile menu (synced stats, badges, password change and
 * avatar) and another player's public profile with its challenge buttons. setUp resets the server
 * and adds two players with the accounts password. Server state is changed directly through Client
 * calls, then screens are opened, and the tests wait with Screens.until for values that arrive
 * asynchronously. endSession gives the stored profile a session the server does not know, to check
 * that calls log in again with the stored password.
 */
package es.lantemex.es.apps.drcuaicap;

import static es.lantemex.es.apps.drcuaicap.Accounts.open;
import static es.lantemex.es.apps.drcuaicap.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import standin.StandInServer;

/** Jobs: one's own profile menu, and another player's. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.freshServer();
		StandInServer.game().addUser("ana", Accounts.PASSWORD, "ana@example.com");
		StandInServer.game().addUser("luis", Accounts.PASSWORD, "luis@example.com");
	}

	private static MenuActivity ownMenu(MainActivity main) {
		// The avatar in the action bar opens the player's own menu.
		return open(main, ((ActionBarCuaicap) main.findViewById(R.id.actionbar)).getAvatar(), MenuActivity.class);
	}

	private static void savePassword(MenuActivity menu, String old, String password, String repeat) {
		((TextView) menu.findViewById(R.id.et_old_pass)).setText(old);
		((TextView) menu.findViewById(R.id.et_pass)).setText(password);
		((TextView) menu.findViewById(R.id.et_repeat_pass)).setText(repeat);
		// Saving reads the three fields: the old password, the new one and its repeat.
		menu.findViewById(R.id.tv_save_password).performClick();
	}

	private static String storedPassword() {
		// The cuaicap preferences hold the password as the MD5 the asserts compare against. An
		// empty string is returned when none is stored.
		return Screens.app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getString("password", "");
	}

	@Test
	public void ownProfileSyncsStatsChangesPasswordAndAvatar() throws Exception {
		MainActivity main = Accounts.login("ana");
		// a game given up after logging in: only the sync can know of it
		Client.giveUp(main, Client.requestCuaicap(main, 1).getId());
		MenuActivity menu = ownMenu(main);
		// The given-up count reads 1 only once the menu's sync has fetched it from the server.
		Screens.until("synced stats", () -> "1".equals(text(menu, R.id.tv_gavup)));
		assertEquals("ana", text(menu, R.id.tv_username));
		assertEquals(5, ((GridView) menu.findViewById(R.id.gv_badges)).getAdapter().getCount());

		menu.findViewById(R.id.ivEditPassword).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llChangePassword).getVisibility());
		// The stored password turning into the MD5 of the new one shows the change was saved.
		// getMyself then still answers with the player's nick.
		savePassword(menu, Accounts.PASSWORD, "nueva1", "nueva1");
		Screens.until("password changed", () -> MolinoUtils.MD5("nueva1").equals(storedPassword()));
		assertEquals("ana", Client.getMyself(menu).getNick());

		AvatarMineActivity mine = open(menu, R.id.iv_avatar, AvatarMineActivity.class);
		mine.findViewById(R.id.rl_avatar).performClick();
		// Tapping the avatar saves it both locally and on the server, and each is checked by the
		// end of the file name.
		Screens.until("avatar saved", () -> ClientDB.getMyPerfilPrivadoBean(mine, "").getAvatar().endsWith("/avatar_batman.png"));
		assertTrue(Client.getMyself(mine).getAvatar().endsWith("/avatar_batman.png"));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() {
		MenuActivity menu = ownMenu(Accounts.login("ana"));
		menu.findViewById(R.id.ivEditPassword).performClick();
		savePassword(menu, "otra", "nueva1", "nueva1");
		// A wrong old password and a mismatched repeat are each refused with a toast, and the
		// stored hash stays the original one.
		Screens.until("old password refused", () -> ShadowToast.showedToast("la contrase\ufffda no coincide con la anterior"));
		savePassword(menu, Accounts.PASSWORD, "nueva1", "nueva2");
		Screens.until("new passwords refused", () -> ShadowToast.showedToast("las nuevas contrase\ufffdas no coinciden"));
		assertEquals(MolinoUtils.MD5(Accounts.PASSWORD), storedPassword());
	}

	/** The server no longer knows the session the phone holds, as when a session ends. */
	static void endSession(Activity screen) {
		// The profile in the local database gets a session the server does not know, and
		// MyProfileSingleton is then built with true for this screen.
		PerfilPrivadoBean me = ClientDB.getMyPerfilPrivadoBean(screen, "");
		me.setSesion("caducada");
		ClientDB.create(screen, "", me);
		new MyProfileSingleton(screen, "", true);
	}

	@Test
	public void anEndedSessionIsRenewedWithTheStoredPasswordEachTime() throws Exception {
		MenuActivity menu = ownMenu(Accounts.login("ana"));
		Screens.settle();
		// Ending the session before the change checks that saving the password first renews the
		// session.
		endSession(menu);
		menu.findViewById(R.id.ivEditPassword).performClick();
		savePassword(menu, Accounts.PASSWORD, "nueva1", "nueva1");
		Screens.until("password changed", () -> MolinoUtils.MD5("nueva1").equals(storedPassword()));
		Screens.settle();
		// After the change, the stored password is the new one, so the renewal inside fetchGames
		// has to use it. The empty game list and the new session saved locally both show that it
		// did.
		endSession(menu);
		assertEquals(0, Client.fetchGames(menu, "caducada").size());
		assertNotEquals("caducada", ClientDB.getMyPerfilPrivadoBean(menu, "").getSesion());
	}

	@Test
	public void publicProfileShowsStatsAndChallengesOnlyOnce() throws Exception {
		// The first player challenges the second, who accepts and gives up, so the challenger has
		// one win against them.
		SolicitudBean challenge = Client.request(Accounts.login("luis"), "ana", 1);
		MainActivity main = Accounts.login("ana");
		// luis wins a game that ana gives up
		Client.giveUp(main, Client.decideRequest(main, challenge.getId(), true).getId());
		Intent luis = new Intent(main, MenuPublicActivity.class).putExtra("nick", "luis");
		MenuPublicActivity profile = Screens.launch(luis);
		Screens.until("luis's stats", () -> "1".equals(text(profile, R.id.tvWonWithMe)));
		assertEquals("1", text(profile, R.id.tv_won));
		assertEquals("0", text(profile, R.id.tvLostWithMe));

		assertEquals("luis", text(open(profile, R.id.iv_avatar, AvatarActivity.class), R.id.tv_username));

		// On this screen tv_save_password is the challenge button, which shows the level choices.
		profile.findViewById(R.id.tv_save_password).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_two_letter).getVisibility());
		// Choosing one letter sends the challenge and returns to the main screen.
		profile.findViewById(R.id.tv_one_letter).performClick();
		Screens.started(profile, MainActivity.class);

		// the request now open between them refuses a second one
		MenuPublicActivity again = Screens.launch(luis);
		Screens.until("luis's profile", () -> "luis".equals(text(again, R.id.tv_username)));
		again.findViewById(R.id.tv_save_password).performClick();
		again.findViewById(R.id.tv_two_letter).performClick();
		// The second challenge is refused with the too-many-games dialog, and the challenge button
		// stays visible.
		Screens.until("too many games", () -> again.getString(R.string.too_many_games).equals(Accounts.dialogText(again)));
		assertEquals("the challenge can be tried again", View.VISIBLE, again.findViewById(R.id.tv_save_password).getVisibility());
	}
}
