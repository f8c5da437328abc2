/*
 * Shows a text bubble beside the float ball in its own window and decides when it goes away.
 * setConfig installs content and resets timing when the config's MD5 changes. showAirBubbles adds
 * or moves the view and, on the first display since a reset, starts the timer and counts the show.
 * checkAirBubbleStatus can be polled from any thread; once the show time has passed it dismisses
 * the bubble on the UI thread and calls the listener. The flags finished and showStartTime are
 * shared by all of these: dismiss and clickFloat end the bubble for good, while innerDismiss only
 * removes it for now.
 */
package com.torritor.sy.sdk.core.fun.floatball.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.wx.fx.sdk.R;

/**
 * 悬浮球旁的气泡：有配置时在悬浮球停靠后显示，显示满配置的时长或被点击后本次不再显示。
 * 每次显示记录配置签名与显示次数（sp "sy-float-air-bubbles"），供 FloatBallImpl 判断是否再弹出。
 */
public class AirBubblesConfig {

    public static final String TAG = "sy-float-bubble";
    public static final String SP_NAME = "sy-float-air-bubbles";
    // 未配置时长时显示的秒数
    private static final int DEFAULT_SHOW_SECONDS = 5;
    /**
     * One view is reused for every display; isShow tests whether it is attached by checking its
     * parent.
     */
    private final TextView bubbleView;
    private SyBubbleConfigResp.FloatBubbleListDTO config;
    private TimeCheckListener timeCheckListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    // 本次显示开始的时间，0 为还未显示过
    private volatile long showStartTime = 0;
    // 已显示满时长或已点击，本次不再显示
    private volatile boolean finished = false;

    /**
     * @param floatView 气泡所属的悬浮球
     */
    public AirBubblesConfig(Context context, ActionFloatView floatView) {
        // Padding is 8dp on the sides and half that above and below, and the corner radius is
        // twice the padding.
        int padding = (int) SyGlobalUtils.syUtil().dp2px(8);
        bubbleView = new TextView(context);
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bubbleView.setMaxLines(2);
        bubbleView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(padding * 2);
        bubbleView.setBackground(background);
    }

    public void setConfig(SyBubbleConfigResp.FloatBubbleListDTO config, WindowManager windowManager) {
        // 新的配置重新开始计时
        if (this.config == null || !this.config.toMD5().equals(config.toMD5())) {
            finished = false;
            showStartTime = 0;
        }
        this.config = config;
        this.windowManager = windowManager;
        // The text is set on the UI thread because setConfig may be called from another thread.
        SyHandler.getUi().post(() -> bubbleView.setText(config.getContent()));
    }

    /**
     * 登录成功后，气泡重新显示一次
     */
    public void onLoginCheck() {
        finished = false;
        showStartTime = 0;
    }

    public void setTimeCheckListener(TimeCheckListener timeCheckListener) {
        this.timeCheckListener = timeCheckListener;
    }

    public void setOnclickListener(View.OnClickListener listener) {
        bubbleView.setOnClickListener(listener);
    }

    public boolean isShow() {
        return bubbleView.getParent() != null;
    }

    /**
     * 在悬浮球 (x, y) 旁显示气泡，x、y 为悬浮球相对屏幕中心的位置
     */
    public void showAirBubbles(WindowManager windowManager, int x, int y) {
        if (config == null || finished || windowManager == null) {
            return;
        }
        this.windowManager = windowManager;
        // Params are created once, and CENTER gravity makes x and y offsets from the screen
        // center.
        if (params == null) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);
            params.gravity = Gravity.CENTER;
        }
        locate(x, y);
        try {
            // If the view is already attached, only the position changes, and the return skips the
            // timer, so moving never restarts it.
            if (isShow()) {
                windowManager.updateViewLayout(bubbleView, params);
                return;
            }
            windowManager.addView(bubbleView, params);
        } catch (Exception e) {
            Log.e(TAG, "showAirBubbles: ", e);
            return;
        }
        // This is zero only on the first display since a reset, so re-adding after innerDismiss
        // keeps the original start time and show count.
        if (showStartTime == 0) {
            showStartTime = System.currentTimeMillis();
            recordShow();
        }
    }

    /**
     * 悬浮球移动时跟随
     */
    public void updateLocation(Activity activity, int x, int y) {
        if (!isShow() || params == null) {
            return;
        }
        locate(x, y);
        try {
            activity.getWindowManager().updateViewLayout(bubbleView, params);
        } catch (Exception e) {
            Log.e(TAG, "updateLocation: ", e);
        }
    }

    // 悬浮球在左半边时气泡在右侧，否则在左侧
    private void locate(int x, int y) {
        bubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The offset is half the ball plus half the bubble, so their edges touch. With a 48px ball
        // and a 100px bubble the offset is 74, so x -300 becomes -226 and x 200 becomes 126.
        int offset = (int) (SyGlobalUtils.syUtil().dimension(R.dimen.sy_float_ball_size) / 2)
                + bubbleView.getMeasuredWidth() / 2;
        params.x = x <= 0 ? x + offset : x - offset;
        params.y = y;
    }

    /**
     * 每秒检查一次（任意线程），显示满配置时长后关闭
     */
    public void checkAirBubbleStatus() {
        if (!isShow() || showStartTime == 0 || config == null) {
            return;
        }
        Integer showTime = config.getShowTime();
        // Example: a null or non-positive showTime gives 5 s, and a showTime of 3 gives 3000 ms.
        int seconds = showTime == null || showTime <= 0 ? DEFAULT_SHOW_SECONDS : showTime;
        if (System.currentTimeMillis() - showStartTime >= seconds * 1000L) {
            SyHandler.getUi().post(() -> {
                dismiss(windowManager);
                if (timeCheckListener != null) {
                    timeCheckListener.timeOut(config);
                }
            });
        }
    }

    /**
     * 点击了悬浮球或气泡，本次不再显示
     */
    public void clickFloat() {
        // Only sets the flag; an attached bubble stays until dismissed, but showAirBubbles returns
        // early from now on.
        finished = true;
    }

    /**
     * 关闭气泡，本次不再显示
     */
    public void dismiss(WindowManager windowManager) {
        finished = true;
        innerDismiss(windowManager);
    }

    /**
     * 暂时移除气泡（拖动、悬浮球移除），之后还可再显示
     */
    public void innerDismiss(WindowManager windowManager) {
        // Leaves finished as it is, so showAirBubbles can add the view again.
        if (!isShow() || windowManager == null) {
            return;
        }
        try {
            windowManager.removeView(bubbleView);
        } catch (Exception e) {
            Log.e(TAG, "innerDismiss: ", e);
        }
    }

    // 同一配置累计次数，配置变更后从 1 开始
    private void recordShow() {
        SharedPreferences sp = SyGlobalUtils.syUtil().activity().sp(SP_NAME);
        // The signature key includes the user id. For example, a matching stored signature with
        // count 2 writes 3, and any other signature writes 1.
        String signKey = "config_sign" + SyGlobalUtils.config().getUserId();
        String sign = config.toMD5();
        int count = sign.equals(sp.getString(signKey, null)) ? sp.getInt("show_count_times", 0) + 1 : 1;
        sp.edit().putString(signKey, sign).putInt("show_count_times", count).apply();
    }

    /**
     * 气泡显示时长到了的回调（主线程）
     */
    public interface TimeCheckListener {
        void timeOut(SyBubbleConfigResp.FloatBubbleListDTO config);
    }
}
