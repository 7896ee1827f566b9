/*
 * Shows a small top-anchored progress card for a login, registration or payment step, then routes
 * to the next dialog or callback after a delay. of(style, data) must run before show: it stores
 * the style and Bundle that createView reads, and starts the auto-login or purchase request whose
 * callbacks set callbackSuccess and clear waiting. show builds a dialog that ignores back presses
 * and posts a runnable that first fires after 1500 ms. The runnable re-polls every 100 ms while
 * waiting is set, then dismisses the card and calls checkResult. backToLogin and onClear cancel
 * that runnable by clearing the handler.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.sdk.bean.LnCallback;
import com.zenlavik.sdk.bean.PayCallback;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.net.io.User;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.SDKDebug;

public class OnLoadingDialog extends AbsDialog {

	/**
	 * Styles below STYLE_PAY are login or registration and show the account text and the switch
	 * link; STYLE_PAY and above show the payment text.
	 */
	public static final int STYLE_MOBILE_REGISTER = 1;
	public static final int STYLE_ACCOUNT_REGISTER = 2;

	public static final int STYLE_LOGIN = 3;

	public static final int STYLE_AUTO_LOGIN = 4;

	public static final int STYLE_PAY = 10;

	public static final int STYLE_FREE_PAY = 11;

	public static final int STYLE_PLT_COIN_PAY = 12;

	/**
	 * Bundle keys read by createView and pay; PARAM_ACCOUNT holds the account name shown beside
	 * the spinner.
	 */
	public static final String PARAM_ACCOUNT = "mobile";

	public static final String PARAM_COUPONS = "coupos";

	public static final String PARAM_ORDER = "order";

	/**
	 * Main-looper handler that holds the delayed result check; clearing it stops the routing.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private int style;

	/**
	 * Set only in a success callback; checkResult reads it for auto login and for the two paid
	 * styles.
	 */
	boolean callbackSuccess;

	/** Set while the auto login or payment request has not finished. */
	boolean waiting;

	private Bundle data;

    public OnLoadingDialog(Activity activity) {
        super(activity);
    }

	/**
	 * waiting is set before the request, so the delayed check cannot reach checkResult until
	 * onFinished clears it. A failure also drops the cached user and turns SP_AUTO_LOGIN off.
	 */
	private void autoLogin() {
		waiting = true;
		NetApi.autoLogin(activity, (String) MemoryCache.get(Constant.CACHE_APPID), new NetApi.OnResponseListener<UserModel>() {
			@Override
			public void onError(Throwable e, boolean isNetworkError) {
				super.onError(e, isNetworkError);
				SDKDebug.rlog("auto login failed");
				MemoryCache.remove(Constant.CACHE_USER);
				SPUtil.put(activity, Constant.SP_AUTO_LOGIN, false);
			}

			@Override
			public void onSuccess(UserModel data) {
				super.onSuccess(data);
				MemoryCache.put(Constant.CACHE_USER, data, true);
				SDKDebug.rlog("auto login success");
				callbackSuccess = true;
			}

			@Override
			public void onFinished() {
				waiting = false;
			}
		});
	}

	final void backToLogin() {
		// Removes the pending delayed check first, so checkResult cannot also run after the user
		// switches account.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		new LoginDialog(activity).show();
	}

	/**
	 * Routes by style. Auto login goes to SelectAccountDialog on success, otherwise back to
	 * LoginDialog. Plain login reports failure when no user is cached, asks to bind a mobile when
	 * the user has none, and otherwise goes to SelectAccountDialog. Both registration styles go to
	 * SelectAccountDialog. Free and platform-coin payments report success or failure through
	 * PayCallback. STYLE_PAY matches no branch.
	 */
	final void checkResult() {
		if (style == STYLE_AUTO_LOGIN) {
			if (callbackSuccess) {
				new SelectAccountDialog(activity).show();
			} else {
				backToLogin();
			}
		} else if (style == STYLE_LOGIN) {
			User user = UserModel.safeGetUser();
			if (user == null) {
				LnCallback.ofFailed(R2.Strings.UNKNOWN_ERROR).loginCallback(activity);
			} else {
				if (TextUtils.isEmpty(user.getMobile())) {
					new BindMobileDialog(activity).of(BindMobileDialog.STYLE_LOGIN).show();
				} else {
					new SelectAccountDialog(activity).show();
				}
			}
		} else if (style == STYLE_MOBILE_REGISTER || style == STYLE_ACCOUNT_REGISTER) {
			new SelectAccountDialog(activity).show();
		} else if (style == STYLE_FREE_PAY || style == STYLE_PLT_COIN_PAY) {
			if (callbackSuccess) {
				PayCallback.ofSuccess().payCallback(activity);
			} else {
				PayCallback.ofFailed("支付失败").payCallback(activity);
			}
		}
	}

	/**
	 * Sends nothing when data or its order is null; waiting then stays false and callbackSuccess
	 * stays unset, so the check reports a failed payment. coupons is passed on even when null.
	 */
	private void pay() {
		if (data != null) {
			Order order = (Order) data.getSerializable(PARAM_ORDER);
			Coupons coupons = (Coupons) data.getSerializable(PARAM_COUPONS);
			if (order != null) {
				waiting = true;
				NetApi.purchaseItems(activity, order, coupons, new NetApi.OnResponseListener<String>() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						callbackSuccess = true;
					}

					@Override
					public void onFinished() {
						waiting = false;
					}
				});
			}
		}
	}

    @Override
    protected View createView(Context context, Window window) {
        int padding = CommonUtil.dp2px(context, 15);

        LinearLayout layoutBg = new LinearLayout(context);
        layoutBg.setOrientation(LinearLayout.HORIZONTAL);

        int radius = CommonUtil.dp2px(context, 20);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.WHITE);
        bgDrawable.setCornerRadius(radius);
        layoutBg.setBackgroundDrawable(bgDrawable);
        layoutBg.setGravity(Gravity.CENTER_VERTICAL);
        layoutBg.setPadding(padding, 0, padding, 0);
        layoutBg.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse));

        TextView tvAccount = new TextView(context);
        LinearLayout.LayoutParams lpTvAccount = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTvAccount.leftMargin = CommonUtil.dp2px(context, 15);
        tvAccount.setLayoutParams(lpTvAccount);

        // data.getString is called for every style below STYLE_PAY, so those styles need a
        // non-null Bundle.
        if (style < STYLE_PAY) {
            String account = data.getString(PARAM_ACCOUNT);

            // A missing or empty account shows only the logging-in text; otherwise the account
            // comes first, so account abc shows as "abc 登录中".
            tvAccount.setText(TextUtils.isEmpty(account) ? "登录中" : account + " 登录中");
        } else {
            tvAccount.setText("支付中");
        }
        tvAccount.setTextColor(Color.BLACK);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvAccount.setPadding(0, padding, 0, padding);
        layoutBg.addView(tvAccount);

        TextView tvSwitch = new TextView(context);
        LinearLayout.LayoutParams lpTvSwitch = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTvSwitch.leftMargin = CommonUtil.dp2px(context, 15);
        tvSwitch.setLayoutParams(lpTvSwitch);
        tvSwitch.setText(R2.Strings.SWITCH_ACCOUNT);
        tvSwitch.setTextColor(0xFFFABE17);
        tvSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvSwitch.setPadding(0, padding, 0, padding);
        tvSwitch.setVisibility(style < STYLE_PAY ? View.VISIBLE : View.GONE);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
        layoutBg.addView(tvSwitch);

        // Transparent window background, so only the rounded white card is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return layoutBg;
    }

	/**
	 * Only STYLE_AUTO_LOGIN and styles above STYLE_PAY start a request. STYLE_PAY itself and the
	 * login and registration styles start none, so waiting stays false for them.
	 */
	public OnLoadingDialog of(int style, Bundle data) {
		this.style = style;
		this.data = data;

		if (style == STYLE_AUTO_LOGIN) {
			autoLogin();
		} else if (style > STYLE_PAY) {
			pay();
		}
		return this;
	}

	@Override
	protected void onClear() {
		super.onClear();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void show() {

		// The empty onBackPressed keeps the back key from closing the card while the step is in
		// progress.
		dialog = new Dialog(activity) {
			public void onBackPressed() {
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(createView(activity, window));
		// let the window interact with the input method
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		lp.y = 80;// 代表距离顶部的距离
		window.setAttributes(lp);

		// The first check runs after 1500 ms, so the card stays up at least that long even when
		// the request has already finished.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the outcome waits for the request's answer when it takes longer
                if (waiting) {
                    handler.postDelayed(this, 100);
                    return;
                }
                SDKDebug.rlog("dismiss dialog and call checkResult()");
                // The card is dismissed only if it is still showing, then checkResult routes
                // onward.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                checkResult();
            }
        }, 1500);
	}

}
