/*
 * Lists recent opponents for a new game and shares the action bar and new-game tiles with the
 * other creation screens. initView starts a thread that loads the recent public profiles from the
 * local ClientDB into users, finds the list, attaches a row listener and sends an empty message.
 * The handler then runs on the main thread: it sorts users, wraps them in a UsersAdapter and sets
 * the no_recents view as the list's empty view. Because users and lv are written before the
 * message is sent, the handler sees both set. Tapping a row opens the public profile menu for that
 * row's nick.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.UsersAdapter;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.persistence.PublicProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;

import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CreateGameRecentsActivity extends FragmentActivity implements CuaicapActivity{	
	private ImageLoader imageLoader;
	private ListView lv;
	private List<PerfilPublicoBean> users;
	
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  		        			
			// Sorts the list in place using PerfilPublicoBean's natural ordering, so it relies on
			// that class being Comparable; the message contents are ignored.
			Collections.sort(users);
			
			UsersAdapter ua = new UsersAdapter(CreateGameRecentsActivity.this, 0, users);
			
			// The no_recents view is shown instead of the list whenever the adapter has no rows,
			// for example when no recents are stored.
			lv.setEmptyView(findViewById(R.id.no_recents));
			// The adapter wraps the sorted users list, so list positions follow the sorted order.
			lv.setAdapter(ua);
        }  
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_create_game_recents);        

        initView();
    }
    
    @Override
    public void onBackPressed() { 
        startActivity(new Intent(CreateGameRecentsActivity.this, MainActivity.class));
    }

	@Override
	public void initView() {
		//ActionBar
        ((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));

        if(CuaicapUtils.isSmallSize(this)){
        	findViewById(R.id.drcuaicap).setVisibility(View.GONE);
        }
        
        // Decides whether the avatar shows the stored profile picture and opens the private
        // profile, or stays invisible while keeping its space.
        boolean logged = CuaicapUtils.isLogged(this, false);
        
        if(logged){
        	imageLoader = new ImageLoader(this, R.drawable.avatar_default);	
    		// If any call in this chain yields null, the catch skips the background and padding,
    		// but the avatar's click listener below is still attached.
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
				// density of 1.5 this is 75 px.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                
		        SlideoutActivity.prepare(CreateGameRecentsActivity.this, R.id.rl_root, px);
		        
		        // Constructed only for its side effects; the instance is not kept.
		        new MyProfileSingleton(CreateGameRecentsActivity.this, "", true);
		        
		        Intent intent = new Intent(CreateGameRecentsActivity.this, MenuActivity.class);
		        startActivity(intent);
		        overridePendingTransition(0, 0);
			}
		});
		
		//Search		
		findViewById(R.id.ll_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameRecentsActivity.this, CreateGameSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//From Facebook
		findViewById(R.id.ll_facebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameRecentsActivity.this, CreateGameFacebookActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});		
		
		//Random
		findViewById(R.id.ll_random).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same no-animation flag as the other tiles, so moving to the random
				// screen has no transition.
				startActivity(new Intent(CreateGameRecentsActivity.this, CreateGameRandomActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
		
		//From Cuaicap
		findViewById(R.id.ll_cuaicap).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateGameRecentsActivity.this, CreateGameCuaicapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});		
		
		((DrCuaicapView)findViewById(R.id.drcuaicap)).setText(R.string.new_game);
		
		Thread t = new Thread(new Runnable() {			
			@Override
			public void run() {
				// Reads from the local database rather than the network, which is why no
				// exceptions need handling here.
				users = ClientDB.getPerfilPublicoRecents(CreateGameRecentsActivity.this, "");  
				
				lv = findViewById(android.R.id.list);
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	@Override
		        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	        		
		            	// The row is taken from the adapter, so a tap picks the profile in sorted
		            	// order and not in the order it was loaded.
		            	PerfilPublicoBean ppbAux = (PerfilPublicoBean) lv.getAdapter().getItem(position);
		        		
		        		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		                
		                SlideoutActivity.prepare(CreateGameRecentsActivity.this, R.id.rl_root, px);
		                
		                // Both profile singletons are constructed for their side effects before
		                // the public menu starts; the public one receives the tapped nick.
		                new PublicProfileSingleton(CreateGameRecentsActivity.this, "", ppbAux.getNick(), true);
		                
		                new MyProfileSingleton(CreateGameRecentsActivity.this, "", true);
		                
		                Intent intent = new Intent(CreateGameRecentsActivity.this, MenuPublicActivity.class);
		                // The nick is also passed as an extra under the key "nick" for
		                // MenuPublicActivity.
		                intent.putExtra("nick", ppbAux.getNick());
		                startActivity(intent);
		                overridePendingTransition(0, 0);	        		
		        	}
		        });
		        // The what value of 0 carries no meaning, because handleMessage never reads the
		        // message.
		        handler.sendEmptyMessage(0); 
			}
		});
		t.start();		
	}
}
