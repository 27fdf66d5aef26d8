/*
 * Holds a read-only response with a personalization setting, a cancel-order status string, a list
 * of shops and a list of user switch settings. Each value is exposed only through a getter, with
 * no setters or constructors, so the fields must be filled reflectively or from the same package.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.settings.model.Shop;

import java.util.List;

public class Response_AppVoiceSet {

    PersonalizationSetting personalizationSetting;
    String cancelOrderStatus;
    List<Shop> shopList;
    List<Response_UserSwitchSetting> userSwitchSettings;

    public String getCancelOrderStatus() {
        return cancelOrderStatus;
    }

    public PersonalizationSetting getPersonalizationSetting() {
        return personalizationSetting;
    }

    public List<Shop> getShopList() {
        return shopList;
    }

    public List<Response_UserSwitchSetting> getUserSwitchSettings() {
        return userSwitchSettings;
    }

    /**
     * This is a non-static inner class, so every instance is bound to an enclosing
     * Response_AppVoiceSet and cannot be created without one.
     */
    public class PersonalizationSetting {
        String escapeWarnSwitch;

        public String getEscapeWarnSwitch() {
            return escapeWarnSwitch;
        }
    }
}
