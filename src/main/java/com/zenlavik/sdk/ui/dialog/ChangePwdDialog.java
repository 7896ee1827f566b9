/*
 * Builds a form that resets a password by phone number. The user enters a phone number, a new
 * password and an SMS code, and taps a countdown button to request that code. Tapping the button
 * runs getCode, whose network callback stores the sent code in idenCode. Tapping confirm runs
 * resetPassword, which refuses to call the server until idenCode is set. Both the back button and
 * a successful reset go through onBack, which closes this dialog and, depending on the style
 * chosen through of, reopens a fresh LoginDialog or starts CenterActivity.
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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavik.sdk.CenterActivity;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.ui.view.CountDownButton;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ToastUtil;

public class ChangePwdDialog extends AbsDialog {

    /**
     * Default style: leaving the dialog brings the user back to a new login dialog.
     */
    public final static int STYLE_LOGIN = 0x01;

    /**
     * Any style other than STYLE_LOGIN, this one included, makes onBack start CenterActivity
     * instead.
     */
    public final static int STYLE_USER_CENTER = 0x02;

    /**
     * Read only by onBack, so it can be set through of either before or after the dialog is shown.
     */
    private int style = STYLE_LOGIN;

    /**
     * Countdown button built in createView with Constant.SEND_CODE_INTERVAL; its onStart listener
     * delegates to getCode.
     */
    private CountDownButton tvGetCode;

    public ChangePwdDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns whether the phone number passed the local check, and the result goes straight back
     * to the countdown button's onStart. True is returned as soon as the request is started,
     * before the server answers, so idenCode stays empty until onSuccess runs and stays empty if
     * the send fails.
     */
    final boolean getCode(String tel) {
        boolean valid = false;
        // 判断手机号是否合法
        if (!TextExtUtils.validPhone(tel)){
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_MOBILE);
            valid = false;
        } else {
            valid = true;
            NetApi.sendMessage(activity, tel, new NetApi.OnResponseListener<String>() {
                @Override
                public void onSuccess(String str) {
                    super.onSuccess(str);
                    // Kept only as a marker that a code was sent; resetPassword checks it for
                    // emptiness and sends the code the user typed instead.
                    idenCode = str;
                }
            });
        }
        return valid;
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted: phone, empty password,
     * length, code sent, code typed. Length bounds are inclusive, so 6 to 18 characters pass: a
     * 5-character password gets the invalid hint, 18 passes and 19 fails. Callers pass trimmed
     * text, so surrounding spaces do not count toward the length.
     */
    final void resetPassword(String tel, String password, String newIdenCode) {
        // 判断手机号是否合法
        if (!TextExtUtils.validPhone(tel)){
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_MOBILE);
        } else if (TextUtils.isEmpty(password)) {
            // 判断密码是否为空
            ToastUtil.show(activity, R2.Strings.HINT_NO_PWD);
        } else if (password.length() < 6 || password.length() > 18) {
            // 判断密码是否合法
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_PASSWORD);
        } else if (TextUtils.isEmpty(idenCode)) {
            // 判断是否已获取验证码
            ToastUtil.show(activity, R2.Strings.HINT_NO_IDEN_CODE);
        } else if (TextUtils.isEmpty(newIdenCode)) {
            // the server checks the code itself; idenCode only tells that one was sent
            ToastUtil.show(activity, R2.Strings.HINT_CODE);
        } else {
            NetApi.resetPassword(activity, tel, password, newIdenCode, new NetApi.OnResponseListener<String>() {
                @Override
                public void onSuccess(String str) {
                    super.onSuccess(str);
                    ToastUtil.show(activity, R2.Strings.RESET_PWD_SUCCESS);
                    // On success, leave the same way as the back button, so the style decides
                    // where the user lands.
                    onBack();
                }
            });
        }
    }

    /**
     * Null until a send succeeds, and a later successful send overwrites it. Package-private and
     * shared between getCode's callback and resetPassword.
     */
    String idenCode;

    @Override
    protected View createView(Context context, Window window) {
        // 20dp spacing shared by the outer bottom padding and the form's side and top padding.
        int space = CommonUtil.dp2px(context, 20);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(0, 0, 0, space);

        int radius = CommonUtil.dp2px(context, 15);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(radius);
        mainLayout.setBackgroundDrawable(drawable);

        // 标题
        TitleBar titleBar = new TitleBar(context, R2.Strings.CHANGE_PASSWORD, new TitleBar.OnBackListener() {
            @Override
            public void onBackPressed() {
                onBack();
            }
        });
        mainLayout.addView(titleBar);

        LinearLayout formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(space, space, space, 0);
        mainLayout.addView(formLayout);

        // 账户
        final EditText etAccount = new EditText(context);
        R2.Styles.editText(context, etAccount);
        etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
        etAccount.setHint(R2.Strings.HINT_MOBILE);
        formLayout.addView(etAccount);

        // 密码
        final EditText etPassword = new EditText(context);
        R2.Styles.editText(context, etPassword);
        etPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setHint(R2.Strings.HINT_PASSWORD);
        formLayout.addView(etPassword);

        LinearLayout getCodeLayout = new LinearLayout(context);
        getCodeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        getCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        getCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        formLayout.addView(getCodeLayout);

        // 验证码
        final EditText etCode = new EditText(context);

        R2.Styles.editText(context, etCode);
        LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the code field take whatever width the countdown button leaves in the
        // horizontal row.
        editParam.weight = 1;
        etCode.setLayoutParams(editParam);
        etCode.setHint(R2.Strings.HINT_CODE);
        etCode.setInputType(InputType.TYPE_CLASS_PHONE);
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL arrives when the Enter key is pressed. Returning false still lets the
                // default editor handling run after the keyboard is hidden.
                if (actionId == EditorInfo.IME_NULL) {
                    CommonUtil.hideInput(context, etPassword);
                }
                return false;
            }
        });
        getCodeLayout.addView(etCode);

        // 按钮
        tvGetCode = new CountDownButton(context, Constant.SEND_CODE_INTERVAL);
        tvGetCode.setOnCountDownListener(new CountDownButton.OnCountDownListener() {
            @Override
            public boolean onStart() {
                // Read when the button is tapped, so the number currently typed is the one sent.
                String tel = etAccount.getText().toString().trim();
                return getCode(tel);
            }
        });
        getCodeLayout.addView(tvGetCode);

        // 确认
        final TextView btnConfirm = new TextView(context);
        R2.Styles.longButton(context, btnConfirm);
        btnConfirm.setText(R2.Strings.CONFIRM);
        formLayout.addView(btnConfirm);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                resetPassword(tel,password,code);
            }
        });

        return mainLayout;
    }

    /**
     * Returns this so a caller can chain, e.g. new
     * ChangePwdDialog(activity).of(STYLE_USER_CENTER).show().
     */
    public ChangePwdDialog of(int style) {
        this.style = style;
        return this;
    }

    /**
     * Dismisses only when the dialog exists and is showing, but always navigates afterwards, so
     * calling it twice opens the next screen twice.
     */
    @Override
    protected void onBack() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (style == STYLE_LOGIN) {
            new LoginDialog(activity).show();
        } else {
            CenterActivity.start(activity);
        }
    }
}
