/*
 * Shows the images from the assets folder splash one after another, ordered by the number in each
 * file name. onCreate creates the background handler. onViewCreated then posts one task per image
 * to that handler, and each task decodes its bitmap and hands it to the UI thread. A last task
 * posted after all of them closes the fragment.
 */
package com.torritor.sy.sdk.core.fun.splash.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.fun.splash.config.PictureSplashConfig;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.wx.fx.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashPictureFragment extends BaseFragment {

	public static final String TAG = "sy-splash-picture";

	/**
	 * 用于辨别闪屏文件
	 */
	private static final Pattern PATTERN_COMPILE =
			Pattern.compile("(splashscreen_)[\\d]+(_([0-9a-fA-F]{6}|[0-9a-fA-F]{8}))?(\\.)((png)|(jpeg)|(jpg))");

	/**
	 * 用于辨别闪屏的顺序
	 */
	private static final Pattern PATTERN_INDEX =
			Pattern.compile(
					"(?<=splashscreen_)[\\d]+(?=((_([0-9a-fA-F]{6}|[0-9a-fA-F]{8}))?\\.((png)|(jpeg)|(jpg))))");

	/**
	 * 用于读取闪屏文件名中的背景颜色
	 */
	private static final Pattern PATTERN_COLOR =
			Pattern.compile(
					"(?<=((splashscreen_)([\\d]{1,10})(_)))([0-9a-fA-F]{6}|[0-9a-fA-F]{8})(?=(\\.((png)|(jpeg)|(jpg))))");

	private SyHandler handler;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = SyGlobalUtils.syUtil().newAsyncHandler(TAG);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return LayoutInflater.from(inflater.getContext())
		                     .inflate(R.layout.sy_fragment_splash_picture, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ActUtil.getSerializable(PictureSplashConfig.class, getArguments());

		ImageView iv = view.findViewById(R.id.sy_splash_iv);
		try {
			AssetManager assetManager = getResources().getAssets();
			String[] splashes = assetManager.list("splash");
			// The filter uses matches(), so only whole file names that fit the pattern are kept.
			List<String> list = ListUtil.filter(splashes, s -> PATTERN_COMPILE.matcher(s).matches());
			if (ListUtil.isEmpty(list)) {
				Log.d(TAG, "没有找到闪屏图片");
				finish();
				return;
			}
			// Each name is keyed by its parsed index. Names such as splashscreen_1.png and
			// splashscreen_01.png both parse to key 1, and the map can keep only one of them.
			final Map<Integer, String> indexMap = ListUtil.toMap(list, s -> {
				Matcher matcher = PATTERN_INDEX.matcher(s);
				// find() always succeeds here because every name already passed PATTERN_COMPILE.
				matcher.find();
				return Integer.parseInt(matcher.group());
			});
			Set<Integer> indexSet = indexMap.keySet();
			List<Integer> indexList = new ArrayList<>(indexSet);

			// 排序闪屏图片
			Collections.sort(indexList);

			// Each image is posted as its own task. The 3-second sleep at the end of a task holds
			// that image on screen before the next task runs, as long as the handler runs tasks
			// one after another.
			for (Integer index : indexList) {
				handler.post(() -> {
					final String path = indexMap.get(index);
					try {
						final String splashPath = "splash/" + path;
						InputStream in = assetManager.open(splashPath);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();

						Matcher matcher = PATTERN_COLOR.matcher(path);

						SyGlobalUtils.syUtil().uiThread(() -> {
							iv.setImageBitmap(bitmap);
							if (matcher.find()) {
								final String color = matcher.group();
								// A 6-digit color such as ff0000 becomes #ff0000. An 8-digit color
								// is read by Color.parseColor as alpha followed by RGB.
								iv.setBackgroundColor(Color.parseColor("#" + color));
							} else {
								iv.setBackgroundColor(Color.WHITE);
							}
						});

						Log.d(TAG, "当前闪屏：" + splashPath);
						try {
							Thread.sleep(3000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
			}
			// This is posted after all the image tasks, so the fragment closes only after the last
			// image's 3-second wait.
			handler.post(() -> SyGlobalUtils.syUtil().uiThread(this::finish));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
