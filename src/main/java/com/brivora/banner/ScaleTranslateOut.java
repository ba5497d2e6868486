/*
 * Shrinks a view back to a banner of width320 by heigth50 at (posHorizontal, posVertical),
 * stepping on each repeat of a short animation. Each repeat takes STEP_SIZED off the height until
 * the height is near heigth50, and moves the top down by STEP_SIZEA until it reaches posVertical.
 * The left margin stays at posHorizontal. At the end the exact final size and position are set.
 */
package com.brivora.banner;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class ScaleTranslateOut extends Animation implements Animation.AnimationListener{

	private DisplayMetrics metrics;
	private int STEP_SIZEA = 6;
	private int STEP_SIZED = 12;
	private int STEP_DOWN = 5;
	private int ANIMATION_DURATION = 3;
	private View view;
	private RelativeLayout layout;
	private int currentRedColor;
	private int posHorizontal;
	private int posVertical;
	private int width320;
	private int heigth50;

	public ScaleTranslateOut(View view, RelativeLayout layout, int posVertical, int posHorizontal, int width320, int heigth50){
		this.view = view;

		this.setDuration(ANIMATION_DURATION);

		// 1000/6 gives 166 repeats, each one handled by onAnimationRepeat.
		setRepeatCount(1000/STEP_SIZEA);
		setFillAfter(true);
		setInterpolator(new AccelerateInterpolator());
		this.setAnimationListener(this);
		this.layout = layout;

		this.posVertical = posVertical;
		this.posHorizontal = posHorizontal;

		this.width320 = width320;
		this.heigth50 = heigth50;

		float pixA = posVertical;
		// Space left below the final banner, taking its height as 50 px whatever heigth50 is.
		float pixD = layout.getHeight() - posVertical-50;

		try{


			//Define los pasos a dar por cada ciclo del bucle
			if (pixA != 0) STEP_SIZED = (int)(STEP_SIZEA/(pixA/pixD));

		}catch (Exception e) {
		}



		//Aceleracion
		STEP_SIZEA*=1.5;
		STEP_SIZED*=1.5;

		// With STEP_SIZEA scaled to 9, the floor of 6 keeps the shrink from crawling when there is
		// little space below.
		if (STEP_SIZED<6){
			STEP_SIZED=6;
		}

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(
				width320,
				heigth50
		);
		ls.setMargins(posHorizontal, posVertical, 0, 0);
		view.setLayoutParams(ls);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		RelativeLayout.LayoutParams ls;

		// Once the height is within one STEP_SIZEA of heigth50 it snaps to heigth50 instead of
		// shrinking further.
		if (view.getHeight()>heigth50+STEP_SIZEA){
			ls = new RelativeLayout.LayoutParams(
					width320,
					(view.getHeight()-STEP_SIZED)
			);
		}else{
			ls = new RelativeLayout.LayoutParams(
					width320,
					heigth50
			);
		}

		// The top moves down 9 px per repeat and is then held at posVertical.
		if (view.getTop()<posVertical){
			ls.setMargins(posHorizontal, view.getTop()+STEP_SIZEA, 0, 0);
		}
		else{ 
			ls.setMargins(posHorizontal, posVertical, 0, 0);
		}

		view.setLayoutParams(ls);

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}
}
