/*
 * Declares the helpers for activity tracking, resources, assets, SharedPreferences and saving to
 * the gallery, which ActivityFactoryImpl implements and ActivityFactory exposes as a util module.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.DimenRes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Activity、资源与本地存储相关的工具
 */
public interface SyActivityFactory {

    /**
     * 私有 SharedPreferences
     *
     * @param name 文件名
     */
    SharedPreferences sp(String name);

    /**
     * SDK 全局的 SharedPreferences, {@link #putSp} 写入这里
     */
    SharedPreferences globalSP();

    /**
     * Each putSp overload writes one value into globalSP.
     */
    void putSp(String key, String value);

    void putSp(String key, int value);

    void putSp(String key, boolean value);

    /**
     * 当前可用(未结束)的最上层 Activity, 没有时返回 null
     */
    Activity getCurrentValidActivity();

    /**
     * 最上层 Activity 是否是 name, name 为类名或 Activity 的 toString()
     */
    boolean isTopActivity(String name);

    /**
     * 读取应用 manifest 的 meta-data, 没有时返回 defaultValue
     */
    String getMetaData(String key, String defaultValue);

    /**
     * Converts density-independent pixels to pixels for the current display.
     */
    float dp2px(float dp);

    float dimension(@DimenRes int id);

    /**
     * True for large and extra-large screen layouts.
     */
    boolean isPad();

    /**
     * Opens a file from the app's assets; the caller must close the returned stream.
     */
    InputStream getAssetsInputStream(String fileName) throws IOException;

    /**
     * 保存 base64 图片到相册
     */
    void downloadForPhoto(String base64);

    /**
     * 保存图片到相册
     */
    void downloadForPhoto(Bitmap bitmap, String fileName);
}
