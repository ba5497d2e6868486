/*
 * Static helpers that read and write the app's local ORMLite tables (games, requests, moves and
 * public and private profiles). Each call reaches its DAO through the DatabaseHelper held by the
 * CuaicapApplication, so the Activity or Application passed in must belong to that application
 * class. Saves go through createOrUpdate, which inserts a new row or replaces the row with the
 * same id. Saving a game also saves its request, and either save sets a "modified" boolean in the
 * private "cuaicap" preferences when a row is new or a watched field changed. Most lookups log a
 * failure and return null, while the delete helpers and thereIsAGameWithRequest pass SQLException
 * on to the caller.
 */
package es.lantemex.es.apps.drcuaicap.persistence;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import es.lantemex.es.apps.drcuaicap.CuaicapApplication;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;

import java.sql.SQLException;
import java.util.List;

public abstract class ClientDB { 

	/**
	 * Stores the private profile keyed by its String id, replacing any row with the same id; a
	 * database error is only logged.
	 */
	public static void create(Activity context, String TAG, PerfilPrivadoBean ppb) {
		try {
			Dao<PerfilPrivadoBean,String> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PerfilPrivadoBean.class, String.class);
			dao.createOrUpdate(ppb);
		} catch (SQLException e) {
			Log.e(TAG + "create PerfilPrivadoBeans. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" ,
					e.getLocalizedMessage());
		}
	}
	/**
	 * Empties the game, request, public profile, private profile and move tables in that order,
	 * each in its own try block, so a failure on one table is logged and the rest are still
	 * cleared.
	 */
	public static void clearAllTables(Activity context, String TAG) {
		Log.e("Create", "Cleaning all tables");
		
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PartidaBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PartidaBean.class);" , "Something is wrong... I don't know what");
		}
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), SolicitudBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), SolicitudBean.class);" , "Something is wrong... I don't know what");

		}
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PerfilPublicoBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PerfilPublicoBean.class);" , "Something is wrong... I don't know what");

		}
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PerfilPrivadoBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PerfilPrivadoBean.class);" , "Something is wrong... I don't know what");

		}	
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), MovimientoBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), MovimientoBean.class);" , "Something is wrong... I don't know what");

		}	
			

		}
	
	/**
	 * Empties only the game, request and move tables and leaves both profile tables intact, each
	 * clear again guarded on its own.
	 */
	public static void clearGames(Activity context, String TAG) {
		Log.e("Create", "Cleaning all tables");
		
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PartidaBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PartidaBean.class);" , "Something is wrong... I don't know what");
		}
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), SolicitudBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), SolicitudBean.class);" , "Something is wrong... I don't know what");

		}
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), MovimientoBean.class);
		} catch (Exception e) {
			Log.e("TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), MovimientoBean.class);" , "Something is wrong... I don't know what");

		}	
			

		}

	/**
	 * Saves a request and raises the shared "modified" flag when the row is new or its state
	 * differs from the stored one; for example, a stored pending request arriving as accepted sets
	 * the flag, while an unchanged existing request does not.
	 */
	public static void create(Activity context, String TAG, SolicitudBean sb) {
		try {
			Dao<SolicitudBean,Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(SolicitudBean.class, Long.class);
			boolean modified = false;
			// The stored row has to be read before createOrUpdate overwrites it, otherwise there
			// is nothing left to compare the incoming state against.
			SolicitudBean old = dao.queryForId(sb.getId());
			if (old != null) {
				try {
					// Any exception thrown while comparing the states is swallowed, which leaves
					// modified false for that check.
					if (old.getEstado()!=sb.getEstado())
						modified=true;					
				} catch (Exception e) {
				}
			}
			// isCreated is true only when createOrUpdate inserted a new row, so a request this
			// device has not seen before always counts as a change.
			if	(dao.createOrUpdate(sb).isCreated())
				modified=true;
			// The flag is only ever set to true here and never cleared, so whoever reads it has to
			// reset it; commit writes the preference synchronously before returning.
			if (modified) {
				SharedPreferences settings = context.getSharedPreferences(
						"cuaicap", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("modified", true);
				editor.commit();
			}
		} catch (SQLException e) {
			Log.e(TAG + " create SolicitudBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)",
					e.getMessage() + e.getErrorCode());
		}
	}
	/**
	 * Stores a move by its Long id with no change tracking, so the "modified" flag is left alone.
	 */
	public static void create(Activity context, String TAG, MovimientoBean mb) {
		try {
			Dao<MovimientoBean,Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(MovimientoBean.class, Long.class);
			dao.createOrUpdate(mb);
		} catch (SQLException e) {
			Log.e(TAG + " create SolicitudBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)",
					e.getMessage() + e.getErrorCode());
		}
	}
	

	/**
	 * Profiles are keyed by nick, so a null profile or a null or empty nick is skipped without
	 * writing anything, and every exception is caught and logged.
	 */
	public static void create(Activity context, String TAG, PerfilPublicoBean ppb) {
		try {
			Dao<PerfilPublicoBean,String> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PerfilPublicoBean.class, String.class);
			// The profile whose nick is "cuaicap", compared without regard to case, always gets
			// the fixed default avatar before it is saved.
			if ((ppb!= null) && (ppb.getNick() != null) && (ppb.getNick().length()>0) && (ppb.getNick().compareToIgnoreCase("cuaicap")==0)) {
				ppb.setAvatar("http://static.example/avatars/avatar_default.png");
			}
			if ((ppb!= null) && (ppb.getNick() != null) && (ppb.getNick().length()>0))
				dao.createOrUpdate(ppb);
		} catch (Exception e) {
			Log.e(TAG + " createPerfilPublicoBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" ,
					""+ e.getMessage());
		}
	}

	/**
	 * Same save for callers that hold only the Application; here the profile and its nick must be
	 * non-null, because a NullPointerException is not caught and only SQLException is logged.
	 */
	public static void create(Application application, String TAG, PerfilPublicoBean ppb) {
		try {
			Dao<PerfilPublicoBean,String> dao = ((CuaicapApplication) application).getHelper().getDefaultDao(PerfilPublicoBean.class, String.class);
			if (ppb.getNick().compareToIgnoreCase("cuaicap")==0) {
				ppb.setAvatar("http://static.example/avatars/avatar_default.png");
			}
			dao.createOrUpdate(ppb);
		} catch (SQLException e) {
			Log.e(TAG + " createPerfilPublicoBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage() + e.getErrorCode());
		}
	}

	/**
	 * Saves a game, then its request, and raises the "modified" flag when the game is new or its
	 * round, next turn or winner differs from the stored row.
	 */
	public static void create(Activity context, String TAG, PartidaBean pb) {
		try {
			Dao<PartidaBean,Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PartidaBean.class, Long.class);
			boolean modified = false;
			try {
				// Each comparison re-reads the stored row by id before createOrUpdate replaces it;
				// a null next turn on the stored row throws inside this try, and the exception is
				// swallowed, leaving modified false.
				if (dao.queryForId(pb.getId()) !=null)
					if ((dao.queryForId(pb.getId()).getRonda() != pb.getRonda()) || (dao.queryForId(pb.getId()).getSiguienteTurno().compareToIgnoreCase(pb.getSiguienteTurno()) != 0) || (dao.queryForId(pb.getId()).getGanador() != pb.getGanador()))
						modified = true;
			} catch (Exception e) {
				
			}
			if (dao.createOrUpdate(pb).isCreated())
				modified = true;
			// The request attached to the game is saved through the request overload, which can
			// raise the same flag on its own.
			if (pb.getSolicitud() != null)
				create(context, TAG, pb.getSolicitud());
			if (modified) {
			
				SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("modified", true);
				editor.commit();
			}
		} catch (SQLException e) {
			Log.e(TAG + "createPartidaBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)",
					e.getMessage()+ e.getErrorCode());
		}
	}

	

	/**
	 * Looks up the request by id, then builds an example game with that request set and asks
	 * ORMLite's queryForMatching for games whose non-default fields match it; it returns the first
	 * match, or null when the list is empty.
	 */
	public static PartidaBean thereIsAGameWithRequest(Activity context, Long idRequest) throws SQLException {
		Dao<SolicitudBean,Long> daoRequest = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(SolicitudBean.class, Long.class);
		SolicitudBean request = daoRequest.queryForId(idRequest);
		
		Dao<PartidaBean,Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PartidaBean.class, Long.class);
		
		PartidaBean aux = new PartidaBean();
		aux.setSolicitud(request);
		List<PartidaBean> list = dao.queryForMatching(aux);
		return ((list.size()>0) ?  list.get(0): null);
	}
	/**
	 * Clears the whole private profile table, which drops the locally stored own profile.
	 */
	public static void deletePerfilPrivadoBean (Activity context, String TAG) {
		
		try {
			TableUtils.clearTable(((CuaicapApplication) context.getApplication()).getHelper().getConnectionSource(), PerfilPrivadoBean.class);
		} catch (SQLException e) {
			Log.e(TAG + "delete PerfilPrivadoBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)",
					e.getMessage() + e.getErrorCode());
		}
	}
	/**
	 * Deletes the one game row matching the given bean's id and passes any SQLException to the
	 * caller.
	 */
	public static void deleteGame(Activity activity, String tag, PartidaBean pb) throws SQLException {
		Dao<PartidaBean,Long> dao = ((CuaicapApplication) activity.getApplication()).getHelper().getDefaultDao(PartidaBean.class, Long.class);
		dao.delete(pb);
	}
	/**
	 * Deletes, in a single statement, every game whose ganador column is not NULL, that is, every
	 * game that has a winner recorded.
	 */
	public static void deleteGamesFinished(Activity activity, String tag) throws SQLException {
		Dao<PartidaBean,Long> dao = ((CuaicapApplication) activity.getApplication()).getHelper().getDefaultDao(PartidaBean.class, Long.class);
		DeleteBuilder<PartidaBean, Long> db = dao.deleteBuilder();
		db.where().isNotNull("ganador");
		dao.delete(db.prepare());
	}
	/**
	 * Deletes every request whose estado differs from UtilsClient.REQUEST_ACCEPTED; under SQL
	 * comparison rules a row whose estado is NULL matches neither side and is kept.
	 */
	public static void deleteRequests(Activity activity, String tag) throws SQLException {
		Dao<SolicitudBean,Long> dao = ((CuaicapApplication) activity.getApplication()).getHelper().getDefaultDao(SolicitudBean.class, Long.class);
		DeleteBuilder<SolicitudBean, Long> db = dao.deleteBuilder();
		db.where().ne("estado", UtilsClient.REQUEST_ACCEPTED);
		dao.delete(db.prepare());
	}

	/**
	 * Returns the public profile whose id equals the nick, or null when no row matches or when a
	 * SQLException or IllegalArgumentException is raised.
	 */
	public static PerfilPublicoBean getPerfilPublico(Activity context, String TAG, String nick) {
		PerfilPublicoBean bean;
		try {
			Dao<PerfilPublicoBean, String> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PerfilPublicoBean.class, String.class);
			bean = dao.queryForId(nick);
		} catch (SQLException e) {
			Log.e(TAG + " getPerfilPublico ('" + nick + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage() + e.getErrorCode());
			bean = null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG + " getPerfilPublico ('" + nick + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage());
			bean = null;
		}
		return bean;
	}
	
	/**
	 * Returns the move with the given id, or null when it is missing or the lookup fails.
	 */
	public static MovimientoBean getMovimiento(Activity context, String TAG,
			Long id) {
		MovimientoBean bean;
		try {
			Dao<MovimientoBean, Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(MovimientoBean.class, Long.class);
			bean = dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG + " getMovimiento ('" + id + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage() + e.getErrorCode());
			bean = null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG + " getMovimiento ('" + id + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage());
			bean = null;
		}
		return bean;
	}
		
	/**
	 * Finds the newest move of a game by sorting its moves on id in descending order and taking
	 * the first; for example, with moves 3, 7 and 12 for that game it returns 12, and it returns
	 * null when the game has no moves.
	 */
	public static MovimientoBean getLastMovimiento(Activity context, String TAG, Long idGame) {
		MovimientoBean movimiento = null;
		try	{ 
			Dao<MovimientoBean, Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(MovimientoBean.class, Long.class);
			
			QueryBuilder<MovimientoBean, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("id", false);
			queryBuilder.where().eq("idPartida", idGame);
			PreparedQuery<MovimientoBean> preparedQuery = queryBuilder.prepare();
			movimiento = dao.queryForFirst(preparedQuery); 
		} catch (SQLException e) {
			Log.e(TAG + " getLastMovimiento ('" + idGame + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage() + e.getErrorCode());
			movimiento = null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG + " getLastMovimiento ('" + idGame + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage());
			movimiento = null;
		}
		return movimiento;
		
	}
	

	/**
	 * Application-based variant of the nick lookup; it catches only SQLException and returns null
	 * on that error or when no row matches.
	 */
	public static PerfilPublicoBean getPerfilPublico(Application application, String TAG, String nick) {
		PerfilPublicoBean bean;
		try {
			Dao<PerfilPublicoBean, String> dao = ((CuaicapApplication) application).getHelper().getDefaultDao(PerfilPublicoBean.class, String.class);
			bean = dao.queryForId(nick);
		} catch (SQLException e) {
			Log.e(TAG + " getPerfilPublico ('" + nick + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage() + e.getErrorCode());
			bean = null;
		}
		return bean;
	}
	/**
	 * Returns every cached public profile except the "cuaicap" one and the user's own, or null on
	 * a database error.
	 */
	public static List<PerfilPublicoBean> getPerfilPublicoRecents(Activity context, String TAG) {
		List<PerfilPublicoBean> list;
		try {
			Dao<PerfilPublicoBean, String> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PerfilPublicoBean.class, String.class);
			QueryBuilder<PerfilPublicoBean, String> queryBuilder = dao.queryBuilder();
			// The user's nick comes from the cached MyProfileSingleton without forcing a reload,
			// so a private profile must already be stored or getNick is called on null.
			queryBuilder.where().ne("nick","cuaicap").and().ne("nick",new MyProfileSingleton(context, TAG, false).getInstance().getNick());
			PreparedQuery<PerfilPublicoBean> preparedQuery = queryBuilder.prepare();
			list=dao.query(preparedQuery); 
		} catch (SQLException e) {
			Log.e(TAG + " getPerfilPublicoRecents(''). Oh my God! I don't know what happened here!!! You don't have friends... No one likes you...", e.getMessage() + e.getErrorCode());			
			list = null;
		}
		return list;
	}

	/**
	 * Returns the game with the given id, or null when it is missing or the query fails.
	 */
	public static PartidaBean getGame(Activity context, String TAG, Long id) {
		PartidaBean bean;
		try {
			Dao<PartidaBean,Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PartidaBean.class, Long.class);
			bean = dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG + " getGame ('" + id + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)" , e.getMessage() + e.getErrorCode());
			bean = null;
		}
		return bean;
	}
	
	/**
	 * Returns the request with the given id, or null when it is missing or the query fails.
	 */
	public static SolicitudBean getRequest(Activity context, String TAG, Long id) {
		SolicitudBean bean;
		try {
			Dao<SolicitudBean,Long> dao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(SolicitudBean.class, Long.class);
			bean = dao.queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG + " getRequest ('" + id + "'). Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;) " , e.getMessage() + e.getErrorCode());
			bean = null;
		}
		return bean;
	}

	/**
	 *
	 * @param context
	 * @param TAG
	 * @return null if something happened
	 */
	public static List<SolicitudBean> getAllRequest(Activity context, String TAG) {
		List<SolicitudBean> list = null;
		try {
			Dao<SolicitudBean,Long> simpleDao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(SolicitudBean.class, Long.class);
			// Despite the method's name, only requests in the SolicitudBean.PENDIENTE state are
			// returned, and an empty list means none are pending.
			list = simpleDao.queryBuilder().where().eq("estado",SolicitudBean.PENDIENTE).query();
		} catch (NullPointerException npe) {
			Log.e(TAG + " getAllSolicitudBean... WTF!!! A NullPointerException... You should kill the programmer... Don't do it... It's my father!!!", npe.getLocalizedMessage());
		} catch (SQLException e) {
			Log.e(TAG + " getAllSolicitudBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)", e.getLocalizedMessage());
		}
		return list;
	}
	

	/**
	 * Returns the first row of the private profile table, which is treated as the user's own
	 * profile.
	 */
	public static PerfilPrivadoBean getMyPerfilPrivadoBean(Activity context, String TAG) {
		try {
			Dao<PerfilPrivadoBean,String> simpleDao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PerfilPrivadoBean.class, String.class);
			// On an empty table get(0) throws IndexOutOfBoundsException, which the last catch
			// handles, so the method returns null.
			return simpleDao.queryForAll().get(0);
		} catch (NullPointerException npe) {
			Log.e(TAG + " getMyPerfilPrivadoBean. WTF!!! A NullPointerException... Really? I don't believe... Do you call yourself engineer?", "" + npe.getLocalizedMessage());
		} catch (SQLException e) {
			Log.e(TAG + " getMyPerfilPrivadoBean. Oh my God! I don't know what happened here!!! I want to cry!!! Oh wait... There is a log ;)", "" + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG + " getMyPerfilPrivadoBean. If you can see this message... Is because I have no fucking idea what is happening... Did you try restart the phone?", "" + e.getLocalizedMessage());
		}
		return null;
	}
	
	/**
	 * Returns every stored game, or null when the query throws a NullPointerException or
	 * SQLException.
	 */
	public static List<PartidaBean> getAllGames(Activity context, String TAG) {
		try {
			Dao<PartidaBean, Long> simpleDao = ((CuaicapApplication) context.getApplication()).getHelper().getDefaultDao(PartidaBean.class, Long.class);
			return simpleDao.queryForAll();
		} catch (NullPointerException npe) {
			Log.e(TAG + " getAllGames - I think there is no games, is better open Facebook, you don't have friends to play with...", npe.getLocalizedMessage());
		} catch (SQLException e) {
			Log.e(TAG + " getAllGames - Again... The problem always is the SQLite... Never is my fault... ", e.getLocalizedMessage());
		}
			return null;
	}
	
}
