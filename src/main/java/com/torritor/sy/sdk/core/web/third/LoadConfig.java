/*
 * Serializable settings for loading a third-party page: a fixed url plus chainable setters, each
 * returning this, for container size, Back behaviour, a back listener and a one-key-login flag.
 * Because the config travels inside an Intent, every field, including the listener, must
 * serialize.
 */
package com.torritor.sy.sdk.core.web.third;

import java.io.Serializable;

/**
 * 三方页面的加载配置
 *
 * @see ThirdApplicationContainerActivity#load(android.content.Context, LoadConfig)
 */
public class LoadConfig implements Serializable {

    private final String url;
    /**
     * 容器大小
     */
    private SizeType sizeType = SizeType.NORMAL;
    /**
     * 返回键是否可以关闭页面
     */
    private boolean canBankToFinishActivity = true;
    /**
     * 返回键监听，设置后返回键只交给它
     */
    private BackPressedListener onBackPressedListener;
    /**
     * 盒子一键登录页面
     */
    private Boolean fromBoxOneKeyLogin = false;

    /**
     * The url cannot change after construction; another page needs a new instance.
     */
    public LoadConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public SizeType getSizeType() {
        return sizeType;
    }

    public LoadConfig setSizeType(SizeType sizeType) {
        // Null falls back to NORMAL, so getSizeType never returns null.
        this.sizeType = sizeType == null ? SizeType.NORMAL : sizeType;
        return this;
    }

    public boolean isCanBankToFinishActivity() {
        return canBankToFinishActivity;
    }

    public LoadConfig setCanBankToFinishActivity(boolean canBankToFinishActivity) {
        this.canBankToFinishActivity = canBankToFinishActivity;
        return this;
    }

    public BackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public LoadConfig setOnBackPressedListener(BackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
        return this;
    }

    public Boolean getFromBoxOneKeyLogin() {
        return fromBoxOneKeyLogin;
    }

    /**
     * Unlike sizeType, a null value is stored as given, so getFromBoxOneKeyLogin can return null
     * and unboxing it would throw.
     */
    public LoadConfig setFromBoxOneKeyLogin(Boolean fromBoxOneKeyLogin) {
        this.fromBoxOneKeyLogin = fromBoxOneKeyLogin;
        return this;
    }

    /**
     * 容器大小：NORMAL 保持布局大小（全屏），SMALL、MEDIUM_SMALL 按屏幕比例缩小
     */
    public enum SizeType {
        NORMAL,
        MEDIUM_SMALL,
        SMALL
    }
}
