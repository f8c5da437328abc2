/*
 * Static helpers shared by the SDK: null and weak-reference checks, a random pick, lowercase hex
 * MD5 and SHA-256 signature digests, deep copies through Java serialization, view snapshots, and
 * logging dynamic proxies, which PluginUtil uses to wrap plugins. SyDate adds day boundaries,
 * minute offsets and fixed-pattern formatting on top of Date, and each operation returns a new
 * object. The only shared state is the Random. md5 and cloneByStream wrap failures in
 * IllegalStateException, while getSignListToStr logs them and returns normally.
 */
package com.torritor.sy.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 通用工具
 */
public class Utils {

    public static final String TAG = "sy-utils";

    private static final Random RANDOM = new Random();

    /**
     * value 为 null 时返回 defaultValue
     */
    public static <T> T notNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * 引用为空或已被回收
     */
    public static boolean isEmpty(WeakReference<?> reference) {
        return reference == null || reference.get() == null;
    }

    /**
     * 从给出的值中随机取一个
     */
    public static int intRandom(int... values) {
        // Picks uniformly by index, so intRandom(3, 5, 8) returns one of those three; with no
        // arguments, nextInt(0) throws IllegalArgumentException.
        return values[RANDOM.nextInt(values.length)];
    }

    /**
     * 32 位小写 md5
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null str throws NullPointerException here, and the catch below rethrows it wrapped
            // in IllegalStateException, just like the checked exceptions.
            return hex(digest.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as ff and
            // the 16 MD5 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 应用签名的 sha256, 多个以 "," 分隔; 获取失败时为空字符串
     */
    @SuppressLint("PackageManagerGetSignatures")
    @SuppressWarnings("deprecation")
    public static String getSignListToStr(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                // digest(byte[]) resets the MessageDigest after each call, so one instance serves
                // every signature, each giving 64 hex characters.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                for (Signature signature : info.signatures) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(hex(digest.digest(signature.toByteArray())));
                }
            }
        } catch (Exception e) {
            // The failure is logged and the text built so far is returned, which is empty if it
            // failed before the first signature.
            Log.e(TAG, "getSignListToStr: ", e);
        }
        return sb.toString();
    }

    /**
     * 序列化方式深拷贝
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T cloneByStream(T obj) {
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // Writing and then reading the bytes yields a separate object graph; every object
            // reachable from obj must be Serializable, or writeObject throws.
            return (T) in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("clone failed: " + obj.getClass().getName(), e);
        }
    }

    /**
     * 把 view 按当前大小画到 bitmap 上
     */
    public static Bitmap createBitmapByView(View view) {
        // Clamped to at least 1 because Bitmap.createBitmap rejects a zero width or height, which
        // a view not yet laid out reports; such a view gives a 1x1 bitmap.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first, so transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 代理对象, 打印每次调用后交给 instance 执行
     */
    @SuppressWarnings("unchecked")
    public static <T> T logProxy(Class<T> type, final T instance, final String tag) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Log.v(tag, "invoke: " + method.getName() + " " + (args == null ? "[]" : Arrays.toString(args)));
            try {
                return method.invoke(instance, args);
            } catch (InvocationTargetException e) {
                // Rethrows the plugin method's own exception rather than the reflection wrapper,
                // so callers see the original failure type.
                throw e.getCause();
            }
        });
    }

    public static SyDate date() {
        return new SyDate(System.currentTimeMillis());
    }

    public static SyDate date(Date date) {
        return new SyDate(date.getTime());
    }

    /**
     * 日期, 偏移等操作返回新的对象
     */
    public static class SyDate extends Date {

        public static final String NORM_PATTERN = "yyyy-MM-dd HH:mm:ss";

        public SyDate(long time) {
            super(time);
        }

        private Calendar calendar() {
            // Calendar.getInstance uses the default time zone, so day boundaries follow the
            // device's settings.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this);
            return calendar;
        }

        /**
         * 当天 00:00:00.000
         */
        public SyDate beginOfDay() {
            Calendar c = calendar();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return new SyDate(c.getTimeInMillis());
        }

        /**
         * 当天 23:59:59.999
         */
        public SyDate endOfDay() {
            Calendar c = calendar();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            return new SyDate(c.getTimeInMillis());
        }

        public SyDate offsetMinute(int minute) {
            // Multiplying by a long avoids int overflow: offsetMinute(90) adds 5,400,000 ms, and
            // negative minutes move the time back.
            return new SyDate(getTime() + minute * 60_000L);
        }

        /**
         * yyyy-MM-dd HH:mm:ss
         */
        public String format() {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe;
            // Locale.CHINA fixes the formatting locale regardless of the device's.
            return new SimpleDateFormat(NORM_PATTERN, Locale.CHINA).format(this);
        }

        @Override
        public String toString() {
            return format();
        }
    }
}
