package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's sign-in dialog error.
 */
public class DialogError extends Exception {
	/**
	 * Takes only a message here. The SDK's DialogError also takes an error code and the failing
	 * URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
