/*
 * Implements an on-screen letter keyboard whose key taps become Messages for a Handler supplied
 * through setHandler. All keys share one listener, oclKey. The delete and clear buttons send fixed
 * codes, and the letter and accented keys send their own label text. deactivateLetters first
 * restores every key and then greys out and unhooks the keys of letters that the current word has
 * but the available set lacks. Until setHandler is called, taps are ignored.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.lantemex.apps.lib.MolinoUtils;
import es.lantemex.es.apps.drcuaicap.R;

public class KeyboardView extends RelativeLayout {

	private TextView keyQ;
	private TextView keyW;
	private TextView keyE;
	private TextView keyR;
	private TextView keyT;
	private TextView keyY;
	private TextView keyU;
	private TextView keyI;
	private TextView keyO;
	private TextView keyP;
	private TextView keyA;
	private TextView keyS;
	private TextView keyD;
	private TextView keyF;
	private TextView keyG;
	private TextView keyH;
	private TextView keyJ;
	private TextView keyK;
	private TextView keyL;
	private TextView keyM;
	private TextView keyN;
	private TextView keyB;
	private TextView keyC;
	private TextView keyV;
	private TextView keyX;
	private TextView keyZ;

	private ImageButton delete;
	private ImageButton clear;

	/**
	 * Stays null until setHandler is called; while it is null, oclKey drops every tap.
	 */
	private Handler handler;

	private TextView keyEnye;

	private TextView keyAAccent;

	private TextView keyEAccent;

	private TextView keyIAccent;

	private TextView keyOAccent;

	private TextView keyUAccent;

	private TextView keyUUmlaut;

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public KeyboardView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The layout is inflated with attachToRoot true, so each key can be found with findViewById on
	 * this view. Delete and clear get the listener once here and are never deactivated. The letter
	 * keys get theirs through activateAll, because deactivate removes them.
	 */
	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_keyboard, this, true);
		delete = findViewById(R.id.iv_delete);
		clear = findViewById(R.id.iv_clear);
		
		keyQ = findViewById(R.id.tv_key_q);
		keyW = findViewById(R.id.tv_key_w);
		keyE = findViewById(R.id.tv_key_e);
		keyR = findViewById(R.id.tv_key_r);
		keyT = findViewById(R.id.tv_key_t);
		keyY = findViewById(R.id.tv_key_y);
		keyU = findViewById(R.id.tv_key_u);
		keyI = findViewById(R.id.tv_key_i);
		keyO = findViewById(R.id.tv_key_o);
		keyP = findViewById(R.id.tv_key_p);
		keyA = findViewById(R.id.tv_key_a);
		keyS = findViewById(R.id.tv_key_s);
		keyD = findViewById(R.id.tv_key_d);
		keyF = findViewById(R.id.tv_key_f);
		keyG = findViewById(R.id.tv_key_g);
		keyH = findViewById(R.id.tv_key_h);
		keyJ = findViewById(R.id.tv_key_j);
		keyK = findViewById(R.id.tv_key_k);
		keyL = findViewById(R.id.tv_key_l);
		keyEnye = findViewById(R.id.tv_key_ny);
		keyZ = findViewById(R.id.tv_key_z);
		keyX = findViewById(R.id.tv_key_x);
		keyC = findViewById(R.id.tv_key_c);
		keyV = findViewById(R.id.tv_key_v);
		keyB = findViewById(R.id.tv_key_b);
		keyN = findViewById(R.id.tv_key_n);
		keyM = findViewById(R.id.tv_key_m);
		
		keyAAccent = findViewById(R.id.tv_key_aa);
		keyEAccent = findViewById(R.id.tv_key_ae);
		keyIAccent = findViewById(R.id.tv_key_ai);
		keyOAccent = findViewById(R.id.tv_key_ao);
		keyUAccent = findViewById(R.id.tv_key_au);
		keyUUmlaut = findViewById(R.id.tv_key_uu);

		delete.setOnClickListener(oclKey);
		clear.setOnClickListener(oclKey);

		activateAll();
	}

	/**
	 * Example: actualWord "casa" with available "cs". 'c' and 's' are found, but 'a' is not, so
	 * keyA and keyAAccent are deactivated and every other key stays active.
	 */
	public void deactivateLetters(String actualWord, String available) {

		// Resetting first means keys disabled for an earlier word come back when the new word no
		// longer rules them out.
		activateAll();

		// Both strings are normalised the same way, with the Unicode replacement character U+FFFD
		// mapped to 'u', so the contains check compares like with like.
		actualWord = MolinoUtils.removeAccentMark(actualWord).replace('\ufffd', 'u');
		available = MolinoUtils.removeAccentMark(available).replace('\ufffd', 'u');

		// Each occurrence is checked, so a repeated letter only deactivates the same keys again.
		// Characters with no case below, such as digits or spaces, change nothing.
		for (char c : actualWord.toCharArray()) {
			if (!available.contains(c + "")) {
				switch (c) {
				// A plain vowel and its accented form share one case, so both keys are switched
				// off together. For u, the umlaut key goes too.
				case 'a':
				case 'á':
					deactivate(keyA);
					deactivate(keyAAccent);
					break;
				case 'b':
					deactivate(keyB);
					break;
				case 'c':
					deactivate(keyC);
					break;
				case 'd':
					deactivate(keyD);
					break;
				case 'e':
				case 'é':
					deactivate(keyE);
					deactivate(keyEAccent);
					break;
				case 'f':
					deactivate(keyF);
					break;
				case 'g':
					deactivate(keyG);
					break;
				case 'h':
					deactivate(keyH);
					break;
				case 'i':
				case 'í':
					deactivate(keyI);
					deactivate(keyIAccent);
					break;
				case 'j':
					deactivate(keyJ);
					break;
				case 'k':
					deactivate(keyK);
					break;
				case 'l':
					deactivate(keyL);
					break;
				case 'm':
					deactivate(keyM);
					break;
				case 'n':
					deactivate(keyN);
					break;
				case 'o':
				case 'ó':
					deactivate(keyO);
					deactivate(keyOAccent);
					break;
				case 'p':
					deactivate(keyP);
					break;
				case 'q':
					deactivate(keyQ);
					break;
				case 'r':
					deactivate(keyR);
					break;
				case 's':
					deactivate(keyS);
					break;
				case 't':
					deactivate(keyT);
					break;
				case 'u':
				case 'ü':
				case 'ú':
					deactivate(keyU);
					deactivate(keyUAccent);
					deactivate(keyUUmlaut);
					break;
				case 'v':
					deactivate(keyV);
					break;
				case 'w':
					deactivate(keyW);
					break;
				case 'x':
					deactivate(keyX);
					break;
				case 'y':
					deactivate(keyY);
					break;
				case 'z':
					deactivate(keyZ);
					break;
				case 'ñ':
					deactivate(keyEnye);
					break;
				}
			}
		}
	}

	/**
	 * Removing the listener makes the key inert. Greyed text and a background alpha of 45 (out of
	 * 255) mark it, and it stays that way until activateAll runs.
	 */
	private void deactivate(TextView tv) {
		tv.setOnClickListener(null);
		tv.setTextColor(getResources().getColor(R.color.text_key_deactivated));
		tv.getBackground().setAlpha(45);
	}

	/**
	 * Restores only the look. The click listener is set separately in activateAll, so activate
	 * alone leaves a deactivated key unclickable.
	 */
	private void activate(TextView tv) {
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.getBackground().setAlpha(100);
		tv.setBackgroundColor(getResources().getColor(R.color.gray_key));
	}

	/**
	 * Called at the end of initView and at the start of deactivateLetters.
	 */
	private void activateAll() {
		keyQ.setOnClickListener(oclKey);
		keyW.setOnClickListener(oclKey);
		keyE.setOnClickListener(oclKey);
		keyR.setOnClickListener(oclKey);
		keyT.setOnClickListener(oclKey);
		keyY.setOnClickListener(oclKey);
		keyU.setOnClickListener(oclKey);
		keyI.setOnClickListener(oclKey);
		keyO.setOnClickListener(oclKey);
		keyP.setOnClickListener(oclKey);
		keyA.setOnClickListener(oclKey);
		keyS.setOnClickListener(oclKey);
		keyD.setOnClickListener(oclKey);
		keyF.setOnClickListener(oclKey);
		keyG.setOnClickListener(oclKey);
		keyH.setOnClickListener(oclKey);
		keyJ.setOnClickListener(oclKey);
		keyK.setOnClickListener(oclKey);
		keyL.setOnClickListener(oclKey);
		keyEnye.setOnClickListener(oclKey);
		keyZ.setOnClickListener(oclKey);
		keyX.setOnClickListener(oclKey);
		keyC.setOnClickListener(oclKey);
		keyV.setOnClickListener(oclKey);
		keyB.setOnClickListener(oclKey);
		keyN.setOnClickListener(oclKey);
		keyM.setOnClickListener(oclKey);
		
		keyAAccent.setOnClickListener(oclKey);
		keyEAccent.setOnClickListener(oclKey);
		keyIAccent.setOnClickListener(oclKey);
		keyOAccent.setOnClickListener(oclKey);	
		keyUAccent.setOnClickListener(oclKey);
		keyUUmlaut.setOnClickListener(oclKey);
		
		activate(keyQ);
		activate(keyW);
		activate(keyE);
		activate(keyR);
		activate(keyT);
		activate(keyY);
		activate(keyU);
		activate(keyI);
		activate(keyO);
		activate(keyP);
		activate(keyA);
		activate(keyS);
		activate(keyD);
		activate(keyF);
		activate(keyG);
		activate(keyH);
		activate(keyJ);
		activate(keyK);
		activate(keyL);
		activate(keyEnye);
		activate(keyZ);
		activate(keyX);
		activate(keyC);
		activate(keyV);
		activate(keyB);
		activate(keyN);
		activate(keyM);
		
		activate(keyAAccent);
		activate(keyEAccent);
		activate(keyIAccent);
		activate(keyOAccent);	
		activate(keyUAccent);
		activate(keyUUmlaut);
	}

	/**
	 * Delete sends what -1 and clear sends -3. A key labelled "enter" (ignoring case) sends -2.
	 * Any other key sends a Message with the default what of 0, whose Bundle holds the label under
	 * "key".
	 */
	OnClickListener oclKey = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (handler != null) {
				if (v.getId() == R.id.iv_delete) {
					handler.sendEmptyMessage(-1);
				} else if (v.getId() == R.id.iv_clear) {
					handler.sendEmptyMessage(-3);
				} else {
					// Apart from the two image buttons, every view given this listener is a
					// TextView, so the cast holds. A key labelled "b" sends "b".
					String key = ((TextView) v).getText().toString();
					if (key.compareToIgnoreCase("enter") == 0) {
						handler.sendEmptyMessage(-2);
					} else {
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString("key", key);
						m.setData(b);
						handler.sendMessage(m);
					}
				}
			}
		}
	};

	/**
	 * MyTurnView passes its own Handler here.
	 */
	public void setHandler(Handler mHandler) {
		handler = mHandler;
	}
}
