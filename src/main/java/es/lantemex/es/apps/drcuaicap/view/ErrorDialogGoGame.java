/*
 * A dialog fragment that shows a message beside a chosen character image and, each time it is
 * dismissed, starts GameCoolActivity for the stored game id. Hosts set the text, context, game id
 * and image through the setters before showing it. The setResouceId* helpers pick preset
 * drawables.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.GameCoolActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.utils.ListenerUtils;

public class ErrorDialogGoGame extends DialogFragment {

	String message;

	/**
	 * 0 means no image was chosen; onCreateView then falls back to cuaicap_pixel.
	 */
	int resId = 0;

	/**
	 * Passed to the game launch on dismissal; stays 0 unless setIdGame is called.
	 */
	Long idGame = 0l;

	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_error, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = v.findViewById(R.id.tv_bubble);
		
		ImageView iv_cuaicap = v.findViewById(R.id.iv_cuaicap_pixel);
		if (this.resId != 0)
			iv_cuaicap.setImageResource(this.resId);
		else
			iv_cuaicap.setImageResource(R.drawable.cuaicap_pixel);
		tv.setText(message);
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Builds a click listener for the game screen and calls it directly with a null view, so
		// the launch happens without a user click; it uses the context given to setContext.
		ListenerUtils.getOCLStartGameActivity(context, GameCoolActivity.class, idGame).onClick(null);
	};

	public void setContext(Context context) {
		this.context = context;
	}

	public void setIdGame(Long idGame) {
		this.idGame = idGame;
	}

	public void setResourseId(int resId) {
		this.resId = resId;
	}

	public void setResouceIdSurprised() {
		this.resId = R.drawable.anim_surprised03;
	}

	public void setResouceIdRedAngry() {
		this.resId = R.drawable.anim_angry10;
	}
	
	public void setResouceIdRedAngrySmoke() {
		this.resId = R.drawable.anim_angry07;
	}

	public void setResouceIdThinking() {
		this.resId = R.drawable.anim_thinking02;
	}

	public void setResouceIdSad() {
		this.resId = R.drawable.anim_sad05;
	}

	public void setText(String message) {
		this.message = message;
	}
}
