/*
 * Shows an incoming game challenge and lets the user accept or reject it. initView reads the
 * request id and cancels the matching notification. It then loads the request from the local
 * database, falling back to the intent, and finishes the screen if neither has it. continueInit
 * fills in the avatars and names, sets up both buttons, and shows a dialog if a game already
 * exists for this request. Each button runs decide on a new thread; decide calls the server,
 * updates the stored request and opens the next screen for the outcome, then shows the buttons
 * again on the UI thread.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.exceptions.NotInternetConnectionException;
import es.lantemex.es.apps.drcuaicap.exceptions.RejectedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.FrasesCuaicap;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialogGoGame;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DecideRequestActivity extends FragmentActivity implements CuaicapActivity{

	private ActionBarCuaicap actionbar;
	private Long idRequest;
	private ImageLoader imageLoader;
	private LinearLayout llButtons;
	private TextView tvOpponent;
	private DrCuaicapView drCuaicap;
	private TextView tvAccept;
	private TextView tvReject;
	private ImageView ivMe;
	private ImageView ivOpponent;
	private SolicitudBean request;
	/**
	 * Passed as the tag to ClientDB and MyProfileSingleton calls as well as to Log.
	 */
	private String TAG = "DecideRequestActivity - ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decide);
		initView();
	}
	
	@Override
	public void initView() {
		drCuaicap = findViewById(R.id.drcuaicap);
		drCuaicap.setText(FrasesCuaicap.getSomeoneChallengeYou(this));
		imageLoader = new ImageLoader(this, R.drawable.avatar_default);
		actionbar = findViewById(R.id.actionbar);
		llButtons = findViewById(R.id.ll_buttons);
		tvOpponent = findViewById(R.id.tv_opponent);
		// The avatar slot shows a back arrow; no click listener is attached to it here.
		actionbar.getAvatar().setImageResource(R.drawable.ic_previous);
		drCuaicap.setTextLogin();
		// Defaults to 0 when the extra is missing. intValue keeps only the low 32 bits of the id,
		// so 4294967297L cancels notification 1.
		idRequest = getIntent().getLongExtra("idRequest", 0);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(idRequest.intValue());
		// The database copy is used first and the serialized extra second; finishing and returning
		// keeps continueInit from ever seeing a null request.
		request = ClientDB.getRequest(this, TAG, idRequest);
		if (request == null) {
			request = (SolicitudBean) getIntent().getSerializableExtra("request");
		}
		if (request == null) {
			finish();
			return;
		}
		drCuaicap.setText(request.getSolicitante() + getString(R.string.space_challenge_you_full));
		tvAccept = findViewById(R.id.tv_accept);
		ivMe = findViewById(R.id.iv_user);
		ivOpponent = findViewById(R.id.ivOpponent);
		
		continueInit();
	}
	
	public void continueInit() {
		// The user's avatar comes from the profile singleton, and the challenger's avatar and name
		// come from the request.
		imageLoader.DisplayImage(new MyProfileSingleton(this, TAG, false).getInstance().getAvatar(), ivMe);
		imageLoader.DisplayImage(request.getSolicitanteAvatar(), ivOpponent);
		tvOpponent.setText(request.getSolicitante());
		
		tvAccept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Showing progress and hiding the buttons before the thread starts prevents a
				// second tap while decide is running.
				actionbar.showProgress();
				llButtons.setVisibility(View.GONE);
				
				Thread t = new Thread(new Runnable() {
					
					
					@Override
					public void run() {
						decide(true);
					}
				});
				t.start();
			}
		});
		
		tvReject = findViewById(R.id.tv_reject);
		tvReject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionbar.showProgress();
				llButtons.setVisibility(View.GONE);
				
				Thread t = new Thread(new Runnable() {
					
					
					@Override
					public void run() {
						decide(false);
					}
				});
				t.start();
				
			}
		});
		
		
		// Looks in the local database for a game already tied to this request; if one exists, the
		// dialog receives that game's id. An SQLException is only logged and the screen stays
		// usable.
		try {
			PartidaBean game = ClientDB.thereIsAGameWithRequest(this, idRequest);
			if (game != null) {
				ErrorDialogGoGame temporalDialog = new ErrorDialogGoGame();
				temporalDialog.setText(getString(R.string.error_game_already_accepted));
				temporalDialog.setResouceIdThinking();
				temporalDialog.setContext(this);
				temporalDialog.setIdGame(game.getId());
				temporalDialog.show(getSupportFragmentManager(), "dialog");
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Called only from the button threads. The server returns the game, the request is saved
	 * locally, and GameCoolActivity opens with that game's id.
	 */
	public void decide(boolean accept){
		try {
			PartidaBean pb = Client.decideRequest(this, idRequest, accept);
			request.setEstado(UtilsClient.REQUEST_ACCEPTED);
			ClientDB.create(this, TAG, request);
			Intent intent = new Intent(this, GameCoolActivity.class);
			intent.putExtra("idgame", pb.getId());
			// CLEAR_TOP removes any activities above an existing GameCoolActivity in the task
			// instead of stacking a new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Oh!!! ProtocolException... That means should I get suited up?" + 
					e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
		} catch (HttpException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
		} catch (NotInternetConnectionException e) {
			// With no connection, the exception's own message is shown in an ErrorDialog.
			ErrorDialog ed = new ErrorDialog();
			ed.setText(e.getLocalizedMessage());
			ed.show(getSupportFragmentManager(), "dialog");
		} catch (RejectedException e) {
			// When the server reports a rejection, the request is stored as rejected and the user
			// returns to MainActivity.
			request.setEstado(UtilsClient.REQUEST_REJECTED);
			ClientDB.create(this, TAG, request);
			startActivity(new Intent(this, MainActivity.class));
		} catch (UnauthorizedException e) {
			// On an unauthorized response the user is logged out, and after 3000 ms the stored
			// profile is deleted and LoginActivity opens with logout=true.
			CuaicapUtils.logout(this);
			// decide() runs on a worker thread, so post to the main looper
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ClientDB.deletePerfilPrivadoBean(DecideRequestActivity.this, "");
					startActivity(new Intent(DecideRequestActivity.this, LoginActivity.class).putExtra("logout", true));
				}
			}, 3000);
		}
		
		// Every path ends here, success included, so the buttons are shown again and the progress
		// hidden on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				llButtons.setVisibility(View.VISIBLE);
				actionbar.hideProgress();
			}
		});
	}
}
