/*
 * Screen that starts a Cuaicap game at level one or two; it also offers the same links to the
 * other game-creation screens as the basic menu. A level button hides the buttons, shows progress
 * in the action bar and runs the server request on a worker thread. That thread stores the
 * returned game in pb and reports to handler with code 0, 1 or 2. Running on the main thread,
 * handler either opens GameCoolActivity with the game id or restores the buttons and shows an
 * error dialog. An unauthorized reply instead logs the user out and leads to the login screen.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.exceptions.TooManyGamesOpenedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * The lint suppression covers handler below, an anonymous non-static Handler that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CreateGameCuaicapActivity extends FragmentActivity implements CuaicapActivity {

	private ImageLoader imageLoader;
	private Button levelOne;
	private Button levelTwo;
	private ProgressBar pbLoading;
	private LinearLayout llButonsLevel;
	/**
	 * Written by the worker thread in createRequest and read by handler when code 0 arrives; the
	 * message is sent only after the assignment, so handler sees the new game.
	 */
	private PartidaBean pb;
	

	/**
	 * Built while the activity is constructed, so messages are handled on the main thread, where
	 * views may be touched. Code 1 means too many open games or a null reply, code 2 a protocol or
	 * connection failure, and any other code success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {//too many
				pbLoading.setVisibility(View.GONE);
				llButonsLevel.setVisibility(View.VISIBLE);
				ErrorDialog ed = new ErrorDialog();
				ed.setText(getString(R.string.too_many_cuaicap_games));
				ed.show(getSupportFragmentManager(), "dialog");	
				
			}else if(msg.what == 2){
				pbLoading.setVisibility(View.GONE);
				llButonsLevel.setVisibility(View.VISIBLE);
				ErrorDialog ed = new ErrorDialog();
				ed.setText(getString(R.string.error_lost_connection_servidor));
				ed.show(getSupportFragmentManager(), "dialog");

			} else {
				// Success: the worker already saved the game locally, and only its id travels in
				// the "idgame" extra.
				Intent intent = new Intent(CreateGameCuaicapActivity.this, GameCoolActivity.class);
				intent.putExtra("idgame", pb.getId());
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_game_cuaicap);
		initView();
	}

	/**
	 * Replaces the default back behaviour, which is never called, so back always opens
	 * MainActivity.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void initView() {
		((ActionBarCuaicap) findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));

		boolean logged = CuaicapUtils.isLogged(this, false);
		if (logged) {
			imageLoader = new ImageLoader(this, R.drawable.avatar_default);

			// A missing private profile throws the NullPointerException caught below, which leaves
			// the avatar unframed but still clickable.
			try {
				imageLoader.DisplayImage(
						ClientDB.getMyPerfilPrivadoBean(this,"").getAvatar(),
						((ActionBarCuaicap) findViewById(R.id.actionbar)).getAvatar());
				((ActionBarCuaicap) findViewById(R.id.actionbar)).getAvatar().setBackgroundResource(R.drawable.bg_avatar);
				((ActionBarCuaicap) findViewById(R.id.actionbar)).getAvatar().setPadding(3, 3, 3, 3);
			} catch (NullPointerException e) {
				
			}
			((ActionBarCuaicap) findViewById(R.id.actionbar)).getAvatar().setOnClickListener(new ProfilePrivateOnClickListener(this));
		} else {
			((ActionBarCuaicap) findViewById(R.id.actionbar)).getAvatar().setVisibility(View.INVISIBLE);
		}

		// On small screens the drcuaicap view is hidden; the setText call further down still runs
		// on it while it is gone.
		if (CuaicapUtils.isSmallSize(this)) {
			findViewById(R.id.drcuaicap).setVisibility(View.GONE);
		}

		((ActionBarCuaicap) findViewById(R.id.actionbar)).getMore().setVisibility(View.GONE);
		((ActionBarCuaicap) findViewById(R.id.actionbar)).getUser().setVisibility(View.GONE);
		
		
		if(CuaicapUtils.isLogged(this, true)){
			findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CreateGameCuaicapActivity.this, CreateGameSearchActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));					
				}
			});
		}else{
			findViewById(R.id.ll_search).setBackgroundColor(getResources().getColor(R.color.gray_light));
		}
		
		if(CuaicapUtils.isLogged(this, true)){
			findViewById(R.id.ll_facebook).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CreateGameCuaicapActivity.this, CreateGameFacebookActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));					
				}
			});
		}else{
			findViewById(R.id.ll_facebook).setBackgroundColor(getResources().getColor(R.color.gray_light));
		}
		
		if(CuaicapUtils.isLogged(this, true)){
			findViewById(R.id.ll_random).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CreateGameCuaicapActivity.this, CreateGameRandomActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));					
				}
			});
		}else{
			findViewById(R.id.ll_random).setBackgroundColor(getResources().getColor(R.color.gray_light));
		}
		
		if(CuaicapUtils.isLogged(this, true)){
			findViewById(R.id.ll_recents).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CreateGameCuaicapActivity.this, CreateGameRecentsActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));					
				}
			});
		}else{
			findViewById(R.id.ll_recents).setBackgroundColor(getResources().getColor(R.color.gray_light));
		}

		// The two level buttons pass 1 or 2 to createRequest, which forwards the value unchanged
		// to the server call.
		levelOne = findViewById(R.id.btn_one_letter);
		levelOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createRequest(1);
			}
		});
		
		levelTwo = findViewById(R.id.btn_two_letters);
		levelTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createRequest(2);
			}
		});
		
		((DrCuaicapView) findViewById(R.id.drcuaicap)).setText(R.string.new_game);

		// createRequest and handler both use these two views; they are assigned in the same
		// main-thread call that attaches the button listeners, so no tap can be handled before
		// they are set.
		pbLoading = findViewById(R.id.pb_loading);
		llButonsLevel = findViewById(R.id.ll_buttons_level);

	}
	
	/**
	 * Hiding the button row first keeps the level buttons from being tapped again while the
	 * request runs; handler shows the row again on codes 1 and 2.
	 */
	private void createRequest(final int level){

		llButonsLevel.setVisibility(View.GONE);

		((ActionBarCuaicap) findViewById(R.id.actionbar)).showProgress();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A network call, hence the worker thread; a null result is reported with the
					// same code 1 as too many open games.
					pb = Client.requestCuaicap(CreateGameCuaicapActivity.this, level);
					if(pb != null){
						// The game is written to the local database before code 0 is sent, so it
						// is stored before handler opens it.
						ClientDB.create(CreateGameCuaicapActivity.this, "Creating a game with me? Are you crazy? You're gonna lose...", pb);
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (ClientProtocolException e) {
					Log.e("Creating a Cuaicap game ClientProtocolException", "" + e.getLocalizedMessage());
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					Log.e("Creating a Cuaicap game IOException", "" + e.getLocalizedMessage());
					handler.sendEmptyMessage(2);
				} catch (HttpException e) {
					Log.e("Creating a Cuaicap game HttpException", "" + e.getLocalizedMessage());
					handler.sendEmptyMessage(2);
				} catch (TooManyGamesOpenedException e) {
					Log.e("Creating a Cuaicap game TooManyGamesOpenedException", e.getLocalizedMessage());
					handler.sendEmptyMessage(1);
				} catch (UnauthorizedException e) {
					// This path sends no code to handler. Logout happens at once; 3000 ms later,
					// on the main thread, the stored private profile is deleted and the login
					// screen opens with "logout" set to true.
					CuaicapUtils.logout(CreateGameCuaicapActivity.this);
					// this worker thread has no Looper, so post on the main one
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ClientDB.deletePerfilPrivadoBean(CreateGameCuaicapActivity.this,"");
							startActivity(new Intent(CreateGameCuaicapActivity.this, LoginActivity.class).putExtra("logout", true));
						}
					}, 3000);
				}
			}
		});
		t.start();
	
	}

}
