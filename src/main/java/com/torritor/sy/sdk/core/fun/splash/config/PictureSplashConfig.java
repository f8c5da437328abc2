package com.torritor.sy.sdk.core.fun.splash.config;

/**
 * 图片闪屏：依次显示 assets/splash 下的 splashscreen_序号[_颜色].png/jpg/jpeg
 *
 * @see com.torritor.sy.sdk.core.fun.splash.impl.SplashPictureFragment 图片闪屏
 */
public class PictureSplashConfig implements SplashConfig {
}
