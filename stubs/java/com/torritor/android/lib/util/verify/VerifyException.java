// Stand-in for the maker's verify library (com.torritor.android.lib.util.verify), which is not served.
package com.torritor.android.lib.util.verify;

/**
 * 参数校验失败。
 */
public class VerifyException extends Exception {
    private final String errorMsg;

    public VerifyException(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
