/*
 * initView loads the stored private profile, shows its avatar URL through ImageLoader (or the
 * no-avatar view), and sets current to the built-in avatar that URL ends with. One listener on the
 * avatar area and on the action bar picture icon moves current to the next avatar, shows its
 * drawable at once and passes its URL to saveAvatar. saveAvatar runs on a new thread: it tells the
 * server first, then updates ppb and the local database. Tapping the action bar avatar opens
 * MainActivity.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

/**
 * The user's own avatar. A tap on it, or on the action bar's picture icon, changes it to the next
 * of the avatars on offer, saved on the server and in the stored profile.
 */
public class AvatarMineActivity extends FragmentActivity implements CuaicapActivity{

	/**
	 * AVATARS and AVATAR_DRAWABLES must keep the same order and length, since one index picks both
	 * the server file name and the local drawable.
	 */
	private static final String[] AVATARS = {"avatar_batman", "avatar_donatello", "avatar_hulk",
		"avatar_simpson", "avatar_spider", "avatar_zorro"};
	private static final int[] AVATAR_DRAWABLES = {R.drawable.avatar_batman, R.drawable.avatar_donatello,
		R.drawable.avatar_hulk, R.drawable.avatar_simpson, R.drawable.avatar_spider, R.drawable.avatar_zorro};

	private final String TAG = "AvatarMineActivity";
	private ActionBarCuaicap actionbar;
	private PerfilPrivadoBean ppb;
	// Index in AVATARS of the avatar shown; -1 when it is none of them
	private int current = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar);

		actionbar = findViewById(R.id.actionbar);
		actionbar.setCreateGame(false);
		actionbar.getMore().setVisibility(View.GONE);
		actionbar.showPicture();
		actionbar.getAvatar().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AvatarMineActivity.this, MainActivity.class));
			}
		});

		initView();
	}

	@Override
	public void initView() {
		// Each call reads the profile from the database again, replacing ppb and the nick shown.
		ppb = ClientDB.getMyPerfilPrivadoBean(this, TAG);
		((TextView)findViewById(R.id.tv_username)).setText(ppb.getNick());

		if(ppb.getAvatar() != null && ppb.getAvatar().length()>0){
			// ImageLoader shows avatar_default while the image loads and when it can't be fetched.
			new ImageLoader(this, R.drawable.avatar_default).DisplayImage(ppb.getAvatar(), findViewById(R.id.iv_avatar_big));
			// The loop keeps the last match. For example, a URL ending in "/avatar_hulk.png" sets
			// current to 2, so the next tap shows avatar_simpson. A URL matching none leaves
			// current at -1.
			for(int i=0; i<AVATARS.length; i++){
				if(ppb.getAvatar().endsWith("/" + AVATARS[i] + ".png")){
					current = i;
				}
			}
		}else{
			findViewById(R.id.iv_no_avatar).setVisibility(View.VISIBLE);
		}

		View.OnClickListener change = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From -1 the first tap gives 0 (avatar_batman), and after 5 the index wraps back
				// to 0.
				current = (current + 1) % AVATARS.length;
				findViewById(R.id.iv_no_avatar).setVisibility(View.GONE);
				((ImageView)findViewById(R.id.iv_avatar_big)).setImageResource(AVATAR_DRAWABLES[current]);
				// The new drawable is on screen before the save starts. If changeAvatar throws,
				// the stored profile keeps its previous URL.
				saveAvatar(MenuFragment.URL_MOLINO_DE_IDEAS_ES + AVATARS[current] + ".png");
			}
		};
		findViewById(R.id.rl_avatar).setOnClickListener(change);
		actionbar.getIvPicture().setOnClickListener(change);
	}

	private void saveAvatar(final String avatar) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Client.changeAvatar(AvatarMineActivity.this, avatar);
					// ppb is changed here on the worker thread, and only after the server call
					// returned without an exception.
					ppb.setAvatar(avatar);
					ClientDB.create(AvatarMineActivity.this, TAG, ppb);
					new MyProfileSingleton(AvatarMineActivity.this, TAG, true);
				} catch (UnauthorizedException e) {
					CuaicapUtils.logout(AvatarMineActivity.this);
					// The logout call runs on the worker thread. Deleting the stored profile and
					// opening LoginActivity with "logout" set to true happen 3000 ms later on the
					// main thread.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							ClientDB.deletePerfilPrivadoBean(AvatarMineActivity.this, TAG);
							startActivity(new Intent(AvatarMineActivity.this, LoginActivity.class).putExtra("logout", true));
						}
					}, 3000);
				} catch (Exception e) {
					// Concatenating with "" turns a null message into the text "null".
					Log.e(TAG, "" + e.getLocalizedMessage());
				}
			}
		}).start();
	}
}
