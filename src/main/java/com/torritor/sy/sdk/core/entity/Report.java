package com.torritor.sy.sdk.core.entity;

/**
 * 角色上报的时机，游戏调用 reportedData 时传入
 */
public enum Report {
    // 进入选服界面
    SELECT_SERVER_PAGE,
    // 进入创角界面
    CREATE_ROLE_PAGE,
    // 创角成功
    CREATE_ROLE,
    // 进入游戏
    ENTER_GAME,
    // 角色升级（信息变化）
    UPGRADE_LEVEL
}
