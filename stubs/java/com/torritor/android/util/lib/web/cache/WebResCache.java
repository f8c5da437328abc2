// Stand-in for the maker's web-resource cache library (com.torritor.android.util.lib.web.cache), which is not served.
package com.torritor.android.util.lib.web.cache;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * WebView 资源缓存：地址整体匹配规则的 GET 请求从应用缓存目录读取，没有时下载并保存后返回；
 * 其他请求或下载失败时交给 next。
 */
public class WebResCache {
    public static final String TAG = "sy-web-res-cache";
    private static final String DIR = "sy-web-res";

    private Pattern rule;

    /**
     * 缓存之外的加载方式（通常是 WebViewClient 的默认处理）。
     */
    public interface Next {
        WebResourceResponse load();
    }

    public void setRule(Pattern rule) {
        this.rule = rule;
    }

    public WebResourceResponse load(Context context, WebResourceRequest request, Next next) {
        String url = request.getUrl().toString();
        if (rule == null || !"GET".equalsIgnoreCase(request.getMethod()) || !rule.matcher(url).matches()) {
            return next.load();
        }
        try {
            File file = new File(new File(context.getCacheDir(), DIR), md5(url));
            if (!file.exists()) {
                download(url, file);
            }
            Map<String, String> headers = new HashMap<>();
            // 字体等资源跨域加载时需要
            headers.put("Access-Control-Allow-Origin", "*");
            return new WebResourceResponse(mimeType(url), null, 200, "OK", headers, new FileInputStream(file));
        } catch (Exception e) {
            Log.w(TAG, "cache failed: " + url, e);
            return next.load();
        }
    }

    private static void download(String url, File file) throws Exception {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException("mkdirs " + dir);
        File tmp = new File(dir, file.getName() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (!tmp.renameTo(file)) throw new IllegalStateException("rename " + tmp);
        Log.d(TAG, "cached: " + url);
    }

    private static String mimeType(String url) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return type != null ? type : "application/octet-stream";
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
