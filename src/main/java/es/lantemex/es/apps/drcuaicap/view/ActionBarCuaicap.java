/*
 * A custom action bar that inflates fragment_actionbar into itself, caches its buttons, logo,
 * refresh icon and counter text in fields, and hands them to hosts through getters so they can
 * attach listeners. All three constructors route through initView, so every field is set before
 * any public method runs. Hosts switch the bar into a screen mode with setCreateGame or setGame,
 * which change which buttons are visible. showProgress and hideProgress swap the logo for a
 * spinning refresh icon and back, so they are meant to be called in pairs. Several views are
 * returned under two getter names, for example getIvAvatar and getAvatar.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.CreateGameBasicActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.DevUtils;
import es.lantemex.es.apps.drcuaicap.utils.ListenerUtils;

public class ActionBarCuaicap extends RelativeLayout {

	ImageView ivAvatar;
	ImageView ivLogo;
	ImageView ivMore;
	ImageView ivCreate;
	ImageView ivUser;
	ImageView ivProgress;
	ImageView ivPicture; 
	ImageView ivPoke; 
 	ImageView ivGiveUp;
	TextView tvGamesBackground;

	Animation animRefreshing;

	public ActionBarCuaicap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initView(context);
        if (isInEditMode()) {
            // We are in UI Editor mode
      
        }
    
    }

    public ActionBarCuaicap(Context context, AttributeSet attrs){
        super(context,attrs);
        initView(context);
    }

    public ActionBarCuaicap(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's children directly under this
        // RelativeLayout, which is why the findViewById calls below, run on this view, can find
        // them.
        li.inflate(R.layout.fragment_actionbar, this, true);
     
        ivAvatar = findViewById(R.id.iv_avatar);

        ivLogo = findViewById(R.id.iv_logo);
        // The logo starts hidden; only hideProgress and setCreateGame make it visible again.
        ivLogo.setVisibility(View.GONE);
        // The context is cast to Activity, so this view must be created with an Activity context;
        // an application context throws ClassCastException here.
        PerfilPrivadoBean me = new MyProfileSingleton((Activity)context, "", false).getInstance();
        if (me != null && DevUtils.isDevMode(context, me.getNick())) {
        }
        ivCreate = findViewById(R.id.ic_new);
       
        
        // The create button always opens CreateGameBasicActivity, whatever screen hosts the bar.
        ivCreate.setOnClickListener(ListenerUtils.getOCLStartActivity(getContext(), CreateGameBasicActivity.class));

        ivMore = findViewById(R.id.iv_more);
        ivUser = findViewById(R.id.iv_profile);
        ivGiveUp = findViewById(R.id.iv_give_up);
        ivProgress = findViewById(R.id.iv_refresh);

        ivPicture = findViewById(R.id.iv_picture);
        ivPoke = findViewById(R.id.iv_poke);


        // The animation is loaded once here and reused by every showProgress call.
        animRefreshing = AnimationUtils.loadAnimation(context, R.anim.refreshing);
       
        tvGamesBackground = findViewById(R.id.tvNumberGames);
    }
    
    
    
    /**
     * Hides the logo while the refresh icon spins; hideProgress reverses each of these steps.
     */
    public void showProgress() {
        this.ivLogo.setVisibility(View.GONE);
        this.ivProgress.setVisibility(View.VISIBLE);
        this.ivProgress.startAnimation(animRefreshing);

    }

    public void hideProgress() {
        // The animation is cleared before hiding so it stops running, rather than carrying on
        // under a GONE view.
        this.ivProgress.clearAnimation();
        this.ivProgress.setVisibility(View.GONE);
        this.ivLogo.setVisibility(View.VISIBLE);
    }
    
    public void showPicture() {
    	this.ivPicture.setVisibility(View.VISIBLE);
    }

	public ImageView getIvPoke() {
		return ivPoke;
	} 
	
	public ImageView getIvAvatar() {
		return ivAvatar;
	}
	
	public ImageView getIvCreate() {
		return ivCreate;
	}
	
	public ImageView getIvMore() {
		return ivMore;
	}
	
	public ImageView getIvUser() {
		return ivUser;
	}
	
	public TextView getTvGamesBackground() {
		return tvGamesBackground;
	}
	
	/**
	 * Two distinct views are toggled together: the cached one (tvNumberGames) and one looked up by
	 * tv_number_games on each call.
	 */
	public void showGamesBackground() {
		this.tvGamesBackground.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_number_games).setVisibility(View.VISIBLE);
	}
	
	public void hideGamesBackground() {
		this.tvGamesBackground.setVisibility(View.GONE);
		findViewById(R.id.tv_number_games).setVisibility(View.GONE);
	}

	public ImageView getIvProgress() {
		return ivProgress;
	}

	public ImageView getAvatar() {
		return ivAvatar;
	}

	public ImageView getIvPicture() {
		return ivPicture;
	}

	public ImageView getMore() {
		return ivMore;
	}

	public ImageView getCreate() {
		return ivCreate;
	}

	public ImageView getUser() {
		return ivUser;
	}
	
	/**
	 * Puts the back-arrow image on the avatar slot, shows the logo and hides the profile and
	 * create buttons.
	 */
	public void setCreateGame(boolean isLogged) {
		this.ivAvatar.setImageResource(R.drawable.ic_previous);
		this.ivLogo.setVisibility(View.VISIBLE);
		this.ivUser.setVisibility(View.GONE);
		this.ivCreate.setVisibility(View.GONE);
	}
	
	/**
	 * Like setCreateGame, but it shows the give-up and poke buttons instead and leaves the logo as
	 * it is.
	 */
	public void setGame() {
		this.ivAvatar.setImageResource(R.drawable.ic_previous);
		this.ivUser.setVisibility(View.GONE);
		this.ivGiveUp.setVisibility(View.VISIBLE);
		this.ivCreate.setVisibility(View.GONE);
		this.ivPoke.setVisibility(View.VISIBLE);
		
	}
	
	public ImageView getIvGiveUp() {
		return ivGiveUp;
	}
	
}
