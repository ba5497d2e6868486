/*
 * Offers the player the Facebook friends who also play, as a list to start a game from, next to
 * four tab rows that open the other new-game screens. initView sets up the action bar and the
 * tabs. Only with an open Facebook session does it ask Facebook for the friend list. A worker
 * thread then sends the friend ids to the game server through Client, stores the answer in users
 * and messages handler, which sorts users and sets the list adapter on the main thread. Tapping a
 * friend opens the public profile menu for that friend's nick.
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
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.UsersAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's Facebook friends who play, from the open Facebook session; without one, Dr. Cuaicap
 * asks to log in with Facebook.
 */
@SuppressLint("HandlerLeak")
public class CreateGameFacebookActivity extends FragmentActivity implements CuaicapActivity{	
	/**
	 * Log tag, also passed to ClientDB.deletePerfilPrivadoBean when an unauthorized answer forces
	 * a logout.
	 */
	private final String TAG = "CreateGameFacebookActivity";
	private ImageLoader imageLoader;
	private ListView lv;
	private List<PerfilPublicoBean> users;
	
	/**
	 * Built with the activity on the main thread, so it is bound to the main looper and
	 * handleMessage may touch the ListView; the worker thread only sends it an empty message.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  		        			
			// users stays null while no server call has filled it, and then the list gets no
			// adapter and its empty view shows.
			if(users != null){
				// Sorted in place by PerfilPublicoBean's own ordering before a fresh adapter wraps
				// the same list.
				Collections.sort(users);
				
				UsersAdapter ua = new UsersAdapter(CreateGameFacebookActivity.this, 0, users);
				
				lv.setAdapter(ua);
			}
        }  
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_create_game_facebook);        

        initView();
    }
    
    @Override
    public void onBackPressed() { 
        // Back starts the main screen rather than running the default back handling.
        startActivity(new Intent(CreateGameFacebookActivity.this, MainActivity.class));
    }

	@Override
	public void initView() {
		//ActionBar
        ((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));

        if(CuaicapUtils.isSmallSize(this)){
        	findViewById(R.id.drcuaicap).setVisibility(View.GONE);
        }
        
        boolean logged = CuaicapUtils.isLogged(this, false);
        
        if(logged){
        	imageLoader = new ImageLoader(this, R.drawable.avatar_default);	
    		try{
    			// A NullPointerException while setting the stored avatar is swallowed, so the
    			// avatar keeps its default look; the click listener below is still set.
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
        
		//Search		
		findViewById(R.id.ll_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab row opens its sibling new-game screen with no transition animation.
				startActivity(new Intent(CreateGameFacebookActivity.this, CreateGameSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//Random
		findViewById(R.id.ll_random).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameFacebookActivity.this, CreateGameRandomActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//Recents
		findViewById(R.id.ll_recents).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameFacebookActivity.this, CreateGameRecentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//From Cuaicap
		findViewById(R.id.ll_cuaicap).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameFacebookActivity.this, CreateGameCuaicapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});		
		
		lv = findViewById(android.R.id.list);
        // no_recents shows while the list has no adapter or an empty one, as with no session or no
        // friends who play.
        lv.setEmptyView(findViewById(R.id.no_recents));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	        		
            	PerfilPublicoBean ppbAux = (PerfilPublicoBean) lv.getAdapter().getItem(position);
        		
        		// 50 dp in pixels for this screen, e.g. 100 px at density 2.0.
        		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                
                SlideoutActivity.prepare(CreateGameFacebookActivity.this, R.id.rl_root, px);
                
                // Both objects are dropped at once; the calls are made for what their constructors
                // do with the tapped nick and update true, before the menu opens.
                new PublicProfileSingleton(CreateGameFacebookActivity.this, "", ppbAux.getNick(), true);
                
                new MyProfileSingleton(CreateGameFacebookActivity.this, "", true);
                
                Intent intent = new Intent(CreateGameFacebookActivity.this, MenuPublicActivity.class);
                // The public menu gets the tapped friend's nick under the key "nick".
                intent.putExtra("nick", ppbAux.getNick());
                startActivity(intent);
                overridePendingTransition(0, 0);	        		
        	}
        });
		
		Session session = Session.getActiveSession();
		// Without an open session the screen only asks the user to log in with Facebook and makes
		// no request, leaving the list empty.
		if(session == null || !session.isOpened()){
			((DrCuaicapView)findViewById(R.id.drcuaicap)).setText(R.string.login_register_facebook);
			return;
		}
		((DrCuaicapView)findViewById(R.id.drcuaicap)).setText(R.string.search_facebook);
		
		Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(final List<GraphUser> friends, Response response) {
				// With null friends nothing is sent to the server and the list stays as it was.
				if(friends == null){
					return;
				}
				Thread t = new Thread(new Runnable() {			
					@Override
					public void run() {
						// The players among the friends are asked to the server off the UI thread.
						ArrayList<String> ids = new ArrayList<String>();
						for(GraphUser friend : friends){
							ids.add(friend.getId());
						}
						try {
							users = Client.getFacebookUsers(CreateGameFacebookActivity.this, ids);
						} catch (UnauthorizedException e) {
							// getFacebookUsers declares UnauthorizedException; when it is thrown,
							// the stored credentials are cleared at once on this thread.
							CuaicapUtils.logout(CreateGameFacebookActivity.this);
							// Three seconds later, on the main thread, the stored own profile is
							// deleted and the login screen opens with the logout extra.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ClientDB.deletePerfilPrivadoBean(CreateGameFacebookActivity.this, TAG);
									startActivity(new Intent(CreateGameFacebookActivity.this, LoginActivity.class).putExtra("logout", true));
								}
							}, 3000);
						} catch (Exception e) {
							// Any other failure is only logged, and users keeps its previous
							// value.
							Log.e(TAG, "" + e.getLocalizedMessage());
						}
						// Sent after success and after either failure, so the list is rebuilt from
						// whatever users holds.
						handler.sendEmptyMessage(0); 
					}
				});
				t.start();
			}
		});
	}
}
