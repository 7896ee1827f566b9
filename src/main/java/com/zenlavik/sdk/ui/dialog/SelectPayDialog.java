/*
 * Lets the user pick how to pay for an order, optionally at a coupon's amount, and then starts
 * that payment. createView builds a white rounded panel with a title bar and one image button for
 * each entry of Constant.DEFAULT_PAY_TYPE whose valid() accepts the amount to pay, and onClick
 * receives those clicks. A platform-coin click checks the order's money against the amount and
 * hands off to OnLoadingDialog. Any other type builds an order through IAppPayOrderUtils, starts
 * IAppPay, and reports the result through PayCallback. Going back closes this dialog and opens
 * PayDialog.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.iapppay.alpha.sdk.main.IAppPayOrderUtils;
import com.zenlavik.sdk.bean.PayCallback;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.PayType;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ToastUtil;

/**
 * 支付选择
 */
public class SelectPayDialog extends AbsDialog implements View.OnClickListener {

    /**
     * Null means no coupon is in use, so payAmount falls back to the order's own amount.
     */
    private Coupons coupons;
    private Order order;

    public SelectPayDialog(Activity activity, Order order) {
        super(activity);
        this.order = order;
    }

    /**
     * 优惠券
     */
    public SelectPayDialog useCoupons(Coupons coupons){
        // Returns this so the call can be chained after the constructor; payAmount reads this
        // field each time it runs.
        this.coupons = coupons;
        return this;
    }

    @Override
    public void onClick(View v) {

        // The pay type comes from the clicked view's tag; a view without one gives null and only
        // the unknown-error toast is shown.
        PayType type = (PayType) v.getTag();

        if(type == null){

            ToastUtil.show(activity, R2.Strings.UNKNOWN_ERROR);

        }else{

            // Only PLATFORM_COIN is handled inside this dialog; every other type goes to the
            // third-party path.
            switch (type.getType()){
                case PayType.PLATFORM_COIN:
                    platformCoinPay();
                    break;
                default:
                    thirdPay(type);
                    break;
            }
        }
    }

    @Override
    protected View createView(Context context, Window window) {

        int space = CommonUtil.dp2px(context, 20);

        LinearLayout contentLayout = new LinearLayout(context);
        int round = CommonUtil.dp2px(context, 15);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(round);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundDrawable(bg);

        //Head of title bar
        contentLayout.addView(new TitleBar(context, R2.Strings.PAY_SELECT, new TitleBar.OnBackListener() {
            @Override
            public void onBackPressed() {
                onBack();
            }
        }));

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setPadding(0, space, 0, space);
        contentLayout.addView(buttonLayout);


        // The amount is worked out once, before the loop, and each pay type is filtered against
        // this same value.
        String amount = payAmount();

        for (int i = 0; i < Constant.DEFAULT_PAY_TYPE.length; i++) {

            PayType t = Constant.DEFAULT_PAY_TYPE[i];

            // Types whose valid() rejects the amount get no button, so the row can end up empty.
            if(t.valid(amount)){
                buttonLayout.addView(R2.Styles.payImgButton(context, t, this));
            }

        }

        return contentLayout;
    }

    @Override
    protected void onBack(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        new PayDialog(activity).show();
    }

    /**
     * The amount that will be paid: the coupon's money when one is used, else the order's amount.
     */
    private String payAmount() {
        return coupons != null ? TextExtUtils.keepTwo(coupons.getMoney()) : order.getAmount();
    }

    private void platformCoinPay() {

        Bundle bundle = new Bundle();

        bundle.putSerializable(OnLoadingDialog.PARAM_COUPONS, coupons);
        bundle.putSerializable(OnLoadingDialog.PARAM_ORDER, order);

        // For example, an order money of 5.0 against an amount of "8.00" gives 5 < 8, so the hint
        // is shown and this dialog stays open.
        if(order != null && order.getMoney() < Double.parseDouble(payAmount())){

            ToastUtil.show(activity, R2.Strings.HINT_NO_PLT_COIN);

        }else{
            // The loading dialog is shown before this one is dismissed, and it receives the coupon
            // (possibly null) and the order in the bundle.
            new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_PLT_COIN_PAY, bundle).show();
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    private void thirdPay(PayType type){

        // Without an order the failure is reported and nothing else happens; this dialog stays
        // open.
        if(order == null){
            PayCallback.ofFailed("缺失订单信息").payCallback(activity);
            return;
        }

        String amount = payAmount();

        String appId = order.getAppkey();
        // The SDK is initialised with the order's app key on every call, before the order data is
        // built.
        IAppPay.init(activity, order.getAppkey(), null);
        IAppPayOrderUtils iappay = new IAppPayOrderUtils();
        iappay.setAppid(appId);
        iappay.setWaresid(1);
        // The amount string is parsed here, so "12.50" becomes 12.5.
        iappay.setPrice(Double.valueOf(amount));
        iappay.setCporderid(order.getOrderid());
        iappay.setAppuserid(order.getAccount());
        iappay.setWaresname(order.getWaresname());
        iappay.setNotifyurl("");

        // The coupon's voucher id goes into the private info only when a coupon is in use.
        if(coupons != null){
            iappay.setCpprivateinfo(coupons.getVouId());
        }

        String orderStr = iappay.getTransdata(order.getPrivatekey());

        IAppPay.startPay(activity, orderStr, type.getIappayTypeByType(), new IPayResultCallback() {

            @Override
            public void onPayResult(int resultCode, String signvalue,
                                    String resultInfo) {

                // Only PAY_SUCCESS counts as success; any other code shows resultInfo and passes
                // it on as the failure reason.
                switch (resultCode) {
                    case IAppPay.PAY_SUCCESS:
                        PayCallback.ofSuccess().payCallback(activity);
                        break;
                    default:
                        ToastUtil.show(activity, resultInfo);
                        PayCallback.ofFailed(resultInfo).payCallback(activity);
                        break;
                }
            }
        });
        // This dismissal runs right after startPay returns, without waiting for the result
        // callback.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
