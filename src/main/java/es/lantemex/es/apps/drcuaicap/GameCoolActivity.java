/*
 * Shows one word game between the signed-in player and an opponent, draws its last move, and sends
 * the player's moves and other game actions to the server. onCreate reads the game id from the
 * intent and loads the game from the local database, falling back to FetchGame; either way
 * initView binds the views and calls fillMovement, which renders the stored last movement and then
 * starts FetchMovement to check the server. Server actions run as AsyncTasks that call Client in
 * the background, save results through ClientDB and then redraw through fillMovement or open
 * another screen. The fields game, me, opponent and lastMovement are shared by all of these tasks,
 * and an UnauthorizedException in most tasks logs the user out and opens LoginActivity three
 * seconds later. A local broadcast receiver refreshes this game when it changes and counts updates
 * for other games on the action bar.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivora.banner.AdNotification;
import com.brivora.banner.BrivoraBannerLib;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.WordsAdapter;
import es.lantemex.es.apps.drcuaicap.adapter.WordsGameAdapter;
import es.lantemex.es.apps.drcuaicap.bean.DefinitionsBean;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.ResumenPartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.ActivityStateTracker;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.FrasesCuaicap;
import es.lantemex.es.apps.drcuaicap.utils.GameUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePublicOnClickListener;
import es.lantemex.es.apps.drcuaicap.utils.StatusPhoneUtils;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.InfoWordDialog;
import es.lantemex.es.apps.drcuaicap.view.MyTurnView;
import es.lantemex.es.apps.drcuaicap.view.SummaryDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.util.ArrayList;

/**
 * Esta es la activity encargada de mostrar una partida.
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameCoolActivity extends FragmentActivity implements CuaicapActivity, AdNotification{
	/**
	 * Key under which this activity reports its state to the shared tracker; also tags log lines
	 * and the summary dialog.
	 */
	public static final String TAG = "GameCoolActivity";

	/**
	 * Static tracker shared by the class: this activity marks itself active in onCreate, initView,
	 * onRestart and onResume and inactive in onPause and onDestroy, and the receiver's click
	 * handler sets it active before opening another game.
	 */
	static ActivityStateTracker mActivityState = ActivityStateTracker.getInstance(TAG, false);
	
	/**
	 * Returned words shorter than this, so of up to three letters, get the short-word phrase in
	 * fillMovement.
	 */
	private static final int MAX_SHORT_WORD = 4;
	/**
	 * Returned words longer than this, so of ten or more letters, get the long-word phrase;
	 * lengths four to nine get the normal phrase.
	 */
	private static final int MIN_LONG_WORD = 9;
	ListView lv;
	TextView tvRound;
	TextView tvOpponent;
	TextView tvMe;
	TextView tvMyPoints;
	TextView tvOpponentPoints;
	RelativeLayout rlWinner;
	RelativeLayout rlLooser;
	LinearLayout llButtons;
	PerfilPrivadoBean me;
	PerfilPublicoBean opponent;
	/**
	 * Latest movement of the game; fillMovement reloads it from the database, while SendMovement
	 * and GiveUp replace it with the server's reply before the redraw.
	 */
	MovimientoBean lastMovement;
	/**
	 * The shown game; set in onCreate from the database or by FetchGame, and changed in the
	 * background tasks (winner, next turn) before being saved back.
	 */
	PartidaBean game;
	ArrayList<WordBean> listWords;
	MyTurnView turn;
	WordsGameAdapter wga;
	ImageView btnSend;
	ImageLoader imageLoader;
	ImageView ivOpponent;
	ImageView ivMe;
	/**
	 * Nick of the other player, worked out in initView and used by FetchOpponent when the public
	 * profile is not stored locally.
	 */
	String nickOpponente;
	DrCuaicapView drCuaicap;
	LinearLayout llMenu;
	ActionBarCuaicap actionbar;
	
	
	/**
	 * Created on the main thread during construction, so runnables the banner library posts to it
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private final Context ctx = this;
	private String publisherIDBanner = "acuaicap/home";
	private String publisherIDIntersticial = "acuaicap/splash";
	private BrivoraBannerLib brivora;
	/**
	 * Container view the banner is attached to.
	 */
	private int layoutID = R.id.rl_mobalooo;
	private double longitud = 0.0;
	private double latitud = 0.0;
	private int posicionVertical = BrivoraBannerLib.BOTTOM;
	private int posicionHorizontal = BrivoraBannerLib.CENTER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before anything else so game updates are heard while the activity exists;
		// onDestroy removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("gameresponsed"));
		mActivityState.setChangeState(TAG, true);
		
		setContentView(R.layout.activity_game);
		ImageView background = findViewById(R.id.iv_logo);
        background.setImageBitmap(null);
		/**
		 * Tema de la aplicacion Holo
		 */
		setTheme(android.R.style.Theme_Holo);

		/**
		 * Iniciamos el Brivora BAnner
		 */
		
		brivora = new BrivoraBannerLib(ctx, publisherIDBanner, publisherIDIntersticial, mHandler, BrivoraBannerLib.BANNER);
		brivora.setAdNotificationListener(this);
		brivora.setIds(layoutID);
		brivora.setPosition(posicionVertical, posicionHorizontal);

		/**
		 * Recogemos el identificador de la partida
		 */
		Long idGame = getIntent().getLongExtra("idgame", -1);
		/**
		 * Recogemos la partida de la base de datos
		 */
		
		game = ClientDB.getGame(this, TAG, idGame);
		/**
		 * Recogemos el perfil privado
		 */
		me = new MyProfileSingleton(this, TAG, false).getInstance();
		/**
		 * Borrar la notificacion que esta partida haya generado
		 */
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
		Log.e("deletingNotificationMovement", String.valueOf(idGame.intValue()));
        // The game id is used as the notification's int id, so a game with id 42 cancels
        // notification 42; ids beyond the int range are truncated by intValue.
        nm.cancel(idGame.intValue());
		/**
		 * Comprobamos si tenemos la partida, y si no la tenemos solicitamos al servidor esta información
		 */
		if (game == null) {
			// FetchGame shows its progress on these views, and the receiver counts background
			// games on the action bar, before initView binds the rest.
			actionbar = findViewById(R.id.actionbar);
			llMenu = findViewById(R.id.ll_menu);
			actionbar.getTvGamesBackground().setText(String.valueOf(0));
			// On success the task's onPostExecute calls initView; on failure the screen stays with
			// only these views bound.
			new FetchGame().execute(idGame);
		} else {
			initView();
		}
	}

	/**
	 * Iniciamos todo lo necesario para usar la APP
	 */
	@Override
	public void initView() {
		mActivityState.setChangeState(TAG, true);
		// The game stores the challenged player and the requester: if the challenged player's nick
		// equals mine (ignoring case), the opponent is the requester, otherwise the opponent is
		// the challenged player.
		nickOpponente = (game.getContrincante().compareToIgnoreCase((me.getNick())) == 0) ? game.getSolicitud().getSolicitante() : game.getContrincante();
		// May be null when the profile has not been stored yet; FetchOpponent then loads it.
		opponent = ClientDB.getPerfilPublico(this, TAG, nickOpponente);
		imageLoader = new ImageLoader(this, R.drawable.avatar_default);
		actionbar = findViewById(R.id.actionbar);
		actionbar.getIvAvatar().setVisibility(View.GONE);
		actionbar.getTvGamesBackground().setText(String.valueOf(0));
		drCuaicap = findViewById(R.id.drcuaicap);
		tvRound = findViewById(R.id.tv_current_round);
		turn = findViewById(R.id.turn);
		// Links the turn view to the phrase view before fillMovement uses both.
		turn.setDrCuaicapView(drCuaicap);
		actionbar.setGame();
		rlWinner = findViewById(R.id.rl_winner);
		rlLooser = findViewById(R.id.rl_looser);
		llButtons = findViewById(R.id.ll_buttons);
		ivMe = findViewById(R.id.ivUser);
		ivMe.setOnClickListener(new ProfilePrivateOnClickListener(this));
		ivOpponent = findViewById(R.id.ivOpponent);
		tvMyPoints = findViewById(R.id.tvPointsMe);
		tvOpponentPoints = findViewById(R.id.tvPointsOpponent);
		tvMe = findViewById(R.id.tvMeNick);
		tvMe.setText(R.string.me);
		llMenu = findViewById(R.id.ll_menu);
		tvOpponent = findViewById(R.id.tvOpponentNick);
		findViewById(R.id.btn_summary).setOnClickListener(oclSummary);
		findViewById(R.id.btn_play).setOnClickListener(oclChallenge);
		// The list starts empty; fillMovement fills it through the adapter from the last movement.
		listWords = new ArrayList<WordBean>();
		wga = new WordsGameAdapter(this, listWords);
		/** Definimos el boton de enviar turno */
		btnSend = turn.getBtnSend();
		btnSend.setOnClickListener(oclSend);
		imageLoader.DisplayImage(me.getAvatar(), ivMe);
		lv = findViewById(R.id.lvWords);
		lv.setAdapter(wga);
		lv.setOnItemClickListener(oiclDefinition);
		// The views above must be bound first, since fillMovement writes to the round, points,
		// turn and phrase views; passing true also starts a server check.
		fillMovement(true);
		if (opponent == null) {
			new FetchOpponent().execute();
		} else {
			initOpponent();
		}
		// Menu listeners need the action bar bound above.
		initMenu();
	}

	/**
	 * Se inicia los datos del oponente del usuario
	 */
	private void initOpponent() {
		// Requires opponent to be non-null; both callers check it first.
		ivOpponent.setOnClickListener(new ProfilePublicOnClickListener(this, opponent.getNick()));
		tvOpponent.setText(opponent.getNick());
		imageLoader.DisplayImage(opponent.getAvatar(), ivOpponent);
	}

	/***
	 * Rellenar el contenido
	 */
	private void fillMovement(boolean fetch) {
		// Reads the newest stored movement; when none is stored only the progress is hidden, and
		// only the server fetch below can add one.
		lastMovement = ClientDB.getLastMovimiento(this, TAG, game.getId());
		actionbar.hideProgress();
		
		if (lastMovement != null) {
			boolean iAmRequester = (game.getSolicitante().compareToIgnoreCase(me.getNick()) == 0) ? true : false;
			turn.setMovementAdapterLowDensity(lastMovement, wga, iAmRequester);
			
			/**
			 * Partida de Cuaicap
			 */
			if(game.isCuaicapGame() && game.isMyTurn(me)){
				// A Cuaicap game on my turn gets the Cuaicap phrase; otherwise the returned word's
				// length picks the phrase in the branches below.
				drCuaicap.setText(FrasesCuaicap.getCuaicapSaidWord(this));
			}else{
				/**
				 * Palabra larga
				 */
				if(lastMovement != null && lastMovement.getPalabraDevuelta() != null && lastMovement.getPalabraDevuelta().length() > MIN_LONG_WORD ){
					// Reached when the returned word has ten or more letters; 'palabra' has 7,
					// which is neither above 9 nor below 4, so it falls through to the normal
					// phrase.
					drCuaicap.setText(FrasesCuaicap.getLongWord(this));
				}else{
					/**
					 * Palabra corta
					 */
					if(lastMovement != null && lastMovement.getPalabraDevuelta() != null && lastMovement.getPalabraDevuelta().length() < MAX_SHORT_WORD){
						drCuaicap.setText(FrasesCuaicap.getShortWord(this));	
					}else{
						/**
						 * Texto normal
						 */
						
						drCuaicap.setText(FrasesCuaicap.getNormalWord(this));
					}
				}
				
			}
			GameUtils.setWordsAdapter(this, lastMovement, wga, iAmRequester, false, true);
			tvRound.setText(String.valueOf(lastMovement.getRonda()));
			// The movement's points are split by whose turn it is: when it is not my turn, its
			// user points are shown as mine and its opponent points as the opponent's; on my turn
			// the two are swapped.
			tvMyPoints.setText(String.valueOf(!game.isMyTurn(me) ? lastMovement.getPuntosUsuario() : lastMovement.getPuntosOponente()));
			tvOpponentPoints.setText(String.valueOf(!game.isMyTurn(me) ? lastMovement.getPuntosOponente() : lastMovement.getPuntosUsuario()));
			// Only an open game on my turn shows the input view; the poke icon is hidden because
			// the move is mine.
			if (game.isMyTurn(me) && !lastMovement.getPartidaGanada() && !lastMovement.getPartidaPerdida()) {
				turn.setVisibility(View.VISIBLE);
				actionbar.getIvPoke().setVisibility(View.GONE);
				turn.hideKeyboard();
				// Keeps the last N letters of the returned word, where N is the game level; the
				// next word has to start with them. With "palabra" and level 2, fixedLetters is "ra". The
				// returned word must be at least as long as the level, or substring throws.
				String fixedLetters = lastMovement.getPalabraDevuelta().substring(lastMovement.getPalabraDevuelta().length() - game.getSolicitud().getNivel());
				turn.setFixedLetters(fixedLetters);
				// Letters are disabled from the third character of the returned word onward,
				// checked against fixedLetters.
				turn.desactivateLetters(lastMovement.getPalabraDevuelta().substring(2), fixedLetters);
			} else if (!game.isMyTurn(me) && !lastMovement.getPartidaGanada() && !lastMovement.getPartidaPerdida()) {
				// An open game waiting on the opponent offers the poke icon.
				actionbar.getIvPoke().setVisibility(View.VISIBLE);
			}
			// A finished game hides the input view and shows the result panel with the summary and
			// play-again buttons; won is checked before lost.
			if (lastMovement.getPartidaGanada()) {
				rlWinner.setVisibility(View.VISIBLE);
				llButtons.setVisibility(View.VISIBLE);
				turn.setVisibility(View.GONE);
				
				if(game.isCuaicapGame()){
					drCuaicap.setText(FrasesCuaicap.getUserWon(this));
				}else{
					drCuaicap.setText(FrasesCuaicap.getUserWonCuaicap(this));
				}
			} else if (lastMovement.getPartidaPerdida()) {
				rlLooser.setVisibility(View.VISIBLE);
				llButtons.setVisibility(View.VISIBLE);
				turn.setVisibility(View.GONE);
				if(game.isCuaicapGame()){
					drCuaicap.setText(FrasesCuaicap.getUserLost(this));
				}else{
					drCuaicap.setText(FrasesCuaicap.getUserLostCuaicap(this));
				}
			}
		}
		// Runs after the branches above, so on low density screens it hides the phrase view on my
		// turn even when a phrase was just set.
		if(CuaicapUtils.isLowDensity(GameCoolActivity.this) && game.isMyTurn(me)){
			drCuaicap.setVisibility(View.GONE);
		}
		// FetchMovement's onPostExecute calls back here with false, so a redraw never starts
		// another fetch.
		if (fetch) {
			new FetchMovement().execute(game.getId());
		}
	}
	
	/**
	 * Sets the game's winner from the last movement, reading its won and lost flags from the view
	 * of the movement's author: my move marked won makes me the winner, the opponent's move marked
	 * won makes the opponent the winner, and a lost flag gives the opposite. Nothing changes while
	 * both flags are false; needs opponent loaded.
	 */
	private void setWinner(){
		if (lastMovement.getPartidaGanada() || lastMovement.getPartidaPerdida()) {
			if (lastMovement.getPartidaGanada()) {
				game.setGanador(lastMovement.getUserName().compareTo(me.getNick()) == 0 ? me.getNick() : opponent.getNick());
			} else {
				game.setGanador(lastMovement.getUserName().compareTo(me.getNick()) == 0 ? opponent.getNick() : me.getNick());
			}
		}
	}
	
	/******************************************************************************************
	 * Comportamiento de LISTENERS
	 *****************************************************************************************/
	@Override
	public void onBackPressed() {
		// Stops banner work before either leaving or just closing the keyboard.
		brivora.stopAll();
		// On my turn with the keyboard open, back only closes the keyboard.
		if (turn.isKeyboardVisible() && game.isMyTurn(me)) {
			turn.hideKeyboard();
		} else {
			// Otherwise returns to MainActivity, clearing activities above it in the task, and
			// closes this one.
			startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}

	}

	/**
	 * Mostrar u ocultar el menu propio
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each time the system prepares the options menu, this shows or hides the custom menu
		// layout instead; the return value is whether the passed menu has visible items.
		llMenu.setVisibility(llMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		return menu.hasVisibleItems();
	}
	
	View.OnClickListener oclShowHideMenu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This toggle hides the menu with INVISIBLE, so it keeps its space.
			// The menu key uses GONE instead.
			llMenu.setVisibility(llMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	};
	
	View.OnClickListener oclRefresh = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Refreshes the shown game; FetchMovement reads the id from game, not from this
			// argument.
			new FetchMovement().execute(0L);
		}
	};
	
	/**
	 * Wires the action bar and menu buttons; called at the end of initView once the action bar is
	 * bound.
	 */
	public void initMenu() {
		findViewById(R.id.tv_refresh).setOnClickListener(oclRefresh);
		actionbar.getIvMore().setOnClickListener(oclShowHideMenu);
		actionbar.getIvPoke().setOnClickListener(oclPoke);
		actionbar.getIvGiveUp().setOnClickListener(oclGIveUp);
		// Sets the blur-behind flag on this activity's window.
		getWindow().setFlags(
		         WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
		         WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
	
	/**
	 * Enviar Poke al oponente
	 */
	View.OnClickListener oclPoke = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for confirmation; only the yes button sends the poke.
			new AlertDialog.Builder(GameCoolActivity.this).setMessage(getString(R.string.really_want_poke)).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							new Poke().execute();
						}
					});
					t.start();
				}
			}).create().show();
		}
	};
	
	/**
	 * Enviar Rendirse
	 */
	View.OnClickListener oclGIveUp = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Asks for confirmation before giving up; no closes the dialog and does nothing else.
			new AlertDialog.Builder(GameCoolActivity.this).setMessage(getString(R.string.really_want_to_giveup)).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							new GiveUp().execute(game.getId());
						}
					});
					t.start();
				}
			}).create().show();
		}
	};

	AdapterView.OnItemClickListener oiclDefinition = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Looks up the clicked row's word; the adapter item supplies the word string.
			new GetDefinition().execute(wga.getItem(position).getWord());
		}
	};

	View.OnClickListener oclBack = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Closes this activity without opening MainActivity, unlike the back key.
			finish();
		}
	};

	View.OnClickListener oclSummary = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads the game summary and shows it in a dialog.
			new SummaryGame().execute();
		}

	};

	View.OnClickListener oclChallenge = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts a new game at the same level; see Challenge.
			new Challenge().execute();
		}

	};

	View.OnClickListener oclSend = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Sends the word typed in the turn view as a reply to the last returned word.
			new SendMovement().execute(game.getId());
		}
	};


	/**
	 ****************************************************************************************************************** 
	 * ASINCTASKS
	 ******************************************************************************************************************/
	private class SummaryGame extends AsyncTask<Long, Void, ResumenPartidaBean> {
		/**
		 * Fetches the game summary and, when a last movement is held, also saves it and the game
		 * with the winner and next turn recomputed, so the stored game matches the movement.
		 */
		@Override
		protected ResumenPartidaBean doInBackground(Long... idGame) {
			ResumenPartidaBean summary = null;
			// Views may only be touched on the UI thread, so the progress state is posted there
			// from the background.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					llMenu.setVisibility(View.GONE);
					actionbar.getIvPoke().setVisibility(View.GONE);
				}

			});
			try {
				summary = Client.summaryGame(GameCoolActivity.this, game.getId());
				if(lastMovement != null){
					
					ClientDB.create(GameCoolActivity.this, TAG, lastMovement);
					setWinner();
					game.setSiguienteTurno((lastMovement.getUserName().compareToIgnoreCase(me.getNick()) == 0) ? opponent.getNick() : me.getNick());
					ClientDB.create(GameCoolActivity.this, TAG, game);
				}
				
			} catch (UnauthorizedException e) {
				// Session rejected: log out now, then after three seconds on the main looper clear
				// the stored private profile and open the login screen with the logout flag.
				CuaicapUtils.logout(GameCoolActivity.this);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ClientDB.deletePerfilPrivadoBean(GameCoolActivity.this, "");
						startActivity(new Intent(GameCoolActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);

			} catch (Exception e) {
				// Other failures are only logged, and the task returns whatever summary was set,
				// null if the fetch itself failed.
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return summary;

		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(final ResumenPartidaBean summary) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					actionbar.hideProgress();
					// Sin resumen (error de red o sesion caducada) no hay nada que mostrar
					if (summary == null) {
						return;
					}
					SummaryDialog sd = new SummaryDialog();
					sd.setLongestWord(summary.getPalabraMasLarga());
					sd.setBestWord(summary.getPalabraMejor());
					ArrayList<WordBean> summaries = new ArrayList<WordBean>();
					for (String word : summary.getMovimientos()) {
						summaries.add(CuaicapUtils.parseStringToWord(word, game.getSolicitante().compareToIgnoreCase(me.getNick()) == 0, false));
					}
					WordsAdapter adapter = new WordsAdapter(GameCoolActivity.this, 0, summaries);
					sd.setAdapter(adapter);
					sd.show(getSupportFragmentManager(), GameCoolActivity.TAG);
				}
			});

		}
	}

	/**
	 * Loads the opponent's public profile from the server, stores it locally and binds it to the
	 * header when found; it writes the opponent field from the background thread.
	 */
	private class FetchOpponent extends AsyncTask<Long, Void, PerfilPublicoBean> {

		@Override
		protected PerfilPublicoBean doInBackground(Long... idGame) {
			try {
				opponent = Client.fetchUser(GameCoolActivity.this, nickOpponente);
				if (opponent != null) {
					ClientDB.create(GameCoolActivity.this, TAG, opponent);
				}
			} catch (UnauthorizedException e) {
				CuaicapUtils.logout(GameCoolActivity.this);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ClientDB.deletePerfilPrivadoBean(GameCoolActivity.this, "");
						startActivity(new Intent(GameCoolActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);

			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return opponent;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(PerfilPublicoBean oponente) {
			// A null result leaves the opponent header unbound.
			if (oponente != null) {
				initOpponent();
			}
		}
	}

	/**
	 * Loads a game missing from the local database, saves it, and runs initView on success.
	 */
	private class FetchGame extends AsyncTask<Long, Void, PartidaBean> {

		@Override
		protected PartidaBean doInBackground(Long... idGame) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					llMenu.setVisibility(View.GONE);
					actionbar.getIvPoke().setVisibility(View.GONE);
				}
			});
			// Cleared first so any failure returns null and onPostExecute skips initView.
			game = null;
			try {
				// idGame[0] is the id passed in onCreate.
				game = Client.fetchGame(GameCoolActivity.this, idGame[0]);
				if (game != null) {
					ClientDB.create(GameCoolActivity.this, TAG, game);
				}
			} catch (UnauthorizedException e) {
				CuaicapUtils.logout(GameCoolActivity.this);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ClientDB.deletePerfilPrivadoBean(GameCoolActivity.this, "");
						startActivity(new Intent(GameCoolActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);

			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return game;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(PartidaBean partida) {
			if (partida != null) {
				initView();
			}
		}
	}

	/**
	 * Asks the server for the game's newest movement, saves it and updates the stored game's
	 * winner and next turn, then redraws only if it differs from what is shown.
	 */
	private class FetchMovement extends AsyncTask<Long, Void, MovimientoBean> {

		@Override
		protected MovimientoBean doInBackground(Long... idGame) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					llMenu.setVisibility(View.GONE);
					actionbar.getIvPoke().setVisibility(View.GONE);
				}
			});
			MovimientoBean actualMovement = null;
			try {
				// Uses game.getId() rather than the task argument, so the receiver's call without
				// arguments and the refresh's 0 both fetch the shown game.
				actualMovement = Client.getMovement(GameCoolActivity.this, game.getId());
				if (actualMovement != null) {
					ClientDB.create(GameCoolActivity.this, TAG, actualMovement);
					// Same winner rule as setWinner, applied to the fetched movement before
					// fillMovement reloads lastMovement.
					if (actualMovement.getPartidaGanada() || actualMovement.getPartidaPerdida()) {
						if (actualMovement.getPartidaGanada()) {
							game.setGanador(actualMovement.getUserName().compareTo(me.getNick()) == 0 ? me.getNick() : opponent.getNick());
						} else {
							game.setGanador(actualMovement.getUserName().compareTo(me.getNick()) == 0 ? opponent.getNick() : me.getNick());
						}
					}
					// Whoever did not write the fetched movement plays next.
					game.setSiguienteTurno((actualMovement.getUserName().compareToIgnoreCase(me.getNick()) == 0) ? opponent.getNick() : me.getNick());
					ClientDB.create(GameCoolActivity.this, TAG, game);
				}
			} catch (UnauthorizedException e) {
				CuaicapUtils.logout(GameCoolActivity.this);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ClientDB.deletePerfilPrivadoBean(GameCoolActivity.this, "");
						startActivity(new Intent(GameCoolActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);

			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return actualMovement;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(final MovimientoBean movement) {
			if (movement != null) {
				// The fetched movement counts as already shown when its returned word matches
				// (ignoring case) and neither flag turns on: stored won false with fetched won
				// false passes, stored false with fetched true fails. Then only progress and the
				// poke icon are restored; any other case redraws from the database without a new
				// fetch.
				if (lastMovement != null && movement.getPalabraDevuelta().compareToIgnoreCase(lastMovement.getPalabraDevuelta()) == 0 && (lastMovement.getPartidaGanada() == movement.getPartidaGanada() || movement.getPartidaGanada() == false) && (lastMovement.getPartidaPerdida() == movement.getPartidaPerdida() || movement.getPartidaPerdida() == false)) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							actionbar.hideProgress();
							// Poke is offered only in a regular game waiting on the opponent.
							if (!game.isCuaicapGame() && !game.isMyTurn(me)) {
								actionbar.getIvPoke().setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					fillMovement(false);
				}
			}
		}
	}

	/**
	 * Sends my word and stores the server's reply as the new last movement, with the turn passed
	 * to the opponent.
	 */
	private class SendMovement extends AsyncTask<Long, Void, MovimientoBean> {
		
		
		@Override
		protected MovimientoBean doInBackground(Long... idGame) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					turn.setVisibility(View.GONE);
					actionbar.getIvPoke().setVisibility(View.GONE);
					drCuaicap.setVisibility(View.VISIBLE);
				}
			});
			try {
				
				// The reply replaces lastMovement; the previous returned word is sent along with
				// the typed word.
				lastMovement = Client.sendMovement(GameCoolActivity.this, game.getId(), lastMovement.getPalabraDevuelta(), turn.getCurrentWord());
				if(lastMovement != null){
					ClientDB.create(GameCoolActivity.this, TAG, lastMovement);
					setWinner();
					// After my move it is always the opponent's turn.
					game.setSiguienteTurno(opponent.getNick());
					ClientDB.create(GameCoolActivity.this, TAG, game);
				}
				
			} catch (UnauthorizedException e) {
				CuaicapUtils.logout(GameCoolActivity.this);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ClientDB.deletePerfilPrivadoBean(GameCoolActivity.this, "");
						startActivity(new Intent(GameCoolActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);

			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			// Null when the send failed; onPostExecute redraws from the database either way.
			return lastMovement;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(final MovimientoBean movement) {
			// Redraws from the database; a Cuaicap game also fetches the newest movement from the
			// server afterwards, a regular game does not.
			fillMovement(game.isCuaicapGame());
		}
	}

	/**
	 * Starts a new game at this game's level: against Cuaicap when this was a Cuaicap game,
	 * otherwise a new request to the same opponent.
	 */
	private class Challenge extends AsyncTask<Long, Void, PartidaBean> {

		@Override
		protected PartidaBean doInBackground(Long... idGame) {
			PartidaBean newGame = null;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					actionbar.getIvPoke().setVisibility(View.GONE);
					actionbar.getIvGiveUp().setVisibility(View.GONE);
					turn.setVisibility(View.GONE);
					llButtons.setVisibility(View.GONE);
					drCuaicap.setVisibility(View.VISIBLE);
				}
			});
			try {
				
				
				if(game.isCuaicapGame()){
					newGame = Client.requestCuaicap(GameCoolActivity.this, game.getSolicitud().getNivel());
				}else{
					// The result of this request is not kept, so newGame stays null and
					// onPostExecute closes the activity.
					Client.request(GameCoolActivity.this, opponent.getNick(), game.getSolicitud().getNivel());
				}
				
				
			} catch (UnauthorizedException e) {
				CuaicapUtils.logout(GameCoolActivity.this);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ClientDB.deletePerfilPrivadoBean(GameCoolActivity.this, "");
						startActivity(new Intent(GameCoolActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);

			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return newGame;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(PartidaBean newGame) {
			// A new game reopens this activity on that id with CLEAR_TOP; with no game the screen
			// closes.
			if (newGame != null) {
				Intent intent = new Intent(GameCoolActivity.this, GameCoolActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("idgame", newGame.getId());
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

	/**
	 * Sends a poke to the opponent; failures are only logged.
	 */
	private class Poke extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... idGame) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					actionbar.getIvPoke().setVisibility(View.GONE);
					turn.setVisibility(View.GONE);
					drCuaicap.setVisibility(View.VISIBLE);
					
				}
			});
			try {
				Client.poke(GameCoolActivity.this, opponent.getNick());
			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after the request whether or not it succeeded, so the confirmation toast
			// appears in both cases.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.hideProgress();
					if(game.isMyTurn(me)){
						actionbar.getIvPoke().setVisibility(View.VISIBLE);
					}
					Toast.makeText(GameCoolActivity.this, R.string.poke_ok, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Gives up the game on the server, saves the returned movement and the game with the opponent
	 * as winner and next player, then redraws.
	 */
	private class GiveUp extends AsyncTask<Long, Void, MovimientoBean> {

		@Override
		protected MovimientoBean doInBackground(Long... idGame) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					actionbar.getIvGiveUp().setVisibility(View.GONE);
					turn.setVisibility(View.GONE);
					drCuaicap.setVisibility(View.VISIBLE);
				}
			});
			try {
				lastMovement = Client.giveUp(GameCoolActivity.this, game.getId());
				if(lastMovement != null){
					ClientDB.create(GameCoolActivity.this, TAG, lastMovement);
					setWinner();
					// Overrides whatever setWinner chose: giving up always makes the opponent the
					// winner.
					game.setGanador(opponent.getNick());
					game.setSiguienteTurno(opponent.getNick());
					ClientDB.create(GameCoolActivity.this, TAG, game);
				}
			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error. " + e.getLocalizedMessage());
			}
			return lastMovement;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(MovimientoBean movement) {
			// Redraws from the database without a new fetch; lastMovement is reloaded there.
			fillMovement(false);
		}
	}

	/**
	 * Asynctasks para recoger la difinición de la palabra.
	 * 
	 */
	private class GetDefinition extends AsyncTask<String, Void, Void> {
		/**
		 * Fetches the clicked word's definitions and shows them in a dialog fragment;
		 * onPostExecute then hides the progress and restores the poke icon on my turn.
		 */
		@Override
		protected Void doInBackground(String... words) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.showProgress();
					actionbar.getIvGiveUp().setVisibility(View.GONE);
				}
			});
			try {
				InfoWordDialog iwd = new InfoWordDialog();
				DefinitionsBean db = Client.getDefinition(GameCoolActivity.this, words[0]);
				iwd.setDefinitions(db);
				iwd.setWord(words[0]);
				iwd.show(getSupportFragmentManager(), "dialog");
			} catch (Exception e) {
				Log.e(TAG, "Ha ocurrido un error al obtener la definici\ufffdn. " + e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actionbar.hideProgress();
					if (game.isMyTurn(me)) {
						actionbar.getIvPoke().setVisibility(View.VISIBLE);
					}
				}
			});
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles the gameresponsed local broadcast: an update for the shown game refreshes it, any
	 * other game bumps the background counter.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The id arrives as a string extra; Long.parseLong throws if it is missing or not a
			// number.
			final long idGame = Long.parseLong(intent.getStringExtra("idgame"));
			// A positive id equal to the shown game's id triggers a refresh; anything else,
			// including an update arriving before the game is loaded, counts as a background game.
			if (game != null && idGame > 0 && game.getId() == idGame) {
				new FetchMovement().execute();
			}else{
				// The counter is read back from its own label, which onCreate or initView sets to
				// "0" before any broadcast is handled here.
				int bgGames = Integer.parseInt(actionbar.getTvGamesBackground().getText().toString()) + 1;
				actionbar.getTvGamesBackground().setText(String.valueOf(bgGames));
				actionbar.showGamesBackground();
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			      // Vibrates for 100 ms unless the phone is in silent mode.
			      if(!StatusPhoneUtils.isSilentMode(GameCoolActivity.this)){
			    	  v.vibrate(100);
			      }
				// With exactly one waiting game, tapping the counter opens that game; with more,
				// tapping only closes this screen.
				if(bgGames == 1){
					actionbar.getTvGamesBackground().setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							// The id is captured from this broadcast, so the listener opens the
							// game that set the counter to 1.
							Intent mIntent = new Intent(context,GameCoolActivity.class);
							mIntent.putExtra("idgame", idGame);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mActivityState.setChangeState(TAG, true);
							context.startActivity(mIntent);
							
						}
					});
				}else{
					actionbar.getTvGamesBackground().setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							
							finish();
						}});
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		mActivityState.setChangeState(TAG, false);
		super.onDestroy();
	}


	
	@Override
	protected void onPause() {
		// Marked inactive and banner work stopped whenever the screen leaves the foreground.
		mActivityState.setChangeState(TAG, false);
		brivora.stopAll();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		mActivityState.setChangeState(TAG, true);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		mActivityState.setChangeState(TAG, true);
		super.onResume();
	}

	@Override
	public void didFailToReceiveAd() {
		// Both ad callbacks only log.
		Log.e("Brivora Ads", "Fail at receiving");

	}

	@Override
	public void didReceiveAd() {
		Log.e("Brivora Ads", "Received");
		
	}
	
}
