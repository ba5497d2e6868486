/*
 * Runs the sign-in screen, which offers a username/password form and a Facebook session whose
 * opening logs in to the server by Facebook id. Both paths do their network calls on worker
 * threads, save the returned profile through ClientDB and a value in the "cuaicap"
 * SharedPreferences, set loginOk and post to handler. On the main thread, handler either opens
 * MainActivity or shows which field was wrong and shakes it. onCreate first acts on the "exit",
 * "logout" and "requestpass" intent extras and sends an already logged-in user straight to
 * MainActivity. When a Facebook id has no account, the form switches to registering a new username
 * or linking an existing one, and the saved idFacebook makes handler send it to the server before
 * going on.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.exceptions.NotInternetConnectionException;
import es.lantemex.es.apps.drcuaicap.exceptions.RegisterException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.view.HappyDialog;
import es.lantemex.es.apps.drcuaicap.view.NoInternetDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonParseException;
import org.json.JSONException;

/**
 * The anonymous Handler fields hold an implicit reference to this activity; the annotation
 * silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends FragmentActivity implements CuaicapActivity{
	/**
	 * Used as a log tag prefix and also passed as the tag argument to ClientDB and
	 * MyProfileSingleton calls.
	 */
	private String TAG = "LoginActivity - ";
	private EditText etUsername;
	private EditText etPassword;
	private Button btnEnter;
	private DrCuaicapView drCuaicap;
	private TextView tvSkip;
	private TextView btnRegister;
	private UiLifecycleHelper uiHelper;
	private ProgressDialog pd;
	/**
	 * Written by worker threads and read by handler on the main thread, so it must be set before
	 * the message is sent; only initView resets it to false.
	 */
	private boolean loginOk;
	/**
	 * Both empty flags start true in initView and are recomputed only by localComprobations;
	 * handler uses them to choose which message to show.
	 */
	private boolean usernameEmpty;
	private boolean passwordEmpty;
	/**
	 * Shown only in the Facebook flow when the chosen username is already taken, to offer linking
	 * that account.
	 */
	CheckBox cb;
	/**
	 * Set only when the user picks a taken username in the Facebook flow; a non-empty value makes
	 * handler call changeIdFacebook after the next successful login.
	 */
	String idFacebook;

	/**
	 * UiLifecycleHelper calls this on every session state change; the assistant text is updated
	 * before the state is handled.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			drCuaicap.setText(R.string.entering_facebook);
			onSessionStateChange(session, state, exception);

		}
	};
	/**
	 * Set in onCreate when the user is already logged in, so that onSessionStateChange does not
	 * start a second Facebook login while MainActivity is opening.
	 */
	private boolean logged=false;

	/**
	 * Reached from both callback and onResume. Only an opened session with logged false starts the
	 * login; a closed session is only logged, and other states are ignored.
	 */
	private void onSessionStateChange(final Session session,
			SessionState state, Exception exception) {
		if (state.isOpened()) {
			if(!logged){
				// Hides the form and shows the progress bar; runOnUiThread runs the block at once
				// if this is already the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						findViewById(R.id.rl_login).setVisibility(View.GONE);
						findViewById(R.id.pb).setVisibility(View.VISIBLE);
					}
				});
				// The Graph "me" request completes asynchronously; if user is null nothing else
				// happens, and the progress bar stays visible.
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(final GraphUser user, Response response) {
						if (user != null) {
							// Client and registerGCM calls run on this thread, and every UI change
							// from it goes through runOnUiThread.
							Thread t = new Thread(new Runnable() {
								
								@Override
								public void run() {
									String idDeviceRegistered=null;
									try {
										// Keeps calling registerGCM until it returns a non-null
										// id, logging each attempt, with no delay between tries.
										while(idDeviceRegistered==null){
											idDeviceRegistered=CuaicapUtils.registerGCM(LoginActivity.this);
											Log.e(TAG, "Trying to get an registerGCMId");
										}
										// A null profile or null nick skips the success steps
										// without any message, so the progress bar stays shown.
										PerfilPrivadoBean ppb = Client.loginFaceook(LoginActivity.this,user.getId(), idDeviceRegistered);
										if(ppb!=null && ppb.getNick()!=null){
											MyProfileSingleton mps = new MyProfileSingleton(LoginActivity.this, TAG, false);
											// A profile row is created only when
											// MyProfileSingleton finds none stored, so an existing
											// local profile is kept.
											if(mps.getInstance() == null){
												ClientDB.create(LoginActivity.this, TAG, ppb);
											}
											
											// The Facebook id is saved under "idfacebook"; commit
											// writes synchronously, which is acceptable on this
											// worker thread.
											SharedPreferences settings = getSharedPreferences("cuaicap", MODE_PRIVATE);
									        SharedPreferences.Editor editor = settings.edit();
									        editor.putString("idfacebook", user.getId());
									        editor.commit();
									        loginOk = true;
									        handler.sendEmptyMessage(0);
										}
									} 
									catch (InvalidCredentialsException e1) {
										// No account linked to this Facebook user: offer to register or link one
										Log.e(TAG+" - InvalidCredentialsException", e1.getLocalizedMessage());
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// The form is reused for registration: only the
												// username field stays, the button becomes Register,
												// and the Facebook button and remember link are
												// hidden.
												drCuaicap.setText(user.getFirstName()+getString(R.string.second_part_facebook_register));
												etPassword.setVisibility(View.GONE);
												btnEnter.setText(R.string.register);
												findViewById(R.id.rl_login).setVisibility(View.VISIBLE);
												findViewById(R.id.pb).setVisibility(View.GONE);
												findViewById(R.id.authButton).setVisibility(View.GONE);
												findViewById(R.id.tv_remember).setVisibility(View.GONE);
												// Replaces oclLogin on the button, so the next click
												// checks the typed username on a worker thread
												// instead of logging in.
												btnEnter.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View arg0) {
														Thread th = new Thread(new Runnable() {
															
															@Override
															public void run() {
																
																try {
																	// A true result means the name is taken, which is
																	// what the message set next tells the user; false
																	// goes on to register it.
																	if(Client.checkUsername(LoginActivity.this, etUsername.getText().toString())){
																		runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				drCuaicap.setText(user.getFirstName()+getString(R.string.facebook_username_taken));		
																			}
																		});
																		
																		runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				cb.setVisibility(View.VISIBLE);
																				// Checking the box shows the password field and
																				// relabels the button for linking; unchecking
																				// restores the register labels.
																				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
																					
																					@Override
																					public void onCheckedChanged(
																							CompoundButton buttonView,
																							boolean isChecked) {
																								etPassword.setVisibility(isChecked ? View.VISIBLE : View.GONE);
																								btnEnter.setText(isChecked ? getString(R.string.to_link) : getString(R.string.register));
																								cb.setText(isChecked ? getString(R.string.this_account_is_mine) : getString(R.string.this_account_is_mine));
																					}
																				});
																				idFacebook = user.getId();
																				// The button goes back to the normal password login.
																				// If the box stays unchecked, the password field is
																				// hidden and empty, so oclLogin fails validation and
																				// handler shows the empty-password message.
																				btnEnter.setOnClickListener(oclLogin);
																			}
																		});
																	}else{
																		// Registration runs on its own thread. registerGCM
																		// is called once here and not in the retry loop used
																		// above.
																		Thread thread = new Thread(new Runnable() {
																			
																			@Override
																			public void run() {
																				try {
																					PerfilPrivadoBean p = Client.registerFacebook(LoginActivity.this, etUsername.getText().toString(), user.getId(), CuaicapUtils.registerGCM(LoginActivity.this));
																					if(p!=null && p.getNick()!=null){
																						// Unlike the login path, the profile is stored
																						// without first checking MyProfileSingleton; the
																						// remaining steps match it.
																						ClientDB.create(LoginActivity.this, TAG, p);
																						SharedPreferences settings = getSharedPreferences("cuaicap", MODE_PRIVATE);
																				        SharedPreferences.Editor editor = settings.edit();
																				        editor.putString("idfacebook", user.getId());
																				        editor.commit();
																				        loginOk = true;
																				        handler.sendEmptyMessage(0);
																					}else{
																						ErrorDialog ed = new ErrorDialog();
																						ed.setText(LoginActivity.this.getString(R.string.error_lost_connection_servidor));
																						ed.show(getSupportFragmentManager(), "dialog");
																					}
																				} catch (ClientProtocolException e) {
																					// Every failure in this registration thread is only
																					// logged, and the form stays in its register state
																					// for another try.
																					Log.e(TAG, e.getLocalizedMessage());
																				} catch (IOException e) {
																					Log.e(TAG, e.getLocalizedMessage());
																				} catch (HttpException e) {
																					Log.e(TAG, e.getLocalizedMessage());
																				} catch (JSONException e) {
																					Log.e(TAG, e.getLocalizedMessage());
																				} catch (IllegalAccessException e) {
																					Log.e(TAG, e.getLocalizedMessage());
																				} catch (RegisterException e) {
																					Log.e(TAG, e.getLocalizedMessage());
																				}
																				
																			}
																		});
																		thread.start();
																	}
																} catch (InvalidCredentialsException e) {
																	Log.e(TAG, e.getLocalizedMessage());
																} catch (JsonParseException e) {
																	Log.e(TAG, e.getLocalizedMessage());
																} catch (IllegalStateException e) {
																	Log.e(TAG, e.getLocalizedMessage());
																} catch (HttpException e) {
																	Log.e(TAG, e.getLocalizedMessage());
																} catch (IOException e) {
																	Log.e(TAG, e.getLocalizedMessage());
																} catch (JSONException e) {
																	Log.e(TAG, e.getLocalizedMessage());
																}
															}
														});
														th.start();
														
													}
												});
												
											}
										});
									} catch (ClientProtocolException e1) {
										// Protocol, state, I/O, HTTP and connectivity failures all
										// restore the login form through showLoginForm, showing
										// the lost-connection message.
										runOnUiThread(showLoginForm);
										Log.e(TAG+" - ClientProtocolException", e1.getLocalizedMessage());
									} catch (IllegalStateException e1) {
										runOnUiThread(showLoginForm);
										Log.e(TAG+" - IllegalStateException", e1.getLocalizedMessage());
									} catch (IOException e1) {
										runOnUiThread(showLoginForm);
										Log.e(TAG+" - IOException", e1.getLocalizedMessage());
									} catch (HttpException e1) {
										runOnUiThread(showLoginForm);
										Log.e(TAG+" - HttpException", e1.getLocalizedMessage());
									} catch (NotInternetConnectionException e1) {
										runOnUiThread(showLoginForm);
										Log.e(TAG+" - NotInternetConnectionException", e1.getLocalizedMessage());
									}
									
								}
							});
							t.start();
							
						}
					}
				});
			}
		} else if (state.isClosed()) {
	        
			Log.i(TAG, "Logged out...");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Replays the current session state, so a session that is already open at resume also
		// starts the login; logged stops this when onCreate found the user logged in.
		Session session = Session.getActiveSession();
		if (session != null &&
	           (session.isOpened() || session.isClosed()) ) {
			onSessionStateChange(session, session.getState(), null);
		}
		// uiHelper stays null when onCreate found the user logged in, so this call throws
		// NullPointerException, which is caught. Each lifecycle forward below uses the same guard.
		try{
			uiHelper.onResume();
		}catch(Exception e){
			Log.e(TAG, "This is under control! Keep moving!");
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    try{
	    	uiHelper.onActivityResult(requestCode, resultCode, data);
	    }catch(Exception e){
			Log.e(TAG, "This is under control! Keep moving!");
		}
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    try{
	    	uiHelper.onPause();
	    }catch(Exception e){
			Log.e(TAG, "This is under control! Keep moving!");
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    try{
	    	uiHelper.onDestroy();
	    }catch(Exception e){
			Log.e(TAG, "This is under control! Keep moving!");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    try{
	    	uiHelper.onSaveInstanceState(outState);
	    }catch(Exception e){
			Log.e(TAG, "This is under control! Keep moving!");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The helper is built only for a logged-out user; otherwise uiHelper stays null.
	    if(!CuaicapUtils.isLogged(this, true)){
		    uiHelper = new UiLifecycleHelper(this, callback);
		    uiHelper.onCreate(savedInstanceState);
	    }
	    if(getIntent().getBooleanExtra("exit", false)){
	    	// finish does not return from onCreate, so the rest of it, including setContentView,
	    	// still runs.
	    	this.finish();
	    }else if(getIntent().getBooleanExtra("logout", false)){
	    	// Logout deletes the stored profile, clears the nick on the cached instance, closes
	    	// the Facebook session and clears its token, empties all tables, unregisters and
	    	// relaunches this activity with CLEAR_TOP.
	    	ClientDB.deletePerfilPrivadoBean(this, TAG);
	    	PerfilPrivadoBean ppb = new MyProfileSingleton(this, TAG, false).getInstance();
	    	if(ppb!=null){
	    		// The success checks in this class test getNick() for null, so a cleared nick no
	    		// longer counts as a logged-in profile.
	    		ppb.setNick(null);
	    	}
	    	Session session = Session.getActiveSession();
	        if (session != null && !session.isClosed()) {
	            session.closeAndClearTokenInformation();
	        }
	    	ClientDB.clearAllTables(this, TAG);
	    	CuaicapUtils.unregisterGCM(this);
	    	Intent intent = new Intent(this, LoginActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    }else if(getIntent().getBooleanExtra("requestpass", false)){
	    	HappyDialog ed = new HappyDialog();
			ed.setText(getString(R.string.request_pass_ok));
			ed.show(getSupportFragmentManager(), "dialog");
	    }
	    // Checked after the logout branch, so a logout leaves this false and the form is shown;
	    // otherwise logged blocks onSessionStateChange.
	    if(CuaicapUtils.isLogged(this, true)){
	    	logged=true;
	    	Intent intent = new Intent(this, MainActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    }
		setContentView(R.layout.activity_login);
		findViewById(R.id.tv_remember).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, RememberActivity.class));				
			}
		});
		initView();
	}

	@Override
	public void initView() {
		// registerGCM is called once here with the application context and its result is ignored;
		// the login paths fetch the id again.
		CuaicapUtils.registerGCM(getApplicationContext());
		drCuaicap = findViewById(R.id.drcuaicap);
		drCuaicap.setTextLogin();	
		// The empty listener makes the view clickable without doing anything on a click.
		drCuaicap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		cb = findViewById(R.id.cb_my_account);
		etUsername = findViewById(R.id.username);
		etPassword = findViewById(R.id.password);
		btnEnter = findViewById(R.id.btn_enter);
		tvSkip = findViewById(R.id.tv_skip);
		btnRegister = findViewById(R.id.tv_register);
		// Reset each time the view is initialised, so handler shows nothing stale from an earlier
		// attempt.
		loginOk = false;
		usernameEmpty = true;
		passwordEmpty = true;
		tvSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping opens CreateGameBasicActivity with the "skip" extra and no login.
				Intent intent = new Intent(LoginActivity.this, CreateGameBasicActivity.class);
				intent.putExtra("skip", true);
				LoginActivity.this.startActivity(intent);
			}
		});
		btnRegister.setOnClickListener(oclRegister);
		btnEnter.setOnClickListener(oclLogin);
	}

	@Override
	public void onBackPressed() {
		// Back starts the home screen with CLEAR_TOP and an "exit" extra instead of closing this
		// activity.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit", true);
		startActivity(intent);
	}

	private View.OnClickListener oclLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a connection only NoInternetDialog is shown and no thread starts.
			if(MolinoUtils.existsInternetConnection(getApplicationContext())){
				findViewById(R.id.tv_remember).setVisibility(View.GONE);
				pd = new ProgressDialog(LoginActivity.this);
				pd.setIndeterminate(true);
				pd.setIndeterminateDrawable(getResources().getDrawable(R.anim.cuaicap_progress));
				pd.setMessage(getString(R.string.checking_login));
				pd.show();
				Thread t = new Thread(new Runnable() {

					public void run() {
						// localComprobations also sets the empty flags that handler reads
						// afterwards.
						if (localComprobations()) {
							String regId = null;
							try {
								while(regId==null){
									regId = CuaicapUtils.registerGCM(LoginActivity.this);
									Log.e(TAG, "Trying to get an registerGCMId");
								}
								// The username is trimmed and the password sent as typed. Any
								// exception skips the steps below, leaving loginOk false, so
								// handler shows error_login.
								PerfilPrivadoBean ppb = Client.login(LoginActivity.this, etUsername.getText().toString().trim(), etPassword.getText().toString(), regId);
								ClientDB.create(LoginActivity.this, TAG, ppb);
								
								SharedPreferences settings = getSharedPreferences("cuaicap", MODE_PRIVATE);
						        SharedPreferences.Editor editor = settings.edit();
						        // Stores the MD5 of the password from MolinoUtils, not the plain
						        // text.
						        editor.putString("password", MolinoUtils.MD5(etPassword.getText().toString()));
						        editor.commit();
							    loginOk = true;
							} catch (IOException e) {
								Log.e(TAG+"oclLogin - Thread - IOException", e.getMessage());
							} catch (InvalidCredentialsException e) {
								Log.e(TAG+"oclLogin - Thread - InvalidCredentialsException", e.getMessage());
							} catch (HttpException e) {
								Log.e(TAG+"oclLogin - Thread - HttpException", e.getMessage());
							} catch (IllegalStateException e) {
								Log.e(TAG+"oclLogin - Thread - HttpException", e.getMessage());
							} catch (NotInternetConnectionException e) {
								ErrorDialog ed = new ErrorDialog();
								ed.setText(e.getLocalizedMessage());
								ed.show(getSupportFragmentManager(), "dialog");
							}
						}
						// Always sent, even when validation fails. For example, username "" and
						// password "abc" give usernameEmpty true and passwordEmpty false, so
						// handler shows empty_login_username, shakes the username field and closes
						// the dialog.
						handler.sendEmptyMessage(0);
					}
				});
				t.start();
			}else{
				DialogFragment noInternetDialog = NoInternetDialog.newInstance();
				noInternetDialog.show(getSupportFragmentManager(), "dialog");
			}
		}
	};

	private View.OnClickListener oclRegister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Converts 50 dp to pixels by the screen density; at a density of 2.0 this gives 100.
			// The value is passed to SlideoutActivity.prepare before RegisterActivity starts, and
			// overridePendingTransition(0, 0) turns off the default transition.
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			SlideoutActivity.prepare(LoginActivity.this, R.id.scroller, width);
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			LoginActivity.this.overridePendingTransition(0, 0);
		}
	};
	
	/** The login form again, saying the connection failed, when the Facebook login fails. */
	private Runnable showLoginForm = new Runnable() {
		@Override
		public void run() {
			drCuaicap.setText(R.string.error_lost_connection_servidor);
			findViewById(R.id.rl_login).setVisibility(View.VISIBLE);
			findViewById(R.id.pb).setVisibility(View.GONE);
		}
	};

	/**
	 * Both Handlers are created during activity construction on the main thread, so their messages
	 * are handled there. This one lets the changeIdFacebook thread open MainActivity.
	 */
	private Handler handlerGoMain = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG,"Facebook Saved");
			startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loginOk) {
				// idFacebook is non-empty only after the link flow, so the plain login goes
				// straight to MainActivity.
				if(idFacebook!=null && idFacebook.length()>0){
					Thread tUpdate = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Client.changeIdFacebook(LoginActivity.this, idFacebook);
							} catch (ClientProtocolException e) {
								Log.e(TAG+" changeIdFacebook ClientProtocolException", e.getLocalizedMessage());
							} catch (IOException e) {
								Log.e(TAG+" changeIdFacebook IOException", e.getLocalizedMessage());
							} catch (HttpException e) {
								Log.e(TAG+" changeIdFacebook HttpException", e.getLocalizedMessage());
							} catch (JSONException e) {
								Log.e(TAG+" changeIdFacebook JSONException", e.getLocalizedMessage());
							} catch (IllegalAccessException e) {
								Log.e(TAG+" changeIdFacebook IllegalAccessException", e.getLocalizedMessage());	
							}catch(UnauthorizedException e){
								CuaicapUtils.logout(LoginActivity.this);
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								    public void run() {
								    	ClientDB.deletePerfilPrivadoBean(LoginActivity.this, "");
								    	startActivity(new Intent(LoginActivity.this, LoginActivity.class).putExtra("logout", true));
								    }
								}, 3000);
								return;
							}
							handlerGoMain.sendEmptyMessage(0);
						}
					});
					tUpdate.start();
				} else {
					startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}else{
				if(usernameEmpty && passwordEmpty){
					drCuaicap.setText(R.string.empty_login_username);
					drCuaicap.addText(R.string.empty_login_password);
					shakeEditText(etUsername);
					shakeEditText(etPassword);
				}else if(usernameEmpty){
					drCuaicap.setText(R.string.empty_login_username);
					shakeEditText(etUsername);
				}else if(passwordEmpty){
					drCuaicap.setText(R.string.empty_login_password);
					shakeEditText(etPassword);
				}else if(!loginOk){
					drCuaicap.setText(R.string.error_login);
					shakeEditText(etUsername);
					shakeEditText(etPassword);
				}
			}
			// pd exists only once oclLogin has been clicked, so on the Facebook path it is null
			// and this is skipped.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	};

	public boolean localComprobations() {
		// Only raw length is checked, so a username of spaces counts as filled here even though
		// oclLogin trims it to "" before sending.
		usernameEmpty = etUsername.getText().toString().length() > 0 ? false : true;
		passwordEmpty = etPassword.getText().toString().length() > 0 ? false : true;
		return !usernameEmpty && !passwordEmpty;
	}
	
	  public void shakeEditText(View v) {
	    	Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			v.startAnimation(shake);
	        // The field keeps the error background after the animation ends.
	        v.setBackgroundResource(R.drawable.textfield_selected_error);
	    }
}
