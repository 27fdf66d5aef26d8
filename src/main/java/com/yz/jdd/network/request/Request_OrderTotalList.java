/*
 * Holds the filters and paging of an order-total query as strings, with the same fields as the
 * order-list request plus an order type in place of a trade type. Each setter stores its argument
 * unchanged, with no checks, and orderType is the only value that can be read back.
 */
package com.yz.jdd.network.request;

import java.io.Serializable;

public class Request_OrderTotalList implements Serializable {
  /**
   * bizType : 0 currentPage : 1 deviceId : eff6b2dc-0346-487e-a210-7fbb156090c3 endTime
   * :  operatorId : xk2b2k shopId : 123456 startTime : orderStatus : 空=》查全部, 1支付中, 2成功, 4充中 -1,三方错 -2
   *
   * -3,退款中 -4 ,失败 pageSize : 30 orderSource : payType :
   */

  String bizType;
  String currentPage;
  String deviceId;
  String endTime;
  String operatorId;
  String shopId;
  String startTime;
  /**
   * Status codes are kept as text, so negative codes such as "-3" and the empty string pass
   * through exactly as set.
   */
  String orderStatus;
  String pageSize;
  String orderSource;
  String payType;

  /**
   * Lets callers read back the order type, the one field here with a getter.
   */
  public String getOrderType() {
    return orderType;
  }

  String orderType;

  public void setBizType(String bizType) {
    this.bizType = bizType;
  }

  public void setCurrentPage(String currentPage) {
    this.currentPage = currentPage;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setOperatorId(String operatorId) {
    this.operatorId = operatorId;
  }

  public void setOrderSource(String orderSource) {
    this.orderSource = orderSource;
  }

  public void setOrderStatus(String orderStatus) {
    this.orderStatus = orderStatus;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setPageSize(String pageSize) {
    this.pageSize = pageSize;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  public void setShopId(String shopId) {
    this.shopId = shopId;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }
}
