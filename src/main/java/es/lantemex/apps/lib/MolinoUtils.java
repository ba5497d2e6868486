package es.lantemex.apps.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the apps: digests, connectivity and text rules of the word game.
 */
public abstract class MolinoUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	private static final String ACCENTED = "áéíóúüÁÉÍÓÚÜàèìòùÀÈÌÒÙ";
	private static final String PLAIN = "aeiouuAEIOUUaeiouAEIOU";

	/**
	 * Lower case hex MD5 digest of the UTF-8 bytes of text.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new IllegalStateException(e);
		}
	}

	public static boolean existsInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Vowels lose their accent marks; ñ is a letter of its own and stays.
	 */
	public static String removeAccentMark(String text) {
		StringBuilder sb = new StringBuilder(text);
		for (int i = 0; i < sb.length(); i++) {
			int k = ACCENTED.indexOf(sb.charAt(i));
			if (k >= 0) {
				sb.setCharAt(i, PLAIN.charAt(k));
			}
		}
		return sb.toString();
	}

	/**
	 * The letters the next word has to start with, from the ending of the last word.
	 */
	public static String corregirInicio(String ending) {
		return removeAccentMark(ending);
	}

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
