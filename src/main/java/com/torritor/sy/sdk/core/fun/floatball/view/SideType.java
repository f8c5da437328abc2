/*
 * The four screen edges a float ball can stick to.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

/**
 * 悬浮球吸附的屏幕边
 */
public enum SideType {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
