/*
 * Serializable bean for an order returned by the server. Its fields are filled through setters by
 * the JSON parser, and the vouchers are a nested list of Coupons. SdkDelegate.pay stores the
 * parsed order in MemoryCache under CACHE_ORDER and only then opens the pay dialog, so each order
 * lives in the cache between those two steps.
 */
package com.zenlavik.sdk.net.io;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    /**
     * Amounts come in two types: price and amount are Strings, while money is a double that
     * defaults to 0 when absent.
     */
    private String price;
    private String account;
    private double money;
    private String amount;
    private String category;
    /**
     * Key fields of the order, copied straight from the response with no validation or
     * transformation.
     */
    private String appkey;
    private String privatekey;
    private String waresname;
    private String orderid;
    /**
     * Vouchers offered with this order. The field stays null when the response has no voucher
     * array, so callers must check it before iterating.
     */
    private List<Coupons> voucher;

    public String getAccount() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getCategory() {
        return category;
    }

    public double getMoney() {
        return money;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPrice() {
        return price;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public List<Coupons> getVoucher() {
        return voucher;
    }

    public String getWaresname() {
        return waresname;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public void setVoucher(List<Coupons> voucher) {
        this.voucher = voucher;
    }

    public void setWaresname(String waresname) {
        this.waresname = waresname;
    }

    @Override
    public String toString() {
        // Prints every field, including the full voucher list through Coupons.toString.
        return "Order [price=" + price + ", account=" + account + ", money=" + money + ", amount=" + amount + ", category=" + category
                + ", appkey=" + appkey + ", privatekey=" + privatekey + ", waresname=" + waresname + ", orderid=" + orderid + ", voucher="
                + voucher + "]";
    }
}
