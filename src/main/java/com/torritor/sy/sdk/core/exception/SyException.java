/*
 * Unchecked base exception of the SDK, taking a message and an optional cause, so callers need not
 * declare it.
 */
package com.torritor.sy.sdk.core.exception;

/**
 * SDK 异常
 */
public class SyException extends RuntimeException {

    public SyException(String message) {
        super(message);
    }

    public SyException(String message, Throwable cause) {
        super(message, cause);
    }
}
