/*
 * Wraps a list of Shop objects; setShopList stores the caller's list reference rather than a copy.
 */
package com.yz.jdd.network.request;

import com.yz.jdd.module.settings.model.Shop;

import java.util.List;

public class Request_shopList {
  /**
   * shopList : [{"shopName":"1111"},{"shopName":"2222"}]
   */

  List<Shop> shopList;

  public void setShopList(List<Shop> shopList) {
    this.shopList = shopList;
  }
}
