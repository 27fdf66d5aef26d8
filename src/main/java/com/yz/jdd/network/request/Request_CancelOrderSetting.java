/*
 * Holds a single status value as a string, written only through setStatus.
 */
package com.yz.jdd.network.request;

//关闭账单
public class Request_CancelOrderSetting {
  /**
   * status : false (返回boolean类型)
   */

  String status;

  public void setStatus(String status) {
    this.status = status;
  }
}
