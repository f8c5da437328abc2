/*
 * Holds what the login page hands back after a successful login; it is filled by deserialization
 * and read only through getters. Numeric and boolean fields are boxed, so any of them is null when
 * the page omits it, and callers must check before unboxing. Only getActivityLink substitutes a
 * default.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 页面登录成功后传入的数据（registLoginVerifySuccessFunction）
 */
public class LoginSuccessEntity {

    private String sessionId;
    private String accessToken;
    private Integer userId;
    private String userName;
    private String password;
    private String tel;
    /**
     * 实名认证地址
     */
    private String antRealUrl;
    private Boolean selectAutoLogin;
    private Integer autoLogin;
    private String loginType;
    private Boolean silentLogin;
    /**
     * 0，微信授权登录 1.玩心盒子授权登录 2.微信登录
     */
    private Integer boxLogin;
    private String voucherUrl;
    private String floatUrl;
    private ActivityLinkBean activityLink;
    /**
     * isVip is a number, not a Boolean, and this class does not interpret its values.
     */
    private Integer isVip;
    private String updateGiftUrl;
    private String vipPush;
    private String vipLink;

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getTel() {
        return tel;
    }

    public String getAntRealUrl() {
        return antRealUrl;
    }

    public Boolean getSelectAutoLogin() {
        return selectAutoLogin;
    }

    public Integer getAutoLogin() {
        return autoLogin;
    }

    public String getLoginType() {
        return loginType;
    }

    public Boolean getSilentLogin() {
        return silentLogin;
    }

    public Integer getBoxLogin() {
        return boxLogin;
    }

    public String getVoucherUrl() {
        return voucherUrl;
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    /**
     * 页面没有下发时为空对象，各链接为 null
     */
    public ActivityLinkBean getActivityLink() {
        // A new empty bean is created on every such call rather than stored, so two calls return
        // different objects.
        return activityLink == null ? new ActivityLinkBean() : activityLink;
    }

    public Integer getIsVip() {
        return isVip;
    }

    public String getUpdateGiftUrl() {
        return updateGiftUrl;
    }

    public String getVipPush() {
        return vipPush;
    }

    public String getVipLink() {
        return vipLink;
    }

    /**
     * 活动链接
     */
    public static class ActivityLinkBean {
        /**
         * With no setters, these links are filled only by deserialization.
         */
        private String summary;
        private String flash;
        private String corpWeChat;

        public String getSummary() {
            return summary;
        }

        public String getFlash() {
            return flash;
        }

        public String getCorpWeChat() {
            return corpWeChat;
        }
    }
}
