package es.lantemex.es.apps.drcuaicap;

import android.os.Bundle;

import com.telveto.android.slideout.SlideoutActivity;

/**
 * Slide-out host of the public profile menu of the user named by the extra "nick".
 */
public class MenuPublicActivity extends SlideoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, new MenuPublicFragment()).commit();
		}
	}
}
