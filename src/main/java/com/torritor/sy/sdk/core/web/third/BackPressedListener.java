/*
 * Anything an implementation captures must also be serializable, or the Intent cannot be written.
 */
package com.torritor.sy.sdk.core.web.third;

import java.io.Serializable;

/**
 * 三方页面的返回键监听。随 {@link LoadConfig} 放进 Intent，所以是 Serializable
 */
public interface BackPressedListener extends Serializable {

    void onBackPressed();
}
