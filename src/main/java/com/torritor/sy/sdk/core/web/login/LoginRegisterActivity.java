/*
 * Hosts the SDK's login and registration screen and the static entry points that start it. login()
 * opens this activity for a result on the UI thread and turns the returned result code and
 * LoginActivityBean into one LoginCallback call. The box entry points get an authorization code,
 * either from a file on cloud devices or from a box app opened by URL, and then either hand it to
 * a listener or start a box one-key login through SyGlobalUtils.event().privateLogin(). While
 * open, the activity shows LoginFragment, forwards activity and permission results to AppMarket,
 * and reports a cancel result when Back is pressed.
 */
package com.torritor.sy.sdk.core.web.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.base.ActivityResult;
import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.fun.auth.AuthInfo;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.auth.Result;
import com.torritor.sy.sdk.core.fun.box.entity.BoxAuthBean;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.AndroidInfoUtil;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.activity.OnSyActivityResultListener;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.wx.fx.sdk.R;

import java.io.File;

public class LoginRegisterActivity extends ContainerActivity {
    public static final String TAG = "sy-login";
    /**
     * 登录成功返回码
     */
    public static final ActivityResult<LoginActivityBean> LOGIN_SUCCESS = new ActivityResult<>(6666, LoginActivityBean.class);

    /**
     * 登录失败返回码
     */
    public static final ActivityResult<LoginActivityBean> LOGIN_FAILURE = new ActivityResult<>(9999, LoginActivityBean.class);

    /**
     * 登录取消返回码
     */
    public static final ActivityResult<LoginActivityBean> LOGIN_CANCEL = new ActivityResult<>(7777, LoginActivityBean.class);
    /**
     * 登录异步不需要返回码
     */
    public static final ActivityResult<LoginActivityBean> LOGIN_NO_CALLBACK = new ActivityResult<>(5555, LoginActivityBean.class);

    /**
     * Starts the login flow. loginCallback gets exactly one loginResult call for the success,
     * failure and cancel codes, and none for LOGIN_NO_CALLBACK or any unknown code. A null config
     * is replaced by an empty LoginActivityBean, so the activity always receives an entity.
     */
    public static void login(final Activity activity, LoginActivityBean config, final LoginCallback loginCallback) {
        LoginActivityBean finalConfig = config == null ? new LoginActivityBean() : config;
        // The launch is posted to the UI handler, so callers on any thread can use it; the
        // listener runs once LoginRegisterActivity finishes with a result.
        SyHandler.getUi().post(() -> ActUtil.startActivityForResult(activity, LoginRegisterActivity.class, finalConfig, new OnSyActivityResultListener() {
            @Override
            public void forResult(int resultCode, Intent data) {
                if (resultCode == LOGIN_SUCCESS.getResultCode()) {
                    LoginActivityBean bean = ActUtil.getResultIntentEntity(LOGIN_SUCCESS, data);
                    SyUserInfo userInfo = bean.getSyUserInfo();
                    // A success code without user info is reported as a failure instead of a
                    // success with empty credentials.
                    if (userInfo == null) {
                        loginCallback.loginResult(Result.FAILURE, null, "获取用户信息异常", bean.isRestartLogin());
                        return;
                    }
                    Log.d(TAG, "login: sdk登录成功并且回调");
                    // AuthInfo takes the authorize code, user id, user name and access token in
                    // that order; restartLogin is passed through from the returned bean on every
                    // answered path.
                    loginCallback.loginResult(Result.SUCCESS, new AuthInfo(
                            userInfo.getAuthorizeCode(),
                            userInfo.getUserId(),
                            userInfo.getUserName(),
                            userInfo.getAccessToken()
                    ), null, bean.isRestartLogin());
                } else if (resultCode == LOGIN_FAILURE.getResultCode()) {
                    Log.d(TAG, "login: sdk登录失败并且回调");
                    LoginActivityBean bean = ActUtil.getResultIntentEntity(LOGIN_FAILURE, data);
                    String message = bean.getMessage();
                    loginCallback.loginResult(Result.FAILURE, null, message, bean.isRestartLogin());
                } else if (resultCode == LOGIN_CANCEL.getResultCode()) {
                    Log.d(TAG, "login: 登录取消");
                    LoginActivityBean bean = ActUtil.getResultIntentEntity(LOGIN_CANCEL, data);
                    String message = bean.getMessage();
                    loginCallback.loginResult(Result.CANCEL, null, message, bean.isRestartLogin());
                } else if (resultCode == LOGIN_NO_CALLBACK.getResultCode()) {
                    // Only logs: per its log text the game starts login again itself, so
                    // loginCallback is not called for this code.
                    Log.d(TAG, "login: 异步登录，游戏会再次调起，本次不需要回调");
                } else {
                    // Unknown codes are only logged and also leave loginCallback uncalled.
                    Log.d(TAG, "login: sdk登录发生未知情况。code=" + resultCode);
                }
            }
        }));
    }

    /*box使用*/
    public static void boxStartLogin(CallbackListener<String> callbackListener) {
        Log.w(TAG, "boxStartLogin: 11111");
        // On cloud devices the code comes from base_params_config_sq.json in the parent of the
        // app's external Downloads folder; otherwise it comes from a box app opened by URL. In
        // both branches a non-null callbackListener receives the code instead of the automatic
        // toLoginWithAuthCode() login.
        if (AndroidInfoUtil.isCloudDevice()) {
            final Activity activity = SyGlobalUtils.syUtil().activity().getCurrentValidActivity();
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getParent()
                    + File.separator + "base_params_config_sq.json");
            if (file.exists()) {
                String json = FileIOUtils.readFile2String(file);
                BoxAuthBean boxAuthBean = null;
                try {
                    boxAuthBean = new Gson().fromJson(json, BoxAuthBean.class);
                } catch (JsonSyntaxException e) {
                    // 文件已被置为 invalid 或内容损坏
                    e.printStackTrace();
                }
                // A parse failure and a blank code both go to the error branch, which answers the
                // listener with "", so the listener is always called on the file path.
                if (boxAuthBean != null && !TextUtils.isEmpty(boxAuthBean.getAuthorizationCode())) {
                    Log.e(TAG, "authorizationCode received");
                    if (callbackListener != null) {
                        callbackListener.invoke(boxAuthBean.getAuthorizationCode());
                    } else {
                        toLoginWithAuthCode(boxAuthBean.getAuthorizationCode());
                    }
                } else {
                    Toast.makeText(activity, "authCode不正确", Toast.LENGTH_SHORT).show();
                    if (callbackListener != null) {
                        callbackListener.invoke("");
                    }
                }
                // The file is overwritten after every read, whether or not it succeeded, so each
                // written code can be used once; the next read cannot parse and takes the error
                // branch.
                FileIOUtils.writeFileFromString(file, "invalid");
            } else {
                // A missing file also answers the listener with an empty string.
                Toast.makeText(activity, "配置文件不存在", Toast.LENGTH_SHORT).show();
                if (callbackListener != null) {
                    callbackListener.invoke("");
                }
            }
        } else {
            Uri uri = SyGlobalUtils.event().getBoxType().getGameBoxFactory().getOneKeyLoginBoxUrl();
            // Only RESULT_OK continues with the authCode extra; any other result leaves the
            // listener uncalled.
            ActUtil.startActivityForResult(SyGlobalUtils.syUtil().activity().getCurrentValidActivity(), new Intent(Intent.ACTION_VIEW, uri), new OnSyActivityResultListener() {
                @Override
                public void forResult(int resultCode, Intent data) {
                    Log.w(TAG, "registAppAuthQuickLogin: " + resultCode+"--->"+data);
                    if (resultCode == Activity.RESULT_OK) {
                        // authCode can be null or empty here; toLoginWithAuthCode() turns that
                        // into a toast, but a listener receives it unchecked.
                        String authCode = data.getStringExtra("authCode");
                        Log.i(TAG, "onActivityResult--->: authCode received");
                        if (callbackListener != null) {
                            callbackListener.invoke(authCode);
                        } else {
                            toLoginWithAuthCode(authCode);
                        }
                    }
                }
            });
        }
    }

    private static void toLoginWithAuthCode(String authCode) {
        Log.i(TAG, "toLoginWithAuthCode");
        // Empty or null codes only show a toast. Otherwise the code is saved, WeChat login is
        // switched off, the current activity is finished and then a box one-key login starts with
        // the BOX_ONE_KEY_LOGIN web URL.
        if (!TextUtils.isEmpty(authCode)) {
            SyGlobalUtils.event().saveOneKeyLoginAuth(authCode);
            LoginActivityBean loginActivityBean = new LoginActivityBean();
            loginActivityBean.setBoxOneKeyLogin(true);
            loginActivityBean.setUrl(SyGlobalUtils.syUtil().config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN));
            Log.w(TAG, "toLoginWithAuthCode: url-->" + SyGlobalUtils.syUtil().config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN));
            SyGlobalUtils.config().setWechatLogin(false);
            SyGlobalUtils.syUtil().activity().getCurrentValidActivity().finish();
            SyGlobalUtils.event().privateLogin(loginActivityBean);
        } else {
            Toast.makeText(SyGlobalUtils.syUtil().activity().getCurrentValidActivity(), "authCode不正确", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same box one-key login as toLoginWithAuthCode(), but with a URL given by the caller, and
     * without saving an auth code or finishing the current activity.
     */
    public static void boxAutoLogin(String url) {
        LoginActivityBean loginActivityBean = new LoginActivityBean();
        loginActivityBean.setBoxOneKeyLogin(true);
        loginActivityBean.setUrl(url);
        SyGlobalUtils.event().privateLogin(loginActivityBean);
    }

    /**
     * Fragment shown in the container, set on first creation and kept current by replace(). After
     * a restore from saved state it stays null until replace() is called.
     */
    private BaseFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "login:11111 LoginRegisterAcitivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setPanelColor(getResources().getColor(R.color.default_background_color));
        // The posted block runs after onCreate returns, when the container view can be sized.
        getContainer().post(() -> {
            // 检查小屏幕
            smallContainer(SyGlobalUtils.config().isFullScreen());
            // Only on first creation, because after recreation the fragment manager restores the
            // earlier fragment itself.
            if (savedInstanceState == null) {
                fragment = new LoginFragment();
                Log.e(TAG, "getArgument:--> " + getIntent().getExtras());
                // The launch intent's extras, which carry the config passed to login(), are handed
                // over unchanged as the fragment's arguments.
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .replace(getContainerId(), fragment)
                        .commit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AppMarket gets each result after normal handling, so its web-side handlers see results
        // from activities started from this screen; permission answers are forwarded the same way
        // below.
        AppMarket.singleInstance().onWebActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppMarket.singleInstance().onWebRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void replace(BaseFragment fragment) {
        super.replace(fragment);
        // Keeps the field pointing at whatever fragment the container now shows.
        this.fragment = fragment;
    }
    @Override
    public void onBackPressed() {
        // The cancel result is set before super.onBackPressed() finishes the activity, so login()
        // sees LOGIN_CANCEL and reports Result.CANCEL with this message. The launch bean is reused
        // when present, which keeps its restart flag.
        setResult(LOGIN_CANCEL,
                ActUtil.getSerializable(LoginActivityBean.class,getIntent(),new LoginActivityBean())
                .setMessage("取消登录"));
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "LoginREg: 111111");
    }
}
