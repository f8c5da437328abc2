/*
 * Floating ball shown in an activity's window, with a red-point badge and air bubbles that follow
 * it. The Single enum keeps the one live ball through a weak reference, together with the window
 * layout params, window manager and screen rect that the view also reads. showFloatView builds and
 * configures the ball, then on the UI thread adds it at the left edge and slides half of it off
 * screen. Drags go through updateParams, which writes into those shared params, so showAirBubbles
 * and later layouts see the latest position. setConfig must run before notifyCheckFloatIcon or
 * showAirBubbles, which both read the config.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torritor.android.util.picture.loader.SyIMG;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.floatball.Config;
import com.torritor.sy.sdk.core.fun.floatball.popup.AirBubblesConfig;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.plugin.propocol.view.GameUi;
import com.torritor.wx.fx.sdk.R;

import java.lang.ref.WeakReference;

public abstract class ActionFloatView extends FloatFrameLayoutView {
    private static final String TAG = "sy-float";
    private View redPointView;
    private AirBubblesConfig airBubblesConfig;
    private Config config;
    /**
     * Last drag position. It stays zero until the first drag, and in that case showAirBubbles
     * takes the position from the shared params instead.
     */
    private float moveX, moveY;

    public ActionFloatView(@NonNull Context context) {
        super(context);
    }

    public ActionFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sy_float_ball_view, this, true);
        redPointView = findViewById(R.id.sy_float_red_point);
        this.airBubblesConfig = new AirBubblesConfig(context, this);
    }

    @Override
    protected View sideView() {
        return findViewById(R.id.sy_float_container);
    }

    public void showRedPoint() {
        redPointView.setVisibility(VISIBLE);
        checkRedPointLocation();
    }

    public void checkRedPointLocation() {
        // Puts the badge in a corner away from the edge the ball sticks to: left gives top-end,
        // right gives top-start, and top gives bottom-start. Bottom shares the left case.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redPointView.getLayoutParams();
        if (layoutParams != null) {
            switch (adsorbSideType) {
                case TOP:
                    layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                    break;
                case BOTTOM:
                case LEFT:
                    layoutParams.gravity = Gravity.END | Gravity.TOP;
                    break;
                case RIGHT:
                    layoutParams.gravity = Gravity.START | Gravity.TOP;
                    break;
            }
        }
        redPointView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAdsorbFinish() {
        // After the ball snaps to an edge, the badge corner is recomputed for the new side and the
        // bubbles are shown again.
        super.onAdsorbFinish();
        checkRedPointLocation();
        showAirBubbles();
    }

    public void dismissRedPoint() {
        redPointView.setVisibility(GONE);
    }

    @Override
    protected Rect screenRect() {
        // Null until the task posted by showFloatView has measured the display.
        return Single.INSTANCE.getRect();
    }

    @Override
    protected float floatSize() {
        return SyGlobalUtils.syUtil().dimension(R.dimen.sy_float_ball_size);
    }

    public void setConfig(Config config) {
        this.config = config;
        // Links both ways: this view keeps the config, and the config is given this view.
        config.setFloatView(this);
    }

    public void notifyCheckFloatIcon(){
        if (this.config == null) {
            Log.w(TAG, "notifyCheckFloatIcon: 尚未配置 Config");
            return;
        }
        // The callback chooses the icon, the click target and the badge. A changed icon is loaded
        // from iconUrl with a fallback drawable; otherwise a local drawable is set. In both cases
        // the dhmx variant is used when the GAME_NAME_UI meta-data equals the name of GameUi.dhmx.
        this.config.check(getContext(), (changeIcon, iconUrl, weakRemind, listener) -> {
            ImageView icon = findViewById(R.id.sy_float_fall_iv);
            String game_name_ui = SyGlobalUtils.syUtil().getMetaData("GAME_NAME_UI", "");
            if (changeIcon) {
                if (GameUi.dhmx.name().equals(game_name_ui)) {
                    SyIMG.get().with(getContext()).load(iconUrl).defaultRes(R.drawable.sy_float_fall_icon_dhmx).centerCrop().into(icon);
                } else {
                    SyIMG.get().with(getContext()).load(iconUrl).defaultRes(R.drawable.sy_float_fall_icon).centerCrop().into(icon);
                }
            } else {
                if (GameUi.dhmx.name().equals(game_name_ui)) {
                    icon.setImageResource(R.drawable.sy_float_fall_icon_dhmx);
                } else {
                    icon.setImageResource(R.drawable.sy_float_fall_icon);
                }
            }
            // The ball and its bubbles share one listener, so a tap on either does the same thing;
            // weakRemind then shows or hides the red point.
            setOnClickListener(listener);
            airBubblesConfig.setOnclickListener(listener);
            if (weakRemind) {
                showRedPoint();
            } else {
                dismissRedPoint();
            }
        });
    }

    @Override
    public void updateParams(MotionEvent event, float x, float y) {
        super.updateParams(event, x, y);
        // Keeps the drag position for showAirBubbles. getWindowsParams writes x and y into the
        // shared Single params before the window is moved.
        this.moveX = x;
        this.moveY = y;
        getWindowsManager().updateViewLayout(this, getWindowsParams(x,y));
    }

    @Override
    protected void onMoveListener() {
        super.onMoveListener();
        // Bubbles are hidden as soon as the ball moves and are shown again from onAdsorbFinish.
        airBubblesConfig.innerDismiss(getWindowsManager());
    }

    public AirBubblesConfig getAirConfig() {
        return airBubblesConfig;
    }

    public abstract WindowManager getWindowsManager();

    public void showAirBubbles() {
        // Before any drag, the position comes from the params set in showFloatView. Half the ball
        // size is subtracted when the ball is tucked at the side: with params.x -480 and a 120 px
        // ball, moveX becomes -540.
        if (moveX == 0) {
            WindowManager.LayoutParams params = Single.INSTANCE.getParams();
            int sideOffset = isSide ? (int) SyGlobalUtils.syUtil().dimension(R.dimen.sy_float_ball_size) / 2 : 0;
            this.moveX = params.x - sideOffset;
            this.moveY = params.y;
        }
        airBubblesConfig.showAirBubbles(getWindowsManager(), (int) moveX, (int) moveY);
        // Every showing is reported as a bubble exposure, so config must be set before this runs.
        config.reportBubbleEvent(getContext(), ReportEnum.SDK_FLOAT_BUBBLE_EXPOSE);
    }

    public void dismissAirBubble() {
        airBubblesConfig.dismiss(getWindowsManager());
    }

    public void dismissAirBubblesForClick() {
        // Only a visible bubble counts as clicked, and clickFloat runs before the bubble is
        // dismissed.
        if (airBubblesConfig.isShow()) {
            airBubblesConfig.clickFloat();
            airBubblesConfig.innerDismiss(getWindowsManager());
        }
    }

    public abstract WindowManager.LayoutParams getWindowsParams(float x, float y);

    public interface ConfigCheckResult {
        /**
         * Result of the icon check: whether to load url as the icon, whether to show the red
         * point, and the listener for taps.
         */
        void iconMake(boolean changeIcon, String url, boolean remind, OnClickListener listener);
    }

    public enum Single {
        INSTANCE;
        /**
         * Weak references let the view and the window manager be collected along with the
         * activity, so getFloatView may return null.
         */
        private WeakReference<ActionFloatView> floatViewWeakReference;
        /**
         * Replaced by a new object on each initial add, then changed in place by
         * getWindowLayoutParams(x, y) for every later layout.
         */
        private WindowManager.LayoutParams params;
        private WeakReference<WindowManager> windowManager;
        private Rect rect;

        public ActionFloatView showFloatView(Activity activity, Config config, InitActionFloatIntercept intercept) {
            // A new ball is built only when none is alive. An existing ball is reused without
            // applying the config or the intercept again.
            if (floatViewWeakReference == null || floatViewWeakReference.get() == null) {
                final ActionFloatView floatView = new ActionFloatView(activity) {
                    @Override
                    public WindowManager.LayoutParams getWindowsParams(float x, float y) {
                        // Each layout request goes through Single's params, so the view and Single
                        // always hold the same position.
                        return Single.this.getWindowLayoutParams(x,y);
                    }

                    @Override
                    public WindowManager getWindowsManager() {
                        return activity.getWindowManager();
                    }
                };
                floatViewWeakReference = new WeakReference<>(floatView);
                floatView.setConfig(config);
                floatView.setLandscapeOrientation(false);
                floatView.notifyCheckFloatIcon();
                // The intercept receives the ball after the config and icon check, but before it
                // is added to the window.
                intercept.intercept(floatView);
            }
            final ActionFloatView floatView = floatViewWeakReference.get();
            // The add is posted to the UI handler, so the returned view may not be in the window
            // yet. The task does nothing if the ball already has a parent or the activity is
            // finishing.
            SyHandler.getUi().post(() -> {
                if (floatView.getParent() != null || activity.isFinishing()) {
                    return;
                }
                windowManager = new WeakReference<>(activity.getWindowManager());
                rect = new Rect();
                // Display size at add time; screenRect returns it as the screen bounds.
                windowManager.get().getDefaultDisplay().getRectSize(rect);
                int side = -1;
                final int width = (int) SyGlobalUtils.syUtil().dimension(R.dimen.sy_float_ball_size);
                params = getWindowLayoutParams();
                params.gravity = Gravity.CENTER;
                // With Gravity.CENTER, x is an offset from the screen centre, and side -1 puts the
                // ball on the left. For a 1080 px screen and a 120 px ball, centerX is -540 and
                // params.x is -480, so the ball's left edge meets the screen's left edge.
                final float centerX = rect.width() / 2f * side;
                params.x = (int) centerX + width / 2;
                windowManager.get().addView(floatView, params);
                floatView.getAirConfig().showAirBubbles(windowManager.get(), params.x, params.y);
                // The side view then slides by half the ball, from 0 to -60 px in that example,
                // leaving half of it off screen.
                float offsetX = 1f * side * floatView.floatSize() / 2f;
                final ValueAnimator sideAnimator = ValueAnimator.ofFloat(0, offsetX);
                sideAnimator.addUpdateListener(animation -> {
                    float floatValue = (float) animation.getAnimatedValue();
                    floatView.sideView().setTranslationX(floatValue);
                    // Each frame moves the bubbles along with the slide and marks the ball as
                    // tucked at the side.
                    floatView.getAirConfig().updateLocation(activity, params.x + (int) floatValue, params.y);
                    floatView.setSideStatus(true);
                });
                sideAnimator.start();
            });

            return floatView;
        }

        public ActionFloatView getFloatView() {
            return floatViewWeakReference == null ? null : floatViewWeakReference.get();
        }

        private WindowManager.LayoutParams getWindowLayoutParams() {
            int width = (int) SyGlobalUtils.syUtil().dimension(R.dimen.sy_float_ball_size);
            // A ball-sized square application window that takes no key focus and lets touches
            // outside it reach the windows behind.
            return new WindowManager.LayoutParams(width,
                    width,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);
        }

        private WindowManager.LayoutParams getWindowLayoutParams(float x, float y) {
            // Creates the shared params on first use if a layout is requested before showFloatView
            // has added the ball.
            if (params == null) {
                params = getWindowLayoutParams();
            }
            params.x = (int) x;
            params.y = (int) y;
            return params;
        }

        public WindowManager.LayoutParams getParams() {
            return params;
        }

        public Rect getRect() {
            return rect;
        }

        public WindowManager getWindowManager() {
            return windowManager == null ? null : windowManager.get();
        }

        public void remove() {
            // Does nothing once either weak reference has been cleared; otherwise removes the ball
            // and dismisses its bubbles.
            final ActionFloatView floatView = Single.this.getFloatView();
            final WindowManager windowManager = Single.this.getWindowManager();
            if (floatView == null || windowManager == null) {
                return;
            }
            windowManager.removeView(floatView);
            floatView.getAirConfig().innerDismiss(windowManager);
        }
    }
}
