/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.garralin.application.framework.core.exception;

public class BusinessException extends RuntimeException {

	public BusinessException(String message) {
		super(message);
	}
}
