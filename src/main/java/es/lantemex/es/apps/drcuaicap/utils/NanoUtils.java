/*
 * Decides whether nano mode is on. The username must equal one fixed name, ignoring case, and the
 * "nanomode" preference in the "cuaicap" file must be true.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class NanoUtils {
 	
	/* Nanomode constants*/
	public static final String NANOMODE = "nanomode";
	private static final String USERNAME = "specialuser";
	
	/*
	 * Returns if an username may use nanomode.
	 */
	public static boolean isNanoModeable(String username) {		
		return (username.compareToIgnoreCase(USERNAME)==0);
	}
	 	
	public static boolean isNanoMode(Context context, String username) {
		boolean result = false;
		try {
			SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
			// Repeats isNanoModeable's comparison inline; a null username throws here and is
			// caught below, giving false.
			if (username.compareToIgnoreCase(USERNAME)==0 && settings.getBoolean(NANOMODE, false)) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(NANOMODE, "Something happened at nanoutils");
		}
		return result;
	}
	
}
