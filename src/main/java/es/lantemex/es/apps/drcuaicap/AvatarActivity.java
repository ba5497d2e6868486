/*
 * Shows one player's public profile: the nick from the "nick" intent extra is looked up in the
 * local database, and its name and big avatar go on screen. A placeholder image is shown when
 * there is no avatar. onCreate sets up the action bar and the image getter before calling
 * initView, which needs both.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.apps.lib.lazyimage.ImageGetter;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;

public class AvatarActivity extends FragmentActivity implements CuaicapActivity{

	private ImageGetter imageLoader;
	private String nick;
	private ActionBarCuaicap actionbar;
	private final String TAG = "AvatarActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar);
		this.nick = getIntent().getStringExtra("nick");
		
		actionbar = findViewById(R.id.actionbar);
		actionbar.setCreateGame(false);
		actionbar.getMore().setVisibility(View.GONE);
		
		actionbar.getAvatar().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AvatarActivity.this, MainActivity.class));				
			}
		});
		
		// Must exist before initView runs, because initView uses it to fetch the avatar bitmap.
		imageLoader = new ImageGetter(this);
		
		initView();
		
	}

	@Override
	public void initView() {
		
		PerfilPublicoBean ppb = ClientDB.getPerfilPublico(this, TAG, nick);
		// Any exception here is swallowed, including the one thrown when the lookup returned null,
		// so the name label then keeps whatever the layout gave it.
		try {
			((TextView)findViewById(R.id.tv_username)).setText(ppb.getNick());
		} catch (Exception e) {
		}
		
		Bitmap bitmap;
		// A null profile, a null avatar or an empty avatar string all take the placeholder branch.
		if(ppb!=null && ppb.getAvatar() != null && ppb.getAvatar().length()>0){
			bitmap = imageLoader.getBitmap(ppb.getAvatar());
			((ImageView)findViewById(R.id.iv_avatar_big)).setImageBitmap(bitmap);
		}else{
			findViewById(R.id.iv_no_avatar).setVisibility(View.VISIBLE);
		}
	}
	
}
