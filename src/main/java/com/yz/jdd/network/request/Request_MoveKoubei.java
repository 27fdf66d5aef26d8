/*
 * Holds one public status string, which may be assigned directly or through setStatus.
 */
package com.yz.jdd.network.request;

public class Request_MoveKoubei {
  /**
   * status : false (返回boolean类型)
   */

  public String status;

  public void setStatus(String status) {
    this.status = status;
  }
}
