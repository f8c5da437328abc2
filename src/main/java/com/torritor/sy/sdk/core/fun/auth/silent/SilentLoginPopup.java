/*
 * Shows a short text bubble near the top of an activity's window and removes it after SHOW_MILLIS.
 * The activity is held weakly, so the popup object does not keep it alive. setContent only stores
 * the text. show posts the whole build-and-display step to the UI handler, which first checks that
 * the activity still exists.
 */
package com.torritor.sy.sdk.core.fun.auth.silent;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.lang.ref.WeakReference;

/**
 * 静默登录成功后，在游戏界面顶部显示几秒的欢迎提示
 */
public class SilentLoginPopup {

    public static final String TAG = "sy-silent-popup";
    // 提示显示的时长
    private static final long SHOW_MILLIS = 3000;
    private final WeakReference<Activity> activity;
    private CharSequence content;

    public SilentLoginPopup(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public SilentLoginPopup setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    /**
     * 可在任意线程调用，视图在主线程创建
     */
    public void show() {
        // The text is read now, on the calling thread, so a setContent made after show does not
        // change this popup.
        final CharSequence text = content;
        SyHandler.getUi().post(() -> {
            Activity act = activity.get();
            // The activity may have been collected, or started finishing, between posting and
            // running; the step is then abandoned with a warning.
            if (act == null || act.isFinishing()) {
                Log.w(TAG, "show: activity 已不可用");
                return;
            }
            // One base size drives the layout. For example, if dp2px(12) gives 24 px, the
            // horizontal padding is 24, the vertical padding 12, the corner radius 24 and the top
            // offset 48.
            int padding = (int) SyGlobalUtils.syUtil().dp2px(12);
            TextView tv = new TextView(act);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#CC000000"));
            background.setCornerRadius(padding);
            tv.setBackground(background);

            // WRAP_CONTENT on both axes sizes the window to the styled text.
            PopupWindow popup = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setAnimationStyle(android.R.style.Animation_Toast);
            try {
                // showAtLocation can throw, for instance when the window has no valid token yet.
                // The exception is logged and no dismiss is scheduled.
                popup.showAtLocation(act.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, padding * 2);
            } catch (Exception e) {
                Log.e(TAG, "show: ", e);
                return;
            }
            SyHandler.getUi().postDelayed(() -> {
                // Dismisses only while the popup is still shown and the activity is not finishing,
                // so a window already being torn down is left alone.
                if (popup.isShowing() && !act.isFinishing()) {
                    popup.dismiss();
                }
            }, SHOW_MILLIS);
        });
    }
}
