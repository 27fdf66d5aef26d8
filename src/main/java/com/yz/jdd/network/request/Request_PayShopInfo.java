package com.yz.jdd.network.request;

/**
 * Per the note, type 0 adds polling and 1 removes it, with channels 0 WeChat, 1 Alipay and 2 red
 * packet.
 */
public class Request_PayShopInfo {
  /**
   * type : 0 添加轮询 1 删除轮询轮询类型0 微信 1 支付宝 2 红包
   */

  String type;

  public void setType(String type) {
    this.type = type;
  }
}
