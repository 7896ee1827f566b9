/*
 * Robolectric tests that drive the SDK's account flows through its dialogs, against the server set
 * up by SdkTestBase. They cover login, auto login from a saved session, fast and mobile
 * registration, mobile binding, password reset, role selection and logout. Each test seeds
 * accounts or roles on the server and clicks through the dialogs by their visible texts. It then
 * checks UserModel, the server's records and the listener callbacks collected in events.
 */
package com.zenlavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.dialog.SelectAccountDialog;

import org.junit.Test;

import java.util.Arrays;

public class AccountTest extends SdkTestBase {

    @Test
    public void loginLeadsToSelectAccountOrBindMobile() {
        server.addAccount("player1", "secret1", "13800000001");
        server.addAccount("player2", "secret2", null);
        String token = loginAs("player1", "secret1");
        assertTrue(UserModel.isLogin());
        // The password must not appear as any stored value in the SDK's preferences.
        assertFalse(activity.getSharedPreferences("zenlavik_sdk", 0).getAll().containsValue("secret1"));
        SdkDelegate.login(activity);
        // Calling login while already logged in must report a failure rather than a second token,
        // so events holds exactly these two entries.
        assertEquals(Arrays.asList("login:" + token, "loginFailed:已经登录"), events);

        SdkDelegate.logout(activity);
        // player2 was added without a mobile, so the dialog that follows the loading one must
        // offer to bind a mobile.
        logIn("player2", "secret2");
        text(dialogView(), R2.Strings.BIND_MOBILE);
    }

    @Test
    public void autoLoginUsesSavedSessionAndFallsBackToLoginDialog() {
        server.addAccount("player1", "secret1", "13800000001");
        SdkDelegate.login(activity);
        View login = dialogView();
        // Ticks the first CheckBox of the login form before logging in, so that the session is
        // kept for the next login call.
        views(login, CheckBox.class).get(0).setChecked(true);
        type(login, "player1", "secret1");
        click(login, R2.Strings.LOGIN);
        awaitNetwork();
        idleFor(1500);

        SdkDelegate.login(activity);
        // With the session kept, login skips the form and goes straight to the loading dialog for
        // that account.
        text(dialogView(), "player1 登录中");
        awaitNetwork();
        idleFor(1500);
        click(dialogView(), R2.Strings.CREATE_ACCOUNT);
        awaitNetwork();
        assertTrue(UserModel.isLogin());

        // logout forgets the session; with auto login ticked again nothing is left to log in by
        SdkDelegate.logout(activity);
        SdkDelegate.login(activity);
        // login is called twice: once to show the form and tick the box, and again to take the
        // auto-login path. Finding FORGET_PWD shows the flow ended back on the login form.
        views(dialogView(), CheckBox.class).get(0).setChecked(true);
        SdkDelegate.login(activity);
        awaitNetwork();
        idleFor(1500);
        text(dialogView(), R2.Strings.FORGET_PWD);
    }

    @Test
    public void fastRegisterThenBindMobile() {
        SdkDelegate.login(activity);
        click(dialogView(), R2.Strings.FAST_REGISTER);
        awaitNetwork();
        View register = dialogView();
        // The register dialog opens with a generated account already in its first field, and the
        // test expects it to start with zl.
        String account = views(register, EditText.class).get(0).getText().toString();
        assertTrue(account, account.startsWith("zl"));
        // null keeps the generated account; the password and its confirmation go into the next two
        // fields.
        type(register, null, "secret1", "secret1");
        click(register, R2.Strings.REGISTER);
        awaitNetwork();
        assertEquals(R2.Strings.REGISTER_SUCCESS, toast());

        View bind = dialogView();
        fetchCode(bind, "13900000009");
        // The code is read back from the server for the number it was sent to, then typed into the
        // second field.
        type(bind, null, server.codeOf("13900000009"));
        click(bind, R2.Strings.CONFIRM);
        awaitNetwork();
        assertEquals(R2.Strings.BIND_SUCCESS, toast());
        // Binding must update both the cached user and the server's own record.
        assertEquals("13900000009", UserModel.safeGetUser().getMobile());
        assertEquals("13900000009", server.mobileOf(account));
        text(dialogView(), R2.Strings.SELECT_ACCOUNT);
    }

    @Test
    public void mobileRegisterChecksTheCode() {
        SdkDelegate.login(activity);
        click(dialogView(), R2.Strings.MOBILE_REGISTER);
        View register = dialogView();
        // The password goes into the second field first; fetchCode then fills the mobile in the
        // first field and sends the code.
        type(register, null, "secret7");
        fetchCode(register, "13700000007");
        // Once a code is sent, the send button shows the countdown text and stays disabled.
        assertFalse(text(register, "60秒").isEnabled());
        // A wrong code in the third field must fail with a toast and leave no one logged in.
        type(register, null, null, "1");
        click(register, R2.Strings.REGISTER);
        awaitNetwork();
        assertEquals("验证码错误", toast());
        assertFalse(UserModel.isLogin());
        type(register, null, null, server.codeOf("13700000007"));
        click(register, R2.Strings.REGISTER);
        awaitNetwork();
        assertEquals(R2.Strings.REGISTER_SUCCESS, toast());
        // After a mobile registration the account name is the mobile number itself.
        assertEquals("13700000007", UserModel.safeGetUser().getAccount());
        text(dialogView(), R2.Strings.SELECT_ACCOUNT);
    }

    @Test
    public void resetPasswordFromLogin() {
        server.addAccount("player1", "secret1", "13800000001");
        SdkDelegate.login(activity);
        click(dialogView(), R2.Strings.FORGET_PWD);
        View reset = dialogView();
        type(reset, null, "newpass1");
        fetchCode(reset, "13800000001");
        type(reset, null, null, server.codeOf("13800000001"));
        click(reset, R2.Strings.CONFIRM);
        awaitNetwork();
        assertEquals(R2.Strings.RESET_PWD_SUCCESS, toast());
        SdkDelegate.logout(activity);
        assertTrue(loginAs("player1", "newpass1").length() > 0);
    }

    @Test
    public void selectAccountByRoleStatus() {
        server.addAccount("player1", "secret1", "13800000001");
        server.addRole("player1", "banned", "s1", "0");
        server.addRole("player1", "traced", "s1", "2");
        server.addRole("player1", "odd", "s1", "9");
        server.addRole("player1", "hero", "s1", "1");
        logIn("player1", "secret1");
        // A null entry appended after the server's four roles becomes row 4, so clicking it must
        // be handled too.
        UserModel.safeGetRole().add(null);
        new SelectAccountDialog(activity).show();
        ListView roles = views(dialogView(), ListView.class).get(0);
        // Rows keep the server's order: 0 banned, 1 traced, 2 odd, 4 the null entry. Each must
        // only toast, and row 3, hero, is the one expected to log in.
        int[] rows = {0, 4, 1, 2};
        String[] toasts = {R2.Strings.HINT_BANED_ACCOUNT, R2.Strings.UNKNOWN_ERROR, R2.Strings.HINT_TRACE_ACCOUNT, R2.Strings.UNKNOWN_ERROR};
        for (int i = 0; i < 4; i++) {
            roles.performItemClick(null, rows[i], rows[i]);
            assertEquals(toasts[i], toast());
        }
        assertTrue(events.isEmpty());
        roles.performItemClick(null, 3, 3);
        // The reported token must be that of the clicked role.
        String token = UserModel.safeGetRole().get(3).getToken();
        assertEquals(Arrays.asList("login:" + token), events);
    }

    @Test
    public void logoutClearsSessionAndReportsToken() {
        server.addAccount("player1", "secret1", "13800000001");
        String token = loginAs("player1", "secret1");
        SdkDelegate.logout(activity);
        assertFalse(UserModel.isLogin());
        // Logout must report, as the last event, the token of the session it ended.
        assertEquals("logout:" + token, events.get(events.size() - 1));
    }
}
