/*
 * Tracks locally stored payment orders through three status values and reports confirmed payments
 * to the Cps plugin. createOrder stores a row with status 0. selectOrderInfo, run every 60 seconds
 * by the scheduler and on demand through handler, picks recent status 0 rows and asks the server
 * about each. A row the server confirms is set to 1, and invokePaySuccessMessage then moves it to
 * 2 and reports it to Cps once. paySuccessOrder can also set status 1 directly, and all rows live
 * in the LitePal database, looked up by orderSn.
 */
package com.torritor.sy.sdk.core.fun.pay;

import android.support.annotation.WorkerThread;
import android.util.Log;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.OrderResultMessage;
import com.torritor.sy.sdk.core.http.entity.SyOrderCheckReq;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

import retrofit2.Call;

public class OrderPolling {
    public static final String TAG = "sy-pay-poll";

    /**
     * Order numbers already reported by this instance, held in memory only; a row already at
     * status 2 is also skipped, because reporting looks only for status 1.
     */
    private final Set<String> reportOrderSet = new HashSet<>();
    private final UtilFactory utilFactory;
    private final ScheduledExecutorService scheduledExecutorService;

    public OrderPolling(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        scheduledExecutorService = utilFactory.async().getScheduled();
        handler = utilFactory.async().newAsyncHandler("order-poll-handler");
    }

    /**
     * Handle of the fixed-rate poll; null until startPolling first runs.
     */
    private ScheduledFuture<?> scheduledFuture;
    final SyHandler handler;

    public void startPolling() {
        // A repeat call while polling is live does nothing. A future that is done is replaced with
        // a new schedule, for example after a run threw, since the executor then stops repeating
        // it.
        if (scheduledFuture == null || scheduledFuture.isDone()) {
            Log.d(TAG, "startPolling: 启用");
            // First run 2 seconds after start, then every 60 seconds.
            scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(this::selectOrderInfo, 2, 60, TimeUnit.SECONDS);
        } else {
            Log.d(TAG, "startPolling: 早已启用");
        }
    }

    // Synchronized: checkOrder's run on handler and the scheduled poll must not query the same rows at once.
    @WorkerThread
    private synchronized void selectOrderInfo() {
        // With no logged-in user the server cannot be asked, so the run ends without touching any
        // row.
        if (!this.utilFactory.config().isLogin()) {
            return;
        }
        // The window opens 15 minutes before today's midnight, so an order placed at 23:50
        // yesterday is still polled today, while older orders are never rechecked.
        Utils.SyDate beginTime = Utils.date().beginOfDay().offsetMinute(-15);
        Utils.SyDate endTime = Utils.date().endOfDay();
        Log.d(TAG, "check Order: " + beginTime + "<==>" + endTime);
        // Only unpaid rows (status 0) checked at most 15 times are chosen, oldest first; each
        // query raises checkCount first, so a row drops out once its count passes 15.
        List<DbOrderInfo> infoList = LitePal.where("createTime > ? and createTime < ? and status = 0 and checkCount <= 15",
                String.valueOf(beginTime.getTime()),
                String.valueOf(endTime.getTime())
        ).order("createTime").find(DbOrderInfo.class);

        Log.d(TAG, "检测到本地有 " + infoList.size() + " 条订单未支付成功");

        for (DbOrderInfo orderInfo : infoList) {
            queryOrder(orderInfo);
        }
    }

    @WorkerThread
    private void queryOrder(DbOrderInfo orderInfo) {
        SyUserInfo userInfo = this.utilFactory.config().getUserInfo();

        Integer userId = userInfo.getUserId();
        String accessToken = userInfo.getAccessToken();
        String appKey = this.utilFactory.base().appKey();

        // The raised count is written by id before the request is sent, so a request that fails or
        // never answers still uses up one try.
        DbOrderInfo tmpOrderInfo = new DbOrderInfo()
                .setCheckCount(orderInfo.getCheckCount() + 1);

        tmpOrderInfo.update(orderInfo.getId());

        Call<SyResp<OrderResultMessage>> call = this.utilFactory.http().sy()
                .checkOrder(new SyOrderCheckReq()
                        .setUserId(userId)
                        .setAccessToken(accessToken)
                        .setAppKey(appKey)
                        .setOrderSn(orderInfo.getOrderSn())
                );

        EntityCallback.execute(call, new EntityCallback<SyResp<OrderResultMessage>>() {
            @Override
            public void onResponse(SyResp<OrderResultMessage> body) throws Exception {
                OrderResultMessage message = body.getContent();

                // A missing message or any payStatus other than 1 leaves the row at status 0 for
                // the next run.
                if (message != null && message.getPayStatus() != null && 1 == message.getPayStatus()) {
                    handler.post(() -> {
                        // The row is read again because it may have left status 0 since it was
                        // selected, for example through paySuccessOrder; only a row still at 0 is
                        // marked paid.
                        DbOrderInfo syncOrderInfo = LitePal.where("orderSn = ? and status = ?",
                                orderInfo.getOrderSn(),
                                "0"
                        ).findFirst(DbOrderInfo.class);

                        if (syncOrderInfo == null) {
                            return;
                        }

                        DbOrderInfo cpsOrderInfo = new DbOrderInfo()
                                .setStatus(1);
                        cpsOrderInfo.update(orderInfo.getId());

                        // Queues the report as a later task on the same handler, so it runs after
                        // this status change.
                        sendPaySuccessMessage(orderInfo.getOrderSn());
                    });
                }
            }
        });
    }

    /**
     * Every report, and so every use of reportOrderSet, runs inside a handler task; status 1 means
     * only rows already marked paid are reported.
     */
    public void sendPaySuccessMessage(String orderSn) {
        handler.post(() -> invokePaySuccessMessage(orderSn, 1, 1));
    }

    /**
     * Sets the row with this order number to status 1 whatever its current status; if no row
     * matches, the null row makes update throw and the exception is only printed.
     */
    public void paySuccessOrder(String orderSn) {
        try {
            DbOrderInfo orderInfo = LitePal.where("orderSn = ? ",
                    orderSn
            ).findFirst(DbOrderInfo.class);

            orderInfo.setStatus(1).update(orderInfo.getId());

            Log.d(TAG, "paySuccessOrder: 设置 订单 " + orderSn + " 支付成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokePaySuccessMessage(String orderSn, int time, int status) {
        // Without a live Cps plugin nothing is reported and the row stays at status 1.
        if (!Cps.isLive()) {
            return;
        }
        DbOrderInfo orderInfo = LitePal.where("orderSn = ? and status = ?",
                orderSn,
                String.valueOf(status)
        ).findFirst(DbOrderInfo.class);

        if (orderInfo == null) {
            return;
        }

        // Status 2 is written before the duplicate check, so the row is marked reported even when
        // this instance already sent it.
        DbOrderInfo cpsOrderInfo = new DbOrderInfo()
                .setStatus(2);
        cpsOrderInfo.update(orderInfo.getId());

        // An order number already sent by this instance is not sent to Cps a second time.
        if (reportOrderSet.contains(orderSn)) {
            return;
        }
        reportOrderSet.add(orderSn);

        Cps.singleInstance().paySuccess(new CpsPaySuccessInfo(orderInfo));

    }
    /**
     * Stores the order as status 0 with the current time as createTime, which puts it in today's
     * polling window; the other fields are copied from the inner bean for the later Cps report.
     */
    public void createOrder(OrderInfo orderInfo) {
        DbOrderInfo info = new DbOrderInfo();

        OrderInfo.OrderInfoBean infoBean = orderInfo.getOrderInfo();

        info.setStatus(0);
        info.setUserId(orderInfo.getUid());
        info.setOrderSn(infoBean.getYwOrderSn());
        info.setCreateTime(Utils.date());
        info.setPayType(orderInfo.getPayType());

        info.setProduct(infoBean.getProduct());
        info.setExchangeRate(infoBean.getExchangeRate());
        info.setAppRoleName(infoBean.getAppRoleName());
        info.setAppRoleId(infoBean.getAppRoleId());
        info.setTotalFee(infoBean.getTotalFee());
        info.setProductId(infoBean.getProductId());
        info.setServerId(infoBean.getServerId());
        info.setBody(infoBean.getBody());
        info.setNotifyUrl(infoBean.getNotifyUrl());

        // A false result is only logged; with no row stored, the order is never polled.
        boolean save = info.save();

        Log.d(TAG, "createOrder: 保存" + save);
    }


    /**
     * Runs one poll now on handler without starting or resetting the 60-second schedule.
     */
    public void checkOrder() {
        handler.post(this::selectOrderInfo);
    }
}
