package com.torritor.sy.sdk.core.utils.base;

import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;

/**
 * {@link com.torritor.sy.sdk.core.factory.UtilFactory#base()}
 */
public interface BaseFactory extends BaseMessageFactory, UtilModule {
}
