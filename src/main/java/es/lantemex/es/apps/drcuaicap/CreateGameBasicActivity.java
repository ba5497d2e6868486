/*
 * Menu screen for starting a new game: each row of the layout opens a different game-creation
 * screen, and an ad runs while the screen is in the foreground. onCreate configures and starts the
 * ad library, then initView fills the action bar and wires the rows. onResume and onRestart reload
 * the ads and onPause stops them. Four rows work only when CuaicapUtils.isLogged(this, true)
 * holds; the ll_cuaicap row always works.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brivora.banner.AdNotification;
import com.brivora.banner.BrivoraBannerLib;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.ProfilePrivateOnClickListener;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;

public class CreateGameBasicActivity extends FragmentActivity implements CuaicapActivity, AdNotification {

	/* Brivora */
	private BrivoraBannerLib brivora;	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper; the
	 * ad library receives it in onCreate.
	 */
	private Handler mHandler = new Handler();
	private final Context ctx = this;
	/**
	 * Placement settings handed to the ad library in onCreate: the two IDs select the banner and
	 * interstitial slots, layoutID is the view id passed to setIds, and the last two fields give a
	 * bottom-centre position.
	 */
	private String publisherIDBanner = "acuaicap/home";
	private String publisherIDIntersticial = "acuaicap/splash";
	private int layoutID = R.id.rl_mobalooo;
	private double longitud = 0.0;
	private double latitud = 0.0;
	private int posicionVertical = BrivoraBannerLib.BOTTOM;
	private int posicionHorizontal = BrivoraBannerLib.CENTER;	
	
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_game_basic);
		
		// The library is built in interstitial mode and is given its listener, view id and
		// position before start() is called. The results it reports arrive in didReceiveAd and
		// didFailToReceiveAd below.
		this.brivora = new BrivoraBannerLib(ctx, publisherIDBanner, publisherIDIntersticial, mHandler, BrivoraBannerLib.INTERSTITIAL);		
		brivora.setAdNotificationListener(this);
		brivora.setIds(layoutID);	
		brivora.setPosition(posicionVertical, posicionHorizontal);		
		brivora.start();
		
		
		initView();
	}

	@Override
	public void initView() {
		((ActionBarCuaicap)findViewById(R.id.actionbar)).setCreateGame(CuaicapUtils.isLogged(this, true));
		
		// Here isLogged is called with false, unlike the other checks in this method. This result
		// alone decides whether the profile avatar is shown and clickable or made invisible.
		boolean logged = CuaicapUtils.isLogged(this, false);
		if(logged){			
			imageLoader = new ImageLoader(this, R.drawable.avatar_default);	

			try {
				// If the stored private profile is missing, the NullPointerException skips the
				// framed background and the 3-pixel padding, but the click listener after the
				// catch is still attached.
				imageLoader.DisplayImage(ClientDB.getMyPerfilPrivadoBean(this, ctx.getClass().getName()).getAvatar(), ((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar());	
				((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setBackgroundResource(R.drawable.bg_avatar);
				((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setPadding(3, 3, 3, 3);
			} catch (NullPointerException e) {
				
			}	
			((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setOnClickListener(new ProfilePrivateOnClickListener(this));			
		}else{
			((ActionBarCuaicap)findViewById(R.id.actionbar)).getAvatar().setVisibility(View.INVISIBLE);
		}
		((ActionBarCuaicap)findViewById(R.id.actionbar)).getMore().setVisibility(View.GONE);
		((ActionBarCuaicap)findViewById(R.id.actionbar)).getUser().setVisibility(View.GONE);
		
		
		// When this check fails, the row gets a light gray background and no listener, so tapping
		// it does nothing; the next three rows repeat the same pattern.
		if(CuaicapUtils.isLogged(this, true)){
			findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CreateGameBasicActivity.this, CreateGameSearchActivity.class)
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
					startActivity(new Intent(CreateGameBasicActivity.this, CreateGameFacebookActivity.class)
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
					startActivity(new Intent(CreateGameBasicActivity.this, CreateGameRandomActivity.class)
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
					startActivity(new Intent(CreateGameBasicActivity.this, CreateGameRecentsActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));					
				}
			});
		}else{
			findViewById(R.id.ll_recents).setBackgroundColor(getResources().getColor(R.color.gray_light));
		}
		
		
		// The one row that is wired regardless of login state.
		findViewById(R.id.ll_cuaicap).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateGameBasicActivity.this, CreateGameCuaicapActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));					
			}
		});
		
		
		((DrCuaicapView) findViewById(R.id.drcuaicap)).setText(R.string.new_game);
	}
	
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Ads are reloaded each time the screen comes back to the foreground and stopped in
		// onPause, so the library only runs while this activity is in front.
		brivora.reload(); 
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		brivora.reload(); 
	}
	
	@Override
	protected void onPause() {
		brivora.stopAll(); 
		super.onPause();
	}

	/**
	 * Required by the AdNotification interface registered in onCreate; neither outcome changes the
	 * screen.
	 */
	@Override
	public void didReceiveAd() {
		
	}

	@Override
	public void didFailToReceiveAd() {
		
	}


}
