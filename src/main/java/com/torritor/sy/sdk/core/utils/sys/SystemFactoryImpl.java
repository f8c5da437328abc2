/*
 * Gathers device and app system helpers behind the util factory: screen shape, emulator detection,
 * immersive window flags, installed-app checks, APK install with the unknown-sources permission
 * flow, opening URLs, a network check and process exit. Network state is the one shared value:
 * checkNetWork writes the volatile flag from a pool thread and reports back on the UI thread, and
 * isNetwork reads it. Exit goes through the nested Exit class, which finds the processes named
 * after the package, kills them and then ends the VM.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorCheckUtil;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorUtils;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SyInnerObject(UtilFactory.class)
@SyInnerMapKey(UtilModule.class)
public class SystemFactoryImpl implements SystemFactory {

    public static final String TAG = "sy-sys";
    /**
     * Source of the application, activity meta-data and async helpers used by several methods
     * below.
     */
    private final UtilFactory utilFactory;


    public SystemFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }


    @Override
    public void constructorInit() {
    }

    @Override
    public void exitApp(Context context) {
        // All activities are finished first, then the package's processes are killed and the VM
        // exits.
        SyGlobalUtils.event().finishAllActivity();
        Exit.exitGameProcess(context);
    }

    @Override
    public boolean isLandscape(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // A square screen counts as portrait; e.g. 1920x1080 gives true and 1080x1920 gives false.
        // These are current display metrics, so rotation changes the answer.
        return widthPixels > heightPixels;
    }

    @Override
    public int screenWidthPixels(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    @Override
    public boolean isEmulator() {
        try {
            // Uses a callback that ignores the detail object; only the boolean result is returned.
            return EmulatorCheckUtil.getSingleInstance().readSysProperty(SyGlobalUtils.syUtil().application(),
                    emulatorInfo -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the property check falls back to the second detector rather than
            // reporting false.
            return EmulatorUtils.isEmulator(SyGlobalUtils.syUtil().application());
        }
    }

    /**
     * 底部 那边虚拟按钮
     */
    @Override
    public void miuiBottomBarMake(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // Sticky immersive mode hides the status and navigation bars and lets a swipe show
            // them briefly, while the layout flags keep content laid out as if the bars were
            // absent so it does not jump when they appear.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    //把布局显示在状态栏和虚拟按键后面
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android 9 on, short-edges mode lets the window draw into the display cutout
                // area on the short edges.
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } catch (Exception exception) {
            // Any failure is only printed; the window keeps whatever was applied before it.
            exception.printStackTrace();
        }
    }


    @Override
    public boolean checkApplicationIsInstall(Context context, String packageName) {
        // Null or empty names return false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean checkApplicationIsInstall(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Same check as the overload above, but uses the factory's application instead of a
            // caller context.
            utilFactory.application()
                    .getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void installApk(Activity activity, File target) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets the installer screen start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", "");
        Application application = SyGlobalUtils.syUtil().application();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = application.getPackageName();
            String suffix = ".hzwxbz.sy.fileprovider";
            // The authority is the package name plus this fixed suffix; it must equal the
            // authority of a FileProvider declared by the app, or getUriForFile throws.
            String authority = packageName + suffix;
            Uri uri = FileProvider.getUriForFile(application, authority, target);
            Log.d(TAG, "installApk: " + uri.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older releases accept a plain file URI built from the absolute path.
            intent.setDataAndType(Uri.parse("file://" + target.getAbsolutePath()), "application/vnd.android.package-archive");
        }
        Log.d(TAG, "installApk: 调起安装 " + target.getAbsolutePath());
        install(activity, intent);
    }

    private void install(Activity activity, Intent intent) {
        // The result is only logged; nothing reports success or failure back to the caller of
        // installApk.
        ActUtil.startActivityForResult(activity, intent, (code, data) -> {
            // Null result data is logged as an empty string.
            String dataMessage = "";
            if (data != null) {
                dataMessage = data.toString();
            }
            Log.d(TAG, String.format("install apk result : %d %s", code, dataMessage));
        });
    }

    @Override
    public void checkInstallPermission(Activity activity, CheckInstallResult handler) {
        // The whole check runs on the UI thread, so the handler call in the immediate cases runs
        // there too.
        SyGlobalUtils.syUtil().uiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8 and later gate installs per app behind the unknown-sources setting; if
                // already granted, the handler gets true without leaving the screen.
                if (utilFactory.application().getPackageManager().canRequestPackageInstalls()) {
                    handler.install(true);
                } else {
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    // Opens the settings page for this package; the permission is read again when
                    // that screen returns, since the result code alone does not say whether it was
                    // granted.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    ActUtil.startActivityForResult(activity, intent, (resultCode, data) -> {
                        Log.d(TAG, "installApk: " + resultCode);
                        if (activity.getPackageManager().canRequestPackageInstalls()) {
                            handler.install(true);
                        } else {
                            Toast.makeText(activity, "需要给予安装权限，才能安装APP", Toast.LENGTH_SHORT).show();
                            // Denial shows a toast and reports false, so the caller should not go
                            // on with the install.
                            handler.install(false);
                        }
                    });
                }
            } else {
                // Below Android 8 there is no per-app install permission, so the answer here is
                // always true.
                handler.install(true);
            }
        });
    }

    @Override
    public void invokeUrlToIntent(String url) {
        try {
            Uri uri = Uri.parse(url);
            //调用手机自带游览器
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting from the application context needs the new-task flag; single-top reuses the
            // target if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            utilFactory.application().startActivity(intent);
        } catch (Exception e) {
            // Errors, including no app able to handle the URL, are logged and swallowed.
            e.printStackTrace();
            Log.d(TAG, "请求链接错误: " + e.getMessage());
        }
    }
    /**
     * Meta-data key that turns the network check off; only the exact value "false" disables it,
     * and a missing key reads as "true".
     */
    public static final String CHECK_NET_SWITCH = "sy_check_net_switch";

    /**
     * Starts as true, is written from a pool thread and read from others; volatile makes the
     * latest write visible. It keeps its last value when a check throws.
     */
    private volatile boolean isNetwork = true;

    @Override
    @SyLifecycle(SyLifeType.initActivity)
    public boolean isNetwork() {
        // The check runs in the background, so the value returned comes from the previous
        // completed check, or is true before any has finished.
        checkNetWork(isNetwork -> {
        });
        return isNetwork;
    }

    @Override
    public void checkNetWork(NetWorkListener listener) {
        String data = utilFactory.activity().getMetaData(CHECK_NET_SWITCH, "true");
        if ("false".equals(data)) {
            Log.d(TAG, "checkNetWork: 关闭网络检查");
            // When disabled, the listener gets true at once on the caller's thread and the stored
            // flag is left unchanged.
            listener.result(true);
            return;
        }
        Log.d(TAG, "checkNetWork: 检查网络");
        utilFactory.async().submit(() -> {
            try {
                // If the probe throws, the previous value stays and is the one reported.
                isNetwork = NetworkUtils.isAvailable();
            } catch (Exception ignored) {
            }
            Log.d(TAG, "checkNetWork: 网络状态(" + isNetwork + ")");
            // The listener is called on the UI thread, not on the pool thread that ran the probe.
            utilFactory.async().uiThread(() -> listener.result(isNetwork));
        });

    }

    @Override
    public String getSystemProperty(String key) {
        String value = null;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure leaves value null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object propertyValue = c.getMethod("get", String.class).invoke(null, key);
            if (propertyValue != null) {
                value = (String) propertyValue;
            }
        } catch (Exception e) {
        }
        // An empty property is returned as null, so callers need only one check.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value;
    }

    /**
     * Kills each process whose name equals the package name, then exits the VM; exitApp uses it.
     */
    public static final class Exit {

        @SuppressLint("WrongConstant")
        private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
            // When system-parameter reads are intercepted the list is empty, so no process is
            // killed and only System.exit runs.
            if (AppMarket.isReadSystemParamsIntercept()) {
                return Collections.emptyIterator();
            }
            Iterator<ActivityManager.RunningAppProcessInfo> processIterator = null;
            List<ActivityManager.RunningAppProcessInfo> runningAppsProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppsProcesses != null && !runningAppsProcesses.isEmpty()) {
                processIterator = runningAppsProcesses.iterator();
            }
            // Returns null, not an empty iterator, when the system gives no list; the caller
            // checks for it.
            return processIterator;
        }


        private static List<Integer> getGameProcessId(Context context) {
            List<Integer> integerList = new ArrayList();
            Iterator<RunningAppProcessInfo> processIterator = getRunningAppProcessInfos(context);
            if (processIterator != null) {
                String packageName = context.getPackageName();
                while (processIterator.hasNext()) {
                    RunningAppProcessInfo processInfo = processIterator.next();
                    // Exact match only, so secondary processes named package:suffix are not
                    // collected.
                    if (processInfo.processName.equals(packageName)) {
                        integerList.add(processInfo.pid);
                    }
                }
            }

            return integerList;
        }

        /**
         * Finishes the given activity, kills the game's processes and exits.
         *
         * @param context context
         */
        public static void exitGameProcess(Context context) {
            try {
                List<Integer> pidList = getGameProcessId(context);
                // A context that is not an Activity, or one already finishing, is left alone.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    ((Activity) context).finish();
                }

                Iterator<Integer> pidIterator = pidList.iterator();

                while (pidIterator.hasNext()) {
                    int pid = pidIterator.next();
                    // A pid of 0 is skipped, so it is never passed to killProcess.
                    if (pid != 0) {
                        Process.killProcess(pid);
                    }
                }
                // Ends the VM if it is still running after the kills, e.g. when the pid list was
                // empty.
                System.exit(0);
            } catch (Exception ignored) {
            }

        }


    }


}
