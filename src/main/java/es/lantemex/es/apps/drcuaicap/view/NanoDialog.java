/*
 * Shows a title-less dialog with a speech bubble and an image that starts as the love variant.
 * onCreateView reads message once, so setText must come before the view is created. The two image
 * setters look up view, so they only work after onCreateView has run.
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

public class NanoDialog extends DialogFragment {

	View view;
	String message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_temporal, container, true);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		final TextView tv = v.findViewById(R.id.tv_bubble);
		tv.setText(message);
		view = v;
		setLoveCuaicap();
		return v;
	}

	public void setNormalCuaicap() {
		ImageView iv = view.findViewById(R.id.iv_cuaicap_pixel);
		iv.setImageResource(R.drawable.img_cuaicap);
	}
	
	public void setLoveCuaicap() {
		ImageView iv = view.findViewById(R.id.iv_cuaicap_pixel);
		iv.setImageResource(R.drawable.img_cuaicap_love);
	}

	public void setText(String text) {
		this.message = text;
	}

}
