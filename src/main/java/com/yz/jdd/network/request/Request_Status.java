/*
 * Holds one status string, written only through setStatus.
 */
package com.yz.jdd.network.request;

public class Request_Status {
  /**
   * status : false (返回boolean类型)
   */

  String status;

  public void setStatus(String status) {
    this.status = status;
  }
}
