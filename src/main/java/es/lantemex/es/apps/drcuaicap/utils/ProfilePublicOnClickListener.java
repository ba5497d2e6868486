/*
 * Opens another user's public profile menu on click. After the slide-out setup it reloads the
 * public profile for the stored nick and refreshes the own profile, then starts MenuPublicActivity
 * with that nick and no transition animation.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.telveto.android.slideout.SlideoutActivity;

import es.lantemex.es.apps.drcuaicap.MenuPublicActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.persistence.PublicProfileSingleton;

/*
 * This class contains the OnClick listener to public profile
 */
public class ProfilePublicOnClickListener implements View.OnClickListener {

	final String TAG = "ProfilePrivateOnClickListener";

	Activity activity;
	String nick;

	public ProfilePublicOnClickListener(Activity activity, String nick) {
		this.activity = activity;
		this.nick = nick;
	}

	@Override
	public void onClick(View v) {

		// 50 dp in pixels for this screen, for example 150 px at density 3.0.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources()
				.getDisplayMetrics());

		SlideoutActivity.prepare(activity, R.id.rl_root, width);

		// Public profile must be updated
		new PublicProfileSingleton(activity, "", nick, true);
		
		// Private profile must be updated
		new MyProfileSingleton(activity, "", true);
		
		// Call menu with public parameters
		Intent intent = new Intent(activity, MenuPublicActivity.class);
		// The nick also reached PublicProfileSingleton's static field above; update true replaced
		// that profile before startActivity runs.
		intent.putExtra("nick", nick);
		activity.startActivity(intent);

		// Delete transition
		activity.overridePendingTransition(0, 0);

	}

}
