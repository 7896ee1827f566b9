/*
 * Receives login results, logouts, account switches and forced logouts; LnCallback delivers
 * success, failure and logout here.
 */
package com.zenlavik.sdk.listener;

/**
 * 登录、注销、切换账号回调
 */
public interface LoginListener {
    void onLoginSuccess(String token);

    void onLoginFailed(String msg);

    void onLogout(String token);

    void onSwitchAccount();

    /**
     * 账号被封禁，会话已被清除
     */
    void onForceLogout();
}
