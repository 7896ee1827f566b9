/*
 * Holds one voucher record as a serializable bean with a no-argument constructor and a getter and
 * setter for each field, so a JSON parser can fill it and it can be carried between components.
 * Order keeps a list of these in its voucher field, so vouchers arrive nested inside an order
 * response.
 */
package com.zenlavik.sdk.net.io;

import java.io.Serializable;

/**
 * 优惠凭证
 */
public class Coupons implements Serializable {
    /**
     * Public int constant with value 1; nothing in this class compares vouStatus or any other
     * field against it.
     */
    public static final int USEABLE = 1;

    private String vouId;
    private String vouType;
    private String vouTitle;
    private String vouDescription;
    /**
     * Kept as a double, while vouPrice holds its amount as a String, so the two are never
     * converted into each other here.
     */
    private double money;
    private String vouPrice;
    /**
     * Plain int status code, 0 when the source omits it, because that is the Java default for an
     * unset int field.
     */
    private int vouStatus;
    private String vouTimeLimit;

    public double getMoney() {
        return money;
    }

    public String getVouDescription() {
        return vouDescription;
    }

    public String getVouId() {
        return vouId;
    }

    public String getVouPrice() {
        return vouPrice;
    }

    public int getVouStatus() {
        return vouStatus;
    }

    public String getVouTimeLimit() {
        return vouTimeLimit;
    }

    public String getVouTitle() {
        return vouTitle;
    }

    public String getVouType() {
        return vouType;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setVouDescription(String vouDescription) {
        this.vouDescription = vouDescription;
    }

    public void setVouId(String vouId) {
        this.vouId = vouId;
    }

    public void setVouPrice(String vouPrice) {
        this.vouPrice = vouPrice;
    }

    public void setVouStatus(int vouStatus) {
        this.vouStatus = vouStatus;
    }

    public void setVouTimeLimit(String vouTimeLimit) {
        this.vouTimeLimit = vouTimeLimit;
    }

    public void setVouTitle(String vouTitle) {
        this.vouTitle = vouTitle;
    }

    public void setVouType(String vouType) {
        this.vouType = vouType;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, so Order.toString shows each voucher in full
        // when it prints its voucher list.
        return "Coupons [vouId=" + vouId + ", vouType=" + vouType + ", vouTitle=" + vouTitle + ", vouDescription="
                + vouDescription + ", money=" + money + ", vouPrice=" + vouPrice + ", vouStatus=" + vouStatus
                + ", vouTimeLimit=" + vouTimeLimit + "]";
    }
}
