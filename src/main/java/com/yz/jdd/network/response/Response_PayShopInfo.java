/*
 * Holds a shop's payment setup: its ids, name, number and type, a list of pay types, a
 * HuabeiService entry, and creation and update times kept as long values. The fields are
 * package-private and have getters but no setters, so each getter returns whatever value the field
 * holds.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.main.entity.HuabeiService;

import java.util.List;

public class Response_PayShopInfo
{
    long createTime;
    HuabeiService huabeiService;
    String id;
    /**
     * This may be null because nothing in this class initializes it, so check it before iterating.
     */
    List<String> payTypes;
    String shopId;
    String shopName;
    int shopNum;
    String supplierId;
    String type;
    long updateTime;
    String userId;

    public long getCreateTime() {
        return createTime;
    }

    public HuabeiService getHuabeiService() {
        return huabeiService;
    }

    public String getId() {
        return id;
    }

    public List<String> getPayTypes() {
        return payTypes;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getShopNum() {
        return shopNum;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }
}
