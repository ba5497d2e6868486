/*
 * Checked exception that keeps its own message field for getMessage; built without arguments,
 * getMessage returns null.
 */
package es.lantemex.es.apps.drcuaicap.exceptions;

public class RejectedException extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public RejectedException() {
		super();
	}

	public RejectedException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
