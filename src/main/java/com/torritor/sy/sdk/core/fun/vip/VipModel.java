/*
 * Checks whether the logged-in user is a VIP and opens VIP web pages through the third-party
 * container activity. isVIP builds a check request from the app key and user id, sends it
 * asynchronously through VipApi on the SY server, and turns the reply into a boolean for the
 * listener. showVIPWindows and vipShowPopup both load a page, but vipShowPopup opens the link from
 * a payment result at most once per uid, using a flag in SharedPreferences. The injected
 * UtilFactory provides config, HTTP and Gson access for every method.
 */
package com.torritor.sy.sdk.core.fun.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.Vip;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.api.VipApi;
import com.torritor.sy.sdk.core.http.entity.SyVipCheckReq;
import com.torritor.sy.sdk.core.http.entity.SyVipResp;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.web.pay.entity.PayFinishInfo;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * vip
 *
 */
@SyInnerMapKey(value = {Vip.class, VipEvent.class})
@SyInnerObject(UtilFactory.class)
public class VipModel implements Vip, VipEvent {

    private final UtilFactory utilFactory;

    public VipModel(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    public static final String TAG = "sy-vip";

    @Override
    public void isVIP(CallbackListener<Boolean> listener) {
        // When logged out, the toast is shown and the method returns before any request, so the
        // listener is never invoked in that case.
        if (!utilFactory.config().isLogin()) {
            Toast.makeText(utilFactory.application(), "尚未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        utilFactory
                .http()
                .create(ReqServer.SY_SERVER, VipApi.class)
                .checkVip(new SyVipCheckReq()
                        .setAppKey(utilFactory.base().appKey())
                        .setUserId(utilFactory.config().getUserId()))
                .enqueue(new EntityCallback<SyVipResp>() {
                    @Override
                    public void onResponse(SyVipResp body) throws Exception {
                        Log.d(TAG, "check-vip " + utilFactory.gson().toJson(body));
                        // Only a non-null body with code 1 reports true; a null body or any other
                        // code, such as 0, reports false.
                        listener.invoke(body != null && 1 == body.getCode());
                    }

                    @Override
                    public void onFailure(@NotNull Call<SyVipResp> call, @NotNull Throwable t) {
                        // Calling super first keeps the base class's failure logging. The listener
                        // then gets false for transport errors, HTTP errors, exceptions routed
                        // here by the base class, and token expiry, because tokenStatusCheck also
                        // calls onFailure.
                        super.onFailure(call, t);
                        listener.invoke(false);
                    }
                });

    }

    @Override
    public void showVIPWindows(Context context) {
        // The window URL comes from config and is shown with the SMALL size type, while
        // vipShowPopup uses LoadConfig's default size.
        ThirdApplicationContainerActivity
                .load(context, new LoadConfig(utilFactory.config().webUrl().vipWindowUrl())
                        .setSizeType(LoadConfig.SizeType.SMALL));
    }

    @Override
    public void vipShowPopup(Context context, PayFinishInfo info) {
        // The flag store is reached through SyGlobalUtils instead of the injected utilFactory.
        final SharedPreferences sp = SyGlobalUtils.syUtil().activity().sp("pay_result_config");
        //记录已展示，同一用户不再重复弹出
        String saveSPKey = "vip_link_look" + info.getUid();
        // The default is false, so the first call for a uid opens the link.
        boolean vipLinkLook = sp.getBoolean(saveSPKey, false);
        if (!vipLinkLook) {
            String vipLink = info.getVipLink();
            ThirdApplicationContainerActivity
                    .load(context, new LoadConfig(vipLink));
            // The flag is set only after load has been called, and apply writes it asynchronously.
            sp.edit().putBoolean(saveSPKey, true).apply();
        }
    }
}
