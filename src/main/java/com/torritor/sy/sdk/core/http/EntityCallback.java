/*
 * A Retrofit Callback base that moves all response handling onto the shared MAIN_HANDLER and hands
 * subclasses only a decoded body through the abstract onResponse(T). A received response goes
 * through three checks: HTTP status, then tokenStatusCheck for the expired-token ret codes 501 to
 * 504, then delivery of the body. Any failure, including an exception thrown by a subclass while
 * handling the body, ends in onFailure, which finishes the optional eventRegister and logs by
 * error type. invokeFinally runs after each received response, but not when the call fails before
 * a response arrives. execute gives the same flow for a synchronous call.
 */
package com.torritor.sy.sdk.core.http;

import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.http.converter.gson.RespJsonSyntaxException;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 请求实体返回实现
 *
 */
public abstract class EntityCallback<T> implements Callback<T> {
    private final static String TAG = "sy-http";
    /**
     * Shared with WebRequestFactoryImpl, so every callback posts to the same handler.
     */
    protected final SyHandler MAIN_HANDLER = WebRequestFactoryImpl.MAIN_HANDLER;
    /**
     * Null when the no-argument constructor is used, and every finish call is guarded against
     * that.
     */
    private InitRegister.RegisterEventFinish eventRegister;

    public EntityCallback() {

    }

    public EntityCallback(InitRegister.RegisterEventFinish eventRegister) {
        this.eventRegister = eventRegister;
    }


    /**
     * The call runs on the caller's thread, but result handling is still posted to MAIN_HANDLER.
     * Only status 200 counts as success, so a 204 reaches onFailure as "code:204 msg:…". Only
     * IOException is caught here; runtime exceptions propagate to the caller.
     */
    public static <T> void execute(Call<T> call, EntityCallback<T> callback) {
        try {
            final Response<T> response = call.execute();
            if (HttpURLConnection.HTTP_OK == response.code()) {
                callback.onResponse(call, response);
            } else {
                callback.onFailure(call, new SyHttpIoException(
                        String.format(Locale.CHINA, "code:%d msg:%s", response.code(),
                                response.message())));
            }
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    @Override
    public void onResponse(@NotNull final Call<T> call, @NotNull final Response<T> response) {
        final HttpUrl url = call.request().url();

        Log.w(TAG, "请求链接: " + url);
        // Everything below runs inside the posted runnable, so subclass onResponse(T) runs on
        // MAIN_HANDLER's thread, not on the network thread.
        MAIN_HANDLER.post("请求链接：" + url.toString(), () -> {
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx response is wrapped so that onFailure takes its SyHttpIoException
                    // branch and logs the method and status code.
                    onFailure(call, new SyHttpIoException(new HttpException(response)));
                } else {
                    try {
                        final T body = response.body();
                        // Returns true when the token has expired; the body is then not delivered
                        // and eventRegister is not finished here, because onFailure already
                        // handled both.
                        if (!tokenStatusCheck(call, body)) {
                            Log.w(TAG,  "请求链接:" + GsonUtils.toJson(body));
                            onResponse(body);
                            if (null != eventRegister) {
                                try {
                                    eventRegister.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // This also catches exceptions thrown by the subclass's onResponse(T) and
                        // turns them into a failure.
                        this.onFailure(call, e);
                    }
                }
            } finally {
                // Runs for success, HTTP error, token expiry and handler exceptions alike, since
                // all of them pass through this runnable.
                invokeFinally();
            }
        });
    }

    private boolean tokenStatusCheck(@NotNull Call<T> call, T body) {
        if (body instanceof SyResp) {
            final Integer ret = ((SyResp<?>) body).getRet();
            // The bounds are exclusive, so only ret 501, 502, 503 and 504 trigger a logout; 500
            // and 505 pass through as normal bodies.
            if (null != ret && ret > 500 && ret < 505) {
                SyGlobalUtils.event().logout(false, true);
                onFailure(call, new SyException(
                        "token 异常，需要重新登录 " + ((SyResp<?>) body).getMsg()));
                // The toast is posted to SyHandler's UI handler, separately from MAIN_HANDLER, and
                // any error from showing it is only printed.
                SyHandler
                        .getUi()
                        .post(()-> {
                            try {
                                Toast.makeText(SyGlobalUtils.syUtil().application(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                return true;
            }
        }
        return false;
    }







    @Override
    public void onFailure(@NotNull final Call<T> call, @NotNull final Throwable t) {
        // Logging is posted, so a subclass override that calls super (as VipModel does) runs its
        // own code before this logging.
        MAIN_HANDLER.post(() -> {
            // Finishing here means the register completes whether the request succeeded or failed.
            if (null != eventRegister) {
                try {
                    eventRegister.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Order matters: a plain HttpException is matched first, while the SyHttpIoException
            // wrapper built in onResponse only matches the third branch.
            if (t instanceof HttpException) {
                final Response<?> response = ((HttpException) t).response();
                String log = "http异常:";
                if (null != response) {
                    log += "[" + response.code() + "]" + call.request().url();
                }
                Log.e(TAG, log, t);
            } else if (t instanceof RespJsonSyntaxException) {
                String log = "格式转换异常：";
                log += "\nurl:" + call.request().url();
                log += "\nresult body:" + ((RespJsonSyntaxException) t).getResponseBody();
                Log.e(TAG, log, t);
            } else if (t instanceof SyHttpIoException && t.getCause() instanceof HttpException) {
                final HttpException cause = (HttpException) t.getCause();
                final Response<?> response = cause.response();
                final Request request = call.request();
                try {
                    Log.e(TAG, String.format(Locale.CHINA, "请求异常: [%s/%d]%s %s",
                            request.method(),
                            response.code(), request.url(), t.getMessage()), t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else {
                // Catches everything else, such as IOExceptions from execute, SyHttpIoException
                // from the interceptor, and SyException from token expiry.
                final Request request = call.request();
                Log.e(TAG, String.format("请求异常: [%s]%s %s", request.method(), request.url(),
                        t.getMessage()), t);
            }
        });
    }

    /**
     * 正常返回结果
     *
     * @param body 结果实体
     */
    public abstract void onResponse(T body) throws Exception;


    // 响应处理结束后执行,不论处理成功与否
    public void invokeFinally() {

    }

}
