// Stand-in for the maker's picture-loader library (com.torritor.android.util.picture.loader), which is not served.
package com.torritor.android.util.picture.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：SyIMG.get().with(context).load(url 或文件路径).defaultRes(占位图).centerCrop().into(imageView)。
 * 在后台线程下载/解码，内存缓存，主线程显示；失败时保留占位图。
 */
public final class SyIMG {
    public static final String TAG = "sy-img";
    private static final SyIMG INSTANCE = new SyIMG();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // 每个 ImageView 最后一次请求的地址，只在主线程读写
    private final Map<ImageView, String> targets = new WeakHashMap<>();
    private ExecutorService executor;
    private Handler ui;

    private SyIMG() {
    }

    public static SyIMG get() {
        return INSTANCE;
    }

    // 应用启动时准备加载线程（未调用时第一次加载时准备）
    public void init(Application application) {
        start();
    }

    private synchronized void start() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
            ui = new Handler(Looper.getMainLooper());
        }
    }

    public Request with(Context context) {
        return new Request(context);
    }

    public final class Request {
        private final Context context;
        private String url;
        private int defaultRes;
        private boolean centerCrop;

        Request(Context context) {
            this.context = context;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request defaultRes(int defaultRes) {
            this.defaultRes = defaultRes;
            return this;
        }

        public Request centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public void into(ImageView view) {
            start();
            if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String key = url;
            targets.put(view, key);
            Bitmap cached = TextUtils.isEmpty(key) ? null : cache.get(key);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            if (defaultRes != 0) view.setImageResource(defaultRes);
            if (TextUtils.isEmpty(key)) return;
            executor.execute(() -> {
                Bitmap bitmap = decode(key);
                if (bitmap == null) return;
                cache.put(key, bitmap);
                ui.post(() -> {
                    if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                    // 期间又请求了别的图片则不覆盖
                    if (key.equals(targets.get(view))) view.setImageBitmap(bitmap);
                });
            });
        }
    }

    private static Bitmap decode(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            }
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + url, e);
            return null;
        }
    }
}
