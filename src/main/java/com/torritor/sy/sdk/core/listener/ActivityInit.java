/*
 * Contract for initialization that runs once the game's main Activity exists; it receives the init
 * config and reports completion through InitCallback, and it also extends ModelFactory.
 */
package com.torritor.sy.sdk.core.listener;

import android.app.Activity;

import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.factory.ModelFactory;

/**
 * Activity 初始化（游戏主 Activity 创建后调用）
 */
public interface ActivityInit extends ModelFactory {

    void init(Activity activity, SyInitConfig config, InitCallback callback);
}
