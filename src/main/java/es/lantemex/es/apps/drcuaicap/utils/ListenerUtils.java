/*
 * Builds click listeners that start an activity from the captured context: one excluded from
 * recents, one carrying a game id.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class ListenerUtils {

	public static View.OnClickListener getOCLStartActivity(final Context context, final Class<?> forward) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, forward).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
			}
		};
	}
	
	public static View.OnClickListener getOCLStartGameActivity(final Context context, final Class<?> forward, final Long id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, forward);
				// A Long argument selects putExtra(String, Serializable), so a null id is stored
				// as null under "idgame" instead of failing.
				mIntent.putExtra("idgame", id);
				context.startActivity(mIntent);
			}
		};
	}
	
}
