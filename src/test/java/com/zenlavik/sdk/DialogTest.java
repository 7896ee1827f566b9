/*
 * Robolectric tests of the field checks in the login, fast-register, mobile-register, bind-mobile
 * and password-reset dialogs, and of how the loading dialog ends. For each bad input, expect types
 * the fields and clicks the button. It then requires both the expected toast and an unchanged
 * count of NetApi's unfinished requests, so each check must stop the input before a request is
 * made.
 */
package com.zenlavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.dialog.BindMobileDialog;
import com.zenlavik.sdk.ui.dialog.ChangePwdDialog;
import com.zenlavik.sdk.ui.dialog.MobileRegisterDialog;
import com.zenlavik.sdk.ui.dialog.OnLoadingDialog;

import org.junit.Test;

import java.util.Arrays;

/** An empty or bad field gives its toast and sends nothing. */
public class DialogTest extends SdkTestBase {
    /**
     * Text of the send-code button, used to find and click it.
     */
    private static final String GET_CODE = "获取验证码";
    /**
     * A 19-character password, expected to fail the length check, just as the 5-character 12345
     * does.
     */
    private static final String LONG_PWD = "1234567890123456789";

    /** Holds the server, so that a request sent stays unfinished and counted. */
    private void expect(View dialog, String button, String toast, String... fields) {
        synchronized (server) {
            int sent = unfinished().size();
            type(dialog, fields);
            click(dialog, button);
            assertEquals(toast, toast());
            // An equal count before and after the click shows that no request was added.
            assertEquals(sent, unfinished().size());
        }
    }

    @Test
    public void loginAndFastRegisterFieldChecks() {
        SdkDelegate.login(activity);
        View login = dialogView();
        // Login checks run in order: empty account, empty password, then password length at both
        // ends.
        expect(login, R2.Strings.LOGIN, R2.Strings.HINT_INVALID_ACCOUNT, "", "secret1");
        expect(login, R2.Strings.LOGIN, R2.Strings.HINT_NO_PWD, "player1", "");
        expect(login, R2.Strings.LOGIN, R2.Strings.HINT_INVALID_PASSWORD, "player1", "12345");
        expect(login, R2.Strings.LOGIN, R2.Strings.HINT_INVALID_PASSWORD, "player1", LONG_PWD);

        // With the server stopped, fast register gets no account, so the register dialog opens
        // with an empty account field for the first check below.
        server.stop();
        click(login, R2.Strings.FAST_REGISTER);
        awaitNetwork();
        View register = dialogView();
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_NO_GENERATE_ACCOUNT, null, "secret1", "secret1");
        // Typing zl1 gets past the account check, so the password checks are reached.
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_INVALID_PASSWORD, "zl1", "12345", "12345");
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_INVALID_CF_PASSWORD, "zl1", "secret1", "secret2");
    }

    @Test
    public void mobileRegisterFieldChecks() {
        new MobileRegisterDialog(activity).show();
        View register = dialogView();
        // Both a ten-digit number and one containing a comma are refused, and the send button must
        // stay enabled afterwards.
        expect(register, GET_CODE, R2.Strings.HINT_INVALID_MOBILE, "1380000000");
        expect(register, GET_CODE, R2.Strings.HINT_INVALID_MOBILE, "1,000000000");
        assertTrue(text(register, GET_CODE).isEnabled());
        // Register checks the mobile first, then the password, then whether a code was sent.
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_INVALID_MOBILE, "2380000000", "secret1", "1");
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_NO_PWD, "13800000001", "", "1");
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_INVALID_PASSWORD, "13800000001", "12345", "1");
        // No code has been requested for this number yet, so HINT_NO_IDEN_CODE is shown before any
        // check of the code itself.
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_NO_IDEN_CODE, "16600000001", "secret1", "1");
        fetchCode(register, "16600000001");
        // Once a code has been sent, an empty code field gives HINT_CODE instead.
        expect(register, R2.Strings.REGISTER, R2.Strings.HINT_CODE, "16600000001", "secret1", "");
    }

    @Test
    public void bindMobileAndResetPasswordFieldChecks() {
        new BindMobileDialog(activity).show();
        View bind = dialogView();
        expect(bind, R2.Strings.CONFIRM, R2.Strings.HINT_INVALID_MOBILE, "138", "1");
        expect(bind, R2.Strings.CONFIRM, R2.Strings.HINT_NO_IDEN_CODE, "13800000001", "1");
        fetchCode(bind, "13800000001");
        expect(bind, R2.Strings.CONFIRM, R2.Strings.HINT_CODE, "13800000001", "");
        // With a correct number and code every field check passes, and the confirm is refused only
        // because no one is logged in, still without a request.
        expect(bind, R2.Strings.CONFIRM, R2.Strings.NOT_LOGIN, "13800000001", server.codeOf("13800000001"));

        new ChangePwdDialog(activity).show();
        View reset = dialogView();
        // The reset dialog's fields are mobile, new password and code, in that order.
        expect(reset, R2.Strings.CONFIRM, R2.Strings.HINT_INVALID_MOBILE, "", "secret1", "1");
        expect(reset, R2.Strings.CONFIRM, R2.Strings.HINT_NO_PWD, "13800000002", "", "1");
        expect(reset, R2.Strings.CONFIRM, R2.Strings.HINT_INVALID_PASSWORD, "13800000002", LONG_PWD, "1");
        expect(reset, R2.Strings.CONFIRM, R2.Strings.HINT_NO_IDEN_CODE, "13800000002", "secret1", "1");
        fetchCode(reset, "13800000002");
        expect(reset, R2.Strings.CONFIRM, R2.Strings.HINT_CODE, "13800000002", "secret1", "");
    }

    @Test
    public void loadingDialogOutcomes() {
        Bundle args = new Bundle();
        args.putString(OnLoadingDialog.PARAM_ACCOUNT, "player1");
        new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_LOGIN, args).show();
        text(dialogView(), "player1 登录中");
        idleFor(1500);
        // Left alone for the 1.5 s, the login loading dialog reports loginFailed with
        // UNKNOWN_ERROR.
        assertEquals(Arrays.asList("loginFailed:" + R2.Strings.UNKNOWN_ERROR), events);

        new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_LOGIN, args).show();
        // Switching account during loading returns to the login form and must add no event, so
        // events keeps its single entry.
        click(dialogView(), R2.Strings.SWITCH_ACCOUNT);
        idleFor(1500);
        text(dialogView(), R2.Strings.FORGET_PWD);
        assertEquals(1, events.size());

        // a purchase that the server refuses reports a failed payment
        Order order = new Order();
        order.setOrderid("unknown");
        order.setAmount("1");
        args.putSerializable(OnLoadingDialog.PARAM_ORDER, order);
        new OnLoadingDialog(activity).of(OnLoadingDialog.STYLE_PLT_COIN_PAY, args).show();
        text(dialogView(), "支付中");
        awaitNetwork();
        idleFor(1500);
        // The payment failure is the second event, after the login failure from the first dialog.
        assertEquals("payFailed:支付失败", events.get(1));
    }
}
