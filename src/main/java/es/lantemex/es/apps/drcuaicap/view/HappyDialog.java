/*
 * A dialog fragment that shows a message in a speech bubble beside the talking character frame by
 * default. setText must be called before the view is created, because the message is copied into
 * the TextView only once. setSadCuaicap can switch the face afterwards, but only once onCreateView
 * has stored the view.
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

public class HappyDialog extends DialogFragment {

	String message;

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_temporal, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = v.findViewById(R.id.tv_bubble);
		tv.setText(message);
		// The view is stored before setHappyCuaicap runs, because that method looks up the image
		// through this field.
		view = v;
		setHappyCuaicap();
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
