/*
 * Checked exception storing its message in its own field rather than the superclass, so getMessage
 * returns null when built without arguments.
 */
package es.lantemex.es.apps.drcuaicap.exceptions;

public class TooManyGamesOpenedException extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public TooManyGamesOpenedException() {
		super();
	}

	public TooManyGamesOpenedException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
