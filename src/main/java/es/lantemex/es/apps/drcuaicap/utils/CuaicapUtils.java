/*
 * Static helpers shared by the screens: login state, logout, GCM registration, stream reading, a
 * support e-mail, notifications, screen checks and the decoding of words sent by the server. Each
 * create-notification method builds an Intent for the screen to open and hands it to notify. It
 * passes an int id that serves both as the notification id and as the PendingIntent request code,
 * so a later notification with the same id replaces the one shown. The class is abstract and has
 * only static members.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gcm.GCMRegistrar;

import es.lantemex.es.apps.drcuaicap.DecideRequestActivity;
import es.lantemex.es.apps.drcuaicap.GameCoolActivity;
import es.lantemex.es.apps.drcuaicap.MainActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class CuaicapUtils {

	private static final String TAG = "CuaicapUtils";

	/** The GCM project GCMIntentService registers for. */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String CHANNEL_ID = "cuaicap";

	/**
	 * Logged means a stored own profile with a nick; update reloads it from the database first.
	 */
	public static boolean isLogged(Activity activity, boolean update) {
		// Logged needs a stored profile with a non-empty nick; a profile with an empty nick counts
		// as logged out.
		PerfilPrivadoBean me = new MyProfileSingleton(activity, TAG, update).getInstance();
		return me != null && me.getNick() != null && me.getNick().length() > 0;
	}

	/**
	 * Forgets the stored credentials. The callers delete the profile and go to the login screen.
	 */
	public static void logout(Activity activity) {
		// Only the password and idfacebook keys are removed; other values in the cuaicap
		// preferences stay, and commit writes the change before returning.
		SharedPreferences.Editor editor = activity.getSharedPreferences("cuaicap", Context.MODE_PRIVATE).edit();
		editor.remove("password");
		editor.remove("idfacebook");
		editor.commit();
	}

	/**
	 * The GCM registration id; while there is none it starts the registration and returns null.
	 */
	public static String registerGCM(Context context) {
		String regId = GCMRegistrar.getRegistrationId(context);
		// GCMRegistrar returns an empty string while the device is not registered; registration
		// then runs in the background, and its id is only available on a later call.
		if (regId.length() > 0) {
			return regId;
		}
		GCMRegistrar.register(context, SENDER_ID);
		return null;
	}

	public static void unregisterGCM(Context context) {
		GCMRegistrar.unregister(context);
	}

	public static String inputStreamToString(InputStream in) throws IOException {
		// Reads the whole stream as UTF-8 in chunks of up to 4096 chars until read returns -1;
		// closing the reader also closes the stream.
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		while ((n = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, n);
		}
		reader.close();
		return sb.toString();
	}

	public static void sendEmail(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type makes the chooser offer e-mail apps; the address and subject
		// come from string resources.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.email) });
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.email_subject)));
	}

	/**
	 * Posted under the game id, which GameCoolActivity cancels when it opens the game.
	 */
	public static void createNotificationGame(Context context, String ticker, String title, String text, PartidaBean game) {
		// The game id travels as a long extra, while its int value is the notification id and the
		// request code.
		Intent intent = new Intent(context, GameCoolActivity.class).putExtra("idgame", game.getId().longValue());
		notify(context, game.getId().intValue(), intent, ticker, title, text);
	}

	public static void createNotificationRequest(Context context, String ticker, String title, String text, SolicitudBean request) {
		// The request goes both as its id and as the whole object.
		Intent intent = new Intent(context, DecideRequestActivity.class)
				.putExtra("idRequest", request.getId().longValue())
				.putExtra("request", request);
		notify(context, request.getId().intValue(), intent, ticker, title, text);
	}

	public static void createNotificationRequestRejected(Context context, String ticker, String title, String text, SolicitudBean request) {
		Intent intent = new Intent(context, MainActivity.class).putExtra("requestRejected", request.getId().longValue());
		notify(context, request.getId().intValue(), intent, ticker, title, text);
	}

	public static void createNotificationPoke(Context context, String ticker, String title, String text, int id) {
		// The caller chooses the id; this notification just opens the main screen.
		notify(context, id, new Intent(context, MainActivity.class), ticker, title, text);
	}

	private static void notify(Context context, int id, Intent intent, String ticker, String title, String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 every notification needs a channel; creating the same channel id again on
		// later calls keeps a single channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// FLAG_IMMUTABLE exists from API 23, and from API 31 a PendingIntent must state its
		// mutability; FLAG_UPDATE_CURRENT puts the new extras into a matching pending intent.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		// Auto-cancel removes the notification when it is tapped.
		builder.setSmallIcon(R.drawable.ic_notify)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
		nm.notify(id, builder.build());
	}

	private static int screenSize(Context context) {
		// Keeps only the size bits of screenLayout, so the long and layout-direction bits do not
		// affect the equality checks below.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isSmallSize(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isNormalSize(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isLowDensity(Context context) {
		// DENSITY_LOW is 120 dpi and DENSITY_HIGH is 240, so a 160 dpi screen is not low but is
		// lower than or equal to high.
		return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW;
	}

	public static boolean isLowerOrEqualHighDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH;
	}

	/**
	 * Decodes a server word: 1st char who played it (0 start, 1 requester, 2 opponent, 3 Dr.
	 * Cuaicap), 2nd char its StateWord ordinal, then the word. The requester's words go on the
	 * left of the requester's screen and on the right of the opponent's.
	 */
	public static WordBean parseStringToWord(String word, boolean iAmRequester, boolean animate) {
		WordBean.TypeWord type;
		// For example "12abc" with iAmRequester true becomes LEFT, the StateWord at ordinal 2 and
		// the text "abc"; for the opponent the same word is RIGHT.
		switch (word.charAt(0)) {
		case '1':
			type = iAmRequester ? WordBean.TypeWord.LEFT : WordBean.TypeWord.RIGHT;
			break;
		case '2':
			type = iAmRequester ? WordBean.TypeWord.RIGHT : WordBean.TypeWord.LEFT;
			break;
		case '3':
			type = WordBean.TypeWord.CENTER;
			break;
		// '0' and any other first char give START.
		default:
			type = WordBean.TypeWord.START;
		}
		// The ordinal is the char minus '0'. A word shorter than two chars, a non-digit or an
		// ordinal past the last state throws.
		WordBean.StateWord state = WordBean.StateWord.values()[word.charAt(1) - '0'];
		return new WordBean(word.substring(2), -1, type, state, animate);
	}
}
