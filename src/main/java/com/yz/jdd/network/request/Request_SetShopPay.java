/*
 * Holds a shop id and an on/off type as strings; neither setter checks that type is "0" or "1".
 */
package com.yz.jdd.network.request;

public class Request_SetShopPay {
  /**
   * shopId : 123456 type : 1(开启 - - 1)(关闭 --0)
   */

  private String shopId;
  private String type;

  public void setShopId(String shopId) {
    this.shopId = shopId;
  }

  public void setType(String type) {
    this.type = type;
  }
}
