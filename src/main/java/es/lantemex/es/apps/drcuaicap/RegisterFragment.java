/*
 * Collects a username, password and email, checks them locally, and then registers the account on
 * a worker thread through Client.register. The UI thread learns the result through Handler
 * messages. The tap listener swaps the register button for a spinning image. The worker sets
 * errorMessage and then sends a result code to handler, which restores the button, clears the
 * field backgrounds, shakes the fields at fault and shows errorMessage. The worker's finally block
 * always posts to handlerShowControls as well. On success the MD5 of the password is stored in the
 * "cuaicap" preferences and MainActivity is started.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.exceptions.RegisterException;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class RegisterFragment extends Fragment {

	private final String TAG = this.getClass().toString() + " - ";
	private EditText etUsername, etPassword, etEmail;
	private TextView tvRegister;
	private View scroller;
	private Animation animRefreshing;
	private ImageView pbRegister;
	private TextView tvRegisterWelcome;
	private GridView glAvatars;
	/**
	 * Shared between the worker thread and the UI: the worker writes it before sending a code, and
	 * handler displays it, so the text always matches the latest code sent.
	 */
	String errorMessage = "";
	
	/**
	 * Result codes from the worker are 0 for success, -1 for network or parsing failures, -2 for
	 * the username, -3 for the password, -4 for the email and -5 for empty fields. Handler() binds
	 * to the looper of the thread that builds the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tvRegister.setVisibility(View.VISIBLE);
			pbRegister.setVisibility(View.GONE);
			pbRegister.clearAnimation();
			etUsername.setBackgroundResource(R.drawable.textfield_default_gray_light);
			etPassword.setBackgroundResource(R.drawable.textfield_default_gray_light);
			etEmail.setBackgroundResource(R.drawable.textfield_default_gray_light);
			// Code -1 matches no branch, so nothing shakes and the label keeps whatever
			// errorMessage already held.
			if (msg.what == 0)
				startActivity(new Intent(getActivity(), MainActivity.class));
			else if (msg.what == -2)
				shakeEditText(etUsername);
			else if (msg.what == -3)
				shakeEditText(etPassword);
			else if (msg.what == -4)
				shakeEditText(etEmail);
			else if (msg.what == -5) {
				shakeEditText(etUsername);
				shakeEditText(etEmail);
				shakeEditText(etPassword);
			}
			// Runs for every code, success included.
			tvRegisterWelcome.setText(errorMessage);
		}
	};

	/**
	 * Fed only from the worker's finally block, so the button returns even when Client.register
	 * gives null or the unexpected-error dialog path runs, neither of which messages handler.
	 */
	private Handler handlerShowControls = new Handler() {
		public void handleMessage(Message msg) {
			showControls();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scroller = inflater.inflate(R.layout.menu_register, container, false);
		glAvatars = scroller.findViewById(R.id.gv_avatars);
		glAvatars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item is cast to ImageView, so the grid's adapter must hand out ImageView
				// items. All items are reset before the tapped one is highlighted, so only one
				// avatar looks selected.
				for (int i = 0; i < parent.getCount(); i++)
					((ImageView)parent.getItemAtPosition(i)).setBackgroundResource(R.drawable.bg_avatar);
				view.setBackgroundResource(R.drawable.bg_avatar_orange);
			}
		});

		etUsername = scroller.findViewById(R.id.et_old_pass);
		etPassword = scroller.findViewById(R.id.et_password);
		etEmail = scroller.findViewById(R.id.et_email);

		tvRegister = scroller.findViewById(R.id.tv_register);
		tvRegister.setOnClickListener(oclRegister);

		pbRegister = scroller.findViewById(R.id.iv_refresh);

		// Loaded once here and reused by each hideControls call.
		animRefreshing = AnimationUtils.loadAnimation(scroller.getContext(), R.anim.refreshing);

		tvRegisterWelcome = scroller
				.findViewById(R.id.tv_register_welcome);
		return scroller;
	}

	/**
	 * Agita un element EditText, poniéndolo en rojo
	 */
	public void shakeEditText(View v) {
		Animation shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		v.startAnimation(shake);
		// The error background stays until handler or the local checks below set the default
		// drawable again.
		v.setBackgroundResource(R.drawable.textfield_default_gray_ligh_error);
	}

	private View.OnClickListener oclRegister = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			final String username = etUsername.getText().toString().trim();
			final String password = etPassword.getText().toString();
			final String email = etEmail.getText().toString();
			// Only the username is trimmed. It must be longer than 3 characters and hold no space
			// or asterisk, so "ana" fails and "anaa" passes. The password must be longer than 4
			// characters, and its spaces count.
			if (username != null && username.length() > 3
					&& !username.contains(" ") && !username.contains("*")
					&& password != null && password.length() > 4 
					&& email != null && MolinoUtils.isEmailValid(email)) {
				hideControls();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Any non-null result counts as success; a null result sends no code
							// to handler.
							if (Client.register(getActivity(), username, email, password) != null) {
								SharedPreferences settings = getActivity().getSharedPreferences("cuaicap", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								// The hash is stored, not the typed password.
								editor.putString("password", MolinoUtils.MD5(password));
								editor.commit();
								handler.sendEmptyMessage(0);
							}
						} catch (ClientProtocolException e) {
							Log.e(TAG, e.getLocalizedMessage());
							handler.sendEmptyMessage(-1);
						} catch (IOException e) {
							Log.e(TAG, e.getLocalizedMessage());
							handler.sendEmptyMessage(-1);
						} catch (HttpException e) {
							Log.e(TAG, e.getLocalizedMessage());
							handler.sendEmptyMessage(-1);
						} catch (JSONException e) {
							Log.e(TAG, e.getLocalizedMessage());
							handler.sendEmptyMessage(-1);
						} catch (IllegalAccessException e) {
							Log.e(TAG, e.getLocalizedMessage());
							// IllegalAccessException is reported as a taken username.
							errorMessage = getString(R.string.error_register_username_busy);
							handler.sendEmptyMessage(-2);
						} catch (RegisterException e) {
							// Flags are tested in this order and the first true one decides the
							// message and which field shakes.
							if (e.isEmailBusy()) {
								errorMessage = getString(R.string.error_register_mail_busy);
								handler.sendEmptyMessage(-4);
							} else if (e.isInvalidEmail()) {
								errorMessage = getString(R.string.error_register_mail_invalid);
								handler.sendEmptyMessage(-4);
							} else if (e.isUsernameBusy()) {
								errorMessage = getString(R.string.error_register_username_busy);
								handler.sendEmptyMessage(-2);
							} else if (e.isInvalidCharacterUsername()) {
								errorMessage = getString(R.string.error_register_username);
								handler.sendEmptyMessage(-2);
							} else if (e.isInvalidCharacterPassword()) {
								errorMessage = getString(R.string.error_register_password);
								handler.sendEmptyMessage(-3);
							} else if (e.isInvalidPassword()) {
								errorMessage = getString(R.string.error_register_password);
								handler.sendEmptyMessage(-3);
							} else if (e.isInvalidLengthUser()) {
								errorMessage = getString(R.string.error_register_username);
								handler.sendEmptyMessage(-2);
							} else if (e.isEmptyFields()) {
								errorMessage = getString(R.string.error_register_empty);
								handler.sendEmptyMessage(-5);
							} else {
								ErrorDialog ed = new ErrorDialog();
								ed.setText(getString(R.string.error_unexpected));
								ed.show(getFragmentManager(),
										"Unexpected error");
							}
						} finally {
							handlerShowControls.sendEmptyMessage(0);
						}
					}
				});
				t.start();
			} else if (username != null && password != null && email != null) {
				// Each failing check overwrites errorMessage, so the label shows the last failure
				// in the order username characters, username length, email, password. For username
				// "a b" and password "123", the password message wins.
				if (username.contains(" ") || username.contains("*")) {
					shakeEditText(etUsername);
					errorMessage = getString(R.string.error_username_invalid_characters);
				} else
					etUsername.setBackgroundResource(R.drawable.textfield_default_gray_light);
				// The else-if keeps the error background set by the character check from being
				// cleared for a name like "a*bcd".
				if (username.length() <= 3) {
					shakeEditText(etUsername);
					errorMessage = getString(R.string.error_register_username);
				} else if (!username.contains(" ") && !username.contains("*"))
					etUsername.setBackgroundResource(R.drawable.textfield_default_gray_light);
				if (!MolinoUtils.isEmailValid(email)) {
					shakeEditText(etEmail);
					errorMessage = getString(R.string.error_register_mail_invalid);
				} else
					etEmail.setBackgroundResource(R.drawable.textfield_default_gray_light);
				if (password.length() <= 4) {
					shakeEditText(etPassword);
					errorMessage = getString(R.string.error_register_password);
				} else
					etPassword.setBackgroundResource(R.drawable.textfield_default_gray_light);
				tvRegisterWelcome.setText(errorMessage);
			}

		}
	};

	private void hideControls() {
		tvRegister.setVisibility(View.GONE);
		pbRegister.setVisibility(View.VISIBLE);
		pbRegister.startAnimation(animRefreshing);
	}

	private void showControls() {
		tvRegister.setVisibility(View.VISIBLE);
		pbRegister.setVisibility(View.GONE);
		pbRegister.clearAnimation();
	}
}
