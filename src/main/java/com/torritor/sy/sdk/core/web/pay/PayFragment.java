/*
 * Loads the configured payment URL in the SDK web view and passes the page's outcomes back as
 * PayActivity result codes. loadBefore installs the pay clients, sends the PayInfo from the
 * arguments to the page, and registers an app-market observer that maps its result to a code and
 * finishes. Page calls drive the rest: getOrdersInfo records the order and sets orderPay, which
 * makes later resumes ask the page to recheck the order; the success handler reports and finishes;
 * the failure handler only sets the code.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.util.Log;

import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.lib.jsbridge.proxy.SyWeb;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.cps.CpsPayOrdersInfo;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;
import com.torritor.sy.sdk.core.web.pay.entity.PayFinishInfo;

public class PayFragment extends WebFragment {
    private PayCallApi payCallApi;
    private boolean orderPay = false;

    @Override
    protected String webUrl() {
        return SyGlobalUtils.config().webUrl().get(URLType.PAY);
    }

    @Override
    protected void loadBefore(SDKWebView web, CallApi api) {
        web.setWebViewClient(new SyPayWebViewClient(web, api));
        web.setWebChromeClient(new SyPayWebChromeClient(web));
        payCallApi = web.create(PayCallApi.class);
        // payReport only builds the call, and invoke() is what sends the PayInfo to the page.
        payCallApi.payReport(ActUtil.getSerializable(PayInfo.class, getArguments())).invoke();
        WebBridgeObserver webBridgeObserver =
                AppMarket.singleInstance().payWebObserver(this, web, (result, message) -> {
                    // The code starts as PAY_FAILURE, so any result other than SUCCESS, FAILURE or
                    // CANCEL, such as NONE, finishes as a failure.
                    int resultCode = PayActivity.PAY_FAILURE;
                    switch (result) {
                        case SUCCESS:
                            resultCode = PayActivity.PAY_SUCCESS;
                            break;
                        case FAILURE:
                            resultCode = PayActivity.PAY_FAILURE;
                            break;
                        case CANCEL:
                            resultCode = PayActivity.PAY_CANCEL;
                            break;
                        default:
                            break;
                    }
                    setResult(resultCode);
                    finish();
                });
        web.register(webBridgeObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // orderPay is never reset, so once an order exists every later resume of this fragment
        // repeats the check.
        if (orderPay) {
            // The close and the state check run 2000 ms after resume on the UI handler.
            SyHandler.getUi().postDelayed(() -> {
                callApi.closeOrderFrame("1");
                payCallApi.checkOrderState();
            }, 2000);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void closeListener() {
        // Closing the page counts as a cancel unless a later setResult replaces the code.
        setResult(PayActivity.PAY_CANCEL);
        super.closeListener();
    }

    //下单 和 支付成功，并且上报时使用
    @com.torritor.lib.jsbridge.SyHandler("getOrdersInfo")
    public void orderYes(@ToJson OrderInfo orderInfo) {
        // Set before the reports so that returning from an external payment app triggers the order
        // check in onResume.
        orderPay = true;
        Log.d("sy-web-view", "orderYes: " + SyGlobalUtils.syUtil().gson().toJson(orderInfo));
        SyGlobalUtils.event().createOrder(orderInfo);
        Cps.singleInstance().payOrders(new CpsPayOrdersInfo(orderInfo));
    }

    @com.torritor.lib.jsbridge.SyHandler("registFunSuccessReportFunction")
    public boolean paySuccess(@ToJson PayFinishInfo payFinishInfo) {
        Log.d("sy-web-view", "paySuccess: " + SyGlobalUtils.syUtil().gson().toJson(payFinishInfo));
        // The result is set before finish(), and the two order reports are posted to the UI
        // thread, so they can run after finish() below.
        setResult(PayActivity.PAY_SUCCESS);
        getActivity().runOnUiThread(() -> {
            SyGlobalUtils.event().paySuccessOrder(payFinishInfo.getYwOrderSn());
            SyGlobalUtils.event().sendOrderPayFinishUploadReport(payFinishInfo.getYwOrderSn());
        });
        SyGlobalUtils.event().vipShowPopup(getActivity(), payFinishInfo);

        //处理结束 关闭本页面
        finish();
        return true;
    }

    @com.torritor.lib.jsbridge.SyHandler("registFunFailFunction")
    public boolean payFailure() {
        Log.d("sy-web-view", "payFailure: ");
        // The page stays open, so a later close through closeListener replaces this code with
        // PAY_CANCEL.
        setResult(PayActivity.PAY_FAILURE);
        return true;
    }


    /**
     * web.create builds an implementation whose methods call the page handlers named in the
     * annotations; ThirdWebFragment uses it too.
     */
    public interface PayCallApi {
        @SyCallHandler("registFunReportFunction")
        SyWeb.Call payReport(PayInfo info);

        @SyCallHandler("checkOrderState")
        void checkOrderState();
    }

}
