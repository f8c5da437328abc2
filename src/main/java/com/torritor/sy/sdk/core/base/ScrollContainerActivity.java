/*
 * Uses a scrolling container layout and, after the parent's setup, sets the scroll wrapper's
 * height to the screen height minus 80, logging the result.
 */
package com.torritor.sy.sdk.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torritor.wx.fx.sdk.R;

public abstract class ScrollContainerActivity extends ContainerActivity {

    public static final String TAG = "sy-activity-scroll";

    @Override
    protected int contentViewRes() {
        return R.layout.sy_activity_scroll_container;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container_wrapper = findViewById(R.id.sy_fl_scroll_container);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = container_wrapper.getLayoutParams();
        // heightPixels is in raw pixels, so the 80 is too; a screen 2340 pixels tall gives the
        // wrapper a height of 2260.
        lp.height = dm.heightPixels - 80;
        Log.d(TAG, "onCreate: " + lp.height);
        container_wrapper.setLayoutParams(lp);
    }

}
