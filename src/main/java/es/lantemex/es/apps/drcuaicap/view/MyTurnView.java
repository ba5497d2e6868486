/*
 * Shows the word-building area for the player's turn: a fixed prefix, the letters typed so far,
 * and a blinking cursor. KeyboardView sends key Messages to this view's handler, which edits the
 * typed text. Tapping llNewWord switches between the keyboard and drcuaicap. That click uses
 * movement, wga and drcuaicap, so setMovementAdapterLowDensity and setDrCuaicapView must be called
 * before it.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.adapter.WordsGameAdapter;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.utils.GameUtils;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyTurnView extends RelativeLayout {

	KeyboardView keyboard;
	TextView fixedLetters;
	TextView typedLetters;
	TextView cursor;
	ImageView btnSend;
	ImageView ivOpponent;
	RelativeLayout llNewWord;

	MovimientoBean movement;
	WordsGameAdapter wga;
	boolean iAmRequester;

	DrCuaicapView drcuaicap;
	ActionBarCuaicap actionbar;
	boolean gameWithCuaicap;

	public MyTurnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

		if (isInEditMode()) {
			return;
		}
	}

	public MyTurnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyTurnView(Context context) {
		super(context);
		initView(context);
	}

	public void setMovementAdapterLowDensity(MovimientoBean movement, WordsGameAdapter wga, boolean iAmRequester) {
		this.movement = movement;
		this.wga = wga;
		this.iAmRequester = iAmRequester;
	}

	public void setActionbar(ActionBarCuaicap actionbar) {
		this.actionbar = actionbar;
	}

	public ActionBarCuaicap getActionbar() {
		return actionbar;
	}

	public void setGameWithCuaicap(boolean gameWithCuaicap) {
		this.gameWithCuaicap = gameWithCuaicap;
	}

	public void setIvOpponent(ImageView ivOpponent) {
		this.ivOpponent = ivOpponent;
	}

	public void setDrCuaicapView(DrCuaicapView drCuaicap) {
		this.drcuaicap = drCuaicap;
	}

	public void initView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_my_turn, this, true);

		keyboard = findViewById(R.id.keyboard);

		// Field initialisers run after super() returns and before the constructor body calls
		// initView, so handler is already non-null here.
		keyboard.setHandler(handler);

		btnSend = findViewById(R.id.btn_send);

		llNewWord = findViewById(R.id.ll_new_word);

		llNewWord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the keyboard refreshes the adapter with its first flag true and hides
				// drcuaicap. Closing it refreshes with false and shows drcuaicap again only when
				// CuaicapUtils does not report a small screen.
				if (keyboard.getVisibility() == View.GONE) {

					GameUtils.setWordsAdapter(context, movement, wga, iAmRequester, true, false);

					keyboard.setVisibility(VISIBLE);
					drcuaicap.setVisibility(GONE);
				} else {
					keyboard.setVisibility(GONE);
					GameUtils.setWordsAdapter(context, movement, wga, iAmRequester, false, false);
					if (!CuaicapUtils.isSmallSize(context)) {
						drcuaicap.setVisibility(VISIBLE);
					}
				}
			}
		});

		typedLetters = findViewById(R.id.txt_xxx);
		fixedLetters = findViewById(R.id.txt_fixed_letters);
		cursor = findViewById(R.id.txt_cursor);

		// The cursor fades in over 300 ms and back out, repeating forever, so it blinks about
		// every 0.6 s.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(300);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		cursor.startAnimation(anim);
	}

	public void setFixedLetters(String word) {
		fixedLetters.setText(MolinoUtils.corregirInicio(word));
		typedLetters.setText(R.string.empty);
		hideKeyboard();
	}

	public void desactivateLetters(String actualWord, String available) {
		keyboard.deactivateLetters(actualWord, available);
	}

	/**
	 * Uses the displayed prefix, i.e. after corregirInicio, so "ca" followed by typed "sa" gives
	 * "casa".
	 */
	public String getCurrentWord() {
		return fixedLetters.getText().toString() + typedLetters.getText().toString();
	}

	public ImageView getBtnSend() {
		return btnSend;
	}

	public boolean isKeyboardVisible() {
		return keyboard.getVisibility() == View.VISIBLE;
	}

	public void hideKeyboard() {
		keyboard.setVisibility(View.GONE);
	}

	/**
	 * Runs on the looper of the thread that builds the view. -1 drops the last typed character
	 * ("cas" becomes "ca"), and -3 empties the typed text; both do nothing on empty text. Any
	 * other message appends its "key" string.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				if (typedLetters.getText().toString().length() > 0) {
					typedLetters.setText(typedLetters.getText().toString().substring(0, typedLetters.getText().toString().length() - 1));
				}
			} else if (msg.what == -3) {
				if (typedLetters.getText().toString().length() > 0) {
					typedLetters.setText("");
				}

			} else {
				typedLetters.setText(typedLetters.getText().toString().concat(msg.getData().getString("key")));
			}
		}
	};

	public void showKeyboard() {
		keyboard.setVisibility(View.VISIBLE);
	}

}
