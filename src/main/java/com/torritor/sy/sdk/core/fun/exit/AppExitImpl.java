/*
 * Asks the player to confirm leaving the game and, on confirmation, shuts the process down; it
 * also keeps a list of recorded activities for finishAllActivity. exitApp goes through
 * exitAppForResult, which shows either a system dialog or a custom layout on the UI thread and
 * reports the button choice. Only a true result reaches eventExitApp, which stops Cps when it is
 * live and then asks utilFactory to exit. exitLayout is set by checkExitConfig, so that call must
 * come before a dialog for the custom layout to appear.
 */
package com.torritor.sy.sdk.core.fun.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.AppExit;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.plugin.propocol.view.GameUi;
import com.torritor.wx.fx.sdk.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 退出游戏：记录 SDK 打开的 Activity，退出时结束它们并退出进程
 */
@SyInnerMapKey({AppExit.class, ExitEvent.class})
@SyInnerObject(UtilFactory.class)
public class AppExitImpl implements AppExit, ExitEvent {

    public static final String TAG = "sy-exit";

    private final UtilFactory utilFactory;
    // Copy-on-write, so finishAllActivity iterates a snapshot while activities are recorded or
    // removed from other callbacks, without a ConcurrentModificationException.
    private final List<Activity> activityList = new CopyOnWriteArrayList<>();
    // 退出弹窗的布局，0 时使用系统弹窗
    private int exitLayout = 0;

    public AppExitImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void exitApp(Activity activity) {
        exitAppForResult(activity, isExit -> {
            if (isExit) {
                eventExitApp();
            }
        });
    }

    @Override
    public void exitAppForResult(Activity activity, ExitCallback exitCallback) {
        // Built inside runOnUiThread so callers on any thread can ask; exitLayout is read here, at
        // show time, not when the request is made.
        activity.runOnUiThread(() -> {
            if (exitLayout == 0) {
                new AlertDialog.Builder(activity)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setCancelable(false)
                        .setNegativeButton("继续游戏", (dialog, which) -> exitCallback.exitResult(false))
                        .setPositiveButton("退出游戏", (dialog, which) -> exitCallback.exitResult(true))
                        .show();
                return;
            }
            // The layout must contain the four ids used below; a missing one makes findViewById
            // return null and the following setText call throw.
            View view = View.inflate(activity, exitLayout, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
            ((TextView) view.findViewById(R.id.tv_exit_or_switch_top)).setText("退出游戏");
            ((TextView) view.findViewById(R.id.tv_exit_or_switch_content)).setText("确定要退出游戏吗？");
            TextView left = view.findViewById(R.id.btn_exit_or_switch_left);
            left.setText("继续游戏");
            // Buttons in a custom view do not close the dialog on their own, so each listener
            // dismisses it before reporting the choice.
            left.setOnClickListener(v -> {
                dialog.dismiss();
                exitCallback.exitResult(false);
            });
            TextView right = view.findViewById(R.id.btn_exit_or_switch_right);
            right.setText("退出游戏");
            right.setOnClickListener(v -> {
                dialog.dismiss();
                exitCallback.exitResult(true);
            });
            dialog.show();
        });
    }

    /**
     * 按 meta-data GAME_NAME_UI 选择退出弹窗的样式
     */
    @Override
    public void checkExitConfig() {
        // A missing meta-data value yields the empty default, which matches no GameUi name and
        // falls to 0, the system dialog; for example the value dhcl selects sy_popup_exit_dhcl.
        String ui = utilFactory.getMetaData("GAME_NAME_UI", "");
        if (GameUi.ysmdsl.name().equals(ui)) {
            exitLayout = R.layout.sy_popup_exit_ysmdsl;
        } else if (GameUi.dhcl.name().equals(ui)) {
            exitLayout = R.layout.sy_popup_exit_dhcl;
        } else if (GameUi.dhmx.name().equals(ui)) {
            exitLayout = R.layout.sy_popup_exit_dhmx;
        } else if (GameUi.ssxcz.name().equals(ui)) {
            exitLayout = R.layout.sy_popup_exit_ssxcz;
        } else {
            exitLayout = 0;
        }
        Log.d(TAG, "checkExitConfig: " + ui);
    }

    @Override
    public void eventExitApp() {
        Log.d(TAG, "eventExitApp");
        if (Cps.isLive()) {
            Cps.singleInstance().exit();
        }
        // 先结束已记录的 Activity，再退出进程
        utilFactory.exitApp(utilFactory.application());
    }

    @Override
    public void exitEventRecordActivity(Activity activity) {
        // Null and already recorded activities are ignored, so each activity appears in the list
        // at most once.
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    @Override
    public void exitEventRemoveActivity(Activity activity) {
        activityList.remove(activity);
    }

    @Override
    public void finishAllActivity() {
        // Activities already finishing are skipped, and the list is emptied afterwards either way.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
