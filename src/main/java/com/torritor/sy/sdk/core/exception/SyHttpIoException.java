/*
 * Checked IOException for network failures, so it passes through code that already declares
 * IOException; the constructors accept a message, a cause, or both.
 */
package com.torritor.sy.sdk.core.exception;

import java.io.IOException;

/**
 * 网络请求异常，附带请求信息
 */
public class SyHttpIoException extends IOException {

    public SyHttpIoException(String message) {
        super(message);
    }

    public SyHttpIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public SyHttpIoException(Throwable cause) {
        super(cause);
    }
}
