/*
 * Opens the local SQLite file "cuaicap.db" through ORMLite and creates one table for each of six
 * bean classes when the file is first made. A change of schema version drops all six tables and
 * runs the creation again, so every locally stored row is lost on upgrade. Other classes get their
 * typed DAOs from getDefaultDao.
 */
package es.lantemex.es.apps.drcuaicap.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import es.lantemex.es.apps.drcuaicap.bean.MedallaBean;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;

import java.sql.SQLException;

/**
 * Esto es la clase de persistencia de la aplicación.
 * Esta clase es la clase base. Se asegura de la creación de todas las tablas. Las tablas son representadas por cada una
 * de las clases Bean que hay en el paquete correspondiente.
 * 
 * @see  PerfilPrivadoBean, SolicitudBean, PerfilPublicoBean, PartidaBean, MedallaBean, MovimientoBean
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME ="cuaicap.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which discards all stored data.
	 */
	private static final int DATABASE_VERSION = 1; 
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, PerfilPrivadoBean.class);
			TableUtils.createTable(connectionSource, SolicitudBean.class);
			TableUtils.createTable(connectionSource, PerfilPublicoBean.class);
			TableUtils.createTable(connectionSource, PartidaBean.class);
			TableUtils.createTable(connectionSource, MedallaBean.class);
			TableUtils.createTable(connectionSource, MovimientoBean.class);
			
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Dr. Cuaicap can't create database, he isn't so powerful as he looks", e);
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag makes each drop ignore errors, so a table that does not exist does not
			// stop the rebuild.
			TableUtils.dropTable(connectionSource, PerfilPrivadoBean.class, true);
			TableUtils.dropTable(connectionSource, SolicitudBean.class, true);
			TableUtils.dropTable(connectionSource, PerfilPublicoBean.class, true );
			TableUtils.dropTable(connectionSource, PartidaBean.class, true);
			TableUtils.dropTable(connectionSource, MedallaBean.class, true);
			TableUtils.dropTable(connectionSource, MovimientoBean.class, true);
			
			
			
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Only the entity class reaches getDao; the key class just fixes the DAO's id type at compile
	 * time, and a key class that does not match the entity's real id type is not checked.
	 */
	public <T, R> Dao<T, R> getDefaultDao(Class<T> typeObject, Class<R> typeKey) throws SQLException {
		return getDao(typeObject);
	}
	
	@Override
	public void close() {
		super.close();
	}	
	
}
