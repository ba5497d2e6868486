/*
 * A compound view that inflates fragment_drcuaicap, a character image with a speech bubble, and
 * keeps both children in fields. The setText and addText overloads replace or extend the bubble's
 * text, taking either a string or a string resource id. Each cuaicap* method loads a
 * frame-animation resource into the image and then plays it once through animateCuaicap.
 * randomAnim picks one of those seven moods at random.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.app.Service;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.utils.FrasesCuaicap;

public class DrCuaicapView extends RelativeLayout {

	ImageView iv_drcuaicap;
	TextView tv_bubble;

	public DrCuaicapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		if (isInEditMode()) {
			// We are in UI Editor mode

		}

	}

	public DrCuaicapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DrCuaicapView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.fragment_drcuaicap, this, true);

		tv_bubble = findViewById(R.id.tv_bubble);
		iv_drcuaicap = findViewById(R.id.iv_drcuaicap);

	}

	public void showDoctor() {
		iv_drcuaicap.setVisibility(View.VISIBLE);
	}

	public void hideDoctor() {
		iv_drcuaicap.setVisibility(View.GONE);
	}

	public void setText(String text) {
		tv_bubble.setText(text);
	}

	public void setText(int resId) {
		// Resolves the resource to a string, then delegates to the String overload.
		this.setText(getContext().getString(resId));
	}

	/**
	 * Appends a newline before the new text, so an empty bubble gets a leading blank line: ""
	 * becomes "\nHi" after addText("Hi").
	 */
	public void addText(String text) {
		tv_bubble.setText(tv_bubble.getText().toString().concat("\n") + text);
	}

	public void addText(int resId) {
		tv_bubble.setText(tv_bubble.getText().toString().concat("\n")
				+ getContext().getString(resId));
	}
	
	public void setTextLogin() {
		setText(FrasesCuaicap.getLogin(getContext()));
	}
	
	public void randomAnim() {
		// Math.random() is in [0,1), so the cast yields 0 to 6, each equally likely; for example
		// 0.95 * 7 = 6.65 gives 6, which is talking. Case 6 falls through to default, which only
		// breaks.
		switch ((int) (Math.random() * 7)) {
		case 0:
			cuaicapAngry();
			break;
		case 1:
			cuaicapSad();
			break;
		case 2:
			cuaicapSurprised();
			break;
		case 3:
			cuaicapThinking();
			break;
		case 4:
			cuaicapSleeping();
			break;
		case 5:
			cuaicapWaiting();
			break;
		case 6:
			cuaicapTalking();
		default:
			break;

		}
	}

	public void animateCuaicap() {

		// The image's current drawable must be an AnimationDrawable, or this cast throws; each
		// cuaicap* method sets such a resource just before calling this method.
		AnimationDrawable frameAnimation = (AnimationDrawable) iv_drcuaicap
				.getDrawable();
		// One-shot plays the frames once and stops on the last frame instead of looping.
		frameAnimation.setOneShot(true);
		frameAnimation.start();

	}

	public void cuaicapAngry() {
		// The resource must be set first, because animateCuaicap plays whatever drawable the image
		// holds at that moment.
		iv_drcuaicap.setImageResource(R.anim.anim_angry);
		animateCuaicap();
	}

	public void cuaicapSad() {
		iv_drcuaicap.setImageResource(R.anim.anim_sad);
		animateCuaicap();
	}

	public void cuaicapSleeping() {
		iv_drcuaicap.setImageResource(R.anim.anim_sleeping);
		animateCuaicap();
	}

	public void cuaicapTalking() {
		iv_drcuaicap.setImageResource(R.anim.anim_talking);
		animateCuaicap();
	}

	public void cuaicapThinking() {
		iv_drcuaicap.setImageResource(R.anim.anim_thinking);
		animateCuaicap();
	}

	public void cuaicapSurprised() {
		iv_drcuaicap.setImageResource(R.anim.anim_surprised);
		animateCuaicap();
	}

	public void cuaicapWaiting() {
		iv_drcuaicap.setImageResource(R.anim.anim_waiting);
		animateCuaicap();
	}

}
