/*
 * Holds a shop id and name pair, read through its two getters only.
 */
package com.yz.jdd.network.response;

public class Response_UnAuthStore {
    private String shopId;
    private String shopName;
    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }
}
