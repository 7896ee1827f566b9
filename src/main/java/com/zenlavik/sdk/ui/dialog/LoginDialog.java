/*
 * Shows the account login form and links from it to password reset, visitor registration and
 * mobile registration. The login button reads the two fields and runs login. That method validates
 * them locally and calls NetApi.login with the app id from MemoryCache. On success it caches the
 * user, remembers the account in SPUtil and hands over to an OnLoadingDialog. The auto-login
 * checkbox writes its state to SPUtil as soon as it changes. While shown, the dialog is registered
 * as an SdkDelegate lifecycle listener so each onResume re-checks the overlay permission and shows
 * or hides a hint, and the registration is removed when the dialog is dismissed.
 */
package com.zenlavik.sdk.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ResourcesUtil;
import com.zenlavik.sdk.util.SDKDebug;
import com.zenlavik.sdk.util.ToastUtil;

public class LoginDialog extends AbsDialog implements SdkDelegate.LifecycleListener {

    /**
     * Assigned in createView; checkWindowPermission dereferences it, so that method must not run
     * before the view is built.
     */
    private TextView tvPermissionHint;

    public LoginDialog(Activity activity) {
        super(activity);
    }

    /**
     * Shows the hint only when SYSTEM_ALERT_WINDOW is not granted. The check uses the activity
     * field, and the context argument is not read.
     */
    private void checkWindowPermission(Context context) {
        boolean isGranted = PermissionChecker.checkSelfPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
        tvPermissionHint.setVisibility(isGranted ? View.GONE : View.VISIBLE);
    }

    /**
     * Same pattern as the reset form: the first failing check is toasted and the request is
     * skipped. The password must be 6 to 18 characters inclusive, so "abcde" fails and "abcdef"
     * passes; the account is only checked for emptiness.
     */
    final void login(final String account, final String password) {
        // 判断账号是否为空
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_ACCOUNT);
        } else if (TextUtils.isEmpty(password)) {
            // 判断密码是否为空
            ToastUtil.show(activity, R2.Strings.HINT_NO_PWD);
        } else if (password.length() < 6 || password.length() > 18) {
            // 判断密码是否合法
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_PASSWORD);
        } else {
            // The app id is read from MemoryCache on each call and cast to String.
            NetApi.login(activity, account, password, (String) MemoryCache.get(Constant.CACHE_APPID), new NetApi.OnResponseListener<UserModel>() {
                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    // Only delegates to the listener's default error handling; no toast or field
                    // reset happens here.
                    super.onError(error, isOnCallback);
                }

                @Override
                public void onSuccess(UserModel data) {
                    super.onSuccess(data);
                    // The user object is cached in memory, while only the account name goes to
                    // persistent storage, so the next createView can prefill it.
                    MemoryCache.put(Constant.CACHE_USER, data, true);
                    SPUtil.put(activity, Constant.SP_LP_ACCOUNT, account);
                    // the password is not kept; this drops one that an older version kept
                    SPUtil.remove(activity, Constant.SP_LP_PASSWORD);
                    // Closing this dialog fires the dismiss listener set in show, which
                    // unregisters it from lifecycle callbacks.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The account is passed to OnLoadingDialog in a Bundle under PARAM_ACCOUNT.
                    Bundle args = new Bundle();
                    args.putString(OnLoadingDialog.PARAM_ACCOUNT, account);
                    new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_LOGIN, args).show();
                }
            });
        }
    }

    @Override
    protected View createView(Context context, Window window) {
        // 20dp used below as the form's side and bottom padding.
        int space = CommonUtil.dp2px(context, 20);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        int radius = CommonUtil.dp2px(context, 15);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(radius);
        mainLayout.setBackgroundDrawable(drawable);

        // 游戏logo&游戏名称
        LinearLayout gameInfoLayout = new LinearLayout(context);
        gameInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams gameInfoLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gameInfoLayoutLp.topMargin = CommonUtil.dp2px(context, 20);
        gameInfoLayoutLp.bottomMargin = CommonUtil.dp2px(context, 20);
        gameInfoLayoutLp.gravity = Gravity.CENTER_HORIZONTAL;
        gameInfoLayout.setLayoutParams(gameInfoLayoutLp);
        mainLayout.addView(gameInfoLayout);

        // The logo is looked up by resource name at runtime through ResourcesUtil rather than
        // through a generated resource id.
        Drawable logoDrawable = ResourcesUtil.getDrawable(activity, "ulsdk_logo");
        ImageView ivLogo = new ImageView(context);
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(CommonUtil.dp2px(context, 50), CommonUtil.dp2px(context, 50));
        logoLp.gravity = Gravity.CENTER_HORIZONTAL;
        ivLogo.setLayoutParams(logoLp);
        ivLogo.setImageDrawable(logoDrawable);
        gameInfoLayout.addView(ivLogo);

        TextView tvGameName = new TextView(context);
        tvGameName.setText(R2.Strings.CHANNEL_NAME);
        tvGameName.setTextColor(0xFF333333);
        tvGameName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        LinearLayout.LayoutParams gameNameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gameNameLp.gravity = Gravity.CENTER_VERTICAL;
        gameNameLp.leftMargin = CommonUtil.dp2px(context, 16);
        tvGameName.setLayoutParams(gameNameLp);
        gameInfoLayout.addView(tvGameName);

        LinearLayout formLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        formLayout.setLayoutParams(linearLayoutLp);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(space, 0, space, space);
        mainLayout.addView(formLayout);

        // 悬浮窗权限提示，仅在缺少权限时显示
        tvPermissionHint = new TextView(context);
        tvPermissionHint.setText(R2.Strings.HINT_FLOAT_PERMISSION);
        tvPermissionHint.setTextColor(0xFFFF6347);
        tvPermissionHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        formLayout.addView(tvPermissionHint);
        checkWindowPermission(context);

        // 账号
        String lpAccount = (String) SPUtil.get(activity, Constant.SP_LP_ACCOUNT, "");
        final EditText etAccount = new EditText(context);
        R2.Styles.editText(context, etAccount);
        etAccount.setText(lpAccount);
        etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etAccount.setHint(R2.Strings.HINT_ACCOUNT);

        formLayout.addView(etAccount);

        // 密码
        final EditText etPassword = new EditText(context);
        R2.Styles.editText(context, etPassword);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setHint(R2.Strings.HINT_PASSWORD);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL) {
                    CommonUtil.hideInput(context, etPassword);
                }
                return false;
            }
        });

        formLayout.addView(etPassword);

        // 自动登录
        RelativeLayout autoLayout = new RelativeLayout(context);
        autoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        formLayout.addView(autoLayout);

        Drawable normal = ResourcesUtil.getDrawable(activity,"ulsdk_checkbox_normal");
        Drawable checked = ResourcesUtil.getDrawable(activity,"ulsdk_checkbox_checked");
        // A StateListDrawable uses the first entry whose states match, so the catch-all empty
        // state set is added last. Checked, pressed and selected all show the checked image.
        StateListDrawable drawableStateful = new StateListDrawable();
        drawableStateful.addState(new int[]{android.R.attr.state_checked}, checked);
        drawableStateful.addState(new int[]{android.R.attr.state_pressed}, checked);
        drawableStateful.addState(new int[]{android.R.attr.state_selected}, checked);
        drawableStateful.addState(new int[]{}, normal);
        // Defaults to false when nothing has been saved yet.
        Boolean autoLogin = (Boolean) SPUtil.get(activity, Constant.SP_AUTO_LOGIN, false);

        final CheckBox cbAutoLogin = new CheckBox(context);
        RelativeLayout.LayoutParams autoLoginLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        autoLoginLp.alignWithParent = true;
        autoLoginLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cbAutoLogin.setLayoutParams(autoLoginLp);
        cbAutoLogin.setText(R2.Strings.AUTO_LOGIN);
        cbAutoLogin.setTextSize(14);
        cbAutoLogin.setTextColor(Color.BLACK);
        cbAutoLogin.setButtonDrawable(drawableStateful);
        cbAutoLogin.setPadding(CommonUtil.dp2px(context, 8),0,0,0);
        // The saved state is restored before the change listener is attached, so restoring it does
        // not write back to SPUtil.
        cbAutoLogin.setChecked(autoLogin);
        cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, whether or not a login follows.
                SPUtil.put(context, Constant.SP_AUTO_LOGIN, isChecked);
            }
        });
        autoLayout.addView(cbAutoLogin);

        TextView tvForgetPwd = new TextView(context);
        RelativeLayout.LayoutParams forgetPwdLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgetPwdLp.alignWithParent = true;
        forgetPwdLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Pins the forgot-password link to the right edge of the same row as the checkbox, which
        // stays on the left.
        forgetPwdLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tvForgetPwd.setLayoutParams(forgetPwdLp);
        tvForgetPwd.setText(R2.Strings.FORGET_PWD);
        tvForgetPwd.setTextSize(14);
        tvForgetPwd.setTextColor(Color.BLACK);
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Opens with the default login style, so leaving the reset form brings up a new
                // LoginDialog.
                new ChangePwdDialog(activity).show();
            }
        });
        autoLayout.addView(tvForgetPwd);

        // 登录按钮
        final TextView btnLogin = new TextView(context);
        R2.Styles.longButton(context, btnLogin);
        btnLogin.setText(R2.Strings.LOGIN);
        formLayout.addView(btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap before validation, so the entry appears even when login rejects the
                // input.
                SDKDebug.rlog("pending login");
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Both values are trimmed, so a password with surrounding spaces is checked and
                // sent without them.
                login(account, password);
            }
        });

        // Centred row holding the two registration links, with a "|" separator between them.
        LinearLayout registerLayout = new LinearLayout(context);
        registerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams registerLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        registerLayoutLp.gravity = Gravity.CENTER_HORIZONTAL;
        registerLayout.setLayoutParams(registerLayoutLp);
        formLayout.addView(registerLayout);

        int tvPadding = CommonUtil.dp2px(context, 10);

        TextView tvFastRegister = new TextView(context);
        LinearLayout.LayoutParams tvRegisterLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvRegisterLp.gravity = Gravity.CENTER_VERTICAL;
        tvFastRegister.setLayoutParams(tvRegisterLp);
        tvFastRegister.setText(R2.Strings.FAST_REGISTER);
        tvFastRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvFastRegister.setTextColor(0xFFFABE17);
        tvFastRegister.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
        tvFastRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation link dismisses this dialog first, which also unregisters the
                // lifecycle listener, then opens the next dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                new VisitorLoginDialog(activity).show();
            }
        });
        registerLayout.addView(tvFastRegister);

        TextView tvLine = new TextView(context);
        LinearLayout.LayoutParams tvLineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLineLp.gravity = Gravity.CENTER_VERTICAL;
        tvLine.setLayoutParams(tvLineLp);
        tvLine.setText("|");
        tvLine.setTextColor(0xFFFABE17);
        registerLayout.addView(tvLine);

        TextView tvMobileRegister = new TextView(context);
        LinearLayout.LayoutParams tvMobileRegisterLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMobileRegisterLp.gravity = Gravity.CENTER_VERTICAL;
        tvMobileRegister.setLayoutParams(tvMobileRegisterLp);
        tvMobileRegister.setText(R2.Strings.MOBILE_REGISTER);
        tvMobileRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvMobileRegister.setTextColor(0xFFFABE17);
        tvMobileRegister.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
        tvMobileRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                new MobileRegisterDialog(activity).show();
            }
        });
        registerLayout.addView(tvMobileRegister);

        return mainLayout;
    }

    /**
     * Registered for the game's onResume while shown, so the permission hint follows the setting.
     */
    @Override
    public void show() {
        // dialog is dereferenced directly after this call, so super.show() must leave it non-null.
        super.show();
        // Registered on every show; the dismiss listener below undoes it.
        SdkDelegate.addLifecycleListener(this);
        // setOnDismissListener replaces any dismiss listener previously set on this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SdkDelegate.removeLifeListner(LoginDialog.this);
            }
        });
    }

    /**
     * Re-reads the permission each time SdkDelegate reports a resume, so granting it in system
     * settings and coming back hides the hint. The activity argument is ignored in favour of the
     * dialog's own activity.
     */
    @Override
    public void onResume(Activity activity) {
        checkWindowPermission(this.activity);
    }

    /**
     * Required by the listener interface; nothing is done on stop.
     */
    @Override
    public void onStop(Activity activity) {

    }
}
