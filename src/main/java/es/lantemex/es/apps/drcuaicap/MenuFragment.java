/*
 * Shows the signed-in player's private profile and lets them change their password. onCreateView
 * wires the views, fills them from the cached profile and at once starts a background refresh.
 * That thread fetches the profile from the server, stores it, then sends an empty message to
 * handlerSync, which stops the sync animation and calls fillData again on the UI thread. The
 * password panel stays hidden until the edit icon is tapped. Save runs SavePassword, which checks
 * the old password against the MD5 hash kept in the "cuaicap" preferences, sends the new one, and
 * on success stores its hash.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.BadgeAdapter;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.exceptions.NotInternetConnectionException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Silences the lint warning raised because handlerSync is a non-static inner Handler that keeps a
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class MenuFragment extends Fragment {
	/**
	 * Log tag prefix, built from the runtime class name followed by " - ".
	 */
	private final String TAG = this.getClass().toString() + " - ";

	protected static final String URL_MOLINO_DE_IDEAS_ES = "http://lantemex.es/img_cuaicap/";

	private TextView tvUsername;
	private TextView tvLevel;
	private TextView tvPoints;
	private TextView tvWon;
	private TextView tvLost;
	private TextView tvGaveUp;
	private TextView tvEmail;
	private TextView tvfacebookUser;
	private TextView tvPoc; // palabra obsesiva-compulsiva
	private TextView tvPu; // palabras unicas que aportas a la base de datos
							// (otros usuarios NO las tienen mientras que TU si)
	private TextView tvPux;// palabras unicas que aportas a la base de datos (tu
							// las tienes)
	private TextView tvSignupDate;
	private TextView tvSavePassword;

	private ImageView ivAvatar;
	private ImageView ivSync;
	private ImageView ivEditPass;

	private GridView gvBadges;
	private View scroller;

	private EditText etOldPassword;
	private EditText etPassword;
	private EditText etRepeatPassword;

	private LinearLayout llChangePassword;
	private LinearLayout llPassword;

	/**
	 * Profile now on screen; updateUserInfo's background thread replaces it and fillData reads it
	 * on the UI thread.
	 */
	PerfilPrivadoBean ppb;
	/**
	 * Rotation animation for the sync icon, loaded in onCreateView and shared by the refresh and
	 * by SavePassword.
	 */
	Animation animRefreshing;

	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Starts from the cached singleton profile; it may be null, which fillData checks for
		// again.
		ppb = new MyProfileSingleton(null, TAG, false).getInstance();

		scroller = inflater.inflate(R.layout.menu_profile_private, container,
				false);

		animRefreshing = AnimationUtils.loadAnimation(
				scroller.getContext(),
				R.anim.sync);
		ivSync = scroller.findViewById(R.id.iv_sync);

		etOldPassword = scroller.findViewById(R.id.et_old_pass);
		etPassword = scroller.findViewById(R.id.et_pass);

		SharedPreferences settings = getActivity().getSharedPreferences(
				"cuaicap",
				Context.MODE_PRIVATE);

		// An empty default means no hash was ever stored; SavePassword skips the old-password
		// check in that same case, so the field is hidden.
		String old = settings.getString("password", "");
		if (old.length() <= 0) {
			/**
			 * It makes no sense, to set old password to check if it's the good
			 * if!!! you don't have any
			 */
			etOldPassword.setVisibility(View.GONE);
		}

		etRepeatPassword = scroller.findViewById(R.id.et_repeat_pass);
		llChangePassword = scroller.findViewById(R.id.llChangePassword);
		llPassword = scroller.findViewById(R.id.ll_password);

		// The change panel starts hidden; the edit icon swaps it with llPassword, and a successful
		// save swaps them back.
		llChangePassword.setVisibility(RelativeLayout.INVISIBLE);
		ivEditPass = scroller.findViewById(R.id.ivEditPassword);

		ivEditPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				llChangePassword.setVisibility(RelativeLayout.VISIBLE);
				llPassword.setVisibility(RelativeLayout.INVISIBLE);
			}
		});
		tvSavePassword = scroller.findViewById(R.id.tv_save_password);

		tvPu = scroller.findViewById(R.id.tv_pu);
		tvPux = scroller.findViewById(R.id.tv_pux);

		imageLoader = new ImageLoader(scroller.getContext(),
				R.drawable.avatar_default);
		tvPoc = scroller.findViewById(R.id.tv_poc);

		gvBadges = scroller.findViewById(R.id.gv_badges);
		gvBadges.setAdapter(new BadgeAdapter(getActivity()
				.getApplicationContext()));
		// Tapping a badge only toasts its zero-based position, e.g. the third cell shows "2".
		gvBadges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position,
					long id) {
				Toast.makeText(scroller.getContext(), "" + position,
						Toast.LENGTH_SHORT).show();
			}
		});

		// Profile Panel
		tvUsername = scroller.findViewById(R.id.tv_username);
		tvLevel = scroller.findViewById(R.id.tv_level);
		tvPoints = scroller.findViewById(R.id.tv_points);
		tvWon = scroller.findViewById(R.id.tv_won);
		tvLost = scroller.findViewById(R.id.tv_lost);
		tvGaveUp = scroller.findViewById(R.id.tv_gavup);
		tvEmail = scroller.findViewById(R.id.tv_email);
		tvfacebookUser = scroller.findViewById(R.id.tv_facebook_name);
		tvSignupDate = scroller.findViewById(R.id.tv_signup_date);
		// If ppb is null the NullPointerException is caught so the view is still built, and the
		// label keeps its layout text.
		try {
			tvSignupDate.setText(getString(R.string.registered_on)
					+ ppb.getFechaAlta());
		} catch (NullPointerException npe) {
			// TODO if stamp is not loaded it should be loaded too but...
			// let's see
		}

		ivAvatar = scroller.findViewById(R.id.iv_avatar);

		ivSync.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateUserInfo();
			}
		});
		// fillData runs a few lines later and replaces this empty listener, so tapping the avatar
		// opens AvatarMineActivity.
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Editor and changer of avatar
			}
		});

		// Cached data goes on screen first so the panel is not empty while the network refresh
		// runs.
		fillData();

		/** Bit of magic, auto sync on init */
		updateUserInfo();
		tvSavePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new SavePassword().execute();
			}
		});

		return scroller;
	}

	/**
	 * Fill init data
	 */
	private void fillData() {
		// UserInfo
		try {
			// Retries the singleton, since it may have been filled after onCreateView read it.
			if (ppb == null) {
				ppb = new MyProfileSingleton(null, TAG, false).getInstance();
			}
			tvUsername.setText(ppb.getNick());
			tvLevel.setText(ppb.getNivelJuego());
			tvPoints.setText(String.valueOf(ppb.getPuntuacionGeneral()));
			tvWon.setText(String.valueOf(ppb.getPartidasGanadas()));
			try {
				// Lost games are total minus abandoned minus won, e.g. 20 - 3 - 12 gives 5; a null
				// count makes intValue throw and the label is left as it was.
				tvLost.setText(String.valueOf(ppb.getPartidasTotal().intValue() - ppb
						.getPartidasAbandonadas().intValue() - ppb.getPartidasGanadas().intValue()));
			} catch (Exception e) {
			}
			tvGaveUp.setText(String.valueOf(ppb.getPartidasAbandonadas()));
			tvEmail.setText(ppb.getMail());
			tvfacebookUser.setText(ppb.getIdFacebook());
			try {
				// Concatenating with "" turns the number into a String for setText; a null value
				// would show as the text "null" rather than throw.
				tvPu.setText("" + ppb.getPalabrasUnicas());
			} catch (NullPointerException npe) {
				Log.e(TAG,
						"Aren't you old enough to know you have to set the field before to access to it? If the people that trust on you can see it... Shame yourself");
			}
			try {
				tvPux.setText("" + ppb.getPalabrasExclusivas());
			} catch (NullPointerException npe) {
				Log.e(TAG,
						"I don't want to be impolite, but What are you doing? First you don't set me and now you are requesting a value... I'm confused... You'll pay my psychologist");
			}
			try {
				tvPoc.setText(ppb.getPalabraObsesivaCompulsiva());
			} catch (NullPointerException npe) {
				Log.e(TAG,
						"Maybe you are not so crazy and you still don't have a POC... But don't worry... You'll get crazy as meeeeeeee... Muajajajaja... Cof, Cof, Cof...");
			}
			if (ppb.getAvatar() != null) {
				imageLoader.DisplayImage(ppb.getAvatar(), ivAvatar);
			}
		} catch (Exception e) {
			// Any failure not caught above, such as ppb still being null, stops the filling here;
			// the avatar listener below is set in every case.
			Log.e(TAG + " fillData", "" + e.getLocalizedMessage());
		}
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the host activity means leaving the avatar screen does not return
				// here.
				startActivity(new Intent(getActivity(),
						AvatarMineActivity.class));
				getActivity().finish();
			}
		});
	}

	/**
	 * Created when the fragment is constructed on the UI thread, so handleMessage runs there; on
	 * success the refresh thread reaches the views only through this message.
	 */
	private Handler handlerSync = new Handler() {
		public void handleMessage(Message m) {
			ivSync.clearAnimation();
			fillData();
		}
	};

	/**
	 * Receive a request for updating partial users data. This can be: name,
	 * email, level, etc.
	 */
	private void updateUserInfo() {
		// The animation is cleared only when handlerSync gets the success message.
		ivSync.startAnimation(animRefreshing);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The fetched profile is written to ClientDB before the UI is signalled, so
					// the stored copy is saved before the views are refilled.
					ppb = Client.getMyself(getActivity());
					ClientDB.create(getActivity(), getTag(), ppb);
					handlerSync.sendEmptyMessage(0);
				} catch (ClientProtocolException e) {
					Log.e(getTag(),
							"ProtocolException!!! You should know it... Knives and spoons to the right of the central plate, and forks to the left");
				} catch (IOException e) {
					Log.e(getTag(),
							"Input Output exception... Maybe you try to enter in a wrong way street!!!, be careful");
				} catch (HttpException e) {
					Log.e(getTag(),
							"You don't know the basics of internet... You can't do it... You should be very embarrasing... If I were you I'd be pretty much");
				} catch (NotInternetConnectionException ne) {
					// With no connection an ErrorDialog shows the exception's message; the other
					// failures are only logged.
					ErrorDialog ed = new ErrorDialog();
					ed.setText(ne.getLocalizedMessage());
					ed.show(getFragmentManager(), "dialog");
				} catch (NullPointerException e) {
					Log.e(getTag(), "NullpointerException");
				}
			}
		});

		t.start();
	}

	/**
	 * Plays the shake animation and switches the field to the error background; the old-password
	 * field is reset to gray once its check passes.
	 */
	public void shakeEditText(View v) {
		Animation shake = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.shake);
		v.startAnimation(shake);
v.setBackgroundResource(R.drawable.textfield_selected_error);
	}
	/**
	 * Run with no arguments; it reads the passwords straight from the edit texts and returns true
	 * when the server returned a profile.
	 */
	private class SavePassword extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... password) {
			boolean pswd = false;
			// The save button is hidden while the request runs; every result path later makes it
			// visible again.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ivSync.startAnimation(animRefreshing);
					tvSavePassword.setVisibility(View.GONE);
				}
			});
			// This local shadows the field, so the change response never replaces the shown
			// profile; it stays null on every rejection or failure, which makes the result false.
			PerfilPrivadoBean ppb = null;

			SharedPreferences settings = getActivity().getSharedPreferences(
					"cuaicap", Context.MODE_PRIVATE);

			String old = settings.getString("password", "");

			// Rejects when a hash is stored and it differs, ignoring case, from the MD5 of the
			// typed old password; with nothing stored the check is skipped.
			if (old.compareTo("") != 0
					&& old.compareToIgnoreCase(MolinoUtils.MD5(etOldPassword
							.getText()
							.toString())) != 0) {// Don't check old password if you
												// don't have
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast
								.makeText(
										getActivity(),
										"la contrase\ufffda no coincide con la anterior",
										Toast.LENGTH_SHORT).show();
						tvSavePassword.setVisibility(View.VISIBLE);
						shakeEditText(etOldPassword);
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						etOldPassword.setBackgroundResource(R.drawable.textfield_default_gray_light);
					}
				});
				// The new entries are compared ignoring case and must not be empty, so "Abc" and
				// "abc" count as matching; only the first field's MD5 is sent.
				if (etPassword
						.getText()
						.toString()
						.compareToIgnoreCase(
								etRepeatPassword.getText().toString()) == 0
						&& etPassword.getText().toString().length() > 0) {
					try {
						// Each exception is only logged, leaving ppb null so the task reports
						// failure.
						ppb = UtilsClient.changePassword(getActivity(),
								MolinoUtils.MD5(etPassword.getText().toString()));
					} catch (ClientProtocolException e) {
						Log.e(TAG, ""+e.getLocalizedMessage());
					} catch (IOException e) {
						Log.e(TAG, ""+e.getLocalizedMessage());

					} catch (HttpException e) {
						Log.e(TAG, ""+e.getLocalizedMessage());

					} catch (JSONException e) {
						Log.e(TAG, ""+e.getLocalizedMessage());

					} catch (UnauthorizedException e) {
						Log.e(TAG, ""+e.getLocalizedMessage());

					}
				} else {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast
									.makeText(getActivity(),
											"las nuevas contrase\ufffdas no coinciden",
											Toast.LENGTH_SHORT).show();
							tvSavePassword.setVisibility(View.VISIBLE);
							shakeEditText(etPassword);
							shakeEditText(etRepeatPassword);
						}
					});
				}
			}
			// True only when changePassword returned a non-null profile.
			pswd = (ppb== null)? false:true;
			return pswd;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			// onPostExecute already runs on the UI thread, where runOnUiThread runs the runnable
			// at once.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ivSync.clearAnimation();
				}
			});
			if (saved) {
				SharedPreferences settings = getActivity()
						.getSharedPreferences(
								"cuaicap",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The stored hash becomes the one the next change must match as its old password;
				// commit writes it before returning.
				editor.putString("password", MolinoUtils.MD5(etPassword
						.getText()
						.toString()));
				editor.commit();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						llChangePassword
								.setVisibility(RelativeLayout.INVISIBLE);
						llPassword.setVisibility(RelativeLayout.VISIBLE);

						Toast.makeText(getActivity(),
								"La contrase\ufffda se ha cambiado",
								Toast.LENGTH_SHORT).show();
						tvSavePassword.setVisibility(View.VISIBLE);
						// A password now exists, so the old-password field is shown even if it was
						// hidden at start.
						etOldPassword.setVisibility(View.VISIBLE);
					}
				});

			} else {
				// This branch also follows the validation rejections above, so a mismatch toast is
				// followed by this second failure toast.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(),
								"no se ha podido cambiar la contrase\ufffda",
								Toast.LENGTH_SHORT).show();
						tvSavePassword.setVisibility(View.VISIBLE);
					}
				});
			}

		}
	}

}
