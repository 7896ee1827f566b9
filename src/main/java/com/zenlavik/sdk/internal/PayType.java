/*
 * Describes one payment option as an integer type, numbered 0 to 3 from PLATFORM_COIN, plus a
 * display name. The type selects a numeric code, an icon resource found by name, and a
 * minimum-amount rule in valid.
 */
package com.zenlavik.sdk.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zenlavik.sdk.util.ResourcesUtil;

/**
 * @Description 支付方式
 */
public class PayType {
    public static final int PLATFORM_COIN = 0;
    public static final int ALIPAY = PLATFORM_COIN + 1;
    public static final int WECHAT = ALIPAY + 1;
    public static final int UNION_PAY = WECHAT + 1;

    private int type;
    private String name;

    public PayType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * WECHAT gives 403 and UNION_PAY gives 4; every other type, including PLATFORM_COIN and
     * ALIPAY, keeps the starting value 401.
     */
    public int getIappayTypeByType() {
        int iappayType = 401;

        switch (type) {
            case WECHAT:
                iappayType = 403;
                break;
            case UNION_PAY:
                iappayType = 4;
                break;
        }
        return iappayType;
    }

    /**
     * Any type outside the three named cases, including PLATFORM_COIN, gets the platform coin
     * icon.
     */
    public Drawable getIconByType(Context context) {
        String iconName = "";
        switch (type) {
            case ALIPAY:
                iconName = "ulsdk_alipay";
                break;
            case WECHAT:
                iconName = "ulsdk_wxpay";
                break;
            case UNION_PAY:
                iconName = "ulsdk_unionpay";
                break;
            default:
                iconName = "ulsdk_platform_coin";
                break;
        }
        // Resolves the drawable resource id from the icon name first, then loads the drawable for
        // that id.
        return !TextUtils.isEmpty(iconName) ? ResourcesUtil.getDrawable(context, ResourcesUtil.getDrawableId(context, iconName)) : null;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 是否可用
     *
     * @param money 金额
     * @return 可用
     */
    public boolean valid(String money) {
        try {
            int m = Integer.parseInt(money);
            // For example "1" with ALIPAY returns false, "1" with PLATFORM_COIN returns true, and
            // "1.50" fails integer parsing so it returns true.
            if (m < 2 && (type == ALIPAY || type == WECHAT)) {
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return true;
    }
}
