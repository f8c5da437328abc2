/*
 * Declares what a CPS attribution plugin must handle: application and activity setup, activation,
 * registration, login, logout, order placement, payment success, role reports and exit. Before
 * some reports the plugin is asked through checkChannelReport whether reporting is allowed, and it
 * calls back the given ReportListener only when it is. Uploads to sdk/log go through reportAd,
 * using the map that getContent builds from whichever event objects are non-null. Missed payment
 * reports are resent through patchOrder and patchOrder2Cps. Because it extends ActivityLifecycle,
 * an implementation also receives the activity callbacks that interface declares.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.ActivityLifecycle;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPayOrdersInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Cps 插件工厂, 实现类需带 @Cps 注解; 上报方法用 @CheckReport / @SdkLog / @MoneyType 标注
 */
public interface CpsFactory extends ActivityLifecycle {

    /**
     * @return 标识, 所有的cps实现必须唯一
     */
    String tag();

    /**
     * Setup that needs only the Application; init below receives an Activity instead.
     */
    void initApplication(Application application);

    void init(Activity activity);

    /**
     * 激活上报
     */
    void active(Activity activity);

    void registerSuccess(CpsRegisterSuccess cpsRegisterSuccess);

    void loginSuccess(CpsLoginSuccess cpsLoginSuccess);

    void logoutEvent();

    /**
     * @param cpsPayOrdersInfo 下单信息
     */
    void payOrders(CpsPayOrdersInfo cpsPayOrdersInfo);

    /**
     * @param cpsPaySuccessInfo 支付成功信息, 金额单位见 @MoneyType
     */
    void paySuccess(CpsPaySuccessInfo cpsPaySuccessInfo);

    /**
     * @param report      上报的信息
     * @param roleMessage 角色信息
     */
    void reportedData(Report report, RoleMessage roleMessage);

    void exit();

    /**
     * @return 插件是否接管 oaid 的获取
     */
    boolean oaidIntercept(OaidIntercept oaidIntercept);

    /**
     * 检查此次是否能上报, 能上报时回调 report
     *
     * @param order 金额(元)
     */
    void checkChannelReport(int checkType, CheckReport.ReportType type, BigDecimal order, String orderSn, AbstractCpsFactory.ReportListener report);

    /**
     * 补偿 CPS上报
     */
    void patchOrder();

    /**
     * Resends one order described by AdSDKPayReportResp.BaseOrderInfo, whereas patchOrder takes no
     * argument.
     */
    void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo baseOrderInfo);

    /**
     * 上报到 sdk/log
     */
    void reportAd(Integer type, Integer sdkChannel, String orderSn, Map<String, String> content, SdkLog sdkLog);

    /**
     * @return 上报 sdk/log 的内容
     */
    @NonNull
    Map<String, String> getContent(int eventType, @Nullable CpsLoginSuccess loginSuccess, @Nullable CpsRegisterSuccess registerSuccess, @Nullable CpsPaySuccessInfo paySuccessInfo, @Nullable Report report, @Nullable RoleMessage roleMessage);

    /**
     * Callback passed into oaidIntercept; its onOaid receives the oaid string.
     */
    interface OaidIntercept {
        void onOaid(String oaid);
    }
}
