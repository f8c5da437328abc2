/*
 * Fetches orders that the ad server lists for re-reporting and passes them one at a time to the
 * factory's patchOrder2Cps. A task run once a second calls reqAdPatchOrder and then
 * startPatchOrder2CPS. Each of the two throttles itself by its own interval in seconds, so most
 * ticks do nothing. The pending orders, the on/off flag and the CPS interval live in one
 * preference file, which the network callback and the timer share. Fetching needs a logged-in
 * user, the flag on, and a stored start time that falls today.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.CpsFactory;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public class CpsPatchOrder {
    public static final String TAG = "sy-cps-PayAgain";
    private final CpsFactory cpsFactory;
    private SharedPreferences sp;
    private UtilFactory utilFactory;
    private ScheduledExecutorService scheduled;
    /**
     * Seconds between ad server queries, reread from preferences on each attempt.
     */
    private Integer adAutoReport2AdServerTime = 0;
    /**
     * Seconds between CPS re-reports. The interval from the server's response is stored for this
     * one.
     */
    private Integer adPatch2CPSIntervalTime = 0;

    private static final int adPatch2AdServerDefaultTime = 3;
    private static final int adPatch2CpsDefaultTime = 300;

    private ScheduledFuture<?> patchFuture;

    /**
     * Epoch seconds of the last ad query. Starting at zero lets the first attempt through.
     */
    private long lastReqAdTime;
    /**
     * Epoch seconds of the last CPS re-report, also starting at zero.
     */
    private long last2CpsTime;
    private String channel;
    private String appkey;
    private Integer userId;

    /**
     * The flag as last read in reqAdPatchOrder, false until then.
     */
    private boolean isAutoReport;

    public CpsPatchOrder(CpsFactory cpsFactory, UtilFactory utilFactory) {
        this.cpsFactory = cpsFactory;
        this.utilFactory = utilFactory;
        String AD_PATCH_CPS_SP_NAME = "ad_pay_again_key";
        // Every key in this file is wiped together by clearAdPatchSP.
        this.sp = SyGlobalUtils.syUtil().activity().sp(AD_PATCH_CPS_SP_NAME);
        Log.w(TAG, "CpsPayAgain: isAutoReport-->" + isAutoReport);
        if (scheduled == null) {
            scheduled = SyGlobalUtils.syUtil().async().getScheduled();
        }
    }

    // 向AdSerer请求缺失的订单
    private void reqAdPatchOrder() {
        // 未登录，不允许该功能
        if (!utilFactory.config().isLogin()) {
            Log.e(TAG, "cpsPatchOrder: 未登录");
            return;
        }
        // 未开启 轮询Ad指定接口的缺失订单
        isAutoReport = sp.getBoolean("ad_auto_report", true);
        if (!isAutoReport) {
            Log.e(TAG, "adPatchOrder: 未收到开启轮询广告接口的请求");
            return;
        }
        final String nowMillsKey = "ad_now_mills";
        // A missing key falls back to the fixed default. Whenever the stored time is not today,
        // every key is cleared, pending orders and flag included, and this attempt ends.
        long startAutoReportTime = sp.getLong(nowMillsKey, 1689854400L);
        if (!TimeUtils.isToday(startAutoReportTime)) {
            clearAdPatchSP();
            return;
        }
        // Epoch seconds. With the last query at 100, a call at 102 and an interval of 3, 2 < 3 and
        // the call returns.
        final long nowTime = TimeUtils.getNowMills() / 1000;
        adAutoReport2AdServerTime = sp.getInt("ad_auto_adserver_time", adPatch2AdServerDefaultTime);
        Log.i(TAG, "reqAdPatchOrder: adAutoReport2AdServerTime-->" + adAutoReport2AdServerTime);
        // 未到 轮询Ad指定接口的缺失订单 时间间隔
        if ((nowTime - lastReqAdTime) < adAutoReport2AdServerTime) {
            Log.w(TAG, "ad接口请求间隔时间为\n" + (nowTime - lastReqAdTime) + "秒，未到间隔，不予放行");
            return;
        }
        Log.i(TAG, "查询ad后台中需要补报的订单");
        // Stamped before the request, so a slow or failed call still waits out the interval.
        lastReqAdTime = nowTime;
        userId = SyGlobalUtils.config().getUserId();
        channel = SyGlobalUtils.syUtil().base().channelId();
        appkey = SyGlobalUtils.syUtil().appKey();
        Log.w(TAG, "reqAdPatchOrder: uid->" + userId + "--channel->" + channel + "->" + appkey);
        utilFactory.http().adPatch().patchOrderList(String.valueOf(userId), channel, appkey)
                .enqueue(new EntityCallback<AdResp<AdSDKPayReportResp>>() {
                    @Override
                    public void onResponse(AdResp<AdSDKPayReportResp> body) throws Exception {
                        Log.i(TAG, "onResponse: "+ GsonUtils.toJson(body));
                        //　本次请求到Ad的时间间隔，下次请求时间继续
                        Integer interval = body.getData().getInterval();
                        // The server's interval sets the spacing of CPS re-reports, not of these
                        // queries.
                        if (interval != null) sp.edit().putInt("ad_patch_cps_interval_time", interval).apply();
                        // 新入库的订单
                        List<AdSDKPayReportResp.BaseOrderInfo> newPatchOrderList = body.getData().getList();
                        // 每次响应都带广告开关，若为ture则继续
                        if (body.getData().getAutoReport() != null) {
                            sp.edit().putBoolean("ad_auto_report", body.getData().getAutoReport()).apply();
                        }
                        // 把订单存储下来，与 startPatchOrder2CPS 的读改写互斥
                        if (newPatchOrderList.size() > 0) synchronized (CpsPatchOrder.this) {
                            List<AdSDKPayReportResp.BaseOrderInfo> patchOrderListFromSp = getPatchOrderListFromSp();
                            if (patchOrderListFromSp.size() > 0) {
                                for (AdSDKPayReportResp.BaseOrderInfo order : newPatchOrderList) {
                                    patchOrderListFromSp.add(order);
                                }
                                updatePatchOrderList2Sp(patchOrderListFromSp);
                            } else {
                                updatePatchOrderList2Sp(newPatchOrderList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AdResp<AdSDKPayReportResp>> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "cpsPatchOrder onFailure: " + t);
                    }
                });
    }

    // 缺失的订单存储到SP中，等待执行补报
    private void updatePatchOrderList2Sp(List<AdSDKPayReportResp.BaseOrderInfo> patchOrderList) {
        Log.i(TAG, "updatePatchOrderList2Sp: 更新Sp中存储的OrderList");
        String ADPatchOrderKey = "ad_patch_order_list";
        String patchOrderStr = new Gson().toJson(patchOrderList);
        sp.edit().putString(ADPatchOrderKey, patchOrderStr).apply();
    }

    /**
     * Returns an immutable empty list when nothing is stored or the JSON fails to parse. Otherwise
     * it returns the list Gson builds, which callers change in place.
     */
    private List<AdSDKPayReportResp.BaseOrderInfo> getPatchOrderListFromSp() {
        String ADPatchOrderKey = "ad_patch_order_list";
        String patchOrderStrInSP = sp.getString(ADPatchOrderKey, "");
        if (TextUtils.isEmpty(patchOrderStrInSP)) {
            return Collections.emptyList();
        }
        try {
            Type typeList = new TypeToken<List<AdSDKPayReportResp.BaseOrderInfo>>() {
            }.getType();
            return new Gson().fromJson(patchOrderStrInSP, typeList);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return Collections.emptyList();
        }
    }


    // Sp中存储的缺失订单补报到CPS方
    public synchronized void startPatchOrder2CPS() {
        // With nothing stored, no interval is checked and the timestamp stays unchanged.
        if (getPatchOrderListFromSp().size() < 1) return;
        adPatch2CPSIntervalTime = sp.getInt("ad_patch_cps_interval_time", adPatch2CpsDefaultTime);
        final long now2CpsTime = TimeUtils.getNowMills() / 1000;
        // With the default 300 and the last send at 1000, a call at 1200 returns and a call at
        // 1300 sends.
        if ((now2CpsTime - last2CpsTime) < adPatch2CPSIntervalTime) {
            Log.e(TAG, "Cps补报间隔时间为" + (now2CpsTime - last2CpsTime) + "秒 \n间隔未到，不预放行");
            return;
        }
        last2CpsTime = now2CpsTime;
        Log.w(TAG, "startPatchOrder2CPS");
        List<AdSDKPayReportResp.BaseOrderInfo> patchOrderListFromSp = getPatchOrderListFromSp();
        if (patchOrderListFromSp.size() > 0) {
            // Sends only the head order and removes it before writing the rest back. If
            // patchOrder2Cps throws, nothing is removed, but the timestamp has already moved on.
            AdSDKPayReportResp.BaseOrderInfo baseOrderInfo = patchOrderListFromSp.get(0);
            cpsFactory.patchOrder2Cps(baseOrderInfo);
            patchOrderListFromSp.remove(0);
        }
        updatePatchOrderList2Sp(patchOrderListFromSp);
        Log.i(TAG, "patch order one time \n 还有->" + patchOrderListFromSp.size() + "->条订单待补报");
    }

    private void clearAdPatchSP() {
        // Clears the whole file, not only the patch keys.
        sp.edit().clear().apply();
    }

    public void startPatch() {
        if (scheduled == null) {
            scheduled = utilFactory.async().getScheduled();
        }
        // Starts a task only when none exists or the last one has ended. A fixed-rate task stops
        // for good once a run throws, and isDone then lets this method start it again.
        if (patchFuture == null || patchFuture.isDone()) {
            Log.d(TAG, "startReport: 创建patchFuture");
            // Runs at once and then every 1000 ms. The request in reqAdPatchOrder returns before
            // its response arrives, so the orders it brings are sent on later ticks.
            patchFuture = scheduled.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    reqAdPatchOrder();
                    startPatchOrder2CPS();
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);

        }
    }
}
