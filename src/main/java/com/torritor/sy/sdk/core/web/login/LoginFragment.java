/*
 * Hosts the SDK's login and registration web page and bridges it to native login flows. webUrl
 * picks the page address from the fragment arguments (box one-key, silent or normal login) and
 * records a login-type label. loadBefore then creates the JS bridge API, registers app-market and
 * update observers, and can start a third-party login at once when no container page is used. The
 * page calls back through the annotated handlers: registration shows a credentials prompt, and
 * login success saves the user, reports to CPS, stores returned URLs and sets the activity result
 * before finishing. Third-party and WeChat codes go back to the page through loginApi, so
 * loadBefore must run before any of these flows.
 */
package com.torritor.sy.sdk.core.web.login;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.SyThirdLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.AmLoginInfo;
import com.torritor.sy.sdk.core.plugin.am.AppMarketType;
import com.torritor.sy.sdk.core.plugin.am.LoginResult;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.SyWebInit;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通登录注册fragment
 */
public class LoginFragment extends WebFragment {

    public static final String TAG = "sy-login-web";
    //缓存文件名称
    public static final String LOGIN_CACHE = "sy-login-cache";
    /**
     * Values written under SP_LOGIN_TYPE in the LOGIN_CACHE preferences by loginSuccess, chosen
     * from the page's boxLogin field.
     */
    public static final String WX_LOGIIN = "wxLogin";
    public static final String WECHAT_LOGIIN = "wechatLogin";
    public static final String BOX_LOGIIN = "boxLogin";
    public static final String SP_LOGIN_TYPE = "login_type";
    public static final String SP_LOGIN_WECHAT = "login_wechat";

    /**
     * Bridge proxy created in loadBefore; every path that pushes data back to the page
     * dereferences it, so it is null until loadBefore has run.
     */
    private WebViewLoginApi loginApi;
    private LoginFragment loginFragment;
    /**
     * Set only by registerSuccess; loginSuccess checks it to decide whether to finish at once or
     * let the prompt finish the page.
     */
    private SignUpPromptFragment signUpPromptFragment;
    /**
     * Becomes true once a registration happens in this page, and is passed to checkLoginCorpWechat
     * so the enterprise-WeChat popup rule can treat new users differently.
     */
    private boolean isNewUser = false;

    @Override
    protected String webUrl() {
        // Missing arguments yield a fresh default bean, which takes the normal login branch unless
        // its flags say otherwise.
        LoginActivityBean bean = ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean());
        Log.w(TAG, "webUrl: " + GsonUtils.toJson(bean));
        // WeChat counts as offered only when the other-login plugin reports exactly
        // "wechat_login".
        boolean isHaveWeChatLogin = "wechat_login".equals(OtherLogin.singleInstance().otherLoginType());
        String defLoginTypeStr = "默认玩心登录";
        String url;
        //判断是否是盒子一键登录
        LoginType boxType=SyGlobalUtils.event().getBoxType();
        // Three cases: box one-key login returns the URL carried in the bean, silent login uses
        // the SILENT_LOGIN address with a fixed label, and anything else uses the LOGIN address.
        if (bean.getBoxOneKeyLogin()) {
            //盒子一键登录 使用传入的地址
            url = SyGlobalUtils.config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN);
            url=bean.getUrl();
            setLoginTypeTrack(boxType, isHaveWeChatLogin, defLoginTypeStr);

        } else {
            if (bean.isSilentLogin()) {
                url = SyGlobalUtils.config().webUrl().get(URLType.SILENT_LOGIN);
                // The silent path sets its label directly and skips setLoginTypeTrack, so no box
                // or WeChat suffix is added.
                SyGlobalUtils.config().setLoginType("玩心静默登录");
            }else {

                url = SyGlobalUtils.config().webUrl().get(URLType.LOGIN);
                setLoginTypeTrack(boxType, isHaveWeChatLogin, defLoginTypeStr);

            }
        }

        Log.w(TAG, "webUrl: --->"+url );
        return url;
    }

    /**
     * Builds the login-type label as the base text plus a box suffix, plus a WeChat suffix when
     * WeChat is offered; for example BT_BOX with WeChat gives base + "+BT盒子授权登录" + "+微信授权登录". Any
     * other box type, null included, leaves the stored label unchanged.
     */
    private static void setLoginTypeTrack(LoginType boxType, boolean isHaveWeChatLogin, String defLoginTypeStr) {
        if(boxType==LoginType.WX_BOX){
            if (isHaveWeChatLogin) {
                //设置登录方式
                SyGlobalUtils.config().setLoginType(defLoginTypeStr+"+玩心盒子授权登录"+"+微信授权登录");
            } else {
                SyGlobalUtils.config().setLoginType(defLoginTypeStr+"+玩心盒子授权登录");
            }

        }else if (boxType==LoginType.BT_BOX){
            if (isHaveWeChatLogin) {
                //设置登录方式
                SyGlobalUtils.config().setLoginType(defLoginTypeStr+"+BT盒子授权登录"+"+微信授权登录");
            } else {
                SyGlobalUtils.config().setLoginType(defLoginTypeStr+"+BT盒子授权登录");
            }
        }else if (boxType==LoginType.WECHAT_LOGIN){
            // WECHAT_LOGIN appends the WeChat suffix whether or not isHaveWeChatLogin is true.
            SyGlobalUtils.config().setLoginType(defLoginTypeStr+"+微信授权登录");
        }
    }

    @Override
    protected void loadBefore(SDKWebView webView, CallApi callApi) {
        Log.e(TAG, "loadBefore: 111111"+this.getActivity().getClass().getName() );
        // The bridge API is created first because the init call, the third-party observer and the
        // no-container path below all use loginApi.
        loginApi = webView.create(WebViewLoginApi.class);
        SyWebInit initObj = SyWebInit.make(this.getActivity());
        Log.i(TAG, "initObj: " + SyGlobalUtils.syUtil().toJson(initObj));
        // Sends the initial SyWebInit data to the page; the callback only logs.
        loginApi.init(initObj).invoke(data -> Log.d(TAG, "invoke: web初始化成功"));

        // Lets the app-market plugin add its own handlers to this web view before the login
        // observer is registered.
        AppMarket.invokeRegisterWebView(webView);
        //注册第三方平台登录回调监听
        webView.register(AppMarket.singleInstance().loginWebObserver(this, webView, loginApi));

        // Makes amLoginCallback the pending app-market login callback; onDestroy sets it back to
        // null, so the registration lasts as long as this fragment.
        AppMarket.singleInstance().preloadAppMarketLoginCallback(this::amLoginCallback);

        SyGlobalUtils.event().apkUpdateModuleRegisterWebView(this, webView);

        // Records the touch Y position on down and up for the web view; returning false leaves the
        // event to the web view's normal handling.
        webView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    Log.e(TAG, "focusY: " + event.getY());
                    webView.setFocusY(event.getY());
                    break;
            }
            return false;
        });
        // The page is hidden for 800 ms after setup and then shown.
        webView.setVisibility(View.GONE);
        SyHandler.getUi().postDelayed(() -> webView.setVisibility(View.VISIBLE), 800);

        //第三方直接登录游戏时,应用宝平台下页面透明
        LoginActivityBean bean = ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean());
        Log.w(TAG, "loadBefore: getArguments-->" + SyGlobalUtils.syUtil().toJson(bean));
        // No-container mode expects the request bean to be an AmLoginInfo. On the YYB platform the
        // page is made invisible so only the third-party flow shows. Any other bean shows a toast
        // and finishes.
        if (bean.getLoginMode() == LoginActivityBean.LoginMode.NO_CONTAINER_LOGIN) {
            Serializable requestBean = bean.getRequestBean();
            if (requestBean instanceof AmLoginInfo) {
                //隐藏当前视图
                if (AppMarket.config().getPlatform() == AppMarketType.YYB) {
                    webView.setVisibility(View.INVISIBLE);
                }
                getThirdLogin((AmLoginInfo) requestBean,bean);
            } else {
                Toast.makeText(getContext(), "序列化实体异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: 11111");
        AppMarket.singleInstance().preloadAppMarketLoginCallback(null);
    }

    /**
     * Exchanges the app-market info through AppMarket.thirdLogin. On success the message is
     * forwarded to the page with thirdPartyLogins. On failure the passed bean gets the failure
     * message, is set as the LOGIN_FAILURE result, and the page finishes.
     */
    private void getThirdLogin(AmLoginInfo loginInfo,
                               LoginActivityBean bean) {
        AppMarket.thirdLogin(getContext(), loginInfo, new SyThirdLoginCallback() {
            @Override
            public void loginSuccess(SyWebThirdLoginMsg msg) {
                loginApi.thirdPartyLogins(msg).invoke();
            }

            @Override
            public void loginFailure(Throwable t) {
                Log.e(TAG, "手游 三方登录失败", t);
                setResult(LoginRegisterActivity.LOGIN_FAILURE,
                        bean.setMessage("三方登录异常"));
                finish();
            }
        });
    }


    /**
     * Called by the page after a new account is registered. It shows a prompt with the username
     * and password, which loginSuccess later waits on before finishing. It also caches the new
     * user id, marks isNewUser and reports the registration to CPS with the channel id and IMEI.
     */
    @com.torritor.lib.jsbridge.SyHandler("registScreenShotingFunction")
    private void registerSuccess(@ToJson @NotNull RegisterSuccessEntity entity, @DataBody String registerSuccessEntityStr) {
        Log.d(TAG, "registerSuccess: ");
        Log.i(TAG, "registerSuccess: 截图保存账密");
        Integer userId = entity.getUserId();
        String userName = entity.getUserName();
        entity.getPassword();
        // 展示账号密码并截图保存，倒计时结束或点击后 loginSuccess 才关闭页面
        signUpPromptFragment = SignUpPromptFragment.create(userName, entity.getPassword());
        activityEvent.add(signUpPromptFragment);
        signUpPromptFragment.start();

        BaseMessageFactory baseMessageFactory = SyGlobalUtils.instance().getUtilFactory().base();
        // The user id is cached in config right away, before any login result arrives.
        SyGlobalUtils.config().setRegisterCacheUserId(userId);
        isNewUser = true;
        Cps.singleInstance().registerSuccess(new CpsRegisterSuccess(
                userId, userName, baseMessageFactory.channelId(), baseMessageFactory.imei()
        ));
    }


    /**
     * Renders the current web view to a bitmap and saves it under the current Unix time in
     * seconds; for example, 1234567890123 ms gives "1234567890.png".
     */
    @com.torritor.lib.jsbridge.SyHandler("registRegScreenshot")
    private void registRegScreenshot() {
        SDKWebView sdkWebView = getSDKWebView();
        SyGlobalUtils.syUtil().downloadForPhoto(Utils.createBitmapByView(sdkWebView), System.currentTimeMillis() / 1000 + ".png");
    }

    /**
     * Called by the page once login is verified. It turns the page's entity into the stored user
     * and the activity result, spreads its URLs and flags into config, reports the login, and then
     * finishes, directly or through the registration prompt.
     */
    @com.torritor.lib.jsbridge.SyHandler(value = "registLoginVerifySuccessFunction")
    @SuppressWarnings("SameReturnValue")
    public void loginSuccess(@ToJson @NotNull LoginSuccessEntity loginSuccessEntity) {

        Log.d(TAG, "loginSuccess userId: " + loginSuccessEntity.getUserId());

        ConfigFactory config = SyGlobalUtils.config();
        BaseMessageFactory msgFactory = SyGlobalUtils.syUtil().base();

        SyUserInfo syUserInfo = new SyUserInfo();
        // The page's session id is stored as the authorize code, alongside the access token.
        syUserInfo.setAuthorizeCode(loginSuccessEntity.getSessionId());
        syUserInfo.setAccessToken(loginSuccessEntity.getAccessToken());
        Integer userId = loginSuccessEntity.getUserId();
        syUserInfo.setUserId(userId);
        syUserInfo.setUserName(loginSuccessEntity.getUserName());
        syUserInfo.setPassword(loginSuccessEntity.getPassword());

        config.saveUserInfo(syUserInfo);

        SyGlobalUtils.event().checkAnti();

        String antRealUrl = loginSuccessEntity.getAntRealUrl();

        // The anti-addiction URL is saved only when the page sent a non-empty value.
        if (!TextUtils.isEmpty(antRealUrl)) {
            SyGlobalUtils.event().saveAntiUrl(antRealUrl);
        }

        //将登录信息报给Cps
        CpsLoginSuccess cpsLoginSuccess = new CpsLoginSuccess();
        cpsLoginSuccess.setUserId(userId);
        cpsLoginSuccess.setAccessToken(loginSuccessEntity.getAccessToken());
        cpsLoginSuccess.setSessionId(loginSuccessEntity.getSessionId());
        cpsLoginSuccess.setImei(msgFactory.imei());
        cpsLoginSuccess.setOaid(msgFactory.oaid());
        // CPS gets the login, with IMEI and OAID, before patchOrder is called.
        Cps.singleInstance().loginSuccess(cpsLoginSuccess);
        Cps.singleInstance().patchOrder();
        Boolean selectAutoLogin = loginSuccessEntity.getSelectAutoLogin();
        // The auto-login choice changes only when the page sends one; null keeps the earlier
        // setting.
        if (selectAutoLogin != null) {
            config.setSelectAutoLogin(selectAutoLogin);
        }

        // Returned addresses go into the shared webUrl map so later pages (voucher, float ball,
        // activity links) read them from config.
        config.webUrl().put(URLType.VOUCHER, loginSuccessEntity.getVoucherUrl());
        config.webUrl().put(URLType.FLOAT_BALL_FUN_URL, loginSuccessEntity.getFloatUrl());
        LoginSuccessEntity.ActivityLinkBean activityLink = loginSuccessEntity.getActivityLink();
        config.webUrl().put(URLType.ACTIVE_LINK_SUMMARY, activityLink.getSummary());
        config.webUrl().put(URLType.ACTIVE_LINK_FLASH, activityLink.getFlash());
        config.webUrl().put(URLType.ACTIVE_LINK_CORP_WECHAT, activityLink.getCorpWeChat());
        loginSuccessEntity.getIsVip();

        //更新礼包存入
        String updateGiftUrl = loginSuccessEntity.getUpdateGiftUrl();
        SyGlobalUtils.event().forceGiftSaveUrl(updateGiftUrl);

        //登录时预加载vip信息
        String vipPush = loginSuccessEntity.getVipPush();
        // A non-empty vipPush address is preloaded in a medium-small container.
        if (!TextUtils.isEmpty(vipPush)) {
            ThirdApplicationContainerActivity.load(requireContext(),
                    new LoadConfig(vipPush).setSizeType(LoadConfig.SizeType.MEDIUM_SMALL));
        }

        String vipLink = loginSuccessEntity.getVipLink();

        //appSharedPreferences
        SharedPreferences sp = SyGlobalUtils.syUtil().activity().sp(LOGIN_CACHE);
        // The shown flag is kept per user; user 42 uses key "vip_link_look_42". The link opens at
        // most once per user, only if it starts with "http", and only after 2 seconds.
        String saveShowStatueKey = "vip_link_look_" + userId;
        boolean isShowForUser = sp.getBoolean(saveShowStatueKey, false);
        // 每个用户只展示一次vip链接
        if (!isShowForUser && !TextUtils.isEmpty(vipLink) && vipLink.startsWith("http")) {
            SyHandler.getUi().postDelayed(() -> {
                ThirdApplicationContainerActivity.load(getContext(),
                        new LoadConfig(vipLink).setSizeType(LoadConfig.SizeType.MEDIUM_SMALL));

                // The flag is written inside the delayed task, so it is recorded only when the
                // container load has actually been started.
                sp.edit().putBoolean(saveShowStatueKey, true).apply();
            }, 2000);
        }

        Boolean silentLogin = loginSuccessEntity.getSilentLogin();
        // A silent login shows a tip naming the user and turns the float ball off.
        if (silentLogin != null && silentLogin) {
            Log.d(TAG, "当前为静默登录");
            SyGlobalUtils.event().showSilentTipPopupForUserName(loginSuccessEntity.getUserName());
            SyGlobalUtils.event().floatShowEnable(false);
        }

        Integer boxLogin = loginSuccessEntity.getBoxLogin();
        Log.e(TAG, "getBoxLogin: " + boxLogin);
        //0，微信授权登录 1.玩心盒子授权登录 2.微信登录
        if (loginSuccessEntity.getBoxLogin() != null) {
            if (loginSuccessEntity.getBoxLogin() == 1) {
                //玩心盒子登录 1
                sp.edit().putString(SP_LOGIN_TYPE, BOX_LOGIIN).apply();
            } else if (loginSuccessEntity.getBoxLogin() == 2) {
                //微信登录 2
                sp.edit().putString(SP_LOGIN_TYPE, WECHAT_LOGIIN).apply();
            } else {
                //微信授权登录 0
                sp.edit().putString(SP_LOGIN_TYPE, WX_LOGIIN).apply();
            }
        }

        // The password is cleared before this object goes into the activity result.
        syUserInfo.setPassword(null); // 登录返回密码置空
        LoginActivityBean callActivityBean = ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean())
                .setSyUserInfo(syUserInfo);

        // The result is set before finishing so the calling activity receives LOGIN_SUCCESS with
        // the user info.
        setResult(LoginRegisterActivity.LOGIN_SUCCESS, callActivityBean);
        SyGlobalUtils.event().clearRoleMessage();
        SyGlobalUtils.config().setIsFromBoxExitPage(false);

        // interval_time is now minus the config event time; if that time is 10,000 and now is
        // 13,500, the report sends 3500.
        SyGlobalUtils.event().gameEvent(getContext(), ReportEnum.LOGIN_SUCCESS, MapUtil.builder()
                .put("user_name", loginSuccessEntity.getUserName())
                .put("user_id", userId)
                .put("tel", loginSuccessEntity.getTel())
                .put("interval_time", System.currentTimeMillis() - SyGlobalUtils.config().getEventTime())
                .put("auto_login", loginSuccessEntity.getAutoLogin())
                .put("login_type", loginSuccessEntity.getLoginType())
                .build());

        Log.i(TAG, "loginSuccess: 1");
        // If a registration prompt exists, finishing is handed to it; otherwise the page finishes
        // now.
        if (signUpPromptFragment != null) {
            Log.i(TAG, "loginSuccess: 2");
            signUpPromptFragment.run(this::finish);
        } else {
            Log.i(TAG, "loginSuccess: 3");
            finish();
        }

        // The enterprise-WeChat check runs after finishing is requested. The popup shows only when
        // the callback reports true and checkLoginCorpWechat accepts the isNewUser flag.
        SyGlobalUtils.syUtil().config().sdkConfig().wechatEnterprise(String.valueOf(userId), enter -> {
            if (enter) {
                if (SyGlobalUtils.syUtil().config().sdkConfig().checkLoginCorpWechat(isNewUser)) {
                    SyGlobalUtils.syUtil().config().sdkConfig().setCurrentShowActivityRuleJson(SDKConfigType.LOGIN);
                    SyGlobalUtils.event().showCorpWechat();
                }
            }
        });


    }


    /**
     * Page-triggered WeChat authorization with isWechat false, so a received code reopens login as
     * a box one-key login instead of returning the code to the page.
     */
    @SuppressWarnings("SameReturnValue")
    @com.torritor.lib.jsbridge.SyHandler(value = "weChatAuthLogin")
    public void weChatAuthLogin() {
        Log.w(TAG, "weChatAuthLogin: ");
        startWechatLogin(false, null);

    }

    /**
     * Starts a client login for the type the page names. "bt" and "wx" clear the WeChat flag and
     * code and use box login; "wechat" uses startWechatLogin(true). Both send {"type":…, "code":…}
     * back, for example {"type":"wx","code":"abc"}. Unknown types are only logged, and a null type
     * throws NullPointerException from the string switch.
     */
    @com.torritor.lib.jsbridge.SyHandler(value = "thirdClientLogin")
    public void thirdClientLogin(String loginType) {
        Log.w(TAG, "thirdClientLogin: " + loginType);
        switch (loginType) {
            case "bt":
            case "wx":
                // The WeChat flag and code are reset so a box login is not mixed with an earlier
                // WeChat result.
                SyGlobalUtils.config().setWechatLogin(false);
                SyGlobalUtils.config().setWeChatCode("");
                SyGlobalUtils.event().boxStartLogin(code -> {
                    Log.i(TAG, "thirdClientLogin box:   " + code);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", loginType);
                        jsonObject.put("code", code);
                        loginApi.thirdClientCode(jsonObject.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                });
                break;
            case "wechat":
                startWechatLogin(true, code -> {
                    Log.i(TAG, "thirdClientLogin wechat: " + code);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", loginType);
                        jsonObject.put("code", code);
                        loginApi.thirdClientCode(jsonObject.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                });

                break;
            default:
                Log.e(TAG, "thirdClientLogin: 传递了错误的登录方式->" + loginType);
        }
    }

    /**
     * Only a value of 0 turns the float ball off; other values leave it unchanged, and a null
     * value throws when unboxed for the comparison.
     */
    @SuppressWarnings("SameReturnValue")
    @com.torritor.lib.jsbridge.SyHandler(value = "registShowFloatFunction")
    public void isShowFloat(@ToJson SyShowFloatConfigWebResp resp) {
        Integer showFloat = resp.getIsShowFloat();
        Log.e(TAG, "111-->isShowFloat: " + showFloat);
        if (showFloat == 0) {
            SyGlobalUtils.event().setFloatShowStatus(false);
        }
    }

    /**
     * Handles the app-market login result registered in loadBefore. Null info is replaced by an
     * empty object so the message lookup works. SUCCESS exchanges the info and forwards it to the
     * page, CANCEL returns LOGIN_CANCEL with the info's message, and any other status returns
     * LOGIN_FAILURE. Each non-success path finishes the page.
     */
    public void amLoginCallback(
            LoginResult status, AmLoginInfo amLoginInfo) {
        if (amLoginInfo == null) {
            amLoginInfo = new AmLoginInfo();
        }
        String msg = amLoginInfo.getErrorMsg();
        switch (status) {
            case SUCCESS:
                //第三方登录成功,将信息传递给WEB
                AppMarket.thirdLogin(getActivity(), amLoginInfo, new SyThirdLoginCallback() {
                    @Override
                    public void loginSuccess(SyWebThirdLoginMsg syWebThirdLoginMsg) {
                        loginApi.thirdPartyLogins(syWebThirdLoginMsg).invoke();
                        Log.d(TAG, "loginSuccess: 三方SDK登录成功，通知前端");
                    }

                    @Override
                    public void loginFailure(Throwable t) {
                        Log.e(TAG, "手游 三方登录失败", t);
                        setResult(LoginRegisterActivity.LOGIN_FAILURE,
                                ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean())
                                        .setMessage("登录失败"));
                        finish();
                    }
                });
                break;
            case CANCEL:
                Log.d(TAG, "amLoginCallback: cancel");
                setResult(LoginRegisterActivity.LOGIN_CANCEL,
                        ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean())
                                .setMessage(msg));
                finish();
                break;
            default:
                // An empty error message becomes "登录异常" so the failure result always carries text.
                if (TextUtils.isEmpty(msg)) {
                    msg = "登录异常";
                }
                Log.e(TAG, "三方 AppMarket 登录失败 : " + msg, new SyException(String.format("statue = %s", status)));
                setResult(LoginRegisterActivity.LOGIN_FAILURE,
                        ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean())
                                .setMessage(msg));
                finish();
                break;
        }
    }

    /**
     * 微信授权登录
     */
    private void startWechatLogin(boolean isWechat, CallbackListener<String> listener) {
        // If the WeChat app package is not installed, only a short toast appears and the listener
        // is never called.
        boolean installApplication = SyGlobalUtils.syUtil().system().checkApplicationIsInstall(getActivity(), "com.tencent.mm");
        if (!installApplication) {
            ToastUtils.showShort("请先安装微信App");
        } else {
            // An empty code counts as a cancel: a toast shows, and in isWechat mode the listener
            // gets "". A non-empty code goes to the listener in isWechat mode. Otherwise it is
            // stored in config with the WeChat flag, and this page finishes before privateLogin
            // opens a box one-key login with the BOX_ONE_KEY_LOGIN address, which webUrl then
            // returns from the bean.
            OtherLogin.singleInstance().otherLogin(wechatCode -> {
                Log.w(TAG, "weChatAuthLogin: " + wechatCode + "-->" + isWechat);
                if (!TextUtils.isEmpty(wechatCode)) {
                    if (isWechat) {
                        if (listener != null) {
                            listener.invoke(wechatCode);
                        }
                    } else {
                        SyGlobalUtils.config().setWechatLogin(true);
                        SyGlobalUtils.config().setWeChatCode(wechatCode);
                        LoginActivityBean loginActivityBean = new LoginActivityBean();
                        loginActivityBean.setBoxOneKeyLogin(true);
                        String oneKeyLoginUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN);
                        loginActivityBean.setUrl(oneKeyLoginUrl);

                        Log.i(TAG, "startWechatLogin: wechatLogin Succ");
                        finish();
                        SyGlobalUtils.event().privateLogin(loginActivityBean);
                    }
                }else {
                    Log.e(TAG, "wechatCode is null");
                    Toast.makeText(getActivity(), "已取消微信授权", Toast.LENGTH_SHORT).show();
                    if (isWechat) {
                        if (listener != null) {
                            listener.invoke("");
                        }
                    }
                }
            });
        }
    }
}
