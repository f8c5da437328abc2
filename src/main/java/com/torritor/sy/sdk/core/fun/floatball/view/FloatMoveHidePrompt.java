/*
 * Shows a non-touchable strip at the bottom of the window while the float ball is dragged and
 * reports whether the ball's centre lies over it, so it can serve as a drop-to-hide target.
 * changeXY takes the ball's centre-relative position, shows or hides the strip through show, then
 * tests a hit box around the inner layout and switches the selected look, vibrating on entry.
 * Instances come from the Single enum, which keeps only a weak reference. setToken supplies the
 * window token used whenever the strip is attached.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.wx.fx.sdk.R;

import java.lang.ref.WeakReference;

public class FloatMoveHidePrompt extends FrameLayout {

    public static final String TAG = "sy-float-prompt";
    private Vibrator vibrator;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    /**
     * True while the ball is over the hide area; changeStatus acts only when this changes.
     */
    private boolean selectDismiss = false;
    /**
     * Copied into the layout params on every attach, so it must be set before show is first
     * called.
     */
    private IBinder windowToken;

    public FloatMoveHidePrompt(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FloatMoveHidePrompt(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatMoveHidePrompt(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FloatMoveHidePrompt(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 保证单例，可获取到最新实例，或者获取到此类的弱引用
     */
    public static FloatMoveHidePrompt instance(Activity activity) {
        return FloatMoveHidePrompt.Single.INSTANCE.getPrompt(activity);
    }

    /**
     * Returns the reference itself, so callers can check later whether the prompt was collected.
     */
    public static WeakReference<FloatMoveHidePrompt> instanceWr(Activity activity) {
        return FloatMoveHidePrompt.Single.INSTANCE.getPromptWr(activity);
    }

    public enum Single {
        INSTANCE,
        ;

        /**
         * Held weakly, so the prompt can be collected once no one else holds it; it is rebuilt on
         * the next request whenever Utils.isEmpty reports the reference empty.
         */
        private WeakReference<FloatMoveHidePrompt> floatMoveHidePrompt;

        /**
         * Full width, content height, bottom-centred; not focusable and not touchable, so touches
         * keep reaching the dragged ball. A new object on each call, so addWindow can change it
         * freely.
         */
        public static WindowManager.LayoutParams getLayoutParams() {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.RGBA_8888);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            return layoutParams;
        }

        /**
         * Builds the prompt with the given activity only on the first call or after Utils.isEmpty
         * reports the reference empty; otherwise the argument is ignored.
         */
        public FloatMoveHidePrompt getPrompt(Activity activity) {
            if (Utils.isEmpty(floatMoveHidePrompt)) {
                floatMoveHidePrompt = new WeakReference<>(new FloatMoveHidePrompt(activity));
            }
            return floatMoveHidePrompt.get();
        }

        public WeakReference<FloatMoveHidePrompt> getPromptWr(Activity activity) {
            if (Utils.isEmpty(floatMoveHidePrompt)) {
                floatMoveHidePrompt = new WeakReference<>(new FloatMoveHidePrompt(activity));
            }
            return floatMoveHidePrompt;
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sy_float_hide_prompt, this, true);
        ll = findViewById(R.id.sy_float_prompt_ll);
        iv = findViewById(R.id.sy_float_prompt_iv);
        tv = findViewById(R.id.sy_float_prompt_tv_tip);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Set to the opposite first so changeStatus(false) does not return early and applies the
        // unselected look, without vibrating.
        selectDismiss = true;
        changeStatus(false);
    }

    public WindowManager getWindowManager() {
        WindowManager windowManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowManager = getContext().getSystemService(WindowManager.class);
        } else {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Attaches if needed, then hides the strip unless the ball's centre is more than 52 dp from
     * both the left and right edges. Example: width 1080 and density 3 give 156 px; x -400 gives
     * cX 140, so the strip is hidden.
     */
    public void show(float x, float y) {
        addWindow();
        WindowManager windowManager = getWindowManager();
        Rect outSize = new Rect();
        windowManager.getDefaultDisplay().getRectSize(outSize);
        //基于中心的x y
        float cX = outSize.right / 2f + x;
        float cY = outSize.bottom / 2f + y;
        boolean show;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, displayMetrics);
        show = (cX > px && cX < outSize.right - px);
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void addWindow() {
        // An attached prompt is left as is.
        if (getParent() != null) {
            return;
        }
        try {
            WindowManager windowManager = getWindowManager();
            WindowManager.LayoutParams layoutParams = Single.getLayoutParams();
            layoutParams.token = windowToken;
            layoutParams.type |= WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA;
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        WindowManager windowManager = getWindowManager();
        // Removal is synchronous, so the next addWindow already sees no parent.
        windowManager.removeViewImmediate(this);
    }

    /**
     * 内部判断是否在需要的位置，内部会切换对应状态
     */
    public void changeXY(float floatSize, float x, float y) {
        show(x, y);
        WindowManager windowManager = getWindowManager();
        Rect outSize = new Rect();
        windowManager.getDefaultDisplay().getRectSize(outSize);
        //基于中心的x y
        float cX = outSize.right / 2f + x;
        float cY = outSize.bottom / 2f + y;
        // Hit box: the layout widened by floatSize and shifted left by half of it, made taller by
        // half floatSize, ending at the screen bottom and raised a quarter floatSize. Example:
        // 1080x1920 screen, layout 400x200 at (340, 0), floatSize 100 gives x 290..790 and y
        // 1645..1895, so a ball at (0, 800), centre (540, 1760), selects.
        int width = (int) (ll.getWidth() + floatSize);
        int height = (int) (ll.getHeight() + (floatSize / 2f));
        float llX = ll.getX() - floatSize / 2f;
        float llY = ll.getY() + (outSize.bottom - height) - floatSize / 4f;
        changeStatus(cX >= llX && cX <= llX + width && cY >= llY && cY <= llY + height);
    }

    /**
     * 切换状态
     */
    private void changeStatus(boolean isSelectDismiss) {
        // No-op when unchanged, so the 60 ms vibration happens only when the state turns selected.
        if (isSelectDismiss == selectDismiss) {
            return;
        }
        selectDismiss = isSelectDismiss;
        iv.setEnabled(isSelectDismiss);
        tv.setTextColor(isSelectDismiss ?
                getResources().getColor(R.color.sy_float_select_color) : Color.WHITE);

        if (selectDismiss) {
            vibrator.vibrate(60);
        }
    }

    public boolean isSelectDismiss() {
        return selectDismiss;
    }

    /**
     * Goes through changeStatus, so selecting here also vibrates; returns this for chaining.
     */
    public FloatMoveHidePrompt setSelectDismiss(boolean selectDismiss) {
        changeStatus(selectDismiss);
        return this;
    }

    public void setToken(IBinder windowToken) {
        this.windowToken = windowToken;
    }
}
