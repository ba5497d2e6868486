/*
 * Walks the user through ten tutorial images with forward, back and cancel taps. page starts at 1,
 * and changeImageTutorial maps it to an image. Any value outside 1 to 10 marks the tutorial as
 * passed in the "cuaicap" preferences and starts MainActivity.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("HandlerLeak") 
public class TutorialActivity extends FragmentActivity implements CuaicapActivity {
	
	/**
	 * Never drops below 1 because the back handler only decrements above 1, so values outside 1 to
	 * 10 are always above 10.
	 */
	private int page;
	ImageView ivTutorial, ivForward, ivBack, ivCancel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tutorial);
		// Set before initView so the first forward tap shows page 2.
		page = 1;
		initView();
	}
	
	@Override
	public void initView() {
		ivTutorial = findViewById(R.id.ivTutorial);
		ivCancel = findViewById(R.id.ivCancel);
		ivCancel.setOnClickListener(oclCancel);
		ivForward = findViewById(R.id.ivForward);
		ivForward.setOnClickListener(oclForward);
		ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(oclBack);
	}
	
	View.OnClickListener oclForward = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			page++;
			changeImageTutorial();
		}
	};
	
	View.OnClickListener oclBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (page > 1) {
				page--;
				changeImageTutorial();
			}
		}
	};
	
	View.OnClickListener oclCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 11 falls into the default branch, so cancel finishes the tutorial exactly as
			// stepping past page 10 does.
			page = 11;
			changeImageTutorial();
		}
	};
	
	private void finishTutorial() {
		SharedPreferences settings = getSharedPreferences("cuaicap", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(MainActivity.TUTORIAL_PASSED, true);
		// commit writes synchronously, so the flag is saved before MainActivity is started.
		editor.commit();
	}

	private void changeImageTutorial() {
		switch (page) {
			case 1:
				ivTutorial.setImageResource(R.drawable.tutorial_01);
				break;
			case 2:
				ivTutorial.setImageResource(R.drawable.tutorial_02);
				break;
			case 3:
				ivTutorial.setImageResource(R.drawable.tutorial_03);
				break;
			case 4:
				ivTutorial.setImageResource(R.drawable.tutorial_04);
				break;
			case 5:
				ivTutorial.setImageResource(R.drawable.tutorial_05);
				break;
			case 6:
				ivTutorial.setImageResource(R.drawable.tutorial_06);
				break;
			case 7:
				ivTutorial.setImageResource(R.drawable.tutorial_07);
				break;
			case 8:
				ivTutorial.setImageResource(R.drawable.tutorial_08);
				break;
			case 9:
				ivTutorial.setImageResource(R.drawable.tutorial_09);
				break;
			case 10:
				ivTutorial.setImageResource(R.drawable.tutorial_10);
				break;
			// A forward tap on page 10 gives 11 and lands here; further taps give 12, 13 and so
			// on, and each repeats the finish.
			default:
				finishTutorial();
				startActivity(new Intent(this, MainActivity.class));
		}
	}
	
}
