/*
 * Lets a signed-in user find another player by nick and open that player's public profile, and
 * also links to the other ways of picking an opponent. initView sets up the action bar, four
 * navigation rows, the search field and the search button. The button and the keyboard's search
 * action both call search. search rejects the user's own nick locally; otherwise it fetches the
 * profile on a worker thread. The worker reports to handler with what 0 and the profile when a
 * nick came back, or -1 otherwise. handler then either opens MenuPublicActivity or shows the
 * no-results text. pbLoading, llSearch and tvNoResult together show one of three states: loading,
 * ready to search, or a message.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.persistence.PublicProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class CreateGameSearchActivity extends FragmentActivity implements CuaicapActivity{
	
	 // Holds the found profile only while handleMessage runs; it is reset to null at the end of
	 // every message.
	 private PerfilPublicoBean ppb;
	 private ImageLoader imageLoader;
	 private EditText etUsername;
	 LinearLayout llSearch;
	 TextView tvNoResult;
	 private ProgressBar pbLoading;
	 
	 // A Handler built without a Looper binds to the thread that creates the activity, the main
	 // thread, so handleMessage may touch views even though the messages come from a worker.
	 private Handler handler = new Handler(){
	    	public void handleMessage(Message msg) {
	    		// Both outcomes first leave the loading state; the failure branch then hides the
	    		// button again so only the message is visible.
	    		pbLoading.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
				if (msg.what == 0) {
					ppb = (PerfilPublicoBean) msg.obj;
					// Converts 50dp to pixels for the slide-out width; for example, at a density
					// of 2.0 this gives 100 px.
					int sizeSloutePartida = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
					SlideoutActivity.prepare(CreateGameSearchActivity.this, R.id.rl_root, sizeSloutePartida);
					new PublicProfileSingleton(CreateGameSearchActivity.this, ""  ,ppb.getNick(), true);
					new MyProfileSingleton(CreateGameSearchActivity.this, "", true);
					Intent intent = new Intent(CreateGameSearchActivity.this, MenuPublicActivity.class);
					// MenuPublicActivity receives the found nick under the "nick" extra.
					intent.putExtra("nick", ppb.getNick());
					startActivity(intent);
					// Passing 0 for both the enter and the exit animation removes the transition
					// to the profile screen.
					overridePendingTransition(0, 0);
				} else {            		
					// Reached for what -1. That covers a null profile, a profile without a nick,
					// or a fetch that threw.
					tvNoResult.setVisibility(View.VISIBLE);
					tvNoResult.setText(R.string.no_results);
					llSearch.setVisibility(View.GONE);
					Log.e("Searching user", "User not found");
				}            	
				// Cleared after every message, whether a profile was found or not.
				ppb = null;
			};
	    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_game_search);
		initView();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish this activity; MainActivity is started on
		// top of it instead.
		startActivity(new Intent(this, MainActivity.class));
	}
	
	@Override
	public void initView() {
		
		
		((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));
		
		
		boolean logged = CuaicapUtils.isLogged(this, false);
		if (logged) {
			imageLoader = new ImageLoader(this, R.drawable.avatar_default);
			// If the stored private profile is null, the NullPointerException skips the avatar
			// image, background and padding, but the click listener below is still attached.
			try {
				imageLoader.DisplayImage(ClientDB.getMyPerfilPrivadoBean(this, "").getAvatar(), ((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar());
				((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setBackgroundResource(R.drawable.bg_avatar);
				((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setPadding(3, 3, 3, 3);
			} catch (NullPointerException e){}
			((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setOnClickListener(new ProfilePrivateOnClickListener(this));
		} else {
			((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setVisibility(View.INVISIBLE);
		}
		((ActionBarCuaicap)findViewById(R.id.actionbar)).getMore().setVisibility(View.GONE);
		((ActionBarCuaicap)findViewById(R.id.actionbar)).getUser().setVisibility(View.GONE);
		((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));
		
		// Each of the four rows opens a different opponent-picking screen with
		// FLAG_ACTIVITY_NO_ANIMATION, so no transition plays.
		findViewById(R.id.ll_facebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateGameSearchActivity.this, CreateGameFacebookActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		findViewById(R.id.ll_random).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateGameSearchActivity.this, CreateGameRandomActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		findViewById(R.id.ll_cuaicap).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateGameSearchActivity.this, CreateGameCuaicapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		findViewById(R.id.ll_recents).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateGameSearchActivity.this, CreateGameRecentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		((DrCuaicapView)findViewById(R.id.drcuaicap)).setText(R.string.new_game);
		// On screens CuaicapUtils reports as small, the character view is removed from the layout.
		if (CuaicapUtils.isSmallSize(this))
			findViewById(R.id.drcuaicap).setVisibility(View.GONE);
		
		
		// The search field is found under the et_old_pass id; its username hint is set only on
		// normal-size screens.
		etUsername = findViewById(R.id.et_old_pass);
		if (CuaicapUtils.isNormalSize(this))
			etUsername.setHint(R.string.username);
		llSearch = findViewById(R.id.ll_search_button);
		pbLoading = findViewById(R.id.pb_loading);
		llSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard using the field's window token before starting the
				// search.
				InputMethodManager imm =  (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
				search();
			}
		});
		
		etUsername.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// Only the search action starts a search; returning false leaves the event
            	// unconsumed, so the editor still runs its default handling.
            	if (actionId == EditorInfo.IME_ACTION_SEARCH){
            		search();
            	}
                return false;
            }
        });
		
		tvNoResult = findViewById(R.id.tv_no_results);
		etUsername.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit clears an earlier message or spinner and shows the button again, so a
				// new search can start.
				pbLoading.setVisibility(View.GONE);
				tvNoResult.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	private void search() {
		// The input is trimmed and lower-cased, and the own nick is lower-cased, so " Ana "
		// matches "ana" and shows the search-for-yourself message without contacting the server.
		if (etUsername.getText().toString().trim().toLowerCase().compareTo(
				new MyProfileSingleton(this, "", false).getInstance().getNick().toLowerCase()) == 0) {            	
			tvNoResult.setVisibility(View.VISIBLE);
			tvNoResult.setText(R.string.search_for_yourself);
			llSearch.setVisibility(View.GONE);
			} else {
				
				// Hiding the button before the thread starts prevents a second tap until handler
				// shows the button again.
				pbLoading.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);
				
				// The fetch runs on a worker thread. Each worker keeps its own ppb and hands it to the
				// handler with its message, so a second search cannot change the first one's result.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Starts as null, so any caught exception leaves it null and leads to the
						// -1 message below.
						PerfilPublicoBean ppb = null;
						try {
							ppb = Client.fetchUser(CreateGameSearchActivity.this, etUsername.getText().toString().trim());
						} catch (ClientProtocolException e) {
							Log.e("Fetching a user", "" + e.getLocalizedMessage());
						} catch (IOException e) {
							Log.e("Fetching a user", "" + e.getLocalizedMessage());
						} catch (HttpException e) {
							Log.e("Fetching a user", "" + e.getLocalizedMessage());
						} catch (IllegalStateException e) {
							Log.e("Fetching a user", "" + e.getLocalizedMessage());
						} catch (UnauthorizedException e) {
							// On an unauthorized response the user is logged out. After 3000 ms
							// the stored private profile is deleted and LoginActivity opens with
							// logout=true, while the not-found message is still sent.
							CuaicapUtils.logout(CreateGameSearchActivity.this);
							// This runs on a worker thread, so post to the main looper
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ClientDB.deletePerfilPrivadoBean(CreateGameSearchActivity.this, "");
									startActivity(new Intent(CreateGameSearchActivity.this, LoginActivity.class).putExtra("logout", true));
								}
							}, 3000);
						}
	            		
						// A profile that came back without a nick is treated as not found.
						if (ppb != null && ppb.getNick() != null) {
							handler.sendMessage(handler.obtainMessage(0, ppb));
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				});
	            // The thread reference is not kept, so nothing joins or cancels a fetch once it
	            // starts.
	            t.start();
			
		}
		
	}
	
	
}
