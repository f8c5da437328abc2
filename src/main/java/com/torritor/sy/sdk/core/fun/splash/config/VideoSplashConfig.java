/*
 * Holds the raw resource ids of the landscape and portrait splash videos. SplashVideoFragment
 * reads these ids and plays the one that matches the screen's orientation.
 */
package com.torritor.sy.sdk.core.fun.splash.config;

import android.support.annotation.RawRes;

/**
 * @see com.torritor.sy.sdk.core.fun.splash.impl.SplashVideoFragment 视频闪屏
 */
public class VideoSplashConfig implements SplashConfig {

	/**
	 * Null means there is no landscape video, and SplashVideoFragment then closes without playing.
	 */
	@RawRes
	private Integer videoLandscape;

	@RawRes
	private Integer videoPortrait;

	public Integer getVideoLandscape() {
		return videoLandscape;
	}

	/**
	 * Returns this, so the two setters can be chained when building a config.
	 */
	public VideoSplashConfig setVideoLandscape(Integer videoLandscape) {
		this.videoLandscape = videoLandscape;
		return this;
	}

	public Integer getVideoPortrait() {
		return videoPortrait;
	}

	public VideoSplashConfig setVideoPortrait(Integer videoPortrait) {
		this.videoPortrait = videoPortrait;
		return this;
	}
}
