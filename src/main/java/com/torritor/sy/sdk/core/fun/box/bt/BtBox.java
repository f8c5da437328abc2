/*
 * Bridges a web page to an external box app. Handlers registered by name receive entities from the
 * page, and download() turns each one into a deep link carrying the app key, app name and host
 * package, then hands it to BoxModule to install or open the box. BoxModule reports download
 * progress back through this object. Progress is throttled to whole percents and pushed to the
 * page as text through the BtBoxWebApi proxy built from the SyWebView. The nested Factory exposes
 * the package, name and login link, so other code can check for and launch the box without an
 * instance.
 */
package com.torritor.sy.sdk.core.fun.box.bt;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.box.BtBoxWebApi;
import com.torritor.sy.sdk.core.fun.box.entity.BoxConfig;
import com.torritor.sy.sdk.core.fun.box.entity.BoxIntentEntity;
import com.torritor.sy.sdk.core.fun.box.entity.SyWebBoxEntity;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.http.download.DownloadRunnable;
import com.torritor.sy.sdk.core.http.download.OnProgressListener;
import com.torritor.sy.sdk.core.web.WebFragment;

import java.io.File;

public class BtBox implements OnProgressListener, WebBridgeObserver {

    public static final Uri BT_BOX_LOGIN = Uri.parse("wxbt://com.torritor.bt.box/app/login");

    public static final Uri BT_BOX_GIFT = Uri.parse("wxbt://com.torritor.bt.box/app/moreGift");

    /**
     * The trailing '?' leaves an empty query, so the parameters appended in download() make up the
     * whole query string.
     */
    public static final Uri BT_BOX_GAME_DETAIL = Uri.parse("wxbt://com.torritor.bt.box/app/gameDetail?");

    public static final Uri BT_BOX_MAIN = Uri.parse("wxbt://com.torritor.bt.box/app/main?");

    public static final String BT_BOX_PACKAGE = "com.torritor.bt.box";

    public static final String BOX_NAME = "变态猫游戏";

    public static final String TAG = "sy-box-bt";

    private final Activity activity;
    private final BoxModule boxModule;
    private final BtBoxWebApi btBoxWebApi;
    private final UtilFactory utilFactory;

    private WebFragment webFragment = null;

    public BtBox(
            BoxModule boxModule,
            Activity activity,
            WebFragment webFragment,
            SyWebView syWebView,
            UtilFactory utilFactory
    ) {
        this.boxModule = boxModule;
        this.activity = activity;
        // A null fragment leaves the field at its null default, so this constructor works without
        // a host fragment.
        if (webFragment != null) {
            this.webFragment = webFragment;
        }
        // The proxy created here is how downloadProgress() calls into the page's script.
        this.btBoxWebApi = syWebView.create(BtBoxWebApi.class);
        this.utilFactory = utilFactory;
    }


    public BtBox(
            BoxModule boxModule,
            WebFragment webFragment,
            SyWebView syWebView,
            UtilFactory utilFactory
    ) {
        this.boxModule = boxModule;
        this.webFragment = webFragment;
        // The fragment must already be attached; its activity is captured once here and later used
        // for the package name, toasts and finish().
        this.activity = webFragment.getActivity();
        this.btBoxWebApi = syWebView.create(BtBoxWebApi.class);
        this.utilFactory = utilFactory;
    }

    private void download(Uri btBoxUri, SyWebBoxEntity entity, boolean isOneKeyLoginBox) {

        String appKey = entity.getAppKey();
        // An app key sent by the page wins; a null or empty one falls back to the SDK's configured
        // key.
        if (TextUtils.isEmpty(appKey)) {
            appKey = utilFactory.base().appKey();
        }

        BoxConfig boxConfig = new BoxConfig();
        boxConfig.setBoxName(BOX_NAME);
        boxConfig.setPackagePath(BT_BOX_PACKAGE);
        boxConfig.setBoxDownloadUrl(entity.getBoxUrl());


        BoxIntentEntity boxIntentEntity = new BoxIntentEntity();
        // This plain link is overwritten below by the one with parameters, so only the final link
        // reaches BoxModule.
        boxIntentEntity.setBoxConfig(boxConfig).setAppKey(appKey).setUrl(btBoxUri.toString());

        Uri.Builder builder = btBoxUri.buildUpon();

        // Only the boxSkipAnyPage2Sdk handler passes true. For example, routePath "x" with app key
        // "k" turns BT_BOX_MAIN into …/main?routePath=x&appKey=k&appName=…&pkgName=….
        if (isOneKeyLoginBox) {
            builder.appendQueryParameter("routePath", entity.getRoutePath());
        }
        String newUrl = builder.appendQueryParameter("appKey", appKey)
                .appendQueryParameter("appName", utilFactory.base().appName())
                .appendQueryParameter("pkgName", activity.getPackageName())
                .build()
                .toString();

        boxIntentEntity.setUrl(newUrl);
        // Passing this lets BoxModule report download progress and completion through the
        // OnProgressListener methods below.
        boxModule.boxCheckToInstallAndSkip(boxIntentEntity, this);
    }


    /**
     * Called by the page when the box login fails: tells the user to retry and closes the host
     * activity; the data string is only logged.
     */
    @SyHandler("boxLoginFail2Sdk")
    public void boxOneKeyLoginFailure(@DataBody String data) {
        Log.i(TAG, "handler: boxLoginFail2Sdk" + data);
        Toast.makeText(activity, "登录失败，请重新执行登录操作", Toast.LENGTH_SHORT).show();
        activity.finish();
    }


    /**
     * Same as toBoxMainPage, except that the entity's routePath is also appended to the main-page
     * link.
     */
    @SyHandler("boxSkipAnyPage2Sdk")
    public void boxOneKeySkipRoute(@ToJson SyWebBoxEntity entity) {
        Log.d(TAG, "boxOneKeySkipRoute: ");
        download(BT_BOX_MAIN, entity, true);
    }

    @SyHandler("boxMainPage2sdk")
    public void toBoxMainPage(@ToJson SyWebBoxEntity entity) {
        Log.d(TAG, "toBoxMainPage: ");
        download(BT_BOX_MAIN, entity, false);
    }


    @SyHandler("moreGift2sdk")
    public void toBoxGiftPage(@ToJson SyWebBoxEntity entity) {
        Log.d(TAG, "toBoxGiftPage: ");
        download(BT_BOX_GIFT, entity, false);
    }

    @SyHandler("gameDetail2sdk")
    public void gameDetail(@ToJson SyWebBoxEntity entity) {
        Log.d(TAG, "gameDetail: ");
        download(BT_BOX_GAME_DETAIL, entity, false);
    }

    /**
     * Last whole percent sent to the page; -1 lets the first report always pass. Volatile so a
     * value written by one reporting thread is seen by the next report.
     */
    private volatile int lastIntProgress = -1;

    @Override
    public void downloadProgress(double progress) {
        int nowIntProgress = (int) progress;
        // Drops reports within the same whole percent. For example, 12.1 then 12.7 both truncate
        // to 12, so only the first is sent. Likewise, after an exact 0, a later 0.5 is dropped,
        // and the 1% text waits until 1.
        if (lastIntProgress == nowIntProgress) {
            return;
        }
        lastIntProgress = nowIntProgress;
        String result;

        // Values just above zero read as 1%, and anything at or above 100 is clamped to 100%.
        if (progress == 0) {
            result = "盒子下载中，当前进度0%";
        } else if (progress < 1) {
            result = "盒子下载中，当前进度1%";
        } else if (progress < 100) {
            result = "盒子下载中，当前进度" + nowIntProgress + "%";
        } else {
            result = "盒子下载中，当前进度100%";
        }
        Log.d(TAG, "downloadProgress: " + result);
        // The page call is posted to the UI handler rather than made on the thread that reported
        // progress.
        com.torritor.sy.sdk.core.utils.sync.SyHandler.getUi().post(() -> btBoxWebApi.btBoxDownloadProgress(result));
    }

    @Override
    public void downloadFinish(File apkFile, DownloadRunnable downloadRunnable) {
        // The finished file and its runnable are passed unchanged to BoxModule.
        boxModule.downloadFinish(apkFile, downloadRunnable);
    }


    /**
     * Stateless: answers only from the constants above, so callers can test for and launch the box
     * without a BtBox instance.
     */
    public static class Factory implements GameBoxFactory {

        @Override
        public boolean isInstall() {
            return SyGlobalUtils.syUtil().checkApplicationIsInstall(BT_BOX_PACKAGE);
        }

        @Override
        public String getBoxPackage() {
            return BT_BOX_PACKAGE;
        }

        @Override
        public String getBoxName() {
            return BOX_NAME;
        }

        @Override
        public Uri getOneKeyLoginBoxUrl() {
            return BT_BOX_LOGIN;
        }
    }
}
