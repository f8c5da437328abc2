/*
 * Requests the activity-show configuration for the current role, saves the returned sum id,
 * updates the float ball's ActiveConfig and the shared FloatReportMessage, and opens a flash page
 * in the H5 container when the configuration asks for one. Both checkActiveConfig and the
 * scheduled checkFlashShow go through requestActivityShow. It builds the request from the role,
 * the stored last user id and click sum id, and the flash uuids already shown, then passes a
 * non-null response to a callback. When timing is 1, it reschedules checkFlashShow on the UI
 * handler at least 120 seconds later, replacing any pending check. The flash page opens only after
 * init has supplied an Activity.
 */
package com.torritor.sy.sdk.core.fun.active;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.floatball.active.ActiveConfig;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.FloatReportMessage;
import com.torritor.sy.sdk.core.http.entity.SyActivityShowReq;
import com.torritor.sy.sdk.core.http.entity.SyActivityShowResp;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;

/**
 * 活动配置逻辑
 *
 */
@SyInnerMapKey(value = {SyActiveEvent.class})
@SyInnerObject(UtilFactory.class)
public class SyActiveImpl implements SyActiveEvent {

    /**
     * 间隔时间秒
     */
    public static final long MIN_LOOP_TIME_SECOND = 120;

    public static final String TAG = "sy-active";
    // Key inside the SY_ACTIVE_FLASH_SP_KEY preferences file holding the sum id of the last
    // response; -1 means none is stored.
    private static final String SY_ACTIVE_CLICK_SUM_ID = "sy_active_click_sum_id";
    /**
     * 存储sp 文件
     */
    public static final String SY_ACTIVE_FLASH_SP_KEY = "sy_active_flash_sp_key";
    /**
     * 存储已显示过的闪屏图片uuid
     */
    public static final String SY_ACTIVE_FLASH_ID_SET_KEY = "sy_active_flash_id_set_key";
    /**
     * 上一次成功登录的userId
     */
    private static final String SY_ACTIVE_FLASH_LAST_USER_ID = "sy_active_flash_last_user_id";

    private final UtilFactory utilFactory;
    // Reloaded from preferences at the start of every request and overwritten from each
    // checkActiveConfig response.
    private Integer clickSumId = -1;
    // Set by init; while it is null, the flash and showCorpWechat paths only write a log line.
    private Activity activity;
    /**
     * 定时再次检查闪屏的任务，同一实例用于移除上一次的定时
     */
    private final Runnable checkFlashRunnable = this::checkFlashShow;

    public SyActiveImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @SyLifecycle(SyLifeType.initActivity)
    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取界面闪屏ID
     *
     * @return 所有已显示闪屏
     */
    @Override
    public Set<String> getShowFlashIds() {
        SharedPreferences sp = utilFactory.activity().sp(SY_ACTIVE_FLASH_SP_KEY);
        // When nothing is stored yet, a new empty set is returned.
        return sp.getStringSet(SY_ACTIVE_FLASH_ID_SET_KEY, new HashSet<>());
    }

    /**
     * 设置已显示的闪屏 uuid
     *
     * @param uuid 本次闪屏uuid
     */
    @Override
    public void setAlreadyShowFlashId(String uuid) {
        Log.w(TAG, "setAlreadyShowFlashId: " + uuid);
        SharedPreferences sp = utilFactory.activity().sp(SY_ACTIVE_FLASH_SP_KEY);
        // Being a set, it stores a uuid that has already been shown only once. A copy is changed:
        // a change to the stored set itself would never be written.
        Set<String> uuidSet = new HashSet<>(getShowFlashIds());
        uuidSet.add(uuid);
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // set.
        sp.edit().putStringSet(SY_ACTIVE_FLASH_ID_SET_KEY, uuidSet).apply();
    }

    /**
     * 检查活动配置
     * <p>
     * 1. 配置浮标
     * 2. 根据配置，显示闪屏
     * 3. 检查下一次闪屏间隔时间
     */
    @Override
    public void checkActiveConfig(RoleMessage roleMessage) {
        // Runs only when the response has non-null content; the same response may also schedule
        // the next flash check.
        requestActivityShow(roleMessage, config -> {
            clickSumId = config.getSumId();
            SharedPreferences sp = utilFactory.activity().sp(SY_ACTIVE_FLASH_SP_KEY);
            // Persisting the sum id lets the next request for the same user send it back as
            // clickSumId.
            sp.edit().putInt(SY_ACTIVE_CLICK_SUM_ID, clickSumId).apply();
            Log.w(TAG, "checkActiveConfig: " + clickSumId);
            FloatReportMessage report = FloatReportMessage.getInstance();
            // The FloatReportMessage singleton is filled before the float branch because the
            // exposure report reads its values back.
            report.setActivityId(config.getActivityId()).setSumId(config.getSumId())
                    .setActivityName(config.getActivityName())
                    .setSumName(config.getSumName());
            //根据配置，判断是否需要显示闪屏
            checkShowFlash(config);
            Log.e(TAG, "checkActiveConfig: checkShowFlash:" + GsonUtils.toJson(report));
            ActiveConfig activeConfig = SyGlobalUtils.event().getActiveFloatConfig();
            // Float type 3 shows the activity float ball: the exposure is reported, the old status
            // is cleared and the icon set. Any other value hides it. Both cases end with
            // notifyFloatStatusCheck.
            if (3 == config.getFloatType()) {
                activeConfig.setShow(true);
                SyGlobalUtils.event().floatBallReport(
                        activity,
                        ReportEnum.SDK_FLOAT_ACTIVITY_EXPOSE,
                        MapUtil.builder()
                                .put("sum_id", report.getSumId())
                                .put("activity_id", report.getActivityId())
                                .put("sum_name", report.getSumName())
                                .put("activity_name", report.getActivityName())
                                .build()
                );
                activeConfig.clearStatus();
                String floatIcon = config.getFloatBackground();
                activeConfig.setIconUrl(floatIcon);
            } else {
                activeConfig.setShow(false);
            }
            SyGlobalUtils.event().notifyFloatStatusCheck();
        });
    }

    // Target of checkFlashRunnable: it reads the role currently held by the event layer and only
    // re-runs checkShowFlash, leaving the float ball untouched.
    private void checkFlashShow() {
        RoleMessage roleMessage
                = SyGlobalUtils.event().getRoleMessage();
        requestActivityShow(roleMessage, this::checkShowFlash);
    }

    /**
     * 发送请求，检查是否需要闪屏
     *
     * @param roleMessage 角色信息
     */
    private void requestActivityShow(
            RoleMessage roleMessage,
            ActivityShowConfigCallBack configCallBack
    ) {
        Date serverCreatedTime = roleMessage.getServerCreatedTime();
        String creatTimeStr = "";
        // A missing server creation time is sent as an empty string rather than skipping the
        // request.
        if (serverCreatedTime == null) {
            Log.w(TAG, "checkActiveConfig: 开服时间为空");
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            creatTimeStr = df.format(serverCreatedTime);
        }
        SharedPreferences sp = utilFactory.activity().sp(SY_ACTIVE_FLASH_SP_KEY);
        int lastUserId = sp.getInt(SY_ACTIVE_FLASH_LAST_USER_ID, -1);
        clickSumId = sp.getInt(SY_ACTIVE_CLICK_SUM_ID, -1);
        Integer thisUserId = roleMessage.getUserId();
        String clickSumIdStr = "";
        // Example: stored last user 42, stored sum 7, current user 42 gives "7". A different user,
        // no stored user (-1), or a stored sum of -1 gives "".
        if (lastUserId > 0) {
            if (thisUserId == lastUserId) {
                clickSumIdStr = clickSumId == -1 ? "" : String.valueOf(clickSumId);
            }
        }
        // The current user is stored before the request, so the next call compares against this
        // user even if the request fails.
        sp.edit().putInt(SY_ACTIVE_FLASH_LAST_USER_ID, thisUserId).apply();
        SyActivityShowReq reqBody
                = new SyActivityShowReq().setAppKey(utilFactory.base().appKey())
                .setUserId(utilFactory.config().getUserId())
                .setServerCreatedAt(creatTimeStr)
                .setLevel(roleMessage.getLevel())
                .setRoleId(roleMessage.getRoleId())
                .setShowFlashId(ListUtil.toString(getShowFlashIds(), ""))
                .setClickSumId(clickSumIdStr);
        Log.w(TAG, "requestActivityShow: " + utilFactory.gson().toJson(reqBody));
        Call<SyResp<SyActivityShowResp>> activityShowReq = utilFactory.http().sy().activityShow(reqBody);
        activityShowReq.enqueue(new EntityCallback<SyResp<SyActivityShowResp>>() {
            @Override
            public void onResponse(SyResp<SyActivityShowResp> body) throws Exception {
                SyActivityShowResp config = body.getContent();
                Log.d(TAG, "activity show onResponse: " + utilFactory.gson().toJson(body));
                // Without content, neither the callback nor the rescheduling below runs.
                if (config == null) {
                    return;
                }
                configCallBack.config(config);
                //检查是否需要定时闪屏, Timing 1 查看目标上线时间是否大于指定时间
                //目标上线时间，大于在线时间，则定期刷新，再次检查闪屏情况
                if (config.getTiming() != null
                        && 1 == config.getTiming()) {
                    Integer targetOnlineTime
                            = config.getTargetOnlineTime() == null ? 0 : config.getTargetOnlineTime();
                    Integer roleOnlineTime
                            = config.getRoleOnlineTime() == null ? 0 : config.getRoleOnlineTime();
                    // Example: target 300 and role online 100 give 200 seconds. Target 150 and
                    // online 100 give 50, which is raised to 120 below. Target at or below online
                    // time schedules nothing.
                    long checkTimeSecond = targetOnlineTime - roleOnlineTime;
                    if (checkTimeSecond > 0) {
                        try {
                            // Removing the same Runnable instance keeps at most one pending flash
                            // check on the UI handler.
                            SyHandler.getUi().removeCallbacks(checkFlashRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkTimeSecond < MIN_LOOP_TIME_SECOND) {
                            Log.d(TAG, String.format(Locale.CHINA, "onResponse: %d 小于最小值 %d", checkTimeSecond, MIN_LOOP_TIME_SECOND));
                            checkTimeSecond = MIN_LOOP_TIME_SECOND;
                        }
                        Log.d(TAG, "checkActiveConfig: " + checkTimeSecond + " 秒后，再次检查闪页状态");
                        // Seconds are converted to the milliseconds postDelayed expects.
                        SyHandler.getUi().postDelayed(checkFlashRunnable, checkTimeSecond * 1000);
                    }
                }
            }
        });
    }

    // Lets requestActivityShow be shared: checkActiveConfig passes the full float-and-flash
    // handling, checkFlashShow only checkShowFlash.
    interface ActivityShowConfigCallBack {
        void config(SyActivityShowResp config);
    }

    /**
     * 根据展示优先级，判断是否展示闪屏
     *
     * @param config 活动配置
     */
    void checkShowFlash(SyActivityShowResp config) {
        Log.e(TAG, "checkShowFlash: " + GsonUtils.toJson(config));
        //优先显示闪屏
        if (1 == config.getFlash()) {
            String url = utilFactory.config().webUrl().get(URLType.ACTIVE_LINK_FLASH);
            if (TextUtils.isEmpty(url)) {
                Log.e(TAG, "活动配置要求显示闪屏，但未找到闪屏页链接");
                return;
            }
            // The delay before opening, in milliseconds, comes from the SDK config entry for
            // ENTER_GAME.
            int delayMills = SyGlobalUtils.syUtil().config().sdkConfig().getInt(SDKConfigType.ENTER_GAME);
            Log.w(TAG, "sdkConfig-->" + delayMills);
            // new Handler() uses the calling thread's looper for the delay, and the inner post
            // moves the Activity work onto the UI handler.
            new Handler().postDelayed(() -> SyHandler.getUi().post(() -> {
                if (activity != null) {
                    Activity currentValidActivity = SyGlobalUtils.syUtil().activity().getCurrentValidActivity();
                    //判断是否H5容器的activity
                    if (currentValidActivity != null && ThirdApplicationContainerActivity.class.getName().equals(currentValidActivity.getComponentName().getClassName())) {
                        currentValidActivity.finish();
                    }
                    Log.e(TAG, "checkShowFlash: " + url);
                    // ENTER_GAME is recorded as the current show rule before the page is loaded.
                    SyGlobalUtils.config().sdkConfig().setCurrentShowActivityRuleJson(SDKConfigType.ENTER_GAME);
                    ThirdApplicationContainerActivity.load(activity, new LoadConfig(url));
                } else {
                    Log.w(TAG, "调起 activity show闪页失败 ");
                }
            }), delayMills);
        }
    }

    /**
     * 显示企微2期
     */
    @Override
    public void showCorpWechat() {
        // Same opening sequence as the flash page, but with a fixed 2000 ms delay and no show rule
        // recorded.
        String url = utilFactory.config().webUrl().get(URLType.ACTIVE_LINK_CORP_WECHAT);
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "未获取到企微2期页面链接");
            return;
        }
        new Handler().postDelayed(() -> SyHandler.getUi().post(() -> {
            if (activity != null) {
                Activity currentValidActivity = SyGlobalUtils.syUtil().activity().getCurrentValidActivity();
                //判断是否H5容器的activity
                Log.w(TAG, "className:" + ThirdApplicationContainerActivity.class.getName());
                if (currentValidActivity != null && ThirdApplicationContainerActivity.class.getName().equals(currentValidActivity.getComponentName().getClassName())) {
                    currentValidActivity.finish();
                }
                Log.e(TAG, "checkShowFlash: " + url);
                ThirdApplicationContainerActivity.load(activity, new LoadConfig(url));
            } else {
                Log.w(TAG, "调起 activity show闪页失败 ");
            }
        }), 2000);
    }
}
