/*
 * Each call schedules one delayed account check that can force the app to close. checkUserStatus
 * posts work on the injected handler to run five minutes later. That work reads the current user
 * id from ConfigFactory, sends a userCheck request, and on a successful reply with status 0 hands
 * off to showDialog. showDialog posts to MAIN_HANDLER and then takes one of two paths. It shows a
 * non-cancelable dialog whose only button exits the app, or, if the activity can no longer host a
 * dialog, it shows a toast and exits three seconds later.
 */
package com.torritor.sy.sdk.core.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyUserCheckReq;
import com.torritor.sy.sdk.core.http.entity.UserStatusMessage;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

public class UserConfig {
    public static final String TAG = "user-config";
    /**
     * Static, so every instance posts its dialog and toast work through the same handler returned
     * by SyHandler.getUi().
     */
    public static final SyHandler MAIN_HANDLER = SyHandler.getUi();
    final UtilFactory utilFactory;
    private final ConfigFactory configFactory;
    private final SyHandler handler;

    public UserConfig(UtilFactory utilFactory, ConfigFactory configFactory,SyHandler handler) {
        this.utilFactory = utilFactory;
        this.configFactory = configFactory;
        this.handler = handler;
    }

    public void checkUserStatus(Activity activity)
    {

        // The delay is 1000 * 60 * 5 = 300000 ms, that is five minutes. The user id is read when
        // the task runs, not when it is scheduled, so a login made in between is picked up.
        handler.postDelayed(() -> {
            Integer userId = configFactory.getUserId();
            Log.d(TAG,"检查用户状态");
            utilFactory.http().sy().userCheck(
                    new SyUserCheckReq()
                            .setUserId(userId)
            ).enqueue(new EntityCallback<SyResp<UserStatusMessage>>() {
                @Override
                public void onResponse(SyResp<UserStatusMessage> body) throws Exception {
                    // Only ret 1 counts as success. Any other value just logs the server message
                    // and stops without acting.
                    if(1 != body.getRet())
                    {
                        Log.w(TAG,"用户状态："+body.getMsg());
                        return;
                    }
                    UserStatusMessage content = body.getContent();
                    if(null == content)
                    {
                        Log.w(TAG,"用户状态："+utilFactory.gson().toJson(body));
                        return;
                    }
                    Integer status = content.getStatus();
                    // Only status 0 triggers the forced exit. Any other status leaves the session
                    // alone.
                    if(status == 0)
                    {
                        showDialog(activity);
                    }
                }
            });
        },1000 * 60 * 5);

    }

    final void showDialog(Activity activity)
    {
        MAIN_HANDLER.post(() -> {
            // A null, finishing or destroyed activity cannot host a dialog, so the else branch
            // uses the application context for a toast instead.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Because of setCancelable(false), back presses and outside taps cannot dismiss
                // the dialog. The button dismisses it, finishes the activity and then calls
                // exitApp.
                builder.setTitle("提示").setMessage("网络波动，请重新连接！").setCancelable(false).setPositiveButton("确定",(dialog, which) ->
                {
                    dialog.dismiss();
                    activity.finish();
                    utilFactory.system().exitApp(activity);
                });
                builder.create().show();
            }
            else {
                Toast.makeText(utilFactory.application(), "网络波动，请重新连接！即将退出游戏", Toast.LENGTH_SHORT).show();
                // The 3000 ms delay gives the short toast time to appear before the app exits.
                MAIN_HANDLER.postDelayed(() -> {
                    utilFactory.system().exitApp(utilFactory.application());
                },3000);
            }
        });
    }
}
