/*
 * Two public fields identify an order; callers assign them directly, with no accessors.
 */
package com.yz.jdd.network.request;

/**
 * 关闭订单
 */

public class Request_CloseOrder {
  public String orderId;
  public String clientOrderId;
}
