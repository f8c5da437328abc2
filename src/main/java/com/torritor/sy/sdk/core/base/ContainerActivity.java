/*
 * Hosts SDK fragments in a single container view and can shrink that container to a fraction of
 * the screen. onCreate inflates contentViewRes, applies fade transitions and
 * AndroidBug5497Workaround, and by default makes the content, panel and status bar transparent;
 * subclasses change this through the layout, container-id and transparency hooks. The alive flag
 * guards replace, add and remove, so they do nothing after onDestroy. The smallContainer overloads
 * pick a screen ratio and a height/width rate by orientation and size type, then write pixel sizes
 * into the container's layout params.
 */
package com.torritor.sy.sdk.core.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.web.AndroidBug5497Workaround;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.wx.fx.sdk.R;

/**
 * file describe: 用于自定义的webview的容器
 *
 */
public abstract class ContainerActivity extends BaseActivity implements FragmentActivityEvent {

    /**
     * Height-to-width rate of 0.75, used for SizeType.SMALL and for the non-full-screen shrink.
     */
    public static final double rate = 3 / 4f;   // 高于宽的 3/4
    public static final double LANDSCAPE_RATIO = 0.85;  // 宽屏
    public static final double PORTRAIT_RATIO = 0.9;    // 竖屏
    /**
     * True only between onCreate and onDestroy; every fragment transaction below checks it first.
     */
    private boolean alive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
        setContentView(contentViewRes());
        overridePendingTransition(R.anim.sy_fade_in, R.anim.sy_fade_out);
        AndroidBug5497Workaround.assistActivity(this);
        if (transparentBackground()) {
            // activity && window && statusBar 都设置为透明
            findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
            setPanelColor(Color.TRANSPARENT);
        }
    }

    @LayoutRes
    protected int contentViewRes() {
        return R.layout.sy_activity_web_container;
    }

    /**
     * 容器的viewId
     *
     * @return .
     */
    @IdRes
    protected int getContainerId() {
        return R.id.sy_fl_web_container;
    }

    /**
     * 背景透明
     *
     * @return . default {@code true}
     */
    protected boolean transparentBackground() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive = false;
    }

    protected void setPanelColor(@ColorInt int color) {
        View panel = findViewById(R.id.sy_fl_panel);
        // Layouts without sy_fl_panel leave both the panel and the status bar colour unchanged.
        if (panel != null) {
            panel.setBackgroundColor(color);
            getWindow().setStatusBarColor(color); // 状态栏
        }
    }

    protected FrameLayout getContainer() {
        return findViewById(getContainerId());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void replace(BaseFragment fragment) {
        if (!alive) {
            return;
        }
        // replace removes any fragments already in the container before adding this one; remove
        // below does not use the container id.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .commit();
    }

    @Override
    public void add(BaseFragment fragment) {
        if (!alive) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(getContainerId(), fragment)
                .commit();
    }

    @Override
    public void remove(BaseFragment fragment) {
        if (!alive) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commit();
    }

    protected void smallContainer(boolean fullScreen) {
        // Full screen leaves the layout params untouched; otherwise the sizing matches
        // SizeType.SMALL.
        if (!fullScreen) {  // 缩小容器
            smallContainer(isLandscape() ? LANDSCAPE_RATIO : PORTRAIT_RATIO, rate);
        }
    }

    protected void smallContainer(LoadConfig.SizeType sizeType) {
        // Size types other than MEDIUM_SMALL and SMALL leave the container as it is. MEDIUM_SMALL
        // in landscape uses the full screen height with rate 0.7: a screen 1080 pixels high gives
        // height 1080 and width 1080 / 0.7 = 1542.
        switch (sizeType) {
            case MEDIUM_SMALL:
                smallContainer(isLandscape() ? 1 : PORTRAIT_RATIO, 0.7);
                break;
            case SMALL:
                smallContainer(isLandscape() ? LANDSCAPE_RATIO : PORTRAIT_RATIO, rate);
                break;
        }
    }

    /**
     * 横屏
     *
     * @return .
     */
    protected boolean isLandscape() {
        return SyGlobalUtils.syUtil().isLandscape(this);
    }

    /**
     * 以屏幕 {@code ratio} 设置容器的大小
     * height / width = rate
     *
     * @param ratio ratio
     * @param rate  rate = height / width
     */
    protected void smallContainer(double ratio, double rate) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width;
        int height;
        // Landscape fixes the height from the screen height and derives width as height / rate;
        // portrait fixes the width and derives height as width * rate. In portrait, 1080 px wide
        // with ratio 0.9 and rate 0.75 gives width 972 and height 729. In landscape, 1080 px high
        // with ratio 0.85 gives height 918 and width 1224.
        if (isLandscape()) {
            height = (int) (dm.heightPixels * ratio);
            width = (int) (height / rate);
        } else {
            width = (int) (dm.widthPixels * ratio);
            height = (int) (width * rate);
        }

        // getContainer repeats the view lookup on each call, and the container id must exist in
        // the inflated layout.
        final ViewGroup.LayoutParams lp = getContainer().getLayoutParams();
        lp.width = width;
        lp.height = height;
        getContainer().setLayoutParams(lp);
    }

}
