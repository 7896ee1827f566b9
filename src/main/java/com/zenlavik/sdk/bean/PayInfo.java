/*
 * Plain holder for the order the game asks to pay: order id, price, product id and name, and an
 * extra field. All of them are kept as strings with no checking or conversion.
 */
package com.zenlavik.sdk.bean;

/**
 * 游戏传入的支付信息
 */
public class PayInfo {
    private String orderId;
    private String price;
    private String productId;
    private String productName;
    private String ext;

    public String getExt() {
        return ext;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The price is stored exactly as given; nothing here parses it, so any format check belongs to
     * the caller.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
