/*
 * Checks CuaicapUtils: parseStringToWord splits a code into a word type, a state and the word, and
 * isLogged follows the stored private profile. In these cases the first digit gives the type and
 * the second the state: 0 for OK, 1 for REPEATED, 2 for WRONG. The rest of the code is the word.
 * LEFT and RIGHT swap with the viewer, while START and CENTER do not.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.lantemex.es.apps.drcuaicap.bean.PerfilPrivadoBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;
import es.lantemex.es.apps.drcuaicap.bean.WordBean.StateWord;
import es.lantemex.es.apps.drcuaicap.bean.WordBean.TypeWord;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;

@RunWith(RobolectricTestRunner.class)
public class CuaicapUtilsTest {

	/**
	 * Always passes true as the third argument, and expects the word to be marked for animation.
	 */
	private static void assertWord(String code, boolean iAmRequester, String word, TypeWord type, StateWord state) {
		WordBean wb = CuaicapUtils.parseStringToWord(code, iAmRequester, true);
		assertEquals(word, wb.getWord());
		assertEquals(type, wb.getType());
		assertEquals(state, wb.getState());
		assertTrue(wb.isAnimate());
	}

	@Test
	public void wordCodeGivesSideAndStateFromEitherPlayersView() {
		assertWord("00casa", true, "casa", TypeWord.START, StateWord.OK);
		assertWord("10saco", true, "saco", TypeWord.LEFT, StateWord.OK);
		assertWord("10saco", false, "saco", TypeWord.RIGHT, StateWord.OK);
		// "21cosa" gives type 2 with state 1. That is RIGHT and REPEATED for the requester, LEFT
		// for the other player, and "cosa" as the word.
		assertWord("21cosa", true, "cosa", TypeWord.RIGHT, StateWord.REPEATED);
		assertWord("21cosa", false, "cosa", TypeWord.LEFT, StateWord.REPEATED);
		assertWord("32sapo", true, "sapo", TypeWord.CENTER, StateWord.WRONG);
		assertWord("32sapo", false, "sapo", TypeWord.CENTER, StateWord.WRONG);
	}

	@Test
	public void loggedOnlyWithAStoredProfileWithANick() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// With no profile stored the user is not logged.
		assertFalse(CuaicapUtils.isLogged(activity, true));

		PerfilPrivadoBean me = new PerfilPrivadoBean();
		me.setNick("ana");
		// Storing a profile with a nick is enough to count as logged.
		ClientDB.create(activity, "test", me);
		assertTrue(CuaicapUtils.isLogged(activity, true));

		// Deleting the profile returns to not logged.
		ClientDB.deletePerfilPrivadoBean(activity, "test");
		assertFalse(CuaicapUtils.isLogged(activity, true));
	}
}
