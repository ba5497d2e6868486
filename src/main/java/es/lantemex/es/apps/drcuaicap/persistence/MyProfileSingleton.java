/*
 * Keeps the user's private profile in a static field shared by every instance; constructing one
 * with update true, or while nothing is cached and an activity is given, loads it again through
 * ClientDB.
 */
package es.lantemex.es.apps.drcuaicap.persistence;

import android.app.Activity;

import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;

public class MyProfileSingleton {
	private static PerfilPrivadoBean instance = null;
	
	public MyProfileSingleton(Activity mainActivity, String TAG, boolean update) {
		if (update || ((instance == null) && (mainActivity != null)))
			instance = ClientDB.getMyPerfilPrivadoBean(mainActivity, TAG);
	}
	public PerfilPrivadoBean getInstance() {
		return instance;
	}
}
