/*
 * Manages the SDK's floating ball: it shows and removes the shared ActionFloatView, lets an
 * accelerometer turn gesture toggle it, and picks which air bubble the ball carries. Shared state
 * links the parts: the last shown activity, the isShowing flag and the chosen bubble and time
 * listener are kept here, so a view created later still gets them. A 10-second task re-shows the
 * ball when it is meant to be visible but has dropped off screen. A once-started 1-second task
 * drives the bubble status checks. Bubble choice fetches the server list and applies only the
 * first bubble that passes the click, sign and count checks.
 */
package com.torritor.sy.sdk.core.fun.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.floatball.active.ActiveConfig;
import com.torritor.sy.sdk.core.fun.floatball.force.remind.ForceRemindConfig;
import com.torritor.sy.sdk.core.fun.floatball.popup.AirBubblesConfig;
import com.torritor.sy.sdk.core.fun.floatball.sensor.SensorTurnListener;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.fun.floatball.view.FlipPrompt;
import com.torritor.sy.sdk.core.fun.floatball.view.FloatMoveHidePrompt;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.FloatReportMessage;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Registered under three interfaces and built with a UtilFactory, which supplies handlers,
 * schedulers, shared preferences, HTTP and activity helpers.
 */
@SyInnerMapKey({
        FloatBall.class,
        FloatBallEvent.class,
        UtilModule.class
})
@SyInnerObject(UtilFactory.class)
public class FloatBallImpl implements
        FloatBall,
        FloatBallEvent,
        UtilModule {

    public static final String TAG = "sy-float";


    //悬浮气泡的本地SP,首页气泡点击相关

    //本地SP Key,点击气泡后，添加该用户的消息 ID
    public static final String SY_FLOAT_BUBBLE_CLICK_MESSAGE_ID = "sy_float_bubble_clcik_message_id";
    //本地SP Key,点击气泡后，添加该用户的代金券ID
    public static final String SY_FLOAT_BUBBLE_CLICK_VOUCHER_ID = "sy_float_bubble_click_voucher_id";
    //判断浮窗是否展示
    public static final String SY_FLOAT_IS_SHOW_SP_CACHE_KEY = "sy_float_is_show_sp_cache_key";

    // Source of every helper used here; fixed at construction.
    private final UtilFactory utilFactory;
    // Both sub-configs are registered into this object in the constructor, and it is passed to
    // showFloatView on each show.
    private final Config floatConfig;
    private final ForceRemindConfig forceRemindConfig;
    private final ActiveConfig activeConfig;
    // Master switch set by floatShowEnable; while false, floatPopupShow records the activity and
    // returns without showing.
    private boolean showEnable = true;

    // Volatile because the 10-second re-show task reads it on a scheduler thread while show and
    // dismiss write it from other threads.
    private volatile boolean isShowing = false;
    // Taken from the latest initActivity and handed to the bubble config so it can place bubble
    // windows.
    private WindowManager windowManager;
    //主线程 Handler
    private SyHandler uiHandler;
    private SensorManager sensorManager;
    // Kept so the next init call can unregister it before registering a listener for the new
    // activity.
    private SensorTurnListener sensorTurnListener;

    // Kept so a ball view created after the listener is set still receives it in floatPopupShow.
    private AirBubblesConfig.TimeCheckListener timeCheckListener;
    // Bubble chosen by setAirBubblesConfig; it may be null, and floatPopupShow applies it to each
    // newly shown view.
    private SyBubbleConfigResp.FloatBubbleListDTO airBubble;
    // Handle of the 1-second bubble check; initCheckAirBubbles uses it to avoid scheduling a
    // second copy.
    private ScheduledFuture<?> checkAirBubblesScheduledFuture;
    // Starts as an empty reference, so the re-show task does nothing until the first
    // floatPopupShow records an activity.
    private WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * 气泡列表
     */
    private List<SyBubbleConfigResp.FloatBubbleListDTO> floatBubbleList;
    // IDs of the current user's messages and vouchers from the last bubble response, matched
    // against stored click records.
    private List<Integer> messageIdList;
    private List<Integer> userVoucherIdList;

    public FloatBallImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        this.floatConfig = new Config();
        //强制提醒配置
        this.forceRemindConfig = new ForceRemindConfig(utilFactory);
        this.activeConfig = new ActiveConfig(utilFactory);
        // Registration happens once, so every view shown later carries the same force-remind and
        // active config objects.
        floatConfig.setConfig(forceRemindConfig);
        floatConfig.setConfig(activeConfig);
    }


    @Override
    public void constructorInit() {
        // Main-thread handler used by notifyFloatStatusCheck to touch the view.
        uiHandler = this.utilFactory.async().mainUiHandler();
        utilFactory.async().getScheduled().scheduleAtFixedRate(() -> {
            try {
                // Re-show only when the ball is meant to be visible and the stored activity is
                // still the top one; a view that exists but is not shown is put back on that
                // activity.
                if (isShowing && activity.get() != null && utilFactory.activity().isTopActivity(activity.get().toString())) {
                    ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
                    if (floatView != null && !floatView.isShown()) {
                        floatPopupShow(activity.get());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "constructorInit: ", e);
            }
        }, 10, 10, TimeUnit.SECONDS);

    }

    @SyLifecycle(SyLifeType.initActivity)
    public void init(Activity activity) {
        windowManager = activity.getWindowManager();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Each initActivity call replaces the previous activity's accelerometer listener with one
        // for this activity. A detected turn vibrates for 100 ms and toggles the ball.
        if (sensorTurnListener != null) {
            sensorManager.unregisterListener(sensorTurnListener);
        }
        // The old listener was removed from the previous manager above; only then is the field
        // replaced with this activity's manager.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorTurnListener = new SensorTurnListener() {
            @Override
            public void changeFloatBallVisit() {
                ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
                if (floatView != null) {
                    vibrator.vibrate(100);
                    // No parent means the ball is detached, so a turn shows it; an attached ball
                    // is removed instead.
                    if (floatView.getParent() == null)
                        floatPopupShow(activity);
                    else
                        floatPopupDismiss();
                }

            }
        };
        sensorManager.registerListener(sensorTurnListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * 显示浮窗。
     *
     * @param activity 浮窗所在的 Activity
     */
    @Override
    public void floatPopupShow(@NotNull Activity activity, boolean isLoginSuccess) {
        // The activity is recorded even when showing is disabled, so the re-show task and later
        // calls use the newest one.
        this.activity = new WeakReference<>(activity);
        if (!this.showEnable) return;
        // Only the literal meta value "false" hides the ball; a missing entry defaults to "true".
        final String isShowFloat = this.utilFactory.activity().getMetaData("IS_SHOW_FLOAT", "true");
        //非直播渠道，且本地开关与 meta 配置都允许展示
        if (!AppMarket.isLive() && this.utilFactory.activity().globalSP().getBoolean(SY_FLOAT_IS_SHOW_SP_CACHE_KEY, true) && !isShowFloat.equals("false")) {
            // Set before the UI post so the re-show task treats the ball as wanted at once.
            isShowing = true;

            SyHandler.getUi().post(() -> {
                // The callback gets the created view and wires its move handling and bubble
                // config; notifyCheckFloatIcon then runs on the returned view.
                ActionFloatView view = ActionFloatView.Single.INSTANCE.showFloatView(activity, floatConfig, floatView -> {
                    final WeakReference<FloatMoveHidePrompt> hidePromptWr =
                            FloatMoveHidePrompt.instanceWr(activity);
                    // Without a hide prompt the callback returns early, so neither the move
                    // listener nor the bubble config below is applied to this view.
                    if (Utils.isEmpty(hidePromptWr)) {
                        return;
                    }
                    FloatMoveHidePrompt moveHidePrompt = hidePromptWr.get();
                    moveHidePrompt.setToken(floatView.getWindowToken());
                    // Each move event fetches the prompt again rather than reusing the one above,
                    // and quits if it is gone.
                    floatView.setMoveListener((floatSize, action, x, y) -> {
                        final WeakReference<FloatMoveHidePrompt> wr = FloatMoveHidePrompt.instanceWr(activity);
                        if (Utils.isEmpty(wr)) {
                            return;
                        }

                        switch (action.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // On release the prompt closes. If it reports a selected dismiss,
                                // the ball is removed, the flag is reset so the next drag starts
                                // clean, and FlipPrompt is shown with a callback that shows the
                                // ball again.
                                wr.get().dismiss();
                                if (wr.get().isSelectDismiss()) {
                                    floatPopupDismiss();
                                    wr.get().setSelectDismiss(false);
                                    FlipPrompt.show(activity, () ->
                                            floatPopupShow(activity));
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // While dragging, the prompt gets the ball size and position.
                                wr.get().changeXY(floatSize, x, y);
                                break;

                        }
                    });
                    try {
                        //如果不为空则设置
                        if (airBubble != null) {
                            floatView.getAirConfig().setConfig(airBubble, windowManager);
                            //登录成功后触发气泡的登录检查
                            if (isLoginSuccess) {
                                // The login check runs only when this show follows a successful
                                // login.
                                floatView.getAirConfig().onLoginCheck();
                            }
                            if (timeCheckListener != null) {
                                floatView.getAirConfig().setTimeCheckListener(timeCheckListener);
                            }
                        } else {
                            Log.d(TAG, "floatPopupShow: 没有气泡配置");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                view.notifyCheckFloatIcon();
            });
        }
    }

    /**
     * 移除浮窗。
     */
    @Override
    public void floatPopupDismiss() {
        // Cleared first so the re-show task stops bringing the ball back even when no view is
        // attached.
        isShowing = false;
        ActionFloatView actionFloatView = ActionFloatView.Single.INSTANCE.getFloatView();
        // Removal runs only for an attached view with a known window manager;
        // stopActionAndDismissBefore is called before the view is removed.
        if (actionFloatView != null && actionFloatView.getParent() != null && ActionFloatView.Single.INSTANCE.getWindowManager() != null) {
            try {
                actionFloatView.stopActionAndDismissBefore();
                ActionFloatView.Single.INSTANCE.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setFloatShowStatus(boolean isFloatShow) {
        // Stores the flag that floatPopupShow reads from the global preferences; it does not
        // remove a ball already on screen.
        this.utilFactory.activity().putSp(SY_FLOAT_IS_SHOW_SP_CACHE_KEY, isFloatShow);
    }

    @Override
    public synchronized void notifyFloatStatusCheck() {
        // Posted to the main thread; only an attached view has its icon refreshed.
        uiHandler.post(() -> {
            ActionFloatView actionFloatView = ActionFloatView.Single.INSTANCE.getFloatView();
            if (actionFloatView != null && actionFloatView.getParent() != null) {
                actionFloatView.notifyCheckFloatIcon();
            }
        });
    }

    @Override
    public ActiveConfig getActiveFloatConfig() {
        return this.activeConfig;
    }

    @Override
    public void getBubbleConfig() {
        // The request carries the SDK version, the app key parsed as an int, and the current user
        // ID.
        this.utilFactory.http().sy().getBubbleConfig(new SyBubbleConfigReq()
                .setGameVersion(this.utilFactory.base().getSdkVersion())
                .setAppkey(Integer.parseInt(this.utilFactory.base().appKey()))
                .setUserId(this.utilFactory.config().getUserId()))
                .enqueue(new EntityCallback<SyResp<SyBubbleConfigResp>>() {
                    @Override
                    public void onResponse(SyResp<SyBubbleConfigResp> body) throws Exception {
                        // An empty or missing bubble list returns early and keeps the earlier
                        // lists and bubble.
                        if (body.getContent().getFloatBubbleList() == null || body.getContent().getFloatBubbleList().size() == 0) {
                            return;
                        }

                        floatBubbleList = body.getContent().getFloatBubbleList();
                        // Message and voucher lists are replaced only when the response has them,
                        // so a null entry keeps the previous list.
                        if (body.getContent().getMessageIdList() != null) {
                            messageIdList = body.getContent().getMessageIdList();
                        }
                        if (body.getContent().getUserVoucherIdList() != null) {
                            userVoucherIdList = body.getContent().getUserVoucherIdList();
                        }
                        bubblesShow();
                    }
                });
    }

    private void bubblesShow() {
        // List order decides priority: the first bubble that qualifies is applied and the rest are
        // skipped, so at most one is set per response.
        for (int i = 0; i < floatBubbleList.size(); i++) {
            if (isNeedShowBubble(floatBubbleList.get(i))) {
                setAirBubblesConfig(floatBubbleList.get(i));
                break;
            }
        }
    }

    private boolean isNeedShowBubble(SyBubbleConfigResp.FloatBubbleListDTO bubbleListDTO) {
        Log.d(TAG, "isNeedShowBubble: " + bubbleListDTO.getTargetType());
        boolean isNeedshow = false;

        // This store holds the shown bubble's config sign, under a key with the user ID, and its
        // show count, under a key without it.
        SharedPreferences sp = SyGlobalUtils.syUtil().activity().sp("sy-float-air-bubbles");
        String alreadyBubbleMd5 = getAlreadyShowMd5(sp);
        int alreadyShowCount = getAlreadyShowCount(sp);
        List clickedIdList;
        List idList;
        // Type 2 checks the user's vouchers, type 3 the user's messages, and any other type only
        // the sign and count.
        if (bubbleListDTO.getTargetType() == 2) {
            //代金券
            if (userVoucherIdList == null || userVoucherIdList.size() == 0) {
                return false;
            }
            idList = userVoucherIdList;
            Log.w(TAG, "SY_FLOAT_BUBBLE_CLICK_VOUCHER_ID: " + SY_FLOAT_BUBBLE_CLICK_VOUCHER_ID + SyGlobalUtils.config().getUserId());
            // Clicked voucher IDs are stored per user as a JSON int list under this prefix plus
            // the user ID.
            String voucherJson = utilFactory.activity().globalSP().getString(SY_FLOAT_BUBBLE_CLICK_VOUCHER_ID + SyGlobalUtils.config().getUserId(), "");
            Log.d(TAG, "clickedIdList voucher: " + voucherJson);
            clickedIdList = new Gson().fromJson(voucherJson, new TypeToken<List<Integer>>() {
            }.getType());
            Log.w(TAG, "clickedIdList voucherList: " + clickedIdList);
        } else if (bubbleListDTO.getTargetType() == 3) {
            //消息
            if (messageIdList == null || messageIdList.size() == 0) {
                return false;
            }
            idList = messageIdList;
            Log.w(TAG, "SY_FLOAT_BUBBLE_CLICK_MESSAGE_ID: " + SY_FLOAT_BUBBLE_CLICK_MESSAGE_ID + SyGlobalUtils.config().getUserId());
            String msgJson = utilFactory.activity().globalSP().getString(SY_FLOAT_BUBBLE_CLICK_MESSAGE_ID + SyGlobalUtils.config().getUserId(), "");
            Log.d(TAG, "clickedIdList msg: " + msgJson);
            clickedIdList = new Gson().fromJson(msgJson, new TypeToken<List<Integer>>() {
            }.getType());
            Log.w(TAG, "clickedIdList msgList: " + clickedIdList);
        } else {
            //其他类型，只比较配置签名和展示次数
            isNeedshow = compareCountAndMd5(bubbleListDTO, alreadyBubbleMd5, alreadyShowCount);
            Log.i(TAG, "isNeedShowBubble type 1: "+isNeedshow);
            return isNeedshow;
        }

        //没有点击记录时，只比较配置签名和展示次数
        if (clickedIdList == null || clickedIdList.size() <= 0) {
            isNeedshow = compareCountAndMd5(bubbleListDTO, alreadyBubbleMd5, alreadyShowCount);
            return isNeedshow;
        }
        //遍历 ID 列表，是否有需要弹出的气泡
        for (Object id : idList) {
            Log.e(TAG, "isNeedShowBubble: ");
            //被点击，不再弹出
            if (clickedIdList.contains(id)) {
                continue;
            }
            //配置已变更，弹出
            if (!bubbleListDTO.toMD5().equals(alreadyBubbleMd5)) {
                return true;
            }
            //已展示次数小于配置次数，弹出
            if (alreadyShowCount < bubbleListDTO.getShowCount()) {
                return true;
            }
            isNeedshow = false;
        }
        return isNeedshow;
    }

    private boolean compareCountAndMd5(SyBubbleConfigResp.FloatBubbleListDTO bubbleListDTO, String alreadyBubbleMd5, int alreadyShowCount) {
        //配置已变更，或已展示次数小于配置次数时弹出
        if (!bubbleListDTO.toMD5().equals(alreadyBubbleMd5)) {
            return true;
        } else return (alreadyShowCount < bubbleListDTO.getShowCount());
    }


    private static String getAlreadyShowMd5(SharedPreferences sp) {
        // Default "no_sign" is used when no sign has been stored for this user.
        return sp.getString("config_sign" + SyGlobalUtils.config().getUserId(), "no_sign");
    }

    private static int getAlreadyShowCount(SharedPreferences sp) {
        return sp.getInt("show_count_times", 0);
    }

    @SyLifecycle(SyLifeType.initActivity)
    public void checkRemind() {
        // Delegates to the force-remind config.
        forceRemindConfig.check();
    }

    @Override
    public void notifyRemindReadArticleId(String articleId) {
        forceRemindConfig.notifyRemindReadArticleId(articleId);
    }

    @Override
    public void setAirBubblesConfig(SyBubbleConfigResp.FloatBubbleListDTO bubbleListDTO) {
        // Stored before the null check, so passing null clears the bubble for views shown later.
        this.airBubble = bubbleListDTO;
        ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
        if (bubbleListDTO != null) {
            if (floatView != null) {
                floatView.getAirConfig().setConfig(bubbleListDTO, windowManager);
            }
            //统计上报
            Integer id = bubbleListDTO.getId();
            String name = bubbleListDTO.getName();
            // The bubble's ID and name are written into the shared report message object.
            FloatReportMessage floatReportMessage = FloatReportMessage.getInstance();
            floatReportMessage.setBubbleId(id).setBubbleName(name);
            //启动气泡定时检查
            initCheckAirBubbles();
        } else {
            Log.d(TAG, "setAirBubblesConfig: 没有气泡配置");
        }

    }

    //检测气泡
    public void initCheckAirBubbles() {
        Log.d(TAG, "initCheckAirBubbles: ");
        final AsyncFactory async = SyGlobalUtils.syUtil().async();
        // Schedules only when no check exists or the previous one finished. Repeated calls keep
        // one task, first run after 3 s and then every second.
        if (checkAirBubblesScheduledFuture == null || checkAirBubblesScheduledFuture.isDone()) {
            checkAirBubblesScheduledFuture = async.getScheduled().scheduleAtFixedRate(this::floatCheckAirBubbles, 3, 1, TimeUnit.SECONDS);
            Log.d(TAG, "initCheckAirBubbles: 注册气泡检查");
        }
    }

    @Override
    public void floatCheckAirBubbles() {
        // Runs on the scheduler thread; the catch keeps the fixed-rate check from stopping after
        // one failure.
        try {
            ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
            // Status checks, like show and dismiss below, act only on a view attached to a window.
            if (floatView != null && floatView.getParent() != null) {
                floatView.getAirConfig().checkAirBubbleStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public SyBubbleConfigResp.FloatBubbleListDTO floatAirBubblesConfig() {
        return airBubble;
    }

    @Override
    public void floatAirBubblesShow() {
        try {
            ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
            if (floatView != null && floatView.getParent() != null) {
                floatView.showAirBubbles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void floatAirBubblesDismiss() {
        try {
            ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
            if (floatView != null && floatView.getParent() != null) {
                floatView.dismissAirBubble();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void floatAirBubblesTimeListener(AirBubblesConfig.TimeCheckListener timeListener) {
        // Stored first so a ball shown later also gets the listener; an existing view gets it at
        // once, attached or not.
        this.timeCheckListener = timeListener;
        try {
            ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
            if (floatView != null) {
                floatView.getAirConfig().setTimeCheckListener(timeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void floatShowEnable(boolean enable) {
        showEnable = enable;
        // Disabling removes the ball at once; enabling only allows later floatPopupShow calls and
        // shows nothing by itself.
        if (showEnable == false) {
            floatPopupDismiss();
        }
    }

}
