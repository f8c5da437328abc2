/*
 * Hosts the web payment page and turns the activity's result code into a PayResult for the
 * caller's listener. pay() starts this activity with the PayInfo, onCreate puts a PayFragment in
 * the container with the intent extras as its arguments, and the fragment or a back press sets the
 * result code that the callback switches on.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.fun.pay.PayResult;
import com.torritor.sy.sdk.core.fun.pay.PayResultListener;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;

public class PayActivity extends ContainerActivity {
    public static final int PAY_SUCCESS = 11111;
    public static final int PAY_FAILURE = 22222;
    public static final int PAY_CANCEL = 333333;

    private PayFragment fragment;

    /**
     * The callback reports exactly one of four outcomes. A code that matches none of the three
     * constants, for example 0 when no result was set, falls to default and reports NONE.
     */
    public static void pay(Activity activity, PayInfo payInfo, PayResultListener listener) {
        ActUtil.startActivityForResult(activity, PayActivity.class, payInfo, (resultCode, data) -> {
            switch (resultCode) {
                case PAY_SUCCESS://成功
                    listener.payResult(PayResult.SUCCESS, "支付完成");
                    break;
                case PAY_FAILURE://失败
                    listener.payResult(PayResult.FAILURE, "支付失败");
                    break;
                case PAY_CANCEL://取消
                    listener.payResult(PayResult.CANCEL, "支付取消");
                    break;
                default://未知
                    listener.payResult(PayResult.NONE, "未知情况，请以游戏内实际支付为准");
                    break;
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smallContainer(false);
        // On recreation the fragment manager restores the fragment itself, so adding one again
        // would stack a second page, and the fragment field stays null in that case.
        if (savedInstanceState == null) {
            fragment = new PayFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(getContainerId(), fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel code is set before the activity finishes, so the result callback sees
        // PAY_CANCEL.
        setResult(PAY_CANCEL);
        super.onBackPressed();
    }
}
