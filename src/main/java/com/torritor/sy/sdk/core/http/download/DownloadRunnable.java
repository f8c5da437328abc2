/*
 * Downloads one URL synchronously on the calling thread into a sibling .tmp file, then moves that
 * file into place and reports through the listener. Progress starts at 0, rises as chunks arrive
 * when the length is known, and reaches 100 before downloadFinish. Any IOException is logged and
 * the partial .tmp is removed, and the listener then gets no finish callback. Exceptions other
 * than IOException are not caught here.
 */
package com.torritor.sy.sdk.core.http.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件到指定位置，先写入 .tmp 文件，完成后改名并回调
 */
public class DownloadRunnable implements Runnable {

    public static final String TAG = "sy-download";
    /**
     * One client shared by every download; the write timeout is left at the OkHttp default.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final File file;
    private final OnProgressListener listener;

    public DownloadRunnable(String url, File file, OnProgressListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    @Override
    public void run() {
        // Example: a target of app.apk is written as app.apk.tmp in the same directory, so the
        // final rename stays within one folder.
        File tmp = new File(file.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException, so it takes the same
            // cleanup path as a network error.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("code:" + response.code() + " " + url);
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("mkdirs fail: " + dir);
            }
            // 总长度未知时（-1）只在结束时回调 100
            long total = body.contentLength();
            long current = 0;
            listener.downloadProgress(0);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    if (total > 0) {
                        // Example: with a total of 200000 bytes, one 8192-byte read gives 4.096;
                        // multiplying by 100.0 keeps the result a double.
                        listener.downloadProgress(current * 100.0 / total);
                    }
                }
            }
            // Deleting an older file first means renameTo never has to replace an existing target.
            if (file.exists() && !file.delete()) {
                throw new IOException("delete old file fail: " + file);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename fail: " + tmp);
            }
            if (total <= 0) {
                listener.downloadProgress(100);
            }
            Log.d(TAG, "download finish: " + file);
            listener.downloadFinish(file, this);
        } catch (IOException e) {
            Log.e(TAG, "download fail: " + url, e);
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
        }
    }
}
