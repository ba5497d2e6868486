/*
 * Reports whether the ringer is fully silent; vibrate and normal modes both give false.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.content.Context;
import android.media.AudioManager;

public abstract class StatusPhoneUtils {

	
	public static boolean isSilentMode(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? true : false);
	}
}
