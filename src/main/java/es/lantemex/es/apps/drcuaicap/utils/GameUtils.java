/*
 * Fills a word list adapter from one game move: up to two previous words, the given word, and the
 * returned word carrying the move's total points. Where CuaicapUtils.isLowerOrEqualHighDensity is
 * true, the previous words are dropped. If the keyboard is also visible, only the returned word is
 * shown.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import android.content.Context;

import es.lantemex.es.apps.drcuaicap.adapter.WordsGameAdapter;
import es.lantemex.es.apps.drcuaicap.bean.MovimientoBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;

public abstract class GameUtils {

	public static void setWordsAdapter(Context context, MovimientoBean movement, WordsGameAdapter wga, boolean iAmRequester, boolean keyboardVisible, boolean animate) {
		
		wga.clear();
		
		String lastFirst = null;
		
		// Index 1 is added before index 0, so previous words [A, B] appear as B, A, then the given
		// word, then the returned one.
		if (movement.getPalabrasAnteriores() != null && movement.getPalabrasAnteriores().size() > 1) {
			lastFirst = movement.getPalabrasAnteriores().get(1);
		}
		
		String lastSecond = null;
		if (movement.getPalabrasAnteriores() != null && movement.getPalabrasAnteriores().size() > 0) {
			lastSecond = movement.getPalabrasAnteriores().get(0);
		}
		
		String third = null;
		if (movement.getPalabraDada() != null) {
			third = movement.getPalabraDada();
		}
		
		String fourth = null;
		if (movement.getPalabraDevuelta() != null) {
			fourth = movement.getPalabraDevuelta();
		}
		
		// Null or empty words are skipped, so the list holds between zero and four entries.
		if (lastFirst != null && lastFirst.length() > 0 && !CuaicapUtils.isLowerOrEqualHighDensity(context)) {
			wga.add(CuaicapUtils.parseStringToWord(lastFirst, iAmRequester, animate));
		}
		if (lastSecond != null && lastSecond.length() > 0 && !CuaicapUtils.isLowerOrEqualHighDensity(context)) {
			wga.add(CuaicapUtils.parseStringToWord(lastSecond, iAmRequester, animate));
		}
		if (third != null && third.length() > 0) {
			wga.add(CuaicapUtils.parseStringToWord(third, iAmRequester, animate));
		}
		if (fourth != null && fourth.length() > 0) {
			WordBean wb = CuaicapUtils.parseStringToWord(fourth, iAmRequester, animate);
			// Only the returned word carries points.
			wb.setPoints(movement.getTotalPuntos());
			wga.add(wb);
		}
		
		// Small screens with the keyboard open only show the returned word
		if (CuaicapUtils.isLowerOrEqualHighDensity(context) && keyboardVisible) {
			// Rebuilds the list from scratch, discarding everything added above.
			wga.clear();
			if (movement.getPalabraDevuelta() != null) {
				fourth = movement.getPalabraDevuelta();
			}
			if (fourth != null && fourth.length() > 0) {
				WordBean wb = CuaicapUtils.parseStringToWord(fourth, iAmRequester, animate);
				wb.setPoints(movement.getTotalPuntos());
				wga.add(wb);
			}
		}
		
		// Called once after all changes, so the list redraws a single time.
		wga.notifyDataSetChanged();
		
	}
}
