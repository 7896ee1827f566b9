/*
 * Plain holder for the user center data: the balance as a double and the support QQ number as a
 * string.
 */
package com.zenlavik.sdk.net.io;

/**
 * 个人中心：平台币余额与客服QQ
 */
public class UserCenter {
    private double money;
    private String qq;

    public double getMoney() {
        return money;
    }

    public String getQq() {
        return qq;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
