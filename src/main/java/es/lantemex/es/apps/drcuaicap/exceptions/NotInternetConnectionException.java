/*
 * Checked exception whose getMessage returns only the text given to its one-argument constructor;
 * the no-argument form leaves it null.
 */
package es.lantemex.es.apps.drcuaicap.exceptions;

public class NotInternetConnectionException extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public NotInternetConnectionException() {
		super();
	}

	public NotInternetConnectionException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
