/*
 * Static entry points for server calls, each forwarding its arguments to the UtilsClient method of
 * matching purpose and returning that method's result unchanged. Nothing here keeps state, catches
 * or wraps exceptions. Several operations are overloaded on the context type (Activity,
 * OrmLiteBaseActivity<DatabaseHelper>, OrmLiteBaseListActivity<DatabaseHelper>, Application). Java
 * picks the overload from the compile-time type of the argument, so that type decides which
 * UtilsClient variant runs. Only login changes an argument before passing it on.
 */
package es.lantemex.es.apps.drcuaicap.webservice;

import android.app.Activity;
import android.app.Application;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.android.apptools.OrmLiteBaseListActivity;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.bean.DefinitionsBean;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.ResumenPartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.exceptions.NotInternetConnectionException;
import es.lantemex.es.apps.drcuaicap.exceptions.RegisterException;
import es.lantemex.es.apps.drcuaicap.exceptions.RejectedException;
import es.lantemex.es.apps.drcuaicap.exceptions.TooManyGamesOpenedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonParseException;
import org.json.JSONException;

/**
 * Abstract with only static members, so it is used purely through static calls and never
 * instantiated.
 */
public abstract class Client {


	public static PerfilPrivadoBean login(Activity context, String username,
			String password, String gcmId) throws ClientProtocolException,
			IOException, HttpException, IllegalStateException, NotInternetConnectionException {
		// The password is run through MolinoUtils.MD5 here and only that result reaches
		// UtilsClient; username and gcmId pass unchanged.
		return UtilsClient.login(context, username, MolinoUtils.MD5(password), gcmId);
	}
	/**
	 * Declares exactly the same exceptions as login, so callers can handle both login paths with
	 * one set of catch blocks; no MD5 step applies since there is no password.
	 */
	public static PerfilPrivadoBean loginFaceook(Activity context, String idFacebook,
			String registrationId) throws ClientProtocolException,
			IOException, HttpException, IllegalStateException, NotInternetConnectionException {
		return UtilsClient.loginFacebook(context, idFacebook, registrationId);
	}

	public static PerfilPrivadoBean getMyself(Activity activity)
			throws ClientProtocolException, IOException, HttpException, IllegalStateException, NotInternetConnectionException {
		// Takes no user argument, so the identity used comes from the activity or from state
		// inside UtilsClient.
		return UtilsClient.getMyself(activity);
	}

	public static DefinitionsBean getDefinition(Activity activity, String word)
			throws InvalidCredentialsException, HttpException,
			JsonParseException, IllegalStateException, IOException, UnauthorizedException, JSONException {
		return UtilsClient.getDefinition(activity, word);
	}

	/**
	 * Declares only ClientProtocolException and IOException. This compiles only if
	 * UtilsClient.requestPassword throws no other checked exception, so callers need no wider
	 * handling.
	 */
	public static boolean requestPassword(Activity contex, String email)
			throws ClientProtocolException, IOException {
		return UtilsClient.requestPassword(contex, email);
	}

	public static PerfilPrivadoBean register(Activity context, String username,
			String email, String password) throws ClientProtocolException,
			IOException, HttpException, JSONException,
			IllegalAccessException, RegisterException {
		// Unlike login, the password is passed on exactly as received, with no MolinoUtils.MD5
		// step in this class.
		return UtilsClient.register(context, username, email, password);
	}

	public static boolean checkUsername(Activity context, String username)
			throws InvalidCredentialsException, JsonParseException,
			IllegalStateException, HttpException, IOException, JSONException {
		// No caching here: every call reaches UtilsClient.checkUsername, and its boolean is
		// returned as is.
		return UtilsClient.checkUsername(context, username);
	}

	public static PerfilPrivadoBean registerFacebook(Activity context,
			String username, String idFacebook, String gcmId)
			throws ClientProtocolException, IOException, HttpException,
			JSONException, IllegalAccessException, RegisterException {
		// Takes a username, idFacebook and gcmId but no email or password, unlike register.
		return UtilsClient.registerFacebook(context, username, idFacebook, gcmId);
	}

	public static PerfilPrivadoBean update(Activity context, String field, String value)
			throws ClientProtocolException, IOException, HttpException,
			JSONException, IllegalAccessException, UnauthorizedException {
		// field and value are not checked here; any pair of strings reaches UtilsClient.update,
		// and the profile it returns is passed back.
		return UtilsClient.update(context, field, value);
	}
	
	public static PerfilPrivadoBean changeIdFacebook(Activity context, String idFacebook)
			throws ClientProtocolException, IOException, HttpException,
			JSONException, IllegalAccessException, UnauthorizedException {
		// Same return type and exception list as update, so callers can treat this profile change
		// like the generic update.
		return UtilsClient.changeIdFacebook(context, idFacebook);
	}
	
	public static PerfilPrivadoBean changeAvatar(Activity context, String avatar)
			throws ClientProtocolException, IOException, HttpException,
			JSONException, IllegalAccessException, UnauthorizedException {
		return UtilsClient.changeAvatar(context, avatar);
	}

	public static List<SolicitudBean> fetchRequets(Activity context,
			String session) throws ClientProtocolException, IOException,
			HttpException, UnauthorizedException {
		// The session is passed explicitly for the four list fetches, whereas single-game and
		// movement calls take only the context.
		return UtilsClient.fetchRequests(context, session);
	}

	/**
	 * Identical in signature to fetchRequets and differs only in the UtilsClient target.
	 */
	public static List<SolicitudBean> fetchRequetsRejected(Activity context,
			String session) throws ClientProtocolException, IOException,
			HttpException, UnauthorizedException {
		return UtilsClient.fetchRequestsRejected(context, session);
	}

	public static List<PartidaBean> fetchGames(Activity context, String session)
			throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		return UtilsClient.fetchGames(context, session);
	}

	/**
	 * Same parameters and exceptions as fetchGames; only the UtilsClient method called differs.
	 */
	public static List<PartidaBean> fetchGamesWithIds(Activity context,
			String session) throws ClientProtocolException, IOException,
			HttpException, UnauthorizedException {
		return UtilsClient.fetchGamesWithIds(context, session);
	}

	/**
	 * Chosen over the Activity overload when the argument's static type is
	 * OrmLiteBaseListActivity<DatabaseHelper>. Unlike that overload, it declares
	 * NotInternetConnectionException.
	 */
	public static PerfilPublicoBean fetchUser(
			OrmLiteBaseListActivity<DatabaseHelper> context, String userName) throws ClientProtocolException,
			IOException, HttpException, IllegalStateException, NotInternetConnectionException, UnauthorizedException {
		return UtilsClient.fetchUser(context, userName);
	}
	/**
	 * Takes an Application rather than an Activity, so it can be called where no activity is at
	 * hand.
	 */
	public static PerfilPublicoBean fetchUserNoSave(
			Application context, String userName) throws ClientProtocolException,
			IOException, HttpException, IllegalStateException, NotInternetConnectionException, UnauthorizedException {
		return UtilsClient.fetchUserNoSave(context, userName);
	}
	/**
	 * Declares no NotInternetConnectionException, unlike the other two user fetches.
	 */
	public static PerfilPublicoBean fetchUser(
			Activity context, String userName) throws ClientProtocolException,
			IOException, HttpException, IllegalStateException, UnauthorizedException {
		return UtilsClient.fetchUser(context, userName);
	}

	/**
	 * Selected when the context's static type is plain Activity; the OrmLiteBaseActivity overload
	 * below is more specific and wins when it applies.
	 */
	public static PartidaBean fetchGame(Activity context, Long id)
			throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		return UtilsClient.fetchGame(context, id);
	}
	
	public static PartidaBean fetchGame(OrmLiteBaseActivity<DatabaseHelper> context, Long id)
			throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		return UtilsClient.fetchGame(context, id);
	}

	/**
	 * The UtilsClient method behind this is named lastMovement, so searches for either name find
	 * only one side.
	 */
	public static MovimientoBean getMovement(Activity context,
			Long id) throws ClientProtocolException, IOException,
			HttpException, UnauthorizedException {
		return UtilsClient.lastMovement(context, id);
	}

	/**
	 * Returns a MovimientoBean just like sendMovement, so the result of giving up is handled as a
	 * move.
	 */
	public static MovimientoBean giveUp(Activity context,
			Long id) throws ClientProtocolException, IOException,
			HttpException, UnauthorizedException {
		return UtilsClient.giveUp(context, id);
	}
	
	/**
	 * The more specific overload; an argument typed as OrmLiteBaseActivity<DatabaseHelper> lands
	 * here rather than on the Activity version.
	 */
	public static MovimientoBean sendMovement(
			OrmLiteBaseActivity<DatabaseHelper> context, Long idGame, String lastWord,String newWord) throws ClientProtocolException,
			IOException, HttpException, NotInternetConnectionException, UnauthorizedException {
		return UtilsClient.sendMovement(context, idGame, lastWord, newWord);
	}

	public static MovimientoBean sendMovement(Activity context, Long idGame, String lastWord,String newWord) throws ClientProtocolException,
			IOException, HttpException, NotInternetConnectionException, UnauthorizedException {
		return UtilsClient.sendMovement(context, idGame, lastWord, newWord);
	}

	/**
	 * Returns a PartidaBean directly, whereas request and requestRandom return a SolicitudBean.
	 * All three declare TooManyGamesOpenedException.
	 */
	public static PartidaBean requestCuaicap(OrmLiteBaseActivity<DatabaseHelper> context, int level) throws ClientProtocolException,
			IOException, HttpException, TooManyGamesOpenedException, UnauthorizedException {
		return UtilsClient.requestCuaicap(context, level);
	}
	public static PartidaBean requestCuaicap(Activity context, int level) throws ClientProtocolException,
			IOException, HttpException, TooManyGamesOpenedException, UnauthorizedException {
		return UtilsClient.requestCuaicap(context, level);
	}

	/**
	 * level is an int passed through unchecked, as in requestRandom and requestCuaicap.
	 */
	public static SolicitudBean request(Activity context, String opponent,
			int level) throws ClientProtocolException, IOException,
			HttpException, TooManyGamesOpenedException, UnauthorizedException {
		return UtilsClient.request(context, opponent, level);
	}
	
	public static SolicitudBean requestRandom(Activity context,
			int level) throws ClientProtocolException, IOException,
			HttpException, TooManyGamesOpenedException, UnauthorizedException {
		return UtilsClient.requestRandom(context, level);
	}

	/**
	 * A single call covers both outcomes through the accept flag and returns a PartidaBean. It
	 * also declares RejectedException, which no other method here does.
	 */
	public static PartidaBean decideRequest(Activity context, Long idRequest,
			boolean accept) throws ClientProtocolException, IOException,
			HttpException, IllegalStateException, NotInternetConnectionException, RejectedException, UnauthorizedException {
		return UtilsClient.decideRequest(context, idRequest, accept);
	}

	/**
	 * Returns nothing, so failure is reported only through the declared exceptions.
	 */
	public static void poke(Activity context, String userName) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		UtilsClient.poke(context, userName);
	}

	/**
	 * The parameter is ArrayList rather than List, so callers holding another List type must copy
	 * it first.
	 */
	public static List<PerfilPublicoBean> getFacebookUsers(Activity context, ArrayList<String> friends) throws ClientProtocolException, IOException, JSONException, HttpException, NotInternetConnectionException, UnauthorizedException {
		return UtilsClient.getFacebookUsers(context, friends);
	}
	
	/**
	 * Takes the game id alone, like fetchGame, and returns a ResumenPartidaBean.
	 */
	public static ResumenPartidaBean summaryGame(Activity context, Long id) throws ClientProtocolException, IOException, JSONException, HttpException, NotInternetConnectionException, UnauthorizedException {
		return UtilsClient.summaryGame(context, id);
	}
}
