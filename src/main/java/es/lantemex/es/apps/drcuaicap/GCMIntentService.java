/*
 * Handles incoming GCM push messages for the game: the "type" extra is mapped to an action code,
 * and only if the "cuaicap" preferences hold a non-empty password or Facebook id is the message
 * acted on. For game events (response, lapsed, resigned), ActivityStateTracker decides the route:
 * an open GameCoolActivity gets a "gameresponsed" local broadcast, an open MainActivity gets a
 * "main" refresh broadcast, and otherwise a system notification is built through CuaicapUtils.
 * Requests, game refreshes and pokes follow shorter variants of that same choice, and the
 * registration callbacks only log or do nothing.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.utils.ActivityStateTracker;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.FrasesCuaicap;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;

import java.util.Random;

/**
 * The base GCM service calls onMessage, onError, onRegistered and onUnregistered; the class keeps
 * no state of its own between calls, so each message is handled only from its intent extras and
 * shared preferences.
 */
public class GCMIntentService extends GCMBaseIntentService {
    
    private static final String TAG = "GCMService";
    
    // types of notifications
    static final String RESPONSE = "response";
    /**
     * Matched case-insensitively against the "type" extra, so "Request" or "REQUEST" both select
     * REQUEST_ACTION.
     */
    static final String REQUEST = "request";
    static final String GAME = "game";
    static final String RING = "ring";
    static final String LAPSED = "lapsed";
    static final String RESIGNED = "resigned";
    
    // actions of notifications
    static final int RESPONSE_ACTION = 1;
    /**
     * Plain switch keys; a type matching none of the strings leaves the action at -1, which hits
     * no case and is silently dropped.
     */
    static final int REQUEST_ACTION = 2;
    static final int GAME_ACTION = 3;
    static final int RING_ACTION = 4;
    static final int LAPSED_ACTION = 5;
    static final int RESIGNED_ACTION = 6;
    
    /**
     * The sender id handed to the base class is the one whose messages this service accepts.
     */
    public GCMIntentService() {        
        super(CuaicapUtils.SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId) {
        // The errorId is not inspected; nothing is retried or stored here.
        Log.e(TAG, "Wadafack... An error");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // The "type" extra is required: if it is absent the value is null and the first
        // compareToIgnoreCase call throws a NullPointerException.
        final String type = intent.getStringExtra("type");
        int action = -1;
        
        // The six strings are distinct, so the order of this chain does not change which action is
        // chosen.
        if (type.compareToIgnoreCase(RESPONSE) == 0) {
            action = RESPONSE_ACTION; // it is a response to me
        } else if (type.compareToIgnoreCase(REQUEST) == 0) {
            action = REQUEST_ACTION; // it is a request
        } else if (type.compareToIgnoreCase(GAME) == 0) {
            action = GAME_ACTION; // it is a game movement
        } else if (type.compareToIgnoreCase(RING) == 0) {
            action = RING_ACTION; // it is a ring
        } else if (type.compareToIgnoreCase(LAPSED) == 0) {
            action = LAPSED_ACTION; // game lapsed!
        } else if (type.compareToIgnoreCase(RESIGNED) == 0) {
            action = RESIGNED_ACTION; // game resigned!
        }
        
        // Login is inferred from stored credentials: either a non-empty "password" or a non-empty
        // "idfacebook" is enough, and with both empty every message type is ignored.
        final SharedPreferences settings = getSharedPreferences("cuaicap", MODE_PRIVATE);
        
        // notifications are only handled when logged in
        if (settings.getString("password", "").length() > 0 ||
            settings.getString("idfacebook", "").length() > 0) {
            // I'm logged via password or facebook!
            // do whatever the response say
            
            switch(action) {
            
            case(RESPONSE_ACTION) :
                
                // The game screen is checked before the main screen, so when both count as running
                // the open game receives the move details instead of a list refresh.
                final ActivityStateTracker mActivityState = ActivityStateTracker.getInstance(TAG, false);
                
                if (mActivityState.isRunning("GameCoolActivity")) {
                    // All four extras are forwarded as the raw strings from the push, with no
                    // parsing, so the receiving screen must cope with missing values.
                    final Intent mIntent = new Intent("gameresponsed");
                    mIntent.putExtra("idgame", intent.getStringExtra("idgame"));
                    mIntent.putExtra("word", intent.getStringExtra("word"));
                    mIntent.putExtra("points", intent.getStringExtra("points"));
                    mIntent.putExtra("username", intent.getStringExtra("username"));
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else if (mActivityState.isRunning("MainActivity")) {
                    final Intent mIntent = new Intent("main");
                    mIntent.putExtra("action", "refresh");
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else {
                    // create game notification
                    try {
                        final PartidaBean pb = new PartidaBean();
                        // Long.parseLong throws NumberFormatException for a missing or non-numeric
                        // idgame; it is caught below, so such a message only logs and posts no
                        // notification.
                        pb.setId(Long.parseLong(intent.getStringExtra("idgame")));
                        // The body is built by plain concatenation, e.g. username "ana", word
                        // "casa" and points "12" give "ana" + has_played + "casa" + with + "12" +
                        // " " + points string.
                        CuaicapUtils.createNotificationGame(context, context.getString(R.string.ticker_movement),
                                                              context.getString(R.string.is_your_turn),
                                                              intent.getStringExtra("username") + context.getString(R.string.has_played)
                                                              + intent.getStringExtra("word") + context.getString(R.string.with) +
                                                              intent.getStringExtra("points") + " " + context.getString(R.string.points),
                                                              pb);
                    } catch(NumberFormatException nfe) {
                        // Reached only when idgame cannot be parsed; the message is then
                        // discarded.
                        Log.e(TAG, "It's totally weird... I don't know why I'm receiving a notification!!! I don't want your notifications... You are so boring in this topic...");
                    }
                }
                
                break;
                
            // A lapsed game uses the same screen routing and broadcast extras as a response, but
            // its notification has an empty body text.
            case(LAPSED_ACTION) :
                
                final ActivityStateTracker mActivityStateLapsed = ActivityStateTracker.getInstance(TAG, false);
                
                if (mActivityStateLapsed.isRunning("GameCoolActivity")) {
                    final Intent mIntent = new Intent("gameresponsed");
                    mIntent.putExtra("idgame", intent.getStringExtra("idgame"));
                    mIntent.putExtra("word", intent.getStringExtra("word"));
                    mIntent.putExtra("points", intent.getStringExtra("points"));
                    mIntent.putExtra("username", intent.getStringExtra("username"));
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else if (mActivityStateLapsed.isRunning("MainActivity")) {
                    final Intent mIntent = new Intent("main");
                    mIntent.putExtra("action", "refresh");
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else {
                    // create game notification
                    try {
                        final PartidaBean pb = new PartidaBean();
                        pb.setId(Long.parseLong(intent.getStringExtra("idgame")));
                        // Same ticker and title as a normal move, so the user sees a turn notice
                        // without move details.
                        CuaicapUtils.createNotificationGame(context, context.getString(R.string.ticker_movement),
                                                              context.getString(R.string.is_your_turn),
                                                              "",
                                                              pb);
                    } catch(NumberFormatException nfe) {
                        Log.e(TAG, "It's totally weird... I don't know why I'm receiving a notification!!! I don't want your notifications... You are so boring in this topic...");
                    }
                }
                break;
            
            // A resignation also reuses the response routing; only the fallback notification
            // differs.
            case(RESIGNED_ACTION) :
                
                final ActivityStateTracker mActivityStateResigned = ActivityStateTracker.getInstance(TAG, false);
                
                if (mActivityStateResigned.isRunning("GameCoolActivity")) {
                    final Intent mIntent = new Intent("gameresponsed");
                    mIntent.putExtra("idgame", intent.getStringExtra("idgame"));
                    mIntent.putExtra("word", intent.getStringExtra("word"));
                    mIntent.putExtra("points", intent.getStringExtra("points"));
                    mIntent.putExtra("username", intent.getStringExtra("username"));
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else if (mActivityStateResigned.isRunning("MainActivity")) {
                    final Intent mIntent = new Intent("main");
                    mIntent.putExtra("action", "refresh");
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else {
                    // create game notification
                    try {
                        final PartidaBean pb = new PartidaBean();
                        pb.setId(Long.parseLong(intent.getStringExtra("idgame")));
                        // If "looser" is absent the concatenations below yield text starting with
                        // "null", since Java string concatenation renders a null reference that
                        // way.
                        final String looser = intent.getStringExtra("looser");
                        CuaicapUtils.createNotificationGame(context, looser + " " + context.getString(R.string.ticker_resigned),
                                                              looser + " " + context.getString(R.string.ticker_resigned),
                                                              context.getString(R.string.you_won_resigned),
                                                              pb);
                    } catch(NumberFormatException nfe) {
                        Log.e(TAG, "It's totally weird... I don't know why I'm receiving a notification!!! I don't want your notifications... You are so boring in this topic...");
                    }
                }
                break;
                
            // Requests only check for the main screen; an open game screen does not stop the
            // request notification.
            case(REQUEST_ACTION) : 
                
                final ActivityStateTracker mActivityStateRequest = ActivityStateTracker.getInstance(TAG, false);
                
                if (mActivityStateRequest.isRunning("MainActivity")) {
                    final Intent mIntent = new Intent("main");
                    mIntent.putExtra("action", "refresh");
                    
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                } else {
                    // create notification with a new request!!!
                    final SolicitudBean s = new SolicitudBean();
                    s.setContrincante(intent.getStringExtra("opponent"));
                    // These parseInt/parseLong calls are outside any try, so a missing or
                    // malformed status, idRequest or levelRequest throws out of onMessage before
                    // any notification is made.
                    s.setEstado(Integer.parseInt(intent.getStringExtra("status")));
                    s.setFecha(intent.getStringExtra("date"));
                    s.setId(Long.parseLong(intent.getStringExtra("idRequest")));
                    s.setNivel(Integer.parseInt(intent.getStringExtra("levelRequest")));
                    s.setSolicitante(intent.getStringExtra("solicitant"));
                    
                    // Only pending and rejected statuses produce a notification; any other status
                    // builds the bean and then drops it.
                    if (s.getEstado() == UtilsClient.REQUEST_PENDING) {
                        // create notification request
                        CuaicapUtils.createNotificationRequest(context, s.getSolicitante() + context.getString(R.string.space_challenge_you), 
                                                                 s.getSolicitante() + context.getString(R.string.space_challenge_you), 
                                                                 context.getString(R.string.space_dare_you) + context.getString(R.string.level_space) + s.getNivel()
                                                                 + context.getString(R.string.space_agains_space) + s.getSolicitante(), 
                                                                 s);
                    } else if (s.getEstado() == UtilsClient.REQUEST_REJECTED) {
                        // create request rejected notification
                        CuaicapUtils.createNotificationRequestRejected(context, s.getContrincante() + context.getString(R.string.space_reject_you), 
                                                                         s.getContrincante() + context.getString(R.string.space_reject_you), 
                                                                         FrasesCuaicap.getRejectedRequest(context), 
                                                                         s);
                    }
                }
                
                break;
                
            // A new game always sends the refresh broadcast, whether or not MainActivity is
            // running; LocalBroadcastManager delivers it only to registered receivers, so with no
            // listener nothing is shown.
            case(GAME_ACTION) : 
                
                final Intent gameIntent = new Intent("main");
                gameIntent.putExtra("action", "refresh");
                
                LocalBroadcastManager.getInstance(this).sendBroadcast(gameIntent);
                
                break;
                
            // Pokes skip the screen check and always produce a notification.
            case(RING_ACTION) :
                
                // someone is liting mi phone
                CuaicapUtils.createNotificationPoke(context, context.getString(R.string.poke_notificaction), 
                                                      context.getString(R.string.poke_notificaction), 
                                                      context.getString(R.string.dont_make_him_wait),
                                                      new Random().nextInt());
                
                break;
                
            }
        }
                
    }

    /**
     * The registration id is not stored or sent anywhere by this method.
     */
    @Override
    protected void onRegistered(Context context, String regId) {
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        // Logged at error level even though it reports a successful unregistration.
        Log.e(TAG, "Unregistration ok");
    }

}
