/*
 * Builds and caches Retrofit clients and reads facts about the device network. create resolves a
 * server key to a host through config().webUrl(), and retrofit turns that host into a base URL. It
 * keeps one cached Retrofit per base URL, and all of them share one lazily built OkHttpClient with
 * 15-second timeouts and the response converter below. outerNetIp keeps the last address the
 * server reported in a volatile field, so readers on any thread see the latest value, and the
 * async form answers its callback once.
 */
package com.torritor.sy.sdk.core.http;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.api.AdApi;
import com.torritor.sy.sdk.core.http.api.AdPatchApi;
import com.torritor.sy.sdk.core.http.converter.gson.RespJsonSyntaxException;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * {@link UtilFactory#http()}
 * <p>
 * 每个服务地址一个 Retrofit（okhttp + Gson），地址来自 config().webUrl()
 */
@SyInnerMapKey(UtilModule.class)
@SyInnerObject(UtilFactory.class)
public class WebRequestFactoryImpl implements WebRequestFactory {

    public static final String TAG = "sy-http";
    /**
     * 请求结果统一切到主线程处理，见 EntityCallback
     */
    public static final SyHandler MAIN_HANDLER = SyHandler.getUi();

    private final UtilFactory utilFactory;
    /**
     * Keyed by normalized base URL; the check-then-put on this map happens only inside the
     * synchronized retrofit method.
     */
    private final Map<String, Retrofit> retrofitMap = new ConcurrentHashMap<>();
    /**
     * Built once and shared by every Retrofit; it is touched only inside synchronized retrofit, so
     * two threads cannot build two clients.
     */
    private OkHttpClient client;
    private volatile String outerNetIp = "";

    public WebRequestFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {

    }

    @Override
    public <T> T create(String server, Class<T> api) {
        // The host is looked up on every call, so a changed host config produces a new cached
        // Retrofit instead of reusing the old one.
        return retrofit(utilFactory.config().webUrl().getHost(server)).create(api);
    }

    /**
     * Example: hosts "h" and "h/" both become the key "h/", so they share one Retrofit; the lock
     * makes the get-then-put atomic.
     */
    private synchronized Retrofit retrofit(String host) {
        // retrofit 要求 baseUrl 以 / 结尾，接口路径均为相对路径
        String baseUrl = host.endsWith("/") ? host : host + "/";
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            Log.d(TAG, "retrofit: " + baseUrl);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client())
                    .addConverterFactory(new RespGsonConverterFactory(utilFactory.gson().make()))
                    .build();
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /**
     * Whether the debug interceptor is added is decided on the first build only; a debug config
     * that appears later does not change the existing client.
     */
    private OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
            // 调试时请求失败附带请求信息
            if (SyGlobalUtils.instance().getDebugConfig() != null) {
                builder.addInterceptor(new DebugLogPrintInterceptor());
            }
            client = builder.build();
        }
        return client;
    }

    @Override
    public ReqServer sy() {
        return create(ReqServer.SY_SERVER, ReqServer.class);
    }

    @Override
    public ReqServer log() {
        // 日志上报与业务接口同一服务
        return create(ReqServer.SY_SERVER, ReqServer.class);
    }

    @Override
    public AdApi ad() {
        return create(ReqServer.SY_SERVER, AdApi.class);
    }

    @Override
    public AdPatchApi adPatch() {
        return create(ReqServer.SY_SERVER, AdPatchApi.class);
    }

    @Override
    public String ip() {
        // The true flag asks utilcode for an IPv4 address; any exception becomes an empty string
        // instead of reaching the caller.
        try {
            return NetworkUtils.getIPAddress(true);
        } catch (Exception e) {
            Log.w(TAG, "ip: " + e);
            return "";
        }
    }

    @Override
    public String outerNetIp() {
        return outerNetIp;
    }

    /**
     * If the call cannot even be built, the callback gets the cached value at once. Otherwise the
     * request runs asynchronously and the callback fires after it finishes.
     */
    @Override
    public void outerNetIp(CallbackListener<String> callback) {
        Call<SyResp<String>> call;
        try {
            call = sy().outerNetIp();
        } catch (Exception e) {
            Log.e(TAG, "outerNetIp: ", e);
            callback.invoke(outerNetIp);
            return;
        }
        call.enqueue(new EntityCallback<SyResp<String>>() {
            // Guards back, so the callback fires once even if both paths reach it.
            private boolean isBack = false;

            @Override
            public void onResponse(SyResp<String> body) throws Exception {
                // Only a ret of 1 with non-empty content replaces the cached address; any other
                // reply keeps the previous one, which starts as an empty string.
                if (body != null && Integer.valueOf(1).equals(body.getRet())
                        && !TextUtils.isEmpty(body.getContent())) {
                    outerNetIp = body.getContent();
                }
                back();
            }

            @Override
            public void onFailure(@NotNull Call<SyResp<String>> call, @NotNull Throwable t) {
                super.onFailure(call, t);
                // Posted to the main handler, so in the failure case the callback also runs on the
                // main thread.
                MAIN_HANDLER.post(this::back);
            }

            // 成功、失败都只回调一次
            private void back() {
                if (isBack) return;
                isBack = true;
                callback.invoke(outerNetIp);
            }
        });
    }

    @Override
    public String netWorkType() {
        try {
            // NETWORK_WIFI -> WIFI
            return NetworkUtils.getNetworkType().name().replace("NETWORK_", "");
        } catch (Exception e) {
            Log.w(TAG, "netWorkType: " + e);
            return "UNKNOWN";
        }
    }

    @Override
    public String getOperator() {
        try {
            String name = NetworkUtils.getNetworkOperatorName();
            // A null operator name becomes an empty string, so this method never returns null.
            return name == null ? "" : name;
        } catch (Exception e) {
            Log.w(TAG, "getOperator: " + e);
            return "";
        }
    }

    /**
     * Gson 转换，返回内容无法解析时抛出带原始内容的 {@link RespJsonSyntaxException}
     */
    static final class RespGsonConverterFactory extends Converter.Factory {
        private final Gson gson;
        private final GsonConverterFactory delegate;

        RespGsonConverterFactory(Gson gson) {
            this.gson = gson;
            this.delegate = GsonConverterFactory.create(gson);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Reads the whole body into a string first, which consumes the stream, so the raw text
            // is still at hand when parsing fails.
            return (Converter<ResponseBody, Object>) body -> {
                String json = body.string();
                try {
                    return gson.fromJson(json, type);
                } catch (JsonParseException e) {
                    // Only JsonParseException is wrapped; an IOException from reading the body
                    // reaches Retrofit unchanged.
                    throw new RespJsonSyntaxException(json, e);
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            // Request bodies go through the stock Gson converter, built on the same Gson instance.
            return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }
}
