/*
 * Decides from the server's loginType whether a box app or WeChat can offer one-key login before
 * the normal login page, and drives that choice through a dialog whose listener always gets one
 * answer. boxConfigInit must run first, because every later decision reads boxType. A received
 * auth code is appended to the one-key login page link. For box pages, the module opens an
 * installed box or downloads its APK, and downloadFinish then asks for install permission.
 */
package com.torritor.sy.sdk.core.fun.box;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.box.bt.BtBox;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxOneKeyLoginDialog;
import com.torritor.sy.sdk.core.fun.box.entity.BoxConfig;
import com.torritor.sy.sdk.core.fun.box.entity.BoxIntentEntity;
import com.torritor.sy.sdk.core.fun.box.listener.BoxOneKeyCheckResultListener;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.http.download.DownloadRunnable;
import com.torritor.sy.sdk.core.http.download.OnProgressListener;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.WebFragment;

import java.io.File;
import java.util.concurrent.Future;

/**
 * 盒子模块：按服务器配置的登录方式，在登录前提供盒子（或微信）一键登录，并负责跳转、下载盒子
 */
@SyInnerMapKey(BoxEvent.class)
@SyInnerObject(UtilFactory.class)
public class BoxModule implements BoxEvent {

    public static final String TAG = "sy-box";
    /**
     * 服务器 loginType 为 2（微信图盟）时使用新的微信登录方式
     */
    public static final int NEW_WECHAT_LOGIN_TYPE = 2;
    public static final String WX_BOX_PACKAGE = "com.torritor.wx.box";
    public static final String WX_BOX_NAME = "玩心盒子";
    public static final Uri WX_BOX_LOGIN = Uri.parse("wxbox://com.torritor.wx.box/app/login");

    private final UtilFactory utilFactory;
    /**
     * volatile, so the value written by boxConfigInit is visible to readers on any thread. Stays
     * NONE until a config with a non-null loginType arrives.
     */
    private volatile LoginType boxType = LoginType.NONE;
    // 一键登录页面不带授权码的链接
    private String oneKeyLoginUrl;
    /**
     * Handle of the running or last download, used to refuse a second download while one is still
     * in progress.
     */
    private Future<?> downloadFuture;

    public BoxModule(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void boxConfigInit(SdkConfig content) {
        Integer loginType = content.getLoginType();
        // A missing loginType leaves both boxType and the new-WeChat flag unchanged.
        if (loginType == null) {
            return;
        }
        // Example: loginType 2 has no LoginType constant, so boxType becomes NONE while the
        // new-WeChat flag turns on. loginType 4 gives BT_BOX and turns the flag off.
        boxType = LoginType.getForIndex(loginType);
        utilFactory.config().setIsUseNewWechatType(loginType == NEW_WECHAT_LOGIN_TYPE);
        Log.d(TAG, "boxConfigInit: " + loginType + " -> " + boxType.name());
    }

    @Override
    public LoginType getBoxType() {
        return boxType;
    }

    /**
     * 盒子已安装或可用微信登录时弹出授权弹窗，由弹窗回调结果；否则直接回调 false
     */
    @Override
    public void boxCheckOneKeyLogin(Activity activity, BoxOneKeyCheckResultListener listener) {
        // factory is null for every type except WX_BOX and BT_BOX, which makes boxUsable false for
        // all the others.
        GameBoxFactory factory = boxType.getGameBoxFactory();
        boolean boxUsable = factory != null && factory.isInstall();
        // WeChat counts only for a box type or WECHAT_LOGIN, and only when the other-login plugin
        // is live and reports its type as wechat_login. For example, BT_BOX with no box installed
        // but live WeChat login still shows the dialog.
        boolean wechatUsable = (factory != null || boxType == LoginType.WECHAT_LOGIN)
                && OtherLogin.otherLoginIsLive()
                && "wechat_login".equals(OtherLogin.singleInstance().otherLoginType());
        Log.d(TAG, String.format("boxCheckOneKeyLogin: %s box:%s wechat:%s", boxType.name(), boxUsable, wechatUsable));
        if (!boxUsable && !wechatUsable) {
            // Answering false with no UI keeps the rule that the listener gets exactly one result.
            listener.useWxLogin(false);
            return;
        }
        // The dialog is built on the UI thread. The activity may have started finishing by then,
        // which also answers false.
        SyHandler.getUi().post(() -> {
            if (activity.isFinishing()) {
                listener.useWxLogin(false);
                return;
            }
            // factory is passed as is and is null on the WECHAT_LOGIN path.
            BoxOneKeyLoginDialog dialog = BoxOneKeyLoginDialog.create(factory, this, listener);
            // 只能通过弹窗内的按钮关闭，保证一定回调
            dialog.setCancelable(false);
            try {
                dialog.show(activity.getFragmentManager(), TAG);
            } catch (Exception e) {
                Log.e(TAG, "boxCheckOneKeyLogin: 弹窗显示失败", e);
                // A failed show still answers false, so the login flow is not left waiting.
                listener.useWxLogin(false);
            }
        });
    }

    @Override
    public void saveOneKeyLoginAuth(String code) {
        // The base link is read once and cached, because the map entry is then overwritten with
        // the coded link. Reading the entry again would add a second authCode onto the first.
        if (oneKeyLoginUrl == null) {
            oneKeyLoginUrl = utilFactory.config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN);
        }
        if (TextUtils.isEmpty(oneKeyLoginUrl)) {
            Log.e(TAG, "saveOneKeyLoginAuth: 没有一键登录页面链接");
            return;
        }
        // Example: a base link with query x=1 and code abc becomes the same link with
        // x=1&authCode=abc.
        String url = Uri.parse(oneKeyLoginUrl).buildUpon()
                .appendQueryParameter("authCode", code)
                .build()
                .toString();
        utilFactory.config().webUrl().put(URLType.BOX_ONE_KEY_LOGIN, url);
    }

    @Override
    public void boxRegisterWebView(WebFragment fragment, SyWebView webView) {
        // Registers a new BtBox bridge for each web view, tied to this module, the fragment and
        // the web view.
        webView.register(new BtBox(this, fragment, webView, utilFactory));
    }

    /**
     * 盒子已安装时打开盒子页面，否则下载盒子，进度交给 listener
     */
    public void boxCheckToInstallAndSkip(BoxIntentEntity entity, OnProgressListener listener) {
        BoxConfig boxConfig = entity.getBoxConfig();
        // Installation is checked by the config's package name, so an installed box is opened
        // through the entity's url and never downloaded.
        if (utilFactory.system().checkApplicationIsInstall(boxConfig.getPackagePath())) {
            Log.d(TAG, "boxCheckToInstallAndSkip: 打开盒子 " + entity.getUrl());
            utilFactory.system().invokeUrlToIntent(entity.getUrl());
            return;
        }
        String downloadUrl = boxConfig.getBoxDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            toast("未获取到" + boxConfig.getBoxName() + "的下载地址");
            return;
        }
        // Only one download runs at a time; a future that is not yet done blocks a new request
        // with a toast.
        if (downloadFuture != null && !downloadFuture.isDone()) {
            toast(boxConfig.getBoxName() + "下载中，请稍候");
            return;
        }
        File dir = utilFactory.application().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The APK is named after the package, in the app's external Downloads folder. For example,
        // com.torritor.wx.box gives com.torritor.wx.box.apk, so a repeated download writes to the
        // same file.
        File apk = new File(dir, boxConfig.getPackagePath() + ".apk");
        Log.d(TAG, "boxCheckToInstallAndSkip: 下载盒子 " + downloadUrl);
        // The download runs on the async executor, and its progress goes straight to the caller's
        // listener.
        downloadFuture = utilFactory.async().submit(new DownloadRunnable(downloadUrl, apk, listener));
    }

    /**
     * 盒子下载完成，检查安装权限后调起安装
     */
    public void downloadFinish(File apkFile, DownloadRunnable downloadRunnable) {
        Log.d(TAG, "downloadFinish: " + downloadRunnable.getUrl());
        // Installing needs a live activity. Without one, the downloaded file stays where it is and
        // nothing is shown.
        Activity activity = utilFactory.activity().getCurrentValidActivity();
        if (activity == null) {
            Log.w(TAG, "downloadFinish: 没有可用的 activity，无法安装");
            return;
        }
        // Installation starts only when permission is granted; a refusal ends silently.
        utilFactory.system().checkInstallPermission(activity, canInstall -> {
            if (canInstall) {
                utilFactory.system().installApk(activity, apkFile);
            }
        });
    }

    private void toast(String msg) {
        // Posted to the UI handler so toasts can be raised from worker threads. Uses the
        // application context, not an activity.
        SyHandler.getUi().post(() -> Toast.makeText(SyGlobalUtils.syUtil().application(), msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * 玩心盒子
     */
    public static class WxBoxFactory implements GameBoxFactory {

        @Override
        public boolean isInstall() {
            // Checked live on each call, so installing or removing the box while the game runs
            // changes the answer.
            return SyGlobalUtils.syUtil().checkApplicationIsInstall(WX_BOX_PACKAGE);
        }

        @Override
        public String getBoxPackage() {
            return WX_BOX_PACKAGE;
        }

        @Override
        public String getBoxName() {
            return WX_BOX_NAME;
        }

        @Override
        public Uri getOneKeyLoginBoxUrl() {
            return WX_BOX_LOGIN;
        }
    }
}
