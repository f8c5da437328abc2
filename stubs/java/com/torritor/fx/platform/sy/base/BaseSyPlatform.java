// Stand-in for the fusion host's channel base class (com.torritor.fx.platform), which is not served.
package com.torritor.fx.platform.sy.base;

import com.torritor.fx.sdk.core.listener.DebugConfig;

/**
 * 融合宿主的渠道基类：宿主加载带 @FxChannel 的子类，通过 getInstance() 取得 SDK 工厂。
 * 宿主不依赖 SDK 的类型，工厂以 Object 交出（子类可用协变返回类型，如 SdkFactory）。
 */
public abstract class BaseSyPlatform {
    private volatile Object instance;

    // 由渠道创建 SDK 工厂
    protected abstract Object makeInstance();

    // 宿主取工厂：只创建一次
    public Object getInstance() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = makeInstance();
                }
            }
        }
        return instance;
    }

    // 宿主默认：无调试配置（正式环境）
    public DebugConfig getDebugConfig() {
        return null;
    }
}
