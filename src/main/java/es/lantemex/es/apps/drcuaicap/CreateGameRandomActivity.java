/*
 * Lets the user start a new game against a random opponent. It sets up the action bar from the
 * login state, links the tiles to the other new-game screens and offers two level buttons.
 * Pressing a level hides the buttons, shows progress and runs request on a new thread with level 1
 * or 2. On success MainActivity is started. On failure showError posts the recovery and an error
 * dialog to the UI thread, and an unauthorized reply logs out and later opens the login screen.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.exceptions.TooManyGamesOpenedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

public class CreateGameRandomActivity extends FragmentActivity implements CuaicapActivity{
	/**
	 * Created only when the user is logged in, so it stays null otherwise.
	 */
	private ImageLoader imageLoader;
	private Button levelOne;
	private Button levelTwo;
	/**
	 * Assigned as the last step of initView, but it is only read inside click handlers and
	 * showError, and those cannot run before initView returns.
	 */
	private LinearLayout llButonsLevel;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every view it touches is looked up by id
        // in this layout.
        setContentView(R.layout.activity_create_game_random);
        
        initView();
    }
    
    @Override
    public void onBackPressed() { 
        // Back always starts MainActivity instead of returning to the previous screen; this
        // activity is not finished here.
        startActivity(new Intent(CreateGameRandomActivity.this, MainActivity.class));
    } 

	@Override
	public void initView() {
		//ActionBar
        ((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));

        // GONE rather than INVISIBLE, so on small screens the character view also gives up its
        // space in the layout.
        if(CuaicapUtils.isSmallSize(this)){
        	findViewById(R.id.drcuaicap).setVisibility(View.GONE);
        }
        
        boolean logged = CuaicapUtils.isLogged(this, false);
        
        if(logged){
        	imageLoader = new ImageLoader(this, R.drawable.avatar_default);	
    		// If any call in this chain yields null, the catch skips the background and padding,
    		// but the click listener below is still attached.
    		try{
    			imageLoader.DisplayImage(ClientDB.getMyPerfilPrivadoBean(this, "").getAvatar(), ((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar());
    			((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setBackgroundResource(R.drawable.bg_avatar);
    			((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setPadding(3, 3, 3, 3);
    		}catch(NullPointerException e){}
            
            ((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setOnClickListener(new ProfilePrivateOnClickListener(this));
        }else{
        	((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setVisibility(View.INVISIBLE);
        }
        
        ((ActionBarCuaicap)findViewById(R.id.actionbar)).getMore().setVisibility(View.GONE);
        ((ActionBarCuaicap)findViewById(R.id.actionbar)).getUser().setVisibility(View.GONE);
        
		
		((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));
        
		((ActionBarCuaicap)findViewById(R.id.actionbar)).getUser().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts 50 dp to pixels for the current screen; for example, at a display
				// density of 2.0 this is 100 px.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                
		        SlideoutActivity.prepare(CreateGameRandomActivity.this, R.id.rl_root, px);
		        
		        // Constructed only for its side effects; the instance is not kept.
		        new MyProfileSingleton(CreateGameRandomActivity.this, "", true);
		        
		        Intent intent = new Intent(CreateGameRandomActivity.this, MenuActivity.class);
		        startActivity(intent);
		        overridePendingTransition(0, 0);
			}
		});
		
		//Search		
		findViewById(R.id.ll_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// NO_ANIMATION makes switching between the new-game screens happen without a
				// transition.
				startActivity(new Intent(CreateGameRandomActivity.this, CreateGameSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//From Facebook
		findViewById(R.id.ll_facebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameRandomActivity.this, CreateGameFacebookActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//From Cuaicap
		findViewById(R.id.ll_cuaicap).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameRandomActivity.this, CreateGameCuaicapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//Recents
		findViewById(R.id.ll_recents).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameRandomActivity.this, CreateGameRecentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		((DrCuaicapView)findViewById(R.id.drcuaicap)).setText(R.string.new_game);
		
		levelOne = findViewById(R.id.btn_one_letter);
		
		levelOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons are hidden first so that a second level cannot be picked while a
				// request is running; showError makes them visible again.
				llButonsLevel.setVisibility(View.GONE);
				((ActionBarCuaicap)findViewById(R.id.actionbar)).showProgress();
				// The network request runs on its own thread so that it does not block the UI
				// thread.
				Thread t = new Thread(new Runnable() {				
					@Override
					public void run() {
						// Level 1 belongs to the one-letter button and level 2 to the two-letter
						// button.
						if(request(1)){
							startActivity(new Intent(CreateGameRandomActivity.this, MainActivity.class));
						}
					}
				});
				t.start();				
			}
		});
		
		levelTwo = findViewById(R.id.btn_two_letters);
		
		levelTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llButonsLevel.setVisibility(View.GONE);
				((ActionBarCuaicap)findViewById(R.id.actionbar)).showProgress();
				Thread t = new Thread(new Runnable() {				
					@Override
					public void run() {
						if(request(2)){
							startActivity(new Intent(CreateGameRandomActivity.this, MainActivity.class));
						}
					}
				});
				t.start();
			}
		});
		
		llButonsLevel = findViewById(R.id.ll_buttons_level);
	}
	
	// Called from a worker thread
	private boolean request(int level){
		// Returns true only when requestRandom finishes without throwing; every caught case falls
		// through to return false.
		try {
			Client.requestRandom(this, level);
			return true;
		} catch (ClientProtocolException e) {
			// All three transport errors show the same lost-connection message.
			showError(getString(R.string.error_lost_connection_servidor));
		} catch (IOException e) {
			showError(getString(R.string.error_lost_connection_servidor));
		} catch (HttpException e) {
			showError(getString(R.string.error_lost_connection_servidor));
		} catch (TooManyGamesOpenedException e) {
			// Uses the exception's own localized message instead of a fixed string.
			showError(e.getLocalizedMessage());
		} catch (UnauthorizedException e) {
			// In this case no dialog is shown, the progress stays and the buttons stay hidden,
			// because the user is sent to the login screen.
			CuaicapUtils.logout(this);
			
			// A handler on the main looper runs the delayed step on the UI thread, although
			// request itself runs on a worker thread; the delay is 3000 ms.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
			    public void run() {
					ClientDB.deletePerfilPrivadoBean(CreateGameRandomActivity.this, "");
					
					startActivity(new Intent(CreateGameRandomActivity.this, LoginActivity.class).putExtra("logout", true));
			    }
			}, 3000);
		}
		
		return false;
	}

	// This method is called off the UI thread, so hiding the progress indicator, showing the level
	// buttons again and the dialog are posted to the UI thread.
	private void showError(final String text){
		// Everything inside touches views, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ActionBarCuaicap)findViewById(R.id.actionbar)).hideProgress();
				llButonsLevel.setVisibility(View.VISIBLE);
				ErrorDialog ed = new ErrorDialog();
				ed.setText(text);
				ed.show(getSupportFragmentManager(), "dialog");
			}
		});
	}
}
