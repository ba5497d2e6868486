/*
 * Dialog fragment that inflates dialog_nointernet and puts the no-connection text in its tv_bubble
 * view, with the dialog's title bar removed.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;

/**
 * Tells that there is no connection to the Internet.
 */
public class NoInternetDialog extends DialogFragment {

	public static NoInternetDialog newInstance() {
		return new NoInternetDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_nointernet, container, false);
		// requestWindowFeature has to run before the dialog window gets its content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		((TextView) v.findViewById(R.id.tv_bubble)).setText(R.string.no_connection);
		return v;
	}
}
