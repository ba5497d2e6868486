/*
 * Shows one word game between the signed-in player and an opponent, which may be the server-side
 * player "cuaicap", and plays its turns. onCreate registers a local broadcast receiver and calls
 * initView, which wires the action bar and buttons and loads the game from ClientDB or, failing
 * that, from Client on a worker thread. initRises then resolves the opponent profile, and
 * continueInit binds the user bar and renders the stored last movement. Network calls run on
 * background threads and come back to the UI through Handlers or runOnUiThread, where
 * handleMovement renders lastMovement, decides whose turn it is and shows the win or loss panels.
 * The fields game, me, opponent and lastMovement are shared between these threads and must be set
 * before any handler that reads them runs.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.WordsAdapter;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.ResumenPartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;
import es.lantemex.es.apps.drcuaicap.exceptions.NotInternetConnectionException;
import es.lantemex.es.apps.drcuaicap.exceptions.TooManyGamesOpenedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.persistence.PublicProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.NanoFrases;
import es.lantemex.es.apps.drcuaicap.utils.NanoUtils;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.view.MyTurnView;
import es.lantemex.es.apps.drcuaicap.view.NanoDialog;
import es.lantemex.es.apps.drcuaicap.view.SummaryDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The Handler fields below are anonymous inner classes built while the activity is constructed on
 * the main thread, so they are bound to the main looper and their handleMessage bodies may touch
 * views.
 */
@SuppressLint( { "HandlerLeak", "WrongViewCast" } )
public class GameActivity extends FragmentActivity implements CuaicapActivity {
	// Custom action bar with a progress indicator and give-up, poke, more and avatar icons;
	// give-up is shown while it is the user's turn and poke while the opponent's move is awaited,
	// and most flows set the two together.
	ActionBarCuaicap			actionbar;
	// Assigned twice in initView; the second instance replaces the first and is the one that later
	// loads the opponent avatar.
	ImageLoader					imageLoader;
	// Used as the log tag and also passed to ClientDB and the profile singletons.
	private final String		TAG	= "GameActivity";

	// *****Views
	DrCuaicapView				drCuaicap;
	// Handles "gameresponsed" local broadcasts whose "idgame" extra is a decimal string; a null or
	// non-numeric value makes Integer.parseInt throw NumberFormatException.
	private BroadcastReceiver	mMessageReceiver	= new BroadcastReceiver() {
														@SuppressLint( "WrongViewCast" )
														@Override
														public void onReceive ( Context context, Intent intent ) {
															// Get extra data included in the Intent
															String idGame = intent.getStringExtra( "idgame" );
															// Records the last id received, whether or not it
															// belongs to the game on screen.
															backgroundIdGame = Integer.parseInt( idGame );
															// game is checked first so a broadcast that arrives
															// before the game is loaded is ignored; with game id
															// 42, an extra of "42" reloads the game, while "7"
															// or "0" takes the else branch.
															if ( game != null && Long.parseLong( idGame ) == game.getId() && Integer.parseInt( idGame ) > 0 ) {
																game = ClientDB.getGame( GameActivity.this, TAG, Long.parseLong( idGame ) );
																// Stored as a long because initView reads it with
																// getLongExtra; a string extra under the same key
																// would make that read return -1.
																getIntent().putExtra( "idgame", Long.parseLong( idGame ) );
																// Pulls the movement the broadcast announced and
																// renders it if it differs from the stored one.
																fetchMovement();
															} else {
																try {
																	if ( backgroundIdGames > 1 ) {
																	}
																} catch ( NullPointerException e ) {
																	Log.e( TAG, "" + e.getLocalizedMessage() );
																}
															}
														}
													};
	// Inflater obtained in initView.
	LayoutInflater				vi;
	// Overflow menu; the more icon toggles it between VISIBLE and INVISIBLE, onCreateOptionsMenu
	// between VISIBLE and GONE.
	LinearLayout				llMenu;
	// Shown together with llButtons when the last movement marks the game as lost.
	RelativeLayout				rlLooser;
	// Shown together with llButtons when the last movement marks the game as won.
	RelativeLayout				rlWinner;

	// ******* Variables
	int							backgroundIdGames, backgroundIdGame;
	// Signed-in user's private profile, read synchronously in initView; its nick decides which
	// side of each movement belongs to the user.
	PerfilPrivadoBean			me;
	// Opponent's public profile; null until initRises has read it from ClientDB or
	// Client.fetchUser, so the poke, play-again and opponent-avatar paths need initRises to have
	// finished.
	PerfilPublicoBean			opponent;
	// Game being shown; read from ClientDB or Client.fetchGame and replaced when a matching
	// broadcast arrives.
	PartidaBean					game;
	// Most recent movement; written by continueInit, fetchMovement, sendMovement and the give-up
	// flow, and read by handleMovement on the UI thread.
	MovimientoBean				lastMovement;

	// **** Game
	Button						btnResume, btnPlayAgain;
	// Word input view, looked up only in continueInit, so it is null before then.
	MyTurnView					turn;

	// *****Endgame
	LinearLayout				llButtons;

	// *****Menu
	TextView					menuItemRefresh;
	// *****/

	// *****userbar
	TextView					myNick, otherNick, myPoints, otherPoints;
	// ivOpponent is assigned in continueInit and hidden for cuaicap games while the keyboard is
	// not shown.
	ImageView					ivMe, ivOpponent;
	// *****/

	// **** Info
	TextView					tvCurrentRound;

	// *****/

	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		// The layout must be set before initView, because every findViewById there reads from it.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_game );
		setTheme( android.R.style.Theme_Holo );

		// Registered here and unregistered in onDestroy, so game broadcasts reach this screen only
		// while the activity exists.
		LocalBroadcastManager.getInstance( this ).registerReceiver( mMessageReceiver, new IntentFilter( "gameresponsed" ) );
		backgroundIdGames = 0;
		backgroundIdGame = 0;
		Thread t = new Thread( new Runnable() {

			@Override
			public void run () {
			}
		} );
		t.start();

		// Realizamos todas las inicializaciones necesarias
		initView();
	}

	// Finishes the activity so the one below it in the task is shown again; used by the action bar
	// avatar.
	private void goBack () {
		finish();
	}

	// Binds views and listeners, then loads the game whose id comes from the "idgame" long extra;
	// -1 is used when the extra is absent.
	@Override
	public void initView () {
		llButtons = findViewById( R.id.ll_buttons );
		rlLooser = findViewById( R.id.rl_looser );
		rlWinner = findViewById( R.id.rl_winner );
		actionbar = findViewById( R.id.actionbar );
		llMenu = findViewById( R.id.ll_menu );
		myNick = findViewById( R.id.tvMeNick );
		otherNick = findViewById( R.id.tvOpponentNick );
		myPoints = findViewById( R.id.tvPointsMe );
		otherPoints = findViewById( R.id.tvPointsOpponent );

		// Opponent nick and points stay hidden until continueInit knows the opponent.
		otherPoints.setVisibility( View.GONE );
		otherNick.setVisibility( View.GONE );

		tvCurrentRound = findViewById( R.id.tv_current_round );

		btnResume = findViewById( R.id.btn_summary );
		// Hides the end-of-game buttons and shows progress, then loads the summary on a worker
		// thread; showSummary restores the buttons, every failure except UnauthorizedException
		// shows the unexpected-error dialog, and UnauthorizedException logs the user out.
		btnResume.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				llButtons.setVisibility( View.GONE );
				actionbar.showProgress();
				actionbar.getIvGiveUp().setVisibility( View.GONE );
				Thread t = new Thread( new Runnable() {

					@Override
					public void run () {
						try {
							// game.getId() is read on the worker thread, so the game must already
							// be loaded.
							ResumenPartidaBean rpb = Client.summaryGame( GameActivity.this, game.getId() );
							showSummary( rpb );
						} catch ( ClientProtocolException e ) {
							Log.e( "GameActivity", "" + e.getLocalizedMessage() );
							showErrorUnexpected();
						} catch ( IOException e ) {
							Log.e( "GameActivity", "" + e.getLocalizedMessage() );
							showErrorUnexpected();
						} catch ( JSONException e ) {
							Log.e( "GameActivity", "" + e.getLocalizedMessage() );
							showErrorUnexpected();
						} catch ( HttpException e ) {
							Log.e( "GameActivity", "" + e.getLocalizedMessage() );
							showErrorUnexpected();
						} catch ( NotInternetConnectionException e ) {
							Log.e( "GameActivity", "" + e.getLocalizedMessage() );
							showErrorUnexpected();
						} catch ( UnauthorizedException e ) {
							CuaicapUtils.logout( GameActivity.this );
						}
					}
				} );
				t.start();
			}

		} );
		btnPlayAgain = findViewById( R.id.btn_play );
		// Starts a new game at the same level as the current one: against cuaicap a game is
		// created at once, against a human a request is sent to the same opponent.
		btnPlayAgain.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				actionbar.showProgress();
				actionbar.getIvGiveUp().setVisibility( View.GONE );
				llButtons.setVisibility( View.GONE );
				Thread t = new Thread( new Runnable() {

					@Override
					public void run () {
						if ( isGameWithCuaicap() ) {
							try {
								// A null result from the server is treated like a lost connection.
								PartidaBean newGame = Client.requestCuaicap( GameActivity.this, game.getSolicitud().getNivel() );
								if ( newGame != null ) {
									// If a GameActivity is already in the task, CLEAR_TOP removes
									// the activities above it, and with the standard launch mode
									// that instance is also recreated, so initView reads the new
									// "idgame".
									Intent intent = new Intent( GameActivity.this, GameActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
									intent.putExtra( "idgame", newGame.getId() );
									startActivity( intent );
								} else {
									showErrorLostConnection();
								}
							} catch ( ClientProtocolException e ) {
								showErrorLostConnection();
							} catch ( IOException e ) {
								showErrorLostConnection();
							} catch ( HttpException e ) {
								showErrorLostConnection();
							} catch ( TooManyGamesOpenedException e ) {
								showErrorTooManyGames();
							} catch ( UnauthorizedException e ) {
								CuaicapUtils.logout( GameActivity.this );
							}
						} else {
							try {
								// A request yields a SolicitudBean, not a game, so there is no
								// game id to open and the user goes back to MainActivity instead.
								SolicitudBean newRequest = Client.request( GameActivity.this, opponent.getNick(), game.getSolicitud().getNivel() );
								if ( newRequest != null ) {
									Intent intent = new Intent( GameActivity.this, MainActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
									startActivity( intent );
								} else {
									showErrorLostConnection();
								}
							} catch ( ClientProtocolException e ) {
								showErrorLostConnection();
							} catch ( IOException e ) {
								showErrorLostConnection();
							} catch ( HttpException e ) {
								showErrorLostConnection();
							} catch ( TooManyGamesOpenedException e ) {
								showErrorTooManyGames();
							} catch ( UnauthorizedException e ) {
								CuaicapUtils.logout( GameActivity.this );
							}
						}
					}
				} );
				t.start();
			}

		} );
		// Puts the action bar into its in-game layout before its icons get listeners.
		actionbar.setGame();
		// Pokes the opponent by nick; only a successful call hides the progress again, while every
		// failure is only logged, leaving the poke icon hidden and progress shown.
		actionbar.getIvPoke().setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				actionbar.getIvPoke().setVisibility( View.GONE );
				actionbar.showProgress();
				Thread t = new Thread( new Runnable() {

					@Override
					public void run () {
						try {
							Client.poke( GameActivity.this, opponent.getNick() );
							runOnUiThread( new Runnable() {

								@Override
								public void run () {
									actionbar.hideProgress();
								}
							} );
						} catch ( ClientProtocolException e ) {
							Log.e( TAG, "" + e.getLocalizedMessage() );
						} catch ( IOException e ) {
							Log.e( TAG, "" + e.getLocalizedMessage() );
						} catch ( HttpException e ) {
							Log.e( TAG, "" + e.getLocalizedMessage() );
						} catch ( UnauthorizedException e ) {
							Log.e( TAG, "" + e.getLocalizedMessage() );
						}
					}
				} );
				t.start();
			}
		} );
		drCuaicap = findViewById( R.id.drcuaicap );
		drCuaicap.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				// Tapping the character plays a random animation.
				drCuaicap.randomAnim();
			}
		} );

		actionbar.getMore().setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				llMenu.setVisibility( llMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE );
			}
		} );

		actionbar.getAvatar().setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				goBack();
			}
		} );

		// *****MenuItems
		menuItemRefresh = findViewById( R.id.tv_refresh );
		// Hides the menu and resets the icons, but fetchMovement right away shows progress, hides
		// give-up and shows poke, so the state set here lasts only until that call.
		menuItemRefresh.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View v ) {
				llMenu.setVisibility( View.GONE );
				actionbar.hideProgress();
				actionbar.getIvGiveUp().setVisibility( View.VISIBLE );
				actionbar.getIvPoke().setVisibility( View.GONE );
				fetchMovement();
			}
		} );
		// ClientDB must hold the user's profile, as its avatar and nick are read right after.
		me = ClientDB.getMyPerfilPrivadoBean( this, TAG );

		imageLoader = new ImageLoader( this, R.drawable.avatar_default );
		ImageView ivMe = findViewById( R.id.ivUser );
		imageLoader.DisplayImage( me.getAvatar(), ivMe );
		ivMe.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View v ) {
				// *****SlidingMenu
				final int slideDistance = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics() );
				// The slide distance is 50 dp in pixels, e.g. 100 px on a screen with density 2.0,
				// and is prepared before MenuActivity starts.
				SlideoutActivity.prepare( GameActivity.this, R.id.rl_root, slideDistance );

				new MyProfileSingleton( GameActivity.this, TAG, true );
				Intent intent = new Intent( GameActivity.this, MenuActivity.class );
				startActivity( intent );
				// Passing 0, 0 turns off the window transition animation for this launch.
				overridePendingTransition( 0, 0 );
			}
		} );
		// *****/

		Intent intent = getIntent();
		vi = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		imageLoader = new ImageLoader( this, R.drawable.avatar_default );

		// **Obtenemos datos de la partida a mostrar
		final long id = intent.getLongExtra( "idgame", -1 );

		// Obtenemos la partida desde memoria
		game = ClientDB.getGame( GameActivity.this, TAG, id );

		// Without a stored game, it is fetched on a worker thread and initRises is posted to the
		// UI thread through handlerFetchGame, since initRises touches views.
		if ( game == null ) {
			// Necesitamos inicializar la vista,
			// por lo que obtendremos la partida
			Thread t = new Thread( new Runnable() {
				@Override
				public void run () {
					try {
						game = Client.fetchGame( GameActivity.this, id );
						handlerFetchGame.sendEmptyMessage( 0 );
					} catch ( Exception e ) {
						// Any failure of the fetch shows the lost-connection state, and initRises
						// is not reached.
						showErrorLostConnection();
					}
				}
			} );
			t.start();
		} else {
			// A stored game continues initialisation synchronously on the UI thread.
			initRises();
		}
	}

	// Called from worker threads: view changes are posted to the UI thread, while the dialog is
	// shown from the calling thread and any exception from showing it is swallowed.
	private void showErrorLostConnection () {
		runOnUiThread( new Runnable() {

			@Override
			public void run () {
				actionbar.hideProgress();
				drCuaicap.cuaicapSad();
				drCuaicap.setText( R.string.error_lost_connection_servidor );
			}
		} );
		try {
			ErrorDialog ed = new ErrorDialog();
			ed.setText( getString( R.string.error_lost_connection_servidor ) );
			ed.show( getSupportFragmentManager(), "dialog" );
		} catch ( Exception e ) {
		}
	}

	// Called from a worker thread; the action bar and buttons are restored on the UI thread, then
	// each move string becomes a WordBean, with the second argument true exactly when the
	// signed-in user requested the game.
	private void showSummary ( ResumenPartidaBean rpb ) {
		runOnUiThread( new Runnable() {

			@Override
			public void run () {
				actionbar.hideProgress();
				llButtons.setVisibility( View.VISIBLE );
			}
		} );

		SummaryDialog sd = new SummaryDialog();
		sd.setLongestWord( rpb.getPalabraMasLarga() );
		sd.setBestWord( rpb.getPalabraMejor() );
		ArrayList<WordBean> words = new ArrayList<WordBean>();
		for ( String word : rpb.getMovimientos() ) {
			words.add( CuaicapUtils.parseStringToWord( word, game.getSolicitante().compareToIgnoreCase( me.getNick() ) == 0, false ) );
		}
		sd.setAdapter( new WordsAdapter( this, 0, words ) );
		sd.show( getSupportFragmentManager(), TAG );
	}

	// Shows the generic error dialog; used after summary failures and by handleMovement when
	// lastMovement is null.
	private void showErrorUnexpected () {
		runOnUiThread( new Runnable() {

			@Override
			public void run () {
			}
		} );
		ErrorDialog ed = new ErrorDialog();
		ed.setText( getString( R.string.error_unexpected ) );
		ed.show( getSupportFragmentManager(), "dialog" );
	}

	// Shown when the server rejects a new game with TooManyGamesOpenedException.
	private void showErrorTooManyGames () {
		runOnUiThread( new Runnable() {

			@Override
			public void run () {
				actionbar.hideProgress();
				drCuaicap.cuaicapSad();
				drCuaicap.setText( R.string.too_many_cuaicap_games );
			}
		} );
		ErrorDialog ed = new ErrorDialog();
		ed.setText( getString( R.string.too_many_cuaicap_games ) );
		ed.show( getSupportFragmentManager(), "dialog" );
	}

	// Lets the worker thread in initRises run continueInit on the UI thread once the opponent has
	// been fetched.
	Handler	handlerContinueInit	= new Handler() {

									@Override
									public void handleMessage ( Message msg ) {
										continueInit();
									}
								};

	// Expects a Bundle holding the typed word under "word"; without it msg.getData() returns an
	// empty bundle and the word is null. It switches to the waiting state before sendMovement.
	Handler	handlerSendMovement	= new Handler() {

									@Override
									public void handleMessage ( Message msg ) {
										String newWord = msg.getData().getString( "word" );
										turn.setVisibility( View.GONE );
										actionbar.getIvGiveUp().setVisibility( View.GONE );
										actionbar.getIvPoke().setVisibility( View.VISIBLE );
										turn.hideKeyboard();
										sendMovement( newWord );
									}
								};

	// Runs initRises on the UI thread once the worker in initView has stored the fetched game.
	Handler	handlerFetchGame	= new Handler() {

									@Override
									public void handleMessage ( Message msg ) {
										initRises();
									}
								};

	// Renders lastMovement on the UI thread; any exception while rendering, such as a null
	// opponent or turn, is logged and shown as a lost connection.
	Handler	handleMovement		= new Handler() {

									@Override
									public void handleMessage ( Message msg ) {
										// Defaults for the user's turn, which the branches below
										// change.
										actionbar.hideProgress();
										actionbar.getIvGiveUp().setVisibility( View.VISIBLE );
										actionbar.getIvPoke().setVisibility( View.GONE );
										drCuaicap.setVisibility( View.VISIBLE );
										try {
											if ( isGameWithCuaicap() ) {
												ivOpponent.setVisibility( View.INVISIBLE );
											}
											if ( lastMovement == null ) {
												showErrorUnexpected();
											} else {
												tvCurrentRound.setText( "" + lastMovement.getRonda() );
												// A movement written by someone other than the
												// signed-in user means it is now the user's turn.
												if ( lastMovement.getUserName().compareToIgnoreCase( new MyProfileSingleton( GameActivity.this, TAG, false ).getInstance().getNick() ) != 0 ) {
													if ( lastMovement.getUserName().compareToIgnoreCase( "cuaicap" ) == 0 ) {
													}
													// Points appear to be relative to the movement's
													// author, so they are swapped: with puntosUsuario 12
													// and puntosOponente 8 from the opponent's move, the
													// user sees 8 and the opponent 12.
													myPoints.setText( lastMovement.getPuntosOponente() + "\n" + getString( R.string.points ) );
													otherPoints.setText( lastMovement.getPuntosUsuario() + "\n" + getString( R.string.points ) );
													turn.setVisibility( View.VISIBLE );
													actionbar.getIvGiveUp().setVisibility( View.VISIBLE );
													actionbar.getIvPoke().setVisibility( View.GONE );
													turn.showKeyboard();
													try {
														// The last nivel letters of the returned word become
														// the fixed letters; "casa" with nivel 2 gives
														// substring(2, 4) = "sa". A null word raises
														// NullPointerException here, which is only logged,
														// leaving the keyboard shown.
														String prefix = lastMovement.getPalabraDevuelta().substring( lastMovement.getPalabraDevuelta().length() - lastMovement.getNivel(), lastMovement.getPalabraDevuelta().length() );
														turn.setFixedLetters( prefix );
														turn.desactivateLetters( lastMovement.getPalabraDevuelta(), prefix );
													} catch ( NullPointerException e ) {
														Log.e( TAG, "It's probable that Cuaicap have lost" );
													}
												} else {
													// The last movement is the user's own, so the screen
													// waits for the opponent.
													actionbar.getIvGiveUp().setVisibility( View.GONE );
													actionbar.getIvPoke().setVisibility( View.VISIBLE );
													if ( lastMovement.getPalabraDevuelta().length() > 9 ) {
													} else if ( lastMovement.getPalabraDevuelta().length() > 4 ) {
													}
													myPoints.setText( lastMovement.getPuntosUsuario() + "\n" + getString( R.string.points ) );
													otherPoints.setText( lastMovement.getPuntosOponente() + "\n" + getString( R.string.points ) );
													if ( isGameWithCuaicap() ) {
														// Against cuaicap with the game still open, its
														// reply is fetched at once; fetchMovement renders
														// again only if the server's movement differs, so
														// this makes one extra request per render, not a
														// loop.
														if ( !Boolean.TRUE.equals( lastMovement.getPartidaGanada() ) && !Boolean.TRUE.equals( lastMovement.getPartidaPerdida() ) ) {
															fetchMovement();
														}
													}
												}
												// The movement's author is recorded as winner, and
												// the game is saved so later visits skip
												// fetchMovement and keep the end panels.
												if ( lastMovement.getPartidaGanada() != null && lastMovement.getPartidaGanada() ) {
													game.setGanador( lastMovement.getUserName() );
													if ( game.getContrincante().compareTo( "cuaicap" ) == 0 ) {
													}
													rlWinner.setVisibility( View.VISIBLE );
													llButtons.setVisibility( View.VISIBLE );
													turn.setVisibility( View.GONE );
													actionbar.getIvGiveUp().setVisibility( View.GONE );
													actionbar.getIvPoke().setVisibility( View.VISIBLE );

													turn.hideKeyboard();
													ClientDB.create( GameActivity.this, TAG, game );
												} else if ( lastMovement.getPartidaPerdida() != null && lastMovement.getPartidaPerdida() ) {
													// On a loss, the winner is whoever did not write the
													// movement: if its author is the user's nick, the
													// opponent wins, otherwise the user does.
													game.setGanador( lastMovement.getUserName().compareToIgnoreCase( me.getNick() ) == 0 ? opponent.getNick() : me.getNick() );
													if ( game.getContrincante().compareTo( "cuaicap" ) == 0 ) {
														if ( lastMovement.getEstado() != -1 ) {
															if ( lastMovement.getEstado() == -2 ) {
															}
														}
													}

													actionbar.getIvGiveUp().setVisibility( View.GONE );
													actionbar.getIvPoke().setVisibility( View.VISIBLE );

													turn.setVisibility( View.GONE );
													turn.hideKeyboard();

													// Lose
													ClientDB.create( GameActivity.this, TAG, game );

													rlLooser.setVisibility( View.VISIBLE );
													llButtons.setVisibility( View.VISIBLE );
												}
											}

											if ( !CuaicapUtils.isSmallSize( GameActivity.this ) && CuaicapUtils.isNormalSize( GameActivity.this ) && CuaicapUtils.isLowerOrEqualHighDensity( GameActivity.this ) ) {
											}
										} catch ( Exception e ) {
											showErrorLostConnection();
											Log.e( "GameActivity", "" + e.getCause(), e );
										}
									}
								};

	// Must run on the UI thread with game set; hides the end panels while no winner is stored,
	// installs the give-up action, works out the opponent's nick and loads that profile before
	// continueInit.
	private void initRises () {
		// Comprobación de que haya un ganador
		if ( game.getGanador() == null || game.getGanador().length() <= 0 ) {
			rlWinner.setVisibility( View.GONE );
			rlLooser.setVisibility( View.GONE );
			llButtons.setVisibility( View.GONE );
		}

		actionbar.getIvGiveUp().setOnClickListener( new OnClickListener() {

			@Override
			public void onClick ( View v ) {
				// After confirmation, the give-up request runs on a worker thread; the returned
				// movement is stored and rendered, while network failures are only logged and
				// leave progress showing.
				new AlertDialog.Builder( GameActivity.this ).setMessage( getString( R.string.really_want_to_giveup ) ).setNegativeButton( R.string.no, null ).setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick ( DialogInterface dialog, int whichButton ) {
						Thread t = new Thread( new Runnable() {

							@Override
							public void run () {
								runOnUiThread( new Runnable() {

									@Override
									public void run () {
										actionbar.getIvGiveUp().setVisibility( View.GONE );
										actionbar.getIvPoke().setVisibility( View.VISIBLE );
										actionbar.showProgress();
										turn.setVisibility( View.GONE );
									}
								} );
								try {
									// lastMovement is assigned before the message is sent because
									// handleMovement reads the field, not the message.
									lastMovement = Client.giveUp( GameActivity.this, game.getId() );
									ClientDB.create( GameActivity.this, TAG, lastMovement );
									handleMovement.sendEmptyMessage( 0 );
								} catch ( ClientProtocolException e ) {
									Log.e( TAG + " - ClientProtocolException", "" + e.getLocalizedMessage() );
								} catch ( IOException e ) {
									Log.e( TAG + " - IOException", "" + e.getLocalizedMessage() );
								} catch ( HttpException e ) {
									Log.e( TAG + " - HttpException", "" + e.getLocalizedMessage() );
								} catch ( UnauthorizedException e ) {
									CuaicapUtils.logout( GameActivity.this );
								}
							}
						} );
						t.start();
					}
				} ).create().show();
			}
		} );

		// If the user is the game's contrincante, the opponent is the requester of its solicitud;
		// otherwise the opponent is the contrincante.
		String nickOpponente;
		// Obtenemos al oponente
		if ( game.getContrincante().compareToIgnoreCase( me.getNick() ) == 0 ) {
			// Somos el contrincante del rival,
			nickOpponente = game.getSolicitud().getSolicitante();
		} else {
			// Somos el solicitante del rival,
			nickOpponente = game.getContrincante();
		}
		// ** One possibility is that we already have saved
		// the public profile for that user on memory
		opponent = ClientDB.getPerfilPublico( GameActivity.this, TAG, nickOpponente );
		// A profile missing from ClientDB is fetched on a worker thread, and continueInit then
		// runs through handlerContinueInit.
		if ( opponent == null ) {
			final String s = nickOpponente;
			Thread t = new Thread( new Runnable() {

				@Override
				public void run () {
					try {
						opponent = Client.fetchUser( GameActivity.this, s );
						handlerContinueInit.sendEmptyMessage( 0 );
					} catch ( ClientProtocolException e ) {
						Log.e( TAG + " - fetchUser", e.getLocalizedMessage() );
						showErrorLostConnection();
					} catch ( IOException e ) {
						Log.e( TAG + " - fetchUser", e.getLocalizedMessage() );
						showErrorLostConnection();
					} catch ( HttpException e ) {
						Log.e( TAG + " - fetchUser", e.getLocalizedMessage() );
						showErrorLostConnection();
					} catch ( IllegalStateException e ) {
						Log.e( TAG + " - fetchUser", e.getLocalizedMessage() );
						showErrorLostConnection();
					} catch ( UnauthorizedException e ) {
						CuaicapUtils.logout( GameActivity.this );
					}
				}
			} );
			t.start();
		} else {
			continueInit();
		}
	}

	// Runs on the UI thread with game, me and opponent set; opponent must not be null, since its
	// avatar and nick are read directly.
	public void continueInit () {
		turn = findViewById( R.id.turn );
		turn.setActionbar( actionbar );
		ivOpponent = findViewById( R.id.ivOpponent );
		ivOpponent.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick ( View v ) {
				// *****SlidingMenu
				final int slideDistance = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics() );
				SlideoutActivity.prepare( GameActivity.this, R.id.rl_root, slideDistance );

				new PublicProfileSingleton( GameActivity.this, "", opponent.getNick(), true );
				new MyProfileSingleton( GameActivity.this, "", true );
				Intent intent = new Intent( GameActivity.this, MenuPublicActivity.class );
				intent.putExtra( "nick", opponent.getNick() );
				startActivity( intent );
				overridePendingTransition( 0, 0 );
			}

		} );

		// A NullPointerException while setting either nick is ignored and leaves that text
		// unchanged.
		try {
			myNick.setText( me.getNick() );
		} catch ( NullPointerException e ) {
		}

		try {
			otherNick.setText( opponent.getNick() );
		} catch ( NullPointerException e ) {
		}

		turn.setDrCuaicapView( drCuaicap );
		turn.setVisibility( View.GONE );
		actionbar.getIvGiveUp().setVisibility( View.GONE );
		actionbar.getIvPoke().setVisibility( View.VISIBLE );

		turn.hideKeyboard();
		// Whether the opponent is cuaicap is passed to the input view before the screen is shown.
		turn.setGameWithCuaicap( isGameWithCuaicap() );

		turn.setIvOpponent( ivOpponent );

		imageLoader.DisplayImage( opponent.getAvatar(), ivOpponent );

		otherNick.setVisibility( View.VISIBLE );
		otherPoints.setVisibility( View.VISIBLE );

		// Contra cuaicap se oculta su imagen mientras no se muestre el teclado
		if ( opponent.getNick().compareTo( "cuaicap" ) == 0 ) {
			if ( !turn.isKeyboardVisible() ) {
				ivOpponent.setVisibility( View.INVISIBLE );
			}
		}

		// Human opponents always show their points and picture.
		if ( !isGameWithCuaicap() ) {
			otherPoints.setVisibility( View.VISIBLE );
			ivOpponent.setVisibility( View.VISIBLE );
		}
		// Pillamos el último movimiento en base de datos
		lastMovement = ClientDB.getLastMovimiento( this, TAG, game.getId() );
		// The stored movement is rendered first; the message is queued, so it runs after
		// continueInit returns.
		if ( lastMovement != null ) {
			handleMovement.sendEmptyMessage( 0 );
		}
		// Only unfinished games ask the server for a newer movement.
		if ( game.getGanador() == null || game.getGanador().length() <= 0 ) {
			fetchMovement();
		}
	}

	// Shows progress and the waiting icons, then compares the server's latest movement with
	// lastMovement on a worker thread, rendering it only when it brings something new.
	public void fetchMovement () {
		// Iniciamos el progress
		actionbar.showProgress();
		actionbar.getIvGiveUp().setVisibility( View.GONE );
		actionbar.getIvPoke().setVisibility( View.VISIBLE );
		// Obtenemos el último movimiento del servidor
		Thread t = new Thread( new Runnable() {

			@Override
			public void run () {
				try {
					MovimientoBean aux = Client.getMovement( GameActivity.this, game.getId().longValue() );
					// True when either the stored or the server movement is missing.
					boolean somethingNull = false;
					if ( lastMovement != null && aux != null ) {
						somethingNull = false;
					} else {
						somethingNull = true;
					}
					boolean gameAuxWon = aux != null && aux.getPartidaGanada() != null && aux.getPartidaGanada();
					boolean gameAuxLost = aux != null && aux.getPartidaPerdida() != null && aux.getPartidaPerdida();
					boolean diferentResponses = false;
					if ( gameAuxLost || gameAuxWon ) {
						diferentResponses = false;
					} else {
						// Compares case-insensitively, so a stored "CASA" and a server "casa"
						// count as the same response.
						diferentResponses = !somethingNull && aux.getPalabraDevuelta().compareToIgnoreCase( lastMovement.getPalabraDevuelta() ) != 0;
					}
					boolean gameAlreadyWon = !somethingNull && lastMovement.getPartidaGanada() != null && lastMovement.getPartidaGanada();
					boolean gameAlreadyLost = !somethingNull && lastMovement.getPartidaPerdida() != null && lastMovement.getPartidaPerdida();
					// The server movement is accepted when nothing was stored before, when its
					// word changed, or when its won or lost flag is newly true; otherwise only the
					// progress is hidden.
					if ( ( aux != null && somethingNull ) || diferentResponses || ( gameAuxWon && !gameAlreadyWon ) || ( gameAuxLost && !gameAlreadyLost ) ) {
						lastMovement = aux;
						ClientDB.create( GameActivity.this, TAG, lastMovement );
						// guardamos el turno
						game.setSiguienteTurno( lastMovement.getUserName().compareTo( me.getNick() ) == 0 ? opponent.getNick() : me.getNick() );
						ClientDB.create( GameActivity.this, TAG, game );

						handleMovement.sendEmptyMessage( 0 );
					} else {
						try {
							// This runs on the worker thread, so the action bar is changed on the UI
							// thread.
							runOnUiThread( new Runnable() {

								@Override
								public void run () {
									actionbar.hideProgress();
								}
							} );
						} catch ( Exception e ) {
						}
					}
				} catch ( ClientProtocolException e ) {
					Log.e( TAG + " - getMovement", e.getLocalizedMessage() );
				} catch ( IOException e ) {
					Log.e( TAG + " - getMovement", e.getLocalizedMessage() );
				} catch ( HttpException e ) {
					Log.e( TAG + " - getMovement", e.getLocalizedMessage() );
				} catch ( UnauthorizedException e ) {
					// After logout, the stored profile is deleted and LoginActivity opened with a
					// "logout" extra 3000 ms later on the main looper.
					CuaicapUtils.logout( GameActivity.this );
					new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {

						@Override
						public void run () {
							ClientDB.deletePerfilPrivadoBean( GameActivity.this, "" );
							startActivity( new Intent( GameActivity.this, LoginActivity.class ).putExtra( "logout", true ) );
						}
					}, 3000 );
				}
			}
		} );
		t.start();
	}

	// Runs on the UI thread; in nano mode a quote for the word is shown first, then the word is
	// sent on a worker thread.
	public void sendMovement ( final String newWord ) {
		actionbar.showProgress();
		actionbar.getIvGiveUp().setVisibility( View.GONE );
		actionbar.getIvPoke().setVisibility( View.VISIBLE );
		if ( NanoUtils.isNanoMode( this, me.getNick() ) ) {
			String msg = NanoFrases.getQuote( newWord );
			if ( msg != null && msg.length() > 0 ) {
				NanoDialog nd = new NanoDialog();
				nd.setText( msg );
				nd.show( getSupportFragmentManager(), "dialog" );
			}
		}
		Thread t = new Thread( new Runnable() {
			@Override
			public void run () {
				try {
					if ( isGameWithCuaicap() ) {
						// Si es contra cuaicap,
						// entendemos que el turno no
						// puede regresar al usuario
						// hasta que Cuaicap devuelva
						// su respuesta y esta sea enviada
						// a la BDD de la app
						game.setSiguienteTurno( me.getNick() );
						// Saved before the network call, so the stored turn already belongs to the
						// user while cuaicap's reply is pending.
						ClientDB.create( GameActivity.this, TAG, game );
					}
					// The previous returned word is sent with the new one, so lastMovement must
					// not be null; a NullPointerException here falls into the last catch and is
					// only logged.
					lastMovement = Client.sendMovement( GameActivity.this, game.getId(), lastMovement.getPalabraDevuelta(), newWord );
					ClientDB.create( GameActivity.this, TAG, lastMovement );
					runOnUiThread( new Runnable() {

						@Override
						public void run () {
							// The displayed round goes up by one locally, e.g. "3" becomes "4",
							// before the server's round is rendered.
							int currentRound = Integer.parseInt( tvCurrentRound.getText().toString() );
							tvCurrentRound.setText( "" + ( currentRound + 1 ) );
						}
					} );
				} catch ( ClientProtocolException e ) {
					Log.e( TAG + " - sendMovement", e.getMessage() );
					showErrorLostConnection();
				} catch ( IOException e ) {
					Log.e( TAG + " - sendMovement", e.getMessage() );
					showErrorLostConnection();
				} catch ( HttpException e ) {
					Log.e( TAG + " - sendMovement", e.getMessage() );
					showErrorLostConnection();
				} catch ( NotInternetConnectionException e ) {
					Log.e( TAG + " - sendMovement", e.getMessage() );
					showErrorLostConnection();
				} catch ( UnauthorizedException e ) {
					CuaicapUtils.logout( GameActivity.this );
				} catch ( Exception e ) {
					Log.e( TAG + " - sendMovement", e.getMessage() );
				}
				// Reached whether or not the send succeeded: the turn is saved as the opponent's
				// and handleMovement renders the new movement on success or the previous one on
				// failure.
				game.setSiguienteTurno( opponent.getNick() );
				ClientDB.create( GameActivity.this, TAG, game );
				// pasamos a pedir una jugada
				handleMovement.sendEmptyMessage( 0 );
			}
		} );
		t.start();
	}

	@Override
	public void onBackPressed () {
		// With the keyboard open, Back only closes it and shows the character again; otherwise
		// MainActivity is brought forward with CLEAR_TOP.
		if ( turn != null && turn.isKeyboardVisible() ) {
			drCuaicap.setVisibility( View.VISIBLE );
			turn.hideKeyboard();
		} else {
			startActivity( new Intent( GameActivity.this, MainActivity.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
		}
	}

	@Override
	protected void onResume () {
		super.onRestart();
	}

	@Override
	protected void onDestroy () {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance( this ).unregisterReceiver( mMessageReceiver );
		super.onDestroy();
	}

	// Case-insensitive match of the contrincante; needs game and its contrincante to be non-null.
	private boolean isGameWithCuaicap () {
		return game.getContrincante().compareToIgnoreCase( "cuaicap" ) == 0;
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu ) {
		// Toggles the custom menu instead of adding items; with nothing added here,
		// hasVisibleItems is false, so the system options menu is not displayed.
		llMenu.setVisibility( llMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );

		return menu.hasVisibleItems();
	}
}
