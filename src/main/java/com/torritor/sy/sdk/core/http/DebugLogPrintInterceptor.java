/*
 * An OkHttp interceptor that passes each request through unchanged and acts only when proceed
 * throws an IOException. In that case it rebuilds a readable description of the request: method,
 * media type, URL and, for text-like bodies, the body itself. It then rethrows everything as a
 * SyHttpIoException that keeps the original exception as its cause. A successful response is
 * returned untouched.
 */
package com.torritor.sy.sdk.core.http;

import com.torritor.sy.sdk.core.exception.SyHttpIoException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

/**
 * 请求失败时附带请求信息的拦截器
 *
 */
public class DebugLogPrintInterceptor implements Interceptor {

    public static final String TAG = "sy-http";
    /**
     * Entries hold type and subtype only, because the check at the next step joins exactly those
     * two parts.
     */
    private static final String[] printMediaTypes =
            {"application/x-www-form-urlencoded", "application/json", "application/text"};

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            // Stays "" for a request with no body or with any other media type, for example
            // multipart, so such bodies are never read.
            String requestBodyStr = "";
            Buffer buffer = new Buffer();
            RequestBody requestBody = request.body();
            // Left null when there is no body, and the message then prints an empty media type.
            MediaType mediaType = null;
            if (null != requestBody) {
                mediaType = requestBody.contentType();
                // Type and subtype are matched, so "application/json; charset=utf-8" is printed too.
                if (null != mediaType
                        && Arrays.asList(printMediaTypes).contains(mediaType.type() + "/" + mediaType.subtype())) {
                    requestBody.writeTo(buffer);
                    // The body is written to a fresh buffer and read as UTF-8. Only a form body is
                    // form-decoded, so its '+' and %XX sequences appear decoded in the message.
                    requestBodyStr = "x-www-form-urlencoded".equals(mediaType.subtype())
                            ? URLDecoder.decode(buffer.readUtf8(), "utf-8") : buffer.readUtf8();
                }
            }

            String message;
            try {

                // The method and full media type, including any charset, go inside the brackets,
                // followed directly by the URL and then the body on a new line.
                message = String.format("request [%s %s]%s : \nrequestBody: %s",
                        request.method(),
                        null != mediaType ? mediaType.toString() : "",
                        url.toString(),
                        requestBodyStr);
            } catch (Exception formatException) {
                // If building the message fails, the format error text is used instead, and the
                // original IOException is still attached below.
                message = "format " + formatException.getMessage();
            }
            throw new SyHttpIoException(message, e);
        }

    }
}
