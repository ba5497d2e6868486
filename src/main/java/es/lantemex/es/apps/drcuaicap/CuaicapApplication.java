/*
 * Creates a single DatabaseHelper on the application context when the process starts and exposes
 * it to the app through getHelper.
 */
package es.lantemex.es.apps.drcuaicap;

import android.app.Application;

import es.lantemex.es.apps.drcuaicap.persistence.DatabaseHelper;

public class CuaicapApplication extends Application{
	
	DatabaseHelper databaseHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		databaseHelper = new DatabaseHelper(getApplicationContext());
	}
	
	public DatabaseHelper getHelper() {
		return databaseHelper;
	}
}
