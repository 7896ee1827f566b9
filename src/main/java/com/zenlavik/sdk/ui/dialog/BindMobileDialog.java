/*
 * A dialog for binding a phone number to the logged-in account, with a mobile field, a code field
 * beside a countdown button, and a confirm button. The countdown button's onStart calls getCode,
 * which checks the number and asks NetApi to send a message; the server's reply is stored in
 * idenCode. Confirm calls bindMobile, which requires a valid number, a non-empty idenCode and an
 * entered code, then sends the bind request for the current account. The style set through of()
 * decides where onBack leads after the dialog is dismissed.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenlavik.sdk.CenterActivity;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.NetApi.OnResponseListener;
import com.zenlavik.sdk.net.io.User;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.ui.view.CountDownButton;
import com.zenlavik.sdk.ui.view.CountDownButton.OnCountDownListener;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.ui.view.TitleBar.OnBackListener;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ToastUtil;

public class BindMobileDialog extends AbsDialog {
	public static final int STYLE_REGISTER = 1;
	public static final int STYLE_LOGIN = 2;
	public static final int STYLE_USER_CENTER = 3;
	public static final int STYLE_PAY = 4;
	
	/**
	 * Used only by onBack; it stays at the register style unless of() is called.
	 */
	private int style = STYLE_REGISTER;
	
	private CountDownButton tvGetCode;
	
	/**
	 * Set asynchronously when the send request succeeds. While it is null or empty, confirming
	 * only shows the no-code hint.
	 */
	String idenCode;

	public BindMobileDialog(Activity activity) {
		super(activity);
	}
	
	/**
	 * The checks run in order, and only the first failing one shows its toast: the number's
	 * format, then whether a code was sent, then whether one was typed.
	 */
	final void bindMobile(String mobile, String code) {
		if(!TextExtUtils.validPhone(mobile)) {
			ToastUtil.show(activity, R2.Strings.HINT_INVALID_MOBILE);
		} else if(TextUtils.isEmpty(idenCode)) {
			ToastUtil.show(activity, R2.Strings.HINT_NO_IDEN_CODE);
		} else if(TextUtils.isEmpty(code)) {
			// the server checks the code itself; idenCode only tells that one was sent
			ToastUtil.show(activity, R2.Strings.HINT_CODE);
		} else {
			User user = UserModel.safeGetUser();
			// Without a logged-in account there is nothing to bind to, so the request is not sent.
			if(user == null || TextUtils.isEmpty(user.getAccount())) {
				ToastUtil.show(activity, R2.Strings.NOT_LOGIN);
				return;
			}
			NetApi.bindMobile(activity, user.getAccount(), mobile, code, new OnResponseListener<User>(){
				@Override
				public void onSuccess(User t) {
					super.onSuccess(t);
					ToastUtil.show(activity, R2.Strings.BIND_SUCCESS);
					if(t != null) {
						// The stored user is replaced only when the server returns one, but the
						// success toast and navigation happen either way.
						UserModel.refreshUser(t);
					}
					// Reuses the back navigation, so in the user-center style a successful bind
					// reopens CenterActivity.
					onBack();
				}
			});
		}
	}
	
	/**
	 * Returns true as soon as the request is dispatched, not when it succeeds. That value is what
	 * onStart hands back to the CountDownButton, so an invalid number yields false.
	 */
	final boolean getCode(String mobile) {
		boolean result = false;
		if(!TextExtUtils.validPhone(mobile)) {
			ToastUtil.show(activity, R2.Strings.HINT_INVALID_MOBILE);
		} else {
			NetApi.sendMessage(activity, mobile, new OnResponseListener<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					idenCode = t;
				}
			});
			result = true;
		}
		return result;
	}

	@Override
	protected View createView(final Context context, Window window) {
		final int padding = CommonUtil.dp2px(context, 20);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(0, 0, 0, padding);
		// A 15dp corner radius, which is visible because AbsDialog gives the window a transparent
		// background.
		int r = CommonUtil.dp2px(context, 15);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadius(r);
		root.setBackgroundDrawable(drawable);
		
		TitleBar titleBar = new TitleBar(context, R2.Strings.BIND_MOBILE, new OnBackListener(){
			@Override
			public void onBackPressed() {
				onBack();
			}
		});
		root.addView(titleBar);
		
		LinearLayout llInput = new LinearLayout(context);
		llInput.setOrientation(LinearLayout.VERTICAL);
		llInput.setPadding(padding, padding, padding, 0);
		root.addView(llInput);
		
		final EditText etAccount = new EditText(context);
		R2.Styles.editText(context, etAccount);
		etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT); //设置输入法next按钮
		etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
		etAccount.setHint(R2.Strings.HINT_MOBILE);
		llInput.addView(etAccount);
		
		LinearLayout llCode = new LinearLayout(context);
		llCode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llCode.setGravity(Gravity.CENTER_VERTICAL);
		llCode.setOrientation(LinearLayout.HORIZONTAL);
		llInput.addView(llCode);
		
		final EditText etCode = new EditText(context);
		R2.Styles.editText(context, etCode);
		LinearLayout.LayoutParams paramsEtCode = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsEtCode.weight = 1;
		etCode.setLayoutParams(paramsEtCode);
		etCode.setHint(R2.Strings.HINT_CODE);
		etCode.setInputType(InputType.TYPE_CLASS_PHONE);
		etCode.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is what the Enter key on a hardware keyboard reports. Returning false
				// leaves the default handling in place after the keyboard is hidden.
				if(actionId == EditorInfo.IME_NULL) {
					CommonUtil.hideInput(context, etCode);
				}
				return false;
			}});
		llCode.addView(etCode);
		//发送验证码
		tvGetCode = new CountDownButton(context, Constant.SEND_CODE_INTERVAL);
		tvGetCode.setOnCountDownListener(new OnCountDownListener(){
			@Override
			public boolean onStart() {
				// The number is trimmed, so surrounding spaces do not fail validPhone.
				String mobile = etAccount.getText().toString().trim();
				return getCode(mobile);
			}});
		llCode.addView(tvGetCode);
		
		TextView tvConfirm = new TextView(context);
		R2.Styles.longButton(context, tvConfirm);
		tvConfirm.setText(R2.Strings.CONFIRM);
		llInput.addView(tvConfirm);
		
		tvConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String mobile = etAccount.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				bindMobile(mobile, code);
			}});
		return root;
	}
	
	/**
	 * Returns this so callers can chain show(). Because style is read only in onBack, it just has
	 * to be set before the dialog is dismissed.
	 */
	public BindMobileDialog of(int style) {
		this.style = style;
		return this;
	}
	
	@Override
	protected void onBack() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// STYLE_PAY and any unknown value only dismiss the dialog, with no follow-up screen.
		if(style == STYLE_USER_CENTER) {
			CenterActivity.start(activity);
		} else if(style == STYLE_REGISTER || style == STYLE_LOGIN) {
			new SelectAccountDialog(activity).show();
		}
	}
	
}
