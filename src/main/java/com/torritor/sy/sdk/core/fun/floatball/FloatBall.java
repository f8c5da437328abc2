/*
 * A float ball contract that joins the model factory and SDK event callback roles with show and
 * dismiss operations.
 */
package com.torritor.sy.sdk.core.fun.floatball;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.fun.SyEventCallback;

import org.jetbrains.annotations.NotNull;

public interface FloatBall extends ModelFactory, SyEventCallback {

  /**
   * 显示浮球
   *
   * @param activity
   */
  default void floatPopupShow(@NotNull Activity activity) {
    // Shows the ball without the switch by default.
    floatPopupShow(activity, false);
  }

  void floatPopupShow(@NotNull Activity activity, boolean showSwitch);

  /**
   * 关闭浮球
   */
  void floatPopupDismiss();

}
