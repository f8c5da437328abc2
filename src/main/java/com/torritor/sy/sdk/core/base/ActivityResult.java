/*
 * Pairs an activity result code with the Serializable class of the data it returns, so a caller
 * knows the expected payload type; both values are fixed at construction.
 */
package com.torritor.sy.sdk.core.base;

import java.io.Serializable;

/**
 * Activity 返回码及其携带数据的类型
 *
 * @param <T> 返回数据类型
 */
public class ActivityResult<T extends Serializable> {

    private final int resultCode;
    private final Class<T> dataClass;

    public ActivityResult(int resultCode, Class<T> dataClass) {
        this.resultCode = resultCode;
        this.dataClass = dataClass;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Class<T> getDataClass() {
        return dataClass;
    }
}
