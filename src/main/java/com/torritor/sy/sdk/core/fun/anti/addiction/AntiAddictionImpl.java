/*
 * Polls an anti-addiction check for the logged-in user every two minutes on a shared scheduled
 * executor and acts on the result code. startReport is called from onCreate, onResume and
 * checkAnti. It creates a task only while isLooper is true and no earlier task is pending. A
 * result of 0 clears isLooper and cancels the task, so lifecycle calls do nothing until checkAnti
 * sets it again. Results 3 and 4 open the saved anti-addiction page, and 7 shows a dialog or toast
 * that ends by exiting the app. constructorInit must run first, since the executor comes from it.
 */
package com.torritor.sy.sdk.core.fun.anti.addiction;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.AntiAddiction;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionReq;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionResp;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * 防沉迷模块
 */
@SyInnerMapKey(value = {AntiAddiction.class, SyAntiAddictionEvent.class, UtilModule.class})
@SyInnerObject(UtilFactory.class)
public class AntiAddictionImpl implements AntiAddiction, SyAntiAddictionEvent, UtilModule {

    public static final String TAG = "sy-anti";
    // Polling period: 2 × 60 × 1000 = 120,000 ms.
    private static final long DELAY_MILLIS = 2 * 60 * 1000;
    // Shared by lifecycle calls, the scheduled task and the response callback, which may run on
    // different threads, hence volatile.
    private volatile boolean isLooper = true;
    private ScheduledExecutorService scheduled;
    // Handle of the current polling task; null until the first start, then replaced only once it
    // is done.
    private ScheduledFuture<?> future;
    private final UtilFactory utilFactory;

    public AntiAddictionImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
        this.scheduled = utilFactory.async().getScheduled();
    }

    private void startReport() {
        Log.d(TAG, "startReport: 检查调度器状态");

        // 线程轮训的判断是否
        if (isLooper) {
            // 判断当前是否有活动的调度任务，如果有则直接返回
            if (future == null || future.isDone()) {
                // 防冲突,初始化
                long initial = Utils.intRandom(500, 5000, 10000, 1000);
                Log.d(TAG, "startReport: 创建一个新的 scheduleAtFixedRate 任务 initial:" + initial);
                // The first run is delayed by a value from Utils.intRandom; each run re-checks
                // login and isLooper itself.
                future = scheduled.scheduleAtFixedRate(() -> antiAddictionCheck(), initial, DELAY_MILLIS, TimeUnit.MILLISECONDS);
            }
        }
    }

    @SyLifecycle(SyLifeType.onCreate)
    public void onCreate() {
        // Returns early once a 0 result has stopped polling; only checkAnti turns it back on.
        if (!isLooper) return;
        startReport();
    }

    @SyLifecycle(SyLifeType.onResume)
    public void onResume() {
        if (!isLooper) return;
        startReport();
    }

    /**
     * 开启轮询，检查是否需要防沉迷
     */
    @Override
    public void checkAnti() {
        // Re-enables polling after a 0 result had stopped it; startReport then creates a new task
        // if none is pending.
        isLooper = true;
        startReport();
    }


    @Override
    public void saveAntiUrl(String url) {
        // The saved URL is read later by showPopupExitGame; without it, results 3 and 4 open
        // nothing.
        utilFactory.config().webUrl().put(URLType.ANTI_ADDICTION, url);
        Log.d(TAG, "saveAntiUrl: " + url);
    }

    /**
     * 防沉迷接口轮询
     */
    private void antiAddictionCheck() {
        // When not logged in, this run sends nothing, but the task stays scheduled and checks
        // again next period.
        if (!utilFactory.config().isLogin()) return;
        if (!isLooper) return;
        Log.i(TAG, "FCM轮训");
        SyUserInfo userInfo = utilFactory.config().getUserInfo();
        String appKey = utilFactory.base().appKey();
        String device_id = utilFactory.base().deviceId();
        SyAntiAddictionReq antiAddictionRequest = new SyAntiAddictionReq();
        RoleMessage roleMessage = SyGlobalUtils.event().getRoleMessage();
        // Role fields are sent only when the event layer already knows a role.
        if (roleMessage != null) {
            antiAddictionRequest.setRoleId(roleMessage.getRoleId());
            antiAddictionRequest.setRoleName(roleMessage.getRoleName());
            antiAddictionRequest.setServerId(roleMessage.getServerId());
            antiAddictionRequest.setServerName(roleMessage.getServerName());

        }
        Call<SyResp<SyAntiAddictionResp>> call = utilFactory.http().sy().
                checkAnti(antiAddictionRequest.setAppKey(appKey)
                        .setUserId(userInfo.getUserId())
                        .setAccessToken(userInfo.getAccessToken())
                        .setDeviceId(device_id)
                        .setIsGuest("")
                        .setExtraData(utilFactory.base().getExtraData())

                );
        EntityCallback.execute(call, new EntityCallback<SyResp<SyAntiAddictionResp>>() {
            @Override
            public void onResponse(SyResp<SyAntiAddictionResp> body) throws Exception {
                //result取值如下：
                //0：正常
                //3：游戏时间到
                //4：启动实名认证
                //7：网络请求失败
                SyAntiAddictionResp syAntiAddictionResp = body.getContent();
                if (syAntiAddictionResp == null) {   //没拿到网央判断结果
                    // Missing content is raised as an exception instead of being read as any
                    // result code.
                    throw new SyException("null == content");
                }
                int result = syAntiAddictionResp.getResult();
                // 3 opens the page with quit_type 4, and 4 opens it with quit_type 1. Any code not
                // listed is ignored and polling continues.
                switch (result) {
                    case 3://游戏时间到
                        showPopupExitGame(4);
                        Log.d(TAG, "onResponse: 游戏时间到");
                        break;
                    case 4://启动实名认证
                        showPopupExitGame(1);
                        Log.d(TAG, "onResponse: 唤起实名认证");
                        break;
                    case 0://正常
                        isLooper = false;
                        // cancel(false) lets a running check finish; clearing isLooper keeps
                        // startReport from creating a new task.
                        future.cancel(false);
                        Log.d(TAG, "onResponse: 停止轮训");
                        break;
                    case 7: //网络请求失败
                        showFreezeDialog();
                        break;

                }
            }

            @Override
            public void onFailure(@NotNull Call<SyResp<SyAntiAddictionResp>> call, @NotNull Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    private void showFreezeDialog() {
        // The dialog or toast is built on the UI handler because the response may arrive on
        // another thread.
        SyHandler.getUi().post(() -> {
            if (utilFactory.activity().getCurrentValidActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(utilFactory.activity().getCurrentValidActivity());
                // The dialog cannot be cancelled; its only button closes the current activity and
                // exits the app.
                builder.setTitle("提示").setMessage("网络波动，请重新连接！").setCancelable(false).setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    utilFactory.activity().getCurrentValidActivity().finish();
                    utilFactory.system().exitApp(utilFactory.activity().getCurrentValidActivity());
                });
                builder.create().show();
            } else {
                Toast.makeText(utilFactory.application(), "网络波动，请重新连接！即将退出游戏", Toast.LENGTH_SHORT).show();
                // With no activity to host a dialog, a toast is shown and the app exits 3 seconds
                // later.
                SyHandler.getUi().postDelayed(() -> utilFactory.system().exitApp(utilFactory.application()), 3000);
            }
        });
    }

    private void showPopupExitGame(Integer type) {
        String popupUrl = utilFactory.config().webUrl().get(URLType.ANTI_ADDICTION);
        // Without a saved URL, the popup is skipped.
        if (TextUtils.isEmpty(popupUrl)) return;

        // The page opens from the application context in the small size, and a back press calls
        // eventExitApp.
        ThirdApplicationContainerActivity.load(utilFactory.application(), new LoadConfig(popupUrl + "?quit_type=" + type)
                .setSizeType(LoadConfig.SizeType.SMALL).setCanBankToFinishActivity(false)
                //点击返回参考游戏，退出游戏
                .setOnBackPressedListener(() -> SyGlobalUtils.event().eventExitApp())
        );
    }


}
