/*
 * Checked exception carrying a message and an integer code; each is-method compares the code with
 * one fixed value, so callers can branch on which value was set.
 */
package es.lantemex.es.apps.drcuaicap.exceptions;

public class RegisterException extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;
	private int code;

	/**
	 * Leaves the code at 0 and the message null, so every is-method returns false and getMessage
	 * returns null.
	 */
	public RegisterException() {
		super();
	}

	public RegisterException(String message,int code) {
		this.message = message;
		this.code = code;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public boolean isUsernameBusy(){
		return this.code==494;
	}
	
	public boolean isEmptyFields(){
		return this.code==490;
	}
	
	public boolean isInvalidPassword(){
		return this.code==491;
	}
	
	public boolean isInvalidCharacterPassword(){
		return this.code==492;
	}
	
	public boolean isInvalidEmail(){
		return this.code==493;
	}
	
	public boolean isEmailBusy(){
		return this.code==495;
	}
	
	public boolean isInvalidLengthUser(){
		return this.code==496;
	}
	
	public boolean isInvalidCharacterUsername(){
		return this.code==497;
	}

}
