/*
 * Plays the configured raw-resource splash video in a VideoView and closes the fragment when
 * playback completes. The video is chosen by screen orientation from VideoSplashConfig. The
 * fragment closes right away if the config, the id for that orientation or the resource itself is
 * missing.
 */
package com.torritor.sy.sdk.core.fun.splash.impl;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.fun.splash.config.VideoSplashConfig;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.wx.fx.sdk.R;

import java.io.IOException;
import java.io.InputStream;

public class SplashVideoFragment extends BaseFragment {

	public static final String TAG = "sy-splash-video";

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return LayoutInflater.from(inflater.getContext())
		                     .inflate(R.layout.sy_fragment_splash_video, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 获取屏幕的宽、长
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Landscape whenever width is at least height, so 1920x1080 is landscape and a square
		// screen also counts as landscape.
		boolean landscape = (Math.max(metrics.widthPixels, metrics.heightPixels) == metrics.widthPixels);
		VideoSplashConfig config = ActUtil.getSerializable(VideoSplashConfig.class, getArguments());
		if (config == null) {
			Log.d(TAG, "未找到视频配置");
			finish();
			return;
		}
		Integer videoId = landscape ? config.getVideoLandscape() : config.getVideoPortrait();
		if (videoId == null) {
			Log.d(TAG, "未找到视频资源 " + (landscape ? "landscape" : "portrait"));
			finish();
			return;
		}


		// 检查资源是否存在
		try {
			// Opening the stream makes a bad id throw NotFoundException here, before playback is
			// attempted.
			InputStream inputStream = getResources().openRawResource(videoId);
			inputStream.close();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "未找到资源 " + videoId, e);
			finish();
			return;
		} catch (IOException e) {
			// A failure to close the stream is only logged, and playback still goes ahead.
			Log.e(TAG, "inputStream.close() error " + videoId, e);
		}


		Log.d(TAG, "播放：" + videoId.toString());

		VideoView videoView = view.findViewById(R.id.sy_splash_video);
		MediaController mediaController = new MediaController(getContext());
		// The controller is attached but hidden, so the user gets no playback controls.
		mediaController.setVisibility(View.GONE);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + videoId));
		try {
			videoView.start();
		} catch (Exception e) {
			Log.e("无法播放", "showAnimSplash: " + e);
		}
		videoView.requestFocus();

		// Completion closes the fragment, which ends the splash flow.
		videoView.setOnCompletionListener(mp -> finish());
	}


}
