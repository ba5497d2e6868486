package es.lantemex.es.apps.drcuaicap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Signing in as the app does, for the profile and new-game job tests. */
final class Accounts {

	static final String PASSWORD = "secreto";

	private Accounts() {
	}

	/** The login screen after logging out whoever was signed in, as the main screen's logout does. */
	static LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Screens.app(), LoginActivity.class).putExtra("logout", true)).setup().get();
		forgetStarted(login);
		return login;
	}

	/** Logs the nick in through the login screen; returns the main screen. */
	static MainActivity login(String nick) {
		LoginActivity login = loginScreen();
		((TextView) login.findViewById(R.id.username)).setText(nick);
		((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.btn_enter).performClick();
		return main(login);
	}

	/** The main screen the login screen starts. */
	static MainActivity main(LoginActivity login) {
		MainActivity main = Screens.launch(Screens.started(login, MainActivity.class));
		forgetStarted(main);
		return main;
	}

	/** Clicks the view and launches the screen it starts. */
	static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
		view.performClick();
		return Screens.launch(Screens.started(from, screen));
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		return open(from, from.findViewById(id), screen);
	}

	/** Drops the screens started so far (the tutorial, a restarted login). */
	static void forgetStarted(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the dialog the screen shows, or null. */
	static String dialogText(FragmentActivity screen) {
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		if (dialog == null || dialog.getView() == null) return null;
		return ((TextView) dialog.getView().findViewById(R.id.tv_bubble)).getText().toString();
	}
}
