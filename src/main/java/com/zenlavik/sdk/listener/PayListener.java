/*
 * Receives the payment outcome that PayCallback delivers; msg explains a failure.
 */
package com.zenlavik.sdk.listener;

/**
 * 支付结果回调
 */
public interface PayListener {
    void onPaySuccess();

    void onPayFailed(String msg);
}
