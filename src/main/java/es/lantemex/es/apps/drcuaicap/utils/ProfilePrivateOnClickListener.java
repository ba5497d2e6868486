/*
 * Opens the private profile menu on click. It prepares the slide-out with a 50 dp width on the
 * activity's root layout, refreshes the own profile, then starts MenuActivity without a transition
 * animation.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.es.apps.drcuaicap.MenuActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;

/*
 * This class contains the OnClick listener to private profile
 */
public class ProfilePrivateOnClickListener implements View.OnClickListener {

	final String TAG = "ProfilePrivateOnClickListener";

	Activity activity;

	public ProfilePrivateOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Converts 50 dp to pixels for this screen's density, for example 100 px at density 2.0.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources()
				.getDisplayMetrics());

		SlideoutActivity.prepare(activity, R.id.rl_root, width);

		// Constructed only for its side effect; the object itself is discarded.
		new MyProfileSingleton(activity, TAG, true);

		Intent intent = new Intent(activity, MenuActivity.class);
		activity.startActivity(intent);

		// Delete transition
		activity.overridePendingTransition(0, 0);

	}

}
