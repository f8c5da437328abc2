/*
 * Keeps a fullscreen activity's content above the soft keyboard. It listens to global layout
 * changes and shrinks the content's first child to the visible window height. The constructor
 * registers the listener, and the listener keeps the instance alive, so assistActivity needs no
 * returned reference. It must run after setContentView so that a child exists.
 */
package com.torritor.sy.sdk.core.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏（FLAG_FULLSCREEN）时 adjustResize 不生效（Android issue 5497），
 * 软键盘弹出后页面的输入框会被遮住。这里按可见区域的高度调整内容的高度。
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private int usableHeightPrevious;
    private final ViewGroup.LayoutParams layoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        layoutParams = childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height counts as the keyboard. For
            // example, root 2000 and visible bottom 1200 give a difference of 800, which is more
            // than 500, so the height becomes 1200.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 软键盘弹出
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 软键盘收起
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // usableHeightPrevious starts at 0, so the first layout pass always applies a height.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // 全屏时可见区域从 0 开始，高度即 bottom
        return r.bottom;
    }
}
