/*
 * Checks that the app's SQLite helper creates the six bean tables, and that ClientDB stores, reads
 * and deletes games. game(id, ganador) builds a game whose request has id×10, so game 1 carries
 * request 10. deleteGamesFinished removes only the game with a winner.
 */
package es.lantemex.es.apps.drcuaicap.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.lantemex.es.apps.drcuaicap.CuaicapApplication;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;

/** The local database every screen reads, through the app's own CuaicapApplication. */
@RunWith(RobolectricTestRunner.class)
public class ClientDBTest {

	/**
	 * For example, game(2, "luis") yields request 20 with estado 2 between ana and luis, and a
	 * game already won by luis.
	 */
	private static PartidaBean game(long id, String ganador) {
		SolicitudBean request = new SolicitudBean();
		request.setId(id * 10);
		request.setNivel(1);
		request.setEstado(2);
		request.setSolicitante("ana");
		request.setContrincante("luis");
		PartidaBean game = new PartidaBean();
		game.setId(id);
		game.setRonda(1);
		game.setSiguienteTurno("ana");
		game.setGanador(ganador);
		game.setSolicitud(request);
		return game;
	}

	@Test
	public void tablesAreCreatedAndGamesStoredReadAndDeleted() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The cast holds only because Robolectric builds the application class the manifest names.
		CuaicapApplication app = (CuaicapApplication) activity.getApplication();

		SQLiteDatabase db = app.getHelper().getReadableDatabase();
		List<String> tables = new ArrayList<String>();
		// sqlite_master lists every table the helper created.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext()) tables.add(c.getString(0));
		c.close();
		for (String t : new String[] {"perfilprivadobean", "solicitudbean", "perfilpublicobean",
				"partidabean", "medallabean", "movimientobean"}) {
			// The message names the missing table when the check fails.
			assertEquals(t, true, tables.contains(t));
		}

		ClientDB.create(activity, "test", game(1, null));
		ClientDB.create(activity, "test", game(2, "luis"));
		PartidaBean read = ClientDB.getGame(activity, "test", 1L);
		assertNotNull(read);
		assertEquals("ana", read.getSiguienteTurno());
		assertEquals("luis", read.getSolicitud().getContrincante());
		// Request 10 was stored along with game 1, and looking games up by request 10 finds game
		// 1.
		assertNotNull(ClientDB.getRequest(activity, "test", 10L));
		assertEquals(1L, (long) ClientDB.thereIsAGameWithRequest(activity, 10L).getId());

		// Game 2 has a winner and is deleted; game 1 has none and stays.
		ClientDB.deleteGamesFinished(activity, "test");
		assertNotNull(ClientDB.getGame(activity, "test", 1L));
		assertNull(ClientDB.getGame(activity, "test", 2L));
	}
}
