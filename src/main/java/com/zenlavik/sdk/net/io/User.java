/*
 * Plain holder for an account: its id, the account name and the mobile number, all strings. No
 * field is required, and each stays null until set.
 */
package com.zenlavik.sdk.net.io;

/**
 * 用户
 */
public class User {
    private String id;
    private String account;
    private String mobile;

    public String getAccount() {
        return account;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
