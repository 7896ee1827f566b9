/*
 * Builds a phone-number registration form with account, password and verification-code fields, and
 * submits it through NetApi.registerByMobile. The countdown button calls getCode, and a successful
 * reply stores the server's answer in idenCode. register refuses to submit while idenCode is
 * empty, so a code must be requested first. A successful registration caches the returned user,
 * stores the mobile as the remembered account, removes any remembered password and replaces this
 * dialog with SelectAccountDialog. The back action returns to LoginDialog.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.ui.view.CountDownButton;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.SDKDebug;
import com.zenlavik.sdk.util.ToastUtil;

public class MobileRegisterDialog extends AbsDialog {

	/**
	 * Countdown button created in createView; its onStart listener returns the result of getCode
	 * to CountDownButton.
	 */
	private CountDownButton tvGetCode;

	/**
	 * Reply data of the last successful code request; it stays null until sendMessage succeeds,
	 * and register only checks whether it is empty.
	 */
	String idenCode;

	public MobileRegisterDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Shows a toast and returns false when the number fails validPhone. Otherwise it fires the
	 * request and returns true at once without waiting for the reply, so true is returned even if
	 * the request later fails.
	 */
	final boolean getCode(String mobile) {
		if (!TextExtUtils.validPhone(mobile)) {
			ToastUtil.show(activity, R2.Strings.HINT_INVALID_MOBILE);
			return false;
		}
		NetApi.sendMessage(activity, mobile, new NetApi.OnResponseListener<String>() {
			public void onError(Throwable e, boolean isNetworkError) {
				super.onError(e, isNetworkError);
			}

			// Only a successful reply sets idenCode; a failed reply leaves any earlier value in
			// place.
			public void onSuccess(String data) {
				super.onSuccess(data);
				idenCode = data;
			}
		});
		return true;
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: phone format,
	 * empty password, password length outside 6 to 18 characters, no code requested yet, then an
	 * empty typed code. For example, a 5-character password fails and an 18-character one passes.
	 */
	final void register(final String mobile, final String password, final String code) {
		if (!TextExtUtils.validPhone(mobile)) {
			ToastUtil.show(activity, R2.Strings.HINT_INVALID_MOBILE);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(activity, R2.Strings.HINT_NO_PWD);
			return;
		}
		if (password.length() < 6 || password.length() > 18) {
			ToastUtil.show(activity, R2.Strings.HINT_INVALID_PASSWORD);
			return;
		}

		if (TextUtils.isEmpty(idenCode)) {
			ToastUtil.show(activity, R2.Strings.HINT_NO_IDEN_CODE);
			return;
		}

		// the server checks the code itself; idenCode only tells that one was sent
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(activity, R2.Strings.HINT_CODE);
			return;
		}

		// Only the typed code is sent; idenCode is not part of the request.
		NetApi.registerByMobile(activity, mobile, password, code, new NetApi.OnResponseListener<UserModel>() {
			public void onError(Throwable e, boolean isNetworkError) {
				super.onError(e, isNetworkError);
				ToastUtil.show(activity, R2.Strings.REGISTER_FAILED);
			}

			public void onSuccess(UserModel data) {
				super.onSuccess(data);
				ToastUtil.show(activity, R2.Strings.REGISTER_SUCCESS);
				// Caches the new user and remembers the mobile as the last account; removing
				// SP_LP_PASSWORD keeps no earlier stored password paired with this account.
				MemoryCache.put(Constant.CACHE_USER, data, true);
				SPUtil.put(activity, Constant.SP_LP_ACCOUNT, mobile);
				SPUtil.remove(activity, Constant.SP_LP_PASSWORD);
				// The dialog may be null or already hidden when the reply arrives, so it is
				// dismissed only while it is still showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				new SelectAccountDialog(activity).show();
			}

		});
	}

	@Override
	protected View createView(final Context context, Window window) {
		// 20 dp converted to pixels; used as the card's bottom padding and as the form's side and
		// top padding.
		int padding = CommonUtil.dp2px(context, 20);

		LinearLayout layoutBg = new LinearLayout(context);
		layoutBg.setOrientation(LinearLayout.VERTICAL);
		layoutBg.setPadding(0, 0, 0, padding);
		int radius = CommonUtil.dp2px(context, 15);
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.WHITE);
		bgDrawable.setCornerRadius(radius);
		layoutBg.setBackgroundDrawable(bgDrawable);



		// The title bar's back arrow runs the same onBack as the dialog, which leads back to
		// LoginDialog.
		TitleBar titleBar = new TitleBar(context, R2.Strings.MOBILE_REGISTER, new TitleBar.OnBackListener() {
			public void onBackPressed() {
				onBack();
			}
		});
		layoutBg.addView(titleBar);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, 0);
		layoutBg.addView(layout);

		// account edittext
		final EditText etAccount = new EditText(context);
		R2.Styles.editText(context, etAccount);
		etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etAccount.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		etAccount.setHint(R2.Strings.HINT_MOBILE);
		layout.addView(etAccount);

		// password edittext
		final EditText etPassword = new EditText(context);
		R2.Styles.editText(context, etPassword);
		etPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setHint(R2.Strings.HINT_PASSWORD);
		layout.addView(etPassword);

		LinearLayout layoutCode = new LinearLayout(context);
		layoutCode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutCode.setGravity(Gravity.CENTER_VERTICAL);
		layoutCode.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layoutCode);

		// code edittext
		final EditText etCode = new EditText(context);
		R2.Styles.editText(context, etCode);
		// Weight 1 lets the code field take the row width left over after the countdown button.
		LinearLayout.LayoutParams lpEt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpEt.weight = 1;
		etCode.setLayoutParams(lpEt);
		etCode.setHint(R2.Strings.HINT_CODE);
		etCode.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL hides the keyboard; returning false leaves the event to default
				// handling.
				if (actionId == EditorInfo.IME_NULL) {
					CommonUtil.hideInput(context, etCode);
				}
				return false;
			}
		});
		layoutCode.addView(etCode);

		//countdown button
		tvGetCode = new CountDownButton(context, Constant.SEND_CODE_INTERVAL);

		tvGetCode.setOnCountDownListener(new CountDownButton.OnCountDownListener() {
			@Override
			public boolean onStart() {
				// Reads the number at the moment the button is pressed, trimmed, so surrounding
				// spaces do not fail validation.
				String mobile = etAccount.getText().toString().trim();
				return getCode(mobile);
			}
		});
		layoutCode.addView(tvGetCode);

		// register button
		TextView tvRegister = new TextView(context);
		R2.Styles.longButton(context, tvRegister);
		tvRegister.setText(R2.Strings.REGISTER);
		layout.addView(tvRegister);
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SDKDebug.rlog("pending mobile register");
				// The password is trimmed too, so register's 6 to 18 length check ignores leading
				// and trailing spaces.
				String account = etAccount.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				register(account, password, code);
			}
		});

		return layoutBg;
	}

	@Override
	protected void onBack() {
		// Closes this dialog if it is showing, then opens a new LoginDialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		new LoginDialog(activity).show();
	}

	/**
	 * Returns the same instance with no other effect, so it can sit in a call chain.
	 */
	public MobileRegisterDialog showLastInput() {
		return this;
	}
}
