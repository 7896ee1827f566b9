/*
 * Stand-in for the iAppPay billing SDK, which no registry serves (see README): the payment
 * result callback that SelectPayDialog implements.
 */
package com.iapppay.alpha.interfaces.callback;

public interface IPayResultCallback {
    /**
     * @param resultCode 0 when paid, else not paid
     * @param signvalue  the order's signature when paid, else null
     * @param resultInfo a message for the player
     */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
