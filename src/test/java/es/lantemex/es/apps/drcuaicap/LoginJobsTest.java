/*
 * Robolectric tests of the entry flows: login form, stored profile, forgotten password,
 * registration and Facebook sign-in. Each test starts with a new server holding user marta and no
 * active Facebook session. Screens are built with login() and followed with Screens.started and
 * launch. bubble reads Dr. Cuaicap's speech text. shook and shookGray spot error fields by the
 * drawable their background was created from.
 */
package es.lantemex.es.apps.drcuaicap;

import static es.lantemex.es.apps.drcuaicap.Screens.app;
import static es.lantemex.es.apps.drcuaicap.Screens.freshServer;
import static es.lantemex.es.apps.drcuaicap.Screens.launch;
import static es.lantemex.es.apps.drcuaicap.Screens.started;
import static es.lantemex.es.apps.drcuaicap.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.facebook.Session;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.view.HappyDialog;
import es.lantemex.es.apps.drcuaicap.view.NoInternetDialog;
import standin.StandInServer;

/** Start, log in, register, forgotten password and Facebook, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@After
	public void tearDown() {
		// Settling after each test keeps late background posts from one test out of the next.
		Screens.settle();
	}

	@Before
	public void setUp() throws Exception {
		freshServer();
		// The active Facebook session is static, so it is cleared so that one test's session
		// cannot carry over.
		Session.setActiveSession(null);
		StandInServer.game().addUser("marta", "secreto", "marta@example.com");
	}

	static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static String bubble(Activity a) {
		// The lookup is limited to the drcuaicap view because dialogs also contain a tv_bubble
		// (see dialogText).
		return ((TextView) a.findViewById(R.id.drcuaicap).findViewById(R.id.tv_bubble)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs marta in through the login form and returns the MainActivity intent. */
	static Intent logIn(LoginActivity a) {
		type(a, R.id.username, "marta");
		type(a, R.id.password, "secreto");
		a.findViewById(R.id.btn_enter).performClick();
		// Fails unless MainActivity was started, and returns that intent for launch().
		return started(a, MainActivity.class);
	}

	@Test
	public void startShowsLoginPhraseAndForm() {
		LoginActivity a = login();
		// The greeting can be any phrase from the cuaicap_login array, so the test checks
		// membership.
		assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.cuaicap_login)).contains(bubble(a)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.username).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_enter).getVisibility());
		// With no stored profile, the login screen must not forward anywhere.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logInStoresProfileAndStoredProfileGoesStraightToMain() {
		launch(logIn(login()));
		assertEquals("marta", ClientDB.getMyPerfilPrivadoBean(login(), "").getNick());
		// only the hash that the server checks is kept, never the password itself
		assertEquals(MolinoUtils.MD5("secreto"), app().getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getString("password", null));
		// A second login screen, now with a stored profile, must forward straight to MainActivity.
		started(login(), MainActivity.class);
	}

	static boolean shook(View v) {
		// The null check is needed because the test clears backgrounds with resource 0 between
		// attempts.
		return v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.textfield_selected_error;
	}

	@Test
	public void logInErrorsSayWhatIsWrongAndShakeTheFields() {
		LoginActivity a = login();
		View user = a.findViewById(R.id.username), pass = a.findViewById(R.id.password);
		String noUser = a.getString(R.string.empty_login_username), noPass = a.getString(R.string.empty_login_password);
		a.findViewById(R.id.btn_enter).performClick();
		// With both fields empty, the two messages are joined by a newline.
		until("both empty", () -> bubble(a).equals(noUser + "\n" + noPass));
		assertTrue(shook(user) && shook(pass));

		// The marks are cleared so that the next check sees only what the next attempt sets.
		user.setBackgroundResource(0);
		pass.setBackgroundResource(0);
		type(a, R.id.username, "marta");
		a.findViewById(R.id.btn_enter).performClick();
		until("password empty", () -> bubble(a).equals(noPass));
		assertTrue(!shook(user) && shook(pass));

		type(a, R.id.password, "otra");
		a.findViewById(R.id.btn_enter).performClick();
		until("wrong password", () -> bubble(a).equals(a.getString(R.string.error_login)));
		// A wrong password marks both fields, not only the password field.
		assertTrue(shook(user) && shook(pass));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logInWithoutConnectionShowsNoInternetDialog() {
		LoginActivity a = login();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means the app must show its no-internet dialog instead of calling the
		// server.
		shadowOf(cm).setActiveNetworkInfo(null);
		logInClick(a);
		until("no internet dialog", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NoInternetDialog);
	}

	private static void logInClick(LoginActivity a) {
		type(a, R.id.username, "marta");
		type(a, R.id.password, "secreto");
		a.findViewById(R.id.btn_enter).performClick();
	}

	static String dialogText(FragmentActivity a) {
		// The fragment is added before its view is created, so the wait needs both.
		until("dialog", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& a.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
		View v = a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		return ((TextView) v.findViewById(R.id.tv_bubble)).getText().toString();
	}

	static void dismiss(FragmentActivity a) {
		((android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
		// The test waits until removal so that the next dialogText cannot read the old dialog.
		until("dialog closed", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	@Test
	public void rememberSendsTheEmailAndLoginSaysSo() {
		LoginActivity from = login();
		from.findViewById(R.id.tv_remember).performClick();
		RememberActivity r = launch(started(from, RememberActivity.class));
		r.findViewById(R.id.btn_enter).performClick();
		assertEquals(r.getString(R.string.request_pass_error), dialogText(r));
		dismiss(r);
		type(r, R.id.email, "nadie@example.com");
		r.findViewById(R.id.btn_enter).performClick();
		// An unknown email gets the same error as an empty one.
		assertEquals(r.getString(R.string.request_pass_error), dialogText(r));
		dismiss(r);
		type(r, R.id.email, "marta@example.com");
		r.findViewById(R.id.btn_enter).performClick();
		LoginActivity back = launch(started(r, LoginActivity.class));
		// On success, RememberActivity returns to a login screen that shows a HappyDialog with the
		// confirmation.
		assertTrue(back.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HappyDialog);
		assertEquals(back.getString(R.string.request_pass_ok), dialogText(back));
	}

	static boolean shookGray(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.textfield_default_gray_ligh_error;
	}

	/** Fills the sign-up form, taps "register" and returns the fragment's message. */
	static String register(RegisterActivity r, String name, String mail, String pass) {
		type(r, R.id.et_old_pass, name);
		type(r, R.id.et_email, mail);
		type(r, R.id.et_password, pass);
		TextView welcome = (TextView) r.findViewById(R.id.tv_register_welcome);
		// The welcome text is cleared first so the wait sees only this attempt's answer. The wait
		// also ends when an activity is started, because success leaves the text empty.
		welcome.setText("");
		r.findViewById(R.id.tv_register).performClick();
		until("register answer", () -> welcome.getText().length() > 0 || shadowOf(r).peekNextStartedActivity() != null);
		return welcome.getText().toString();
	}

	@Test
	public void registerSlidesOutTheFormAndCreatesTheAccount() {
		LoginActivity a = login();
		a.findViewById(R.id.tv_register).performClick();
		RegisterActivity r = launch(started(a, RegisterActivity.class));
		assertEquals(r.getString(R.string.error_register_username), register(r, "ab", "nuevo@example.com", "secreto1"));
		assertTrue(shookGray(r.findViewById(R.id.et_old_pass)));
		assertEquals(r.getString(R.string.error_register_mail_invalid), register(r, "nuevo", "nuevo", "secreto1"));
		assertTrue(shookGray(r.findViewById(R.id.et_email)));
		assertEquals(r.getString(R.string.error_register_password), register(r, "nuevo", "nuevo@example.com", "abc"));
		assertTrue(shookGray(r.findViewById(R.id.et_password)));
		// Names and emails already held by marta are refused as busy.
		assertEquals(r.getString(R.string.error_register_username_busy), register(r, "marta", "nuevo@example.com", "secreto1"));
		assertTrue(shookGray(r.findViewById(R.id.et_old_pass)));
		assertEquals(r.getString(R.string.error_register_mail_busy), register(r, "nuevo", "marta@example.com", "secreto1"));
		assertTrue(shookGray(r.findViewById(R.id.et_email)));
		// A valid sign-up opens MainActivity and stores the new profile.
		register(r, "nuevo", "nuevo@example.com", "secreto1");
		launch(started(r, MainActivity.class));
		assertEquals("nuevo", ClientDB.getMyPerfilPrivadoBean(r, "").getNick());
	}

	@Test
	public void facebookLinkedAccountEntersMain() {
		// lucia's account is linked to this Facebook id, so the button alone logs her in.
		StandInServer.game().addUser("lucia", "clave1", "lucia@example.com", "100000000000001");
		LoginActivity a = login();
		a.findViewById(R.id.authButton).performClick();
		launch(started(a, MainActivity.class));
		assertEquals("lucia", ClientDB.getMyPerfilPrivadoBean(a, "").getNick());
	}

	/** Opens the Facebook session of an account with no game account, and waits for the name question. */
	static LoginActivity facebookUnlinked() {
		LoginActivity a = login();
		a.findViewById(R.id.authButton).performClick();
		// For an unlinked Facebook user, the app asks for a game name by first name and hides the
		// password field.
		until("name question", () -> bubble(a).equals("Lucia" + a.getString(R.string.second_part_facebook_register)));
		assertEquals(View.GONE, a.findViewById(R.id.password).getVisibility());
		return a;
	}

	@Test
	public void facebookUnlinkedWithFreeNameRegisters() throws Exception {
		LoginActivity a = facebookUnlinked();
		type(a, R.id.username, "lucia");
		a.findViewById(R.id.btn_enter).performClick();
		launch(started(a, MainActivity.class));
		// Logging in with the Facebook id now returns lucia, which shows that the new account was
		// created linked to it.
		assertEquals("lucia", es.lantemex.es.apps.drcuaicap.webservice.Client.loginFaceook(a, "100000000000001", "x").getNick());
	}

	@Test
	public void facebookUnlinkedWithTakenNameLinksTheAccount() throws Exception {
		LoginActivity a = facebookUnlinked();
		type(a, R.id.username, "marta");
		a.findViewById(R.id.btn_enter).performClick();
		CheckBox mine = (CheckBox) a.findViewById(R.id.cb_my_account);
		// the phrase and the box come in two posts from the worker
		until("name taken", () -> bubble(a).equals("Lucia" + a.getString(R.string.facebook_username_taken))
				&& mine.getVisibility() == View.VISIBLE);
		// Claiming the taken name as one's own shows the password field and turns the enter button
		// into the link action.
		mine.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.password).getVisibility());
		assertEquals(a.getString(R.string.to_link), ((TextView) a.findViewById(R.id.btn_enter)).getText().toString());
		type(a, R.id.password, "secreto");
		a.findViewById(R.id.btn_enter).performClick();
		launch(started(a, MainActivity.class));
		// The link may land after MainActivity starts, so the test polls a Facebook login until it
		// returns marta.
		until("linked", () -> {
			try {
				return "marta".equals(es.lantemex.es.apps.drcuaicap.webservice.Client.loginFaceook(a, "100000000000001", "x").getNick());
			} catch (Exception e) {
				return false;
			}
		});
		Screens.settle();
		// Drains every remaining started intent; none of them may open MainActivity a second time.
		for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
			assertNotEquals("main opens once", MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}
