/*
 * Runs the SDK's login flow. It checks the package signature, blocks a duplicate launch and checks
 * the network, then picks a login mode and opens LoginRegisterActivity. The result updates
 * LoginStatus before it goes on to the game's callback. Logout, account switching and account
 * cancellation go to AppMarket when it is live; otherwise they clear local user info and can
 * restart login. The silent-login choice is saved to SharedPreferences by setLoginType and read
 * back by init, and initUserInfo finishes a login only after a successful result has set
 * LoginStatus to true.
 */
package com.torritor.sy.sdk.core.fun.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.LoginAuth;
import com.torritor.sy.sdk.core.fun.auth.silent.SilentConfig;
import com.torritor.sy.sdk.core.fun.auth.silent.SilentLoginPopup;
import com.torritor.sy.sdk.core.fun.auth.silent.SwitchAccountPopup;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.listener.SwitchAccountCallback;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.am.LoginResult;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

/**
 * One instance serves as both LoginAuth and LoginEvent, and the constructor hands that same
 * instance to LoginStatus.
 */
@SyInnerMapKey({LoginAuth.class, LoginEvent.class})
@SyInnerObject(UtilFactory.class)
public class LoginAuthImpl implements LoginAuth, LoginEvent {

    // SILENT_LOGIN_CACHE_KEY names the preferences file passed to sp(), and IS_SILENT_LOGIN_KEY is
    // the boolean stored inside it.
    public static final String IS_SILENT_LOGIN_KEY = "silent_login" ;
    public static final String SILENT_LOGIN_CACHE_KEY = "silent_login_cache_key" ;
    public static final String INIT_USER_INFO_LOGIN_STATUS_CHECK_META_DATA = "INIT_USER_INFO_LOGIN_STATUS_CHECK" ;
    public static final String TAG = "sy-auth";
    private final UtilFactory utilFactory;
    private final LoginStatus loginStatus;
    // Never null: the constructor installs a no-op, and setLoginCallback swaps a null argument for
    // another no-op, so login and privateLogin call it without checks.
    private LoginCallback loginCallback;
    // Null until setLogoutCallback runs, which is why logout checks it before calling.
    private LogoutCallback logoutCallback;
    private SwitchAccountCallback switchAccountCallback;
    // Set by login, and by switchAccount only when still null, then cleared by onDestroy.
    // privateLogin passes it to LoginRegisterActivity, and the toasts in initUserInfo use it.
    private Activity activity;
    private SilentConfig silentConfig ;
    // Starts as NONE and is changed by init or setLoginType. In login, only SILENT_LOGIN changes
    // how the request is built.
    private LoginType boxType ;

    public LoginAuthImpl(UtilFactory utilFactory) {
        silentConfig = new SilentConfig() ;
        this.boxType = LoginType.NONE ;
        this.utilFactory = utilFactory;
        this.loginStatus = new LoginStatus(this, utilFactory);
        this.loginCallback = (result, authInfo, errorMsg, isRestartLogin) -> {
        };
    }

    // Example: with true cached and no server type received yet, boxType becomes SILENT_LOGIN;
    // with false cached, or no cached value, it stays NONE.
    @SyLifecycle({SyLifeType.onStart})
    public void init(Activity activity) {
        Log.w(TAG, "init:requestInit");
        // The cached flag is read only while no type has come from setLoginType, which writes it
        // for each login type that the server sends.
        if(boxType == LoginType.NONE){
            SharedPreferences sharedPreferences = utilFactory.activity().sp(SILENT_LOGIN_CACHE_KEY);
            boolean silentLogin = sharedPreferences.getBoolean(IS_SILENT_LOGIN_KEY, false);
            if(silentLogin){
                boxType = LoginType.SILENT_LOGIN ;
            }
        }
    }



    /**
     * 登录
     *
     * @param activity
     */
    @Override
    public void login(Activity activity) {
        // Stored before any check, so privateLogin and later calls use this activity even when
        // this attempt stops early.
        this.activity = activity;
        // A failed signature check only shows a toast, and loginCallback is not called. A login
        // screen already on top just returns without any callback.
        if (!utilFactory.config().isSignVerify()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "包体损坏，无法登录", Toast.LENGTH_SHORT).show());
            return;
        }
        if (utilFactory.activity().isTopActivity(LoginRegisterActivity.class.getName())) {
            Log.d(TAG, "login: 已第调起登录，请勿重复调用");
            return;
        }
        Log.d(TAG, "login: 去检查网络情况");
        // The check is asynchronous, so mode selection and privateLogin happen later inside this
        // callback. A missing network is reported to the game as NOT_NETWORK.
        utilFactory.system().checkNetWork(isNetwork -> {
            if (!isNetwork) {
                Log.d(TAG, "login: 没有网络");
                loginCallback.loginResult(Result.NOT_NETWORK, null, "没有网络", false);
                return;
            }
            SyGlobalUtils.event().forceGiftClearCache();
            final LoginActivityBean config = new LoginActivityBean();
            // Silent mode is set first. The new-WeChat branch below overwrites it with NORMAL,
            // while the other branches keep it.
            if(boxType == LoginType.SILENT_LOGIN){
                config.setLoginMode(LoginActivityBean.LoginMode.SILENT_LOGIN);
            }

            // Order of choice: a live AppMarket logs in directly. Otherwise the new-WeChat flag
            // forces NORMAL mode. Otherwise a cached "wechatLogin" type goes straight to the
            // one-key URL, and anything else asks boxCheckOneKeyLogin.
            if (AppMarket.isLive()) {
                privateLogin(config);
            }else {
                if(utilFactory.config().isUseNewWechatType()){
                    Log.i(TAG, "login: 使用了yy281需求登录方式");
                    config.setLoginMode(LoginActivityBean.LoginMode.NORMAL);
                    privateLogin(config);
                }else {
                    SharedPreferences sharedPreferences = utilFactory.activity().sp("sy-login-cache");
                    // "null" here is a literal string default, and logout writes the same literal
                    // back, so any other value misses the shortcut below.
                    String type = sharedPreferences.getString("login_type", "null");
                    if("wechatLogin".equals(type)){
                        SyGlobalUtils.config().setWechatLogin(true);
                        config.setBoxOneKeyLogin(true);
                        config.setUrl(SyGlobalUtils.syUtil().config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN));
                        privateLogin(config);
                    }else {
                        // The login screen opens only once this check answers. config is final so
                        // the callback can set the one-key flag and URL on it.
                        SyGlobalUtils.event().boxCheckOneKeyLogin(activity, isOneKeyLogin -> {
                            Log.i(TAG, "useWxLogin: start 2");
                            config.setBoxOneKeyLogin(isOneKeyLogin);
                            if (isOneKeyLogin) {
                                config.setUrl(SyGlobalUtils.syUtil().config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN));
                            }
                            privateLogin(config);
                        });
                    }
                }
            }
        });
        // Posted whenever the first two checks pass, whatever the network result. interval_time is
        // computed when the task runs, so an event time taken 3000 ms before this call yields
        // about 4000.
        SyHandler.get().postDelayed(() -> SyGlobalUtils.event().gameEvent(activity, ReportEnum.LOGIN_MAIN_BEGIN, MapUtil.builder()
                .put("interval_time", System.currentTimeMillis() - SyGlobalUtils.config().getEventTime())
                .put("login_type", SyGlobalUtils.config().getLoginType()).build()), 1000);
    }


    @Override
    public void boxStartLogin(CallbackListener<String> callback) {
        LoginRegisterActivity.boxStartLogin(callback);
    }

    @Override
    public void boxAutoLogin(String token) {
        LoginRegisterActivity.boxAutoLogin(token);
    }

    /**
     * 静默登录
     * @param activity
     */
    @Override
    public void silentLogin(Activity activity) {
        login(activity);
    }

    /**
     * 设置登录类型
     * @param content
     */
    @Override
    public void setLoginType(SdkConfig content) {
        Integer loginType = content.getLoginType();
        Log.d(TAG, "设置：登录type=" + loginType);
        if(loginType != null) {
            boxType = LoginType.getForIndex(loginType) ;
            Log.d(TAG, "setLoginType: " + boxType.name());
            SharedPreferences sharedPreferences = utilFactory.activity().sp(SILENT_LOGIN_CACHE_KEY);
            sharedPreferences.edit().putBoolean(IS_SILENT_LOGIN_KEY, boxType == LoginType.SILENT_LOGIN).apply();
        }
    }

    /**
     * 私有登录逻辑
     *
     * @param config
     */
    @Override
    public void privateLogin(LoginActivityBean config) {
        LoginRegisterActivity.login(activity, config, new LoginCallback() {
            @Override
            public void loginResult(Result result, AuthInfo authInfo, String errorMsg, boolean isRestartLogin) {
                Log.d(TAG, "login result success");
                Log.d(TAG, String.format("login: (%s)%s", result, errorMsg));
                // Any result other than SUCCESS sets the status to false. The status is updated
                // before forwarding, so a game callback that calls initUserInfo sees the new
                // state.
                loginStatus.setLoginStatus(result == Result.SUCCESS);
                loginCallback.loginResult(result, authInfo, errorMsg, isRestartLogin);
            }
        });
    }

    /**
     * 登出
     */
    @Override
    public void logout(boolean restartLogin, boolean isLogoutCallback) {
        if (AppMarket.isLive()) {
            AppMarket.singleInstance().logout(restartLogin);
        } else {
            if (!utilFactory.config().isLogin()) {
                Toast.makeText(utilFactory.application(), "您还未登录", Toast.LENGTH_SHORT).show();
            }else {
                // The wrapper from setLogoutCallback resets LoginStatus first. It runs before
                // clearUserInfo, so the stored user info is still present while it runs.
                if (isLogoutCallback && logoutCallback != null) {
                    logoutCallback.logout();
                }
                utilFactory.config().clearUserInfo();
                Log.d(TAG, "logout: 清除登录数据");
            }
            SharedPreferences sharedPreferences = SyGlobalUtils.instance().getUtilFactory().activity().sp("sy-login-cache");
            // Resets the cached type so the next login skips the "wechatLogin" shortcut.
            sharedPreferences.edit().putString("login_type", "null").apply();
            SyGlobalUtils.config().setIsFromBoxExitPage(true);
            SyGlobalUtils.event().floatPopupDismiss();
            SyGlobalUtils.event().showSuitAgeAgain();
            if (restartLogin) {
                LoginActivityBean config = new LoginActivityBean();
                config.setLoginMode(LoginActivityBean.LoginMode.RESTART);
                privateLogin(config);
            }
        }
        // Reached in both branches, so Cps gets the logout event whether or not AppMarket handled
        // it.
        if(Cps.isLive()){
            Cps.singleInstance().logoutEvent();
        }
    }

    /**
     * 切换账号弹窗
     * @param activity
     */
    @Override
    public void switchAccount(Activity activity) {
        // An activity already stored by login is kept. In both branches the game's
        // switchAccountCallback runs before re-login or logout.
        if (this.activity == null) {
            this.activity = activity;
        }
        SwitchAccountPopup dialog = new SwitchAccountPopup();
        dialog.setSwitchBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchAccountCallback != null) {
                    switchAccountCallback.switchAccountYes();
                }
                if (AppMarket.isLive()) {
                    AppMarket.singleInstance().switchAccountYes();
                    login(activity);
                } else {
                    // Logs out without restarting login, but with the logout callback enabled.
                    logout(false, true);
                }
            }
        });
        dialog.show(activity.getFragmentManager(), "show");
    }


    @Override
    public void initUserInfo(String token, String userId, String userName) {
        Log.d(TAG, String.format("initUserInfo: %s - %s", userId, userName));
        if (!loginStatus.isLoginStatus()) {
            logout(false, true);
            return;
        }
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(activity, "token 不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(activity, "userId 不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(activity, "userName 不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!utilFactory.config().isLogin()){
            Log.w(TAG, "initUserInfo: 还未登录");
            return;
        }

        // The existing SyUserInfo is changed in place and saved back, so only the second token and
        // the real user name change.
        final SyUserInfo info = utilFactory.config().getUserInfo();
        info.setSecondToken(token);
        info.setRealUserName(userName);
        utilFactory.config().saveUserInfo(info);

        //初始化退出配置
        SyGlobalUtils.event().checkExitConfig();
        //获取气泡配置
        SyGlobalUtils.event().getBubbleConfig();
        //获取可用代金券数量
        SyGlobalUtils.event().checkVoucher();
        //显示浮窗和气泡
        SyGlobalUtils.event().floatPopupShow(activity, true);
        //关闭防沉迷弹窗
        SyGlobalUtils.event().closeSuitAge();
        //开启强制礼包页面
        SyGlobalUtils.event().forceGiftOpenPage(activity);
        // The post-login events run only after the user info is saved.
        SyGlobalUtils.event().cloudAppOnLoginSuccess();
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        // A null argument becomes a no-op so later calls never need a null check.
        if (loginCallback == null)
            this.loginCallback = (result, authInfo, errorMsg, isRestartLogin) -> {
            };
        else
            this.loginCallback = loginCallback;
    }

    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {
        // The wrapper resets LoginStatus before forwarding, and it is also given to AppMarket, so
        // logouts started there reset the status too.
        this.logoutCallback = () -> {
            loginStatus.setLoginStatus(false);
            logoutCallback.logout();
        };
        AppMarket.singleInstance().setLogoutCallback(this.logoutCallback);
    }

    /**
     * 设置切换账号点击“是”按钮回调
     *
     * @param callback
     */
    @Override
    public void setSwitchAccountCallback(SwitchAccountCallback callback) {
        this.switchAccountCallback = callback;
    }

    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback callback) {
        if (AppMarket.isLive()) {
            AppMarket.singleInstance().cancellationAccount(roleMessage, callback);
        } else {
            callback.cancellationAccountResult(-1, "SDK暂未开通此功能");
        }
    }

    @SyLifecycle(SyLifeType.initActivity)
    public void noContainerCallbackInit(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "noContainerCallbackInit:  activity == null");
            return;
        }
        // Only SUCCESS starts a NO_CONTAINER_LOGIN request carrying the market's info; any other
        // status is just logged.
        AppMarket.singleInstance().setNoContainerLoginCallback((statue, info) -> {
            if (statue == LoginResult.SUCCESS) {
                LoginActivityBean requestBean = new LoginActivityBean()
                        .setLoginMode(LoginActivityBean.LoginMode.NO_CONTAINER_LOGIN)
                        .setRequestBean(info);
                privateLogin(requestBean);
            } else {
                Log.d(TAG, "noContainerCallbackInit: " + statue.name());
            }
        });
    }

    @SyLifecycle(SyLifeType.onDestroy)
    public void onDestroy() {
        // Drops the reference so the destroyed activity is not held; login or switchAccount must
        // set it again.
        this.activity = null;
    }

    // Created in silentLoginInit; until then showSilentTipPopup does nothing.
    private SilentLoginPopup silentLoginPopup ;

    @SyLifecycle(SyLifeType.initActivity)
    public void silentLoginInit(Activity activity){
        this.silentLoginPopup = new SilentLoginPopup(activity) ;
    }

    @Override
    public void showSilentTipPopup(CharSequence text) {
        if(silentLoginPopup != null){
            silentLoginPopup.setContent(text).show();
        }
    }
    @Override
    public void showSilentTipPopupForUserName(String userName) {
        String begin = "用户（" ;
        String content = userName ;
        String end = "），欢迎进入游戏。" ;
        // The span covers only the user name: it starts after the three characters of begin and
        // ends content.length() later. For "abc" that gives 3..6 in a 15-character string.
        final SpannableString ss = new SpannableString(begin + content + end);
        // onClick is empty; the span is used only to drop the underline and set the colour.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF3B36"));
            }
        }, begin.length(), begin.length() + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showSilentTipPopup(ss);
    }

    @Override
    public void silentConfig(SilentConfig config) {
        this.silentConfig = config;
    }

    @Override
    public SilentConfig getSilentConfig() {
        return this.silentConfig;
    }
}
