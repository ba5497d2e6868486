/*
 * Checks three MolinoUtils string helpers on fixed inputs. MD5 gives the lowercase hex digest,
 * removeAccentMark drops acute accents and diaeresis, and corregirInicio does the same for an
 * accented start but keeps ñ. isEmailValid rejects an address whose domain has no dot.
 */
package es.lantemex.apps.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MolinoUtilsTest {

	@Test
	public void md5IsTheHexDigest() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", MolinoUtils.MD5("hello"));
	}

	@Test
	public void accentedEndingsLoseTheirMarksButKeepEnye() {
		assertEquals("camion", MolinoUtils.removeAccentMark("camión"));
		assertEquals("pinguino", MolinoUtils.removeAccentMark("pingüino"));
		assertEquals("on", MolinoUtils.corregirInicio("ón"));
		assertEquals("ña", MolinoUtils.corregirInicio("ña"));
	}

	@Test
	public void emailValidity() {
		assertTrue(MolinoUtils.isEmailValid("ana.lopez@correo.es"));
		assertFalse(MolinoUtils.isEmailValid("ana.lopez@correo"));
	}
}
