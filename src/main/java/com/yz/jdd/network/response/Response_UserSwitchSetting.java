/*
 * Holds a switch setting: a switch type and its set value as strings, an int limitation that reads
 * 0 when unset, and a list of Limitation entries, all exposed through getters only.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.settings.model.Limitation;

import java.util.List;

public class Response_UserSwitchSetting {
    int limitation;
    List<Limitation> limitationList;
    String switchSet;
    String switchType;

    public int getLimitation() {
        return limitation;
    }

    public List<Limitation> getLimitationList() {
        return limitationList;
    }

    public String getSwitchSet() {
        return switchSet;
    }

    public String getSwitchType() {
        return switchType;
    }
}
