package com.torritor.sy.sdk.core.plugin;

import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.ActivityLifecycle;

/**
 * 应用市场插件工厂, 同时接收 Activity 生命周期和角色上报
 */
public interface AppMarketFactory extends AppMarket, ActivityLifecycle {

    /**
     * @param report      上报的信息
     * @param roleMessage 角色信息
     */
    void reportedData(Report report, RoleMessage roleMessage);
}
