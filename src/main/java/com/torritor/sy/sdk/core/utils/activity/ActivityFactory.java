package com.torritor.sy.sdk.core.utils.activity;

import com.torritor.sy.sdk.core.listener.UtilModule;

/**
 * {@link com.torritor.sy.sdk.core.factory.UtilFactory#activity()}
 */
public interface ActivityFactory extends SyActivityFactory, UtilModule {
}
