/*
 * Hosts RegisterFragment in the slide-out placeholder, adding it only on a fresh start, because
 * after recreation the fragment manager restores it.
 */
package es.lantemex.es.apps.drcuaicap;

import android.os.Bundle;

import com.telveto.android.slideout.SlideoutActivity;

/**
 * Slide-out host of the sign-up form.
 */
public class RegisterActivity extends SlideoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, new RegisterFragment()).commit();
		}
	}
}
