/*
 * A throwable that carries an error code and the failing URL beside its message; the getters are
 * visible only within this package.
 */
package com.fenletia.inc.fbvideos;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
	private int mErrorCode;
	private String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	int getErrorCode() {
		return mErrorCode;
	}

	String getFailingUrl() {
		return mFailingUrl;
	}
}
