package com.yz.jdd.network.request;

//查询交班报表
public class Request_ShiftPreReports {
  /**
   * Takes the shift id returned by the shift list; no operatorId field exists here.
   */
  private String changeShiftId;

  public void setChangeShiftId(String changeShiftId) {
    this.changeShiftId = changeShiftId;
  }
}

/*
 {

  "operatorId": "22331",     登录员工的ID

  "changeShiftId": "221" 	交班ID 列表返回来

  }
 */
