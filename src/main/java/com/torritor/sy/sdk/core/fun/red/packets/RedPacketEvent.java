/*
 * Red packet hooks with empty default bodies, so an implementer overrides only checkRedPacketRule
 * or report.
 */
package com.torritor.sy.sdk.core.fun.red.packets;

import com.torritor.sy.sdk.core.entity.RoleMessage;

/**
 * 红包事件，由 {@link RedPackets} 处理
 */
public interface RedPacketEvent {

    default void checkRedPacketRule(RoleMessage roleMessage) {
    }

    default void report(RoleMessage roleMessage) {
    }
}
