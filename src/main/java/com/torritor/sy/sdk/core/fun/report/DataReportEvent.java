/*
 * Reporting hooks whose defaults do nothing: getRoleMessage returns null and the report methods
 * ignore their arguments, so an implementation overrides only what it handles. MAIN_HANDLER and
 * HANDLER are interface constants, set once from SyHandler.getUi when the interface is first
 * initialized.
 */
package com.torritor.sy.sdk.core.fun.report;

import android.content.Context;

import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.util.Map;

/**
 * 数据上报事件，由 {@link DataReportImpl} 处理
 */
public interface DataReportEvent {

    /**
     * 上报失败后重试使用的主线程 handler
     */
    SyHandler MAIN_HANDLER = SyHandler.getUi();

    /**
     * 与 MAIN_HANDLER 为同一实例
     */
    SyHandler HANDLER = MAIN_HANDLER;

    /**
     * 最近一次上报的角色信息，没有时为 null
     */
    default RoleMessage getRoleMessage() {
        return null;
    }

    default void clearRoleMessage() {
    }

    /**
     * 悬浮球相关打点
     */
    default void floatBallReport(Context context, ReportEnum event, Map<String, Object> extra) {
    }

    /**
     * 游戏流程打点
     */
    default void gameEvent(Context context, ReportEnum event, Map<String, Object> extra) {
    }
}
