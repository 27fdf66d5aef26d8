/*
 * Holds a switch value and a switch type, both as text, so a setting such as true is stored as the
 * string "true"; each field has a getter and a setter.
 */
package com.yz.jdd.network.request;

public class Request_userSwitchSetting {
  /**
   * switchSet : true switchType : overwriting_pos_switch
   */

  String switchSet;
  String switchType;

  public String getSwitchSet() {
    return switchSet;
  }

  public String getSwitchType() {
    return switchType;
  }

  public void setSwitchSet(String switchSet) {
    this.switchSet = switchSet;
  }

  public void setSwitchType(String switchType) {
    this.switchType = switchType;
  }
}
