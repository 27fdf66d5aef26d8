/*
 * Holds the filter and paging values of an order-list query as strings: shop, operator, device,
 * time range, status, source, pay type, business type and trade type. Each field is written
 * through its own setter, with no checks, and tradeType is the only one with a getter.
 */
package com.yz.jdd.network.request;

import java.io.Serializable;

public class Request_OrderLiuShuiList implements Serializable {
  /**
   * bizType : 0 currentPage : 1 deviceId : eff6b2dc-0346-487e-a210-7fbb156090c3 endTime
   * :  operatorId : xk2b2k shopId : 123456 startTime : orderStatus : 空==》查全部 pageSize : 30 orderSource
   * : payType :
   */

  String bizType;
  /**
   * Paging values are strings, so a page number such as "1" and a page size such as "30" are never
   * checked to be positive numbers.
   */
  String currentPage;
  String deviceId;
  String endTime;
  String operatorId;
  String shopId;
  String startTime;
  String orderStatus;
  String pageSize;
  String orderSource;
  String payType;

  /**
   * 1. 1-- 微信手机套餐接口 2.2--红包预付款接口
   * 3.3--红包手机会员套餐接口
   */
  String tradeType;

  public String getTradeType() {
    return tradeType;
  }

  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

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
