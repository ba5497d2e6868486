package es.lantemex.es.apps.drcuaicap.webservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.bean.BestWordBean;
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
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.DevUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase de utilidades para repetir fragmentos de código para generar el token 
 * de autenticación y realizar peticiones GET o POST con el JSON, etc.
 */
public class UtilsClient {

	private static final String TAG = "UtilsClient";
	
	// version
	private static final int CURRENT_VERSION = 2;
	
	// Raised while a 401 is retried after a new login. A refused login leaves it raised, so the
	// next 401 ends the session with an UnauthorizedException; that, like the retry's end, puts it
	// back to 0.
	private static int ATTEMPS = 0;
	
	// CUAICAP
	private static final String POKE = "ring/10/";
	public static final int REQUEST_PENDING = 1;
	public static final int REQUEST_ACCEPTED = 2;
	public static final int REQUEST_REJECTED = 3;
	private static final String REQUEST_PASSWORD = "usuario/forgetpass/10/";
	private static final String GIVE_UP = "partida/10/resign/";
	private static final String USUARIO = "usuario/10/publico/";
	private static final String SOLICITUD = "solicitud/10/";
	private static final String PARTIDA = "partida/10/";
	private static final String PARTIDAS = "partidas/10/";
	private static final String PARTIDAS_WITH_ID = "partidas/11/";
	private static final String MOVIMIENTO = "movimiento/10/";
	private static final String USUARIO_PRIVADO = "usuario/10/";
	private static final String CHECK_USERNAME = "comprobar/10/usuario/";
	private static final String DECIDIRSOLICITUD = "solicitud/10/decidir/";
	private static final String LOGIN = "login/10/";
	private static final String SOLICITUDES = "solicitudes/10/1/";
	private static final String FACEBOOK = "usuarios/10/social/1";
	private static final String USUARIO_FACEBOOK = "usuario/facebook/10/";
	private static final String SUMMARY = "partida/resumen/10/";
	private static final String DEFINITIONS = "definiciones/10/";
	private static final String SOLICITUD_RANDOM = "solicitud/random/10/";
	private static final String SOLICITUDES_REJECTED = "solicitudes/10/3/";
	private static final String URL_BASE = "http://www.wordservice.example/services/molino/palabrear/";
	private static final String URL_BASE_DICTIONARY = "http://store.apicultur.com/api/dicc/1.0.0/";
	private static final String ACCESS_TOKEN_FULL = "Basic YOUR_BASIC_AUTH_TOKEN";
	private static final String ACCESS_TOKEN_FULL_DEV = "Basic YOUR_BASIC_AUTH_TOKEN";
	private static final String ACCESS_TOKEN_FULL_BEARER = "Bearer YOUR_BEARER_TOKEN";
	private static final String ACCEPT = "application/json";
	
	private static final int ACCEPTED_REQUEST = 2;
	private static final int REJECTED_REQUEST = 3;
	
	/**
	 * Servicio para obtener la url base del servicio REST.
	 * @param context
	 * @return
	 */
	public static String getUrlBase(Context context) {
		String result = URL_BASE;
		
		try {
			if (DevUtils.isDevMode(context.getApplicationContext(), new MyProfileSingleton((Activity) context, TAG, false).getInstance().getNick())) {
				SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
			    String ip = settings.getString("ip", "http://192.168.1.21:8088");
			    result = ip + "/services/molino/cuaicap/";
			}
			else
				result = URL_BASE;
		} catch (Exception e) {
			// Si no se sabe si estamos en modo desarrollo se usa la url por defecto
		}
		
		return result;
	}
	
	/**
	 * Método que devuelve todas las peticiones que están denegadas y 
	 * las guarda en la base de datos local.
	 * @param context
	 * @param token
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static List<SolicitudBean> fetchRequestsRejected(Activity context, String token) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		List<SolicitudBean> result = null;
		String url = SOLICITUDES_REJECTED + token;
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				result = JSONMapper.getObjectsFromInputStream(response.getEntity().getContent(), SolicitudBean.class);
				if (result != null) {
					for (SolicitudBean solicitudBean : result) {
						ClientDB.create(context, TAG, solicitudBean);
						if (ClientDB.getPerfilPublico(context, TAG, solicitudBean.getContrincante()) == null) {
							Client.fetchUser(context, solicitudBean.getContrincante());
						}
					}
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = fetchRequestsRejected(context, new MyProfileSingleton(context, TAG, true).getInstance().getSesion());
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}
	
	/**
	 * Intenta generar un password nuevo y mandarlo al correo.
	 * @param context
	 * @param nick
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean requestPassword(Activity context, String nick) throws ClientProtocolException, IOException {
		boolean result = false;
		String url = REQUEST_PASSWORD + nick;
		
		HttpResponse response = getResponsePut(context, url, "");
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = true;
			break;
			default:
				result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * Comprueba si el nombre de usuario ya está cogido.
	 * @param context
	 * @param username
	 * @return true si el nombre ya existe
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 */
	public static boolean checkUsername(Activity context, String username) throws ClientProtocolException, IOException, HttpException {
		HttpResponse response = getResponse(context, CHECK_USERNAME + username);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				return Boolean.parseBoolean(CuaicapUtils.inputStreamToString(response.getEntity().getContent()).trim());
			default:
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
	}
	
	/**
	 * Devuelve todas las solicitudes pedidas y las guarda en la base de datos 
	 * local. Si el token de sesión está caducado se autologea y se vuelven 
	 * a pedir las solicitudes con el nuevo token.
	 * @param context
	 * @param token
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static List<SolicitudBean> fetchRequests(Activity context, String token) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		List<SolicitudBean> result = null;
		String url = SOLICITUDES + token;
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				result = JSONMapper.getObjectsFromInputStream(response.getEntity().getContent(), SolicitudBean.class);
				if (result != null) {
					for (SolicitudBean solicitudBean : result) {
						ClientDB.create(context, TAG, solicitudBean);
						if (ClientDB.getPerfilPublico(context, TAG, solicitudBean.getContrincante()) == null) {
							Client.fetchUser(context, solicitudBean.getContrincante());
						}
					}
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = fetchRequests(context, new MyProfileSingleton(context, TAG, true).getInstance().getSesion());
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				// Obtain the response as string
            	InputStream in = response.getEntity().getContent();
            	String s = CuaicapUtils.inputStreamToString(in);
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed. " + s);
		}
		
		return result;
	}
	
	/**
	 * Crea y realiza una petición GET al servicio REST con los cabeceros necesarios.
	 * @param context
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse getResponse(Context context, String url) throws ClientProtocolException, IOException {
		HttpGet httpRequest = new HttpGet(getUrlBase(context) + url);
		httpRequest.addHeader("Accept", ACCEPT);
		try {
			if (DevUtils.isDevMode(context, new MyProfileSingleton((Activity) context, url, false).getInstance().getNick())) {
				httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
				Toast.makeText(context, httpRequest.getURI().toString(), Toast.LENGTH_SHORT).show();
		    } else {
		    	httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		    }
			Log.e(TAG, httpRequest.getURI().toASCIIString());
		} catch (Exception e) {
			httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		}
		    
        HttpClient httpclient = new DefaultHttpClient();
        return httpclient.execute(httpRequest);
	}
	
	private static HttpResponse getResponseDictionary(Context context, String url) throws ClientProtocolException, IOException {
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.addHeader("Accept", ACCEPT);
		try {
			if (DevUtils.isDevMode(context, new MyProfileSingleton((Activity) context, url, false).getInstance().getNick())) {
				httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
				Toast.makeText(context, httpRequest.getURI().toString(), Toast.LENGTH_SHORT).show();
		    } else {
		    	httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL_BEARER);
		    }
			Log.e(TAG, httpRequest.getURI().toASCIIString());
		} catch (Exception e) {
			httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL_BEARER);
		}
		    
        HttpClient httpclient = new DefaultHttpClient();
        return httpclient.execute(httpRequest);
	}
	
	/**
	 * Crea y realiza una petición POST al servicio REST con los cabeceros necesarios.
	 * @param context
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse getResponsePost(Context context, String url, String json) throws ClientProtocolException, IOException {
		HttpPost httpRequest = new HttpPost(getUrlBase(context) + url);
		httpRequest.addHeader("Accept", ACCEPT);
		try {
			if (DevUtils.isDevMode(context, new MyProfileSingleton((Activity) context, url, false).getInstance().getNick())) {
				httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
				Toast.makeText(context, httpRequest.getURI().toString(), Toast.LENGTH_SHORT).show();
		    } else {
		    	httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		    }
			Log.e(TAG, httpRequest.getURI().toASCIIString());
		} catch (Exception e) {
			httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		}
		    
		StringEntity se = new StringEntity(json, HTTP.UTF_8);
		se.setContentType(ACCEPT);
		httpRequest.setEntity(se);
		
        HttpClient httpclient = new DefaultHttpClient();
        return httpclient.execute(httpRequest);
	}
	
	/**
	 * Crea y realiza una petición PUT al servicio REST con los cabeceros necesarios.
	 * @param context
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse getResponsePut(Context context, String url, String json) throws ClientProtocolException, IOException {
		HttpPut httpRequest = new HttpPut(getUrlBase(context) + url);
		httpRequest.addHeader("Accept", ACCEPT);
		try {
			if (DevUtils.isDevMode(context, new MyProfileSingleton((Activity) context, url, false).getInstance().getNick())) {
				httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		    } else {
		    	httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		    }
			Log.e(TAG, httpRequest.getURI().toASCIIString());
		} catch (Exception e) {
			httpRequest.addHeader("Authorization", ACCESS_TOKEN_FULL);
		}
		    
		StringEntity se = new StringEntity(json,HTTP.UTF_8);
		se.setContentType(ACCEPT);
		httpRequest.setEntity(se);
		
        HttpClient httpclient = new DefaultHttpClient();
        return httpclient.execute(httpRequest);
	}
	
	/**
	 * Realiza el login a partir de los datos guardados en el perfil local.
	 * @param context
	 * @return
	 * @throws InvalidCredentialsException
	 * @throws JsonParseException
	 * @throws IllegalStateException
	 * @throws HttpException
	 * @throws IOException
	 */
	public static PerfilPrivadoBean autoLogin(Activity context) throws InvalidCredentialsException, JsonParseException, 
			IllegalStateException, HttpException, IOException {
		String nick = new MyProfileSingleton(context, TAG, false).getInstance().getNick();
		SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
		String password = settings.getString("password", "");
		return login(context, nick, password, CuaicapUtils.registerGCM(context));
	}
	
	/**
	 * Login clásico con usuario/contraseña. Si es correcto guarda el MD5 de la
	 * contraseña en las preferencias.
	 * @param context
	 * @param nick
	 * @param password MD5 de la contraseña
	 * @param gcmId
	 * @return
	 * @throws InvalidCredentialsException
	 * @throws HttpException
	 * @throws JsonParseException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static PerfilPrivadoBean login(Activity context, String nick, 
			String password, String gcmId) throws InvalidCredentialsException, HttpException, JsonParseException, 
			IllegalStateException, IOException {
		// Construct data
		String url = LOGIN;
		JSONObject json = new JSONObject() ;
		try {
			json.put("user", nick);
			json.put("pass", password);
			json.put("registrationid", gcmId);
		} catch (JSONException e) {
			Log.e("Login", e.getLocalizedMessage());
		}
		HttpResponse response = getResponsePost(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("password", password);
				editor.commit();
				return JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
			case 401:
				throw new InvalidCredentialsException("OMG! Cuaicap can't let you enter... 'Cause your username or password is wrong. Try it again.");
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
	}
	
	/**
	 * Devuelve los datos privados del perfil.
	 * @param context
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 */
	public static PerfilPrivadoBean getMyself(Activity context) throws ClientProtocolException, IOException, HttpException {
		// Construct data
		String url = LOGIN;
		JSONObject json = new JSONObject() ;
		PerfilPrivadoBean ppb = new MyProfileSingleton(context, "", false).getInstance();
		try {
			SharedPreferences settings = context.getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
			String password = settings.getString("password", "");
			if (password.length() > 0) {
				json.put("user", ppb.getNick());
				json.put("pass", password);
				json.put("registrationid", CuaicapUtils.registerGCM(context));
			} else {
				url = LOGIN_FACEBOOK;
				try {
					json.put("idFacebook", settings.getString("idfacebook", ""));
					json.put("registrationid", CuaicapUtils.registerGCM(context));
				} catch (JSONException e) {
					Log.e("Login", e.getLocalizedMessage());
				}
			}
		} catch (JSONException e) {
			Log.e("Login", e.getLocalizedMessage());
		}
		
		HttpResponse response = getResponsePost(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				return JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
	}

	private static final String LOGIN_FACEBOOK = "login/facebook/10";
	/**
	 * Método simple para realizar el login a partir del id de usuario de FB
	 * y el identificador de GCM.
	 * @param context Contexto de la aplicación.
	 * @param idFacebook
	 * @param gcmId
	 * @return Devuelve la información de mi perfil.
	 * @throws InvalidCredentialsException
	 * @throws HttpException
	 * @throws JsonParseException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static PerfilPrivadoBean loginFacebook(Activity context, String idFacebook, 
			String gcmId) throws InvalidCredentialsException, HttpException, JsonParseException, 
			IllegalStateException, IOException {
		// Construct data
		String url = LOGIN_FACEBOOK;
		
		JSONObject json = new JSONObject() ;
		try {
			json.put("idFacebook", idFacebook);
			json.put("registrationid", gcmId);
		} catch (JSONException e) {
			Log.e("Login", e.getLocalizedMessage());
		}
		HttpResponse response = getResponsePost(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				return JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
			case 401:
				throw new InvalidCredentialsException("OMG! Cuaicap can't let you enter... 'Cause your username or password is wrong. Try it again.");
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
	}
	
	/**
	 * Devuelve las definiciones de una palabra guardadas en el 
	 * diccionario online apicultur.
	 * @param context
	 * @param word
	 * @return
	 * @throws InvalidCredentialsException
	 * @throws HttpException
	 * @throws JsonParseException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws UnauthorizedException
	 * @throws JSONException
	 */
	public static DefinitionsBean getDefinition(Activity context, String word) throws InvalidCredentialsException, HttpException, 
			JsonParseException, IllegalStateException, IOException, UnauthorizedException, JSONException {
		// Construct data
		String url = URL_BASE_DICTIONARY + DEFINITIONS + word;
		
		HttpResponse response = getResponseDictionary(context, url);
		DefinitionsBean bean;
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				ATTEMPS = 0;
				
				JSONObject json_result = new JSONObject(CuaicapUtils.inputStreamToString(response.getEntity().getContent()));
				String lema = json_result.getString("lema");
				List<String> definitions = JSONMapper.getObjectsFromString(json_result.getJSONArray("definiciones").toString(), String.class);
			
				bean = new DefinitionsBean();
				if (lema != null && lema.length() > 0 && definitions != null && definitions.size() > 0) {
					bean.setLema(lema);
					bean.setDefinitions(definitions);
				} else {
					bean = null;
				}
			break;
			case 401:
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						bean = getDefinition(context, word);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return bean;
	}
	
	/**
	 * Obtiene del servicio web información sobre un usuario concreto. 
	 * Por ejemplo el nick del jugador.
	 * @param context
	 * @param nickName
	 * @return
	 * @throws JsonParseException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws HttpException
	 */
	public static PerfilPublicoBean fetchUser(Activity context, String nickName) throws JsonParseException, IllegalStateException, IOException, HttpException, UnauthorizedException {
		// Construct data
		PerfilPublicoBean result = null;
		String url = USUARIO + nickName + "/" + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPublicoBean.class);
				ClientDB.create(context, url, result);
				ATTEMPS = 0;
			break;
			case 401:
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = fetchUser(context, nickName);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		return result;
	}
	
	/**
	 * Devuelve información de todas mis partidas abiertas y la vuelca
	 * a la base de datos local.
	 * @param context
	 * @param token
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static List<PartidaBean> fetchGames(Activity context, String token) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		List<PartidaBean> result = null;
		String url = PARTIDAS + "true/" + token;
		
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectsFromInputStream(response.getEntity().getContent(), PartidaBean.class);
				if (result != null) {
					for (PartidaBean partida : result) {
						ClientDB.create(context, TAG, partida);
						ClientDB.create(context, TAG, partida.getSolicitud());
						if (ClientDB.getPerfilPublico(context, TAG, partida.getSolicitud().getContrincante()) == null) {
							Client.fetchUser(context, partida.getSolicitud().getContrincante());
						}
						if (ClientDB.getPerfilPublico(context, TAG, partida.getSolicitud().getSolicitante()) == null) {
							Client.fetchUser(context, partida.getSolicitud().getSolicitante());
						}
					}
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = fetchGames(context, new MyProfileSingleton(context, TAG, true).getInstance().getSesion());
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
		
	}
	
	/**
	 * Envía por POST los IDs de las partidas guardadas en local y vuelca
	 * a la base de datos local las partidas que devuelve el servicio.
	 * @param context
	 * @param token
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static List<PartidaBean> fetchGamesWithIds(Activity context, String token) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		List<PartidaBean> result = null;
		String url = PARTIDAS_WITH_ID + "true/" + token;
		
		List<PartidaBean> games = ClientDB.getAllGames(context, TAG);
		ArrayList<Long> ids = new ArrayList<Long>();
		for (PartidaBean g : games) {
			ids.add(g.getId());
		}
		
		HttpResponse response = getResponsePost(context, url, new ObjectMapper().writeValueAsString(ids));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectsFromInputStream(response.getEntity().getContent(), PartidaBean.class);
				if (result != null) {
					for (PartidaBean partida : result) {
						ClientDB.create(context, TAG, partida);
						ClientDB.create(context, TAG, partida.getSolicitud());
						if (ClientDB.getPerfilPublico(context, TAG, partida.getSolicitud().getContrincante()) == null) {
							Client.fetchUser(context, partida.getSolicitud().getContrincante());
						}
						if (ClientDB.getPerfilPublico(context, TAG, partida.getSolicitud().getSolicitante()) == null) {
							Client.fetchUser(context, partida.getSolicitud().getSolicitante());
						}
					}
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = fetchGamesWithIds(context, new MyProfileSingleton(context, TAG, true).getInstance().getSesion());
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
		
	}
	
	/**
	 * Devuelve información actualizada de una partida concreta.
	 * @param context
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static PartidaBean fetchGame(Activity context, Long id) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		PartidaBean result = null;
		String url = PARTIDA + id + "/" + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PartidaBean.class);
				ClientDB.create(context, TAG, result);
				ClientDB.create(context, TAG, result.getSolicitud());
				if (ClientDB.getPerfilPublico(context, TAG, result.getSolicitud().getContrincante()) == null) {
					Client.fetchUser(context, result.getSolicitud().getContrincante());
				}
				if (ClientDB.getPerfilPublico(context, TAG, result.getSolicitud().getSolicitante()) == null) {
					Client.fetchUser(context, result.getSolicitud().getSolicitante());
				}
				ATTEMPS = 0;
			break;
			case 401:
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = fetchGame(context, id);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}
	
	/**
	 * Asocia la cuenta de usuario con una de facebook.
	 * @param context
	 * @param idFacebook
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws JSONException
	 * @throws UnauthorizedException
	 */
	public static PerfilPrivadoBean changeIdFacebook(Activity context, String idFacebook) throws ClientProtocolException, IOException, HttpException, JSONException, UnauthorizedException {
		// Construct data
		PerfilPrivadoBean result = null;
		String url = USUARIO_PRIVADO + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		JSONObject json = new JSONObject() ;
		json.put("idFacebook", idFacebook);
		HttpResponse response = getResponsePut(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = changeIdFacebook(context, idFacebook);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}
	
	/**
	 * Cambia la contraseña de la cuenta.
	 * @param context
	 * @param password
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws JSONException
	 * @throws UnauthorizedException
	 */
	public static PerfilPrivadoBean changePassword(Activity context, String password) throws ClientProtocolException, IOException, HttpException, JSONException, UnauthorizedException {
		// Construct data
		PerfilPrivadoBean result = null;
		String url = USUARIO_PRIVADO + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		JSONObject json = new JSONObject() ;
		json.put("pass", password);
		json.put("nombreUsuario", ClientDB.getMyPerfilPrivadoBean(context, TAG).getNick());
		HttpResponse response = getResponsePut(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = changePassword(context, password);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				// Obtain the response as string
            	InputStream in = response.getEntity().getContent();
            	String s = CuaicapUtils.inputStreamToString(in);
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed." + s);
		}
		
		return result;
	}
	
	/**
	 * Cambia el avatar de la cuenta.
	 * @param context
	 * @param avatar
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws JSONException
	 * @throws UnauthorizedException
	 */
	public static PerfilPrivadoBean changeAvatar(Activity context, String avatar) throws ClientProtocolException, IOException, HttpException, JSONException, UnauthorizedException {
		// Construct data
		PerfilPrivadoBean result = null;
		String url = USUARIO_PRIVADO + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		JSONObject json = new JSONObject() ;
		json.put("avatar", avatar);
		json.put("nombreUsuario", ClientDB.getMyPerfilPrivadoBean(context, TAG).getNick());
		HttpResponse response = getResponsePut(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = changeAvatar(context, avatar);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}
	
	/**
	 * Devuelve el último movimiento efectuado en una partida concreta.
	 * @param context
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static MovimientoBean lastMovement(Activity context, Long id) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		MovimientoBean result = null;
		String url = MOVIMIENTO + "last/" + id + "/" + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), MovimientoBean.class);
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = lastMovement(context, id);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				// Obtain the response as string
            	InputStream in = response.getEntity().getContent();
            	String s = CuaicapUtils.inputStreamToString(in);
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed. " + s);
		}
		
		return result;
	}
	
	/**
	 * Opción pusilánime para abandonar una partida y dejar a medias
	 * al resto de los jugadores.
	 * @param context
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static MovimientoBean giveUp(Activity context, Long id) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		MovimientoBean result = null;
		String url = GIVE_UP + id + "/" + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), MovimientoBean.class);
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = giveUp(context, id);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}
	
	
	// LOS ESCASOS METODOS DE POST
	
	/**
	 * Envía un aviso (toque) a otro usuario.
	 * @param context
	 * @param username
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static void poke(Activity context, String username) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		String url = POKE + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		JSONObject json = new JSONObject() ;
		try {
			json.put("username", username);
		} catch (JSONException e) {
			Log.e("Login", e.getLocalizedMessage());
		}
		HttpResponse response = getResponsePost(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				ATTEMPS = 0;
			break;
			case 401:
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						poke(context, username);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
	}
	
	/**
	 * Pide al servicio que envíe una solicitud contra el usuario
	 * cuaicap con el nivel indicado. Si ya hay una solicitud o partida
	 * esperando lanza TooManyGamesOpenedException.
	 * @param context
	 * @param level
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws TooManyGamesOpenedException
	 * @throws UnauthorizedException
	 */
	public static PartidaBean requestCuaicap(Activity context, int level) throws ClientProtocolException, IOException, HttpException, TooManyGamesOpenedException, UnauthorizedException {
		// Construct data
		PartidaBean result = null;
		String url = SOLICITUD + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		SolicitudBean s = new SolicitudBean();
		s.setContrincante("cuaicap");
		s.setNivel(level);
		ObjectMapper mapper = new ObjectMapper();
		HttpResponse response = getResponsePost(context, url,  mapper.writeValueAsString(s));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PartidaBean.class);
				ClientDB.create(context, TAG, result);
				ClientDB.create(context, TAG, result.getSolicitud());
				if (ClientDB.getPerfilPublico(context, TAG, result.getSolicitud().getContrincante()) == null) {
					Client.fetchUser(context, result.getSolicitud().getContrincante());
				}
				if (ClientDB.getPerfilPublico(context, TAG, result.getSolicitud().getSolicitante()) == null) {
					Client.fetchUser(context, result.getSolicitud().getSolicitante());
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = requestCuaicap(context, level);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			case 406:
				throw new TooManyGamesOpenedException("Please, don't be impatient... You have a request or game waiting...");
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		return result;
	}
	
	/**
	 * Enviar un nuevo movimiento al último movimiento de 
	 * una partida concreta.
	 * @param context
	 * @param idGame
	 * @param lastWord
	 * @param newWord
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws NotInternetConnectionException
	 * @throws UnauthorizedException
	 */
	public static MovimientoBean sendMovement(Activity context, Long idGame, String lastWord, String newWord) throws ClientProtocolException, IOException, HttpException, NotInternetConnectionException, UnauthorizedException {
		// Construct data
		MovimientoBean result = null;
		String url = MOVIMIENTO + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		MovimientoBean m = new MovimientoBean();
		m.setIdPartida(idGame);
		m.setPalabraDada(lastWord.substring(2));  // Quitar los dos primeros caracteres
		m.setPalabraDevuelta(newWord);
		m.setFecha("");
		ObjectMapper mapper = new ObjectMapper();
		HttpResponse response = getResponsePost(context, url, mapper.writeValueAsString(m));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), MovimientoBean.class);
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = sendMovement(context, idGame, lastWord, newWord);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				// Obtain the response as string
            	InputStream in = response.getEntity().getContent();
            	String s = CuaicapUtils.inputStreamToString(in);
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed." + s);
		}
		return result;
	}
	
	/**
	 * Actualizar algún campo del perfil.
	 * @param context
	 * @param field
	 * @param value
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static PerfilPrivadoBean update(Activity context, String field, String value) throws ClientProtocolException, IOException, IllegalAccessException, HttpException, UnauthorizedException {
		// Construct data
		String url = USUARIO_PRIVADO + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		JSONObject json = new JSONObject() ;
		try {
			json.put(field, value);
		} catch (JSONException e) {
			Log.e("Login", e.getLocalizedMessage());
		}
		HttpResponse response = getResponsePut(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				PerfilPrivadoBean ppbUpdated = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
				ClientDB.create(context, TAG, ppbUpdated);
				ATTEMPS = 0;
				return ppbUpdated;
			case 401: 
				throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
	}
	
	/**
	 * Envía una solicitud a un contrincante concreto a partir
	 * de su nombre de usuario.
	 * @param context
	 * @param username
	 * @param level
	 * @return
	 * @throws HttpException
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws TooManyGamesOpenedException
	 * @throws UnauthorizedException
	 */
	public static SolicitudBean request(Activity context, String username, int level) 
		throws HttpException, JsonGenerationException, JsonMappingException, ClientProtocolException, IOException, TooManyGamesOpenedException, UnauthorizedException {
		// Construct data
		SolicitudBean result = null;
		String url = SOLICITUD + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		SolicitudBean s = new SolicitudBean();
		s.setContrincante(username);
		s.setNivel(level);
		ObjectMapper mapper = new ObjectMapper();
		HttpResponse response = getResponsePost(context, url,  mapper.writeValueAsString(s));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), SolicitudBean.class);
				ClientDB.create(context, TAG, result);
				if (ClientDB.getPerfilPublico(context, TAG, result.getContrincante()) == null) {
					Client.fetchUser(context, result.getContrincante());
				}
				if (ClientDB.getPerfilPublico(context, TAG, result.getSolicitante()) == null) {
					Client.fetchUser(context, result.getSolicitante());
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = request(context, username, level);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			case 406:
				throw new TooManyGamesOpenedException("Please, don't be impatient... You have a request or game waiting...");
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		return result;
	}
	
	/**
	 * Pedir una solicitud al azar para comenzar una partida. El servicio
	 * asigna a un contrincante que esté pidiendo partida.
	 * @param context
	 * @param level
	 * @return
	 * @throws HttpException
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws TooManyGamesOpenedException
	 * @throws UnauthorizedException
	 */
	public static SolicitudBean requestRandom(Activity context, int level) 
		throws HttpException, JsonGenerationException, JsonMappingException, ClientProtocolException, IOException, TooManyGamesOpenedException, UnauthorizedException {
		// Construct data
		SolicitudBean result = null;
		String url = SOLICITUD_RANDOM + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		SolicitudBean s = new SolicitudBean();
		s.setNivel(level);
		ObjectMapper mapper = new ObjectMapper();
		HttpResponse response = getResponsePost(context, url,  mapper.writeValueAsString(s));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), SolicitudBean.class);
				ClientDB.create(context, TAG, result);
				if (ClientDB.getPerfilPublico(context, TAG, result.getContrincante()) == null) {
					Client.fetchUser(context, result.getContrincante());
				}
				if (ClientDB.getPerfilPublico(context, TAG, result.getSolicitante()) == null) {
					Client.fetchUser(context, result.getSolicitante());
				}
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = requestRandom(context, level);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			case 204:
				throw new TooManyGamesOpenedException("You are playing with all players of Example Studio!!! Keep calm!!!");
			case 406:
				throw new TooManyGamesOpenedException("Please, don't be impatient... You have a request or game waiting...");
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		return result;
	}
	
	/**
	 * Decidir si una solicitud concreta debe aceptarse o rechazarse.
	 * @param context
	 * @param idRequest
	 * @param accept
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws InvalidCredentialsException
	 * @throws IllegalStateException
	 * @throws HttpException
	 * @throws RejectedException
	 * @throws UnauthorizedException
	 */
	public static PartidaBean decideRequest(Activity context, Long idRequest, boolean accept) 
		throws JsonGenerationException, JsonMappingException, ClientProtocolException, IOException, InvalidCredentialsException, IllegalStateException, HttpException, RejectedException, UnauthorizedException {
		// Construct data
		PartidaBean result = null;
		String url = DECIDIRSOLICITUD + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		SolicitudBean s = new SolicitudBean();
		s.setId(idRequest);
		s.setEstado( (accept) ? ACCEPTED_REQUEST : REJECTED_REQUEST);
		ObjectMapper mapper = new ObjectMapper();
		HttpResponse response = getResponsePost(context, url,  mapper.writeValueAsString(s));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PartidaBean.class);
				ClientDB.create(context, TAG, result);
				ATTEMPS = 0;
			break;
			case 204:
				throw new RejectedException("Oh my god! Your friend is a coward!!!");
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = decideRequest(context, idRequest, accept);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		return result;
	}
	
	/**
	 * Obtiene aquellos amigos de facebook que son jugadores 
	 * de la app. 
	 * @param context
	 * @param jsonFriends
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws JSONException
	 * @throws NotInternetConnectionException
	 * @throws UnauthorizedException
	 */
	public static List<PerfilPublicoBean> getFacebookUsers(Activity context, ArrayList<String> jsonFriends) throws ClientProtocolException, IOException, HttpException, 
		JSONException, NotInternetConnectionException, UnauthorizedException {
		// Construct data
		List<PerfilPublicoBean> result = null;
		String url = FACEBOOK + "/" + ClientDB.getMyPerfilPrivadoBean(context, TAG).getSesion();
		ObjectMapper mapper = new ObjectMapper();
		HttpResponse response = getResponsePost(context, url,  mapper.writeValueAsString(jsonFriends));
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectsFromInputStream(response.getEntity().getContent(), PerfilPublicoBean.class);
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = getFacebookUsers(context, jsonFriends);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}

	/**
	 * Crea una nueva cuenta de usuario
	 * @param context
	 * @param nick
	 * @param mail
	 * @param password
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 * @throws InvalidCredentialsException
	 * @throws RegisterException
	 */
	public static PerfilPrivadoBean register(Activity context, String nick, 
			String mail, String password) throws ClientProtocolException, IOException, JSONException, InvalidCredentialsException, RegisterException {
		
		String error;
		// Construct data
		String url = USUARIO_PRIVADO;
		JSONObject json = new JSONObject() ;
		json.put("pass", MolinoUtils.MD5(password));
		json.put("nombreUsuario", nick);
		json.put("mail", mail);
		String regId = "";
		while(regId == null || regId.length() <= 0) {
			regId = CuaicapUtils.registerGCM(context);
		}
		json.put("registrationid", regId);
		HttpResponse response = getResponsePost(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				PerfilPrivadoBean ppb =  JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
				ClientDB.create(context, TAG, ppb);
				ATTEMPS = 0;
				return ppb;
			default: 
				error = CuaicapUtils.inputStreamToString(response.getEntity().getContent());
				Log.e(TAG, error);
				throw new RegisterException("It's probable that isn't my fault!!! Be careful, I'm so dangerous", response.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Registra en el servicio la cuenta de facebook especificada.
	 * @param context
	 * @param nick
	 * @param idFacebook
	 * @param gcmId
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 * @throws InvalidCredentialsException
	 * @throws RegisterException
	 */
	public static PerfilPrivadoBean registerFacebook(Activity context, String nick, 
			String idFacebook, String gcmId) throws ClientProtocolException, IOException, JSONException, InvalidCredentialsException, RegisterException {
		
		// Construct data
		String url = USUARIO_FACEBOOK;
		JSONObject json = new JSONObject() ;
		json.put("idFacebook", idFacebook);
		json.put("nombreUsuario", nick);
		json.put("registrationid", gcmId);
		HttpResponse response = getResponsePost(context, url, json.toString());
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200: 
				PerfilPrivadoBean ppb = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPrivadoBean.class);
				ClientDB.create(context, TAG, ppb);
				ATTEMPS = 0;
				return ppb;
			default: 
				throw new RegisterException("It's probable that isn't my fault!!! Be careful, I'm so dangerous", response.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Una vez se ha finalizado una partida el servicio envía toda la información 
	 * relevante de la partida en este resumen: usuario inicial, mejor palabra,
	 * palabra más larga y movimientos.
	 * @param context
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static ResumenPartidaBean summaryGame(Activity context, Long id) throws ClientProtocolException, IOException, JSONException, HttpException, UnauthorizedException {
		// Construct data
		ResumenPartidaBean result = null;
		String url = SUMMARY + id + "/" + new MyProfileSingleton(context, TAG, false).getInstance().getSesion();
		
		HttpResponse response = getResponse(context, url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				JSONObject json = new JSONObject(CuaicapUtils.inputStreamToString(response.getEntity().getContent()));
				result = new ResumenPartidaBean();
				result.setUsuarioInicial(json.getString("usuarioInicial"));
				
				JSONObject best = json.getJSONObject("palabraMejor");
				BestWordBean bestWord = new BestWordBean(best.getString("usuario"), best.getString("palabra"), best.getInt("puntos"));
				JSONObject longest = json.getJSONObject("palabraMasLarga");
				BestWordBean longestWord = new BestWordBean(longest.getString("usuario"), longest.getString("palabra"), longest.getInt("puntos"));
				
				List<String> movements = JSONMapper.getObjectsFromString(json.getJSONArray("movimientos").toString(), String.class);
				result.setMovimientos(movements);
				
				result.setPalabraMasLarga(longestWord);
				result.setPalabraMejor(bestWord);
				
				ATTEMPS = 0;
			break;
			case 401: 
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					ClientDB.create(context, TAG, autoLogin(context));
					try {
						result = summaryGame(context, id);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		
		return result;
	}
	
	/**
	 * Obtiene todos los datos de un usuario.
	 * @param nickName
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 * @throws UnauthorizedException
	 */
	public static PerfilPublicoBean fetchUserNoSave(Application application, String nickName) throws ClientProtocolException, IOException, HttpException, UnauthorizedException {
		// Construct data
		PerfilPublicoBean result = null;
		String url = USUARIO + nickName + "/" + new MyProfileSingleton(null, TAG, false).getInstance().getSesion();
		
		HttpResponse response = getResponse(application.getApplicationContext(), url);
		
		switch (response.getStatusLine().getStatusCode()) { 
			case 200:
				result = JSONMapper.getObjectFromInputStream(response.getEntity().getContent(), PerfilPublicoBean.class);
				ATTEMPS = 0;
			break;
			case 401:
				if (ATTEMPS == 0) {
					Log.e(TAG, "You left me alone... I'll ask for another token... But the next time you should do it, okey?");
					ATTEMPS++;
					try{
						ClientDB.create((Activity) application.getApplicationContext(), TAG, autoLogin((Activity) application.getApplicationContext()));
					} catch (Exception e) {
						// Error en el autologin
					}
					try {
						result = fetchUserNoSave(application, nickName);
					} finally {
						ATTEMPS = 0;
					}
				} else {
					ATTEMPS = 0;
					throw new UnauthorizedException("OMG! Maybe you open your session with FB... I can't relogin if you did it...");
				}
			break;
			default: 
				throw new HttpException("Something is wrong with the Internet request... The Dr. Cuaicap got embarrassed.");
		}
		return result;
	}
	
}
