package com.torritor.sy.sdk.core.utils.sys;

/**
 * 安装权限检查结果
 */
public interface CheckInstallResult {

    /**
     * @param canInstall 是否可以安装
     */
    void install(boolean canInstall);
}
