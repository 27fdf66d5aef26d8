/*
 * Wraps a single account id string behind one getter.
 */
package com.yz.jdd.network.response;

public class Response_accountId {
    String accountId;//	否	string	支付账户id

    public String getAccountId() {
        return accountId;
    }
}
