/*
 * Reports the outcome of SDK init; GameActivity starts login from onSuccess.
 */
package com.zenlavik.sdk.listener;

/**
 * 初始化结果回调
 */
public interface InitListener {
    void onSuccess();

    void onFailed(String msg);
}
