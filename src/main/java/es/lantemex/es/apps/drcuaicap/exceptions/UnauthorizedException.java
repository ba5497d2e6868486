/*
 * Checked exception that returns the message passed to its constructor; the Facebook friends
 * screen logs the user out when it is thrown.
 */
package es.lantemex.es.apps.drcuaicap.exceptions;

public class UnauthorizedException extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public UnauthorizedException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
