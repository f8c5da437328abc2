/*
 * Builds the data sent to the login page's init call. make reads the app key, channel and SDK
 * version from the global base message factory and the orientation from the util, then nests the
 * device and screen details built by ExtraDataBean.make.
 */
package com.torritor.sy.sdk.core.web;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;

/**
 * 登录页面的初始化数据：应用、渠道、屏幕方向和设备信息
 */
public class SyWebInit {

    private String appKey;
    private String channelId;
    private String sdkVersion;
    private boolean landscape;
    private ExtraDataBean extraData;

    public static SyWebInit make(Context context) {
        BaseMessageFactory base = SyGlobalUtils.syUtil().base();
        SyWebInit init = new SyWebInit();
        init.appKey = base.appKey();
        init.channelId = base.channelId();
        init.sdkVersion = base.getSdkVersion();
        // Orientation is captured once, at creation; a later rotation shows up only if make is
        // called again.
        init.landscape = SyGlobalUtils.syUtil().isLandscape(context);
        init.extraData = ExtraDataBean.make(context);
        return init;
    }

    /**
     * 设备信息（上报的 client_extra_data 也使用它）
     */
    public static class ExtraDataBean {
        private String deviceId;
        private String imei;
        private String oaid;
        private String androidId;
        private String deviceName;
        private String brand;
        private String model;
        private String osVersion;
        private String packageName;
        private String appVersionName;
        private int screenWidth;
        private int screenHeight;

        public static ExtraDataBean make(Context context) {
            BaseMessageFactory base = SyGlobalUtils.syUtil().base();
            // The screen size is in pixels from the given context's display metrics, so it follows
            // that context's current orientation.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            ExtraDataBean bean = new ExtraDataBean();
            bean.deviceId = base.deviceId();
            bean.imei = base.imei();
            bean.oaid = base.oaid();
            bean.androidId = base.androidId();
            bean.deviceName = base.getDeviceName();
            // Brand, model and OS release come from android.os.Build, not from the base factory.
            bean.brand = Build.BRAND;
            bean.model = Build.MODEL;
            bean.osVersion = Build.VERSION.RELEASE;
            bean.packageName = context.getPackageName();
            bean.appVersionName = base.getAppVersionName();
            bean.screenWidth = dm.widthPixels;
            bean.screenHeight = dm.heightPixels;
            return bean;
        }
    }
}
