/*
 * Lists the events a SyLifecycle method can subscribe to: the Activity callbacks plus initActivity
 * during SDK initialization.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

/**
 * 生命周期类型, 对应 Activity 的回调以及 SDK 的 Activity 初始化
 */
public enum SyLifeType {
    /**
     * init(Activity, SyInitConfig, InitCallback)
     */
    initActivity,
    onCreate,
    onStart,
    onResume,
    onPause,
    onStop,
    onRestart,
    onDestroy,
    onNewIntent,
    onActivityResult,
    onRequestPermissionsResult,
    onConfigurationChanged,
    onBackPressed
}
