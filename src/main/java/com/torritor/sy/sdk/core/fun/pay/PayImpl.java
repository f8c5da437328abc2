/*
 * Implements the SDK's payment entry points and hands order bookkeeping to an OrderPolling. pay
 * checks login and the request, adds the user's access token and opens PayActivity. The order
 * methods forward to OrderPolling, which exists only when the Cps plugin was live at
 * constructorInit. After a successful payment, paySuccessOrder also decides from config and the
 * user's charge total whether to show the guide opened by showCorpWechat.
 */
package com.torritor.sy.sdk.core.fun.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.torritor.android.lib.util.verify.Verify;
import com.torritor.android.lib.util.verify.VerifyException;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.Pay;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.pay.PayActivity;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

@SyInnerMapKey({Pay.class, PayEventCallback.class, UtilModule.class})
@SyInnerObject(UtilFactory.class)
public class PayImpl implements Pay, PayEventCallback, UtilModule {

    public static final String TAG = "sy-pay";

    private final UtilFactory utilFactory;

    public PayImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    // Null when Cps was not live at constructorInit, and also before constructorInit runs; every
    // forwarding method then skips order tracking.
    private OrderPolling orderPolling;

    @Override
    public void constructorInit() {
        // Cps is checked only here; if the plugin becomes live later, tracking does not start
        // until constructorInit runs again.
        if (Cps.isLive()) {
            orderPolling = new OrderPolling(utilFactory);
        } else {
            orderPolling = null;
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, final PayResultListener payResultListener) {
        // Login is checked first, then the fields through Verify; either failure shows a toast and
        // returns without opening the payment screen.
        if (!this.utilFactory.config().isLogin()) {
            Toast.makeText(activity, "尚未登录，请在登录后发起支付", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Verify.verify(payInfo);
        } catch (VerifyException e) {
            Log.e(TAG, "pay: " + e.getErrorMsg(), e);
            Toast.makeText(activity, "支付参数异常，请查看日志", Toast.LENGTH_SHORT).show();
            return;
        }

        SyUserInfo userInfo = this.utilFactory.config().getUserInfo();
        // The token comes from the current login and overwrites any value the caller set.
        payInfo.setAccessToken(userInfo.getAccessToken());

        PayActivity.pay(activity, payInfo, payResultListener);
    }

    @Override
    @SyLifecycle(SyLifeType.onCreate)
    public void payStartPolling() {
        // Bound to onCreate; startPolling ignores repeat calls while a schedule is live.
        if (orderPolling != null) {
            orderPolling.startPolling();
        }
    }

    @SyLifecycle(SyLifeType.onResume)
    public void checkOrder(Activity activity) {
        // Bound to onResume, so each resume triggers an immediate poll instead of waiting for the
        // next 60-second run.
        if (orderPolling != null) {
            orderPolling.checkOrder();
        }
    }

    @Override
    public void checkYesterdayOrder() {

    }

    @Override
    public void createOrder(OrderInfo orderInfo) {
        if (orderPolling != null) {
            orderPolling.createOrder(orderInfo);
        }
    }

    @Override
    public void sendOrderPayFinishUploadReport(String orderSn) {
        if (orderPolling != null) {
            // Only rows already at status 1 are reported, so this has no effect unless the order
            // was first marked paid, for example by paySuccessOrder.
            orderPolling.sendPaySuccessMessage(orderSn);
        }
    }

    @Override
    public void paySuccessOrder(String orderSn) {
        if (orderPolling != null) {
            orderPolling.paySuccessOrder(orderSn);
        }

        //支付成功后再次请求引导数据
        boolean isFirstShow = SyGlobalUtils.config().sdkConfig().checkPaySuccessCorpWechatFirst();
        // Two checks guard the guide: a config flag checked before any request, then a second
        // check against the user's total charged amount, which must also be above 0.
        if (isFirstShow) {
            SyGlobalUtils.config().sdkConfig().getUserChargeSumMoney(utilFactory.config().getUserId() + "", sumMoney -> {
                if (sumMoney > 0 && SyGlobalUtils.config().sdkConfig().checkPaySuccessCorpWechatSecond(sumMoney)) {
                    //满足条件 展示引导
                    SyGlobalUtils.config().sdkConfig().setCurrentShowActivityRuleJson(SDKConfigType.PAY_SUCCESS);
                    // The amount arrives in a callback that may run off the main thread, so the
                    // guide is shown through the UI thread.
                    SyGlobalUtils.syUtil().uiThread(() -> SyGlobalUtils.event().showCorpWechat());
                }
            });
        }
    }
}
