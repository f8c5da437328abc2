/*
 * Sends the SDK's analytics reports as asynchronous HTTP requests: a one-time device activation,
 * role lifecycle reports, and named game and floating-ball events. Activation starts in sdkActive
 * on a background task that waits up to 10 seconds for the outer IP and OAID lookups.
 * requestActive then builds the request on the UI thread and stores success in shared preferences,
 * so later calls skip it. reportedData sends each Report value to a builder that merges
 * getCommonInfo's device map with role fields, and most builders post themselves again after 1000
 * ms when the request fails. Instance state links the calls: isAttribute changes what gameEvent
 * sends, enterGame records serverId and roleId for exit events, isFromRoleCreate marks the next
 * enter-game report, and a shared event time feeds interval_time.
 */
package com.torritor.sy.sdk.core.fun.report;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.http.entity.SyActiveReq;
import com.torritor.sy.sdk.core.http.entity.SyReportActivityShowReq;
import com.torritor.sy.sdk.core.http.entity.SyUpdateReportReq;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.SyActivityFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SyWebInit;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * Registered under both interfaces it implements and constructed with the UtilFactory that
 * supplies device info, config, HTTP services and JSON helpers.
 */
@SyInnerMapKey({DataReport.class, DataReportEvent.class})
@SyInnerObject(UtilFactory.class)
public class DataReportImpl implements DataReport, DataReportEvent {

    // Upper bound compared against times in the activation failure callback: requests keep
    // retrying while times is at most 10, so counting the first attempt an instance sends at most
    // 11 activation requests.
    public static final int MAX_REPORT_TIMES = 10;
    public static final String TAG = "sy-data-report";
    // Key of the boolean in the global shared preferences; because it is persisted, a successful
    // activation is remembered across launches and makes isActive true from then on.
    public static final String SY_SP_KEY_IS_ACTIVE = "sy-active-report-state";
    // Every method reaches device info, config, HTTP services and JSON helpers through this
    // factory.
    final UtilFactory utilFactory;
    // Last role passed to reportedData, stored even when the user is not logged in, so
    // getRoleMessage can return it.
    private RoleMessage roleMessage;
    // Filled by enterGame and read by gameEvent for the exit-dialog events; both stay null until a
    // first enter-game report.
    private String roleId, serverId;
    // Count of activation requests built by this instance. It is never reset, so retries from
    // separate sdkActive calls all count toward the same limit.
    int times = 0;

    // Handle of the background activation task; sdkActive checks it so that only one task runs at
    // a time.
    private Future<?> activeSubmit;

    public DataReportImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void activeForPermCheck(Activity activity) {
        // Reads the persisted flag, so once an activation has succeeded in any launch, no lookup
        // or request is started here.
        if (isActive()) {
            Log.d(TAG, "activeForPermCheck: sy 已经激活");
            return;
        }
        sdkActive(activity);
    }

    //采用自循环异步方式激活，失败后会重新调用本方法
    @Override
    public void sdkActive(Activity activity) {
        // A call that arrives while the previous activation task is still running is dropped. That
        // includes a delayed retry that lands before the task has finished.
        if (activeSubmit != null && !activeSubmit.isDone()) {
            return;
        }
        activeSubmit = SyGlobalUtils.syUtil()
                .async()
                .submit(new Runnable() {

                    // One flag per task, so requestActive is started at most once per task, either
                    // by the OAID callback or by the timeout path, whichever claims it first.
                    final AtomicBoolean isReq = new AtomicBoolean(false);

                    @Override
                    public void run() {
                        // Starts with zero permits; only the OAID callback releases one, which is
                        // how the waiting thread learns that the callback has run.
                        final Semaphore semaphore = new Semaphore(0);

                        BaseMessageFactory base = utilFactory.base();
                        long startTime = System.currentTimeMillis();
                        Log.i(TAG, "outerNetIp active");
                        SyGlobalUtils.syUtil().outerNetIp((ip) -> {
                            long ipEndTime = System.currentTimeMillis();
                            // Elapsed time is logged in seconds: for example, an IP lookup that
                            // took 2500 ms logs 2.5.
                            Log.i(TAG, "outerNetIp time: " + (ipEndTime - startTime) / 1000.0f);
                            // The OAID sync is dispatched on the UI thread, while this task keeps
                            // waiting on its background thread.
                            utilFactory.async().uiThread(new Runnable() {
                                @Override
                                public void run() {
                                    base.syncOAID((oaid) -> {
                                        Log.i(TAG, "outerNetIp syncOAID time: " + (System.currentTimeMillis() - startTime) / 1000.0f);
                                        // The release comes before the flag check, so a callback
                                        // that arrives after the timeout still releases a permit
                                        // but then finds the flag taken and returns without a
                                        // second request.
                                        semaphore.release();
                                        if (!isReq.compareAndSet(false, true)) return;
                                        requestActive(activity);
                                    });
                                }
                            });

                        });
                        // Trace: if the OAID arrives after 3 s, the callback claims the flag and
                        // sends the request, and this wait succeeds and returns. If it arrives
                        // after 12 s, this wait times out at 10 s and claims the flag here
                        // instead.
                        try {
                            //最长等待时间，否则请求激活接口
                            // A permit means the OAID callback already took the request path.
                            if (semaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                                return;
                            }
                            // Reached only on timeout; the flag check covers a callback that
                            // claims it between the timeout and this line.
                            if (!isReq.compareAndSet(false, true)) return;
                            requestActive(activity);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 请求 sy 激活接口
     */
    final void requestActive(final Activity activity) {
        // The stored flag is checked again because the IP and OAID lookups may finish after
        // another path has already activated.
        if (isActive()) {
            Log.d(TAG, "sdkActive: sy 已经激活");
            return;
        }
        SyHandler uiHandler = SyHandler.getUi();
        Log.d(TAG, "sdkActive: 去激活");

        Cps.init(activity);
        // isAttribute is set only when the stored flag is still false. On a launch where
        // activation was already stored, it stays false and gameEvent sends anonymised device
        // fields.
        isAttribute = true;
        // The event time is reset just before the post, so intervalTime below covers only the
        // delay until the posted block runs, usually a few milliseconds.
        SyGlobalUtils.config().setEventTime(System.currentTimeMillis());
        uiHandler.post(() -> {
            final BaseMessageFactory base = utilFactory.base();
            final WebRequestFactory http = utilFactory.http();
            final SyActivityFactory act = utilFactory.activity();
            // Incremented when the request is built on the UI thread, not when sdkActive is
            // called, so the limit counts requests actually sent.
            times++;
            SyActiveReq req = new SyActiveReq()
                    .setWhat("attribute")
                    .setAppId(base.appKey())
                    .setDeviceId(getDeviceId())
                    .setBundleId(activity.getPackageName())
                    .setChannelId(base.channelId())
                    .setUuid(base.oaIdForUUID())
                    .setDeviceType(Build.MODEL)
                    .setInIp(http.ip())
                    .setTablet(act.isPad())
                    .setNetwork(http.netWorkType())
                    .setOp(http.getOperator())
                    .setOsVersion(Build.VERSION.RELEASE)
                    .setWifiName("default")
                    .setAndroidId(base.androidId())
                    .setIdfv("null")
                    .setMac("null")
                    .setOs("android")
                    .setOaid(base.oaid())
                    .setAndroidUuid(base.localUUID())
                    .setImei(base.imei())
                    .setJhChannel(base.channelId())
                    .setAndroidId2(base.androidId())
                    .setAppKey(base.appKey())
                    .setIntervalEvent(ReportEnum.LOGIN_PERSON_INFO_PROTECT + "")
                    .setIntervalTime((int) (System.currentTimeMillis() - SyGlobalUtils.config().getEventTime()))
                    .setExtraData(base.getExtraData())
                    .setAppkeyVersionCode(base.appKeyVersion());
            // The whole request, including device identifiers, is written to the log at warning
            // level.
            Log.w(TAG, "requestActive: " + GsonUtils.toJson(req));
            http.log()
                    .active(req)
                    .enqueue(new EntityCallback<ResponseBody>() {
                        @Override
                        public void onResponse(ResponseBody body) throws Exception {
                            Log.d(TAG, "onResponse: 激活成功" + GsonUtils.toJson(body));
                            // Persisting true makes isActive, activeForPermCheck and requestActive
                            // return early from now on, including after a restart.
                            setActive(true);
                        }

                        @Override
                        public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                            super.onFailure(call, t);
                            // With times equal to 10 the retry is still scheduled; at 11 it stops.
                            // The retry goes back through sdkActive, so it repeats the IP and OAID
                            // wait.
                            if (MAX_REPORT_TIMES >= times) {
                                MAIN_HANDLER.postDelayed(() -> sdkActive(activity), 1000);
                            }
                        }
                    });
        });
    }

    public boolean isActive() {
        return utilFactory.activity().globalSP().getBoolean(SY_SP_KEY_IS_ACTIVE, false);
    }

    final void setActive(boolean active) {
        utilFactory.activity().putSp(SY_SP_KEY_IS_ACTIVE, active);
    }

    //发起激活后，设置为 attr 状态，之后上报的 event 事件会带上不一样的数据。
    private boolean isAttribute = false;

    private boolean isAttribute() {
        return isAttribute;
    }

    private String getDeviceId() {
        return utilFactory.base().deviceId();
    }

    /**
     * 上报数据
     *
     * @param report     枚举类
     * @param roleMessage 角色信息
     */
    @Override
    public void reportedData(Report report, RoleMessage roleMessage) {
        // Stored before the login check, so a role passed while logged out is still returned by
        // getRoleMessage.
        this.roleMessage = roleMessage;
        // If config reports no login, nothing is sent for any Report value, including enter-game
        // and level-up.
        if (!utilFactory.config().isLogin()) {
            Log.w(TAG, "roleChange: 还未登录");
            return;
        }
        // The role is logged as JSON with its accessToken field removed.
        Log.i(TAG, "上报: " + report.name() + "\n roleMsg:" + withoutToken(roleMessage));
        switch (report) {
            case SELECT_SERVER_PAGE:
                selectServerPage(roleMessage);
                break;
            case CREATE_ROLE_PAGE:
                roleCreatePage(roleMessage);
                break;
            case CREATE_ROLE:
                roleCreateSuccess(roleMessage);
                break;
            case ENTER_GAME:
                // The enter-game request is only queued here, so the active-config check that
                // follows runs without waiting for its response.
                enterGame(roleMessage);
                //判断是否需要激活领取奖励
                SyGlobalUtils.event().checkActiveConfig(roleMessage);
                break;
            case UPGRADE_LEVEL:
                // The role-info report is queued first; the check on the new level then decides
                // whether the level-up view is shown.
                roleChange(roleMessage);
                boolean isShow = SyGlobalUtils.config().sdkConfig()
                        .checkLevleUpCorpWechat(roleMessage.getLevel());
                Log.w(TAG, "reportedData---->" + isShow);
                if (isShow) {
                    // The current display rule is set to LEVEL_UP before the show call, presumably
                    // so the shown view knows which rule opened it.
                    SyGlobalUtils.syUtil()
                            .config()
                            .sdkConfig()
                            .setCurrentShowActivityRuleJson(SDKConfigType.LEVEL_UP);
                    SyGlobalUtils.event()
                            .showCorpWechat();
                }


                break;
            default:
                break;
        }

    }


    //创号成功
    private void roleCreateSuccess(RoleMessage roleMessage) {
        // Keys set below replace those from getCommonInfo; user_id here comes from config, not
        // from the stored user info.
        HashMap<String, String> map = getCommonInfo(roleMessage);
        map.put("user_id", String.valueOf(utilFactory.config().getUserId()));
        map.put("server_id", Utils.notNull(roleMessage.getServerId(), ""));
        map.put("server_name", Utils.notNull(roleMessage.getServerName(), ""));
        map.put("professionid", Utils.notNull(roleMessage.getProfessionId(), "null"));
        map.put("professionname", Utils.notNull(roleMessage.getProfessionName(), "null"));
        map.put("channel", Utils.notNull(utilFactory.base().channelId(), ""));
        map.put("appkey_version_code", utilFactory.base().appKeyVersion());
        map.put("interval_event", String.valueOf(ReportEnum.LOGIN_SUCCESS));
        // interval_time is the time since the last stored event time and is computed before that
        // time is reset two lines below. A failed attempt has already reset it, so a retry reports
        // roughly the 1000 ms delay.
        map.put("interval_time", String.valueOf(System.currentTimeMillis() - SyGlobalUtils.config().getEventTime()));
        Log.i(TAG, "roleCreateSuccess: " + withoutToken(map));
        // Read and cleared by the next enterGame, which names role creation as the previous step.
        isFromRoleCreate = true;
        SyGlobalUtils.config().setEventTime(System.currentTimeMillis());
        utilFactory.http()
                .log()
                .reportRoleCreateSuccess(map)
                .enqueue(new EntityCallback<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody body) throws Exception {
                        Log.i(TAG, "req：创角上报成功");
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "req：创角上报异常", t);
                        // On failure, the role-creation report is sent again after 1000 ms.
                        MAIN_HANDLER.postDelayed(() -> roleCreateSuccess(roleMessage), 1000);
                    }
                });
    }

    @Override
    public RoleMessage getRoleMessage() {
        return roleMessage;
    }

    @Override
    public void clearRoleMessage() {
        roleMessage = null;
    }

    @Override
    public void floatBallReport(Context context, ReportEnum event, Map<String, Object> extra) {
        // The floating-ball report always carries the device extra bean and real device fields,
        // unlike gameEvent, which adds them only after activation.
        SyWebInit.ExtraDataBean extra_data = SyWebInit.ExtraDataBean.make(context);
        String client_extra = utilFactory.gson()
                .toJson(extra_data);
        String extraData = utilFactory.gson()
                .toJson(extra);
        SyReportActivityShowReq req = new SyReportActivityShowReq()
                .setEvent(event.name())
                .setDeviceId(utilFactory.base().deviceId())
                .setAppKey(utilFactory.base().appKey())
                .setDeviceName(utilFactory.base().getDeviceName())
                .setOs("android")
                .setSystemVersion(Build.VERSION.RELEASE)
                .setUserId(String.valueOf(utilFactory.config().getUserId()))
                .setExtraData(extraData)
                .setClientExtraData(client_extra);
        Log.w(TAG, "floatBallReport: " + utilFactory.gson().toJson(req));
        utilFactory.http()
                .sy()
                .reportActivityShow(req)
                .enqueue(new EntityCallback<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody body) throws Exception {
                        Log.i(TAG, event.name() + " report success");
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        // Failures are only logged; this report is not retried.
                        Log.e(TAG, event.name() + "report onFailure: \n" + t);
                    }
                });
    }

    @Override
    public void gameEvent(Context context, ReportEnum event, Map<String, Object> extra) {

        // A null map is replaced with a new one. A map passed in by the caller has keys added to
        // it directly.
        if (extra == null) {
            extra = new HashMap<String, Object>();
        }
        switch (event) {
            case LOGIN_MAIN_BEGIN:
                // Before activation is_attribute is 0 and interval_event names LOGIN_OPEN_APP;
                // after requestActive has run in this process they become 1 and "attribute".
                extra.put("is_attribute", isAttribute() ? 1 : 0);
                extra.put("interval_event", isAttribute() ? "attribute" : ReportEnum.LOGIN_OPEN_APP);
                break;
            case LOGIN_SUCCESS:
                extra.put("is_attribute", isAttribute() ? 1 : 0);
                extra.put("interval_event", ReportEnum.LOGIN_MAIN_BEGIN);
                break;
            case LOGIN_EXIT_SHOW:
            case LOGIN_EXIT_THINK_CLICK:
            case LOGIN_EXIT_EXIT_CLICK:
                // user_id is getUserId() unless its string form is empty, in which case an empty
                // string is used.
                extra.put("user_id", TextUtils.isEmpty(String.valueOf(SyGlobalUtils.config().getUserId())) ? "" : SyGlobalUtils.config().getUserId());
                // serverId and roleId are the values last saved by enterGame; before any
                // enter-game report both are sent as empty strings.
                extra.put("server_id", TextUtils.isEmpty(serverId) ? "" : serverId);
                extra.put("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
                break;
            case LOGIN_MAIN_BOX_AUTHORIZE_SHOW:
            case LOGIN_MAIN_BOX_AUTHORIZE_CLICK:
            case LOGIN_MAIN_BOX_AUTHORIZE_OHTER_CLICK:
                Log.w(TAG, "LOGIN_MAIN_BOX_AUTHORIZE");
                break;
            default:
                break;
        }

        // The event time is reset here but no interval is computed, so the next role report
        // measures its interval_time from this event.
        SyGlobalUtils.config().setEventTime(System.currentTimeMillis());
        SyWebInit.ExtraDataBean extra_data = null;
        // Without activation, client extra data stays null and is serialized as JSON null, the
        // device id becomes "unknown" and the device name becomes empty.
        if (isAttribute()) {
            extra_data = SyWebInit.ExtraDataBean.make(context);
        }
        String client_extra = utilFactory.gson()
                .toJson(extra_data);
        String extraData = utilFactory.gson()
                .toJson(extra);
        SyReportActivityShowReq req = new SyReportActivityShowReq()
                .setEvent(event.name())
                .setDeviceId(isAttribute() ? utilFactory.base().deviceId() : "unknown")
                .setAppKey(utilFactory.base().appKey())
                .setDeviceName(isAttribute() ? utilFactory.base().getDeviceName() : "")
                .setOs("android")
                .setSystemVersion(Build.VERSION.RELEASE)
                .setUserId(String.valueOf(utilFactory.config().getUserId()))
                .setExtraData(extraData)
                .setClientExtraData(client_extra);
        Log.w(TAG, "gameEvent: " + utilFactory.gson().toJson(req));
        utilFactory.http()
                .sy()
                .reportActivityShow(req)
                .enqueue(new EntityCallback<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody body) throws Exception {
                        Log.i(TAG, event.name() + " report success");
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        // As in floatBallReport, a failure is only logged and not retried.
                        Log.e(TAG, event.name() + "report onFailure: \n" + t);
                    }
                });
    }

    private void reportRuleGet(RoleMessage roleMessage) {

    }


    //进入游戏
    final void enterGame(RoleMessage roleMessage) {
        // The role fields are added again in camelCase, such as battlePower beside battle_power
        // from getCommonInfo, so both spellings are sent.
        HashMap<String, String> map = getCommonInfo(roleMessage);
        // Saved into fields so that later exit-dialog events in gameEvent carry this server and
        // role.
        serverId = Utils.notNull(roleMessage.getServerId(), "");
        roleId = Utils.notNull(roleMessage.getRoleId(), "");
        map.put("user_id", String.valueOf(utilFactory.config().getUserId()));
        map.put("server_id", serverId);
        map.put("server_name", Utils.notNull(roleMessage.getServerName(), ""));
        map.put("role_id", roleId);
        map.put("role_name", Utils.notNull(roleMessage.getRoleName(), ""));
        // Each optional field goes through Utils.notNull with a fallback such as 0,
        // BigDecimal.ZERO or an empty string before being turned into a string.
        map.put("level", String.valueOf(Utils.notNull(roleMessage.getLevel(), 0)));
        map.put("guild", Utils.notNull(roleMessage.getGuild(), ""));
        map.put("money", String.valueOf(Utils.notNull(roleMessage.getMoney(), BigDecimal.ZERO)));
        map.put("battlePower", String.valueOf(Utils.notNull(roleMessage.getBattlePower(), "")));
        map.put("totalRecharge", String.valueOf(Utils.notNull(roleMessage.getTotalRecharge(), "")));
        map.put("vipLevel", String.valueOf(Utils.notNull(roleMessage.getVipLevel(), "")));
        if (roleMessage.getServerCreatedTime() != null) {
            // The server creation time is divided by 1000 to turn milliseconds into seconds, for
            // example 123456789 becomes 123456; the key is left out when the time is null.
            map.put("serverCreatedTime", String.valueOf(roleMessage.getServerCreatedTime().getTime() / 1000));
        }
        map.put("turnLevel", String.valueOf(Utils.notNull(roleMessage.getTurnLevel(), 0)));
        map.put("appkey_version_code", utilFactory.base().appKeyVersion());
        // Only the first enter-game report after a role creation names ROLE_CREATE_SUCCEED.
        map.put("interval_event", isFromRoleCreate ? "ROLE_CREATE_SUCCEED" : String.valueOf(ReportEnum.LOGIN_SUCCESS));
        // Cleared right after use, so only the report that follows a role creation is marked; a
        // retry of this same report then sends LOGIN_SUCCESS.
        isFromRoleCreate = false;
        // The event time is not reset here, so each retry after a failure reports a larger
        // interval, about 1000 ms more per attempt.
        map.put("interval_time", String.valueOf(System.currentTimeMillis() - SyGlobalUtils.config().getEventTime()));
        Log.w(TAG, "enterGame: " + withoutToken(map));
        utilFactory.http()
                .log()
                .reportEnterGame(map)
                .enqueue(new EntityCallback<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody body) throws Exception {
                        Log.i(TAG, "req：进入游戏上报成功");
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "req：进入游戏上报异常 ", t);
                        // The retry reuses the same RoleMessage and rebuilds the whole map,
                        // including a fresh device_time.
                        MAIN_HANDLER.postDelayed(() -> enterGame(roleMessage), 1000);
                    }
                });

    }

    private boolean isFromRoleCreate = false;

    //    进入创角界面的上报
    final void roleCreatePage(RoleMessage roleMessage) {
        // This report sends no interval fields and does not touch the event time.
        HashMap<String, String> map = getCommonInfo(roleMessage);
        map.put("user_id", String.valueOf(utilFactory.config().getUserId()));
        map.put("server_id", Utils.notNull(roleMessage.getServerId(), ""));
        map.put("server_name", Utils.notNull(roleMessage.getServerName(), ""));
        map.put("channel", Utils.notNull(utilFactory.base().channelId(), ""));
        utilFactory.http()
                .log()
                .reportRoleCreatePage(map)
                .enqueue(new EntityCallback<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody body) throws Exception {
                        Log.i(TAG, "req：进入创角界面上报成功");
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "req：进入创角界面上报异常 ", t);
                        // Like the other role reports, a failure is retried every 1000 ms with no
                        // limit on the number of attempts.
                        MAIN_HANDLER.postDelayed(() -> roleCreatePage(roleMessage), 1000);
                    }
                });
    }


    //进入服务器选择界面
    final void selectServerPage(RoleMessage roleMessage) {
        // Only the common device and role fields are sent for the server selection page.
        HashMap<String, String> map = getCommonInfo(roleMessage);
        utilFactory.http()
                .log()
                .reportServerPage(map)
                .enqueue(new EntityCallback<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody body) throws Exception {
                        Log.i(TAG, "req:进入服务器选择界面上报成功");
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "req:进入服务器选择界面上报失败", t);
                        MAIN_HANDLER.postDelayed(() -> selectServerPage(roleMessage), 1000);
                    }
                });
    }

    //统一获取常规上报参数
    private HashMap<String, String> getCommonInfo(RoleMessage roleMessage) {
        // Builds the shared key-value map for the role reports; the callers then add or replace
        // keys on it.
        BaseMessageFactory base = utilFactory.base();
        WebRequestFactory http = utilFactory.http();
        SyUserInfo userInfo = utilFactory.config().getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", base.deviceId());
        map.put("device_id_second", base.androidId());
        map.put("device_type", Build.MODEL);
        map.put("network", http.netWorkType());
        map.put("op", http.getOperator());
        map.put("os", "android");
        map.put("osversion", Build.VERSION.RELEASE);
        // Device time is sent in seconds, for example 1500 ms becomes 1.
        map.put("device_time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("appkey", base.appKey());
        map.put("game_version", base.getAppVersionName());
        map.put("sdk_version", base.getSdkVersion());
        map.put("appkey_version_code", utilFactory.base().appKeyVersion());
        // user_id is present only when stored user info exists; some callers overwrite it with the
        // config user id.
        if (userInfo != null) {
            map.put("user_id", String.valueOf(userInfo.getUserId()));
        }

        String channel = base.channelId();
        String androidId = base.androidId();

        Map<String, String> extraMap = utilFactory.base()
                .getExtraDataMap();

        // The extra map returned by the base helper has these keys added to it in place.
        extraMap.put("android_uuid", base.localUUID());
        extraMap.put("oaid", base.oaid());
        extraMap.put("imei", base.imei());
        extraMap.put("jh_channel", TextUtils.isEmpty(channel) ? "" : channel);
        extraMap.put("android_id", TextUtils.isEmpty(androidId) ? "" : androidId);
        extraMap.put("appkey", base.appKey());
        extraMap.put("client_ip", http.outerNetIp());
        extraMap.put("device_brand", DeviceUtils.getManufacturer());
        // The extra map is stored once as a JSON string under extra_data and then merged flat into
        // the map, so keys like appkey and oaid appear in both forms.
        map.put("extra_data", utilFactory.gson().toJson(extraMap));
        map.putAll(extraMap);
        // If roleMessage is null, the first getter throws and the exception is caught, so no role
        // keys are added but the device map is still returned.
        try {
            map.put("role_id", roleMessage.getRoleId());
            map.put("role_name", roleMessage.getRoleName());
            map.put("level", String.valueOf(roleMessage.getLevel()));
            map.put("guild", roleMessage.getGuild());
            map.put("battle_power", String.valueOf(roleMessage.getBattlePower()));
            map.put("total_recharge", String.valueOf(roleMessage.getTotalRecharge()));
            // The role's access token is included in the request; withoutToken removes it only
            // from logged copies.
            map.put("access_token", roleMessage.getAccessToken());
            map.put("vip_level", String.valueOf(roleMessage.getVipLevel()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    //日志输出时去掉 access_token
    private static Map<String, String> withoutToken(Map<String, String> map) {
        // The removal works on a copy, so the map that is sent keeps its access_token.
        HashMap<String, String> copy = new HashMap<>(map);
        copy.remove("access_token");
        return copy;
    }

    private String withoutToken(RoleMessage roleMessage) {
        // The role is serialized to a JSON tree so the accessToken field can be dropped before the
        // string is logged.
        JsonElement json = utilFactory.gson().make().toJsonTree(roleMessage);
        if (json.isJsonObject()) json.getAsJsonObject().remove("accessToken");
        return json.toString();
    }

    private void roleChange(RoleMessage roleMessage) {
        // The user info from config is used directly. This is reached only through reportedData,
        // after its login check.
        SyUserInfo userInfo = utilFactory.config().getUserInfo();
        String extraData = utilFactory.base().getExtraData();
        Log.d(TAG, "roleChange: " + extraData);
        SyUpdateReportReq data = new SyUpdateReportReq()
                .setUserId(userInfo.getUserId())
                .setAppKey(utilFactory.base().appKey())
                .setServerId(roleMessage.getServerId())
                .setServerName(roleMessage.getServerName())
                .setRoleId(roleMessage.getRoleId())
                .setRoleName(roleMessage.getRoleName())
                .setRoleLevel(roleMessage.getLevel())
                .setGuild(roleMessage.getGuild())
                .setMoney(roleMessage.getMoney())
                .setAccessToken(userInfo.getAccessToken())
                .setDeviceId(utilFactory.base().deviceId())
                .setDeviceIdSecond(utilFactory.base().androidId())
                .setDeviceType(Build.MODEL)
                .setNetwork(utilFactory.http().netWorkType())
                .setDeviceTime(System.currentTimeMillis())
                .setGameVersion(utilFactory.base().getAppVersionName())
                .setAppkeyVersionCode(utilFactory.base().appKeyVersion())
                .setExtraData(extraData)
                .setVipLevel(roleMessage.getVipLevel());
        utilFactory.http()
                .sy()
                .roleMessageReport(data)
                .enqueue(new EntityCallback<SyResp<List<String>>>() {
                    @Override
                    public void onResponse(SyResp<List<String>> body) throws Exception {
                        Log.i(TAG, "req：角色升级（信息变化）上报成功");
                    }

                    @Override
                    public void onFailure(@NonNull Call<SyResp<List<String>>> call, @NonNull Throwable t) {
                        super.onFailure(call, t);
                        // A failure is only logged; unlike the other role reports, this one is not
                        // posted again.
                        Log.e(TAG, "req：角色升级（信息变化）上报失败", t);
                    }
                });
    }


}
