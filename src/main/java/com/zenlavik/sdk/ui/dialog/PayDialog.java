/*
 * Shows the payment confirmation card for the order cached under Constant.CACHE_ORDER: account,
 * balance, item name, a struck-through original price, the amount to pay, and the order's vouchers
 * in a SelectCouponView. Checking or unchecking a coupon rewrites the price line through the
 * list's listener. The next button dismisses this dialog and passes the order on. It goes to
 * SelectPayDialog, with or without the chosen coupon, or, for a coupon whose money is zero or
 * less, to OnLoadingDialog in free-pay style. Backing out dismisses the dialog and reports a
 * failed payment through PayCallback.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlavik.sdk.bean.PayCallback;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.ui.view.CouponItemView;
import com.zenlavik.sdk.ui.view.SelectCouponView;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;

import java.util.List;

public class PayDialog extends AbsDialog {

	/**
	 * Header above the coupon list; its text carries the voucher count, and it is hidden when the
	 * order has no vouchers.
	 */
	private TextView tvCoupon;
	SelectCouponView llCoupons;
	/**
	 * Starts as order.getAmount() and is rewritten on every coupon selection change, so it shows
	 * the amount from the most recent change.
	 */
	TextView tvPrice;

	private TextView tvAccount;
	private TextView tvBalance;
	private TextView tvUnit;
	private TextView tvWearsName;
	private TextView tvOriPrice;

	/**
	 * Read from the cache once, when the instance is created, so a later change to the cache is
	 * not seen here. A null order leaves every row with the text set in createView.
	 */
	Order order = (Order) MemoryCache.get(Constant.CACHE_ORDER);

	public PayDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Builds the whole view tree in one pass and fills it from order at the end; the TextView
	 * fields are only usable after this has run.
	 */
	@Override
	protected View createView(final Context context, Window window) {
		// Side and bottom padding of the content block below the title bar.
		int dp20 = CommonUtil.dp2px(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		{
			int dp15 = CommonUtil.dp2px(context, 15);
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(Color.WHITE);
			drawable.setCornerRadius(dp15);
			layout.setBackgroundDrawable(drawable);
		}

		// 标题栏
		TitleBar titleBar = new TitleBar(context, R2.Strings.PAY_CONFIRM, new TitleBar.OnBackListener() {
			@Override
			public void onBackPressed() {
				onBack();
			}
		});
		layout.addView(titleBar);

		// A ScrollView takes a single child, so everything below the title bar goes into lnlayout,
		// which is added at the end. The title bar stays fixed while the rows, coupons and button
		// scroll.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		layout.addView(scrollView);

		// center
		LinearLayout lnlayout = new LinearLayout(context);
		lnlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lnlayout.setOrientation(LinearLayout.VERTICAL);

		// 内容布局
		LinearLayout clayout = new LinearLayout(context);
		clayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		clayout.setOrientation(LinearLayout.VERTICAL);
		clayout.setPadding(dp20, 0, dp20, dp20);
		{
			int dp10 = CommonUtil.dp2px(context, 10);

			{
				LinearLayout text_layout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = dp10;
				text_layout.setLayoutParams(params);
				clayout.addView(text_layout);

				TextView textView = new TextView(context);
				textView.setText(R2.Strings.PAY_ACCOUNT);
				textView.setTextColor(0xff333333);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);

				// The chained assignment keeps the value view in a field so the order's account
				// can replace this text at the end of createView.
				textView = tvAccount = new TextView(context);
				textView.setText("abc");
				textView.setTextColor(0xff666666);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);
			}

			{
				LinearLayout text_layout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = dp10;
				text_layout.setLayoutParams(params);
				clayout.addView(text_layout);

				TextView textView = new TextView(context);
				textView.setText(R2.Strings.PAY_BALANCE);
				textView.setTextColor(0xff333333);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);

				textView = tvBalance = new TextView(context);
				textView.setText("12345");
				textView.setTextColor(0xffFABE17);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);

				// The unit sits after the balance number in the same horizontal row.
				textView = tvUnit = new TextView(context);
				textView.setText("平台币");
				textView.setTextColor(0xff666666);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);

				textView = new TextView(context);
				textView.setText(R2.Strings.HINT_BIND_MOBILE);
				textView.setTextColor(0xffFF6347);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				textView.setVisibility(View.GONE);
				text_layout.addView(textView);
			}

			{
				LinearLayout text_layout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = dp10;
				text_layout.setLayoutParams(params);
				clayout.addView(text_layout);

				TextView textView = new TextView(context);
				textView.setText(R2.Strings.PAY_WEARS_NAME);
				textView.setTextColor(0xff333333);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);

				textView = tvWearsName = new TextView(context);
				textView.setText("1000钻石");
				textView.setTextColor(0xff666666);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);
			}

			{
				LinearLayout text_layout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = dp10;
				text_layout.setLayoutParams(params);
				clayout.addView(text_layout);

				TextView textView = new TextView(context);
				textView.setText(R2.Strings.PAY_PRICE);
				textView.setTextColor(0xff333333);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);

				// The strike-through original price sits beside tvPrice, the amount actually
				// charged.
				textView = tvOriPrice = new TextView(context);
				textView.setText("100元");
				textView.setTextColor(0xff999999);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				text_layout.addView(textView);

				textView = tvPrice = new TextView(context);
				textView.setText("100元");
				textView.setTextColor(0xff666666);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text_layout.addView(textView);
			}

		}
		lnlayout.addView(clayout);

		// 优惠券
		{
			int dp50 = CommonUtil.dp2px(context, 50);

			tvCoupon = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp50);
			tvCoupon.setLayoutParams(params);
			// Header text is set here only when a voucher list exists; the block at the end of
			// createView sets it again and decides visibility.
			if (order != null && order.getVoucher() != null) {
				// For example, three vouchers give PAY_COUPON followed by "(3张)".
				tvCoupon.setText(R2.Strings.PAY_COUPON + "(" + order.getVoucher().size() + "张)");
			}
			tvCoupon.setTextColor(0xff333333);
			tvCoupon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tvCoupon.setGravity(Gravity.CENTER);
			tvCoupon.setBackgroundColor(0xffeeeeee);
			lnlayout.addView(tvCoupon);
		}

		// 	选择优惠券

		llCoupons = new SelectCouponView(context);
		// A checked coupon shows that coupon's money as the price to pay. Unchecking shows
		// order.getAmount() again, as shown at first.
		llCoupons.setOnSelectChangedListener(new SelectCouponView.OnSelectChangedListener() {
			@Override
			public void onSelectChanged(int position, boolean checked, Coupons data) {
				if (checked) {
					tvPrice.setText(data.getMoney() + "元");
				} else {
					tvPrice.setText(order.getAmount() + "元");
				}
			}
		});

		lnlayout.addView(llCoupons);

		{
			TextView textView = new TextView(context);
			R2.Styles.longButton(context, textView);
			textView.setText(R2.Strings.PAY_NEXT);
			// The cast needs R2.Styles.longButton to have set LinearLayout.LayoutParams on the
			// view; with no params set, getLayoutParams returns null.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
			int dp10 = CommonUtil.dp2px(context, 10);
			params.leftMargin = dp10;
			params.rightMargin = dp10;
			params.bottomMargin = dp10;

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This dialog is dismissed before the next one opens, so only one payment
					// dialog is on screen at a time.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// 进入支付界面，传递order对象
					CouponItemView selectedItem = llCoupons.getSelectedItem();
					if (selectedItem != null) {
						Coupons coupons = selectedItem.getCoupons();
						if (coupons == null) {
							new SelectPayDialog(activity, order).show();
						} else {
							// The coupon's own money picks the path: a money of 0 sends coupon and
							// order in a Bundle to OnLoadingDialog in free-pay style, while a
							// money of 5 opens SelectPayDialog with the coupon applied.
							if (coupons.getMoney() <= 0) {
								// 完全抵扣，起用完全抵扣接口
								Bundle bundle = new Bundle();
								bundle.putSerializable(OnLoadingDialog.PARAM_COUPONS, coupons);
								bundle.putSerializable(OnLoadingDialog.PARAM_ORDER, order);
								new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_FREE_PAY, bundle).show();
							} else {
								// 使用优惠券进行支付
								SelectPayDialog selectPayDialog = new SelectPayDialog(activity, order);
								selectPayDialog.useCoupons(selectedItem.getCoupons());
								selectPayDialog.show();
							}
						}
					} else {
						new SelectPayDialog(activity, order).show();
					}
				}
			});
			lnlayout.addView(textView);
		}

		scrollView.addView(lnlayout);

		// With a null order, every row keeps the text set above, the coupon header stays visible
		// with no text, and the coupon list is not refreshed.
		if (order != null) {
			tvAccount.setText(order.getAccount());
			// The balance comes from order.getMoney(), formatted through TextExtUtils.keepTwo.
			tvBalance.setText(TextExtUtils.keepTwo(order.getMoney()));
			tvWearsName.setText(order.getWaresname());
			tvOriPrice.setText(order.getPrice() + "元");
			tvPrice.setText(order.getAmount() + "元");

			List<Coupons> coupons = order.getVoucher();
			// A null or empty list hides the header, but an empty non-null list is still passed to
			// refresh below.
			if (coupons == null || coupons.isEmpty()) {
				tvCoupon.setVisibility(View.GONE);
			} else {
				tvCoupon.setText(R2.Strings.PAY_COUPON + "(" + order.getVoucher().size() + "张)");
				tvCoupon.setVisibility(View.VISIBLE);
			}

			// An order with no voucher list leaves the coupon list empty.
			if (coupons != null) {
				llCoupons.refresh(coupons);
			}
		}
		return layout;
	}

	/**
	 * Reached from the title bar's back button. The dismiss is guarded, so a call while the dialog
	 * is not showing still sends the cancel callback; each call sends one failure callback.
	 */
	@Override
	protected void onBack() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		PayCallback.ofFailed("支付取消").payCallback(activity);
	}

}
