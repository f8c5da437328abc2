package com.torritor.sy.sdk.core.fun.splash.config;

import java.io.Serializable;

/**
 * 闪屏配置，其类型决定闪屏方式：{@link PictureSplashConfig} 图片，{@link VideoSplashConfig} 视频
 */
public interface SplashConfig extends Serializable {
}
