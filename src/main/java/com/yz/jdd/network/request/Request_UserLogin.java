/*
 * Carries the fields of a login or SMS-code request. Fields left unset stay null, and account is
 * the only one with a getter.
 */
package com.yz.jdd.network.request;

import java.io.Serializable;

/**
 * Login / SMS-code request body; Serializable because it is passed in an Intent extra.
 */
public class Request_UserLogin implements Serializable {
    /**
     * Fields are package-private with setters, so classes in this package can also read them
     * directly.
     */
    String account;
    String mm;
    String verifyCode;
    String mobile;
    String password;
    String aliUserId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMm(String mm) {
        this.mm = mm;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAliUserId(String aliUserId) {
        this.aliUserId = aliUserId;
    }
}
