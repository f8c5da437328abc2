/*
 * Fetches the enterprise-WeChat campaign rules and the user's eligibility from the server, caches
 * the rules per SDKConfigType, and answers whether the page should open after login, payment or
 * level-up. wechatEnterprise must succeed first: until then every check returns false and getInt
 * returns 0, because a missing rule counts as closed with value 0. The payment check is split in
 * two, so a caller can first ask whether the rule is open and only then fetch the charge total
 * with getUserChargeSumMoney. setCurrentShowActivityRuleJson stores the chosen rule as JSON for
 * the page to read later.
 */
package com.torritor.sy.sdk.core.config;

import android.util.Log;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.SDKInterfaceCallback;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 企微引导的活动规则：登录、进入游戏、支付成功、升级时是否打开企微页面。
 * 规则和用户是否可参加由服务器下发（{@link #wechatEnterprise}），累计充值单独查询。
 */
public class SySDKConfig {

    public static final String TAG = "sy-sdk-config";

    private final UtilFactory utilFactory;
    /**
     * EnumMap keyed by rule type, wrapped as synchronized so the response callback and the check
     * methods can use it from different threads.
     */
    private final Map<SDKConfigType, Rule> rules = Collections.synchronizedMap(new EnumMap<>(SDKConfigType.class));
    // 当前要显示的规则，企微页面读取
    private volatile String currentShowActivityRuleJson;

    public SySDKConfig(ConfigFactory configFactory, UtilFactory utilFactory, ConfigParams configParams) {
        this.utilFactory = utilFactory;
    }

    private Api api() {
        // Builds the Retrofit service for the sy server on every call instead of keeping one.
        return utilFactory.http().create(ReqServer.SY_SERVER, Api.class);
    }

    private Map<String, String> body(String userId) {
        // Both endpoints take the same JSON body of appKey and userId.
        Map<String, String> body = new HashMap<>();
        body.put("appKey", utilFactory.base().appKey());
        body.put("userId", userId);
        return body;
    }

    /**
     * 获取企微规则，回调该用户是否可参加企微活动；请求失败时为 false
     */
    public void wechatEnterprise(String userId, CallbackListener<Boolean> callback) {
        api().corpWechat(body(userId)).enqueue(new EntityCallback<SyResp<CorpWechat>>() {
            @Override
            public void onResponse(SyResp<CorpWechat> resp) {
                CorpWechat content = resp.getContent();
                // Success needs ret equal to 1 and a content body; ret is boxed, so it is
                // null-checked before the comparison.
                boolean ok = resp.getRet() != null && resp.getRet() == 1 && content != null;
                // A successful response without rules keeps the rules cached earlier; otherwise
                // the whole set is replaced, so types the server no longer sends disappear.
                if (ok && content.rules != null) {
                    rules.clear();
                    rules.putAll(content.rules);
                }
                // ok short-circuits, so content.enter is read only when content is non-null.
                callback.invoke(ok && content.enter);
            }

            @Override
            public void onFailure(@NotNull Call<SyResp<CorpWechat>> call, @NotNull Throwable t) {
                super.onFailure(call, t);
                // The callback still fires on failure, with false, posted to the main handler.
                MAIN_HANDLER.post(() -> callback.invoke(false));
            }
        });
    }

    /**
     * 用户累计充值（元），请求失败时为 0
     */
    public void getUserChargeSumMoney(String userId, SDKInterfaceCallback<Double> callback) {
        api().chargeSum(body(userId)).enqueue(new EntityCallback<SyResp<Double>>() {
            @Override
            public void onResponse(SyResp<Double> resp) {
                Double sum = resp.getContent();
                // A missing content value is reported as 0, the same as a failed request.
                callback.callback(sum == null ? 0d : sum);
            }

            @Override
            public void onFailure(@NotNull Call<SyResp<Double>> call, @NotNull Throwable t) {
                super.onFailure(call, t);
                MAIN_HANDLER.post(() -> callback.callback(0d));
            }
        });
    }

    private boolean isOpen(SDKConfigType type) {
        Rule rule = rules.get(type);
        // open must be exactly 1; any other value or a missing rule counts as closed.
        return rule != null && rule.open == 1;
    }

    private double value(SDKConfigType type) {
        Rule rule = rules.get(type);
        return rule == null ? 0 : rule.value;
    }

    /**
     * 登录后：规则开启，且不限新用户（value 0）或是新用户
     */
    public boolean checkLoginCorpWechat(boolean isNewUser) {
        // Example: an open rule with value 1 and isNewUser false gives false; with value 0 every
        // user passes.
        return isOpen(SDKConfigType.LOGIN) && (value(SDKConfigType.LOGIN) == 0 || isNewUser);
    }

    /**
     * 支付成功后第一步：规则是否开启
     */
    public boolean checkPaySuccessCorpWechatFirst() {
        return isOpen(SDKConfigType.PAY_SUCCESS);
    }

    /**
     * 支付成功后第二步：累计充值达到 value
     */
    public boolean checkPaySuccessCorpWechatSecond(double sumMoney) {
        // Example: value 100 with sumMoney 99.5 gives false, and with 100 gives true.
        return isOpen(SDKConfigType.PAY_SUCCESS) && sumMoney >= value(SDKConfigType.PAY_SUCCESS);
    }

    /**
     * 升级后：等级达到 value
     */
    public boolean checkLevleUpCorpWechat(Integer level) {
        // The level is compared as a double against value, and a null level always fails. Example:
        // value 30 passes at level 30.
        return isOpen(SDKConfigType.LEVEL_UP) && level != null && level >= value(SDKConfigType.LEVEL_UP);
    }

    /**
     * 规则的 value（进入游戏为延迟毫秒），没有时为 0
     */
    public int getInt(SDKConfigType type) {
        // The cast truncates toward zero, so 1500.9 becomes 1500.
        return (int) value(type);
    }

    public void setCurrentShowActivityRuleJson(SDKConfigType type) {
        Rule rule = rules.get(type);
        // setType writes the type name into the cached rule object itself before serialization;
        // with no rule the stored JSON is cleared to null.
        currentShowActivityRuleJson = rule == null ? null : utilFactory.gson().toJson(rule.setType(type.name()));
        Log.d(TAG, "setCurrentShowActivityRuleJson: " + currentShowActivityRuleJson);
    }

    public String getCurrentShowActivityRuleJson() {
        return currentShowActivityRuleJson;
    }

    /**
     * 一类活动的规则：open 1 开启；value 登录(1 仅新用户)、进入游戏(延迟毫秒)、支付成功(累计充值, 元)、升级(等级)
     */
    public static class Rule {
        /**
         * Set by setCurrentShowActivityRuleJson before serialization, so the page can tell which
         * rule it got.
         */
        private String type;
        private int open;
        private double value;

        public Rule setType(String type) {
            this.type = type;
            return this;
        }
    }

    /**
     * 企微配置：enter 该用户是否可参加，rules 各类规则
     */
    public static class CorpWechat {
        private boolean enter;
        /**
         * Copied entry by entry into the cache by wechatEnterprise, not kept as is.
         */
        private Map<SDKConfigType, Rule> rules;
    }

    /**
     * 企微相关接口，路径相对于 SY_BASE_URL，请求体 {appKey, userId}
     */
    public interface Api {

        @POST("sdk/v1/corp-wechat/config")
        Call<SyResp<CorpWechat>> corpWechat(@Body Map<String, String> body);

        @POST("sdk/v1/user/charge-sum")
        Call<SyResp<Double>> chargeSum(@Body Map<String, String> body);
    }
}
