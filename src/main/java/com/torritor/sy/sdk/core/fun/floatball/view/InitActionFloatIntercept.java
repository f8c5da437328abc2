/*
 * Hook given a newly built ActionFloatView before it is added to the window.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

/**
 * 新建悬浮球视图后、添加到窗口前的回调
 */
public interface InitActionFloatIntercept {

    void intercept(ActionFloatView floatView);
}
