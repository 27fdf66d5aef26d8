/*
 * Holds a shop's voice settings: status and cancel-order status strings, a limitation value, a
 * list of LimitCondition entries, and the shop and role names.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.settings.model.LimitCondition;

import java.util.List;

public class Response_VoiceStatus {
    String cancelOrderStatus;
    List<LimitCondition> limitCondition;
    /**
     * This is a String here, while Response_UserSwitchSetting keeps its limitation as an int.
     */
    String limitation;
    String roleName;
    String shopId;
    String shopName;
    String status;

    public String getCancelOrderStatus() {
        return cancelOrderStatus;
    }

    public List<LimitCondition> getLimitCondition() {
        return limitCondition;
    }

    public String getLimitation() {
        return limitation;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStatus() {
        return status;
    }
}
