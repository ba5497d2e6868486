package es.lantemex.es.apps.drcuaicap.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;

/**
 * Shows a message with the sad doctor. Dismissing the dialog opens the download page in a browser.
 */
public class ErrorVersionDialog extends DialogFragment {

	String message;
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_temporal, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = v.findViewById(R.id.tv_bubble);
		tv.setText(message);
		view = v;
		setSadCuaicap();
		return v;
	}
	
	/**
	 * Runs on every dismissal, including back, and on the host's own when it tears the view
	 * down; only the user's, while the dialog is shown, opens the browser.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (isResumed()) {
			 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example/"));
			 startActivity(browserIntent);
		}
		super.onDismiss(dialog);
	};
	
	public void setSadCuaicap() {
		ImageView iv = view.findViewById(R.id.iv_cuaicap_pixel);
		iv.setImageResource(R.drawable.anim_sad05);
	}

	public void setText(String message) {
		this.message = message;
	}
}
