/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.garralin.framework.common.exception;

public class GarralinException extends Exception {

	public GarralinException(String message) {
		super(message);
	}

	public GarralinException(String message, Throwable cause) {
		super(message, cause);
	}
}
