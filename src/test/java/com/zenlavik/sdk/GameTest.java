/*
 * Robolectric tests of what the SDK does once a game is running. They cover role reports at game
 * stages, the heartbeat that forces a banned user out, the user center activity with its balance
 * and options, and the notice board dialog. Each test logs in through SdkTestBase and drives the
 * SDK or its screens. It then checks the server's records, toasts, started activities and the
 * listener events.
 */
package com.zenlavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.zenlavik.sdk.bean.RoleInfo;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.dialog.MsgDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class GameTest extends SdkTestBase {

    /**
     * One fixed role for the report tests; its name hero is what the server records and the next
     * login lists.
     */
    private RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setServerId("1");
        role.setServerName("s1");
        return role;
    }

    @Test
    public void roleReportsReachTheServerAndTheNextLoginListsTheRole() {
        server.addAccount("player1", "secret1", "13800000001");
        loginAs("player1", "secret1");
        // Stages 1, 2 and 4 are expected to reach the server as create, enterGame and quitGame.
        // Each report is awaited before the next, so they arrive in that order.
        SdkDelegate.submitRoleInfo(activity, 1, role());
        awaitNetwork();
        SdkDelegate.submitRoleInfo(activity, 2, role());
        awaitNetwork();
        SdkDelegate.submitRoleInfo(activity, 4, role());
        awaitNetwork();
        assertEquals(Arrays.asList("create hero", "enterGame hero", "quitGame hero"), server.gameEvents());

        SdkDelegate.logout(activity);
        logIn("player1", "secret1");
        // The role list after the next login shows the role name and server name, separated by two
        // spaces.
        text(dialogView(), "hero  s1");
    }

    @Test
    public void heartbeatAfterEnteringGameLogsOutABannedUser() {
        server.addAccount("player1", "secret1", "13800000001");
        loginAs("player1", "secret1");
        // The ban is set before entering the game, and the test polls until the heartbeat leads to
        // forceLogout, since no single request marks the end.
        server.ban("player1");
        SdkDelegate.submitRoleInfo(activity, 2, role());
        await(() -> events.contains("forceLogout"));
        assertFalse(UserModel.isLogin());
    }

    @Test
    public void userCenterShowsBalanceAndOptions() {
        server.addAccount("player1", "secret1", "13800000001");
        loginAs("player1", "secret1");
        server.setBalance("player1", 12.5);
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        awaitNetwork();
        View root = center.findViewById(android.R.id.content);
        // A balance of 12.5 is shown with two decimals.
        text(root, "余额：12.50");
        ((View) text(root, R2.Strings.CONTACT).getParent()).performClick();
        assertEquals(R2.Strings.HINT_NO_CONTACT, toast());
        ((View) text(root, R2.Strings.BIND_MOBILE).getParent()).performClick();
        // player1 already has a mobile, so binding again is refused with a toast.
        assertEquals(R2.Strings.ALREADY_BIND_MOBILE, toast());
        ((View) text(root, R2.Strings.CHANGE_PASSWORD).getParent()).performClick();
        // Changing the password finishes the center and leaves the change-password dialog on top.
        assertTrue(center.isFinishing());
        text(dialogView(), R2.Strings.CHANGE_PASSWORD);

        // With a QQ number set on the server, a new center's contact row starts the QQ chat URI
        // for that number.
        server.setQq("12345");
        center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        awaitNetwork();
        root = center.findViewById(android.R.id.content);
        ((View) text(root, R2.Strings.CONTACT).getParent()).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345",
                shadowOf(center).getNextStartedActivity().getDataString());
        // Every clickable ImageView is clicked, and afterwards the latest dialog must be the
        // message board.
        for (ImageView icon : views(root, ImageView.class)) {
            if (icon.hasOnClickListeners()) {
                icon.performClick();
            }
        }
        text(dialogView(), R2.Strings.MSG);
        // Switching account finishes the center, logs out and reports switch as the last event.
        click(root, R2.Strings.SWITCH_ACCOUNT);
        assertTrue(center.isFinishing());
        assertFalse(UserModel.isLogin());
        assertEquals("switch", events.get(events.size() - 1));
    }

    @Test
    public void noticeBoardListsOpensAndGoesBack() {
        server.addNotice("公告一", "内容一");
        server.addNotice("公告二", "内容二");
        new MsgDialog(activity).of(MsgDialog.STYLE_USER_CENTER).show();
        awaitNetwork();
        View board = dialogView();
        // Opening a notice shows its content. The first back returns to the list; the second
        // closes the dialog, and the test expects CenterActivity to be started.
        click(board, "公告二");
        assertTrue(text(board, "内容二").isShown());
        back();
        assertFalse(text(board, "内容二").isShown());
        assertTrue(text(board, "公告一").isShown());
        back();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(CenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeBoardShowsEmptyView() {
        new MsgDialog(activity).of(MsgDialog.STYLE_USER_CENTER).show();
        awaitNetwork();
        // With no notices, the board shows its empty-list text.
        assertTrue(text(dialogView(), "暂无公告").isShown());
    }
}
