/*
 * Tracks the app's activities and offers Context-based helpers for SharedPreferences, manifest
 * meta-data, resources, assets and saving images to the gallery. Once registered as the
 * application's lifecycle callbacks, from constructorInit, initActivity or
 * getCurrentValidActivity, it appends created and resumed activities to a weak-reference list and
 * drops destroyed ones. getCurrentValidActivity then walks that list from the end to find the most
 * recent live activity. Every other helper resolves its Context through utilFactory.application(),
 * so that application must be available before they are used.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link UtilFactory#activity()}
 */
@SyInnerMapKey(UtilModule.class)
@SyInnerObject(UtilFactory.class)
public class ActivityFactoryImpl implements ActivityFactory, Application.ActivityLifecycleCallbacks {

    public static final String TAG = "sy-activity";

    /**
     * 全局 SharedPreferences 文件名
     */
    public static final String GLOBAL_SP_NAME = "sy-global-sp";

    private final UtilFactory utilFactory;

    /**
     * 已创建的 Activity, 最近 resume 的在最后
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    /**
     * Stops the callbacks from being registered twice; it is read and set under the object lock in
     * registerCallbacks, and is volatile so other threads see the change.
     */
    private volatile boolean registered = false;

    public ActivityFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
        // If application() returns null here, registerCallbacks skips it and leaves registered
        // false, so a later initActivity or getCurrentValidActivity call can register instead.
        registerCallbacks(utilFactory.application());
    }

    /**
     * 初始化时记录游戏的 Activity, 并开始跟踪之后的 Activity
     */
    @SyLifecycle(SyLifeType.initActivity)
    public void initActivity(Activity activity) {
        registerCallbacks(activity.getApplication());
        // This activity may have been created before the callbacks were registered, so
        // onActivityCreated never recorded it; adding it here makes it the current activity.
        moveToTop(activity);
    }

    /**
     * Registers at most once: later calls return early, while a null application leaves the flag
     * unset so a later call can try again.
     */
    private synchronized void registerCallbacks(Application application) {
        if (registered || application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    private Context context() {
        return utilFactory.application();
    }

    @Override
    public SharedPreferences sp(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences globalSP() {
        return sp(GLOBAL_SP_NAME);
    }

    @Override
    public void putSp(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to globalSP readers in
        // this process at once.
        globalSP().edit().putString(key, value).apply();
    }

    @Override
    public void putSp(String key, int value) {
        globalSP().edit().putInt(key, value).apply();
    }

    @Override
    public void putSp(String key, boolean value) {
        globalSP().edit().putBoolean(key, value).apply();
    }

    @Override
    public synchronized Activity getCurrentValidActivity() {
        // Registration is retried here, so tracking still starts if neither constructorInit nor
        // initActivity managed to register.
        registerCallbacks(utilFactory.application());
        // Walks from the newest entry back, skipping cleared references and finishing or destroyed
        // activities; for example, with list [A, B] and B finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (isValid(activity)) {
                return activity;
            }
        }
        // When no tracked activity is usable, falls back to the main activity recorded at SDK
        // init, which must pass the same validity test.
        Activity main = SyGlobalUtils.instance().getInitMainActivity();
        return isValid(main) ? main : null;
    }

    private static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public boolean isTopActivity(String name) {
        Activity top = getCurrentValidActivity();
        // Matches either the class name, such as "com.example.MainActivity", or the exact
        // toString() text; returns false when there is no valid activity.
        return top != null && (top.getClass().getName().equals(name) || top.toString().equals(name));
    }

    /**
     * meta-data 值为数字时转为字符串, 前缀 "id=" 会被去掉
     */
    @Override
    public String getMetaData(String key, String defaultValue) {
        try {
            Context context = context();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing metaData bundle and a missing key both lead to defaultValue.
            Object value = metaData == null ? null : metaData.get(key);
            if (value == null) {
                return defaultValue;
            }
            // Non-string values are turned into text, so an integer 123 gives "123"; "id=abc " is
            // trimmed, loses its prefix and gives "abc".
            String str = String.valueOf(value).trim();
            if (str.startsWith("id=")) {
                str = str.substring("id=".length()).trim();
            }
            return str;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaData: " + key, e);
            return defaultValue;
        }
    }

    @Override
    public float dp2px(float dp) {
        // Scales by the display density; for example, 16dp at density 2.0 gives 32.0px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics());
    }

    @Override
    public float dimension(int id) {
        return context().getResources().getDimension(id);
    }

    @Override
    public boolean isPad() {
        // Masks out the size bits, so only SIZE_LARGE and SIZE_XLARGE count as at or above LARGE.
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public InputStream getAssetsInputStream(String fileName) throws IOException {
        return context().getAssets().open(fileName);
    }

    @Override
    public void downloadForPhoto(String base64) {
        try {
            // 去掉 "data:image/png;base64," 之类的前缀
            String data = base64.substring(base64.indexOf(',') + 1);
            // With no comma, indexOf gives -1 and the whole input is decoded; malformed Base64
            // throws IllegalArgumentException, which is caught below.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes that are not an image, and then nothing is
            // saved.
            if (bitmap == null) {
                Log.e(TAG, "downloadForPhoto: 图片解析失败");
                return;
            }
            // The file name is the current time in milliseconds plus ".png".
            downloadForPhoto(bitmap, System.currentTimeMillis() + ".png");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "downloadForPhoto: ", e);
        }
    }

    @Override
    public void downloadForPhoto(Bitmap bitmap, String fileName) {
        ContentResolver resolver = context().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            // Inserting a row with the display name and PNG type yields the Uri to write into; a
            // null result means no row was created.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                Log.e(TAG, "downloadForPhoto: 无法创建图片 " + fileName);
                return;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return;
            }
            try {
                // Closing in finally releases the stream even if compress throws; that exception
                // then reaches the outer catch.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            Log.d(TAG, "downloadForPhoto: 已保存 " + uri);
        } catch (Exception e) {
            // 没有存储权限等情况
            Log.e(TAG, "downloadForPhoto: ", e);
        }
    }

    /**
     * Removing before appending keeps each activity in the list at most once and puts it at the
     * end, where getCurrentValidActivity looks first.
     */
    private synchronized void moveToTop(Activity activity) {
        remove(activity);
        activities.add(new WeakReference<>(activity));
    }

    private synchronized void remove(Activity activity) {
        // Iterates backwards so that removals don't shift indices still to be visited; it also
        // purges references the garbage collector has cleared.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Recording on creation makes an activity findable before its first resume.
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moving a resumed activity to the end makes the list order follow the latest resume
        // rather than creation.
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // isValid would skip destroyed activities anyway; removing them keeps the list from
        // growing.
        remove(activity);
    }
}
