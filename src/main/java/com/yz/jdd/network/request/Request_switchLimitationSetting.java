/*
 * Holds a code list and a switch type; setCodeList keeps the caller's list itself, not a copy.
 */
package com.yz.jdd.network.request;

import java.util.List;

public class Request_switchLimitationSetting {
  /**
   * codeList : ["hj"] switchType : limitSwitch
   */

  List<String> codeList;
  String switchType;

  public void setCodeList(List<String> codeList) {
    this.codeList = codeList;
  }

  public void setSwitchType(String switchType) {
    this.switchType = switchType;
  }
}
