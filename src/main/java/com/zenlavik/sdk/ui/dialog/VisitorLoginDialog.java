/*
 * Registers a new account whose name comes from the server instead of being typed. The constructor
 * asks NetApi for a generated account, and a non-empty reply fills the read-only account field.
 * The register button reads and trims the account, password and confirmation fields, and register
 * checks them before calling NetApi.registerByAccount with the cached app id. When registration
 * succeeds, the user is cached, the account name is saved, any saved password is removed, and the
 * flow moves to BindMobileDialog. Going back opens LoginDialog instead.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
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
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.SDKDebug;
import com.zenlavik.sdk.util.ToastUtil;

/**
 * 游客登录对话框
 */
public class VisitorLoginDialog extends AbsDialog {

    /**
     * account keeps the generated name, but a submit reads etAccount's text, which only
     * generateAccount fills.
     */
    String account;
    EditText etAccount;

    public VisitorLoginDialog(Activity activity) {
        super(activity);
        generateAccount();
    }

    /**
     * Runs from the constructor, so the request is sent as soon as the dialog object exists.
     */
    private void generateAccount(){

        NetApi.generateAccount(activity, new NetApi.OnResponseListener<String>(){

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // A null or empty reply leaves the field as it is.
                if(!TextUtils.isEmpty(data)){
                    account = data;
                    etAccount.setText(account);
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: the account is non-empty, the
     * password is 6 to 18 characters inclusive, and the confirmation matches. For example "abc12"
     * (5 chars) fails and "abc123" passes; a null cfPwd makes equals return false, which shows the
     * mismatch hint.
     */
    final void register(final String account, final String pwd, String cfPwd){
        if(TextUtils.isEmpty(account)){
            ToastUtil.show(activity, R2.Strings.HINT_NO_GENERATE_ACCOUNT);
            return;
        }

        if(TextUtils.isEmpty(pwd)
                || pwd.length() < 6
                || pwd.length() > 18){
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_PASSWORD);
            return;
        }

        if(!pwd.equals(cfPwd)){
            ToastUtil.show(activity, R2.Strings.HINT_INVALID_CF_PASSWORD);
            return;
        }


        // The app id is read from MemoryCache under CACHE_APPID and cast to String.
        NetApi.registerByAccount(activity, account, pwd, (String) MemoryCache.get(Constant.CACHE_APPID), new NetApi.OnResponseListener<UserModel>(){

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the dialog stays open, so the user can change the fields and press
                // register again.
                ToastUtil.show(activity, R2.Strings.REGISTER_FAILED);
            }

            @Override
            public void onSuccess(UserModel data) {
                super.onSuccess(data);

                ToastUtil.show(activity, R2.Strings.REGISTER_SUCCESS);
                MemoryCache.put(Constant.CACHE_USER, data, true);

                // The new account name is stored and the saved password entry is removed, so no
                // older password stays paired with it.
                SPUtil.put(activity, Constant.SP_LP_ACCOUNT, account);
                SPUtil.remove(activity, Constant.SP_LP_PASSWORD);

                //关闭自身，打开绑定手机对话框
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                new BindMobileDialog(activity).of(BindMobileDialog.STYLE_REGISTER).show();
            }
        });
    }

    @Override
    protected View createView(final Context context, Window window) {
        int space = CommonUtil.dp2px(context, 20);

        LinearLayout contentLayout = new LinearLayout(context);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, space);

        int round = CommonUtil.dp2px(context, 15);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(round);

        contentLayout.setBackgroundDrawable(bg);

        //Head of title bar
        contentLayout.addView(new TitleBar(context, R2.Strings.ACCOUNT_REGISTER, new TitleBar.OnBackListener() {
            @Override
            public void onBackPressed() {
                onBack();
            }
        }));

        LinearLayout formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(space, space, space, 0);
        contentLayout.addView(formLayout);

        // Disabled and not focusable, so the user cannot edit the server-generated name.
        etAccount = new EditText(context);
        R2.Styles.editText(context, etAccount);
        etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etAccount.setHint(R2.Strings.HINT_ACCOUNT);
        etAccount.setEnabled(false);
        etAccount.setFocusable(false);
        etAccount.setFocusableInTouchMode(false);
        formLayout.addView(etAccount);

        final EditText passwordEdit = new EditText(context);
        R2.Styles.editText(context, passwordEdit);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The password variation masks what is typed; the confirmation field below uses the same
        // setting.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(R2.Strings.HINT_PASSWORD);
        formLayout.addView(passwordEdit);

        final EditText cfPasswordEdit = new EditText(context);
        R2.Styles.editText(context, cfPasswordEdit);
        cfPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cfPasswordEdit.setHint(R2.Strings.HINT_CF_PASSWORD);
        cfPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SDKDebug.relog("actionId = " + actionId);
                // Hides the keyboard only for IME_ACTION_UNSPECIFIED; returning false leaves the
                // event to the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED){
                    CommonUtil.hideInput(context, cfPasswordEdit);
                }
                return false;
            }
        });
        formLayout.addView(cfPasswordEdit);

        //注册按钮
        TextView registerButton = new TextView(context);
        R2.Styles.longButton(context, registerButton);

        registerButton.setText(R2.Strings.REGISTER);
        formLayout.addView(registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKDebug.rlog("pending vistor register");

                // Trimming means surrounding spaces do not count toward the 6–18 character limit
                // or the match check.
                String account = etAccount.getText().toString().trim();
                String pwd = passwordEdit.getText().toString().trim();
                String cfPwd = cfPasswordEdit.getText().toString().trim();

                register(account, pwd, cfPwd);
            }
        });

        return contentLayout;
    }

    @Override
    protected void onBack(){
        // Dismisses this dialog before opening a new LoginDialog.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        new LoginDialog(activity).show();
    }
}
