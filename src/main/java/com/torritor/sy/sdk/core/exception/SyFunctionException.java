/*
 * Subtype of SyException, so a catch of SyException also catches it.
 */
package com.torritor.sy.sdk.core.exception;

/**
 * 功能调用条件不满足（如未同意隐私协议、未初始化）
 */
public class SyFunctionException extends SyException {

    public SyFunctionException(String message) {
        super(message);
    }
}
