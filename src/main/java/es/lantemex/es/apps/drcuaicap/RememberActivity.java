/*
 * Asks for an email and requests a password reminder through Client.requestPassword on a worker
 * thread. The button is hidden and the progress view shown on tap. A failure restores the button
 * on the UI thread and shows a HappyDialog with error text. Success opens LoginActivity with the
 * "requestpass" extra set to true.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.view.DrCuaicapView;
import es.lantemex.es.apps.drcuaicap.view.HappyDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class RememberActivity extends FragmentActivity implements CuaicapActivity {
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_remember);
		initView();
	}
    
    @Override
	public void initView() {
		DrCuaicapView drCuaicap = findViewById(R.id.drcuaicap);
		drCuaicap.setText(R.string.cuaicap_remember_password);
		findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				findViewById(R.id.btn_enter).setVisibility(View.GONE);
				findViewById(R.id.pb).setVisibility(View.VISIBLE);
				final String email = ((TextView) findViewById(R.id.email)).getText().toString();
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean ok = false;
						// Network exceptions are swallowed and leave ok false, so they take the
						// same path as a rejected request.
						try {
							// An empty email skips the request entirely and counts as a failure.
							if (email != null && email.length() > 0) {
								ok = Client.requestPassword(RememberActivity.this, email);
							}
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
						if (!ok) {
							// Views may only be touched on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.pb).setVisibility(View.GONE);
									findViewById(R.id.btn_enter).setVisibility(View.VISIBLE);
								}
							});
						}
						HappyDialog ed = new HappyDialog();
						if (ok)
							ed.setText(getString(R.string.request_pass_ok));
						else
							ed.setText(getString(R.string.request_pass_error));
						// On success no dialog is shown, even though its text was set above.
						if (!ok)
							ed.show(getSupportFragmentManager(),
									"dialog");
						else {
							Intent intent = new Intent(RememberActivity.this, LoginActivity.class);
							intent.putExtra("requestpass", true);
							startActivity(intent);
						}
					}
				});
				t.start();
			}
		});
	}
}
