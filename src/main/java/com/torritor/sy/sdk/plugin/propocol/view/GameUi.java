/*
 * The four game-specific UIs that a build may select.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 游戏定制界面，取值为清单中 GAME_NAME_UI 的 meta-data
 */
public enum GameUi {
    ysmdsl,
    dhcl,
    dhmx,
    ssxcz
}
