/*
 * A dialog fragment that shows a message in a speech bubble beside a sad character image. setText
 * must be called before the view is created, because onCreateView copies the message into the
 * TextView only once. The face setters use the view saved in onCreateView, so calling them before
 * then throws NullPointerException.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;

public class ErrorDialog extends DialogFragment {

	String message;
	View view;
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_temporal, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = v.findViewById(R.id.tv_bubble);
		tv.setText(message);
		// The view is kept so setHappyCuaicap and setSadCuaicap can later find the image inside
		// it.
		view = v;
		setSadCuaicap();
		return v;
	}
	
	public void setHappyCuaicap() {
		ImageView iv = view.findViewById(R.id.iv_cuaicap_pixel);
		iv.setImageResource(R.drawable.anim_talking04);
	}
	
	public void setSadCuaicap() {
		ImageView iv = view.findViewById(R.id.iv_cuaicap_pixel);
		iv.setImageResource(R.drawable.anim_sad05);
	}

	public void setText(String message) {
		this.message = message;
	}
}
