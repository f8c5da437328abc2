/*
 * Reports an emulator when any single sign is present: a Build field matching an emulator pattern,
 * one of the listed QEMU or Genymotion device files existing, or a network operator named
 * "android". The checks run in that order and stop at the first hit; unlike EmulatorCheckUtil, no
 * score is kept.
 */
package com.torritor.sy.sdk.core.utils.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 通过 Build 字段与模拟器特有文件判断模拟器
 */
public class EmulatorUtils {

    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };

    public static boolean isEmulator(Context context) {
        // The Build matches are case-sensitive, so "Emulator" in MODEL matches but "emulator" does
        // not.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager gives false rather than counting as a sign.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
