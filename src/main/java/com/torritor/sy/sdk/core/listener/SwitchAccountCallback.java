/*
 * Callback run when the user confirms the switch-account dialog with yes.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 切换账号弹窗点击“是”
 */
public interface SwitchAccountCallback {

    void switchAccountYes();
}
