/*
 * Runs the two actions of a pending-request dialog on background threads. Cancel declines the
 * request through decide(false), and Poke nudges the opponent through Client.poke. Each button
 * first hides the button row and shows the progress bar, then starts a new thread for the network
 * call; a call that returns normally dismisses the dialog. decide also handles two server
 * outcomes. A rejected request is saved locally and the main screen opened. An unauthorized
 * session logs the user out and, after a delay, opens the login screen.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import es.lantemex.es.apps.drcuaicap.LoginActivity;
import es.lantemex.es.apps.drcuaicap.MainActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.exceptions.NotInternetConnectionException;
import es.lantemex.es.apps.drcuaicap.exceptions.RejectedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * Dialog for a pending request, offering Cancel and Poke. Call setRequest before either button can be
 * pressed, because both read request.
 */
public class RequestDialog extends DialogFragment {

	View view;
	SolicitudBean request;
	LinearLayout llButtons;
	Button btnCancel;
	Button btnPoke;
	ProgressBar pb;
	/**
	 * Serves as the log tag and as the second argument to ClientDB.create.
	 */
	String TAG = "RequestDialog";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_request_pending, container, true);

		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		pb = v.findViewById(R.id.pb);

		llButtons = v.findViewById(R.id.ll_buttons);

		btnCancel = v.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the buttons before the thread starts stops a second tap from launching a
				// duplicate call while the first is running.
				llButtons.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				// The network call runs off the main thread, which Android requires for network
				// I/O.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						decide(false);
					}
				});
				t.start();

			}
		});

		btnPoke = v.findViewById(R.id.btn_poke);

		btnPoke.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				llButtons.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);

				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Client.poke(getActivity(), request.getContrincante());
							getDialog().dismiss();
						} catch (ClientProtocolException e) {
							Log.e(TAG, "" + e.getLocalizedMessage());
						} catch (IOException e) {
							Log.e(TAG, "" + e.getLocalizedMessage());
						} catch (HttpException e) {
							Log.e(TAG, "" + e.getLocalizedMessage());
						} catch (UnauthorizedException e) {
							Log.e(TAG, "" + e.getLocalizedMessage());
						}
					}
				});

				t.start();
			}
		});

		view = v;
		return v;
	}

	public void setRequest(SolicitudBean request) {
		this.request = request;
	}

	/**
	 * Sends the accept or decline decision for the request's id and dismisses the dialog when the
	 * call returns normally. Because this runs on a worker thread, later UI work is posted to the
	 * main looper or started as an activity.
	 */
	public void decide(boolean accept) {
		try {
			Client.decideRequest(getActivity(), request.getId(), accept);
			getDialog().dismiss();
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Oh!!! ProtocolException... That means should I get suited up?" + e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
		} catch (HttpException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
		} catch (NotInternetConnectionException e) {

		} catch (RejectedException e) {
			// The request was already decided: store it as finished and return to the main screen
			request.setEstado(UtilsClient.REQUEST_REJECTED);
			ClientDB.create(getActivity(), TAG, request);
			startActivity(new Intent(getActivity(), MainActivity.class));
		} catch (UnauthorizedException e) {
			// Logout runs immediately on this thread; the cleanup below waits 3000 ms.
			CuaicapUtils.logout(getActivity());
			// decide runs on a worker thread, so post to the main looper
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					// Clears the stored private profile before sending the user to the login
					// screen with the "logout" extra set.
					ClientDB.deletePerfilPrivadoBean(getActivity(), "");
					startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("logout", true));
				}
			}, 3000);
		}
	}
}
