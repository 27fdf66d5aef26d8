/*
 * Holds an order id and a client order id as strings; both are write-only, set through setters and
 * null until then.
 */
package com.yz.jdd.network.request;

import java.io.Serializable;

public class Request_PayStatus  implements Serializable{
  private String orderId;
  private String clientOrderId;
  //查询支付结果

  public void setClientOrderId(String clientOrderId) {
    this.clientOrderId = clientOrderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }


}
