/*
 * Contract for setup that needs only the Application, run from Application onCreate.
 */
package com.torritor.sy.sdk.core.listener;

import android.app.Application;

/**
 * Application 初始化（Application#onCreate 中调用）
 */
public interface ApplicationInit {

    void init(Application application);
}
