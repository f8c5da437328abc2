/*
 * Requests rewarded-ad orders from the SY server and passes the returned order number to the
 * built-in ad plugin, which preloads or plays a reward video with it. showStimulateAd and
 * preloadStimulateAd both go through loadInnerAd, which validates input, posts the request and
 * hands a successful order number to a callback. The shared state is the single order number in
 * orderSn: preloadStimulateAd fills it, showStimulateAd plays it instead of requesting a new one,
 * and the plugin's load-result listener clears it. loadInnerAd sends nothing until the plugin has
 * been initialised through init.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.StimulateAdApi;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.plugin.ad.StimulateAd;
import com.torritor.sy.sdk.core.plugin.ad.StimulateAdPlugin;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAD;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAdPlugin;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

@SyInnerMapKey({StimulateAdApi.class, InnerAdEvent.class})
@SyInnerObject(UtilFactory.class)
public class InnerAdModuleImpl implements StimulateAdApi, ApplicationInit, InnerAdEvent {
    public static final String TAG = "sy-inner-ad";
    private final UtilFactory utilFactory;
    private final StimulateAdPlugin adPlugin = StimulateAd.singleInstance();
    private final InnerAdPlugin innerAdPlugin = InnerAD.singleInstance();
    // Holds the order number of a preloaded ad, or null. It is volatile because network callbacks
    // and the plugin listener write it while other calls read it, so each thread sees the latest
    // value.
    private volatile String orderSn = null;

    public InnerAdModuleImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        // Registering here, before any load, means every load result the plugin reports clears
        // orderSn, so a consumed preload can be replaced on the next request.
        innerAdPlugin.registerAdLoadResultListener(this::removeCacheOrder);
    }

    @Override
    public void init(Application application) {
        innerAdPlugin.init(application);
    }

    // Runs as the initActivity lifecycle hook; either init overload readies the plugin that isInit
    // checks in loadInnerAd.
    @SyLifecycle(SyLifeType.initActivity)
    public void init(Activity activity) {
        Log.w(TAG, "头条广告init start");
        innerAdPlugin.init(activity);
    }

    @Override
    public void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayFinishListener onInnerAdPlayFinishListener) {
        // Without login, only listeners that are OnInnerAdPlayOnReloadListener hear of it, through
        // NOT_LOGIN; plain listeners get no call, and the same applies to NOT_NETWORK below.
        if (utilFactory.config().isLogin()) {
            params.setUserId(String.valueOf(utilFactory.config().getUserId()));

            utilFactory.system().checkNetWork(isNetwork -> {
                if (!isNetwork) {
                    Log.d(TAG, "showStimulateAd: 没有网络");
                    if (onInnerAdPlayFinishListener instanceof OnInnerAdPlayOnReloadListener) {
                        ((OnInnerAdPlayOnReloadListener) onInnerAdPlayFinishListener).onFailure(OnInnerAdPlayOnReloadListener.Error.NOT_NETWORK);
                    }
                    return;
                }
                // 查询是否有缓存  有的话  用缓存的；只读一次，播放结果回调可能同时清掉它
                final String cacheOrderSn = this.orderSn;
                // With a cached order the server is not asked again; the cache is left in place
                // here and is cleared by the plugin's load-result listener.
                if (!TextUtils.isEmpty(cacheOrderSn)) {
                    this.showStimulateAdForSDK(activity, params, cacheOrderSn, onInnerAdPlayFinishListener);
                } else {
                    this.loadInnerAd(activity, params, (loadedActivity, loadedParams, orderSn) -> {
                        this.showStimulateAdForSDK(loadedActivity, loadedParams, orderSn, onInnerAdPlayFinishListener);
                    });
                }
            });
        } else {
            if (onInnerAdPlayFinishListener instanceof OnInnerAdPlayOnReloadListener) {
                ((OnInnerAdPlayOnReloadListener) onInnerAdPlayFinishListener).onFailure(OnInnerAdPlayOnReloadListener.Error.NOT_LOGIN);
            }
            Log.d(TAG, "showStimulateAd: 还未登录");
        }
    }

    @Override
    public void preloadStimulateAd(Activity activity, RequestParams params) {
        // Only one order is cached at a time: while orderSn is set, no request is made until the
        // plugin reports that ad as loaded.
        if (this.isCache()) {
            Log.d(TAG, "preloadStimulateAd: 已有缓存还未消耗，" + this.orderSn);
            return;
        }
        if (utilFactory.config().isLogin()) {
            params.setUserId(String.valueOf(utilFactory.config().getUserId()));
            this.loadInnerAd(activity, params, (loadedActivity, loadedParams, orderSn) -> {
                Log.d(TAG, String.format("preloadStimulateAd: 去缓存 :%s  orderSn: %s", loadedParams.getAdCodeId(), orderSn));
                // Recording before preload means a load result the plugin reports for this order
                // clears it, rather than being overwritten by a later record.
                this.recordCacheOrder(orderSn);
                this.innerAdPlugin.preload(loadedActivity, loadedParams, orderSn);
            });
        } else {
            Log.d(TAG, "preloadStimulateAd: 还未登录");
        }
    }

    private boolean isInit() {
        return innerAdPlugin.isInit();
    }

    private boolean isInstance() {
        return InnerAD.isInstance();
    }

    private void showStimulateAdForSDK(Activity activity, RequestParams params, String orderSn, OnInnerAdPlayFinishListener onInnerAdPlayFinishListener) {
        innerAdPlugin.loadRewardAdVideo(activity, params, orderSn, onInnerAdPlayFinishListener);
    }

    private Integer getSDKType() {
        return innerAdPlugin.sdkTypeId();
    }

    // Runs its checks in order and stops at the first failure, logging its message. It checks that
    // the plugin is present, the user is logged in, the ad code id is set, the reward name and
    // amount are valid, the plugin is initialised and the app key is configured. checkCallback
    // runs only when the server answers with status 1, so a failed check or any other status means
    // the caller's continuation does not run.
    public void loadInnerAd(Activity activity, RequestParams params, LoadAdBeforeCheckCallback checkCallback) {
        if (!isInstance()) {
            showToast(activity, "未配置 内置广告 SDK插件");
            return;
        }
        if (!utilFactory.config().isLogin()) {
            showToast(activity, "未登录");
            return;
        }
        if (TextUtils.isEmpty(params.getAdCodeId())) {
            showToast(activity, "必须配置广告Id");
            return;
        }
        // A reward amount of 0 passes; null or -1 is rejected.
        if (TextUtils.isEmpty(params.getRewardName()) || params.getRewardAmount() == null || params.getRewardAmount() < 0) {
            showToast(activity, "必须配置奖励名称和数量");
            return;
        }
        if (!isInit()) {
            showToast(activity, "需要初始化后才可以调起");
            return;
        }

        String appKey = utilFactory.base().appKey();
        if (TextUtils.isEmpty(appKey)) {
            showToast(activity, "请在清单文件中配置 SY_APP_KEY 后重试");
            return;
        }

        // Request fields map from params under other names: serverId goes to serverNum, adCodeId
        // goes to locationId, and the plugin's sdkTypeId goes to type.
        SyInnerAdReq req = new SyInnerAdReq().setAppKey(appKey)
                .setUserId(params.getUserId())
                .setRoleId(params.getRoleId())
                .setRoleName(params.getRoleName())
                .setServerNum(params.getServerId())
                .setServerName(params.getServerName())
                .setLocationId(params.getAdCodeId())
                .setChannelId(utilFactory.base().channelId())
                .setCpTradeSn(params.getCpTradeSn())
                .setType(this.getSDKType());
        Log.d(TAG, "loadInnerAd request: " + utilFactory.gson().toJson(req));
        utilFactory.http().create(ReqServer.SY_SERVER, InnerAdApi.class).pangolinBegin(req).enqueue(new EntityCallback<SyResp<SyInnerAdResp>>() {
            @Override
            public void onResponse(SyResp<SyInnerAdResp> body) throws Exception {
                Log.d(TAG, "onResponse: " + utilFactory.gson().toJson(body));
                SyInnerAdResp pangolinResp = body.getContent();
                // A ret of 0 is handled as a failed request and returns before the content or
                // status is read.
                if (body.getRet() == 0) {
                    Log.e(TAG, "onResponse: 请求异常：" + utilFactory.gson().toJson(body));
                    return;
                }
                Integer status = pangolinResp.getStatus();
                String orderSn = pangolinResp.getOrderSn();
                // Status 1 passes the order number on, together with the activity and params given
                // to loadInnerAd. Statuses 2 and 3 only show a message, and other values are
                // logged.
                switch (status) {
                    case 1: // 成功
                        checkCallback.checkResult(activity, params, orderSn);

                        break;
                    case 2: // 失败
                        toast("今日领取次数已达上限，请明天再来。");
                        break;
                    case 3: // 已冲值
                        toast("您的累计充值已达标，为您自动跳过广告，请直接领取奖励。");
                        break;
                    default:
                        Log.e(TAG, "异常数据：" + utilFactory.gson().toJson(body));
                }
            }

            @Override
            public void onFailure(@NotNull Call<SyResp<SyInnerAdResp>> call, @NotNull Throwable t) {
                super.onFailure(call, t);
                toast("调起失败");
            }

            // Posts to SyHandler.getUi() so the Toast is made on that handler's thread instead of
            // the thread delivering the response.
            void toast(String msg) {
                SyHandler.getUi().post(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
            }
        });
    }

    // Only writes the message to the log; nothing is shown to the user.
    private void showToast(Activity activity, String msg) {
        Log.w(TAG, "showStimulateAd: " + msg);
    }

    @Override
    public void innerAdShowDebugView(Activity activity) {
        innerAdPlugin.showDebugView(activity);
    }

    private void recordCacheOrder(String orderSn) {
        this.orderSn = orderSn;
        Log.d(TAG, "recordCacheOrder: 缓存广告：" + orderSn);
    }

    // The orderSn argument is only logged; the cache is cleared whichever order the plugin
    // reports.
    private void removeCacheOrder(String orderSn) {
        Log.d(TAG, String.format("recordCacheOrder: 缓存广告 %s 已播放", orderSn));
        this.orderSn = null;
    }

    private boolean isCache() {
        return !TextUtils.isEmpty(this.orderSn);
    }


}
