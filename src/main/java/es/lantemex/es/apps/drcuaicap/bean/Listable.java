/*
 * Common view of a game row: both players, its id and an int key.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import android.app.Activity;

public interface Listable {
	String getSolicitante();
	String getContrincante();
	int toInt(Activity activity);
	Long getId();
}
