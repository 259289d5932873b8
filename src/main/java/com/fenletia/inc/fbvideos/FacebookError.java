package com.fenletia.inc.fbvideos;

/**
 * An error that Facebook answered with, carrying its message.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
