/*
 * Supplies app and device identity: the manifest app key and channel, the package label and
 * versions, and a device ID chosen from IMEI, OAID, Android ID and a generated UUID. Persistent
 * values such as the OAID and the local UUID live in the global SharedPreferences of
 * utilFactory.activity(), and meta-data is read through its getMetaData, so that module must be
 * usable first. getExtraDataMap gathers these values into a map, and getExtraData serializes that
 * map with utilFactory.gson().
 */
package com.torritor.sy.sdk.core.utils.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.Cps;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * {@link UtilFactory#base()}
 */
@SyInnerMapKey(UtilModule.class)
@SyInnerObject(UtilFactory.class)
public class BaseFactoryImpl implements BaseFactory {

    public static final String TAG = "sy-base";

    /**
     * SDK 版本
     */
    public static final String SDK_VERSION = "1.0.0";

    /**
     * 应用 manifest 中的 meta-data 名
     */
    public static final String META_APP_KEY = "SY_APP_KEY";
    public static final String META_CHANNEL_ID = "SY_CHANNEL_ID";

    /**
     * globalSP 中保存的 oaid 与本机 UUID
     */
    public static final String SP_OAID_KEY = "sy-oaid";
    public static final String SP_LOCAL_UUID_KEY = "sy-local-uuid";

    private final UtilFactory utilFactory;

    /**
     * Only a non-empty IMEI is cached; an empty result is recomputed on every call.
     */
    private volatile String imei;

    public BaseFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
    }

    private Context context() {
        return utilFactory.application();
    }

    @Override
    public String appKey() {
        // Returns "" when the key is absent; getMetaData also turns numbers into text and strips
        // an "id=" prefix.
        return utilFactory.activity().getMetaData(META_APP_KEY, "");
    }

    @Override
    public String appName() {
        Context context = context();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    @Override
    public String channelId() {
        return utilFactory.activity().getMetaData(META_CHANNEL_ID, "");
    }

    @Override
    public String deviceId() {
        // All three sources are queried up front, and the first non-empty one wins in the order
        // imei, oaid, androidId; for example, "", "", "abc" gives "abc".
        String[] ids = {imei(), oaid(), androidId()};
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        // When all three are empty, the persisted UUID is the stable fallback.
        return localUUID();
    }

    @SuppressLint("HardwareIds")
    @Override
    public String androidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 需要 READ_PHONE_STATE 权限, Android 10 起无法获取
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    @Override
    public String imei() {
        if (imei != null) {
            return imei;
        }
        Context context = context();
        // On Android 10 (Q) and later, or without READ_PHONE_STATE, returns "" without touching
        // TelephonyManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                imei = id;
                return id;
            }
        } catch (Exception e) {
            Log.e(TAG, "imei: ", e);
        }
        return "";
    }

    /**
     * 已保存的 oaid (CPS 插件接管获取时由 {@link #syncOAID} 保存), 没有时为空字符串
     */
    @Override
    public String oaid() {
        // Reads the value stored by syncOAID; it is "" until the plugin hands one back.
        return utilFactory.activity().globalSP().getString(SP_OAID_KEY, "");
    }

    @Override
    public void syncOAID(RequestOAIDCallback callback) {
        // 插件接管时, 保存其交回的 oaid 后回调; 否则回调已保存的值
        boolean intercept = Cps.singleInstance().oaidIntercept(oaid -> {
            Log.d(TAG, "syncOAID(cps): " + oaid);
            utilFactory.activity().putSp(SP_OAID_KEY, oaid);
            callback.callback(oaid);
        });
        // If the plugin does not intercept, the callback runs at once with the stored value, which
        // may be "".
        if (!intercept) {
            String oaid = oaid();
            Log.d(TAG, "syncOAID: " + oaid);
            callback.callback(oaid);
        }
    }

    @Override
    public String oaIdForUUID() {
        String oaid = oaid();
        return TextUtils.isEmpty(oaid) ? localUUID() : oaid;
    }

    @Override
    public synchronized String localUUID() {
        String uuid = utilFactory.activity().globalSP().getString(SP_LOCAL_UUID_KEY, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            utilFactory.activity().putSp(SP_LOCAL_UUID_KEY, uuid);
        }
        return uuid;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    private PackageInfo packageInfo() {
        Context context = context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "packageInfo: ", e);
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public String appKeyVersion() {
        PackageInfo info = packageInfo();
        // The versionCode as text, so 12 gives "12"; returns "" if the package lookup failed.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    @Override
    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @Override
    public String getDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public Map<String, String> getExtraDataMap() {
        // A new HashMap is built on each call, so callers can modify it without affecting later
        // results.
        Map<String, String> map = new HashMap<>();
        // Calling localUUID here creates and stores a UUID if none exists yet.
        map.put("android_uuid", localUUID());
        map.put("oaid", oaid());
        map.put("imei", imei());
        map.put("android_id", androidId());
        map.put("jh_channel", channelId());
        map.put("appkey", appKey());
        map.put("device_brand", Build.BRAND);
        return map;
    }

    @Override
    public String getExtraData() {
        return utilFactory.gson().toJson(getExtraDataMap());
    }
}
