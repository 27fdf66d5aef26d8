/*
 * Read-only holder of an account id and creation time, both strings, with no setters.
 */
package com.yz.jdd.module.main.entity;

public class AccountInfoBean {
    private String accountId;
    private String createTime;

    public String getAccountId() {
        return accountId;
    }
    public String getCreateTime() {
        return createTime;
    }
}
