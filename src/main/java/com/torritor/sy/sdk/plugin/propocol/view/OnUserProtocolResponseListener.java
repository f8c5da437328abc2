/*
 * Receives the player's protocol answer: agree() or unAgree().
 */
package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 用户协议结果
 */
public interface OnUserProtocolResponseListener {

    void agree();

    void unAgree();
}
