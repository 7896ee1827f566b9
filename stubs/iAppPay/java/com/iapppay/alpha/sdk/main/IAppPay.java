/*
 * Stand-in for the iAppPay billing SDK, which no registry serves (see README). It takes no
 * payment: startPay answers unpaid unless a test's own call to setPaidForTest(true) says
 * otherwise.
 */
package com.iapppay.alpha.sdk.main;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_UNPAID = 2;
    public static final int PAY_ERROR = 3;

    private static String appId;
    private static boolean paidForTest;

    public static void init(Activity activity, String appId, String extra) {
        IAppPay.appId = appId;
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * @param transdata the signed order text from IAppPayOrderUtils.getTransdata
     */
    public static void startPay(Activity activity, String transdata, int payType, IPayResultCallback callback) {
        String sign = transdata == null ? null : IAppPayOrderUtils.signOf(transdata);
        if (TextUtils.isEmpty(appId)) {
            callback.onPayResult(PAY_ERROR, null, "支付未初始化");
        } else if (TextUtils.isEmpty(sign)) {
            callback.onPayResult(PAY_ERROR, null, "订单未签名");
        } else if (!paidForTest) {
            callback.onPayResult(PAY_UNPAID, null, "未完成支付");
        } else {
            callback.onPayResult(PAY_SUCCESS, sign, "支付成功");
        }
    }
}
