/*
 * Gives CPS channels empty lifecycle hooks and shared ad-reporting code. checkChannelReport asks
 * the ad server whether this session may report, stores the answer in canReport and passes it to a
 * listener. When the server asks for it, it also saves auto-report timing in preferences. reportAd
 * sends an event to the sdkLog endpoint with device ids, a time-based signature and a JSON map
 * built by getContent. patchOrder creates one CpsPatchOrder on first use and starts it.
 * reportPatchOrder2SdkLog marks its events with autoReport=1.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.AbstractExpendsFactory;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * 默认Cps工厂
 */
public abstract class AbstractCpsFactory extends AbstractExpendsFactory implements CpsFactory {

    /**
     * 所有的cps实现必须依次唯一
     *
     * @return tag 标识
     */
    @Override
    public String tag() {
        // The tag comes from the runtime class's simple name, so each subclass gets its own
        // preferences file through sp(). Two classes with the same simple name would share one
        // file.
        return "sy-cps-" + this.getClass().getSimpleName();
    }

    protected SharedPreferences sp() {
        return this.activity().sp(tag());
    }

    /**
     * Created on the first patchOrder call and reused on every later call.
     */
    private CpsPatchOrder cpsPatchOrder;

    ////////////////////////////////////////////////// 判断是否能上报 ///////////////////////////////////////////
    // 用于判断此次会话是否能够进行上报

    volatile boolean canReport = false;
    // Pack_Time 是打包时间 打包的时候会记住这次时间
    public static final String PACK_TIME = "Pack_Time";
    public static final String CHANNEL_PACK_TIME = "WX_SY_CHANNEL_PACK_TIME";

    //////////////////////////////// 补偿订单数据 ////////////////////////////////////
    public static final String AD_PATCH_CPS_INTERVAL_TIME = "ad_patch_cps_interval_time";
    /**
     * checkChannelReport writes AD_AUTO_REPORT, AD_NOW_MILLS and AD_AUTO_ADSERVER_TIME into the
     * preferences file named by AD_PAY_AGAIN_KEY.
     */
    public static final String AD_AUTO_REPORT = "ad_auto_report";
    public static final String AD_AUTO_ADSERVER_TIME = "ad_auto_adserver_time";
    public static final String AD_NOW_MILLS = "ad_now_mills";
    public static final String AD_PAY_AGAIN_KEY = "ad_pay_again_key";
    public static final String AD_PATCH_ORDER_LIST = "ad_patch_order_list";

    /**
     * Lifecycle hooks are left empty, so a channel overrides only the events it tracks.
     */
    @Override
    public void initApplication(Application application) {

    }

    /**
     * @param activity 上下文对象
     */
    @Override
    public void init(Activity activity) {
    }

    @Override
    public void loginSuccess(CpsLoginSuccess cpsLoginSuccess) {

    }

    @Override
    public void logoutEvent() {

    }

    /**
     * @param cpsPayOrdersInfo 支付后票据
     */
    @Override
    public void payOrders(CpsPayOrdersInfo cpsPayOrdersInfo) {

    }

    @Override
    public void exit() {

    }

    @Override
    public boolean oaidIntercept(CpsFactory.OaidIntercept oaidIntercept) {
        // Returns false by default; a channel returns true to intercept.
        return false;
    }

    /**
     * Receives the check result. It is called only when reporting is allowed, or after a request
     * failure with an allow-all result.
     */
    public interface ReportListener {
        void report(AdReportCheckMessage report);
    }

    protected boolean isCanReport() {
        return canReport;
    }

    @Override
    public void checkChannelReport(int checkType, CheckReport.ReportType type, BigDecimal order, String orderSn, ReportListener report) {
        final String appKey = SyGlobalUtils.syUtil().appKey();
        // A missing id becomes the text "null", a missing user id becomes "", a null price becomes
        // BigDecimal.ZERO and a null order number becomes "null", so the request never carries a
        // null.
        final String channelId = Utils.notNull(SyGlobalUtils.syUtil().channelId(), "null");
        final String imei = Utils.notNull(SyGlobalUtils.syUtil().imei(), "null");
        final String oaid = Utils.notNull(SyGlobalUtils.syUtil().oaid(), "null");
        final Integer userId = SyGlobalUtils.syUtil().config().getUserId();
        final String userIdStr = userId != null ? String.valueOf(userId) : "";
        String reportNames = String.valueOf(type.getValue());
        final BigDecimal orderPrice = Utils.notNull(order, BigDecimal.ZERO);
        final String promoteOrderSn = Utils.notNull(orderSn, "null");
        SyGlobalUtils.syUtil().ad()
                .sdkReportCheck(checkType, appKey, reportNames, channelId, imei, oaid, userIdStr, orderPrice, promoteOrderSn)
                .enqueue(new EntityCallback<AdResp<AdReportCheckMessage>>() {
                    @Override
                    public void onResponse(AdResp<AdReportCheckMessage> baseResp) throws Exception {
                        Log.i("sy-sdkReport", String.format("onResponse(%s): %s", type.name(), utilFactory.gson().toJson(baseResp)));
                        // On a non-zero code, canReport is left as it was and the listener is
                        // never called.
                        if (baseResp.getCode() != 0) {
                            Log.w(tag(), "onResponse: 检查 report code != 0");
                            return;
                        }
                        AdReportCheckMessage message = new AdReportCheckMessage();
                        // If getData() is null, the exception is printed and the message keeps its
                        // own default.
                        try {
                            message.setCanReport(baseResp.getData().getCanReport());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 1 能上报 0 不能上报
                        canReport = message.getCanReport() == 1;
                        try {
                            message.setPrice(baseResp.getData().getPrice());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (canReport) {
                            Map<String, String> content = getContent();
                            content.put("sdkReportV2Money", String.valueOf(baseResp.getData().getPrice()));
                            // The listener hears only the allowed case. A refusal updates
                            // canReport without any callback.
                            report.report(message);
                        }
                        // 获取能否启动补偿机制
                        try {
                            // A null flag fails to unbox and throws, and the Throwable catch below
                            // takes it, so no timing is saved.
                            Boolean isAutoReport = baseResp.getData().getAutoReport();
                            if (isAutoReport) {
                                // 保存当前时间 与 adserver 的时间
                                Long currentTime = TimeUtils.getNowMills();
                                SharedPreferences preferences = activity().sp(AD_PAY_AGAIN_KEY);
                                preferences.edit().putLong(AD_NOW_MILLS, currentTime).apply();
                                preferences.edit().putBoolean(AD_AUTO_REPORT, true).apply();
                                preferences.edit().putInt(AD_AUTO_ADSERVER_TIME, baseResp.getData().getAutoReportTime()).apply();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AdResp<AdReportCheckMessage>> call, @NotNull Throwable t) {
                        // A failed request counts as permission. canReport becomes true, and the
                        // listener gets canReport 1 and price zero, posted through MAIN_HANDLER.
                        super.onFailure(call, t);
                        Log.w(tag(), "媒体上报 false");
                        MAIN_HANDLER.post(() -> {
                            AdReportCheckMessage message = new AdReportCheckMessage();
                            message.setCanReport(1).setPrice(BigDecimal.ZERO);
                            canReport = message.getCanReport() == 1;
                            report.report(message);
                        });
                    }
                });
    }

    /**
     * 补偿 CPS上报
     */
    @Override
    public void patchOrder() {
        Log.w("sy-cps-patchOrder", "patchOrder: start 1");
        // Creating the patcher only once means repeated calls run startPatch on the same object.
        if (cpsPatchOrder == null) cpsPatchOrder = new CpsPatchOrder(this, utilFactory);
        Log.w("sy-cps-patchOrder", "patchOrder: start 2");
        cpsPatchOrder.startPatch();
    }

    public void reportAd(Integer type, String orderSn) {
        // Subclasses must carry @Cps, because getAnnotation returns null without it and the next
        // call throws.
        Cps factoryChannel = this.getClass().getAnnotation(Cps.class);
        reportAd(type, factoryChannel.sdkLogChannelType(), orderSn, getContent(), null);
    }

    //////////////////////////////////////////////////// 补偿上报方式 ///////////////////////////////////
    public void reportPatchOrder2SdkLog(/* 类型 */Integer type,/* 订单 */String orderSn) {
        Cps factoryChannel = this.getClass().getAnnotation(Cps.class);
        Map<String, String> content = getContent();
        // autoReport=1 sets compensated events apart from normal ones in the sent content.
        content.put("autoReport", "1");
        Log.w("sy-cps-pOrder2SdkLog", GsonUtils.toJson(content));
        reportAd(type, factoryChannel.sdkLogChannelType(), orderSn, content, null);
    }

    // 签名用的盐值
    private static final String SALT = "YOUR_SIGN_SALT";

    @Override
    public void reportAd(Integer type, Integer sdkChannel, String orderSn, Map<String, String> content, SdkLog sdkLog) {
        // The stamp is in seconds. The sign is the MD5 of the salt followed by the stamp's digits;
        // for example, stamp 1234 signs SALT + "1234".
        final long stamp = System.currentTimeMillis() / 1000;
        final String sign = Utils.md5(SALT + stamp);
        final String channelId = Utils.notNull(SyGlobalUtils.syUtil().channelId(), "");
        String imei = "null";
        String oaid = "null";
        // Without the privacy agreement, imei and oaid are sent as "null". With it, missing values
        // are sent as "".
        if (SyGlobalUtils.syUtil().config().isPrivateAgree()) {
            imei = Utils.notNull(SyGlobalUtils.syUtil().imei(), "");
            oaid = Utils.notNull(SyGlobalUtils.syUtil().oaid(), "");
        }

        final String userUuid = SyGlobalUtils.syUtil().localUUID();
        // A missing user id is sent as 0, and a null content map is serialized from an empty map.
        final Integer userId = Utils.notNull(SyGlobalUtils.syUtil().config().getUserId(), 0);
        final String adContent = SyGlobalUtils.syUtil().toJson(Utils.notNull(content, new HashMap<String, String>()));
        Log.d(tag(), "channelId: " + channelId);
        Log.d(tag(), "imei: " + imei);
        Log.d(tag(), "oaid: " + oaid);
        Log.d(tag(), "content: " + adContent);
        SyGlobalUtils.syUtil().ad().sdkLog(type, sdkChannel, stamp, imei, oaid, channelId, userId, Utils.notNull(orderSn, "null"), adContent, userUuid, sign).enqueue(new EntityCallback<AdResp<String>>() {
            @Override
            public void onResponse(AdResp<String> stringAdResp) throws Exception {
                Log.d(tag(), String.format("(.../sdk/log\t(channel/type)%d/%d）广告接口上报成功", sdkChannel, type));
                // Cps is marked active only when the caller passed an sdkLog whose active() is
                // true, and only after a response arrives.
                if (sdkLog != null && sdkLog.active()) {
                    com.torritor.sy.sdk.core.plugin.Cps.setActive(utilFactory, true);
                }

            }

            @Override
            public void onFailure(@NotNull Call<AdResp<String>> call, @NotNull Throwable t) {
                // A failure is only logged here and is not retried.
                super.onFailure(call, t);
                Log.d(tag(), String.format("(.../sdk/log\t(channel/type)%d/%d）广告接口上失败", sdkChannel, type));
            }
        });
    }

    @Override
    public void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo baseOrderInfo) {

    }

    @NonNull
    @Override
    public Map<String, String> getContent(int eventType, @Nullable CpsLoginSuccess loginSuccess, @Nullable CpsRegisterSuccess registerSuccess, @Nullable CpsPaySuccessInfo paySuccessInfo, @Nullable Report report, @Nullable RoleMessage roleMessage) {
        // Ignores every event argument and returns the base map. Subclasses override this to add
        // fields for a given event.
        return getContent();
    }

    /**
     * Builds a new map on each call, so callers can add keys without affecting other reports.
     * pack_Time comes from the PACK_TIME meta-data, or "" when that is absent, and report_time is
     * the formatted time of the call.
     */
    protected Map<String, String> getContent() {
        final String appName = base().appName();
        final String packageName = application().getPackageName();
        final String appKey = base().appKey();
        final String packTime = activity().getMetaData(PACK_TIME, "");
        Map<String, String> content = new HashMap<>();
        content.put("packageName", packageName);
        content.put("gameName", appName);
        content.put("yw_appkey", appKey);
        content.put("pack_Time", packTime);
        content.put("SY_SDK_VERSION", base().getSdkVersion());
        content.put("DEVICE_TYPE", "Android");
        content.put("BOARD", Build.BOARD);
        content.put("BRAND", Build.BRAND);
        content.put("DEVICE", Build.DEVICE);
        content.put("HARDWARE", Build.HARDWARE);
        content.put("PRODUCT", Build.PRODUCT);
        content.put("MODEL", Build.MODEL);
        content.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        content.put("RELEASE", Build.VERSION.RELEASE);
        content.put("report_time", Utils.date().format());
        content.put("appkey_version_code", utilFactory.base().appKeyVersion());
        content.put("user_unique_id", utilFactory.base().localUUID());
        return content;
    }

}
