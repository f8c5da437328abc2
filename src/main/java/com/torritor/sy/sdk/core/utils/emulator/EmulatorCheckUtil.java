/*
 * Scores how much the device looks like an emulator from system properties, camera-flash support
 * and the light sensor, and returns true when at least three checks are suspicious. Properties are
 * read through the system module of SyGlobalUtils. Every checked value is appended to a summary
 * string, which is logged and passed to the callback whether or not the threshold is reached.
 */
package com.torritor.sy.sdk.core.utils.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;

/**
 * 通过系统属性与硬件特征判断模拟器, 可疑项达到 3 个即认为是模拟器
 */
public class EmulatorCheckUtil {

    public static final String TAG = "sy-emulator";

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        int suspect = 0;
        StringBuilder info = new StringBuilder();

        String hardware = property("ro.hardware");
        // A null property counts as suspicious, but an empty one does not, because contains
        // returns false for empty text.
        if (hardware == null || contains(hardware, "goldfish", "ranchu", "vbox86", "nox", "ttvm_x86")) {
            suspect++;
        }
        info.append("hardware=").append(hardware);

        String flavor = property("ro.build.flavor");
        if (flavor == null || contains(flavor, "vbox", "sdk_gphone")) {
            suspect++;
        }
        info.append(", flavor=").append(flavor);

        String model = property("ro.product.model");
        if (model == null || contains(model, "google_sdk", "emulator", "android sdk built for")) {
            suspect++;
        }
        info.append(", model=").append(model);

        String board = property("ro.product.board");
        String platform = property("ro.board.platform");
        // A missing board or platform counts once, and only the platform is matched against
        // "android".
        if (board == null || platform == null || contains(platform, "android")) {
            suspect++;
        }
        info.append(", board=").append(board).append(", platform=").append(platform);

        if ("1".equals(property("ro.kernel.qemu"))) {
            suspect++;
            info.append(", qemu");
        }

        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            suspect++;
            info.append(", no camera flash");
        }

        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            suspect++;
            info.append(", no light sensor");
        }

        info.append(", suspect=").append(suspect);
        Log.d(TAG, "readSysProperty: " + info);
        callback.findEmulator(info.toString());
        // For example, hardware "ranchu" with no flash and no light sensor gives suspect=3, so the
        // result is true.
        return suspect >= 3;
    }

    private static String property(String key) {
        return SyGlobalUtils.syUtil().system().getSystemProperty(key);
    }

    private static boolean contains(String value, String... parts) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // All the parts are lowercase, so lowercasing the value makes the match case-insensitive.
        String lower = value.toLowerCase();
        for (String part : parts) {
            if (lower.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the summary string; it is called once for each readSysProperty call.
     */
    public interface EmulatorCheckCallback {
        void findEmulator(String emulatorInfo);
    }
}
