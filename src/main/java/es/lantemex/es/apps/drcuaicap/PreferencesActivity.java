/*
 * Settings screen offering navigation back to MainActivity, feedback by email, the terms page, two
 * entries that only show a not-available dialog, and two cleanup actions. The Facebook disconnect
 * entry appears only when an open session with a non-empty access token exists. Each cleanup shows
 * a progress dialog and does its work on a worker thread. It then waits 1.2 seconds and, on the UI
 * thread, dismisses the dialog, greys the labels and removes the click listener, so each cleanup
 * runs at most once per activity instance.
 */
package es.lantemex.es.apps.drcuaicap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.DevUtils;
import es.lantemex.es.apps.drcuaicap.utils.NanoUtils;
import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;

import java.sql.SQLException;

public class PreferencesActivity extends FragmentActivity implements CuaicapActivity {
	int retries;

	public void onCreate(Bundle savedInstanceState) {
		// Init view and global variables
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		retries = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo);
		}
		ActionBarCuaicap actionbar = findViewById(R.id.actionbar);
		actionbar.getAvatar().setImageResource(R.drawable.ic_previous);
		actionbar.getAvatar().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back navigation starts MainActivity instead of finishing this activity.
				startActivity(new Intent(PreferencesActivity.this,MainActivity.class));
			}
		});


		if (NanoUtils.isNanoModeable(new MyProfileSingleton(this, "", false).getInstance().getNick())||
				! DevUtils.isDevModeable(new MyProfileSingleton(this, "", false).getInstance().getNick())){

		} 
		actionbar.getMore().setVisibility(View.GONE);
		actionbar.getCreate().setVisibility(View.GONE);




		// If it is a social network session, retrieves the "disconnect" option
		Session session = Session.getActiveSession();

		// All three conditions must hold: an active session, an opened session and a non-empty
		// token; otherwise the whole social block is hidden.
		if (session != null && session.isOpened() &&
				session.getAccessToken()!=null &&
				session.getAccessToken().length()>0) {

			// The disconnect entry only shows the no_feature_beta dialog.
			findViewById(R.id.ll_disconnect_facebook).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ErrorDialog ed = new ErrorDialog();
					ed.setText(getText(R.string.no_feature_beta).toString());
					ed.show(getSupportFragmentManager(), "");

				}
			});

		} else {
			// The entry, its separator and its title are hidden together so no empty section
			// remains.
			findViewById(R.id.ll_disconnect_facebook).setVisibility(View.GONE);
			findViewById(R.id.v_separator_social_networks).setVisibility(View.GONE);
			findViewById(R.id.tv_social_network_title).setVisibility(View.GONE);
		}

		// Callback to send feedback by email
		findViewById(R.id.ll_send_feedback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CuaicapUtils.sendEmail(PreferencesActivity.this);
			}
		});

		// Callback to show the terms of service
		findViewById(R.id.ll_tos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PreferencesActivity.this, PrivacyActivity.class));
			}
		});
		// Sending logs is not available yet
		findViewById(R.id.send_logs).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ErrorDialog ed = new ErrorDialog();
				ed.setText(getText(R.string.no_feature_beta).toString());
				ed.show(getSupportFragmentManager(), "");
			}
		});
		
		
		// Button that allows to delete the finished games and the requests
		findViewById(R.id.ll_delete_games).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Indeterminate dialog with the app's own animation, dismissed only from the
				// finally block below.
				final ProgressDialog pd = new ProgressDialog(PreferencesActivity.this);
				pd.setIndeterminate(true);
				pd.setIndeterminateDrawable(getResources().getDrawable(R.anim.cuaicap_progress));
				pd.setMessage(PreferencesActivity.this.getString(R.string.deleting_games));
				pd.show();


				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {


						try {
							// Finished games and requests are deleted in that order; a
							// SQLException from either is swallowed, so the dialog is still closed
							// afterwards.
							ClientDB.deleteGamesFinished(PreferencesActivity.this,"You want to be very clean... I love that!");
							ClientDB.deleteRequests(PreferencesActivity.this,"You want to be very clean... I love that!");
						} catch (SQLException e1) {
						}
						try {
							// The pause keeps the dialog up for the deletion time plus 1.2
							// seconds.
							Thread.sleep(1200);
						} catch (InterruptedException e) {
							// Returning on interrupt still runs the finally block, so the dialog
							// is dismissed in every case.
							return;
						} finally {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									deactivate(findViewById(R.id.tv_delete_games));
									deactivate(findViewById(R.id.tv_delete_games_more));
									// Removing the listener makes the cleanup one-shot until the
									// activity is created again.
									findViewById(R.id.ll_delete_games).setOnClickListener(null);
								}
							});


						}
					}
				});
				t.start();




			}
		});
		// Button that allows to delete the images cache
		findViewById(R.id.ll_delete_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final ProgressDialog pd = new ProgressDialog(PreferencesActivity.this);
				pd.setIndeterminate(true);
				pd.setIndeterminateDrawable(getResources().getDrawable(R.anim.cuaicap_progress));
				pd.setMessage(PreferencesActivity.this.getString(R.string.deleting_images_cache));
				pd.show();


				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// A fresh ImageLoader is built only to call clearCache on the worker
						// thread.
						ImageLoader imageLoader=new ImageLoader(PreferencesActivity.this,R.drawable.avatar_default);

						imageLoader.clearCache();
						try {
							Thread.sleep(1200);
						} catch (InterruptedException e) {
							return;
						} finally {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									deactivate(findViewById(R.id.tv_delete_chache));
									deactivate(findViewById(R.id.tv_delete_cache_more));
									findViewById(R.id.ll_delete_cache).setOnClickListener(null);
								}
							});


						}
					}
				});
				t.start();




			}
		});
		initView();

	}
	@Override
	public void onBackPressed() {
		// Pressing back also starts MainActivity instead of the default finish.
		startActivity(new Intent(this, MainActivity.class));
	}
	/**
	 * The argument is cast to TextView, so only text views may be passed; the two labels used here
	 * are greyed with R.color.gray.
	 */
	public void deactivate(View v){
		TextView tv = (TextView)v;
		tv.setTextColor(getResources().getColor(R.color.gray));
	}
	/**
	 * Part of CuaicapActivity; this screen sets everything up in onCreate, so the body is empty.
	 */
	public void initView(){

	}

}
