/*
 * Grows a view to fill its parent layout and lifts its top edge, using the Animation only as a
 * timer. On each repeat of a 3 ms run, the listener adds STEP_SIZEA to the height and moves the
 * top margin up by STEP_SIZED. At the end it sets match-parent size with zero margins. The view's
 * position is read in the constructor, so it must already be laid out.
 */
package com.brivora.banner;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class ScaleTranslateIn extends Animation implements Animation.AnimationListener{

	private int STEP_SIZEA = 12;
	private int STEP_SIZED = 12;
	private int ANIMATION_DURATION = 3;
	private int numPasos;
	private View view;
	private RelativeLayout layout;

	public ScaleTranslateIn(View view, RelativeLayout layout){
		this.view = view;

		float pixA = view.getTop();
		float pixD = layout.getHeight() - view.getTop() - view.getHeight();

		this.setDuration(ANIMATION_DURATION);

		// 1000/12 gives 83 repeats, and each one calls onAnimationRepeat, which does the resizing.
		setRepeatCount(1000/STEP_SIZEA);
		setFillAfter(true);
		setInterpolator(new AccelerateInterpolator());

		try{
			//Define los pasos a dar por cada ciclo del bucle
			if (pixD != 0) STEP_SIZED = (int)(STEP_SIZEA/(pixD/pixA));
		}catch (Exception e) {

		}

		//Aceleracion
		STEP_SIZEA*=1.5;
		// Both steps grow by half and are truncated to int: 12 becomes 18 and 6 becomes 9.
		STEP_SIZED*=1.5;	


		this.setAnimationListener(this);
		this.layout = layout;

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT
		);
		ls.setMargins(0, 0, 0, 0);
		view.setLayoutParams(ls);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		int dsp = 0;

		// Height stops growing once it reaches the layout's height, but the width always matches
		// the layout.
		if (view.getHeight()<layout.getHeight()){
			dsp=STEP_SIZEA;
		}		

		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(
				layout.getWidth(),
				(view.getHeight()+dsp)
		);


		if (view.getTop()>0){
			ls.setMargins(0, view.getTop()-STEP_SIZED, 0, 0);

		}
		view.setLayoutParams(ls);
	}



	@Override
	public void onAnimationStart(Animation arg0) {

	}
}
