/*
 * Business exception for a missing permission; the constructor passes its message unchanged to
 * BusinessException.
 */
package com.garralin.rescenter.resauth.exception;

import com.garralin.application.framework.core.exception.BusinessException;

/**
 * 自定义无权限异常
 */
public class NoAuthException extends BusinessException {

    public NoAuthException(String message) {
        super(message);
    }
}
