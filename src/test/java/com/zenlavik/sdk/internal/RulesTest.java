/*
 * Unit checks of small rule helpers. PayType is checked for which amounts each type accepts and
 * which code it maps to. TextExtUtils is checked for phone, money and Content-Range parsing and
 * readable times. MemoryCache entries survive loss of the in-memory map only when put as
 * persisted, and SPUtil values round-trip with their type and defaults.
 */
package com.zenlavik.sdk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlavik.sdk.SdkTestBase;
import com.zenlavik.sdk.net.io.User;
import com.zenlavik.sdk.net.io.UserModel;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RulesTest extends SdkTestBase {

    @Test
    public void payTypeRules() {
        PayType coin = new PayType(PayType.PLATFORM_COIN, "平台币");
        PayType wechat = new PayType(PayType.WECHAT, "微信支付");
        PayType union = new PayType(PayType.UNION_PAY, "银联");
        // For wechat, 1 fails while 1.50 and 2 pass. Alipay refuses 0 and platform coin takes 1,
        // so the lowest valid amount depends on the type.
        assertFalse(wechat.valid("1"));
        assertFalse(new PayType(PayType.ALIPAY, "支付宝").valid("0"));
        assertTrue(wechat.valid("2"));
        assertTrue(coin.valid("1"));
        assertTrue(wechat.valid("1.50"));
        // getIappayTypeByType maps coin to 401, wechat to 403 and union pay to 4.
        assertEquals(401, coin.getIappayTypeByType());
        assertEquals(403, wechat.getIappayTypeByType());
        assertEquals(4, union.getIappayTypeByType());
    }

    @Test
    public void textRules() {
        // Eleven digits starting 13 pass, while a second digit of 2 or only ten digits fail.
        assertTrue(TextExtUtils.validPhone("13812345678"));
        assertFalse(TextExtUtils.validPhone("12812345678"));
        assertFalse(TextExtUtils.validPhone("1381234567"));
        // Money is valid when it has no leading zero before other digits and at most two decimals;
        // a trailing dot is allowed, but a sign or an empty string is not.
        for (String money : new String[]{"0", "0.5", "12.34", "1."}) {
            assertTrue(money, TextExtUtils.validMoney(money));
        }
        for (String money : new String[]{"01", "1.234", "-1", ""}) {
            assertFalse(money, TextExtUtils.validMoney(money));
        }
        // "bytes 0-99/1000" splits into start, end and total.
        assertArrayEquals(new long[]{0, 99, 1000}, TextExtUtils.parseContentRange("bytes 0-99/1000"));
        // Negative and null inputs read as 未知时间. The current time in milliseconds comes back
        // formatted as MM-dd.
        assertEquals("未知时间", TextExtUtils.toReadableTime("-5"));
        assertEquals("未知时间", TextExtUtils.toReadableTime(null));
        long now = System.currentTimeMillis();
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(now)), TextExtUtils.toReadableTime(String.valueOf(now)));
    }

    @Test
    public void cacheKeepsPersistedValuesAcrossMemoryLoss() throws Exception {
        User user = new User();
        user.setId("7");
        UserModel model = new UserModel();
        model.setUser(user);
        model.setToken("t7");
        // user is put with the persist flag and order without it. After the cache map is cleared
        // both in-memory lookups miss, yet safeGetToken and safeGetUser still recover the
        // persisted user.
        MemoryCache.put("user", model, true);
        MemoryCache.put("order", "o1");
        ((Map<?, ?>) get(MemoryCache.class, "cache")).clear();
        assertNull(MemoryCache.get("user"));
        assertNull(MemoryCache.get("order", true, String.class));
        assertEquals("t7", UserModel.safeGetToken());
        assertEquals("7", UserModel.safeGetUser().getId());
        // remove also drops the persisted copy, since safeGetUser then gives null.
        MemoryCache.remove("user");
        assertNull(UserModel.safeGetUser());

        // Each type comes back as stored: int, boolean, long and float. A missing key returns the
        // given default, including null.
        SPUtil.put(activity, "n", 5);
        SPUtil.put(activity, "b", true);
        SPUtil.put(activity, "l", 6L);
        SPUtil.put(activity, "f", 1.5f);
        assertEquals(5, SPUtil.get(activity, "n", 0));
        assertEquals(true, SPUtil.get(activity, "b", false));
        assertEquals(6L, SPUtil.get(activity, "l", 0L));
        assertEquals(1.5f, SPUtil.get(activity, "f", 0f));
        assertEquals(9, SPUtil.get(activity, "missing", 9));
        assertNull(SPUtil.get(activity, "missing", null));
    }
}
