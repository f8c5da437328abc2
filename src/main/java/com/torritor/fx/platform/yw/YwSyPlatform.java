/*
 * Registers a channel platform whose SDK factory is the YwSDK singleton and whose debug config
 * adapts the SDK core's global debug config when one exists.
 */
package com.torritor.fx.platform.yw;

import com.torritor.auto.service.channel.FxChannel;
import com.torritor.fx.platform.sy.base.BaseSyPlatform;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.YwSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.SdkFactory;

@FxChannel
public class YwSyPlatform extends BaseSyPlatform {

    @Override
    protected SdkFactory makeInstance() {
        return YwSDK.getInstance();
    }

    @Override
    public DebugConfig getDebugConfig() {
        com.torritor.sy.sdk.core.listener.DebugConfig debugConfig = SyGlobalUtils.instance().getDebugConfig();
        // Without an SDK-level config, the base platform's own default is returned instead.
        if (debugConfig != null) {
            return new YwSDKDebugConfig(debugConfig);
        }
        return super.getDebugConfig();
    }
}
