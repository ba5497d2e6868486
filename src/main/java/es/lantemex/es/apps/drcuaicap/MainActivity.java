/*
 * Runs the home screen, which lists the user's games and pending requests and also has a pop-up
 * menu, an ad banner and an exit prompt on back. onCreate may open the tutorial or login screen,
 * marks a rejected request passed in the intent, starts the banner, builds the views and shows
 * local data. fetchRemote runs three network fetches on a worker thread under a lock on
 * MainActivity.class. It clears the shared "modified" flag first, and only if that flag reads true
 * afterwards does handler rebuild the list from the local database through updateListLocal. A
 * local broadcast on "main" with action "refresh" also calls fetchRemote, and the ad callbacks set
 * thereIsAd, which onBackPressed reads.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivora.banner.AdNotification;
import com.brivora.banner.BrivoraBannerLib;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.MainAdapter;
import es.lantemex.es.apps.drcuaicap.bean.Listable;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.ActivityStateTracker;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.utils.Typefaces;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * The lint check is silenced for the anonymous Handler subclass below, which keeps a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends FragmentActivity implements CuaicapActivity, AdNotification {

	/**
	 * Serves as the log tag, as the key given to the state tracker and as the label passed to
	 * every ClientDB call.
	 */
	public static final String TAG="MainActivity";
	
	/**
	 * Static, so every instance shares one tracker; it is set true in onCreate, onResume and
	 * onRestart and false in onPause and onDestroy.
	 */
	static ActivityStateTracker mActivityState=ActivityStateTracker.getInstance(TAG,false);
	//aqui monto el brivora banner para la pantalla principal
	private Handler mHandler=new Handler();
	/**
	 * Same object as this; it is passed to the banner constructor as its context.
	 */
	private final Context ctx=this;
	/**
	 * Banner and interstitial ids, passed unchanged to the banner constructor in onCreate.
	 */
	private String publisherIDBanner="acuaicap/home";
	private String publisherIDIntersticial="acuaicap/splash";
	/**
	 * Layout that hosts the banner, handed over through setIds.
	 */
	private int layoutID=R.id.rl_mobalooo;
	private double longitud=0;
	private double latitud=0;
	/**
	 * With the next field this puts the banner at bottom centre through setPosition.
	 */
	private int posicionVertical=BrivoraBannerLib.BOTTOM;
	private int posicionHorizontal=BrivoraBannerLib.CENTER;
	private BrivoraBannerLib brivora;
	/**
	 * Set true by didReceiveAd and false by didFailToReceiveAd; onBackPressed reads it and then
	 * resets it to false.
	 */
	boolean thereIsAd=false;
	
	/**
	 * Key in the "cuaicap" preferences; since the default is false, the tutorial opens until the
	 * flag is stored as true.
	 */
	public static final String TUTORIAL_PASSED="tutorial_passed";
	public int ACTIVITY_RESULT_OK_PASS;
		
	/**
	 * Replaced by a new adapter on each updateListLocal call rather than refilled.
	 */
	private MainAdapter adapter;
	/**
	 * Listener to refresh activity when a refresh is broadcast
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an "action" extra equal to "refresh", ignoring case, starts a fetch; a missing
			// extra is null and is ignored.
			String action=intent.getStringExtra("action");
			if (action!=null && action.compareToIgnoreCase("refresh")==0){
				fetchRemote();
	  	  }
	    }
	};
	/**
	 * Handler for when finish fetching data 
	 */
	private Handler handler=new Handler(){
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field while the activity is built on the main thread, so
			// this runs on the UI thread, where the list and progress views may be touched.
			updateListLocal();
			actionbar.hideProgress();
		}
	};
	
	private DrCuaicapView drcuaicap;
	private ListView lv; 
	/**
	 * Rebuilt from scratch by updateListLocal each time the screen data changes.
	 */
	private List<Listable> list;
	/**
	 * Created only in initView when the user is logged in, so it stays null otherwise and the
	 * catch-all blocks in onResume and onRestart absorb the failure.
	 */
	private ImageLoader imageLoader;
	private ActionBarCuaicap actionbar;
	private LinearLayout llMenu;
	private TextView menuItemRefresh, menuItemLogout, menuItemSettings, menuItemTutorial, menuItemShare;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks this screen as active in the shared tracker.
		mActivityState.setChangeState(TAG, true);
		
		//searching for the tutorial pass
		boolean tutorialPassed = getSharedPreferences("cuaicap", Context.MODE_PRIVATE).getBoolean(TUTORIAL_PASSED, false);
		// The tutorial opens on top, but this onCreate keeps running and builds the home screen
		// underneath.
		if(!tutorialPassed) {
			startActivity(new Intent(this, TutorialActivity.class));
		}
		
		setContentView(R.layout.activity_main);
		
		setTheme(android.R.style.Theme_Holo);

		//subscribe to changes
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("main"));
		// The default is true, so login opens only when the launcher explicitly passes skip=false.
		boolean skip = getIntent().getBooleanExtra("skip", true);
		if (!skip){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		
		// Zero means no rejected request was passed in.
		long requestRejected = getIntent().getLongExtra("requestRejected", 0);
		if (requestRejected != 0){
			// Loads the request, stores it with the rejected state through ClientDB.create, and
			// then removes its notification.
			SolicitudBean solicitud= ClientDB.getRequest(this, "Getting local request before to reject" , requestRejected);
			solicitud.setEstado(UtilsClient.REQUEST_REJECTED);
			ClientDB.create(this, "Saving a request rejected",solicitud );
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification whose id is the request id converted to int.
			notificationManager.cancel(solicitud.getId().intValue());
		}
		//aqui monto el brivora banner para la pantalla principal
		brivora=new BrivoraBannerLib(ctx, publisherIDBanner, publisherIDIntersticial, mHandler, BrivoraBannerLib.BANNER);
		brivora.setAdNotificationListener(this);
		brivora.setIds(layoutID);
		brivora.setPosition(posicionVertical,posicionHorizontal);
		brivora.start();

		// Must run before fetchRemote and updateListLocal, because both use lv, llMenu, and
		// actionbar, which initView assigns.
		initView();
		
		// Execute a task in background to fetch remote stuff
		if(CuaicapUtils.isLogged(MainActivity.this, false)) fetchRemote();
		
		// Show local data
		updateListLocal();
	}

	/**
	 * Builds the list from the database in three passes and then sorts it by toInt. First come all
	 * games. Next come pending requests that no game links to and whose opponent is not "cuaicap".
	 * If there are no games, every request is added. The list is then shown in a new adapter that
	 * carries the profile nick.
	 */
	public void updateListLocal(){
		list = new ArrayList<Listable>();
		list.clear();
		
			List<PartidaBean> auxGames = ClientDB.getAllGames(this, TAG);		
			if(auxGames != null){
				// contains() compares with the beans' equals, so a game equal to one already in
				// the list is not added again.
				for(Listable l: auxGames){
					if(!list.contains(l))
						list.add(l);
				}
			}
			
			final List<SolicitudBean> auxRequest = ClientDB.getAllRequest(this, TAG);
			if(auxRequest != null){
				for (SolicitudBean sb: auxRequest){
					boolean linked = false;
					if (auxGames != null) {
						for (PartidaBean pb: auxGames){
							// A request is linked when any game's own request has the same id; the
							// || keeps the flag true once a match is found.
							linked = linked || pb.getSolicitud().getId().equals(sb.getId());
						}
					}
					// For example, a pending request against any opponent other than "cuaicap"
					// that no game points to is added, while the same request against "cuaicap" is
					// skipped.
					if ( !linked &&
							(list.contains(sb)==false) &&
							( sb.getEstado() == UtilsClient.REQUEST_PENDING) &&
							sb.getContrincante().compareTo("cuaicap") != 0){
						list.add(sb);
					}
				}
			}

			// With no games, every request is added whatever its state or opponent; contains()
			// keeps those already added by the previous pass from appearing twice.
			if ((auxGames == null || auxGames.size()<=0) && auxRequest != null){
				for (SolicitudBean solicitud: auxRequest){
					if(!list.contains(solicitud)){
						list.add(solicitud);
					}
				}
			}
		
		Collections.sort(list, new Comparator<Listable>() {
			@Override
			public int compare(Listable lhs, Listable rhs) {
				// Ascending by toInt; values 3 and 5 give −2, so the 3 item comes first.
				return lhs.toInt(MainActivity.this)-rhs.toInt(MainActivity.this);
			}
		});
		
		try {
			// With no registered profile, getting the nick throws a NullPointerException before
			// setAdapter runs, so the list view keeps its previous adapter and the error is only
			// logged.
			adapter = new MainAdapter(MainActivity.this, -1, list, null, new MyProfileSingleton(MainActivity.this, TAG,false).getInstance().getNick());
			if(adapter!=null){
				lv.setAdapter(adapter);
			}
			
			adapter.notifyDataSetChanged();
			
		} catch (NullPointerException e) {
		
			Log.e(TAG,"If you are not registered, how you can ask me for your profile... Do you punch your head when you were child?");
		}
	}
	
	
	
      @Override
      protected void onResume() {
    	  super.onResume();
		  // Restarts the banner, which onPause stopped.
		  brivora.reload();
		  try {
			// The catch-all also covers the unregistered case, where the profile or imageLoader is
			// missing.
			imageLoader.DisplayImage(ClientDB.getMyPerfilPrivadoBean(this, TAG).getAvatar(), actionbar.getAvatar());
			updateListLocal();
			fetchRemote();
		} catch (Exception e) {
				//Due to be not registered
		}
    	  fetchRemote();
    	  // Marks the screen active again after onPause cleared it.
    	  mActivityState.setChangeState(TAG, true);
      }
      
      @Override
      protected void onRestart(){
    	  super.onRestart();
       
		  // The platform calls onResume after onRestart, so returning from the stopped state also
		  // runs the steps in onResume.
		  brivora.reload();
		  try {
			imageLoader.DisplayImage(ClientDB.getMyPerfilPrivadoBean(this, TAG).getAvatar(), actionbar.getAvatar());
			updateListLocal();
		} catch (Exception e) {
				//Due to be not registered
		}
    	  fetchRemote();
    	  mActivityState.setChangeState(TAG, true);
      }
      
      /**
       * Hides the menu and shows progress on the calling thread, then does the network work on a
       * new thread so the UI thread does not block.
       */
      private void fetchRemote(){
    	  llMenu.setVisibility(View.GONE);
    	  actionbar.showProgress();
        	try {
            	Thread t=new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					// One fetch at a time: a fetch starting meanwhile would clear "modified"
    					// before this one reads it, and the list would not be redrawn.
    					synchronized (MainActivity.class) {
    					// commit() writes synchronously, so the flag is false before any fetch
    					// starts, and a true reading later comes only from writes made during
    					// these fetches.
    					SharedPreferences settings = getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
                		SharedPreferences.Editor editor=settings.edit();
                		editor.putBoolean("modified", false);
                		editor.commit();
      	              	            	            		
    	            	try {
							// The session comes from the stored private profile; without one, the
							// NullPointerException is caught and only logged.
							Client.fetchRequets(MainActivity.this, ClientDB.getMyPerfilPrivadoBean(MainActivity.this, TAG).getSesion());
						} catch (ClientProtocolException e) {
							Log.e(TAG+"ClientProtocolExceptio fetchGamesn", e.getLocalizedMessage());
						} catch (IOException e) {
							Log.e(TAG+"IOException fetchGames", e.getLocalizedMessage());
						} catch (HttpException e) {
							Log.e(TAG+"HttpException fetchGames", e.getLocalizedMessage());
						} catch (NullPointerException e) {
							Log.e(TAG+"HttpException fetchGames", "Maybe you are not logged and you are wasting my time... Check it please" + e.getLocalizedMessage());
						}  catch (UnauthorizedException ue) {
							// On an unauthorised reply the user is logged out at once. Then, after
							// 3000 ms, the profile is deleted and login opens with logout=true.
							// The Handler is bound to the main looper because this worker thread
							// has no looper of its own.
							CuaicapUtils.logout(MainActivity.this);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									ClientDB.deletePerfilPrivadoBean(MainActivity.this, "");
			                        startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("logout", true));
								}
							}, 3000);
						}
    	            	
    	            	try {
							// Each of the three fetches has its own try, so a failure in one still
							// lets the next one run, in this order: requests, rejected requests,
							// then games.
							Client.fetchRequetsRejected(MainActivity.this, ClientDB.getMyPerfilPrivadoBean(MainActivity.this, TAG).getSesion());
						} catch (ClientProtocolException e) {
							Log.e(TAG+"ClientProtocolExceptio fetchGamesn", e.getLocalizedMessage());
						} catch (IOException e) {
							Log.e(TAG+"IOException fetchGames", e.getLocalizedMessage());
						} catch (HttpException e) {
							Log.e(TAG+"HttpException fetchGames", e.getLocalizedMessage());
						} catch (NullPointerException e) {
							Log.e(TAG+"HttpException fetchGames", "Maybe you are not logged and you are wasting my time... Check it please" + e.getLocalizedMessage());
						} catch (UnauthorizedException ue) {
							CuaicapUtils.logout(MainActivity.this);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									ClientDB.deletePerfilPrivadoBean(MainActivity.this, "");
			                        startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("logout", true));
								}
							}, 3000);
						}
    	                
    	            	try {
							// The third fetch handles exceptions the same way as the first two.
							Client.fetchGamesWithIds(MainActivity.this, ClientDB.getMyPerfilPrivadoBean(MainActivity.this, TAG).getSesion());
						} catch (ClientProtocolException e) {
							Log.e(TAG+"ClientProtocolException fetchGames", e.getLocalizedMessage());
						} catch (IOException e) {
							Log.e(TAG+"IOException fetchGames", e.getLocalizedMessage());
						} catch (HttpException e) {
							Log.e(TAG+"HttpException fetchGames", e.getLocalizedMessage());
						} catch (NullPointerException e) {
							Log.e(TAG+"HttpException fetchGames", "Maybe you are not logged and you are wasting my time... Check it please" + e.getLocalizedMessage());
						} catch (UnauthorizedException ue) {
							CuaicapUtils.logout(MainActivity.this);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									ClientDB.deletePerfilPrivadoBean(MainActivity.this, "");
			                        startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("logout", true));
								}
							}, 3000);
						}
    	            	    				
    					// The default true means a missing key also triggers a redraw; otherwise
    					// only the progress indicator is hidden, which must be done on the UI
    					// thread.
    					if(settings.getBoolean("modified", true)){
    						handler.sendEmptyMessage(0);
    					} else {
    						MainActivity.this.runOnUiThread(new Runnable() {				
    							@Override
    							public void run() {
    								actionbar.hideProgress();						
    							}
    						});
    					}
    					}
    				}
    			});
    			// A new Thread is started on every call.
    			t.start();      		
    		} catch (IllegalThreadStateException e) {
    			Log.e(TAG,"OMG!!! Illegal State!!! You might go to the jail... I'm sorry, but I must to call the police... Stay there, don't move!");
    		}    	  
      }
      
	/*
	 * (non-Javadoc)
	 * @see es.lantemex.es.apps.drcuaicap.CuaicapActivity#initView()
	 */
	@Override
	public void initView() {
		lv=findViewById(android.R.id.list);
		// The rl_empty view shows whenever the adapter has no items.
		lv.setEmptyView(findViewById(R.id.rl_empty));
		Typeface font = Typefaces.get(this.getApplication().getApplicationContext(), "fonts/popcorn.otf");
		TextView tv=findViewById(R.id.tv_empty);
		tv.setTypeface(font);
		// Gives list a non-null value before the first updateListLocal replaces it.
		list=new ArrayList<Listable>();
		
		drcuaicap=findViewById(R.id.drcuaicap);
		drcuaicap.setText(R.string.welcome);
		actionbar=findViewById(R.id.actionbar);
		llMenu=findViewById(R.id.ll_menu);
		
		menuItemRefresh = findViewById(R.id.tv_refresh);
		menuItemLogout = findViewById(R.id.tv_logout);
		menuItemSettings = findViewById(R.id.tv_settings);
		menuItemTutorial = findViewById(R.id.tv_tutorial);
		menuItemShare = findViewById(R.id.tv_share);
		
		// A logged-in user gets the avatar image and a click that opens the private profile;
		// otherwise the avatar is hidden but keeps its space.
		boolean logged = CuaicapUtils.isLogged(MainActivity.this, false);
		if(logged){
			imageLoader= new ImageLoader(this, R.drawable.avatar_default);
			try {
				imageLoader.DisplayImage(ClientDB.getMyPerfilPrivadoBean(this, TAG).getAvatar(), actionbar.getAvatar());
				actionbar.getAvatar().setBackgroundResource(R.drawable.bg_avatar);
				// setPadding takes pixels, so this is a 3-pixel frame inside the avatar
				// background.
				actionbar.getAvatar().setPadding(3, 3, 3, 3);
			} catch (NullPointerException e) {
				//Due to be not registered
			}
			actionbar.getAvatar().setOnClickListener(new ProfilePrivateOnClickListener(this));
		} else {
			actionbar.getAvatar().setVisibility(View.INVISIBLE);
		}
		
		actionbar.getMore().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the menu between VISIBLE and INVISIBLE, while fetchRemote and
				// onCreateOptionsMenu use GONE.
				llMenu.setVisibility(llMenu.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
			}
		});
		
		drcuaicap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		// Click handlers are attached only after the menu views have been found above.
		initMenu();
	}
	
	/**
	 * Wires the five menu entries to actions and sets the window to blur what lies behind it.
	 */
	public void initMenu(){
		menuItemRefresh.setOnClickListener(new View.OnClickListener() {
			
	@Override
	public void onClick(View arg0) {
				// Same path as a broadcast refresh, so the menu hides and the progress indicator
				// shows.
				fetchRemote();				
			}
		});
		
		menuItemShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends plain-text share content through the system chooser, with the subject and
				// chooser title taken from string resources.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = getString(R.string.share_txt);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_txt_subject));
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_txt_via)));
			}						
		});
				
		menuItemSettings.setOnClickListener(new View.OnClickListener() {
			
			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
			}
		});
		
		menuItemLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shows progress and logs out. After 3 s on this UI-thread Handler it deletes the
				// local profile and opens login with logout=true, the same steps as on an
				// unauthorised reply.
				actionbar.showProgress();
				llMenu.setVisibility(View.GONE);
				CuaicapUtils.logout(MainActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ClientDB.deletePerfilPrivadoBean(MainActivity.this, TAG);
                        startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("logout", true));
					}
				}, 3000);				
			}
		});
		
		menuItemTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					startActivity(new Intent(MainActivity.this, TutorialActivity.class));				
			}
		});
				
		// Both arguments are FLAG_BLUR_BEHIND, so only that flag is changed, and it is turned on.
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed(){
		// super.onBackPressed is never called, so back never finishes this activity; it stops the
		// banner and, when no ad was received, asks before going to the home screen.
		brivora.stopAll();
		if (!thereIsAd){
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.really_want_to_leave))
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					// Sends the user to the launcher home, carrying an "exit" extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("exit", true);
					MainActivity.this.startActivity(intent);				
				}
			})
			.create().show();

		}
		// Reset so that the next back press shows the dialog unless a new ad arrives first.
		thereIsAd = false;
	}
	
	@Override
	protected void onDestroy() {
		mActivityState.setChangeState(TAG, false);
		// Pairs with the registration in onCreate, so refresh broadcasts stop once the activity is
		// gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mActivityState.setChangeState(TAG, false);
		// Stops the banner while the screen is hidden; onResume reloads it.
		brivora.stopAll();
		super.onPause();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each call flips the custom menu between shown and gone. Nothing is added to the menu
		// here, so the return value depends only on items already in it, and false tells the
		// platform not to show it.
		llMenu.setVisibility(llMenu.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);			
		return menu.hasVisibleItems();
	}
	/* (non-Javadoc)
	 * @see com.brivora.banner.AdNotification#didFailToReceiveAd()
	 */
	@Override
	public void didFailToReceiveAd() {
		// Clearing the flag makes the next back press show the exit dialog.
		Log.e("Brivora Ads", "Fail at receiving");
		thereIsAd = false;
	}
	/* (non-Javadoc)
	 * @see com.brivora.banner.AdNotification#didReceiveAd()
	 */
	@Override
	public void didReceiveAd() {
		// While this is true, the next back press skips the exit dialog once.
		Log.e("Brivora Ads", "Received");
		thereIsAd = true;
	}
}
