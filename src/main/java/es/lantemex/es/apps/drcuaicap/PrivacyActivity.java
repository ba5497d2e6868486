/*
 * Shows the bundled privacy.html asset in a WebView below an action bar whose only active control,
 * the back icon, opens MainActivity. onCreate binds the WebView before calling initView, which
 * reads the asset into one string and hands it to the WebView.
 */
package es.lantemex.es.apps.drcuaicap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import es.lantemex.es.apps.drcuaicap.view.ActionBarCuaicap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyActivity extends FragmentActivity implements CuaicapActivity {
	WebView wv;
	ActionBarCuaicap actionbar; 


	public void onCreate(Bundle savedInstanceState) {
		// Init view and global variables
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);


		actionbar = findViewById(R.id.actionbar);
		actionbar.getCreate().setVisibility(View.GONE);
		actionbar.getMore().setVisibility(View.GONE);
		actionbar.getAvatar().setImageResource(R.drawable.ic_previous);
		actionbar.getAvatar().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrivacyActivity.this,MainActivity.class));
			}
		});




		// Must be bound before initView, which loads into it.
		wv = findViewById(R.id.wv);
		initView();
	}



	@Override
	public void initView() {
		BufferedReader bufferedReader;
		InputStream inputStream;
		InputStreamReader isReader;
		StringBuilder text = null;
		try {

			inputStream = getAssets().open("privacy.html");
			isReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(isReader);
			String lineString;
			text = new StringBuilder();
			// readLine drops line breaks, so lines are joined with a space, which is what the
			// HTML shows for a break.
			while ((lineString = bufferedReader.readLine()) != null) {
				text.append(lineString).append(' ');
			}

			// All three readers are closed after a successful read; on an IOException they are
			// skipped.
			inputStream.close();
			isReader.close();
			bufferedReader.close();

		} catch (IOException e) {
		}


		// loadData takes the page as a string, declared text/html in UTF-8, with no base URL.
		wv.loadData(text.toString(), "text/html", "UTF-8");


	}


}
