package com.torritor.sy.sdk.core.plugin.am;

/**
 * 无容器登录回调：应用市场自己完成登录后，SDK 再用登录信息打开登录页
 */
public interface NoContainerLoginCallback extends AppMarketLoginCallback {
}
