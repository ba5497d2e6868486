/*
 * Caches one public profile in a static field; the constructor loads it through ClientDB and
 * getInstance returns the last one loaded.
 */
package es.lantemex.es.apps.drcuaicap.persistence;

import android.app.Activity;

import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;

public class PublicProfileSingleton {

	private static PerfilPublicoBean instance = null;

	public PublicProfileSingleton(Activity cgActivity, String TAG, String nick, boolean update) {

		// With update true it always reloads; otherwise it loads only while nothing is cached and
		// the activity is non-null, so another nick is ignored.
		if (update || (instance == null && cgActivity != null)) {
			instance = ClientDB.getPerfilPublico(cgActivity, TAG, nick);
		}

	}

	public PerfilPublicoBean getInstance() {
		return instance;
	}

}
