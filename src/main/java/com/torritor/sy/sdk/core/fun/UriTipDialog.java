/*
 * Shows a debug information dialog listing the app key, login state and user, the server host,
 * login and pay URLs, emulator detection and several system properties, ending with the
 * environment from DebugConfig. show does nothing unless SyGlobalUtils holds a DebugConfig. For a
 * FragmentActivity it goes through this DialogFragment, so the dialog is rebuilt by onCreateDialog
 * after configuration changes; for any other context it shows a plain AlertDialog. Both paths
 * build the same content in makeDialog, which reads every value at the moment the dialog is
 * created, so reopening it reflects the current login and URLs.
 */
package com.torritor.sy.sdk.core.fun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

public class UriTipDialog extends DialogFragment {

    private static AlertDialog makeDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        // show proceeds only when a DebugConfig exists, and makeDialog relies on that for the
        // config.getConfig() argument below.
        DebugConfig config = SyGlobalUtils.instance().getDebugConfig();
        String host = SyGlobalUtils.syUtil().config().webUrl().getHost(ReqServer.SY_SERVER);
        String loginUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.LOGIN);
        String payUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.PAY);
        boolean login = SyGlobalUtils.syUtil().config().isLogin();
        SyUserInfo userInfo = SyGlobalUtils.syUtil().config().getUserInfo();
        // A missing user is replaced by an empty SyUserInfo, so the id and name fields can still
        // be read for the login line.
        if (userInfo == null)
        {
            userInfo = new SyUserInfo();
        }
        boolean emulator = SyGlobalUtils.syUtil().isEmulator();
        // The pattern %-10s left-justifies each label into at least 10 characters so that short
        // labels line up. For example, payUrl (6 characters) becomes payUrl plus 4 spaces before
        // the colon. Longer labels such as ro.build.fingerprint are printed whole and push their
        // colon further right.
        textView.setText(
                String.format(
                        "AppKey:%s\n" +
                                "login(%s)[%s]: %s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "%-10s:%s\n" +
                                "当前为 Debug 包 %s 环境",
                        SyGlobalUtils.syUtil().base().appKey(),
                        login,
                        userInfo.getUserId(),
                        userInfo.getUserName(),
                        "syServer", host,
                        "loginUrl", loginUrl,
                        "payUrl", payUrl,
                        "是否为模拟器", emulator,
                        "ro.build.flavor",SyGlobalUtils.syUtil().getSystemProperty("ro.build.flavor"),
                        "ro.build.fingerprint",SyGlobalUtils.syUtil().getSystemProperty("ro.build.fingerprint"),
                        "ro.product.model",SyGlobalUtils.syUtil().getSystemProperty("ro.product.model"),
                        "ro.product.manufacturer",SyGlobalUtils.syUtil().getSystemProperty("ro.product.manufacturer"),
                        "gsm.version.baseband",SyGlobalUtils.syUtil().getSystemProperty("gsm.version.baseband"),
                        config.getConfig()
                )
        );
        // Bottom padding is 0; only the top and sides get 16 dp.
        int padding = (int) SyGlobalUtils.syUtil().dp2px(16);
        textView.setPadding(padding, padding, padding, 0);
        //滚动
        ScrollView scrollView = new ScrollView(context);
        // The ScrollView wrapper lets the long property list be scrolled when it is taller than
        // the dialog.
        scrollView.addView(textView);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        //构建弹窗
        builder
                .setTitle("当前是：测试包，不可用于投放")
                .setView(scrollView)
                .setPositiveButton("已知晓",(dialog, which) -> {

                });
        // The positive button needs no action of its own, because AlertDialog buttons dismiss the
        // dialog after their listener runs.
        return builder.create();
    }

    public static void show(Context context)
    {
        DebugConfig config = SyGlobalUtils.instance().getDebugConfig();
        if (config == null)
        {
            return;
        }
        // Only a FragmentActivity has the support FragmentManager that the DialogFragment needs.
        // Any other context gets a plain dialog that is not recreated after configuration changes.
        if(context instanceof FragmentActivity)
        {
            new UriTipDialog().show(((FragmentActivity) context).getSupportFragmentManager(),"sy-url-debug-dialog");
        }
        else {
            makeDialog(context).show();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The fragment is attached when onCreateDialog runs, so getContext() returns the host
        // activity.
        return makeDialog(getContext());
    }
}
