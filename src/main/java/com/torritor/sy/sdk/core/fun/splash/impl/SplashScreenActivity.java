/*
 * Full-screen host activity that chooses a picture or a video splash fragment from the
 * SplashConfig it receives. show starts it for a result with the config attached and runs the
 * caller's SplashFinish callback when it returns. The chosen fragment gets the intent extras as
 * its arguments, which is how it reads the same config.
 */
package com.torritor.sy.sdk.core.fun.splash.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.fun.splash.config.PictureSplashConfig;
import com.torritor.sy.sdk.core.fun.splash.config.SplashConfig;
import com.torritor.sy.sdk.core.fun.splash.config.VideoSplashConfig;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;

/**
 * 展示闪屏的实现Activity
 * <li/> 包含方法 {@link #show(Activity, SplashConfig, SplashFinish)}
 * 其中第二个参数 {@link SplashConfig} 是可决定闪屏类型
 * <li/> 并且提供了两个类型： {@link SplashPictureFragment} （图片闪屏）
 * 以及 {@link SplashVideoFragment} （视频闪屏）
 */
public class SplashScreenActivity extends ContainerActivity {

	public static final String TAG = "sy-splash";

	/**
	 * 启动闪屏Activity
	 *
	 * @param activity 上下文
	 * @param config   配置
	 * @param finish   回调
	 */
	public static void show(Activity activity, SplashConfig config, SplashFinish finish) {
		// The callback ignores resultCode and data, so finish.finish() runs however the activity
		// ends.
		ActUtil.startActivityForResult(activity, SplashScreenActivity.class, config, (resultCode, data) -> {
			Log.d(TAG, "show: 闪屏结束");
			finish.finish();
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SyGlobalUtils.syUtil().miuiBottomBarMake(this);

		SplashConfig splashConfig = ActUtil.getSerializable(SplashConfig.class, getIntent());
		BaseFragment fragment;
		// A config that is null or of any other SplashConfig type gives no fragment, and the
		// activity closes at once, which still triggers the show callback.
		if (splashConfig instanceof PictureSplashConfig) {
			fragment = new SplashPictureFragment();
		} else if (splashConfig instanceof VideoSplashConfig) {
			fragment = new SplashVideoFragment();
		} else {
			finish();
			return;
		}
		// The fragments read their config from getArguments(), so they need the extras the config
		// was stored in.
		fragment.setArguments(getIntent().getExtras());
		replace(fragment);
	}

	/**
	 * The body is empty, so pressing back cannot skip the splash.
	 */
	@Override
	public void onBackPressed() {
	}
}
