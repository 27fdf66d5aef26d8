/*
 * Plain holder of a shop id and name with getters and setters; both fields stay null until set.
 */
package com.yz.jdd.module.settings.model;

/**
 * A shop reference: id and name.
 */
public class Shop {
    private String shopId;
    private String shopName;

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
