/*
 * Decides whether dev mode is on. The username must match one of two fixed names, ignoring case,
 * and the "devmode" preference in the "cuaicap" file must be true.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class DevUtils {
 	
	/* Devmode constants*/
	public static final String DEVMODE = "devmode";
	private static final String USERNAME = "devuser";
	private static final String USERNAME2 = "testerdev";
	
	/*
	 * Returns if an username may use devmode.
	 */
	public static boolean isDevModeable(String username) {		
		// A null username throws here, since compareToIgnoreCase is called on it.
		return (username.compareToIgnoreCase(USERNAME)==0 || username.compareToIgnoreCase(USERNAME2)==0);
	}
	 	
	public static boolean isDevMode(Context context, String username) {
		boolean result = false;
		try {
			SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
			if (isDevModeable(username) && settings.getBoolean(DEVMODE, false)) {
				result = true;
			}
		} catch (Exception e) {
			// Any failure, including a null username, is logged and yields false.
			Log.e(DEVMODE, "Something happened at devutils");
		}
		return result;
	}
	
}
