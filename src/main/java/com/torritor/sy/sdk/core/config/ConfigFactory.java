/*
 * Holds the SDK's runtime configuration and login-related flags, and stores the auto-login choice
 * and the logged-in user in the global shared preferences. constructorInit must run before init,
 * because init uses the URL and app-market configs that it builds. init sends the app's signing
 * hash with the app key to the server. On success it may adjust the login type through the
 * other-login module, then copies the full-screen, auto-login, screen-bangs and login-type
 * settings into this object and other modules. The remaining members are plain flags or read the
 * stored user back.
 */
package com.torritor.sy.sdk.core.config;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.entity.SdkConfigReq;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

@SyInnerMapKey(UtilModule.class)
@SyInnerObject({UtilFactory.class, ConfigParams.class})
public class ConfigFactory implements UtilModule {

    public static final String TAG = "sy-config";
    // 微信包名
    public static final String WECHAT_PKG_NAME = "com.tencent.mm";
    // 支付宝包名
    public static final String ALIPAY_PKG_NAME = "com.eg.android.AlipayGphone";
    private final UtilFactory utilFactory;
    // Starts true and becomes false only on a 4001 response; it is volatile so a write made in the
    // response callback is seen by readers on other threads.
    private volatile boolean signVerify = true;

    private SyUrlConfig syUrlConfig;

    private SySDKConfig sySDKConfig;

    private AppMarket.Config appMarketConfig;

    private UserConfig userConfig;
    // Fallback for getUserId when no stored user supplies an id; clearUserInfo resets it to null.
    private Integer registerCacheUserId;        // 注册后缓存的用户id
    private boolean isPrivateAgree;     // 隐私授权是否同意
    // isFullScreen and isAutoLogin stay false until setLoginConfig applies an Android config
    // response.
    private boolean isFullScreen = false;       // 是否全屏
    private boolean isAutoLogin = false;        // 是否自动登录
    private boolean isUseNewWechatType = false;    // 是否使用新的微信图盟
    private final ConfigParams configParams;
    // Integer flags defaulting to 0; their setters also accept null.
    private Integer isFromBoxAuthPage = 0;      // 是否来自盒子
    private Integer isBoxAutoLogin = 0;
    private boolean isFromBoxExitPage = false;
    private boolean isChangeAccount = false;
    private String loginType = "默认玩心登录";

    public static final String SP_CACHE_SELECT_AUTO_LOGIN_KEY = "config_select_auto_login";
    public static final String SP_CACHE_USER_INFO_KEY = "config_user_info";
    public static final String SP_CACHE_SCREEN_BANGS = "screen_bangs";
    private Long eventTime = 0L;
    private boolean isWechatLogin = false;  // 是否支持微信登录
    private String weChatCode = "";    // 微信登录Code

    public boolean isPrivateAgree() {
        return isPrivateAgree;
    }

    public ConfigFactory setPrivateAgree(boolean privateAgree) {
        isPrivateAgree = privateAgree;
        return this;
    }

    public ConfigFactory(UtilFactory utilFactory, ConfigParams configParams) {
        this.utilFactory = utilFactory;
        this.configParams = configParams;
    }

    @Override
    public void constructorInit() {
        // Each call creates a new handler named user_config_third for UserConfig; calling
        // constructorInit again replaces all four collaborators.
        SyHandler handler = utilFactory.async().newAsyncHandler("user_config_third");
        syUrlConfig = new SyUrlConfig(this, utilFactory, configParams);
        sySDKConfig = new SySDKConfig(this, utilFactory, configParams);
        appMarketConfig = new AppMarket.Config(utilFactory);
        userConfig = new UserConfig(utilFactory, this, handler);
    }

    public void init(final Application application, ConfigParams configParams) {
        // Depends on syUrlConfig from constructorInit, so constructorInit has to run first.
        syUrlConfig.initConfig(configParams);
        String appKey = utilFactory.base().appKey();
        SdkConfigReq req = new SdkConfigReq();
        // 获取并上传签名值
        String sign = Utils.getSignListToStr(application);
        req.setSignSha256(sign);
        utilFactory.http().sy().checkThirdSDK(appKey, req).enqueue(new EntityCallback<SyResp<SdkConfig>>() {
            @Override
            public void onResponse(SyResp<SdkConfig> syResp) throws Exception {
                int ret = syResp.getRet();
                // Only ret 1 applies the config; any other ret ends in an SyHttpIoException thrown
                // from the callback.
                switch (ret) {
                    case 1:
                        success(syResp);
                        break;
                    case 4001:
                        // Set before the toast and exit are scheduled, so isSignVerify already
                        // reports false during the 3-second wait.
                        signVerify = false; // 签名验证失败
                        SyHandler.getUi().post(() -> {
                            Toast.makeText(application, "检查到包体已损坏，3秒后退出游戏", Toast.LENGTH_SHORT).show();
                            // The posts are nested: the toast shows on the UI handler first, and
                            // the exit is posted 3000 ms after that on the same handler.
                            SyHandler.getUi().postDelayed(() -> SyGlobalUtils.syUtil().exitApp(application), 3000);
                        });
                        throw new SyHttpIoException("签名异常、包体被修改");
                    default:
                        throw new SyHttpIoException("请求异常：" + syResp);
                }
            }

            void success(SyResp<SdkConfig> resp) {
                Log.d(TAG, "success: otherLogin init");
                // Without the other-login module the config is applied at once; with it, applying
                // waits for that module's asynchronous init callback.
                if (OtherLogin.otherLoginIsLive()) {    // 安装了登录模块
                    OtherLogin.singleInstance().init(application, initSuccess -> {
                        if (initSuccess) {     // 成功获取微信id并初始化
                            String type = OtherLogin.singleInstance().otherLoginType();
                            SdkConfig config = resp.getContent();
                            // For a wechat_login module, login types 2 and 3 are kept and any
                            // other value becomes 5; for example a server value of 1 becomes 5,
                            // while 3 stays 3.
                            if ("wechat_login".equals(type) && config != null) {
                                // 返回值是wechat_login
                                // wechat_login上的登录逻辑默认变成微信登录模式
                                if (!(config.getLoginType() == 2 || config.getLoginType() == 3)) {
                                    // 不是微信图盟/微信默认状态的话就把loginType设置为微信登录模式
                                    config.setLoginType(5);
                                }
                            }
                            resp.setContent(config);
                        }
                        // Runs whether or not the module's init succeeded, so a failed init still
                        // applies the server config, only without the login-type rewrite.
                        setLoginConfig(resp);
                    });
                } else { // 没有登录模块 直接给sdk的loginType赋值
                    setLoginConfig(resp);
                }
            }

            private void setLoginConfig(SyResp<SdkConfig> resp) {
                SdkConfig content = resp.getContent();
                Log.i(TAG, "checkThirdSDK: " + utilFactory.gson().toJson(resp));
                // Null content, or an os other than android ignoring case, leaves every flag at
                // its previous value.
                if (content == null || !"android".equalsIgnoreCase(content.getOs())) {
                    // 不支持安卓平台
                    return;
                }
                // This check is case-sensitive: an os of "Android" passes the filter above but
                // skips the app-market status, while the later steps still run.
                if ("android".equals(content.getOs())) {
                    appMarketConfig.setStatus(content);
                }
                SyGlobalUtils.event().boxConfigInit(content);   // 初始化热云盒子的配置
                // 设置全屏
                isFullScreen = (content.getFullScreen() == 1);
                isAutoLogin = (content.getAutoLogin() == 1);

                Integer bang = content.getScreenBangs();
                // Stores 1 only when the server sends 1; null or any other value stores 0.
                utilFactory.activity().putSp(SP_CACHE_SCREEN_BANGS, (bang != null && bang == 1) ? 1 : 0);
                SyGlobalUtils.event().setLoginType(content);
            }
        });
    }


    /**
     * 签名是否校验正确
     *
     * @return .
     */
    public boolean isSignVerify() {
        return signVerify;
    }


    public SyUrlConfig webUrl() {
        return syUrlConfig;
    }

    public SySDKConfig sdkConfig() {
        return sySDKConfig;
    }

    public AppMarket.Config getAppMarketConfig() {
        return appMarketConfig;
    }


    /**
     * 获取当前auto选中的状态
     *
     * @return .
     */
    public boolean isSelectAutoLogin() {
        // Defaults to false when the key has never been written.
        return utilFactory.activity().globalSP().getBoolean(SP_CACHE_SELECT_AUTO_LOGIN_KEY, false);
    }

    public void setSelectAutoLogin(boolean value) {
        utilFactory.activity().putSp(SP_CACHE_SELECT_AUTO_LOGIN_KEY, value);
    }

    /**
     * 保存用户信息状态
     *
     * @param syUserInfo user info
     */
    public void saveUserInfo(SyUserInfo syUserInfo) {
        // Overwrites any earlier user; getUserInfo, isLogin and getUserId read this entry back.
        utilFactory.activity().putSp(SP_CACHE_USER_INFO_KEY, utilFactory.gson().toJson(syUserInfo));
    }


    public SyUserInfo getUserInfo() {
        // Returns null both when nothing is stored and when the stored JSON cannot be parsed into
        // SyUserInfo.
        String str = utilFactory.activity().globalSP().getString(SP_CACHE_USER_INFO_KEY, null);
        if (str == null) {
            return null;
        }
        try {
            return utilFactory.gson().from(str, SyUserInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }


    public UserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * 查询是否已经登录成功
     *
     * @return - {@code true} 登录成功
     * - {@code false} 没有登录成功
     */
    public boolean isLogin() {
        // The login state is only whether a parseable user is stored; no server check is made.
        SyUserInfo syUserInfo = getUserInfo();
        return syUserInfo != null;
    }

    /**
     * 是否是全屏
     *
     * @return .
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }


    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isUseNewWechatType() {
        return isUseNewWechatType;
    }

    /**
     * 是否使用新的图盟
     *
     * @param useNew use new
     */
    public void setIsUseNewWechatType(boolean useNew) {
        isUseNewWechatType = useNew;
    }

    public Integer getIsFromBoxAuthPage() {
        return isFromBoxAuthPage;
    }

    public void setIsFromBoxAuthPage(Integer isFromBoxAuthPage) {
        this.isFromBoxAuthPage = isFromBoxAuthPage;
    }

    public Integer getIsBoxAutoLogin() {
        return isBoxAutoLogin;
    }

    public void setIsBoxAutoLogin(Integer isBoxAutoLogin) {
        this.isBoxAutoLogin = isBoxAutoLogin;
    }

    public boolean getIsFromBoxExitPage() {
        return isFromBoxExitPage;
    }

    public void setIsFromBoxExitPage(boolean isFromBoxExitPage) {
        this.isFromBoxExitPage = isFromBoxExitPage;
    }

    public boolean isChangeAccount() {
        return isChangeAccount;
    }

    public void setChangeAccount(boolean changeAccount) {
        isChangeAccount = changeAccount;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * 是否支持微信登录
     * @return .
     */
    public boolean isWechatLogin(){
        return isWechatLogin;
    }

    public void setWechatLogin(boolean weChatLogin){
        isWechatLogin = weChatLogin;
    }

    /**
     * 获取微信登录code
     * @return .
     */
    public String getWeChatCode(){
        return weChatCode;
    }

    public void setWeChatCode(String weChatCode){
        this.weChatCode = weChatCode;
    }

    public void clearUserInfo() {
        // apply() writes to disk in the background, but the in-memory preferences lose the entry
        // at once, so isLogin returns false straight away.
        utilFactory.activity().globalSP().edit().remove(SP_CACHE_USER_INFO_KEY).apply();
        registerCacheUserId = null;
    }

    /**
     * 获取userId
     *
     * @return .
     */
    public Integer getUserId() {
        // The stored user's id takes priority; the register cache is used only when there is no
        // stored user or its id is null. For example, no stored user and a cached id of 42 gives
        // 42.
        SyUserInfo userInfo = getUserInfo();
        Integer userId = null;
        if (userInfo != null) {
            userId = userInfo.getUserId();
        }
        if (userId == null && registerCacheUserId != null) {
            userId = registerCacheUserId;
        }
        return userId;
    }

    /**
     * 设置注册获取的用户id信息
     *
     * @param userId
     */
    public void setRegisterCacheUserId(Integer userId) {
        registerCacheUserId = userId;
    }


}
