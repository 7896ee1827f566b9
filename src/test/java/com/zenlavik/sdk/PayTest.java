/*
 * Robolectric tests of the payment flow: the pay dialog opened by SdkDelegate.pay, coupons, the
 * choice of pay type, and the result through platform coin, the IAppPay SDK, or a coupon with
 * nothing left to pay. openPayDialog submits a fixed PayInfo and waits for the order, so the
 * confirm dialog is on top. login creates an account with a bound mobile and clears events, so
 * each test sees only payment callbacks.
 */
package com.zenlavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.iapppay.alpha.sdk.main.IAppPay;
import com.zenlavik.sdk.bean.PayInfo;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.net.io.Order;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.dialog.PayDialog;
import com.zenlavik.sdk.ui.dialog.SelectPayDialog;
import com.zenlavik.sdk.ui.view.CouponItemView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PayTest extends SdkTestBase {

    private View openPayDialog(String price) {
        PayInfo info = new PayInfo();
        info.setOrderId("cp-1");
        info.setPrice(price);
        info.setProductId("gem60");
        info.setProductName("60钻石");
        SdkDelegate.pay(activity, info, null);
        awaitNetwork();
        View pay = dialogView();
        // Finding PAY_CONFIRM shows that the pay dialog, and not an error, is on top.
        text(pay, R2.Strings.PAY_CONFIRM);
        return pay;
    }

    private void login() {
        server.addAccount("player1", "secret1", "13800000001");
        loginAs("player1", "secret1");
        events.clear();
    }

    @Test
    public void payWithPlatformCoin() {
        login();
        server.setBalance("player1", 10);
        View pay = openPayDialog("6");
        // The balance is shown with two decimals.
        text(pay, "10.00");
        click(pay, R2.Strings.PAY_NEXT);
        // Holding the server lock keeps the platform-coin request from being answered while the
        // 1.5 s pass.
        synchronized (server) {
            // the server answers after the loading dialog's 1.5 s
            click(dialogView(), "平台币");
            idleFor(1500);
        }
        awaitNetwork();
        // A short idle lets the callback posted after the answer run.
        idleFor(100);
        assertEquals(Arrays.asList("paid"), events);
        // A balance of 10 less the price of 6 leaves 4.
        assertEquals(4, server.getBalance("player1"), 0.001);
    }

    @Test
    public void platformCoinShortOfThePriceIsRefused() {
        login();
        server.setBalance("player1", 5);
        // A balance of 5 is below the price of 6, so the choice is refused at once with a toast
        // and no callback.
        click(openPayDialog("6"), R2.Strings.PAY_NEXT);
        click(dialogView(), "平台币");
        assertEquals(R2.Strings.HINT_NO_PLT_COIN, toast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void thirdPartyPayAnswersUnpaidUnlessPaid() {
        login();
        click(openPayDialog("6"), R2.Strings.PAY_NEXT);
        click(dialogView(), "支付宝");
        // IAppPay answers unpaid unless setPaidForTest(true) is called, and SdkTestBase resets it
        // to false before each test.
        assertEquals(Arrays.asList("payFailed:未完成支付"), events);

        events.clear();
        IAppPay.setPaidForTest(true);
        click(openPayDialog("6"), R2.Strings.PAY_NEXT);
        click(dialogView(), "微信支付");
        assertEquals(Arrays.asList("paid"), events);
    }

    @Test
    public void couponThatCoversAllPaysWithoutPayType() {
        login();
        server.addCoupon("player1", "v-free", "免单券", 0);
        server.addCoupon("player1", "v-half", "半价券", 3);
        View pay = openPayDialog("6");
        // The coupon label carries the count of coupons, here 2.
        text(pay, R2.Strings.PAY_COUPON + "(2张)");
        // Selecting the first coupon row and then PAY_NEXT must finish the payment without a
        // pay-type dialog and use up only that coupon.
        views(pay, CouponItemView.class).get(0).performClick();
        click(pay, R2.Strings.PAY_NEXT);
        awaitNetwork();
        idleFor(1500);
        assertEquals(Arrays.asList("paid"), events);
        assertEquals(Collections.singletonList("v-half"), server.couponIds("player1"));
    }

    @Test
    public void backFromPayDialogCancels() {
        login();
        openPayDialog("6");
        back();
        // Backing out of the pay dialog must report a cancelled payment.
        assertEquals(Arrays.asList("payFailed:支付取消"), events);
    }

    @Test
    public void payNeedsLoginAndBoundMobile() {
        // Paying before login only shows the PLZ_LOGIN toast.
        SdkDelegate.pay(activity, new PayInfo(), null);
        assertEquals(R2.Strings.PLZ_LOGIN, toast());

        server.addAccount("player2", "secret2", null);
        logIn("player2", "secret2");
        // Back dismisses the bind-mobile dialog shown to player2, who has no mobile, and leaves
        // the account selection underneath.
        back();
        click(dialogView(), R2.Strings.CREATE_ACCOUNT);
        awaitNetwork();
        SdkDelegate.pay(activity, new PayInfo(), null);
        // A logged-in account without a mobile gets PLZ_BIND and the bind-mobile dialog.
        assertEquals(R2.Strings.PLZ_BIND, toast());
        text(dialogView(), R2.Strings.BIND_MOBILE);
    }

    @Test
    public void payDialogShowsTheAmountWithOrWithoutCoupons() {
        login();
        Order order = new Order();
        order.setAmount("6");
        order.setPrice("8");
        // PayDialog reads the order from MemoryCache under "order", so it is put there before
        // show.
        MemoryCache.put("order", order);
        new PayDialog(activity).show();
        View pay = dialogView();
        // Without coupons the dialog shows the amount of 6, not the price of 8.
        text(pay, "6元");
        assertTrue(views(pay, CouponItemView.class).isEmpty());

        Coupons half = new Coupons();
        half.setMoney(3);
        order.setVoucher(Collections.singletonList(half));
        new PayDialog(activity).show();
        pay = dialogView();
        CouponItemView item = views(pay, CouponItemView.class).get(0);
        // Selecting the coupon shows 6 − 3 as 3.0; clicking again deselects it and brings back the
        // amount text 6.
        item.performClick();
        text(pay, "3.0元");
        item.performClick();
        text(pay, "6元");
    }

    @Test
    public void payTypesFollowTheAmountToPay() {
        Order order = new Order();
        order.setAccount("player1");
        order.setAmount("1");
        new SelectPayDialog(activity, order).show();
        View select = dialogView();
        text(select, "平台币");
        // For an amount of 1 the test expects platform coin to be offered and exactly one TextView
        // to carry a tag.
        assertEquals(1, views(select, TextView.class).stream().filter(v -> v.getTag() != null).count());
    }
}
