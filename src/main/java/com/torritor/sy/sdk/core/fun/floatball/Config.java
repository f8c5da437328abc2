/*
 * Picks the float ball's icon and click behaviour from an optional force-remind config and an
 * optional activity config, and hands both to the caller's ConfigCheckResult. The setConfig calls
 * must come before check for their configs to count. A forced remind wins over everything, then an
 * activity icon change, and otherwise the default icon is used with the weak-remind flag. Each
 * click handler opens a web container page, records the click, reports events and, once
 * setFloatView has supplied a view, reports and dismisses its air bubbles.
 */
package com.torritor.sy.sdk.core.fun.floatball;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.fun.floatball.active.ActiveConfig;
import com.torritor.sy.sdk.core.fun.floatball.force.remind.ForceRemindConfig;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.FloatReportMessage;
import com.torritor.sy.sdk.core.http.entity.SyClickMessageReq;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.util.Locale;

public class Config {
  public static final String TAG = "sy-float-config";
  private ActiveConfig activeConfig;
  private ForceRemindConfig forceRemindConfig;
  // Both icon click handlers built in check post through it, whichever configs are set.
  private final SyHandler handler = SyHandler.getUi();
  private ActionFloatView floatView;
  private Context context;

  public void setConfig(ForceRemindConfig forceRemindConfig) {
    this.forceRemindConfig = forceRemindConfig;
  }

  public void setConfig(ActiveConfig activeConfig) {
    this.activeConfig = activeConfig;
  }

  /**
   * Calls result.iconMake once on each path. The weak-remind flag reaches only the fallback call,
   * so an activity icon change passes false even when the force-remind config asks for a weak
   * remind.
   */
  public void check(Context context, ActionFloatView.ConfigCheckResult result) {
    // Kept so the default click handler can report with this context after check has returned.
    this.context = context;
    boolean weakRemind = false;
    if (forceRemindConfig != null) {
      weakRemind = this.forceRemindConfig.isWeakRemind();
      if (this.forceRemindConfig.isForceRemind()) {
        result.iconMake(true, forceRemindConfig.getIconUrl(), false, v -> {
          // 强提醒
          String url = SyGlobalUtils.syUtil().config().webUrl().get(URLType.FLOAT_BALL_FUN_URL);
          // Joins with & when the URL already has a query: for example, base?a=1 becomes
          // base?a=1&FRArticleId=…, and a plain base gets ? instead.
          url += url.contains("?") ? "&" : "?";
          // A fixed locale keeps the %d numbers in ASCII digits whatever the device locale is.
          url += String.format(Locale.CHINA, "FRArticleId=%d&FRType=%d&FRMenuId=%d",
              forceRemindConfig.getRemindArticleId(), forceRemindConfig.getRemindType(),
              forceRemindConfig.getRemindMenuId());
          ThirdApplicationContainerActivity.load(context, new LoadConfig(url));
          forceRemindConfig.notifyRemindReadArticleId(String.valueOf(forceRemindConfig.getRemindArticleId()));
          forceRemindConfig.click();
          clickSubmit(SyClickMessageReq.FloatClickType.BALL_WITH_STRONG_REMIND);
          // Runs the float status check 300 ms later on the UI handler, after the read and click
          // marks above have been recorded.
          handler.postDelayed(() -> SyGlobalUtils.event().notifyFloatStatusCheck(), 300);
          if (floatView != null) {
            reportBubbleEvent(context, ReportEnum.SDK_FLOAT_BUBBLE);
            floatView.dismissAirBubblesForClick();
          }
        });
        return;
      }
    }
    if (activeConfig != null && activeConfig.isChangeIcon()) {
      result.iconMake(true, activeConfig.getIconUrl(), false, v -> {
        // The first click opens the activity summary page and marks the config as clicked. Later
        // clicks fall through to the normal float ball behaviour.
        if (!activeConfig.isClick()) {
          String url = SyGlobalUtils.config().webUrl().get(URLType.ACTIVE_LINK_SUMMARY);
          ThirdApplicationContainerActivity.load(context, new LoadConfig(url).setSizeType(LoadConfig.SizeType.NORMAL));
          activeConfig.setOnclick();
          handler.postDelayed(() -> SyGlobalUtils.event().notifyFloatStatusCheck(), 300);
          FloatReportMessage report = FloatReportMessage.getInstance();
          SyGlobalUtils.event().floatBallReport(context, ReportEnum.SDK_FLOAT_ACTIVITY,
              MapUtil.builder()
                  .put("sum_id", report.getSumId())
                  .put("activity_id", report.getActivityId())
                  .put("sum_name", report.getSumName())
                  .put("activity_name", report.getActivityName())
                  .build());
        } else {
          onClick(v);
        }
        if (floatView != null) {
          reportBubbleEvent(context, ReportEnum.SDK_FLOAT_BUBBLE);
          floatView.dismissAirBubblesForClick();
        }
      });
      return;
    }

    // Passes no icon URL, so the float ball gets its standard icon and handler.
    result.iconMake(false, null, weakRemind, this::onClick);
  }

  public void reportBubbleEvent(Context context, ReportEnum reportEnum){
    // This needs setFloatView to have run, which is why every caller checks floatView for null
    // first. It reports only while the air bubble config is shown and a bubble id is known.
    if(floatView.getAirConfig().isShow() && FloatReportMessage.getInstance().getBubbleId() != null){
      SyGlobalUtils.event().floatBallReport(context, reportEnum,
          MapUtil.builder().put("bubble_id", FloatReportMessage.getInstance().getBubbleId())
              .put("bubble_name", FloatReportMessage.getInstance().getBubbleName()).build());
    }
  }

  private void onClick(View v) {
    Log.w(TAG, "正常悬浮球点击 onclick");
    // 普通点击
    String url = SyGlobalUtils.syUtil().config().webUrl().get(URLType.FLOAT_BALL_FUN_URL);
    ThirdApplicationContainerActivity.load(v.getContext(), new LoadConfig(url));
    clickSubmit(SyClickMessageReq.FloatClickType.BALL_WITHOUT_STRONG_REMIND);
    // Uses the context saved by check, not the view's context that loaded the page above.
    SyGlobalUtils.event().floatBallReport(context, ReportEnum.SDK_FLOAT_NORMAL, null);
    if (floatView != null) {
      reportBubbleEvent(context, ReportEnum.SDK_FLOAT_BUBBLE);
      floatView.dismissAirBubblesForClick();
    }
  }


  private void clickSubmit(SyClickMessageReq.FloatClickType floatType) {
    SyClickMessageReq syClickMessageReq = new SyClickMessageReq();
    syClickMessageReq.setEvent(floatType);
    syClickMessageReq.setAppKey(SyGlobalUtils.syUtil().appKey());
    syClickMessageReq.setDeviceId(SyGlobalUtils.syUtil().deviceId());
    syClickMessageReq.setUserId(SyGlobalUtils.syUtil().config().getUserId());
    syClickMessageReq.setOs("android");
    // The click report is sent in the background, and its response is only logged.
    SyGlobalUtils.syUtil().http()
        .sy()
        .clickSubmit(syClickMessageReq)
        .enqueue(
            new EntityCallback<SyResp<String>>() {
              @Override public void onResponse(SyResp<String> body) throws Exception {
                Log.d(TAG, "onResponse: " + body.toString());
              }
            });
  }

  public void setFloatView(ActionFloatView floatView) {
    this.floatView = floatView;
  }
}
